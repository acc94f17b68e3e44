/*
 * A horizontal progress bar that doubles as an app download button: it draws a state label centred
 * on itself and, while a download runs, repaints the part of the label covered by the progress
 * fill in white. setAppInfo stores the app, refreshState derives a numeric display state from the
 * download manager, installed versions and files on disk, and setState maps that state to the
 * action a click performs. Downloads started here report through downloadListener, which updates
 * this view and posts DownloadEvents on the EventBus. onCommonEvent applies events for the same
 * package, so buttons bound to one package show the same state.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.valdara.R;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;

public class DownloadButton extends ProgressBar {

    private Context context;
    /**
     * Current display state; setState derives nextAction from it, and onDraw, applyStateStyle and
     * getStateText pick label, colour and progress by it.
     */
    private int state;
    private Paint paint;
    /**
     * Fractional percentage kept beside the integer bar progress; drawButton sizes the white
     * overlay from it, so 40.5 on a 200 px wide view covers 81 px.
     */
    private float progressValue;
    private float textSize;
    private PorterDuffXfermode xfermode;
    private String text;
    private String url;
    private String appName;
    private String iconUrl;
    private String appSize;
    private String packageName;
    private int versionCode;

    public int getTaskId() {
        return taskId;
    }

    /**
     * Id derived from url and the default save path in refreshState, -1 until then; used for
     * pausing, install bookkeeping and outgoing state events.
     */
    private int taskId = -1;

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppSize() {
        return appSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }



    public String getPackageName() {
        return packageName;
    }

    /**
     * Click action chosen by setState; clickListener handles 0, 1, 3 and 4, while 2 and 10 reach
     * its default branch and do nothing.
     */
    private int nextAction;

    public int getNextAction() {
        return nextAction;
    }




    /**
     * Programmatic construction uses the horizontal progress bar style and a 13 sp label.
     */
    public DownloadButton(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.context = context;
        textSize = 13f;
        initView();
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, org.valdara.R.styleable.CustomProgressBar);
        // Attribute index 0 is read as a pixel dimension and divided by scaledDensity to get sp,
        // because initView converts back with spToPx; for example 26 px at scaledDensity 2 gives
        // 13 sp. Without the attribute 13 sp is used.
        textSize = ta.hasValue(0) ? ta.getDimension(0, 13f) / context.getResources().getDisplayMetrics().scaledDensity : 13f;
        ta.recycle();
        initView();
    }



    /**
     * Synchronized because download callbacks and EventBus events also call it; an unlisted state
     * leaves nextAction unchanged, and invalidate makes onDraw repaint with the new label.
     */
    public synchronized void setState(int state) {
        this.state = state;
        // maps the display state to the action performed on click
        switch (this.state) {
            case 101:
            case 103:
            case 108:
                nextAction = 0;
                break;
            case 102:
                nextAction = 1;
                break;
            case 106:
                nextAction = 2;
                break;
            case 104:
                nextAction = 3;
                break;
            case 107:
                nextAction = 4;
                break;
            case 105:
                nextAction = 10;
                break;

        }
        invalidate();
    }

    /**
     * When url, packageName, appName or iconUrl is empty the state becomes 105 and no field is
     * stored, so earlier values stay; appSize may be empty. Call before refreshState, which reads
     * url and packageName.
     */
    public void setAppInfo(String url, String packageName, int versionCode, String appName, String iconUrl, String appSize) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(packageName) ||
                TextUtils.isEmpty(appName) || TextUtils.isEmpty(iconUrl)) {
            setState(105);
            return;
        }
        this.url = url;
        this.iconUrl = iconUrl;
        this.appSize = appSize;
        this.versionCode = versionCode;
        this.appName = appName;
        this.packageName = packageName;
    }

    public void refreshState() {
        // State 1010 is never re-derived from download data here.
        if (state == 1010) return;
        String savePath = DownloadTaskManager.getInstance().getDefaultSavePath(url);
        // The id depends on both url and save path, so it matches the id the download manager
        // keeps its model under.
        int id = FileDownloadUtils.generateId(url, savePath);
        taskId = id;

        TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(id);

        // With no download record only installed packages change the state: an older installed
        // version gives 108, an equal or newer one gives 107, and an uninstalled package keeps the
        // current state.
        if (model == null) {
            if (CommonUtils.getInstalledVersions(context.getApplicationContext(), false).containsKey(packageName)) {
                int version = CommonUtils.getInstalledVersions(context.getApplicationContext(), false).get(packageName);
                if (version < versionCode)
                    setState(108);
                else
                    setState(107);
            }
            return;
        }
        setEnabled(true);
        // While isServiceConnected is false the status is not read and the current state stays.
        if (!DownloadTaskManager.getInstance().isServiceConnected()) {
            return;
        }
        int status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());
        BaseDownloadTask task = DownloadTaskManager.getInstance().getTask(model.getId());
        // A task held by the manager may have no listener; the dispatch listener is attached so
        // its callbacks still reach subscribers.
        if (task != null) {
            if (task.getListener() == null) {
                task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
            }
        }
        // Pending, connected and started all share state 106; any other status leaves the state as
        // it was.
        switch (status) {
            case FileDownloadStatus.progress:
                setState(102);
                break;
            case FileDownloadStatus.paused:
                setState(103);
                break;
            case FileDownloadStatus.completed:
                setState(104);
                break;
            case FileDownloadStatus.pending:
                setState(106);
                break;
            case FileDownloadStatus.connected:
                setState(106);
                break;
            case FileDownloadStatus.started:
                setState(106);
                break;
            case FileDownloadStatus.error:
                setState(105);
                break;
        }

        if (status == FileDownloadStatus.progress || status == FileDownloadStatus.connected
                || status == FileDownloadStatus.pending || status == FileDownloadStatus.started
                || status == FileDownloadStatus.paused) {
            setMax(100);
            // Percent of bytes received, 0 while the total is 0 so nothing is divided by zero; 512
            // of 2048 bytes gives 25.
            setProgress(DownloadTaskManager.getInstance().getTotalBytes(model.getId()) == 0 ? 0f : (float) DownloadTaskManager.getInstance().getSoFarBytes(model.getId()) / DownloadTaskManager.getInstance().getTotalBytes(model.getId()) * 100);
        } else {
            // For the remaining statuses the files decide: with neither the target file nor its
            // temporary file the bar is empty, a completed status shows it full in state 104, and
            // otherwise the button falls back to 101 and is disabled.
            File file = new File(model.getPath());
            File tmpFile = new File(FileDownloadUtils.getTempPath(model.getPath()));
            if (!file.exists() && !tmpFile.exists()) {
                setMax(1);
                setProgress(0f);
            } else if (status == FileDownloadStatus.completed) {
                setMax(1);
                setProgress(1f);
                setState(104);
            } else {
                setState(101);
                setEnabled(false);
            }
        }

    }


    /**
     * The bar receives the truncated integer while progressValue keeps the fraction used for the
     * white overlay in drawButton.
     */
    public synchronized void setProgress(float progress) {
        super.setProgress((int) progress);
        LogUtils.debug("DownloadButton", "progress = " + progress + " max  = " + getMax());
        this.progressValue = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any state not listed is drawn like 101.
        switch (state) {
            case 101:
            case 102:
            case 103:
            case 108:
            case 104:
            case 106:
            case 107:
            case 105:
                drawButton(canvas, state, true);
                break;
            case 1010:
                case 1011:
                drawButton(canvas, state, true);
                break;
            default:
                drawButton(canvas, 101, true);
                break;
        }
    }

    private void initView() {
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(context, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(context, org.valdara.R.drawable.pb_shape_blue));
        setMax(100);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(CommonUtils.spToPx(context, textSize));
        paint.setTypeface(Typeface.MONOSPACE);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // Sets nextAction to 0, so a fresh button starts a download on click.
        setState(101);

        setOnClickListener(clickListener);

        // Registered at construction so events reach the button before it is attached;
        // onAttachedToWindow registers again after a detach.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops events from reaching a view that is off screen and lets
        // the bus drop its reference.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (nextAction) {
                case 0: // start download
                    startDownload();
                    break;
                case 1: // pause download
                    // downloadTaskId is set by startDownload; a download picked up through
                    // refreshState only has taskId.
                    FileDownloader.getImpl().pause(downloadTaskId != -1 ? downloadTaskId : taskId);
                    break;
                case 4: // open installed app
                    CommonUtils.launchApp(packageName, context);
                    break;
                case 3: // install downloaded apk
                    // Records the task id for the package before handing the file at the default
                    // save path to the installer.
                    CommonUtils.putTaskProgress(packageName, taskId);
                    CommonUtils.installApk(context, DownloadTaskManager.getInstance().getDefaultSavePath(url));
                    break;
                    default:
                        break;
            }
        }
    };

    int downloadTaskId = -1;

    private void startDownload() {
        // When addModel returns null the user only gets a toast and no task is created.
        final TasksManagerModel model = DownloadTaskManager.getInstance().addModel(getUrl(), getIconUrl(), getAppName(), getAppSize(), getPackageName(), getVersionCode());
        if (model == null) {
            CommonUtils.showToast(org.valdara.R.string.download_app_error, context.getApplicationContext());
            return;
        }
        // setCallbackProgressTimes(100) caps the number of progress callbacks over the whole
        // download at about 100.
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(downloadListener);
        // Stored before start so a pause click right after starting already targets this task.
        downloadTaskId = model.getId();
        task.start();
    }

    /**
     * Each state callback updates this button and posts action 3 with the new state so other
     * buttons for the package mirror it; this button is subscribed too and gets its own event,
     * which sets the same state again.
     */
    FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            LogUtils.info("DownloadButton", "pending");
            setState(106);
            postStateEvent(3, 106);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            LogUtils.info("DownloadButton", "started");
            setState(102);
            postStateEvent(3, 102);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            // connected changes nothing, so 106 set by pending stays until started moves it to
            // 102.
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            LogUtils.info("DownloadButton", "connected");
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            LogUtils.info("DownloadButton", "progress" + task.getId());
            setMax(100);

            // A non-positive total yields 0 instead of a division result.
            setProgress(totalBytes > 0 ? soFarBytes / (float) totalBytes * 100 : 0);
            invalidate();
            // Action 4 carries raw byte counts; receivers turn them into a percentage.
            postProgressEvent(4, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            LogUtils.info("DownloadButton", "error");
            setState(105);
            postStateEvent(3, 105);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            LogUtils.info("DownloadButton", "paused");
            setState(103);
            postStateEvent(3, 103);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            LogUtils.info("DownloadButton", "completed");
            setState(104);
            postStateEvent(3, 104);
        }

    };

    /**
     * Runs on every draw: besides the text colour, states 101, 105, 107, 108, 1010 and 1011 reset
     * progress to 0, 104 and unknown states force it to 100, and 102, 103 and 106 keep the running
     * progress.
     */
    private void applyStateStyle(int state) {
        switch (state) {
            case 104:
                setProgress(100f);
                paint.setColor(Color.WHITE);
                break;
            case 103:
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            case 102:
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            case 106:
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            case 101:
                setProgress(0f);
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            case 107:
                setProgress(0f);
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            case 105:
                setProgress(0f);
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            case 108:
                setProgress(0f);
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            case 1010:
            case 1011:
                setProgress(0f);
                paint.setColor(ContextCompat.getColor(context, org.valdara.R.color.color_title_blue));
                break;
            default:
                setProgress(100f);
                paint.setColor(Color.WHITE);

        }
    }

    /**
     * The label is drawn once in the state colour; then, except in state 101, it is drawn again
     * into an offscreen bitmap where a white rectangle with SRC_IN keeps only pixels already
     * covered by text, so the part of the label over the filled bar turns white.
     */
    private void drawButton(Canvas canvas, int state, boolean needBaseDraw) {
        applyStateStyle(state);
        text = getStateText(state);
        Rect textBound = new Rect();

        paint.getTextBounds(text, 0, text.length(), textBound);
        paint.setFakeBoldText(true);

        if (needBaseDraw) {

            // Centres the text bounds in the view; getWidth() / 2 is integer division, so odd
            // widths round down.
            float x = getWidth() / 2 - textBound.centerX();
            float y = getHeight() / 2 - textBound.centerY();
            canvas.drawText(text, x, y, paint);

            if (state == 101) return;

            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawText(text, x, y, paint); // draw base text
            paint.setXfermode(xfermode);
            paint.setColor(Color.WHITE);

            // Overlay width follows progressValue: on a 200 px view at 40 the first 80 px of text
            // turn white.
            bitmapCanvas.drawRect(new RectF(0, 0, getWidth() * progressValue / 100, getHeight()), paint);

            canvas.drawBitmap(bitmap, 0, 0, null);
            // The xfermode must be cleared because the same paint is reused for the next plain
            // draw.
            paint.setXfermode(null);
            if (!bitmap.isRecycled()) {
                // The offscreen bitmap is allocated on every draw and released right after
                // compositing.
                bitmap.recycle();
            }
            return;
        }

        Bitmap stateIcon = getStateIcon(state);

        float x = getWidth() / 2 - computeTextOffset(stateIcon.getWidth(), textBound.centerX(), 5, true);
        float y = getHeight() / 2 - textBound.centerY();
        canvas.drawText(text, x, y, paint);

        float descX = getWidth() / 2 - stateIcon.getWidth() - computeTextOffset(stateIcon.getWidth(), textBound.centerX(), 5, false);
        float descY = getHeight() / 2 - stateIcon.getHeight() / 2;

        canvas.drawBitmap(stateIcon, descX, descY, paint);

        if (state == 101) return;

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawBitmap(stateIcon, descX, descY, paint);
        bitmapCanvas.drawText(text, x, y, paint);
        paint.setXfermode(xfermode);
        paint.setColor(Color.WHITE);


        bitmapCanvas.drawRect(new RectF(0, 0, getWidth() * progressValue / 100, getHeight()), paint);

        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setXfermode(null);
        if (!stateIcon.isRecycled()) {
            stateIcon.isRecycled();
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 103 shares the start label with 101, 106 shows no text, and unknown states show the start
     * label.
     */
    private String getStateText(int state) {
        String text;
        switch (state) {
            case 101:
                text = getResources().getString(org.valdara.R.string.start);
                break;
            case 103:
                text = getResources().getString(org.valdara.R.string.start);
                break;
            case 102:
                text = getResources().getString(org.valdara.R.string.pause);
                break;
            case 106:
                text = "";
                break;
            case 104:
                text = getResources().getString(org.valdara.R.string.setup);
                break;
            case 108:
                text = getResources().getString(org.valdara.R.string.update);
                break;
            case 107:
                text = getResources().getString(org.valdara.R.string.open);
                break;
            case 1010:
                text = getResources().getString(org.valdara.R.string.visit);
                break;
            case 1011:
                text = getResources().getString(org.valdara.R.string.buy);
                break;
            case 105:
                text = getResources().getString(org.valdara.R.string.error);
                break;
            default:
                text = getResources().getString(org.valdara.R.string.start);
        }
        return text;
    }

    private Bitmap getStateIcon(int state) {
        switch (state) {
            default:
                return null;
        }
    }


    private float computeTextOffset(float imgWidth, float centerX, float imgMargin, boolean descOrImage) {
        // Half the combined width of margin, icon and text, with centerX * 2 standing for the text
        // width; descOrImage selects the offset for the text or for the icon.
        float offsetX = (CommonUtils.dpToPx(context, imgMargin) + imgWidth + centerX * 2) / 2;
        if (descOrImage) {
            return offsetX - imgWidth - imgMargin;
        } else {
            return offsetX - imgWidth;
        }
    }


    public int getState() {
        return state;
    }

    /**
     * Changes only the paint; the textSize field keeps its constructor value.
     */
    public void setTextSize(float textSize) {
        paint.setTextSize(CommonUtils.spToPx(context, textSize));
    }

    /**
     * Bus payload shared by buttons: action 3 carries state and taskId, action 4 carries current
     * and total bytes, and onCommonEvent also accepts actions 1 and 2.
     */
    public static class DownloadEvent {
        public String packageName;
        public int action;
        public int taskId;
        public int current;
        public int total;
        public int state;
    }

    private void postStateEvent(int action, int state) {
        DownloadEvent event = new DownloadEvent();
        event.packageName = packageName;
        event.action = action;
        event.state = state;
        event.taskId = taskId;
        EventBus.getDefault().post(event);
    }

    /**
     * Progress events leave state and taskId at 0.
     */
    private void postProgressEvent(int action, int current, int total) {
        DownloadEvent event = new DownloadEvent();
        event.packageName = packageName;
        event.action = action;
        event.current = current;
        event.total = total;
        EventBus.getDefault().post(event);
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof DownloadEvent) {
            DownloadEvent downloadEvent = (DownloadEvent) event;
            String pkg = downloadEvent.packageName;
            int action = downloadEvent.action;
            int state = downloadEvent.state;
            // Only events for this button's non-empty package apply.
            if (!TextUtils.isEmpty(pkg) && pkg.equals(packageName)) {
                if (action == 1) {
                    setState(107);
                } else if (action == 2) {
                    // Action 2 shows 104 when a download record for taskId exists and 101
                    // otherwise.
                    TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(taskId);
                    if (model != null)
                        setState(104);
                    else
                        setState(101);
                } else if (action == 3) {
                    // Takes the sender's id only if refreshState never set one.
                    if (taskId == -1)
                        taskId = downloadEvent.taskId;

                    setState(state);
                } else if (action == 4) {
                    int max = 100;
                    // Fraction of bytes scaled to 100, so 300 of 1200 bytes gives 25; the state is
                    // then forced to 102.
                    float progress = (float) downloadEvent.current / (float) downloadEvent.total;
                    setMax(max);
                    setProgress(progress * max);
                    setState(102);
                }
            }
        }
    }

}
