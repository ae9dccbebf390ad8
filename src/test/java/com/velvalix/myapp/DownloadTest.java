package com.velvalix.myapp;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.activity.VedioControlActivity;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.fragment.video.CatalogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: download a video from the catalogue, manage it in the Mine tab, play it offline. */
public class DownloadTest extends AppTest {

    /** Creates each service the app has started, as the host does (DownloadService, FileDownloader's). */
    private static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        while ((i = app.getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1);
        }
    }

    /** Opens the video's catalogue, the first chapter, and taps the download icon of its video row {@code row}. */
    private static void tapDownload(String vid, int row) throws Exception {
        PlayVideoActivity video = launch(PlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("VID", vid));
        RecyclerView[] rv = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : video.getSupportFragmentManager().getFragments()) {
                if (f instanceof CatalogFragment && f.getView() != null) {
                    rv[0] = f.getView().findViewById(R.id.recyclerview);
                }
            }
            return rv[0] != null && rv[0].getChildCount() > 0;
        });
        rv[0].getChildAt(0).findViewById(R.id.rel_list).performClick();
        waitFor(() -> ((ViewGroup) rv[0].getChildAt(0).findViewById(R.id.linadd)).getChildCount() > row);
        ((ViewGroup) rv[0].getChildAt(0).findViewById(R.id.linadd)).getChildAt(row).findViewById(R.id.dowmload).performClick();
        // Robolectric's network is mobile: the app asks before downloading.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
    }

    private static byte[] served(String name) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/videos/" + name).openStream()) {
            return in.readAllBytes();
        }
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

    @Test
    public void catalogueDownloadCompletesShowsInMineAndPlaysOffline() throws Exception {
        loginDemo();
        tapDownload("1001", 0);
        File file = new File(Constants.pathFile + "/1001.mp4");
        byte[] bytes = served("v1001.mp4");
        waitFor(() -> sameBytes(file, bytes));

        RecyclerView list = mineList();
        waitFor(() -> list.getChildCount() == 1 && "播放".contentEquals(rowView(list, 0, R.id.tvBtn).getText()));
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
}
