/*
 * A FrameLayout video view that owns at most one MediaPlayer, draws it on its inflated
 * SurfaceView, and acts as the MediaPlayerControl behind its control bar. startPlay releases any
 * old player, builds a new one and prepares it asynchronously. The flags prepared and
 * startOnPrepared then decide whether onPrepared starts playback or shows the pause ad, and every
 * playback query is guarded by prepared. Full screen moves the view into the Activity's content
 * root and back to its saved place. destroyVideo removes the battery and network receivers
 * registered on the view's context, along with the player and pending cover posts.
 */
package com.hm750.www.heima.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;

import java.util.HashMap;

/**
 * 视频播放器：MediaPlayer + SurfaceView，底部是 MNMediaControler 控制条。
 * 支持广告模式（点击画面回调 onVideoAdClick）、暂停广告图、首帧封面、全屏（横屏铺满 Activity）、
 * 电量和网络变化监听。
 */
public class MNViderPlayer extends FrameLayout implements MNMediaControler.MediaPlayerControl,
        SurfaceHolder.Callback, View.OnClickListener {

    /** 播放结束；isAutoFinish 为 true 表示自然播放完毕，false 表示出错结束 */
    public interface OnCompletionListener {
        /**
         * On the error path the player has already been released before this call, and
         * isAutoFinish is false.
         */
        void onCompletion(MediaPlayer mediaPlayer, boolean isAutoFinish);
    }

    /** 网络变化 */
    public interface OnNetChangeListener {
        /**
         * Each net callback gets the current player, which is null when none was built or it has
         * been released.
         */
        void onWifi(MediaPlayer mediaPlayer);

        void onMobile(MediaPlayer mediaPlayer);

        void onNoAvailable(MediaPlayer mediaPlayer);
    }

    /** 横竖屏切换及广告点击 */
    public interface OnPlayerCreatedListener {
        /**
         * Called with true after entering full screen and false after leaving it.
         */
        void onOrientationChanged(boolean isLand);

        void onPauseAdClick();

        void onVideoAdClick();
    }

    private ImageView coverImage;
    private ImageView pauseAdImage;
    private LinearLayout topBar;
    private TextView titleText;
    private TextView batteryText;
    private TextView fullScreenText;
    private MNMediaControler controller;
    private SurfaceHolder surfaceHolder;
    private AudioManager audioManager;
    /**
     * Main-looper handler that delivers cover frames from the worker thread; destroyVideo clears
     * its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and releasePlayer; MediaPlayer throws IllegalStateException on
     * most queries before preparing, so each playback method checks this first.
     */
    private boolean prepared;
    /**
     * Decides what onPrepared does: start() and startPlay set it, and a pause() while preparing
     * clears it.
     */
    private boolean startOnPrepared;
    /**
     * Last buffering percent, 0 to 100; reset to 0 on release.
     */
    private int bufferPercent;

    private String videoUrl;
    private String videoTitle;
    private boolean isAd;
    private String pauseAdUrl;
    private String coverUrl;
    private int moveY;

    private boolean fullScreen;
    /**
     * Where the view sat before full screen; portraitParent is non-null only while full screen,
     * and setOrientationPortrait uses these to put it back.
     */
    private ViewGroup portraitParent;
    private int portraitIndex;
    private ViewGroup.LayoutParams portraitParams;

    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver netReceiver;

    private OnCompletionListener completionListener;
    private OnNetChangeListener netChangeListener;
    private OnPlayerCreatedListener playerCreatedListener;

    public MNViderPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(context).inflate(R.layout.mn_vider_player, this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_mnvp);
        surfaceView.getHolder().addCallback(this);
        coverImage = (ImageView) findViewById(R.id.iv_cover_mnvp);
        pauseAdImage = (ImageView) findViewById(R.id.iv_pause_ad_mnvp);
        topBar = (LinearLayout) findViewById(R.id.ll_top_mnvp);
        titleText = (TextView) findViewById(R.id.tv_title_mnvp);
        batteryText = (TextView) findViewById(R.id.tv_battery_mnvp);
        fullScreenText = (TextView) findViewById(R.id.tv_full_mnvp);
        controller = (MNMediaControler) findViewById(R.id.mmc_mnvp);
        controller.setMediaPlayer(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The whole view listens for clicks so a tap on the picture can report an ad click in ad
        // mode.
        setOnClickListener(this);
        pauseAdImage.setOnClickListener(this);
        fullScreenText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same button toggles: in full screen it goes back to portrait, otherwise it enters
        // landscape.
        if (v == fullScreenText) {
            if (fullScreen) {
                setOrientationPortrait();
            } else {
                setOrientationLandscape();
            }
        } else if (v == pauseAdImage) {
            if (playerCreatedListener != null) {
                playerCreatedListener.onPauseAdClick();
            }
        } else if (v == this) {
            // 广告播放时点击画面进入广告详情
            if (isAd && playerCreatedListener != null) {
                playerCreatedListener.onVideoAdClick();
            }
        }
    }

    /**
     * 设置播放地址和标题，不开始播放（点控制条的播放键时才播放）
     */
    public void setDataSource(String url, String title) {
        videoUrl = url;
        videoTitle = title;
        titleText.setText(title);
    }

    /**
     * 立即播放；isAd 为 true 时是广告模式
     */
    public void startPlay(String url, String title, boolean isAd) {
        videoUrl = url;
        videoTitle = title;
        this.isAd = isAd;
        titleText.setText(title);
        pauseAdImage.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
        // In ad mode the control bar is hidden, so its play and pause keys are not shown.
        controller.setVisibility(isAd ? GONE : VISIBLE);
        // Releasing first keeps at most one player and resets prepared and bufferPercent.
        releasePlayer();
        // An empty url leaves mediaPlayer null; a later start() then calls startPlay again with
        // the stored url.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startOnPrepared = true;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    coverImage.setVisibility(GONE);
                    // e.g. startPlay, then pause() before preparing ends: startOnPrepared is
                    // false, so the player is not started and the pause ad shows.
                    if (startOnPrepared) {
                        mp.start();
                    } else {
                        showPauseAd();
                    }
                    controller.show(0);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(mp, true);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error("msgmsg", "播放出错" + what + "," + extra + " " + videoUrl);
                    releasePlayer();
                    if (completionListener != null) {
                        completionListener.onCompletion(mp, false);
                    }
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener; the listener here is told false instead.
                    return true;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                }
            });
            // The surface may not exist yet; surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any setup failure, such as a bad url in setDataSource, releases the player, so
            // mediaPlayer is null again and start() rebuilds it.
            Logger.error("msgmsg", "播放失败" + url, e);
            releasePlayer();
        }
    }

    /**
     * Can be called when no player exists; it leaves startOnPrepared as it was.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferPercent = 0;
    }

    /**
     * 暂停时显示的广告图，点击回调 onPauseAdClick
     */
    public void setPaseAdUrl(String imageUrl) {
        pauseAdUrl = imageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            pauseAdImage.setVisibility(GONE);
        } else {
            // Loading the image does not change its visibility; showPauseAd shows it on pause.
            Glide.with(getContext()).load(imageUrl).into(pauseAdImage);
        }
    }

    private void showPauseAd() {
        if (!TextUtils.isEmpty(pauseAdUrl)) {
            pauseAdImage.setVisibility(VISIBLE);
        }
    }

    /**
     * 在工作线程中取视频首帧作为封面
     */
    public void setFirstVedioImg(final String url) {
        // Recorded before the thread starts, so a later call replaces the url an older frame is
        // checked against.
        coverUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The headers form of setDataSource takes a network url; the map here is
                    // empty.
                    retriever.setDataSource(url, new HashMap<String, String>());
                    frame = retriever.getFrameAtTime(0);
                } catch (Exception e) {
                    Logger.error("msgmsg", "首帧获取失败" + url, e);
                } finally {
                    try {
                        // Released in finally, whether or not a frame was read.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final Bitmap cover = frame;
                // Views are set on the main thread, and posts still queued when destroyVideo runs
                // are dropped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 只用最近一次请求的封面
                        if (cover != null && TextUtils.equals(url, coverUrl)) {
                            coverImage.setImageBitmap(cover);
                        }
                    }
                });
            }
        }).start();
    }

    public void pauseVideo() {
        pause();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 全屏：Activity 横屏，播放器移到内容根布局并铺满
     */
    private void setOrientationLandscape() {
        // Without an Activity context or a ViewGroup parent nothing changes, and fullScreen stays
        // false.
        if (!(getContext() instanceof Activity) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        Activity activity = (Activity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Parent, index and params are saved before removeView, since afterwards getParent is null
        // and the index is lost.
        portraitParent = (ViewGroup) getParent();
        portraitIndex = portraitParent.indexOfChild(this);
        portraitParams = getLayoutParams();
        portraitParent.removeView(this);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // MATCH_PARENT in the content root makes the player fill the whole Activity.
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreen = true;
        updateTopBar();
        if (playerCreatedListener != null) {
            playerCreatedListener.onOrientationChanged(true);
        }
    }

    /**
     * 退出全屏：竖屏，播放器放回原来的位置
     */
    public void setOrientationPortrait() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // portraitParent is null if full screen was never entered, so only the orientation and
        // flags are reset; otherwise the view returns to its saved index with its saved params.
        if (portraitParent != null) {
            ((ViewGroup) getParent()).removeView(this);
            portraitParent.addView(this, portraitIndex, portraitParams);
            portraitParent = null;
        }
        fullScreen = false;
        updateTopBar();
        if (playerCreatedListener != null) {
            playerCreatedListener.onOrientationChanged(false);
        }
    }

    /**
     * 竖屏时顶部栏下移的距离（px）
     */
    public void setMoveY(int moveY) {
        this.moveY = moveY;
        updateTopBar();
    }

    private void updateTopBar() {
        fullScreenText.setText(fullScreen ? "小屏" : "全屏");
        batteryText.setVisibility(fullScreen && batteryReceiver != null ? VISIBLE : GONE);
        // The cast needs topBar's layout params to be FrameLayout.LayoutParams. For example, moveY
        // 48 puts the bar 48 px down in portrait and at 0 in full screen.
        LayoutParams params = (LayoutParams) topBar.getLayoutParams();
        params.topMargin = fullScreen ? 0 : moveY;
        topBar.setLayoutParams(params);
    }

    /**
     * 音量加减一档
     */
    public void setVoice(boolean up) {
        // FLAG_SHOW_UI also shows the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void setIsNeedBatteryListen(boolean isNeed) {
        // The null check keeps one receiver; the battery broadcast is sticky, so the current level
        // arrives right after registering.
        if (isNeed && batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // The level is scaled to a percent, e.g. level 45 of scale 50 gives 90; a
                    // scale of 0 or less shows the raw level.
                    int percent = scale > 0 ? level * 100 / scale : level;
                    batteryText.setText(CommonUtils.getCurrentTime() + "  电量" + percent + "%");
                }
            };
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else if (!isNeed && batteryReceiver != null) {
            // Receivers are registered on getContext(), so they stay until this or destroyVideo
            // unregisters them.
            getContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        updateTopBar();
    }

    public void setIsNeedNetChangeListen(boolean isNeed) {
        if (isNeed && netReceiver == null) {
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 注册时收到的粘性广播不算变化
                    if (isInitialStickyBroadcast() || netChangeListener == null) {
                        return;
                    }
                    // Checked in order: no network first, then mobile; any other connection is
                    // reported as onWifi.
                    if (!CommonUtils.isNetworkAvailable(context)) {
                        netChangeListener.onNoAvailable(mediaPlayer);
                    } else if (CommonUtils.isMobileNetwork(context)) {
                        netChangeListener.onMobile(mediaPlayer);
                    } else {
                        netChangeListener.onWifi(mediaPlayer);
                    }
                }
            };
            getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!isNeed && netReceiver != null) {
            getContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnNetChangeListener(OnNetChangeListener listener) {
        netChangeListener = listener;
    }

    public void setOnPlayerCreatedListener(OnPlayerCreatedListener listener) {
        playerCreatedListener = listener;
    }

    /**
     * 释放播放器、广播接收者和未执行的回调
     */
    public void destroyVideo() {
        // Does not leave full screen or clear listeners; the view can be played again with
        // startPlay.
        releasePlayer();
        setIsNeedBatteryListen(false);
        setIsNeedNetChangeListen(false);
        handler.removeCallbacksAndMessages(null);
    }

    // SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A player built before the surface existed gets its display here.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Detaches from the destroyed surface; the same player is reattached in surfaceCreated.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    // MNMediaControler.MediaPlayerControl
    @Override
    public void start() {
        // There are three cases: if prepared, it plays now and hides the pause ad; with no player,
        // it builds one from the stored url as non-ad; while preparing, it only marks the player
        // to start in onPrepared.
        if (prepared) {
            mediaPlayer.start();
            pauseAdImage.setVisibility(GONE);
        } else if (mediaPlayer == null) {
            // 只设置过地址时，播放键开始播放
            startPlay(videoUrl, videoTitle, false);
        } else {
            startOnPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            showPauseAd();
        } else {
            // When not playing while preparing, this cancels the auto start; after preparing, it
            // only clears a flag that onPrepared no longer reads.
            startOnPrepared = false;
        }
    }

    @Override
    public long getDuration() {
        // Milliseconds from MediaPlayer, or 0 before preparing.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (prepared) {
            // MediaPlayer.seekTo takes int milliseconds, so pos is narrowed.
            mediaPlayer.seekTo((int) pos);
        }
    }

    @Override
    public boolean isPlaying() {
        // prepared guards the call, so this is false before preparing.
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean isInPlaybackState() {
        return prepared;
    }
}
