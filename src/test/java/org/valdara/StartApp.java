package org.valdara;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.stub.BackendServer;

/**
 * The start command (README): not a test. Starts the backend stand-in with a data file and points
 * NetworkUtils at it; Robolectric then creates ValdaraApplication from the manifest; launches the
 * manifest's launcher activity, lets the splash run and follows each activity started, then prints
 * the screen it lands on and writes a PNG of it. Options (system properties): start.data (data
 * file, default stubs/server/start-data.json), start.token (a saved user token), start.millis
 * (clock time to run, default 10000), start.png (the PNG, default target/start/SCREEN.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.fromFile(new File(System.getProperty("start.data", "stubs/server/start-data.json")));
        NetworkUtils.setServer(server.url());
    }

    @Test
    public void start() throws Exception {
        try (AppRun app = new AppRun(server)) {
            String token = System.getProperty("start.token", "");
            if (!token.isEmpty()) {
                CommonUtils.setUserToken(token);
            }
            AppRun.allowPermissions();
            app.launch(AppRun.launcherIntent(), Long.getLong("start.millis", 10000));
            app.settle();
            String screen = app.screen();
            File png = new File(System.getProperty("start.png",
                    "target/start/" + app.current().getClass().getSimpleName() + ".png"));
            app.writePng(png);
            System.out.println("\n===== screen =====\n" + screen + "===== PNG: " + png.getAbsolutePath() + "\n");
            System.out.println("===== requests to the stand-in =====");
            for (BackendServer.Recorded request : app.server.requests()) {
                System.out.println("  " + request);
            }
        }
    }
}
