/*
 * Drives one DWMediaPlayer for the player screen, paired with a local DRMServer whose port the
 * player must be given. setVideoPlayInfo rebuilds both and picks a source: a named local .pcm
 * file, a local file whose record has isover "100", or the online id with the Values credentials.
 * It then posts prepareAsync on the screen's handler. onPrepared attaches the surface and either
 * starts playback with a one-second timer that feeds setProgress, or shows the image. onPause and
 * release cancel that timer and return the position in seconds as a string.
 */
package com.jalsanex.bank.frag0;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.jalsanex.bank.utils.DBResult;
import com.jalsanex.bank.utils.SQLiteUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps DWMediaPlayer with a local DRMServer and reports state through StatusListener. The context
 * is cast to Screen, so it must be a player screen.
 */
public class PlayerFullHelper implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {


    private DWMediaPlayer mediaPlayer; //播放器
    private StatusListener statusListener;
    private SurfaceView surfaceView;
    /**
     * Decides in onPrepared whether playback starts or the image is shown instead.
     */
    private boolean isStart = false;
    private SurfaceHolder surfaceHolder;
    private Context context;
    /**
     * Updated only by loads without autostart; an autostart load leaves the previous value.
     */
    String img;
    SQLiteUtils sqLiteUtils;
    /**
     * The context must implement Screen, since it is cast to Screen for every callback.
     */
    public PlayerFullHelper(SurfaceView surfaceView, Context context) {
        this.surfaceView = surfaceView;
        this.context = context;
        init();
    }

    private DRMServer drmServer;

    private void init() {
        // The database is opened for the phone number that Token holds for this context.
        sqLiteUtils=new SQLiteUtils(context,Token.getTel(context));
        System.out.println("PlayerFullHelper"+Token.getTel(context));
        mediaPlayer = new DWMediaPlayer();
        drmServer = new DRMServer();
        drmServer.start();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDRMServerPort(drmServer.getPort());//十分关键
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        surfaceHolder = surfaceView.getHolder();
    }

    /**
     * 设置播放的视频信息
     *
     * @param vedioId  视频ID
     * @param isStart  是否立即播放
     * @param img      视频展示图片
     * @param tablename db的表
     * @param vedioId_  离线视频
     */
    public void setVideoPlayInfo(final String vedioId, final boolean isStart, String img, final String tablename, String vedioId_) {
        System.out.println("-------setVideoPlayInfo-------");
        if (!isStart) {
            this.img = img;
        }
        this.isStart = isStart;
        // Every call replaces the player and the DRMServer, so the listeners and port must be set
        // again.
        mediaPlayer.release();
        mediaPlayer = new DWMediaPlayer();
        drmServer.stop();
        drmServer = new DRMServer();
        drmServer.start();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDRMServerPort(drmServer.getPort());//十分关键
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        ((Screen) context).vedioload(View.VISIBLE);
        System.out.println(vedioId+"-------setVideoPlayInfo-------"+tablename+"----vedioId_------"+vedioId_);
        // An explicit local id takes priority; the file is Values.getPath()/<id>.pcm and its path
        // is set on the screen's handler.
        if(vedioId_!=null){
            final File  file = new File(Values.getPath(),  vedioId_ + ".pcm");
            ((Screen) context).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(context,"0流量本地视频");
                    System.out.println(file.getPath()+"----------"+file.getAbsolutePath());
                    try {
                        mediaPlayer.setDRMVideoPath(file.getAbsolutePath(), context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // A record whose isover equals "100" selects the local file named after vedioId;
            // anything else, including no record, plays the online id.
            DBResult dbResult = sqLiteUtils.findByVedioId(vedioId,tablename);
            if(dbResult!=null && dbResult.getIsover().equals("100")){
                final File  file = new File(Values.getPath(),  vedioId + ".pcm");
                ((Screen) context).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(context,"0流量本地视频");
                        try {
                            mediaPlayer.setDRMVideoPath(file.getAbsolutePath(), context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                mediaPlayer.setVideoPlayInfo(vedioId.trim(), Values.USERID, Values.API_KEY, context);
            }
        }
        ((Screen) context).getHandler().post(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    /**
     * 设置视频文件的播放路径
     */
    public void setDRMVideoPath(String filePath, boolean isStart) {
        // Stop and reset put the player back to its idle state before a new path can be set.
        this.isStart = isStart;
        mediaPlayer.stop();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDRMVideoPath(filePath, context);
            prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void prepare() {
        try {
            // Asynchronous: the outcome arrives in onPrepared or onError, and exceptions thrown
            // here are only printed.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Timer mTimer;
    private MyTimerTask timerTask;

    public void start() {
        mediaPlayer.start();
        // A new Timer is made on each start; it first ticks at once and then every 1000 ms.
        mTimer = new Timer();
        timerTask = new MyTimerTask();
        mTimer.schedule(timerTask, 0, 1000);        //接口结束后调用停止
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The timer is null if start() never ran.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (statusListener != null) {
            statusListener.playEnd();
        }
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (statusListener != null) {
            statusListener.onError();
        }
        // Returning false lets MediaPlayer go on to call onCompletion, so playEnd follows the
        // error.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            ((Screen) context).vedioload(View.GONE);
            // If attaching the surface fails, the player is reset and an error is reported, so the
            // listener's onPrepared is not called.
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (Exception e) {
            mediaPlayer.reset();
            if (statusListener != null) {
                statusListener.onError();
            }
            return;
        }
        if (isStart) {
            start();
        } else {
            ((Screen) context).loadImg(img);
        }
        if (statusListener != null) {
            statusListener.onPrepared();
        }
    }

    public String onPause() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mediaPlayer.pause();
        // Milliseconds become seconds, e.g. 90500 gives "90.5".
        return "" + mediaPlayer.getCurrentPosition()/1000f;
    }

    public void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mediaPlayer.stop();
    }

    public String release() {
        // The position is read before release, because the freed player can no longer report it.
        String s = mediaPlayer.getCurrentPosition()/1000f+"";
        if (mTimer != null) {
            mTimer.cancel();
        }
        mediaPlayer.release();
        drmServer.stop();
        return s;
    }

    //获取时间
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's thread, so it posts to the screen's handler; setProgress and the
         * view updates then run on that handler's thread.
         */
        public void run() {
            ((Screen) context).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != mediaPlayer) {
                        try {
                            ((Screen) context).setProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void seekTo(float fraction) {
        // A fraction 0..1 of the duration, e.g. 0.25 of 360000 ms seeks to 90000 ms.
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * fraction));
    }

    /**
     * The player screen that the helper shows its state on.
     */
    interface Screen {
        /**
         * Receives View.VISIBLE while a video loads and View.GONE once it is prepared.
         */
        void vedioload(int visible);

        /**
         * Called with the stored image url when a load finishes without autostart.
         */
        void loadImg(String img);

        /**
         * Receives duration and position in milliseconds once a second while playing.
         */
        void setProgress(int duration, int currentPosition);

        /**
         * Used for every post the helper makes back to the screen.
         */
        android.os.Handler getHandler();
    }

    interface StatusListener {

        /**
         * Called on a player error and when attaching the surface fails in onPrepared.
         */
        void onError();

        /**
         * Called after the surface is attached and playback or the image has been set up.
         */
        void onPrepared();

        /**
         * Called from onCompletion after the progress timer is cancelled.
         */
        void playEnd();

    }

}
