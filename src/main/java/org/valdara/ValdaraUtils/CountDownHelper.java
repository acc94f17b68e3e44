/*
 * Drives a countdown on a TextView, such as a send-code button, using a Handler that posts one
 * message to itself for each tick. start() copies totalMillis into remainingMillis and posts the
 * first tick. Each tick redraws the view according to mode, subtracts tickIntervalMillis and
 * schedules the next tick, until remainingMillis reaches zero. The view is held weakly, so redraws
 * do nothing once it has been collected or when none was given. setOnCountListener and
 * setOnClickListener each replace the view's click listener, so the one called last wins.
 */
package org.valdara.ValdaraUtils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;

public class CountDownHelper {
    /**
     * The only message the handler reacts to; removing it cancels the countdown.
     */
    private final int MESSAGE_TICK = 10010;
    /**
     * In mode 1 the count still runs and completion still calls the listener, but the view text
     * never changes.
     */
    public static int MODE_PLAIN = 1;
    /**
     * Left at the int default of 0, which is also the starting value of mode for the one-argument
     * TextView constructor.
     */
    public static int MODE_BRACKETS;
    public static int MODE_SUFFIX = 2;

    /**
     * Length used by each start(); 60 seconds unless setTotalMillis changes it.
     */
    private long totalMillis = 60 * 1000;
    private long tickIntervalMillis = 1 * 1000l;

    private WeakReference<TextView> textViewRef;
    private int enabledColorRes = R.color.color_title_blue;
    private int disabledColorRes = R.color.app_text_color;
    /**
     * Reset from totalMillis by start() and lowered by tickIntervalMillis on each tick.
     */
    private long remainingMillis;
    private boolean running = false;
    private int mode = MODE_BRACKETS;
    private String label;
    private CountListener countListener;

    /**
     * Stores the listener even without a view. If a view is still held, its click listener first
     * removes pending ticks, which freezes the count, and then reports the milliseconds left.
     */
    public void setOnCountListener(CountListener countListener) {
        this.countListener = countListener;
        if (this.textViewRef != null && this.textViewRef.get() != null) {
            this.textViewRef.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(MESSAGE_TICK);
                    countListener.onClick(v, remainingMillis);
                }
            });
        }
    }

    /**
     * onCountComplete fires at zero in every mode except MODE_BRACKETS.
     */
    public interface CountListener{
        void onClick(View view,long remainingMillis);
        void onCountComplete();
    }


    /**
     * No view is held, so the count gives only timing and the onCountComplete callback.
     */
    public CountDownHelper(int mode){
        this.textViewRef = new WeakReference<TextView>(null);
        this.mode = mode;
    }


    public CountDownHelper(TextView textView) {
        this.textViewRef = new WeakReference<TextView>(textView);
    }

    public CountDownHelper(TextView textView, String label, int mode) {
        this.textViewRef = new WeakReference<TextView>(textView);
        this.label = label;
        this.mode = mode;
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the helper must
     * be built on a Looper thread, normally the UI thread, and ticks run there. With 60000 total
     * and 1000 interval, ticks show 60 down to 1, and the next tick finishes the count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_TICK) {
                if (remainingMillis > 0) {
                    if (mode == MODE_BRACKETS) {
                        refreshText(false);
                    } else if (mode == MODE_SUFFIX) {
                        showSecondsLabel();
                    }
                    // The decrement comes after drawing, so the first tick shows the full total.
                    // Because seconds use integer division, a total of 2500 shows 2, 1 and 0, then
                    // finishes at -500.
                    remainingMillis -= tickIntervalMillis;
                    handler.sendEmptyMessageDelayed(MESSAGE_TICK, tickIntervalMillis);
                } else {
                    // In MODE_BRACKETS completion only re-enables the view; onCountComplete is not
                    // called.
                    if (mode == MODE_BRACKETS) {
                        refreshText(true);
                    } else {
                        if (countListener != null) {
                            countListener.onCountComplete();
                        }
                    }
                }
            }
        }
    };

    /**
     * The clickable flag marks the transition. The view is greyed and disabled once on the first
     * running tick, and re-enabled with the send_code text once at completion. While running,
     * "(N)" plus send_code_again is rewritten on every tick.
     */
    private void refreshText(boolean complete) {
        TextView textView = textViewRef.get();
        if (textView != null) {
            if (complete) {
                if (!textView.isClickable()) {
                    textView.setClickable(complete);
                    textView.setTextColor(textView.getResources().getColor(enabledColorRes));
                    textView.setText(R.string.send_code);
                }
            } else {
                if (textView.isClickable()) {
                    textView.setClickable(complete);
                    textView.setTextColor(textView.getResources().getColor(disabledColorRes));
                }
                textView.setText("(" + remainingMillis / 1000 + ")" + ValdaraApplication.getInstance().getResources().getString(R.string.send_code_again));
            }
        }
    }

    private void showSecondsLabel() {
        TextView textView = textViewRef.get();
        if (textView != null) {
            // A null label prints as "null".
            String remainSeconds = remainingMillis / 1000 + "s";
            textView.setText(remainSeconds +" "+ label);
        }

    }

    public CountDownHelper start() {
        remainingMillis = totalMillis;
        handler.sendEmptyMessage(MESSAGE_TICK);
        return this;
    }

    /**
     * Replaces any listener set by setOnCountListener and does not stop the count; a null listener
     * makes clicks do nothing.
     */
    public CountDownHelper setOnClickListener(@Nullable final View.OnClickListener listener) {
        TextView textView = textViewRef.get();
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Removing pending ticks first keeps a single tick chain; two chains would each subtract an
     * interval per period.
     */
    public void restart(){
        handler.removeMessages(MESSAGE_TICK);
        start();
    }

    /**
     * Takes effect at the next start() or restart(), because only start() copies it.
     */
    public void setTotalMillis(long totalMillis) {
        this.totalMillis = totalMillis;
    }
}
