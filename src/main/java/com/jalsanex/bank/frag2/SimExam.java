/*
 * Hosts an exam page in a Tencent X5 WebView, chosen from the id and flag intent extras. The flag
 * "未做" loads the simulated exam with the id; any other flag loads the detail page with the token
 * as name. The page calls back through the object registered as myAndroid to get the token, show
 * toasts, show or hide the plank overlay, and switch to a detail page after submitting. The
 * interface methods post their view work to the handler created in onCreate.
 */
package com.jalsanex.bank.frag2;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class SimExam extends BaseActivity {
    private WebView webView;
    private String id;
    private String type;
    private String flag;
    private Handler handler;
    private View plank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_exam);
        setWinColor(R.color.my_black);
        // Created in onCreate, so it is bound to the main thread's looper. The JavaScript
        // interface uses it to reach the views.
        handler = new Handler();
        id=getIntent().getStringExtra("id");
        flag=getIntent().getStringExtra("flag");
        webView = (WebView) findViewById(R.id.web);
        plank = findViewById(R.id.plank);
        WebSettings webSettings = webView.getSettings();
        // Saving passwords and form data is turned off for the exam pages. JavaScript is enabled
        // because both the pages and the myAndroid bridge need it.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(false);
        // Returning true consumes every long press, so the web view's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        plank.setVisibility(View.GONE);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "myAndroid");
        System.out.println(id+"  ----------  "+type);
        // "未做" marks an exam not yet taken, which opens the interactive simulated exam. Every
        // other flag value opens the results page for that id.
        if(flag.equals("未做")){//进入在线做题
            System.out.println("-----------------------------------------1");
            System.out.println("load  file:///android_asset/exam/exam.html?id=" + id);
            webView.loadUrl("file:///android_asset/exam/simulate-exam.html?id=" + id);
        }else{
            plank.setVisibility(View.GONE);
            webView.loadUrl("file:///android_asset/exam/simulate-exam-detail.html?name="+ Token.getToken(getActivity())+"&id=" + id);
        }
    }

    @Override
    public void back(View view) {
        super.back(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true, so all key events are consumed here. Back finishes the activity,
        // and other keys do nothing.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            finish();
        }
        return true;
    }

    /**
     * Returns 1 when the text contains "true" and the code key is "1", and 0 when it contains
     * "true" with another code. It returns -1 and toasts the msg key when "true" is absent, and -1
     * on any JSON error. For example, {"bl":true,"code":"1"} gives 1, and {"bl":false,"msg":"x"}
     * gives -1 with a toast of x.
     */
    public int check(String s) {
        int succ = 0;
        try {
            JSONObject jsonObject = new JSONObject(s);
            if(s.contains("true")){
                if(jsonObject.getString("code").equals("1")){
                    succ = 1;
                }
            }else{
                succ = -1;//失败
                s = jsonObject.getString("msg");
                toast(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            succ = -1;//失败
        }
        return succ;
    }

    public void toast(final String s) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(getActivity(),s);
            }
        });
    }

    public void plank(View v) {
        //模拟考试的黑色遮盖framelayout
    }

    /**
     * Runs the page's CountDown JavaScript function through a javascript: URL.
     */
    public void start(View v) {
        webView.loadUrl("javascript:CountDown()");
    }
    final class MyWebChromeClient extends WebChromeClient {

        /**
         * Each page alert is confirmed at once, and returning true means no dialog is shown.
         */
        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    class DemoJavaScriptInterface {
        @JavascriptInterface
        public String getName(){
            // Gives the page the stored token, the same value the detail URLs pass as name.
            return Token.getToken(getContext());
        }

        @JavascriptInterface
        public void toast(final String s){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(getBaseContext(), s);
                }
            });
        }

        @JavascriptInterface
        public void show() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    plank.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hide() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    plank.setVisibility(View.GONE);
                }
            });
        }
        //在提交简易网页的时候回调
        @JavascriptInterface
        public void succ(final String code, final String id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Code "0" opens exam-detail.html, and any other code opens
                    // simulate-exam-detail.html. Both use the stored token and the id passed by
                    // the page.
                    if(code.equals("0")){
                        webView.loadUrl("file:///android_asset/exam/exam-detail.html?name="+ Token.getToken(getActivity())+"&id="+id);
                    }else{
                        webView.loadUrl("file:///android_asset/exam/simulate-exam-detail.html?name="+ Token.getToken(getActivity())+"&id="+id);
                    }
                }
            });
        }
    }
}
