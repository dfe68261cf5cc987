/*
 * Wraps one Android CountDownTimer, forwarding its ticks and finish to an optional listener. A
 * started flag makes a call to start while the timer is running do nothing. The timer is built
 * once in the constructor with the given duration and interval. setListener can be called before
 * or after start, because each callback reads the listener current at that moment.
 */
package com.hm750.www.heima.util;

import android.os.CountDownTimer;

public class CountDownHelper {
    private Listener listener;
    private CountDownTimer timer;
    private boolean started;

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        if (timer == null) {
            timer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared before the listener is notified, so onFinish can start the countdown
                    // again.
                    started = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
        }
    }

    public void start() {
        Logger.info("msgmsg", "isCountDownTimerStarted" + started);
        // The started flag blocks a second start while running; onFinish and cancel clear it.
        if (!started) {
            started = true;
            if (listener != null) {
                // onStart fires before timer.start, so the listener hears it ahead of the first
                // tick.
                listener.onStart();
            }
            timer.start();
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        started = false;
    }

    public interface Listener {
        void onStart();

        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
