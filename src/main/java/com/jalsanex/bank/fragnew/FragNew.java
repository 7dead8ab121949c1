/*
 * Hosts a web page in a fragment and bridges it to native code. findView sets up the web view,
 * title, back button and progress bar, registers the bridge under the name myAndroid and loads
 * my-class.html. Page scripts then call the bridge to read the token, show or hide the back
 * button, change the title, show toasts, start media playback or ask for a location. The location
 * result comes back through the MyLocation listener and is pushed into the page by calling its
 * addressResult function.
 */
package com.jalsanex.bank.fragnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseFragment;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.jalsanex.bank.views.webview.X5WebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class FragNew extends BaseFragment {

    private X5WebView webView;
    private View view;
    private TextView tv_title;
    private View back;
    private ProgressBar bar;
    /**
     * Its listener is set in onCreateView; the bridge's address method forwards page requests to
     * it.
     */
    private MyLocation myLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragnew, container, false);
        // findView must run before the listener below is set, because success writes to the
        // webView that findView assigns.
        findView();
        init();

        myLocation = new MyLocation(getActivity().getApplicationContext());
        myLocation.setMyListener(new MyLocation.MyListener() {
            @Override
            public void error(String error) {
                System.out.println("------------------------------  " + error);
            }

            @Override
            public void success(boolean success) {
                // Calls the page's addressResult function with the boolean, for example
                // javascript:addressResult(true).
                webView.loadUrl("javascript:addressResult(" + success + ")");
                System.out.println("------------------------------  " + success);
            }
        });
        return view;
    }
    @Override
    protected void findView() {
        super.findView();
        webView = (X5WebView) view.findViewById(R.id.web);

        tv_title = (TextView) view.findViewById(R.id.title);

        back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back only when the web history allows it; the title is then reset to the
                // fixed text "我的班级", not the previous page's own title.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    tv_title.setText("我的班级");
                }
            }
        });


        bar = (ProgressBar) view.findViewById(R.id.myProgressBar);
        WebSettings webSettings = webView.getSettings();
        // Saving of passwords and form data is off, JavaScript is on so the page can use the
        // bridge, and zoom is disabled.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        // 长按事件监听
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the web view's default long-press
                // handling never runs.
                return true;
            }
        });

        // 设置进度条
        webView.setWebChromeClient(new MyWebChromeClient());
        // Page scripts reach the DemoJavaScriptInterface methods through the object named
        // myAndroid.
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "myAndroid");
        webView.loadUrl(Values.getHtml("my-class.html", getActivity()));
    }
    /**
     * The page calls these methods on a thread other than the UI thread, so each method that
     * touches a view posts its work with runOnUiThread and first checks that the fragment still
     * has an activity.
     */
    final class DemoJavaScriptInterface {

        @JavascriptInterface
        public String getToken() {
            return Token.getToken(getActivity());
        }

        @JavascriptInterface
        public void addBack(final String msg) {
            // Does nothing once the button or activity is gone, for example after the fragment is
            // detached.
            if (back != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 参数非空时显示返回键
                        if (null != msg && !msg.isEmpty()) {
                            back.setVisibility(View.VISIBLE);
                        } else {
                            back.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void address(String type, String token) {
            // Passes the page's type and token on unchanged; the answer arrives later through the
            // listener's success or error.
            myLocation.getLocation(type, token);
        }

        @JavascriptInterface
        public void cleanBack() {
            if (back != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void toast(final String msg) {
            if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(getActivity(), msg);
                }
            });

        }

        @JavascriptInterface
        public void changeTitle(final String title) {
            if (tv_title != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(title);
                    }
                });
            }
        }
        @JavascriptInterface
        public void play(String id, String name, String img) {
            // Starts playback with the three strings exactly as the page passed them.
            Intent intent = new Intent(getActivity(), MediaPlayActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            intent.putExtra("img", img);
            startActivity(intent);
        }
    }


    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Confirms the alert at once and returns true, so no dialog is shown and the page's
            // script carries on.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(webView, newProgress);

            // At 100 the bar is hidden; any lower value shows it again and sets its progress, so
            // each new page load brings the bar back.
            if (newProgress == 100) {
                bar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == bar.getVisibility()) {
                    bar.setVisibility(View.VISIBLE);
                }
                bar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

}
