package com.velvalix.myapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.activity.VedioControlActivity;
import com.velvalix.myapp.activity.user.AboutUsActivity;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.db.DownloadEntry;
import com.velvalix.myapp.fragment.video.CatalogFragment;
import com.velvalix.myapp.manager.DbManager;
import com.velvalix.myapp.manager.FileDownloadManager;
import com.velvalix.myapp.manager.SwitchManager;
import com.velvalix.myapp.utils.ActivityToActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download a video from the catalogue, manage it in the Mine tab, play it offline. */
public class DownloadTest extends AppTest {

    /** The device has free space where the app keeps videos (FileDownloader checks it), and no download list yet. */
    @Before
    public void freeSpace() {
        ShadowStatFs.registerStats(Constants.pathFile, 100_000, 100_000, 100_000);
        // Each test gets a new database, but Constants.pathFile keeps the first test's folder: its
        // snapshot, left by earlier tests, would refill the list at the app's start.
        new File(Constants.pathFile, ".xiaolong.txt").delete();
        settle(300);
        DbManager.deleteIdAll(null);
    }

    /** Waits in real time for a download's progress (the server sends video at about 32 KiB/s). */
    private static void waitDownload(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        for (runServices(); !condition.getAsBoolean() && System.currentTimeMillis() < end; runServices()) {
            settle(100);
        }
        assertTrue("download state not reached", condition.getAsBoolean());
    }

    /** Opens the video's catalogue, a chapter, and taps the download icon of its video row {@code row}. */
    private static void tapDownload(String vid, int chapter, int row) throws Exception {
        PlayVideoActivity video = launch(PlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("VID", vid));
        RecyclerView[] rv = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : video.getSupportFragmentManager().getFragments()) {
                if (f instanceof CatalogFragment && f.getView() != null) {
                    rv[0] = f.getView().findViewById(R.id.recyclerview);
                }
            }
            return rv[0] != null && rv[0].getChildCount() > chapter;
        });
        rv[0].getChildAt(chapter).findViewById(R.id.rel_list).performClick();
        waitFor(() -> ((ViewGroup) rv[0].getChildAt(chapter).findViewById(R.id.linadd)).getChildCount() > row);
        ((ViewGroup) rv[0].getChildAt(chapter).findViewById(R.id.linadd)).getChildAt(row).findViewById(R.id.dowmload).performClick();
        // Robolectric's network is mobile: the app asks before downloading.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
    }

    private static boolean sameBytes(File f, byte[] bytes) {
        try {
            return f.isFile() && Arrays.equals(Files.readAllBytes(f.toPath()), bytes);
        } catch (Exception e) {
            return false;
        }
    }

    /** The Mine tab's download list. */
    private static RecyclerView mineList() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        settle(500);
        return main.findViewById(R.id.recyclerContent);
    }

    private static TextView rowView(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private static boolean rowShows(RecyclerView list, String button) {
        return list.getChildCount() == 1 && button.contentEquals(rowView(list, 0, R.id.tvBtn).getText());
    }

    /** The index of the row whose title is {@code title}, or -1. */
    private static int rowOf(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(rowView(list, i, R.id.tvTitle).getText())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean buttonShows(RecyclerView list, String title, String text) {
        int row = rowOf(list, title);
        return row >= 0 && text.contentEquals(rowView(list, row, R.id.tvBtn).getText());
    }

    @Test
    public void catalogueDownloadCompletesShowsInMineAndPlaysOffline() throws Exception {
        loginDemo();
        tapDownload("1001", 0, 0);
        File file = new File(Constants.pathFile + "/1001.mp4");
        byte[] bytes = served("https://media.example/videos/v1001.mp4");
        waitDownload(() -> sameBytes(file, bytes));
        waitFor(() -> "下载完成,我的缓存中可查看什么是量子比特".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, DbManager.querryOneDownload("https://media.example/videos/v1001.mp4").getStatus());

        RecyclerView list = mineList();
        waitFor(() -> rowShows(list, "播放"));
        assertEquals("什么是量子比特", rowView(list, 0, R.id.tvTitle).getText().toString());
        assertTrue(rowView(list, 0, R.id.tvTime).getText().toString().startsWith("下载：100%"));

        rowView(list, 0, R.id.tvBtn).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VedioControlActivity.class.getName(), play.getComponent().getClassName());
        VedioControlActivity offline = launch(VedioControlActivity.class, play);
        Field url = com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(file.getPath(), url.get(offline.getGSYVideoPlayer()));
    }

    @Test
    public void pausedDownloadResumesToTheWholeFileBesideAnother() throws Exception {
        loginDemo();
        tapDownload("1002", 0, 1);
        tapDownload("1004", 1, 1);
        File file = new File(Constants.pathFile + "/1002.mp4");
        File other = new File(Constants.pathFile + "/1004.mp4");
        RecyclerView list = mineList();
        waitDownload(() -> buttonShows(list, "叠加与纠缠", "正在下载") && buttonShows(list, "量子算法入门", "正在下载"));
        // The progress is that of the .temp file being written.
        assertFalse(rowView(list, rowOf(list, "叠加与纠缠"), R.id.tvTime).getText().toString().startsWith("下载：0%"));
        rowView(list, rowOf(list, "叠加与纠缠"), R.id.tvBtn).performClick();
        waitFor(() -> DbManager.querryOneDownload("https://media.example/videos/v1002.mp4").getStatus() == 2);

        // The other download goes on to its end; the paused one stays unfinished meanwhile.
        byte[] otherBytes = served("https://media.example/videos/v1004.mp4");
        waitDownload(() -> sameBytes(other, otherBytes));
        assertFalse(file.exists());

        RecyclerView paused = mineList();
        waitFor(() -> buttonShows(paused, "叠加与纠缠", "暂停"));
        rowView(paused, rowOf(paused, "叠加与纠缠"), R.id.tvBtn).performClick();
        byte[] bytes = served("https://media.example/videos/v1002.mp4");
        waitDownload(() -> sameBytes(file, bytes));
    }

    @Test
    public void deleteThroughTheMenuRemovesRowAndFile() throws Exception {
        loginDemo();
        // Refused off WiFi while mobile downloads are off; allowed again once they are on.
        SwitchManager.setG4(false);
        tapDownload("1003", 1, 0);
        settle(100);
        assertEquals("当前不在WiFi环境", ShadowToast.getTextOfLatestToast());
        SwitchManager.setG4(true);
        tapDownload("1003", 1, 0);
        File file = new File(Constants.pathFile + "/1003.mp4");
        waitDownload(() -> file.isFile());
        RecyclerView list = mineList();
        waitFor(() -> rowShows(list, "播放"));

        list.getRootView().findViewById(R.id.tvEdit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.llChoose).performClick();
        settle(300);
        list.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        list.getRootView().findViewById(R.id.rlDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertEquals(0, list.getChildCount());
        assertFalse(file.exists());
        assertTrue(DbManager.querryDownload().isEmpty());
    }

    /** A first answer under 1 KB (an error page, say) is thrown away and loaded again; only the real file counts as done. */
    @Test
    public void tooSmallFileIsLoadedAgainBeforeItCountsAsDone() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger answers = new AtomicInteger();
        HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        media.createContext("/", ex -> {
            // FileDownloader first asks for one byte to learn the size; the second real answer waits.
            boolean trial = "bytes=0-0".equals(ex.getRequestHeaders().getFirst("Range"));
            boolean first = trial ? answers.get() == 0 : answers.incrementAndGet() == 1;
            try {
                if (!first && !trial) {
                    release.await();
                }
            } catch (InterruptedException ignored) {
                // answer at once
            }
            byte[] body = new byte[first ? 100 : 5000];
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        media.start();
        try {
            System.setProperty("app.server", "http://127.0.0.1:" + media.getAddress().getPort());
            String url = "https://media.example/videos/v1009.mp4";
            new FileDownloadManager().saveDB(url, "1009.mp4", "小文件", 1009, "");
            waitDownload(() -> answers.get() == 2);
            settle(500);
            assertNotEquals(3, DbManager.querryOneDownload(url).getStatus());
            release.countDown();
            File file = new File(Constants.pathFile + "/1009.mp4");
            waitDownload(() -> file.length() == 5000 && DbManager.querryOneDownload(url).getStatus() == 3);
        } finally {
            release.countDown();
            media.stop(0);
        }
    }

    /** The list survives a lost database: the snapshot saved when the app leaves the screen is read back at start. */
    @Test
    public void downloadListIsRestoredFromTheSnapshot() {
        DownloadEntry entry = new DownloadEntry();
        entry.setUrl("https://media.example/videos/v1004.mp4");
        entry.setTitle("量子门");
        entry.setVid(1004);
        entry.setStatus(3);
        DbManager.insertItem(entry);
        File snapshot = new File(Constants.pathFile, ".xiaolong.txt");
        snapshot.delete();
        // Paused and resumed once (a dialog-style screen came and went) before it stops.
        Robolectric.buildActivity(AboutUsActivity.class).setup().pause().resume().pause().stop().destroy();
        waitFor(() -> snapshot.length() > 0);

        DbManager.deleteIdAll(null);
        ActivityToActivity.readDbText();
        waitFor(() -> DbManager.querryDownload().size() == 1);
        assertEquals("量子门", DbManager.querryDownload().get(0).getTitle());
    }
}
