/*
 * Drives the app screen by screen. start() builds each activity, lets the main looper run, and
 * screenshots it through save(). It passes started services to AppTest.runServices(), which shares
 * its per-class service registry with the other tests. It then builds the next started activity
 * from its intent.
 */
package com.velvalix.myapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velvalix.myapp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run in its host: starts the stand-in server, launches the launcher activity
 * with {@code app.server} pointing at it, follows each activity that the app opens (and hands on
 * each service that it starts) and saves a screenshot of each screen under target/screens.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the property must be set before the first
        // activity is built so that the app reads this port.
        StubServer server = StubServer.start(0);
        System.setProperty("app.server", "http://127.0.0.1:" + server.port());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The walk ends when a screen starts no further activity, or after ten screens; n also
        // prefixes each file name so the shots sort in visiting order.
        for (int n = 1; activity != null && n <= 10; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            // Three more seconds let delayed posts run, which may be what starts the next
            // activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppTest.runServices();
            Intent next = app.getNextStartedActivity();
            // Only the first queued start is followed; building with the started intent passes its
            // extras on to the new screen.
            activity = next == null ? null : Robolectric.buildActivity(Class.forName(
                    next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480×800 pixel layout gives every screenshot the same size; the native graphics
        // mode on the class is what makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
