/*
 * A FrameLayout that inflates a play/pause button, a seek bar and two time labels and drives them
 * through the MediaPlayerControl given to setMediaPlayer. A Handler carries two message codes: 2
 * refreshes the bar and labels and reschedules itself about once a second while the controls show
 * and no drag is in progress, and 1, queued by show with a non-zero timeout, calls hide. Clicks,
 * keys and drags all call show, which pushes the pending hide back. The handler, the seek listener
 * and show share the controlsVisible and userSeeking flags.
 */
package com.hm750.www.heima.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.CommonUtils2;

/**
 * 控制多媒体播放器的控制器
 *
 */
public class MNMediaControler extends FrameLayout {
    /**
     * Set once by setMediaPlayer; updatePlayPauseIcon reads it without a null check, so a player
     * must be set before show or a key event runs while the button exists.
     */
    private MediaPlayerControl mediaPlayer;
    private Context context;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView currentTimeText;
    /**
     * Set by show; the handler only reschedules ticks while it is true, and onAttachedToWindow
     * uses it to restart them.
     */
    private boolean controlsVisible;
    private boolean userSeeking;
    private boolean seekable = true;
    /**
     * Cached by updateProgress; the seek listener converts bar positions with it, so before the
     * first tick it is 0 and any drag seeks to 0.
     */
    private long duration;

    /* 多媒体播放策略的接口 */
    public interface MediaPlayerControl {
        void start();
        void pause();
        long getDuration();
        long getCurrentPosition();
        void seekTo(long pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean isInPlaybackState();
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Code 1 is the hide deadline queued by show; code 2 is the progress tick.
            switch (msg.what) {
                case 1:
                    hide();
                    break;
                case 2:
                    long pos = updateProgress();
                    if (!userSeeking && controlsVisible) {
                        msg = obtainMessage(2);
                        // Aligns the next tick with the next whole second, e.g. position 2350
                        // gives a delay of 1000 - 350 = 650.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePlayPauseIcon();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /* 播放、暂停按钮的点击事件 */
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            togglePlayback();
            show(3000);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            userSeeking = true;
            // A one-hour timeout keeps the controls up for the whole drag, and removing code 2
            // stops ticks from overwriting the thumb.
            show(3600000);
            messageHandler.removeMessages(2);
            if (seekable) {
                // When seeking is live the sound is muted during the drag so rapid seeks are not
                // heard.
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // 不是用户拖动
            if (!fromuser) {
                return;
            }
            // Progress is per-mille of the duration, e.g. duration 200000 and progress 250 give
            // 50000.
            long newPosition = (duration * progress) / 1000L;
            String time = newPosition + "";
            if (seekable) {
                mediaPlayer.seekTo(newPosition);
            }
            if (currentTimeText != null) {
                currentTimeText.setText(CommonUtils2.formatDuration(newPosition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (!seekable) {
                // When seeking is not live the single seek happens here on release, from the
                // thumb's final position.
                mediaPlayer.seekTo(duration * bar.getProgress() / 1000);
            }
            show(3000);
            messageHandler.removeMessages(2);
            // Unmutes on every release, whether or not the drag muted.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            userSeeking = false;
            // Ticks resume one second after release, since onStartTrackingTouch removed them.
            messageHandler.sendEmptyMessageDelayed(2, 1000);
        }
    };
    private AudioManager audioManager;

    /**
     * Unlike the two-argument constructor this skips init, so no layout is inflated and every view
     * field stays null; the null checks elsewhere then skip the views.
     */
    public MNMediaControler(Context context) {
        super(context);
    }

    public MNMediaControler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void onFinishInflate() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticks of controls shown before a detach start again.
        if (controlsVisible) {
            messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ticks reschedule themselves while the controls show; a closed screen ends them.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private boolean init(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context
                .AUDIO_SERVICE);
        View view = inflateLayout();
        bindViews(view);
        return true;
    }

    protected View inflateLayout() {
        View view = ((LayoutInflater) this.context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mmediacontroller, this);
        return view;
    }

    private void bindViews(View v) {
        playPauseButton = (ImageButton) v.findViewById(
                R.id.mediacontroller_play_pause);
        if (playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseClickListener);
        }
        seekBar = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                seekBar.setThumbOffset(1);
            }
            // A max of 1000 makes progress a per-mille value, which updateProgress and the seek
            // listener both assume.
            seekBar.setMax(1000);
        }
        totalTimeText = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        currentTimeText = (TextView) v.findViewById(
                R.id.mediacontroller_time_current);
    }

    private void refreshPlayButtonState() {
        try {
            // Enables the button only when the player reports it is not in a playback state; the
            // catch covers players whose class lacks isInPlaybackState.
            if (playPauseButton != null && !mediaPlayer.isInPlaybackState()) {
                playPauseButton.setEnabled(true);
            }
        } catch (IncompatibleClassChangeError ex) {
            // The player's interface may lack this method; ignore.
        }
    }

    public void show(int timeout) {
        if (!controlsVisible) {
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            refreshPlayButtonState();
            controlsVisible = true;
        }
        updatePlayPauseIcon();
        messageHandler.sendEmptyMessage(2);
        // A timeout of 0, as from touch events, leaves any already queued hide in place rather
        // than cancelling it.
        if (timeout != 0) {
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(messageHandler
                    .obtainMessage(1), timeout);
        }
    }

    public void hide() {

    }

    public boolean isShowing() {
        return controlsVisible;
    }

    private long updateProgress() {
        // Returns 0 while dragging so the tick does not move the thumb under the user's finger.
        if (mediaPlayer == null || userSeeking) {
            return 0;
        }
        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Scales to the bar's 0–1000 range, e.g. position 30000 of 120000 gives 250; a
                // duration of 0 or less leaves the bar unchanged.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // Buffer percent 0–100 is multiplied by 10 to match the 1000 scale.
            seekBar.setSecondaryProgress(percent * 10);
        }
        this.duration = duration;
        if (totalTimeText != null) {
            totalTimeText.setText(CommonUtils2.formatDuration(this.duration));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(CommonUtils2.formatDuration(position));
        }
        return position;
    }

    public boolean onTouchEvent(MotionEvent event) {
        show(0);
        return true;
    }

    public boolean onTrackballEvent(MotionEvent ev) {
        show(0);
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        System.out.println("this is dispatchKeyEvent");
        int keyCode = event.getKeyCode();
        // A repeat count of 0 means a held key toggles playback only once, not on each
        // auto-repeat.
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent
                .KEYCODE_HEADSETHOOK || keyCode == KeyEvent
                .KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayback();
            show(3000);
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Stop only pauses; it never starts playback.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayPauseIcon();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        } else {
            // Any other key extends the display and is passed on normally.
            show(3000);
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 更新播放按钮
     */
    private void updatePlayPauseIcon() {
        if (playPauseButton == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.zanting);
        } else {
            playPauseButton.setImageResource(R.drawable.kaishi);
        }
    }

    private void togglePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updatePlayPauseIcon();
    }

    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        if (enabled) {
            refreshPlayButtonState();
        }
        super.setEnabled(enabled);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        // Only the first player is kept; later calls leave it unchanged but still refresh the
        // icon.
        if (this.mediaPlayer == null) {
            this.mediaPlayer = player;
        }
        updatePlayPauseIcon();
    }
}
