/*
 * Counts down on an Android Handler and shows the remaining seconds on a TextView. start() loads
 * mLastMillis from mCountDownMillis and sends MSG_WHAT_START at once. Each message, while time
 * remains, updates the view for the current mode, subtracts mIntervalMillis and posts itself again
 * one interval later. When the remaining time reaches zero, DEFAULT mode makes the view clickable
 * again and any other mode calls onCountComplete. The view is held through a WeakReference, and
 * the view updates are skipped once it has been collected.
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

public class CountDownUtil {

    /**
     * What code of the tick message; start, reset, startCount and the tap listener all add or
     * remove messages by this code.
     */
    private final int MSG_WHAT_START = 10010;
    private long mLastMillis;
    private long mCountDownMillis = 60 * 1000;
    /**
     * Both the amount subtracted per tick and the delay between ticks. With the 60000 ms default
     * the view shows 60 down to 1, and the message that finds zero arrives 60 seconds after start.
     */
    private long mIntervalMillis = 1000;
    private Handler mHandler;
    private int usableColorId = R.color.color_title_blue;
    private int unusableColorId = R.color.app_text_color;
    private WeakReference<TextView> mWeakReference;
    private boolean contentValid = false;
    /**
     * Field initializers run before each constructor body, so the constructor that takes only a
     * TextView keeps DEFAULT (0).
     */
    private int mode = DEFAULT;
    private String text;
    private OnCountListener onCountListener;

    //计时模式：默认、沉默、跳过
    public static int SILENT = 1;
    public static int DEFAULT = 0;
    public static int SKIP = 2;

    public CountDownUtil(int startMode) {
        // Handler() binds to the Looper of the constructing thread, so the object must be built on
        // a thread with a Looper, where the view updates then run. The four constructors build the
        // same handler and differ only in view, text and mode.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_START) {
                    if (mLastMillis > 0) {
                        if (mode == DEFAULT) {
                            setUsable(false);
                        } else if (mode == SKIP) {
                            skip();
                        }
                        mLastMillis -= mIntervalMillis;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START, mIntervalMillis);
                    } else {
                        if (mode == DEFAULT) {
                            setUsable(true);
                        } else {
                            if (onCountListener != null) {
                                onCountListener.onCountComplete();
                            }
                        }
                    }

                }
            }
        };
        mode=startMode;
    }

    public CountDownUtil(TextView textView) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_START) {
                    if (mLastMillis > 0) {
                        if (mode == DEFAULT) {
                            setUsable(false);
                        } else if (mode == SKIP) {
                            skip();
                        }
                        mLastMillis -= mIntervalMillis;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START, mIntervalMillis);
                    } else {
                        if (mode == DEFAULT) {
                            setUsable(true);
                        } else {
                            if (onCountListener != null) {
                                onCountListener.onCountComplete();
                            }
                        }
                    }

                }
            }
        };
        mWeakReference = new WeakReference<TextView>(textView);
    }

    public CountDownUtil(TextView textView, int startMode) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_START) {
                    if (mLastMillis > 0) {
                        if (mode == DEFAULT) {
                            setUsable(false);
                        } else if (mode == SKIP) {
                            skip();
                        }
                        mLastMillis -= mIntervalMillis;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START, mIntervalMillis);
                    } else {
                        if (mode == DEFAULT) {
                            setUsable(true);
                        } else {
                            if (onCountListener != null) {
                                onCountListener.onCountComplete();
                            }
                        }
                    }

                }
            }
        };
        mWeakReference = new WeakReference<TextView>(textView);
        mode=startMode;
    }

    public CountDownUtil(TextView textView, String mBeforeText, int startMode) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_START) {
                    if (mLastMillis > 0) {
                        if (mode == DEFAULT) {
                            setUsable(false);
                        } else if (mode == SKIP) {
                            skip();
                        }
                        mLastMillis -= mIntervalMillis;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START, mIntervalMillis);
                    } else {
                        if (mode == DEFAULT) {
                            setUsable(true);
                        } else {
                            if (onCountListener != null) {
                                onCountListener.onCountComplete();
                            }
                        }
                    }

                }
            }
        };
        mWeakReference = new WeakReference<TextView>(textView);
        text =mBeforeText;
        mode=startMode;
    }

    private void setUsable(boolean usable) {
        // The isClickable checks make only the first tick after a change of state flip
        // clickability and color. The countdown text is rewritten on every disabled tick; for
        // example, mLastMillis 45000 shows (45) followed by the send_code_again string.
        TextView textView = mWeakReference.get();
        if (textView != null) {
            if (usable) {
                if (!textView.isClickable()) {
                    textView.setClickable(usable);
                    textView.setTextColor(textView.getResources().getColor(usableColorId));
                    textView.setText(R.string.send_code);
                }
            } else {
                if (textView.isClickable()) {
                    textView.setClickable(usable);
                    textView.setTextColor(textView.getResources().getColor(unusableColorId));
                }
                textView.setText("("+mLastMillis / 1000 +")"+ ValdaraApplication.getInstance().getResources().getString(R.string.send_code_again));
            }
        }
    }

    private void skip() {
        TextView textView = mWeakReference.get();
        if (textView != null) {
            // Integer division drops the remainder, so 5000 ms shows as 5s, then a space and the
            // text field.
            String time = mLastMillis / 1000 + "s";
            textView.setText(time + " " + text);
        }
    }

    public CountDownUtil start() {
        // The first tick is sent without delay, so the first update appears at once rather than
        // after one interval.
        mLastMillis = mCountDownMillis;
        mHandler.sendEmptyMessage(MSG_WHAT_START);
        return this;
    }

    public CountDownUtil setOnClickListener(@Nullable final View.OnClickListener onClickListener) {
        TextView textView = mWeakReference.get();
        if (textView != null) {
            // The wrapper lets a null listener be passed, and taps then do nothing. A View keeps
            // one click listener, so this and setOnCountListener replace each other and the later
            // call wins.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    public void setOnCountListener(OnCountListener onListener) {
        // Stored for completion even if the view is gone; the tap handler below is only installed
        // while the view still exists.
        onCountListener = onListener;
        if (mWeakReference != null && mWeakReference.get() != null) {
            mWeakReference.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap stops the countdown by dropping the pending tick before the listener
                    // runs. The view stays as the last tick left it, and onCountComplete is not
                    // called.
                    mHandler.removeMessages(MSG_WHAT_START);
                    onListener.onClick(v);
                }
            });
        }
    }

    public void startCount() {
        // Dropping the queued tick first leaves one tick chain after a restart rather than two.
        mHandler.removeMessages(MSG_WHAT_START);
        start();
    }

    /**
     * Ends the count at once: DEFAULT re-enables the view, other modes fire onCountComplete. A
     * tick already scheduled is removed first, so the count ends once.
     */
    public CountDownUtil reset() {
        mLastMillis = 0;
        mHandler.removeMessages(MSG_WHAT_START);
        mHandler.sendEmptyMessage(MSG_WHAT_START);
        return this;
    }

    public void setmCountDownMillis(long mCountDownMillis) {
        // Read only by start, so a new duration applies from the next start or startCount; 30000
        // gives ticks showing 30 down to 1.
        this.mCountDownMillis = mCountDownMillis;
    }

    public void setContentValid(boolean contentValid) {
        this.contentValid = contentValid;
    }

    /**
     * onClick fires on a tap after pending ticks are removed; onCountComplete fires when a count
     * reaches zero in any mode but DEFAULT.
     */
    public interface OnCountListener {
        void onClick(View v);

        void onCountComplete();
    }
}
