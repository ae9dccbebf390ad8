/*
 * Robolectric tests for the entries under the Mine tab: my posts, messages, invite gift, help and
 * feedback, plus the posts and messages screens opened directly or from a push extra. fromMine
 * logs in, opens the Mine tab and taps an entry, then returns the intent the tap started. open
 * checks that intent's target and launches the activity with it. row and list make list rows
 * reachable before assertions read them. state reads a named list from the test server by
 * reflection, so the screens can be checked against the data the server holds.
 */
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvalix.myapp.activity.ArticleActivity;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.PlayVideoActivity;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's entries (my posts, messages, invite gift, help and feedback). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineEntriesTest extends AppTest {

    /** Logs in, opens the Mine tab and taps its entry; returns the intent that the tap started. */
    private static Intent fromMine(int gridRow, int viewId) {
        // The entries need a logged-in user; logged out, MineTest shows the same grid starting the
        // login screen instead.
        loginDemo();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        // Gives the tab switch time to finish, so the MineFragment is among the manager's
        // fragments before the loop searches them.
        settle(300);
        // The loop keeps the last MineFragment it meets; if none is found, mine stays null and
        // getView throws a NullPointerException.
        MineFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        View root = mine.getView();
        // A gridRow of zero or more taps that adapter position, and viewId is then ignored
        // (callers pass 0). A negative row taps the view named by viewId instead, e.g.
        // fromMine(-1, R.id.llMsg) for the messages entry.
        if (gridRow >= 0) {
            row((RecyclerView) root.findViewById(R.id.recyclerView), gridRow).performClick();
        } else {
            root.findViewById(viewId).performClick();
        }
        // Null when the tap started nothing; open then fails on getComponent.
        return next();
    }

    /**
     * Asserts the intent targets the expected class, then launches with that same intent so its
     * extras reach the new activity.
     */
    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(type, started);
    }

    /** The item view at that position, laying the list out first when needed. */
    private static View row(RecyclerView rv, int pos) {
        // Positions that are not laid out have no view holder. Measuring at exactly 480x2000 and
        // laying out binds the rows that fit, so a position beyond that height would still be null
        // and fail on itemView.
        if (rv.findViewHolderForAdapterPosition(pos) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 2000);
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static RecyclerView list(Fragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        // Waits for an adapter holding at least one row, so callers count rows only after the
        // first load has arrived.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** A list of the stand-in server's state (read through its package-private accessor). */
    private static JSONArray state(String name) {
        try {
            // The accessor is package-private on StubServer; setAccessible lets this test, in
            // another package, call it on the shared server instance.
            Method m = StubServer.class.getDeclaredMethod("list", String.class);
            m.setAccessible(true);
            return (JSONArray) m.invoke(server, name);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so the tests need no throws clause for
            // them.
            throw new RuntimeException(e);
        }
    }

    /** The row whose content text is the given one. */
    private static View rowWith(RecyclerView rv, String content) {
        // Lays out and checks every position in turn and returns the first row whose tvDynaContent
        // matches. The AssertionError names the text when no row matches.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (content.equals(((TextView) v.findViewById(R.id.tvDynaContent)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + content);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // start, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j26MyPostsListTheTopicsTheUserWrote() {
        // Row 3 of the Mine grid is the posts entry.
        MyDynamicActivity a = open(MyDynamicActivity.class, fromMine(3, 0));
        RecyclerView rv = list(a.getFragments().get(0));
        // demo (user 1) wrote topics 5 and 10 of the seed
        assertEquals(2, rv.getAdapter().getItemCount());
        // Compared as a set, because the test does not fix the order of the two rows.
        Set<String> titles = new HashSet<>(Arrays.asList(text(row(rv, 0), R.id.tvDynaState), text(row(rv, 1), R.id.tvDynaState)));
        assertEquals(new HashSet<>(Arrays.asList("我的第一个量子程序跑通了", "分享学习笔记")), titles);

        // Closed before its first load starts: the delayed start finds no view and does nothing.
        Robolectric.buildActivity(MyDynamicActivity.class).setup().pause().stop().destroy();
        // The test fails here only if the delayed work throws after the activity is gone.
        settle(1000);
    }

    @Test
    public void j27SystemNoticeOpensWithItsText() {
        MyMsgActivity a = open(MyMsgActivity.class, fromMine(-1, R.id.llMsg));
        RecyclerView rv = list(a.getFragments().get(0));
        // The messages list must hold one row per notice in the server's list.
        assertEquals(state("notices").size(), rv.getAdapter().getItemCount());
        String title = text(row(rv, 0), R.id.tvDynaState);
        row(rv, 0).performClick();
        SysNoticeActivity notice = open(SysNoticeActivity.class, next());
        String content = null;
        // Looks up the tapped notice by its title to get the content the detail screen must show.
        // With no match, content stays null and the assertion fails.
        for (Object o : state("notices")) {
            if (title.equals(((JSONObject) o).getString("title"))) content = ((JSONObject) o).getString("content");
        }
        assertEquals(content, text(notice.getWindow().getDecorView(), R.id.sys_text));
    }

    @Test
    public void j28InviteSharesAndOpensTheQrCodeLink() {
        // Row 4 of the Mine grid is the invite gift entry.
        GiftActivity gift = open(GiftActivity.class, fromMine(4, 0));
        // Index 0 of the users list is taken to be the demo account.
        JSONObject demo = (JSONObject) state("users").get(0);
        int score = demo.getIntValue("score");
        gift.findViewById(R.id.title_right_contact_us).performClick();
        // The score is read before the tap, so the wait ends at that value plus 50, e.g. 200
        // becomes 250.
        waitFor(() -> demo.getIntValue("score") == score + 50);

        // A long press on the QR code shows a dialog; its button with that id starts the web page.
        gift.findViewById(R.id.img_QRcode).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.dialog_image_clicked_btn_delete).performClick();
        NewWebViewActivity web = open(NewWebViewActivity.class, next());
        // The URL is asserted exactly as it was loaded, double slash included.
        assertEquals("https://app.example//m/index.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void j26CommentsAndLikesTabsOpenWhatTheyName() {
        loginDemo();
        // Launched directly rather than from the Mine tab, after logging in.
        MyDynamicActivity a = launch(MyDynamicActivity.class);
        // llTag2 moves the pager to page 1, whose fragment at index 1 holds the comments.
        a.findViewById(R.id.llTag2).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView comments = list(a.getFragments().get(1));
        assertEquals(2, comments.getAdapter().getItemCount());
        // Found by its content rather than its position, since the order of the two comments is
        // not asserted.
        View video = rowWith(comments, "纠缠这一段要多看几遍");
        assertEquals("我的评论", text(video, R.id.tvDynaName));
        video.performClick();
        Intent play = next();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The VID extra tells the player which video to open.
        assertEquals("1002", play.getStringExtra("VID"));

        // llTag3 selects the likes page, held by fragment index 2.
        a.findViewById(R.id.llTag3).performClick();
        RecyclerView likes = list(a.getFragments().get(2));
        assertEquals(1, likes.getAdapter().getItemCount());
        assertEquals("欢迎来到量子计算社区", text(row(likes, 0), R.id.tvDynaState));
        row(likes, 0).performClick();
        Intent article = next();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The param extra is a JSON string whose id names the article.
        assertEquals(1, JSON.parseObject(article.getStringExtra("param")).getIntValue("id"));
    }

    @Test
    public void j27PushOpensItsTabAndRepliesAndLikesToMeOpenTheirTopic() {
        loginDemo();
        // The push extra carries a JSON string; with pushType "2", the screen opens on page 1, as
        // the next assertion checks.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MyMsgActivity.class)
                .putExtra("cn.jpush.android.EXTRA", "{\"id\":\"9\",\"pushType\":\"2\"}");
        MyMsgActivity a = launch(MyMsgActivity.class, push);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView replies = list(a.getFragments().get(1));
        assertEquals(2, replies.getAdapter().getItemCount());
        View reply = row(replies, 0);
        assertEquals("恭喜！可以试试三个比特的 GHZ 态。", text(reply, R.id.tvDynaContent));
        assertEquals("量子小助手", text(reply, R.id.tvDynaName));
        reply.performClick();
        Intent article = next();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // A reply opens the topic it answers, here topic 5.
        assertEquals(5, JSON.parseObject(article.getStringExtra("param")).getIntValue("id"));

        a.findViewById(R.id.llTag3).performClick();
        RecyclerView likes = list(a.getFragments().get(2));
        assertEquals(1, likes.getAdapter().getItemCount());
        assertEquals("量子小助手", text(row(likes, 0), R.id.tvDynaName));
        assertEquals("我的第一个量子程序跑通了", text(row(likes, 0), R.id.tvDynaContent));
        // tvDynaState holds the note that says what was liked.
        assertEquals("赞了你这条评论。", text(row(likes, 0), R.id.tvDynaState));
    }

    /** A picture in the device's media store, as the picker lists it. */
    private static String fillMediaStore() throws Exception {
        // Writes a real 40x30 JPEG to the cache directory, so the picker has a file behind the row
        // it lists.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Resolver queries to the media store authority now reach this provider. Its insert,
        // delete and update do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                // The cursor takes its columns from the caller's projection, and each query
                // returns the same single row: id 1, the absolute path and the file name. A
                // projection without exactly three columns makes addRow throw.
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
        // Must run before the picker opens, so its query finds the picture.
        fillMediaStore();
        // Row 5 of the Mine grid is help and feedback.
        HelpActivity help = open(HelpActivity.class, fromMine(5, 0));
        RecyclerView grid = help.findViewById(R.id.recycler);
        // The feedback count before any submission; later checks compare against it.
        int before = state("feedback").size();
        // Submitting with no picture is refused with a toast before the text is checked.
        help.findViewById(R.id.title_right_tv).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // the trailing "+" cell opens the picker for up to 6 pictures
        row(grid, 0).performClick();
        // The picker is started for a result, with pageCount 6 as the limit on pictures.
        Intent pick = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(6, pick.getIntExtra("pageCount", 0));
        ChoosePicActivity chooser = open(ChoosePicActivity.class, pick);
        // Selects the only listed picture and confirms, which sets RESULT_OK on the chooser.
        row(chooser.findViewById(R.id.recycler), 0).performClick();
        chooser.findViewById(R.id.title_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chooser's result is handed to the help screen by hand, because the two activities
        // were launched separately.
        shadowOf(help).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        settle(200);
        // Two cells: the picked picture followed by the add cell.
        assertEquals(2, grid.getAdapter().getItemCount());
        // a tap on the picture shows it in the pager
        row(grid, 0).performClick();
        ViewPagerActivity pager = open(ViewPagerActivity.class, next());
        // One page for each picture picked.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());

        ((EditText) help.findViewById(R.id.etPhone)).setText("13800000000");
        ((EditText) help.findViewById(R.id.etInput)).setText("太短");
        help.findViewById(R.id.title_right_tv).performClick();
        waitFor(() -> "请输入不少于5个字的问题或者建议".equals(ShadowToast.getTextOfLatestToast()));
        // The too-short text was refused, so the server received no feedback.
        assertEquals(before, state("feedback").size());

        ((EditText) help.findViewById(R.id.etInput)).setText("视频播放时偶尔卡顿");
        help.findViewById(R.id.title_right_tv).performClick();
        waitFor(() -> state("feedback").size() == before + 1);
        // The new entry sits at index before, right after the earlier ones.
        JSONObject f = (JSONObject) state("feedback").get(before);
        assertEquals("视频播放时偶尔卡顿", f.getString("content"));
        assertEquals("13800000000", f.getString("contactInformation"));
        assertEquals("1", f.getString("type"));
        // fileUrl is comma-separated. One picture gives exactly one non-empty entry.
        assertEquals(1, f.getString("fileUrl").split(",").length);
        assertTrue(f.getString("fileUrl"), !f.getString("fileUrl").isEmpty());
    }
}
