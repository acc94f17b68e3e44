/*
 * Shows up to twelve floating, bobbing balls, one per TaskItem, each labelled with a token name
 * and a rounded amount. When there are none, it shows a centred default ball that opens
 * MapActivity. setupLayout must run first with the parent size: it builds the default ball and
 * replays any list that setList parked in pendingList before the size was known. For a non-empty
 * list, setList rebuilds all twelve child views and fills the parallel tasks and childViews arrays
 * by index. Tapping a ball empties its slot, animates the ball away, brings back the default ball
 * once every slot is empty, and informs the ItemClickListener.
 */
package org.valdara.ValdaraWidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.valdara.R;
import org.valdara.ValdaraModel.TaskItem;
import org.valdara.ValdaraUtils.BitmapUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.map.MapActivity;

public class FloatView extends RelativeLayout {

    /**
     * Set by initDefaultView to the root returned when view_item is inflated into this layout,
     * which is this view itself.
     */
    public RelativeLayout itemLayout;

    private Drawable ballBackground;
    private Drawable ballBackgroundDrawable;
    private int textColor;
    private float dimension;
    private int backgroundRes;
    private String text;

    /**
     * Parallel arrays of 12 slots, created in setupLayout; slot i holds the task and the ball view
     * shown in grid cell i. A null task slot means nothing to show there, or the task was already
     * claimed.
     */
    private TaskItem[] tasks;
    private View[] childViews;
    private ItemClickListener itemClickListener;
    private TextView defaultTextView;
    private View defaultView;
    private Context context;

    /**
     * These stay 0 until setupLayout supplies them; setList treats a 0 in either as not laid out
     * yet and defers.
     */
    private int parentWidth;
    private int parentHeight;

    /**
     * Holds a list handed to setList before the size was known; setupLayout replays it, and
     * setList clears it once it runs with a size.
     */
    private List<TaskItem> pendingList = null;

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
        this.context = context;
    }


    public FloatView(Context context) {
        this(context, null);
        this.context = context;
        parentWidth = 0;
        parentHeight = 0;
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Styleable values are read by index: 0 is the dimension (default 6), 1 the text colour
        // (default white), 2 the ball background resource (default shape_circle) and 3 the text.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.myFloatView);
        textColor = a.getColor(1, getResources().getColor(R.color.color_white));
        dimension = a.getDimension(0, 6);
        backgroundRes = a.getResourceId(2, R.drawable.shape_circle);
        text = a.getString(3);
        a.recycle();
    }

    //设置父控件尺寸并添加默认视图，尺寸确定前传入的列表在此处显示
    public void setupLayout(int parentWidth, int parentHeight) {
        // Each call starts with fresh, empty slot arrays.
        tasks = new TaskItem[12];
        childViews = new View[12];
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        // The default ball is added before any parked list is replayed, because setList hides or
        // shows defaultView.
        initDefaultView();
        if (pendingList != null) {
            // The parked list is passed as a copy; with both sizes nonzero, setList takes the
            // normal path and clears pendingList.
            List<TaskItem> copy = new ArrayList<>();
            copy.addAll(pendingList);
            setList(copy);
        }
    }

    //自定义小球背景，并与红包图标合成默认视图的背景
    public void setBallBackground(Drawable ballBackground) {
        this.ballBackground = ballBackground;
        if (this.ballBackground != null) {
            // Builds a composite bitmap of the background's intrinsic size: the given background
            // and the hongbao logo are both stretched over it, and the logo is drawn second so it
            // sits on top.
            Bitmap bm = BitmapUtils.drawableToBitmap(this.ballBackground);
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.hongbao);
            // An alpha channel is kept only when the drawable reports itself as not opaque; an
            // opaque one uses the smaller RGB_565 format.
            Bitmap.Config config =
                    this.ballBackground.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565;
            //定义画布
            Bitmap bitmap = Bitmap.createBitmap(this.ballBackground.getIntrinsicWidth(),
                    this.ballBackground.getIntrinsicHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            Rect entireRect =
                    new Rect(0, 0, this.ballBackground.getIntrinsicWidth(), this.ballBackground.getIntrinsicHeight());
            Rect rect1 = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            Rect rect2 = new Rect(0, 0, logo.getWidth(), logo.getHeight());
            canvas.drawBitmap(bm, rect1, entireRect, null);
            canvas.drawBitmap(logo, rect2, entireRect, null);
            ballBackgroundDrawable = new BitmapDrawable(bitmap);
        }

        // The composite goes only to the default ball. It expects setupLayout to have run, since
        // defaultTextView is set there. Passing null keeps any earlier composite.
        if (ballBackgroundDrawable != null) {
            defaultTextView.setBackground(ballBackgroundDrawable);
        }
        // Child balls that already exist get the plain background without the logo; balls made
        // later by createChildViews read it from the field.
        for (int i = 0; i < 12; i++) {
            View childView = childViews[i];
            if (childView != null) {
                TextView ball = childView.findViewById(R.id.float_view);
                if (ball != null) {
                    if (this.ballBackground != null) {
                        ball.setBackground(this.ballBackground);
                    }
                }
            }
        }
    }

    /**
     * Empties every task slot and detaches every ball view, stopping its animation first, so
     * createChildViews can fill all twelve slots again.
     */
    private void clearChildViews() {
        for (int i = 0; i < 12; i++) {
            tasks[i] = null;
            View childView = childViews[i];
            if (childView != null) {
                childView.clearAnimation();
                childView.setVisibility(INVISIBLE);
                removeView(childView);
            }
            childViews[i] = null;
        }
    }
    //创建小球并设置初始位置
    private void createChildViews() {
        // Inflates twelve ball views, styles each one, places it in its grid cell and adds it
        // hidden; setList then decides which to show. A layout without float_view leaves that slot
        // null.
        for (int i = 0; i < 12; i++) {
            View floatView = LayoutInflater.from(context).inflate(R.layout.view_float, this, false);
            TextView ball = floatView.findViewById(R.id.float_view);
            if (null != ball) {
                ball.setTextColor(textColor);
                if (this.ballBackground != null) {
                    ball.setBackground(ballBackground);
                } else {
                    ball.setBackgroundResource(backgroundRes);
                }
                ball.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ball.setText("");
                ball.getPaint().setFakeBoldText(true);

                // The ball's own tag is only logged on click; onChildClick reads the slot index
                // from the parent's tag, which setList sets.
                ball.setTag(i);
                ball.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChildClick(v);
                    }
                });
                TextView text = floatView.findViewById(R.id.float_text);
                text.setText("");
                // The view starts hidden even though it fades in and shakes; setList makes visible
                // only the slots that received a task.
                floatView.setVisibility(View.INVISIBLE);
                setChildPosition(floatView, i);
                fadeIn(floatView);
                startShake(ball);
                startShake(text);
                childViews[i] = floatView;
                addView(floatView);
            }
        }
    }

    //添加默认领取红包的View
    private void initDefaultView() {
        // view_item is attached here, then measured with unspecified specs so it takes its natural
        // size.
        itemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_item, this, true);
        int iw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int ih = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        itemLayout.measure(iw, ih);
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //默认的红包视图
        LinearLayout floatView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_float, this, false);
        defaultView = floatView;
        //圆形的红包
        defaultTextView = floatView.findViewById(R.id.float_view);
        // Without a float_view in the layout the default ball is never added, although defaultView
        // is already assigned.
        if (null == defaultTextView) {
            return;
        }
        //红包上的文字
        TextView defaultText = floatView.findViewById(R.id.float_text);
        defaultText.setText("领取位置红包");
        //给红包控件添加事件
        floatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                getContext().startActivity(intent);
            }
        });
        itemParams.addRule(CENTER_IN_PARENT);
        defaultTextView.setTextColor(textColor);
        defaultTextView.setText("");
        if (ballBackgroundDrawable != null) {
            defaultTextView.setBackground(ballBackgroundDrawable);
        } else
            defaultTextView.setBackgroundResource(backgroundRes);
        // Added centred in this layout, unlike the child balls, which get absolute coordinates
        // from setChildPosition.
        addView(floatView, itemParams);

        fadeIn(floatView);
        startShake(floatView);
    }

    //产生动画效果
    private void startShake(View v) {
        // Moves the view between 10 px above and 20 px below its place, one second each way.
        // REVERSE with a repeat count of Integer.MAX_VALUE keeps it bobbing, and starting it
        // replaces any Animation already set on the view.
        TranslateAnimation trAnim = new TranslateAnimation(0, 0, -10, 20);
        trAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        trAnim.setDuration(1000);       //周期
        trAnim.setRepeatCount(Integer.MAX_VALUE);  //重复次数
        trAnim.setRepeatMode(Animation.REVERSE);  //每次重复为逆向进行动画
        v.startAnimation(trAnim);
    }

    private void fadeIn(View view) {
        //view的透明度，大小——0默认
        view.setAlpha(0);
        view.setScaleX(0);
        view.setScaleY(0);
        // Animates to full opacity and size over two seconds; because the values were zeroed
        // first, the view grows from nothing even if it was already showing.
        view.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                .setDuration(2000).start();
    }

    public void setList(List<TaskItem> floatViewList) {
        LogUtils.info("FloatView", "setList");
        // Until setupLayout gives a nonzero size, only the list reference is stored and no view is
        // touched.
        if (parentWidth == 0 || parentHeight == 0) {
            this.pendingList = floatViewList;
            return;
        }
        pendingList = null;
        // A null or empty list shows the default ball again and restarts the shake on its inner
        // views; the child balls are left as they are.
        if (null == floatViewList || floatViewList.size() == 0) {
            defaultView.clearAnimation();
            defaultView.setVisibility(View.VISIBLE);
            setShaking(true);
            return;
        }
        // Every non-empty list rebuilds all twelve balls, so their positions are randomised again
        // on each call.
        clearChildViews();//重置数组
        createChildViews();
        // Slot i takes list item i; items past the twelfth are dropped and unused slots stay null.
        // Example: a list of 3 fills slots 0 to 2 and hides balls 3 to 11.
        for (int i = 0; i < 12; i++) {
            if (i < floatViewList.size()) {
                tasks[i] = floatViewList.get(i);
            } else {
                tasks[i] = null;
            }
        }
        //隐藏默认的位置红包
        defaultView.clearAnimation();
        defaultView.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 12; i++) {
            View floatItemView = childViews[i];
            TaskItem taskItem = tasks[i];
            floatItemView.clearAnimation();
            if (null == taskItem) {
                //隐藏
                floatItemView.setVisibility(View.INVISIBLE);
                continue;
            }
            TextView floatItem = floatItemView.findViewById(R.id.float_view);
            TextView floatText = floatItemView.findViewById(R.id.float_text);
            // The slot index goes on the container so onChildClick can map a tap back to tasks and
            // childViews.
            floatItemView.setTag(i);
            if (floatItem == null || floatText == null) {
                LogUtils.info("FloatView", "child view is null");
                continue;
            }
            // An empty token name falls back to the token symbol.
            String tokenName = taskItem.getTokenName();
            if (TextUtils.isEmpty(tokenName)) {
                tokenName = taskItem.getTokenSymbol();
            }
            floatItem.setText(tokenName);
            // The amount is rounded half-up to four decimals and then passed through
            // CommonUtils.trimTrailingZeros. For example, 2.5 becomes 2.5000 before that call, and
            // 0.123456 becomes 0.1235.
            String amount = new BigDecimal(taskItem.getAllocationAmount()).setScale(4, BigDecimal.ROUND_HALF_UP).toString();
            if (!TextUtils.isEmpty(amount)) {
                amount = CommonUtils.trimTrailingZeros(amount);
            }
            floatText.setText(amount);
            floatItemView.clearAnimation();
            floatItemView.setVisibility(View.VISIBLE);
            floatItem.setVisibility(View.VISIBLE);
            floatText.setVisibility(View.VISIBLE);
            fadeIn(floatItemView);
            startShake(floatItemView);
        }
    }

    /**
     * Only starts shaking and never stops it: false returns at once. It shakes the inner ball and
     * caption of the default view when that is visible, otherwise those of every visible child
     * ball.
     */
    public void setShaking(boolean needShake) {
        if (!needShake) {
            return;
        }
        if (defaultView != null && defaultView.getVisibility() == View.VISIBLE) {
            TextView floatItem = (TextView) defaultView.findViewById(R.id.float_view);
            TextView floatText = (TextView) defaultView.findViewById(R.id.float_text);
            startShake(floatItem);
            startShake(floatText);
        } else{
            if (null == childViews) {
                return;
            }
            for (View child : childViews) {
                if (child != null && child.getVisibility() == View.VISIBLE) {
                    TextView floatItem = (TextView) child.findViewById(R.id.float_view);
                    TextView floatText = (TextView) child.findViewById(R.id.float_text);
                    startShake(floatItem);
                    startShake(floatText);
                }
            }
        }
    }

    //设置小球的位置
    private void setChildPosition(View childView, int position) {
        // Splits the parent into a 4-column, 3-row grid, one cell per slot, and drops the ball at
        // a random point in the top-left quarter of its cell. Example: for a parent of 800 by 600,
        // position 6 gives row 1, column 2 and a cell origin of (400, 200), with x and y each in a
        // 100-pixel range from there. The origin is computed in int arithmetic before it becomes a
        // float.
        Random rand = new Random();
        Random rand2 = new Random();
        int y = position / 4;
        int x = position % 4;
        float areaX = x * parentWidth / 4;
        float areaY = y * parentHeight / 3;
        float areaWidth = parentWidth / 8;//一个小界面的宽高
        float areaHeight = parentHeight / 6;
        int halfWidth = childView.getMeasuredWidth() / 2;
        int halfHeight = childView.getMeasuredHeight() / 2;
        //赋予小球随机产生坐标
        float childX = areaX + rand.nextFloat() * areaWidth;
        float childY = areaY + rand2.nextFloat() * areaHeight;

        // Moves the top row down and the bottom row up by a fifth of areaWidth, which is 20 px in
        // the example above.
        if (areaY == 0) {
            childY += areaWidth * 0.2f;
        } else if (y == 2) {
            childY -= areaWidth * 0.2f;
        }

        childView.setX(childX);
        childView.setY(childY);
        float x1 = (rand.nextFloat() * (parentWidth - childView.getMeasuredWidth()));
        float y1 = (rand2.nextFloat() * (parentHeight - childView.getMeasuredHeight()));
        LogUtils.debug("FloatView", "setChildViewPosition: parentWidth=" + parentWidth + ",parentHeight=" + parentHeight);
        LogUtils.debug("FloatView",
                "setChildViewPosition: childWidth=" + childView.getMeasuredWidth() + ",childHeight="
                + childView.getMeasuredHeight());
        LogUtils.debug("FloatView", "setChildViewPosition: x=" + x1 + ",y=" + y1);
    }

    //点击红包领取奖励
    private void onChildClick(View v) {
        // Runs for a tap on a ball TextView, whose parent container carries the slot index.
        LogUtils.info("FloatView", "childClick " + v.getTag());
        View parent = (View) v.getParent();
        View floatItemView = childViews[(int) parent.getTag()];
        TaskItem taskItem = tasks[(int) parent.getTag()];
        // The slot is cleared before the scan below, so the tapped item already counts as gone and
        // isLast is true when it was the final one.
        tasks[(int) parent.getTag()] = null;
        removeChildWithAnimation((View) v.getParent());
        boolean hasNoData = true;
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null) {
                LogUtils.info("FloatView", i + " is not empty");
                hasNoData = false;
                break;
            }
        }
        if (hasNoData) {
            LogUtils.info("FloatView", "show default view");
            defaultView.clearAnimation();
            defaultView.setVisibility(View.VISIBLE);

            TextView floatItem = (TextView) defaultView.findViewById(R.id.float_view);
            TextView floatText = (TextView) defaultView.findViewById(R.id.float_text);
            startShake(floatItem);
            startShake(floatText);
        }
        // A listener from setOnItemClickListener is needed before any ball is tapped; it receives
        // the claimed task and whether no task remains.
        itemClickListener.onItemClick(taskItem, hasNoData);
    }

    //检测是否有领取的红包
    public boolean isEmpty() {
        // Reports true before setupLayout has created the slots, and afterwards while every slot
        // is null.
        if (tasks == null || tasks.length <= 0) {
            return true;
        }
        boolean empty = true;
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    //领取小球后的动画效果
    private void removeChildWithAnimation(final View child) {
        // Counts from parentHeight down to 0 over one second and fades the ball linearly: with
        // parentHeight 600, the value 300 at the halfway point gives alpha 0.5. Each frame also
        // moves the ball upward.
        ValueAnimator anim = ValueAnimator.ofFloat(parentHeight, 0);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float y = (float) animator.getAnimatedValue();
                child.setAlpha(y / parentHeight);
                child.setTranslationY(child.getY() - (parentHeight - y));
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                child.setVisibility(View.INVISIBLE);
                // Only the view is removed; its childViews entry stays until clearChildViews runs
                // on the next setList.
                removeView(child);
            }
        });
        anim.start();
    }

    //领取红包，跳转事件
    public interface ItemClickListener {

        /**
         * isLast is true when the tap left no task in any slot, in which case the default ball has
         * already been shown again.
         */
        void onItemClick(TaskItem clickedItem, boolean isLast);

    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
