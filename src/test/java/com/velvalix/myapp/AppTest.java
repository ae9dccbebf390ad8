package com.velvalix.myapp;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.obtemex.utils.AppUtil;
import com.velvalix.myapp.bean.LoginBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.utils.ActivityToActivity;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server in-process, the app pointed at it, logged out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("app.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("app.server");
    }

    /** Points the app at a port where nothing listens, as when the network is down, or back at the server. */
    protected static void serverDown(boolean down) {
        System.setProperty("app.server", "http://127.0.0.1:" + (down ? 1 : server.port()));
    }

    @Before
    public void loggedOut() {
        serverDown(false);
        User.init().clearAccount();
        services.clear();
        // As in a new process: the article screen's one-second double-tap guard starts unarmed.
        ActivityToActivity.Companion.setTime(0L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Destroys what was launched, so that no screen stays subscribed to EventBus for the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        opened.clear();
    }

    /**
     * Hands each service start that the app asked for to the one live instance of its class,
     * created at its first start, as the host does (DownloadService, FileDownloader's).
     */
    static void runServices() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                services.put(name, service);
            }
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        boolean reached = false;
        for (int i = 0; i < 400 && !(reached = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", reached);
    }

    /** Lets pending requests and delayed posts run for the given time. */
    protected static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the app's own login request, as the silent re-login of the start does. */
    protected static void login(String email, String password) {
        final LoginBean[] got = new LoginBean[1];
        RequestPost.init().url("https://edu.example/api/doLogin.json")
                .param("email", email).param("password", AppUtil.MD5(password))
                .callBack(new BeanCallback<LoginBean>(null, false) {
                    @Override
                    public void success(LoginBean bean) {
                        User.init().setBean(bean);
                        got[0] = bean;
                    }
                });
        waitFor(() -> got[0] != null);
    }

    protected static void loginDemo() {
        login("demo@velvalix.example", "123456");
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        c.setup();
        settle(300);
        return c.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The class name of the next activity that the app started, or null. */
    protected static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The bytes that the stand-in server serves for one of the app's URLs (its path, as app.server maps it). */
    protected static byte[] served(String url) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + new URL(url).getPath()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A photo of one colour in a file, as the gallery hands one over (needs native graphics). */
    protected static File photo(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the gallery pick that the activity asked for with the photo, then taps the crop
     * screen's check mark once the picture is loaded and hands its result back, as the user does.
     */
    protected static void pickAndCrop(Activity activity, File photo) {
        ShadowActivity host = shadowOf(activity);
        waitFor(() -> host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        UCropActivity cropScreen = launch(UCropActivity.class, crop.intent);
        GestureCropImageView image = ((UCropView) cropScreen.findViewById(R.id.ucrop)).getCropImageView();
        waitFor(() -> image.getViewBitmap() != null);
        shadowOf(cropScreen).clickMenuItem(R.id.menu_crop);
        waitFor(cropScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        host.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }
}
