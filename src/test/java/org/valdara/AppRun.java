package org.valdara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.ValdaraService.TransactionObserverService;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.stub.BackendServer;

/**
 * Runs the app under Robolectric as Android runs it: the backend stand-in answers from the given
 * data, the activity of the manifest's launcher intent starts, and each activity started after it
 * is created in turn, while the main looper runs its timers and the network answers arrive.
 */
public class AppRun implements AutoCloseable {
    private static final long STEP = 50;
    /**
     * A display's frame: the frames come as the clock passes them, as on a device, so a view
     * animation that repeats for ever (FloatView's shake) draws a frame each 16 ms instead of
     * Robolectric's default of moving the clock on at each frame it schedules, which never idles.
     */
    private static final Duration FRAME = Duration.ofMillis(16);

    public final BackendServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final Map<Activity, Activity> starters = new HashMap<>();
    /** The intents that left the app (share sheet, installer, dialer, browser), in order. */
    public final List<Intent> handedOut = new ArrayList<>();

    /** Starts the stand-in and points every backend address at it. */
    public AppRun(JSONObject data) throws Exception {
        this(new BackendServer(data));
    }

    /** Runs against a stand-in already started; every backend address is pointed at it. */
    public AppRun(BackendServer server) {
        this.server = server;
        NetworkUtils.setServer(server.url());
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
        bindServices();
    }

    /**
     * Android creates a service when the app binds it; Robolectric answers a bind only with the
     * binder it is given. The services the app binds (FileDownloader's, the transaction observer
     * MainActivity binds) are created here for real and their binders given.
     * The download service and the app share one JVM, so one message flow: the service's handler takes it
     * on creation, and it goes back to the app's side (as when FileDownloader's task launcher is
     * first loaded), else the download's messages never reach the app once that has happened.
     */
    private static void bindServices() {
        bind(FileDownloadService.SeparateProcessService.class);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        bind(TransactionObserverService.class);
    }

    private static void bind(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** A small PNG of one colour as a data: URL, the kind of image address Glide loads. */
    public static String image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** The intent of the manifest's launcher entry, as the home screen resolves it. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The user allows every permission the manifest asks for. */
    public static void allowPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Starts the activity the intent names and runs for millis of clock time. */
    public Activity launch(Intent intent, long millis) throws Exception {
        start(intent);
        return run(millis);
    }

    /** Runs the main looper for millis of clock time, following each activity started meanwhile. */
    public Activity run(long millis) throws Exception {
        for (long t = 0; t < millis; t += STEP) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            follow();
            draw();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current();
    }

    /**
     * Runs the main looper until done holds (waits on the network and the image loads, which take
     * real time), the display's frames going on meanwhile; fails after 20 s.
     */
    public void until(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            follow();
            draw();
        }
    }

    /** Lets the app finish what it asked the stand-in for: until no request came for half a second. */
    public void settle() throws Exception {
        int seen = -1;
        while (seen != server.requests().size()) {
            seen = server.requests().size();
            long end = System.currentTimeMillis() + 500;
            until(() -> System.currentTimeMillis() > end);
        }
    }

    /** The last request the stand-in got for method and path, or null. */
    public BackendServer.Recorded request(String method, String path) {
        BackendServer.Recorded last = null;
        for (BackendServer.Recorded request : server.requests()) {
            if (request.method.equals(method) && request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }

    /** The activity in front: the last one started that has not finished. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Starts the activities asked for since the last look, in the order they were asked for (one
     * tap may start two), then ends the finished ones: a result set for a request goes back to
     * the activity that asked, and the activity under a finished one comes back to the front.
     */
    private void follow() throws Exception {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while (current() != null && (next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started.add(0, next);
        }
        Activity starter = current();
        for (ShadowActivity.IntentForResult request : started) {
            if (start(request.intent) && request.requestCode >= 0) {
                requests.put(current(), request);
                starters.put(current(), starter);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause();
                Activity caller = starters.remove(activity);
                if (caller != null && !caller.isDestroyed()) {
                    shadowOf(caller).receiveResult(requests.remove(activity).intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                Activity front = current();
                if (stopped.remove(front)) {
                    controllerOf(front).restart().resume().topActivityResumed(true);
                }
                controller.stop().destroy();
            }
        }
    }

    /** Starts the activity the intent names, or keeps the intent when it leaves the app. */
    @SuppressWarnings("unchecked")
    private boolean start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("[start] not followed (outside the app): " + intent);
            handedOut.add(intent);
            return false;
        }
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                info.targetActivity != null ? info.targetActivity : info.name);
        Activity front = current();
        if (front != null && !front.isFinishing()) {
            controllerOf(front).pause();
        }
        System.out.println("[start] " + type.getSimpleName() + " " + intent);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (front != null && !front.isFinishing()) {
            controllerOf(front).stop();
            stopped.add(front);
        }
        return true;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException(activity + " was not started here");
    }

    /** The front screen's visible texts, one a line (a dialog's after the activity's). */
    public String screen() {
        StringBuilder out = new StringBuilder(current().getClass().getSimpleName()).append('\n');
        texts(current().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.toString().trim().length() > 0) {
                out.append("  ").append(shown.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the front screen, as the display does each frame; Robolectric draws no frames itself,
     * and views that scroll or slide (the drawer) move on only while they are drawn.
     */
    private Bitmap draw() {
        View decor = current() == null ? null : current().getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the front screen (and a dialog over it) into a PNG. */
    public void writePng(File file) throws Exception {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = draw();
        Canvas canvas = new Canvas(bitmap);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawARGB(100, 0, 0, 0);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Override
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        server.close();
    }
}
