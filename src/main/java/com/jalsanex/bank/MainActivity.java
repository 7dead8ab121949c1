/*
 * Runs the app's main screen: four fragments stacked in one container and switched by a bottom row
 * of icon-and-label tabs, plus a three-page guide overlay on first launch. onCreate gates entry.
 * Without the "flag" intent extra or the auto-login preference, or when getToken() yields "-1", it
 * opens LoginActivity and finishes. Otherwise it runs findView, then init, registers with EventBus
 * and shows either the guide or an UpdateDialog. The show_frag methods share fragmentManager and
 * the fragment fields, so init must have run before any of them. MainEvent posts refresh the
 * fragments and may close the screen or switch tabs.
 */
package com.jalsanex.bank;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.frag0.Frag0;
import com.jalsanex.bank.frag1.Frag1;
import com.jalsanex.bank.frag2.Frag2;
import com.jalsanex.bank.fragnew.FragNew;
import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.signup.Result;
import com.jalsanex.bank.signup.SQUtils;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {

    private ImageView iv_frag0;
    private ImageView iv_frag1;
    private ImageView iv_fragnew;
    private ImageView iv_frag2;
    private TextView tv_frag0;
    private TextView tv_frag1;
    private TextView tv_fragnew;
    private TextView tv_frag2;

    /**
     * Assigned in init; every show_frag method begins its transaction from it.
     */
    private FragmentManager fragmentManager;
    private Frag0 frag0;
    private Frag1 frag1;
    private FragNew fragnew;
    private Frag2 frag2;
    /**
     * Set from the "showFrag2" intent extra in onCreate and read once by init, which then resets
     * it.
     */
    private boolean showFrag2 = false;

    /**
     * Both guide views are looked up only in startlead, so they stay null on launches that skip
     * the guide.
     */
    private ViewPager lead;
    private RelativeLayout leadroot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String flag ="flag";
        // && binds tighter than ||, so entry is allowed either when the intent carries "flag"
        // under the key "flag", or when the "zidongdenglu" preference is true whatever the intent
        // holds.
        if(getIntent()!=null && flag.equals(getIntent().getStringExtra(flag))||getSharedPreferences("zidongdenglu",0).getBoolean("zidongdenglu",false)) {
            // Read here, before init runs, because init consumes this value to pick the first
            // visible tab.
            if(getIntent()!=null)showFrag2 = getIntent().getBooleanExtra("showFrag2",false);

            // A token of "-1" sends the user to login even when the entry check passed; finish()
            // drops this screen so Back does not return to it.
            if(getToken().equals("-1")) {
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                // findView must come before init, since init and the show_frag methods dereference
                // the views it caches.
                findView();
                init();
                EventBus.getDefault().register(this);
                SharedPreferences mySharedPreferences = getSharedPreferences("LEAD",Activity.MODE_PRIVATE);
                // An empty "lead" value means the guide has never been shown; commit() writes "ok"
                // synchronously before the guide starts, so every later launch takes the
                // UpdateDialog branch instead.
                if(mySharedPreferences.getString("lead","").equals("")) {
                    mySharedPreferences.edit().putString("lead", "ok").commit();
                    startlead();
                }else{
                    new UpdateDialog(this);
                }
            }

        }else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }


    }

    /**
     * Makes the full-screen leadroot overlay visible and fills the lead ViewPager with three guide
     * images. Releasing a touch inside a hit region hides the overlay and constructs UpdateDialog.
     * Each region is defined as fractions of the touched view's own size, so it scales with the
     * screen.
     */
    public void startlead(){
        leadroot = (RelativeLayout) findViewById(R.id.leadroot);
        lead = (ViewPager) findViewById(R.id.lead);
        leadroot.setVisibility(View.VISIBLE);
        final ArrayList<ImageView> arrayList=new ArrayList<ImageView>();
        final ImageView iv1 = new ImageView(this);
        iv1.setBackgroundResource(R.mipmap.lead_bank_1);
        arrayList.add(iv1);
        final ImageView iv2 = new ImageView(this);
        iv2.setBackgroundResource(R.mipmap.lead_bank_2);
        arrayList.add(iv2);
        final ImageView iv3 = new ImageView(this);
        iv3.setBackgroundResource(R.mipmap.lead_bank_3);
        arrayList.add(iv3);

        leadroot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // Coordinates are divided by the view size. On a 720x1280 view the region is y
                    // between 70 and 150 px and x between about 566 and 720 px, a band near the
                    // top-right corner.
                    if(event.getY()/leadroot.getHeight() >  0.0546875f && event.getY()/leadroot.getHeight() < 0.1171875f  ){
                        if(event.getX()/leadroot.getWidth() > 0.7866667f && event.getX()/leadroot.getWidth() < 1f ){
                            leadroot.setVisibility(View.GONE);
                            new UpdateDialog(getActivity());
                        }
                    }
                }
                return false;
            }
        });
        // Returning true claims the gesture from ACTION_DOWN onward, and that claim is what lets
        // this listener later receive the ACTION_UP it tests.
        iv1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("---------------------------");
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(event.getY()/iv1.getHeight() >  0.0546875f && event.getY()/iv1.getHeight() < 0.1171875f  ){
                        if(event.getX()/iv1.getWidth() > 0.7866667f && event.getX()/iv1.getWidth() < 1f ){
                            leadroot.setVisibility(View.GONE);
                            new UpdateDialog(getActivity());
                        }
                    }
                }
                    return true;
            }});

        iv2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(event.getY()/iv2.getHeight()>  0.0546875f && event.getY()/iv2.getHeight() < 0.1171875f ){
                        if(event.getX()/iv2.getWidth() > 0.7866667f && event.getX()/iv2.getWidth() < 1f ){
                            leadroot.setVisibility(View.GONE);
                            new UpdateDialog(getActivity());
                        }
                    }
                }
                return true;
            }}
        );

        iv3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Events other than release are consumed at once so the gesture stays with this
                // view until ACTION_UP.
                if(event.getAction() != MotionEvent.ACTION_UP){
                    return true;
                }
                if(event.getY()/iv3.getHeight() >  0.0546875f && event.getY()/iv3.getHeight() < 0.1171875f  ){
                    if(event.getX()/iv3.getWidth() > 0.7866667f && event.getX()/iv3.getWidth() < 1f ){
                        leadroot.setVisibility(View.GONE);
                        new UpdateDialog(getActivity());
                    }
                }

                // The third page also accepts a release in a bottom band. On 720x1280 that is y
                // above 1180 px and x between about 86 and 634 px, the middle 76% of the width.
                if(event.getY()/iv3.getHeight() >  0.921875f && event.getY()/iv3.getHeight() < 1f  ){
                    if(event.getX()/iv3.getWidth() > 0.12f && event.getX()/iv3.getWidth() < 0.88f ){
                        leadroot.setVisibility(View.GONE);
                        new UpdateDialog(getActivity());
                    }
                }
                return true;
            }});

        // The pager pages through the same three ImageView instances created above.
        // instantiateItem adds an instance and returns it as the page key, which is why
        // isViewFromObject can compare by identity.
        lead.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return arrayList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view when its page is destroyed lets it be added again later, since
                // a View can have only one parent at a time.
                container.removeView(arrayList.get(position));
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(arrayList.get(position));
                return arrayList.get(position);
            }
        });
    }


    private void initZone(){
        final SQUtils sqUtils = new SQUtils(this,"zone");
        final List<Result> al = sqUtils.findSheng("zone");
        if(al.size() == 0){
            HttpUtils.getInit(Values.zone)
                    .newCall(new HttpUtils.MyCallBack() {
                        @Override
                        public void failure(Request request) {

                        }
                        @Override
                        public void CallBackResponse(Response response) {
                            try {
                                String body = response.body().string();
                                Gson gson = new Gson();

                                ArrayList<Result> all = gson.fromJson(body,new TypeToken<List<Result>>(){}.getType());
                                for (int i = 0; i < all.size(); i++) {
                                    sqUtils.save(all.get(i),"zone");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

        }

    }

    private void test(){
        String httpUrl = "http://apis.baidu.com/showapi_open_bus/checkcode/checkcode";
        
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.temp);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();   
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray(); 
        String temp = Base64.encodeToString(byteArray,Base64.DEFAULT);
        
        String httpArg = "img_base64="+temp+"&typeId=1030";
        HttpUtils.httpPost(httpUrl,httpArg,new HttpUtils.MyCallBack() {
            @Override
            public void failure(Request request) {

            }

            @Override
            public void CallBackResponse(Response response) {
                try {
                    String jsonData = response.body().string();
                    System.out.println("----"+jsonData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        
        HttpUtils.getInit(httpUrl+"?"+httpArg)
                .addHeader("apikey","YOUR_API_KEY")
                .newCall(new HttpUtils.MyCallBack() {
            @Override
            public void failure(Request request) {

            }

            @Override
            public void CallBackResponse(Response response) {
                try{
                    String jsonData = response.body().string();
                    System.out.println("----"+jsonData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        
    }
    
    /**
     * Caches the bottom tab icons and labels; each pair shares its suffix with the fragment field
     * it selects.
     */
    @Override
    protected void findView() {
        super.findView();

        iv_frag0 = (ImageView) findViewById(R.id.iv_frag0);
        iv_frag1 = (ImageView) findViewById(R.id.iv_frag1);
        iv_frag2 = (ImageView) findViewById(R.id.iv_frag2);
        iv_fragnew = (ImageView) findViewById(R.id.iv_fragnew);

        tv_frag0 = (TextView) findViewById(R.id.tv_frag0);
        tv_frag1 = (TextView) findViewById(R.id.tv_frag1);
        tv_frag2 = (TextView) findViewById(R.id.tv_frag2);
        tv_fragnew = (TextView) findViewById(R.id.tv_fragnew);

    }

    /**
     * Adds all four fragments to the vessel container in one transaction, each hidden. Later tab
     * switches then only toggle visibility, so fragments keep their state instead of being
     * recreated.
     */
    @Override
    protected void init() {
        super.init();
        
        iv_frag0.setImageResource(R.mipmap.bt_frag0_);
        tv_frag0.setTextColor(Color.parseColor("#f85454"));

        frag0 = new Frag0();
        frag1 = new Frag1();
        frag2 = new Frag2();
        fragnew = new FragNew();

        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.vessel, frag0).add(R.id.vessel, frag1).add(R.id.vessel, frag2).add(R.id.vessel, fragnew)
                .hide(frag0).hide(frag1).hide(frag2).hide(fragnew);
        transaction.commit();
        // When showFrag2 was requested, the third tab opens first; resetting the flag means later
        // reads see false.
        if(showFrag2){
            show_frag2();
            showFrag2  = false;
        }else{
            show_frag0();
        }

    }

    /**
     * Gives the selected tab the mipmap variant ending in an underscore and the label color
     * #f85454, gives the other three their plain icon and #858585, then shows frag0 and hides the
     * rest in one commit.
     */
    public void show_frag0() {
        iv_frag0.setImageResource(R.mipmap.bt_frag0_);
        iv_frag1.setImageResource(R.mipmap.bt_frag1);
        iv_frag2.setImageResource(R.mipmap.bt_frag2);
        iv_fragnew.setImageResource(R.mipmap.bt_fragnew);

        tv_frag0.setTextColor(Color.parseColor("#f85454"));
        tv_frag1.setTextColor(Color.parseColor("#858585"));
        tv_frag2.setTextColor(Color.parseColor("#858585"));
        tv_fragnew.setTextColor(Color.parseColor("#858585"));

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Only reached when the field is null. The new fragment is added hidden and then shown in
        // the same transaction, so it appears with a single commit.
        if (frag0 == null) {
            frag0 = new Frag0();
            transaction.add(R.id.vessel, frag0).hide(frag0);
        }
        transaction.show(frag0);
        // The null checks let the method run even if a sibling fragment was never created.
        if (frag1 != null) {
            transaction.hide(frag1);
        }
        if (frag2 != null) {
            transaction.hide(frag2);
        }
        if (fragnew != null) {
            transaction.hide(fragnew);
        }

        transaction.commit();
    }

    /**
     * Same pattern as show_frag0, with frag1 as the selected tab.
     */
    public void show_frag1() {
        iv_frag0.setImageResource(R.mipmap.bt_frag0);
        iv_frag1.setImageResource(R.mipmap.bt_frag1_);
        iv_frag2.setImageResource(R.mipmap.bt_frag2);
        iv_fragnew.setImageResource(R.mipmap.bt_fragnew);

        tv_frag1.setTextColor(Color.parseColor("#f85454"));
        tv_frag0.setTextColor(Color.parseColor("#858585"));
        tv_frag2.setTextColor(Color.parseColor("#858585"));
        tv_fragnew.setTextColor(Color.parseColor("#858585"));

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (frag1 == null) {
            frag1 = new Frag1();
            transaction.add(R.id.vessel, frag1).hide(frag1);
        }
        transaction.show(frag1);
        if (frag0 != null) {
            transaction.hide(frag0);
        }
        if (frag2 != null) {
            transaction.hide(frag2);
        }
        if (fragnew != null) {
            transaction.hide(fragnew);
        }
        transaction.commit();
    }

    /**
     * Same pattern as show_frag0, with frag2 as the selected tab.
     */
    public void show_frag2() {
        iv_frag0.setImageResource(R.mipmap.bt_frag0);
        iv_frag1.setImageResource(R.mipmap.bt_frag1);
        iv_fragnew.setImageResource(R.mipmap.bt_fragnew);
        iv_frag2.setImageResource(R.mipmap.bt_frag2_);

        tv_frag2.setTextColor(Color.parseColor("#f85454"));
        tv_frag1.setTextColor(Color.parseColor("#858585"));
        tv_fragnew.setTextColor(Color.parseColor("#858585"));
        tv_frag0.setTextColor(Color.parseColor("#858585"));

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (frag2 == null) {
            frag2 = new Frag2();
            transaction.add(R.id.vessel, frag2).hide(frag2);
        }
        transaction.show(frag2);
        if (frag1 != null) {
            transaction.hide(frag1);
        }
        if (frag0 != null) {
            transaction.hide(frag0);
        }
        if (fragnew != null) {
            transaction.hide(fragnew);
        }

        transaction.commit();
    }

    /**
     * Same pattern as show_frag0, with fragnew as the selected tab.
     */
    public void show_fragnew() {
        iv_frag0.setImageResource(R.mipmap.bt_frag0);
        iv_frag1.setImageResource(R.mipmap.bt_frag1);
        iv_fragnew.setImageResource(R.mipmap.bt_fragnew_);
        iv_frag2.setImageResource(R.mipmap.bt_frag2);

        tv_fragnew.setTextColor(Color.parseColor("#f85454"));
        tv_frag1.setTextColor(Color.parseColor("#858585"));
        tv_frag2.setTextColor(Color.parseColor("#858585"));
        tv_frag0.setTextColor(Color.parseColor("#858585"));

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragnew == null) {
            fragnew = new FragNew();
            transaction.add(R.id.vessel, fragnew).hide(fragnew);
        }
        transaction.show(fragnew);
        if (frag1 != null) {
            transaction.hide(frag1);
        }
        if (frag0 != null) {
            transaction.hide(frag0);
        }
        if (frag2 != null) {
            transaction.hide(frag2);
        }

        transaction.commit();
    }

    /**
     * The tab handlers take a View parameter, the signature that an android:onClick binding
     * requires.
     */
    public void frag0(View v) {
            show_frag0();
    }

    public void frag1(View v) {
        show_frag1();
    }

    public void fragnew(View v) {
        show_fragnew();
    }


    /**
     * The third tab requires a login. With a "-1" token it opens LoginActivity without finishing,
     * so the user comes back here afterwards with the current tab unchanged.
     */
    public void frag2(View v) {
        if(getToken().equals("-1")) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        }else{
            show_frag2();
        }
    }

    /**
     * Unregisters so that EventBus stops delivering MainEvent to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus delivers posted objects to public methods named onEvent that match by parameter
     * type. The work is posted through getHandler() instead of running during delivery. frag0,
     * frag1 and frag2 reload through getData() first, and fragnew is not refreshed. SHOW then
     * picks what follows: 0 finishes the activity, 2 switches to the third tab, and 1 or any other
     * value only refreshes.
     */
    public void onEvent(final MainEvent mainEvent){
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                frag0.getData();
                frag1.getData();
                frag2.getData();
                if(mainEvent.SHOW == 0) {
                    getActivity().finish();
                }else if(mainEvent.SHOW == 1){

                }else if(mainEvent.SHOW ==2){
                    show_frag2();
                }

            }
        });

    }

    /**
     * Event payload for onEvent. SHOW defaults to 0, so an event posted without setting it
     * refreshes and then finishes the MainActivity.
     */
    public static class MainEvent{
        public int SHOW;
    }
}
