/*
 * Robolectric tests cover the splash start, the five tabs of MainActivity and its back handling,
 * the home tab's server data and banner, the course categories, video search and the forced
 * update. main() launches the shell, settles its startup requests and drains the queued activity
 * starts, so each test sees only the starts its own taps cause. titles lays a list out and reads
 * row texts, shown finds a fragment that is not hidden, and clickBanner taps a given banner page.
 * Some tests change JVM-wide state: the security manager, the app.server system property and
 * Constants.VERSION. The security manager and the version are put back in finally blocks.
 */
package com.velvalix.myapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvalix.myapp.activity.ArticleActivity;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.activity.SplashActivity;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.fragment.CourseFragment;
import com.velvalix.myapp.fragment.CourseItemAcademicFragment;
import com.velvalix.myapp.fragment.CourseItemFragment;
import com.velvalix.myapp.fragment.HomepageFragment;
import com.velvalix.myapp.fragment.MineFragment;
import com.velvalix.myapp.fragment.OtherFragment;
import com.velvalix.myapp.fragment.ProgrammingFragment;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.ui.PdfActivity;
import com.velvalix.myapp.ui.SearchActivity;
import com.velvalix.myapp.ui.WebviewActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the five-tab shell, the home and course tabs, video search. */
public class MainShellTest extends AppTest {

    /**
     * Pops the next queued started intent, so each call consumes one start.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clearStarted() {
        // nextStarted is called until it gives null, which drains the queue of started activities.
        // The empty body is intended.
        while (nextStarted() != null) {
        }
    }

    /** The rows' titles (the TextView with the given id) of a laid-out RecyclerView. */
    private static List<String> titles(RecyclerView rv, int id) {
        // The width is fixed at 480 and the height is capped at 5000, so the list takes its
        // content height and lays out the rows that fit. Only children present after layout are
        // read, and rows without a TextView of that id are skipped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Checks the activity's own fragment manager only and returns the first match that is not
     * hidden, or null if there is none.
     */
    private static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) return type.cast(f);
        }
        return null;
    }

    private static MainActivity main() {
        MainActivity a = launch(MainActivity.class);
        // 1.5 s lets the startup requests and any starts they cause finish, so clearStarted can
        // then discard them.
        settle(1500);
        clearStarted();
        return a;
    }

    @Test
    public void loggedInStartReLogsInSilentlyAndOpensMain() {
        loginDemo();
        // The API key is saved before the splash so the test can show that it changes.
        String oldToken = User.init().getBean().getApiKey();
        SplashActivity splash = launch(SplashActivity.class);
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
        // A different key after the splash shows a fresh login happened without any login screen.
        assertFalse(oldToken.equals(User.init().getBean().getApiKey()));
    }

    @Test
    public void tabsShowTheirPagesAndBackTwiceLeaves() {
        loginDemo();
        MainActivity a = main();
        ViewPager pager = a.findViewById(R.id.mainViewPager);
        int[] tabs = {R.id.tab_main, R.id.tab_more, R.id.tab_programming, R.id.tab_other, R.id.tab_mine};
        Class<?>[] pages = {HomepageFragment.class, CourseFragment.class, ProgrammingFragment.class, OtherFragment.class, MineFragment.class};
        // Goes from the last tab to the first, so each click moves the pager and the loop ends on
        // the home tab.
        for (int i = tabs.length - 1; i >= 0; i--) {
            a.findViewById(tabs[i]).performClick();
            settle(300);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
        }
        // With a user logged in, the programming tab opens no login screen, unlike in the
        // logged-out test.
        assertNull(nextStarted());
        // The programming page lists the programming block's videos.
        ProgrammingFragment p = shown(a, ProgrammingFragment.class);
        assertTrue(titles(p.getView().findViewById(R.id.rv_item_course), R.id.tv_course_title).contains("第一个量子程序"));

        // The first back only warns with a toast and keeps the activity.
        a.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // If the second back reaches System.exit, checkExit throws instead of ending the test JVM.
        // checkPermission allows everything else, which includes putting back the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // The second back finishes the activity whether or not an exit was attempted.
        assertTrue(a.isFinishing());
    }

    @Test
    public void programmingTabNeedsLoginAndBackClosesMineDeleteView() {
        // No loginDemo runs here, so the programming tab must ask for login.
        MainActivity a = main();
        a.findViewById(R.id.tab_programming).performClick();
        settle(300);
        assertEquals(LoginActivity.class.getName(), nextStarted());

        a.findViewById(R.id.tab_mine).performClick();
        settle(300);
        MineFragment mine = shown(a, MineFragment.class);
        mine.getView().findViewById(R.id.tvEdit).performClick();
        // The popup opened by tvEdit holds llChoose, which selects every item in the mine list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llChoose).performClick();
        assertTrue(mine.isAllChoose());
        // The toast reset lets the test show that back only left the selection mode and did not
        // start the exit warning.
        ShadowToast.reset();
        a.onBackPressed();
        assertFalse(mine.isAllChoose());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShowsServerDataAndNewsOpensArticle() {
        MainActivity a = main();
        HomepageFragment home = shown(a, HomepageFragment.class);
        View v = home.getView();
        Banner banner = v.findViewById(R.id.banner);
        // The banner's first child is its ViewPager, holding 5 pages from the server.
        assertEquals(5, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        List<String> courses = titles(v.findViewById(R.id.rvGrid), R.id.title);
        // "量子算法入门" is a course in the programming category, yet it must not appear in the home
        // grid.
        assertTrue(courses.toString(), courses.contains("什么是量子比特") && courses.contains("超导量子芯片") && !courses.contains("量子算法入门"));
        assertTrue(((ViewPager) v.findViewById(R.id.viewPager)).getAdapter().getCount() > 0);
        RecyclerView news = v.findViewById(R.id.recyclerview);
        assertFalse(titles(news, R.id.newslay).isEmpty());
        assertTrue(ShadowToast.showedToast("目前安装的已是最新版本"));

        // The titles call above laid the news list out, so getChildAt finds rows. The second row's
        // rel view opens an article.
        news.getChildAt(1).findViewById(R.id.rel).performClick();
        assertEquals(ArticleActivity.class.getName(), nextStarted());
        // The footer's "more" switches to the forum tab.
        news.getChildAt(news.getChildCount() - 1).findViewById(R.id.buttonmore).performClick();
        settle(200);
        // Index 3 is the forum tab in the shell's tab order.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.mainViewPager)).getCurrentItem());
    }

    /** Clicks the banner page at the given index. */
    private static void clickBanner(Banner banner, int index) {
        ViewPager vp = (ViewPager) banner.getChildAt(0);
        // Autoplay is stopped so the page cannot move between setting it and clicking it.
        banner.stopAutoPlay();
        vp.setCurrentItem(index, false);
        settle(200);
        // The current page is the child whose left edge equals the pager's scroll offset, because
        // child order does not follow page position.
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                vp.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no banner page " + index);
    }

    /** Points the app at a server that sends the head of a file and then breaks the connection off. */
    private static Thread breakingServer() throws IOException {
        // Port 0 takes any free port on loopback, and the backlog of 1 fits the single connection
        // this server accepts.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The app.server property sends the app's requests to this socket.
        System.setProperty("app.server", "http://127.0.0.1:" + socket.getLocalPort());
        Thread t = new Thread(() -> {
            try (ServerSocket s = socket; Socket c = s.accept()) {
                // One read takes in the request without parsing it.
                c.getInputStream().read(new byte[8192]);
                // The header promises 585 bytes, but only the 9-byte "%PDF-1.4\n" head follows.
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 585\r\n\r\n%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread.sleep(300);
                // A linger time of 0 makes the close below reset the connection, so the client
                // sees a break and not a clean end of stream.
                c.setSoLinger(true, 0);
            } catch (IOException | InterruptedException ignored) {
                // the connection is gone either way
            }
        });
        t.start();
        return t;
    }

    @Test
    public void bannerOpensWebPagePdfVideoAndArticle() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        MainActivity a = main();
        Banner banner = shown(a, HomepageFragment.class).getView().findViewById(R.id.banner);
        clickBanner(banner, 0);
        Intent web = nextIntent();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/m/index.html", web.getStringExtra("URL"));
        clickBanner(banner, 1);
        Intent video = nextIntent();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1001", video.getStringExtra("VID"));
        // The article banner starts its activity only after a request, so the test waits for the
        // start.
        clickBanner(banner, 2);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ArticleActivity.class.getName(), nextStarted());
        clickBanner(banner, 3);
        Intent pdf = nextIntent();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // guide.pdf is already downloaded by the time of the tap and arrives as a non-empty File
        // extra.
        assertTrue(((File) pdf.getSerializableExtra("URL")).length() > 0);
        assertEquals("guide.pdf", ((File) pdf.getSerializableExtra("URL")).getName());
        // Another PDF banner loads its own file on the first tap and opens it on a later one; a
        // load that broke off leaves nothing that passes for the file.
        Thread broken = breakingServer();
        clickBanner(banner, 4);
        // The first tap on page 4 starts the load and asks the user to tap again later.
        assertEquals("请稍后点击，正在加载路径中", ShadowToast.getTextOfLatestToast());
        // Waiting for the server thread makes sure the broken transfer is over before the real
        // server is used again.
        broken.join();
        serverDown(false);
        // The page is tapped on each poll until a tap starts PdfActivity.
        waitFor(() -> {
            clickBanner(banner, 4);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        File notes = (File) nextIntent().getSerializableExtra("URL");
        assertEquals("notes.pdf", notes.getName());
        // 585 bytes is the full promised length, well above the 9 bytes the broken server sent, so
        // the file is from a complete download.
        assertEquals(585, notes.length());
    }

    @Test
    public void courseCategoryShowsItsVideos() {
        MainActivity a = main();
        a.findViewById(R.id.tab_more).performClick();
        RecyclerView cats = shown(a, CourseFragment.class).getView().findViewById(R.id.rv_course);
        waitFor(() -> cats.getAdapter() != null);
        // Called only to lay out the category list, so that getChildAt(1) returns a row.
        titles(cats, android.R.id.text1);
        cats.getChildAt(1).performClick();
        settle(500);
        CourseItemFragment item = shown(a, CourseItemFragment.class);
        assertEquals("量子编程", ((TextView) item.getView().findViewById(R.id.textname)).getText().toString());
        RecyclerView videos = item.getView().findViewById(R.id.rv_item_course);
        // The programming category holds two videos, and the first opens with VID 1003.
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        assertEquals("[第一个量子程序, 量子算法入门]", titles(videos, R.id.tv_course_title).toString());
        videos.getChildAt(0).performClick();
        Intent play = nextIntent();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1003", play.getStringExtra("VID"));
    }

    @Test
    public void articleCategoryShowsItsPageAndLinksOpenWebview() {
        MainActivity a = main();
        a.findViewById(R.id.tab_more).performClick();
        RecyclerView cats = shown(a, CourseFragment.class).getView().findViewById(R.id.rv_course);
        waitFor(() -> cats.getAdapter() != null);
        titles(cats, android.R.id.text1);
        // The fourth category shows a WebView page instead of a video list.
        cats.getChildAt(3).performClick();
        settle(500);
        CourseItemAcademicFragment art = shown(a, CourseItemAcademicFragment.class);
        android.webkit.WebView web = art.getView().findViewById(R.id.webView);
        assertEquals("https://app.example/m/academic.html", shadowOf(web).getLastLoadedUrl());
        // Calling the WebViewClient directly acts as if the page followed a link. The app answers
        // by starting WebviewActivity with that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/m/paper.html");
        Intent next = nextIntent();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/m/paper.html", next.getStringExtra("URL"));
    }

    private static RecyclerView search(SearchActivity s, String key) {
        EditText et = s.findViewById(R.id.et_search);
        et.setText(key);
        // The toast reset lets each search's assertions see only the toast it produced.
        ShadowToast.reset();
        s.findViewById(R.id.btn_serarch).performClick();
        return s.findViewById(R.id.mRecyclerView);
    }

    @Test
    public void searchShowsMatchingVideosAndOpensOne() {
        MainActivity a = main();
        shown(a, HomepageFragment.class).getView().findViewById(R.id.serchrel).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted());
        // nextStarted already consumed the start, so the search activity is launched on its own.
        SearchActivity s = launch(SearchActivity.class);
        RecyclerView rv = search(s, "量子程");
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("[第一个量子程序]", titles(rv, R.id.tv_course_title).toString());
        rv.getChildAt(0).findViewById(R.id.ll_item_course).performClick();
        Intent play = nextIntent();
        assertEquals("1003", play.getStringExtra("VID"));
        // Opening a video from the results also closes the search activity.
        assertTrue(s.isFinishing());
    }

    @Test
    public void searchWithNoMatchOrNoTextShowsNothing() {
        SearchActivity s = launch(SearchActivity.class);
        RecyclerView rv = search(s, "不存在的课");
        // The no-match result comes back later, so the test waits for its toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());
        search(s, "  ");
        // A key of two spaces counts as no text and gets its prompt at once, with no wait.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVersionBelowTheMinimumMustUpdateAndDownloadsTheApk() {
        String installed = Constants.VERSION;
        // Setting the version below the minimum forces the update, and finally puts the real
        // version back.
        Constants.VERSION = "0.9.0";
        try {
            loginDemo();
            main();
            // The update dialog is the plain AlertDialog among the shown ones (beside progress dialogs).
            AlertDialog[] dialog = new AlertDialog[1];
            // Only the exact AlertDialog class passes the filter, which skips subclasses such as
            // progress dialogs. The one-element array lets the lambda store the dialog it found.
            waitFor(() -> (dialog[0] = (AlertDialog) ShadowAlertDialog.getShownDialogs().stream()
                    .filter(d -> d.getClass() == AlertDialog.class).findFirst().orElse(null)) != null);
            assertFalse(shadowOf(dialog[0]).isCancelable());
            dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "appupdate.apk");
            // Confirming the dialog downloads appupdate.apk into the external cache, and the test
            // waits until that file has content.
            waitFor(() -> apk.length() > 0);
        } finally {
            Constants.VERSION = installed;
        }
    }
}
