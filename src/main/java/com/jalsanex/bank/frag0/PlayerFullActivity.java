/*
 * Runs a landscape video screen. It reads the video id, record id and table name from the
 * launching intent, then builds a PlayerFullHelper on the SurfaceView and asks it to load and
 * start that video at once. The helper reports back in two ways: through the Screen methods on
 * this activity's handler, and through a StatusListener that tracks isPrepared, retries after
 * errors and resets the play button at the end. When a token other than "-1" is held, putTime
 * uploads the play position on pause, on destroy, at the end and at each new five-minute mark, and
 * keeps failed uploads in SharedPreferences. Posting a PlayerEvent on EventBus closes the screen.
 */
package com.jalsanex.bank.frag0;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.base.MyApplication;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class PlayerFullActivity extends BaseActivity implements View.OnClickListener, PlayerFullHelper.Screen {
    private RelativeLayout player_root;
    private SurfaceView surfaceview;
    private LinearLayout controller;
    private RelativeLayout controller_root;
    private TextView veidoLoad;
    private TextView error;
    private SeekBar progresss;
    private ImageView img;
    private ImageView startOrPause;
    private TextView time;
    private ImageView iv_center_play;
    private PlayerFullHelper playerHelper;
    /**
     * Set by onPrepared and cleared by prepareing() and onError; start() and showController() do
     * nothing useful while it is false.
     */
    private boolean isPrepared = false; //自己判断有没有准备好
    private String vid;
    private String id;
    private String tablename;
    /**
     * Passed to the helper as the id of a local file. When it is non-null it replaces vid after
     * that call and is reset to null, so it applies to one load only.
     */
    private String vedioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_full);
        //强制为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A null or empty vid makes every setViewPlayInfo call do nothing, so no video loads.
        vid = getIntent().getStringExtra("vid");
        id = getIntent().getStringExtra("putid");
        tablename = getIntent().getStringExtra("tablename");
        // Must be paired with the unregister in onDestroy; while registered, onEvent receives
        // PlayerEvent posts.
        EventBus.getDefault().register(this);
        findView();
        init();
    }

    public void vedioload(final int visibility) {
        // Posted through the activity's handler so the view change runs on that handler's thread,
        // whatever thread the helper calls from.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only GONE is copied to the error view, so showing the loading text leaves the
                // error view as it is.
                veidoLoad.setVisibility(visibility);
                if (visibility == View.GONE) {
                    error.setVisibility(visibility);
                }
            }
        });
    }

    //初始化
    @Override
    protected void findView() {
        super.findView();
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        controller = (LinearLayout) findViewById(R.id.controller);
        controller_root = (RelativeLayout) findViewById(R.id.controller_root);
        player_root= (RelativeLayout) findViewById(R.id.player_root);
        veidoLoad = (TextView) findViewById(R.id.veidoLoad);
        error = (TextView) findViewById(R.id.error);
        progresss = (SeekBar) findViewById(R.id.progresss);
        img = (ImageView) findViewById(R.id.img);
        time = (TextView) findViewById(R.id.time);
        startOrPause = (ImageView) findViewById(R.id.startOrPause);
        // The bar works in percent; onStopTrackingTouch turns it into a fraction, e.g. 40 becomes
        // 0.4 of the duration.
        progresss.setMax(100);
        progresss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the drag ends, not on each intermediate change.
                int pro = seekBar.getProgress();
                playerHelper.seekTo(pro / 100f);
            }
        });
        iv_center_play = (ImageView) findViewById(R.id.iv_center_play);
    }

    public void prepareing() {
        isPrepared = false;
    }

    @Override
    protected void init() {
        super.init();
        iv_center_play.setOnClickListener(this);
        controller_root.setOnClickListener(this);
        startOrPause.setOnClickListener(this);
        error.setOnClickListener(this);
        // Created after findView because it needs surfaceview. The listener is set before the
        // first setViewPlayInfo so that the prepare and error callbacks are not missed.
        playerHelper = new PlayerFullHelper(surfaceview, this);
        playerHelper.setStatusListener(new PlayerFullHelper.StatusListener() {
            @Override
            public void onError() {
                isPrepared = false;
                // Waits 1.5 s, then reloads the same video with isStart false, so the next
                // onPrepared shows the image view instead of playing.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setViewPlayInfo(vid, false, null, tablename);
                    }
                }, 1500);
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
        // Clears isPrepared so the first load starts from the not-ready state.
        prepareing();
        setViewPlayInfo(vid, true, null, tablename);//直接開始

    }

    public void loadImg(String imgs) {
        img.setVisibility(View.VISIBLE);
        // With a null url the image view is shown with whatever it held before.
        if (imgs != null) {
            ImageUtils.displayImage(imgs.trim(), img);
        }
    }

    /**
     * @param vid     视频id
     * @param isStart 是否播放
     * @param img     视频显示图片
     */
    public void setViewPlayInfo(String vid, boolean isStart, String img, String tablename) {
        System.out.println("-------setViewPlayInfo-------");
        System.out.println((vid == null) + "-------setViewPlayInfo-------" + (vid != null && vid.isEmpty()));
        // Null or empty ids are ignored, so the current video and table stay in place.
        if (vid != null && !vid.isEmpty()) {
            this.vid = vid.trim();
            this.tablename = tablename;
            // The helper receives vedioId before it is moved into vid and cleared below.
            playerHelper.setVideoPlayInfo(vid.trim(), isStart, img, tablename, vedioId);
            if(vedioId!=null){
                this.vid=vedioId;
                vedioId=null;
            }
            // The UI switches to the playing state right away, before the player has prepared.
            if (isStart) {
                iv_center_play.setVisibility(View.GONE);
                startOrPause.setImageResource(R.mipmap.pouse);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // release returns the position in seconds as text, read before the player is freed, and it
        // is uploaded as the last progress.
        String t = playerHelper.release();
        putTime(t);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 锁屏让暂停
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pausing also uploads the current position through pause().
        pause();
        super.onPause();
    }

    /**
     * Index of the last five-minute block uploaded. For example, at 610000 ms, 610000 / 300000 = 2
     * exceeds 1, so an upload is sent and this becomes 2.
     */
    int lastSavedInterval = 0;

    private void putTime(final String time) {
        // A token of "-1" means nothing is sent or stored.
        if (!Token.getToken(PlayerFullActivity.this).equals("-1")) {//登陆可用 网络请求
            System.out.println("发送进度--id-秒---" + id + " ---- " + time);
            System.out.println(Values.putTime(Token.getToken(PlayerFullActivity.this), id, time));
            final String token = Token.getToken(this);
            HttpUtils.getInit(Values.putTime(token, id, time))
                    .newCall(new HttpUtils.MyCallBack() {
                        @Override
                        public void CallBackResponse(Response response) {
                            try {
                                System.out.println(response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // After a successful send, the application is asked to send any times
                            // kept for this token and id.
                            getMyApplication().sendKeptTimes(token, id);
                        }

                        @Override
                        public void failure(Request request) {
                            // On failure the time is kept under the record id in preferences named
                            // token + POSTTIME, replacing any earlier value for that id.
                            SharedPreferences userInfo = getSharedPreferences(token + MyApplication.POSTTIME, MODE_PRIVATE);
                            userInfo.edit().putString(id, time).commit();
                        }
                    }).start();
        }
    }


    //改变布局
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside landscape, the saved params are restored. In landscape, the current params are
        // saved and the player is made to fill its parent.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            player_root.setLayoutParams(rootParams);
        }else{
            rootParams= (LinearLayout.LayoutParams) player_root.getLayoutParams();
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            player_root.setLayoutParams(lp);
        }
        super.onConfigurationChanged(newConfig);
    }
    LinearLayout.LayoutParams rootParams;
    //开始播放
    public void start() {
        // Playback is refused with a toast until onPrepared has set isPrepared.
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
        // The helper pauses, cancels its progress timer and returns the position in seconds, which
        // is then uploaded.
        String t = playerHelper.onPause();
        putTime(t);
    }

    private void notPlay() {
        iv_center_play.setVisibility(View.VISIBLE);
        startOrPause.setImageResource(R.mipmap.play_);
    }

    @Override
    public void onClick(View v) {
        // The view ids are checked in separate ifs, each running its own handler.
        if (v.getId() == iv_center_play.getId()) {
            start();
        }
        if (controller_root.getId() == v.getId()) {
            showController();
        }
        if (v.getId() == startOrPause.getId()) {
            // A visible centre play button means playback is stopped, so the toggle starts;
            // otherwise it pauses.
            if (iv_center_play.getVisibility() == View.VISIBLE) {
                start();
            } else {
                pause();
            }
        }
        if (v.getId() == error.getId()) {
            // Tapping the error text hides it and reloads the current video with autostart.
            error.setVisibility(View.GONE);
            setViewPlayInfo(vid, true, null, tablename);
        }
    }

    /**
     * Hides the controller bar; showController posts it 8 s after each time the bar is shown.
     */
    Runnable hideControllerTask = new Runnable() {
        public void run() {
            controller.setVisibility(View.GONE);
        }
    };

    private void showController() {
        //显示或关闭
        if (isPrepared) {
            // When the bar is shown, any pending hide is removed and a new one is posted, so each
            // show restarts the 8 s timer. Hiding the bar does not remove a pending hide.
            if (controller.getVisibility() == View.GONE) {
                controller.setVisibility(View.VISIBLE);
                getHandler().removeCallbacks(hideControllerTask);
                getHandler().postDelayed(hideControllerTask, 8000);
            } else {
                controller.setVisibility(View.GONE);
            }
        }
    }


    public void setProgress(int duration, int currentPosition) {
        // The percent is computed in int math, e.g. 90000 of 360000 ms gives 25 and the text
        // "01:30/06:00".
        progresss.setProgress(currentPosition * 100 / duration);
        String t1 = getSeconds(currentPosition / 1000);
        String t2 = getSeconds(duration / 1000);
        time.setText(t1 + "/" + t2);
        // When the position reaches the duration, the exact position is uploaded, separate from
        // the five-minute uploads below.
        if (currentPosition == duration) {
            putTime("" + currentPosition / 1000f);
        } else if (currentPosition / 300000 > lastSavedInterval) {//每五分钟上传一次进度
            lastSavedInterval = currentPosition / 300000;
            putTime("" + currentPosition / 1000f);
        }

    }

    /**
     * Formats whole seconds as minutes:seconds. Minutes are padded to two digits up to 60 and
     * printed as they are above 60, e.g. 75 gives "01:15" and 3725 gives "62:05".
     */
    public String getSeconds(int i) {
        String s_m;
        int m = i / 60;
        if (m > 60) {
            s_m = String.valueOf(m);
        } else {
            if (m < 10) {
                s_m = "0" + String.valueOf(m);
            } else {
                s_m = String.valueOf(m);
            }
        }
        String s_s;
        int s = i % 60;
        if (s < 10) {
            s_s = "0" + String.valueOf(s);
        } else {
            s_s = String.valueOf(s);
        }
        return s_m + ":" + s_s;
    }

    /**
     * An empty marker type; posting one on EventBus closes any registered player screen.
     */
    public static class PlayerEvent {
    }

    /**
     * Called by EventBus through the onEvent naming convention.
     */
    public void onEvent(PlayerEvent playerEvent) {
        finish();
    }
}
