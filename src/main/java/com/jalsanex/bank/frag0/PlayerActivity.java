/*
 * Plays a lesson video with an overlay of playback controls, and hosts three tabbed fragments that
 * are filled from one network request for the lesson. onCreate reads the lesson extras from the
 * intent, builds the views, wires PlayerHelper and its status callbacks, adds the fragments and
 * then starts getData. PlayerHelper reports back through onPrepared, onError and playEnd, which
 * set isPrepared and reset the play icons; start, showController and the seek bar all depend on
 * that flag. Orientation is switched by the full-screen button and the back key, and
 * onConfigurationChanged resizes the player to match. An EventBus registration lets a posted
 * PlayerEvent close the screen.
 */
package com.jalsanex.bank.frag0;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PlayerActivity extends BaseActivity implements View.OnClickListener, PlayerFullHelper.Screen {


    private SurfaceView surfaceview;
    /**
     * Set true only by PlayerHelper's onPrepared callback and cleared by prepareing or onError;
     * start and showController refuse to act while it is false.
     */
    private boolean isPrepared = false;
    private LinearLayout controller;
    private RelativeLayout controller_root;
    private RelativeLayout full_goneView;
    private RelativeLayout player_root;
    private ImageView full;
    private TextView veidoLoad;
    private TextView error;

    private PlayerHelper playerHelper;

    /**
     * Last video id and table name passed to setViewPlayInfo, kept so onError and a tap on the
     * error view can reload the same video.
     */
    private String vid, tablename;

    private SeekBar progresss;
    private ImageView img;
    private TextView time;
    private ImageView startOrPause;
    private ImageView iv_center_play;

    private FragmentManager fragmentManager;
    private FragList fragList;
    private FragDetail fragDetail;
    private FragLoad fragLoad;

    private ImageView iv_fragDetail;
    private ImageView iv_fragList;
    private ImageView iv_fragLoad;
    private TextView tv_fragDetail;
    private TextView tv_fragList;
    private TextView tv_fragLoad;
    /**
     * Intent extras read in onCreate; vedioId is handed to PlayerHelper on the first
     * setViewPlayInfo call and then cleared there.
     */
    private String id, name, imgurl, vedioId;

    @Override
    public void back(View v) {
        // In landscape, back returns to portrait instead of leaving
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.back(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        imgurl = getIntent().getStringExtra("img");
        vedioId = getIntent().getStringExtra("vid");
        EventBus.getDefault().register(this);
        findView();
        init();
        initFrag();
        getData();
    }

    /**
     * Portrait layout params of player_root, captured the first time the screen goes landscape so
     * portrait can be restored later.
     */
    LinearLayout.LayoutParams rootParams;

    /**
     * Requests the lesson for this.id with the stored token. A body equal to Values.exception
     * resets the token to "-1"/"-1", posts MainActivity.MainEvent and finishes; any other body is
     * parsed as FragList_Bean and its lessons and info go to the three fragments.
     */
    public void getData() {
        String url = Values.playerActivity(this.id, getToken());
        System.out.println(url);
        HttpUtils.getInit(url).look_net(getActivity()).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void CallBackResponse(Response response) {
                try {
                    String body = response.body().string();
                    if (body.equals(Values.exception)) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Token.setToken(getContext(), "-1", "-1");
                                EventBus.getDefault().post(new MainActivity.MainEvent());

                                finish();
                            }
                        });
                    } else {
                        Gson gson = new Gson();
                        final FragList_Bean bean = gson.fromJson(body, FragList_Bean.class);
                        // Unlike the two fragment updates below, this call is made directly inside
                        // the callback rather than posted through getHandler().
                        fragList.setData((ArrayList) bean.getLessons(), vedioId);


                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                fragLoad.setData((ArrayList) bean.getLessons(), id, name, imgurl);
                                fragDetail.setdata(bean.getInfo());

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while reading or parsing the body, including a reply that does
                    // not parse as FragList_Bean, ends here with the same toast as a failed
                    // request.
                    myToast("网络异常");
                }
            }

            @Override
            public void failure(Request request) {
                myToast("网络异常");
            }
        }).start();

    }


    /**
     * Posts through getHandler() so it can be called from any thread; hiding the loading text also
     * hides the error text, while showing it leaves the error view as it was.
     */
    public void vedioload(final int visible) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                veidoLoad.setVisibility(visible);
                if (visible == View.GONE) {
                    error.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void findView() {
        super.findView();
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        controller = (LinearLayout) findViewById(R.id.controller);
        controller_root = (RelativeLayout) findViewById(R.id.controller_root);
        full_goneView = (RelativeLayout) findViewById(R.id.full_goneView);
        full = (ImageView) findViewById(R.id.full);
        player_root = (RelativeLayout) findViewById(R.id.player_root);
        veidoLoad = (TextView) findViewById(R.id.veidoLoad);
        error = (TextView) findViewById(R.id.error);
        progresss = (SeekBar) findViewById(R.id.progresss);
        img = (ImageView) findViewById(R.id.img);
        time = (TextView) findViewById(R.id.time);
        startOrPause = (ImageView) findViewById(R.id.startOrPause);
        // Progress is kept as a percentage, so it matches the 100 used in setProgress.
        progresss.setMax(100);
        progresss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the drag ends, turning the 0–100 progress into a fraction, e.g. 40
            // becomes 0.4f.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pro = seekBar.getProgress();
                playerHelper.seekTo(pro / 100f);
            }
        });
        iv_center_play = (ImageView) findViewById(R.id.iv_center_play);
    }


    /**
     * Clears the prepared flag so start is refused until PlayerHelper calls onPrepared again.
     */
    public void prepareing() {
        isPrepared = false;
    }

    @Override
    protected void init() {
        super.init();
        iv_center_play.setOnClickListener(this);
        controller_root.setOnClickListener(this);
        startOrPause.setOnClickListener(this);
        full.setOnClickListener(this);
        error.setOnClickListener(this);
        // PlayerHelper needs the surface from findView, so init must run after findView, as
        // onCreate orders them.
        playerHelper = new PlayerHelper(surfaceview, this);

        playerHelper.setStatusListener(new PlayerHelper.StatusListener() {
            @Override
            public void onError() {
                isPrepared = false;
                setViewPlayInfo(vid, false, null, tablename);
            }

            @Override
            public void onPrepared() {
                isPrepared = true;
            }

            @Override
            public void playEnd() {
                notPlay();
            }
        });
        prepareing();

    }


    /**
     * Ignores a null or empty vid. The helper receives the trimmed vid together with vedioId; when
     * vedioId is set, it replaces the stored vid and is then nulled, so only the first call
     * carries the id from the intent. With isStart the centre play overlay is hidden and the pause
     * icon shown.
     */
    public void setViewPlayInfo(String vid, boolean isStart, String img, String tablename) {
        if (vid == null || vid.isEmpty()) return;
        this.vid = vid.trim();
        this.tablename = tablename;

        playerHelper.setVideoPlayInfo(vid.trim(), isStart, img, tablename, vedioId);

        if (vedioId != null) {
            this.vid = vedioId;
            vedioId = null;
        }

        if (isStart) {
            iv_center_play.setVisibility(View.GONE);
            startOrPause.setImageResource(R.mipmap.pouse);

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and undoes the onCreate registration so EventBus keeps no reference
        // to the finished activity.
        playerHelper.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback and shows the play overlay, so returning needs a tap
        // to resume.
        pause();
        super.onPause();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Branches on the requested orientation, which back and the full button set, rather than
        // on newConfig.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // rootParams is null if the screen was never landscape, in which case the layout is
            // left as it is.
            if (rootParams != null) player_root.setLayoutParams(rootParams);
            full_goneView.setVisibility(View.VISIBLE);
        } else {
            // Remember the portrait layout once, then let the player fill the screen
            if (rootParams == null) rootParams = (LinearLayout.LayoutParams) player_root.getLayoutParams();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            player_root.setLayoutParams(lp);
            full_goneView.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Requires isPrepared; on start the cover image and centre play button are hidden and the icon
     * switches to pause.
     */
    public void start() {
        if (isPrepared) {

            iv_center_play.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            playerHelper.start();
            startOrPause.setImageResource(R.mipmap.pouse);
        } else {
            ToastUtils.makeText(getActivity(), "还没准备好");
        }
    }

    public void pause() {
        notPlay();
        playerHelper.onPause();
    }

    /**
     * Only resets the play icons; it does not touch the player, so playEnd can reuse it after
     * playback has already stopped.
     */
    private void notPlay() {
        iv_center_play.setVisibility(View.VISIBLE);
        startOrPause.setImageResource(R.mipmap.play_);
    }

    @Override
    public void onClick(View v) {
        // Separate ifs rather than else-if, but each registered view has its own id, so one click
        // matches one branch.
        if (v.getId() == iv_center_play.getId()) {
            start();
        }

        if (controller_root.getId() == v.getId()) {
            showController();
        }

        if (v.getId() == full.getId()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }

        if (v.getId() == startOrPause.getId()) {
            // The centre play overlay's visibility stands for the play state: visible means not
            // playing, so the button starts; otherwise it pauses.
            if (iv_center_play.getVisibility() == View.VISIBLE) {
                start();
            } else {
                pause();
            }
        }

        // Retrying reloads the stored vid and tablename with autostart.
        if (v.getId() == error.getId()) {
            error.setVisibility(View.GONE);
            setViewPlayInfo(vid, true, null, this.tablename);
        }


    }

    /**
     * Does nothing before the video is prepared. Showing the controller cancels any pending hide
     * and schedules a new one 8000 ms later, so each reveal gets a full 8 seconds; a second tap
     * hides it at once.
     */
    private void showController() {
        if (!isPrepared) return;
        if (controller.getVisibility() == View.GONE) {
            controller.setVisibility(View.VISIBLE);
            getHandler().removeCallbacks(hideControllerTask);
            getHandler().postDelayed(hideControllerTask, 8000);
        } else {
            controller.setVisibility(View.GONE);
        }
    }

    Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(View.GONE);
        }
    };


    /**
     * Adds all three fragments hidden in one transaction, then shows the list tab, whose icon and
     * text are highlighted here to match.
     */
    private void initFrag() {
        iv_fragDetail = (ImageView) findViewById(R.id.iv_fragDetail);
        iv_fragList = (ImageView) findViewById(R.id.iv_fragList);
        iv_fragLoad = (ImageView) findViewById(R.id.iv_fragLoad);
        tv_fragDetail = (TextView) findViewById(R.id.tv_fragDetail);
        tv_fragList = (TextView) findViewById(R.id.tv_fragList);
        tv_fragLoad = (TextView) findViewById(R.id.tv_fragLoad);

        iv_fragList.setBackgroundColor(Color.parseColor("#1fc2f9"));
        tv_fragList.setTextColor(Color.parseColor("#1fc2f9"));

        fragDetail = new FragDetail();
        fragList = new FragList();
        fragLoad = new FragLoad();

        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.vessel, fragDetail)
                .add(R.id.vessel, fragList)
                .add(R.id.vessel, fragLoad)
                .hide(fragDetail)
                .hide(fragList)
                .hide(fragLoad);
        transaction.commit();

        show_fragList();
    }


    /**
     * Tab click handler taking a View; it shows the detail fragment and highlights its tab in blue
     * while greying the other two.
     */
    public void fragDetail(View view) {
        show_fragDetail();
        iv_fragDetail.setBackgroundColor(Color.parseColor("#1fc2f9"));
        iv_fragList.setBackgroundColor(Color.parseColor("#e6e6e6"));
        iv_fragLoad.setBackgroundColor(Color.parseColor("#e6e6e6"));
        tv_fragDetail.setTextColor(Color.parseColor("#1fc2f9"));
        tv_fragList.setTextColor(Color.parseColor("#222222"));
        tv_fragLoad.setTextColor(Color.parseColor("#222222"));
    }

    /**
     * Same as fragDetail, for the list tab.
     */
    public void fragList(View view) {
        show_fragList();
        iv_fragDetail.setBackgroundColor(Color.parseColor("#e6e6e6"));
        iv_fragList.setBackgroundColor(Color.parseColor("#1fc2f9"));
        iv_fragLoad.setBackgroundColor(Color.parseColor("#e6e6e6"));
        tv_fragList.setTextColor(Color.parseColor("#1fc2f9"));
        tv_fragDetail.setTextColor(Color.parseColor("#222222"));
        tv_fragLoad.setTextColor(Color.parseColor("#222222"));
    }

    /**
     * Same as fragDetail, for the download tab.
     */
    public void fragLoad(View view) {
        show_fragLoad();
        iv_fragDetail.setBackgroundColor(Color.parseColor("#e6e6e6"));
        iv_fragList.setBackgroundColor(Color.parseColor("#e6e6e6"));
        iv_fragLoad.setBackgroundColor(Color.parseColor("#1fc2f9"));
        tv_fragLoad.setTextColor(Color.parseColor("#1fc2f9"));
        tv_fragList.setTextColor(Color.parseColor("#222222"));
        tv_fragDetail.setTextColor(Color.parseColor("#222222"));
    }

    /**
     * Creates and adds the fragment if it is null, then shows it and hides whichever of the others
     * exist, all in one commit.
     */
    public void show_fragDetail() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragDetail == null) {
            fragDetail = new FragDetail();
            transaction.add(R.id.vessel, fragDetail).hide(fragDetail);
        }
        transaction.show(fragDetail);
        if (fragList != null) {
            transaction.hide(fragList);
        }
        if (fragLoad != null) {
            transaction.hide(fragLoad);
        }
        transaction.commit();
    }

    public void show_fragList() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragList == null) {
            fragList = new FragList();
            transaction.add(R.id.vessel, fragList).hide(fragList);
        }
        transaction.show(fragList);
        if (fragDetail != null) {
            transaction.hide(fragDetail);
        }

        if (fragLoad != null) {
            transaction.hide(fragLoad);
        }
        transaction.commit();
    }

    public void show_fragLoad() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragLoad == null) {
            fragLoad = new FragLoad();
            transaction.add(R.id.vessel, fragLoad).hide(fragLoad);
        }
        transaction.show(fragLoad);
        if (fragList != null) {
            transaction.hide(fragList);
        }
        if (fragDetail != null) {
            transaction.hide(fragDetail);
        }
        transaction.commit();
    }

    /**
     * duration and currentPosition are in milliseconds, and duration must be above zero since it
     * divides. E.g. duration 200000, position 50000 gives progress 25 and the text "00:50/03:20".
     */
    public void setProgress(int duration, int currentPosition) {
        progresss.setProgress(currentPosition * 100 / duration);
        String t1 = getSeconds(currentPosition / 1000);
        String t2 = getSeconds(duration / 1000);
        time.setText(t1 + "/" + t2);
    }

    /**
     * Formats whole seconds as minutes:seconds, zero-padding minutes below 10 and seconds below
     * 10; minutes are not split into hours, e.g. 125 gives "02:05" and 3725 gives "62:05".
     */
    public String getSeconds(int i) {
        int m = (i / 60);

        String s_m;
        if (m > 60) {
            s_m = String.valueOf(m);
        } else if (m < 10) {
            s_m = "0" + String.valueOf(m);
        } else {
            s_m = String.valueOf(m);
        }
        int s = i % 60;
        String s_s;
        if (s < 10) {
            s_s = "0" + String.valueOf(s);
        } else {
            s_s = String.valueOf(s);
        }
        return s_m + ":" + s_s;
    }

    /**
     * Always shows the cover view, but only loads an image when imgs is non-null, so a null keeps
     * whatever the view already displays.
     */
    public void loadImg(String imgs) {
        img.setVisibility(View.VISIBLE);
        if (imgs != null)
            ImageUtils.displayImage(imgs.trim(), img);
    }

    /**
     * Called by EventBus for a posted PlayerEvent, through the onEvent naming convention used with
     * the registration in onCreate; it closes the player.
     */
    public void onEvent(PlayerEvent playerEvent) {
        finish();
    }

    /**
     * Empty marker event: posting one closes any registered PlayerActivity.
     */
    public static class PlayerEvent {
    }
}
