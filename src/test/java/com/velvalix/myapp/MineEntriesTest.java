package com.velvalix.myapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.SysNoticeActivity;
import com.velvalix.myapp.activity.user.GiftActivity;
import com.velvalix.myapp.activity.user.HelpActivity;
import com.velvalix.myapp.activity.user.MyDynamicActivity;
import com.velvalix.myapp.activity.user.MyMsgActivity;
import com.velvalix.myapp.fragment.MineFragment;
import com.velvalix.myapp.ui.ChoosePicActivity;
import com.velvalix.myapp.ui.NewWebViewActivity;
import com.velvalix.myapp.ui.ViewPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 to J29: the Mine tab's entries (my posts, messages, invite gift, help and feedback). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineEntriesTest extends AppTest {

    /** Logs in, opens the Mine tab and taps its entry; returns the intent that the tap started. */
    private static Intent fromMine(int gridRow, int viewId) {
        loginDemo();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        settle(300);
        MineFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        View root = mine.getView();
        if (gridRow >= 0) {
            row((RecyclerView) root.findViewById(R.id.recyclerView), gridRow).performClick();
        } else {
            root.findViewById(viewId).performClick();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(type, started);
    }

    /** The item view at that position, laying the list out first when needed. */
    private static View row(RecyclerView rv, int pos) {
        if (rv.findViewHolderForAdapterPosition(pos) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 2000);
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static RecyclerView list(Fragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** A list of the stand-in server's state (read through its package-private accessor). */
    private static JSONArray state(String name) {
        try {
            Method m = StubServer.class.getDeclaredMethod("list", String.class);
            m.setAccessible(true);
            return (JSONArray) m.invoke(server, name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void j26MyPostsListTheTopicTheUserWrote() {
        MyDynamicActivity a = open(MyDynamicActivity.class, fromMine(3, 0));
        View first = row(list(a.getFragments().get(0)), 0);
        // demo's topics in the seed are 5 and 10; the list shows the newest-first order of the forum
        String title = ((TextView) first.findViewById(R.id.tvDynaState)).getText().toString();
        assertTrue(title, title.equals("我的第一个量子程序跑通了") || title.equals("分享学习笔记"));
        assertEquals(2, list(a.getFragments().get(0)).getAdapter().getItemCount());
    }

    @Test
    public void j27SystemNoticeOpensWithItsText() {
        MyMsgActivity a = open(MyMsgActivity.class, fromMine(-1, R.id.llMsg));
        RecyclerView rv = list(a.getFragments().get(0));
        assertEquals(state("notices").size(), rv.getAdapter().getItemCount());
        String title = ((TextView) row(rv, 0).findViewById(R.id.tvDynaState)).getText().toString();
        row(rv, 0).performClick();
        SysNoticeActivity notice = open(SysNoticeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String content = null;
        for (Object o : state("notices")) {
            if (title.equals(((JSONObject) o).getString("title"))) content = ((JSONObject) o).getString("content");
        }
        assertEquals(content, ((TextView) notice.findViewById(R.id.sys_text)).getText().toString());
    }

    @Test
    public void j28InviteSharesAndOpensTheQrCodeLink() {
        GiftActivity gift = open(GiftActivity.class, fromMine(4, 0));
        JSONObject demo = (JSONObject) state("users").get(0);
        int score = demo.getIntValue("score");
        gift.findViewById(R.id.title_right_contact_us).performClick();
        waitFor(() -> demo.getIntValue("score") > score);

        gift.findViewById(R.id.img_QRcode).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.dialog_image_clicked_btn_delete).performClick();
        NewWebViewActivity web = open(NewWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("https://app.example//m/index.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A picture in the device's media store, as the picker lists it. */
    private static String fillMediaStore() throws Exception {
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{1, pic.getAbsolutePath(), pic.getName()});
                return c;
            }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return pic.getAbsolutePath();
    }

    @Test
    public void j29FeedbackWithPictureIsStoredAndShortTextRefused() throws Exception {
        fillMediaStore();
        HelpActivity help = open(HelpActivity.class, fromMine(5, 0));
        RecyclerView grid = help.findViewById(R.id.recycler);
        // the trailing "+" cell opens the picker for up to 6 pictures
        row(grid, 0).performClick();
        Intent pick = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(6, pick.getIntExtra("pageCount", 0));
        ChoosePicActivity chooser = open(ChoosePicActivity.class, pick);
        row(chooser.findViewById(R.id.recycler), 0).performClick();
        chooser.findViewById(R.id.title_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(help).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        settle(200);
        assertEquals(2, grid.getAdapter().getItemCount());
        // a tap on the picture shows it in the pager
        row(grid, 0).performClick();
        ViewPagerActivity pager = open(ViewPagerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());

        int before = state("feedback").size();
        ((EditText) help.findViewById(R.id.etPhone)).setText("13800000000");
        ((EditText) help.findViewById(R.id.etInput)).setText("太短");
        help.findViewById(R.id.title_right_tv).performClick();
        waitFor(() -> "请输入不少于5个字的问题或者建议".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, state("feedback").size());

        ((EditText) help.findViewById(R.id.etInput)).setText("视频播放时偶尔卡顿");
        help.findViewById(R.id.title_right_tv).performClick();
        waitFor(() -> state("feedback").size() == before + 1);
        JSONObject f = (JSONObject) state("feedback").get(before);
        assertEquals("视频播放时偶尔卡顿", f.getString("content"));
        assertEquals("13800000000", f.getString("contactInformation"));
        assertEquals("1", f.getString("type"));
        assertEquals(1, f.getString("fileUrl").split(",").length);
        assertTrue(f.getString("fileUrl"), !f.getString("fileUrl").isEmpty());
    }
}
