/*
 * Robolectric tests that start, on their own, screens and fragments no other screen opens: the
 * home page, the message tabs, the older video page, two course fragments and the JavaScript
 * bridge of the web page. findText measures and lays out a view tree, then searches it depth first
 * for a TextView with exact text. shows waits until such a view appears in an activity. host
 * attaches a fragment to a bare FragmentActivity. fromPage makes bridge calls from a background
 * thread.
 */
package com.velvalix.myapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvalix.myapp.fragment.CourseItemCodeFragment;
import com.velvalix.myapp.fragment.CourseItemExpandableFragment;
import com.velvalix.myapp.ui.CourseDetailActivity;
import com.velvalix.myapp.ui.DetailControVediolActivity;
import com.velvalix.myapp.ui.HomePageActivity;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.ui.MineMessageActivity;
import com.velvalix.myapp.ui.NewWebViewActivity;
import com.velvalix.myapp.view.webViewJs.MyJavascriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens and parts that nothing opens yet, each started on its own. */
public class OrphanScreensTest extends AppTest {

    static View findText(View view, String text) {
        // Measuring at 480 wide and at most 4000 high, then laying out, makes lists create their
        // row views before the search.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        return find(view, text);
    }

    /**
     * Depth-first, parent before children, returning the first match in child order. Null when no
     * TextView has exactly this text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shows(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, text) != null);
        // Searched again after the wait, to return the view that was found.
        return findText(root, text);
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist when host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void homePageShowsItsFourLessons() {
        HomePageActivity activity = launch(HomePageActivity.class);
        // The grid holds four lessons.
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        shows(activity, "1.4 量子十问（下）");
    }

    @Test
    public void messageTabsSwitchBetweenTheServersLists() {
        loginDemo();
        // The controller is kept so the activity can be recreated later.
        ActivityController<MineMessageActivity> c = Robolectric.buildActivity(MineMessageActivity.class).setup();
        MineMessageActivity activity = c.get();
        shows(activity, "欢迎使用");
        activity.findViewById(R.id.ll_message_zan).performClick();
        settle(300);
        // The second tab adds a fragment at index 1.
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(1));
        // Recreated (as after a restore): the first tab is built anew, not laid over the two restored ones.
        c.recreate();
        settle(300);
        // After recreation only one fragment is attached.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        // Pausing, stopping and destroying ends this controller's activity.
        c.pause().stop().destroy();
    }

    @Test
    public void olderVideoPageShowsTheVideoAndItsCatalogue() {
        loginDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailControVediolActivity.class)
                .putExtra("VID", "1001");
        DetailControVediolActivity activity = launch(DetailControVediolActivity.class, intent);
        // The title appears once video 1001 has loaded.
        waitFor(() -> "什么是量子比特".equals(activity.getTitleText()));
        // Page 1 of the pager shows the catalogue.
        activity.<android.support.v4.view.ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        shows(activity, "什么是量子比特");

        // The expanded first chapter's row, recycled for the second chapter, starts collapsed.
        RecyclerView chapters = (RecyclerView) shows(activity, "什么是量子比特").getRootView().findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder first = chapters.findViewHolderForAdapterPosition(0);
        ViewGroup videos = first.itemView.findViewById(R.id.linadd);
        // Tapping the first chapter's header fills linadd with its videos.
        first.itemView.findViewById(R.id.rel_list).performClick();
        waitFor(() -> videos.getChildCount() > 0);
        // Binding the same holder to position 1 does what recycling does: the row must come back
        // empty and hidden.
        chapters.getAdapter().bindViewHolder(first, 1);
        assertEquals(0, videos.getChildCount());
        assertEquals(View.GONE, videos.getVisibility());
    }

    @Test
    public void courseFragmentsListTheirBlockAndOpenTheDetail() {
        // The fragment loads block "1"; the test waits for its first rows.
        FragmentActivity host = host(CourseItemCodeFragment.newInstance("1"));
        RecyclerView list = host.findViewById(R.id.rv_item_course);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        shows(host, "什么是量子比特");

        FragmentActivity tree = host(new CourseItemExpandableFragment());
        // Group 0 is expanded so that its children, such as the one tapped next, are laid out.
        tree.<android.widget.ExpandableListView>findViewById(R.id.elv_course).expandGroup(0);
        shows(tree, "算法0").performClick();
        assertEquals(CourseDetailActivity.class.getName(), nextStarted());
    }

    private static MyJavascriptInterface bridge(NewWebViewActivity page) {
        // The bridge is registered on the WebView under the name "android".
        return (MyJavascriptInterface) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    /** A page calls the bridge on a thread of its own, not the main one. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // join waits for the call to return; settle then lets the work it posted to the main
        // thread run.
        Thread t = new Thread(call);
        t.start();
        t.join();
        settle(300);
    }

    /** A page opens another; that one shows a toast and closes, handing its path to the page beneath. */
    @Test
    public void javascriptBridgeOpensToastsAndClosesBackToThePageBeneath() throws Exception {
        NewWebViewActivity.loadUrl(RuntimeEnvironment.getApplication(), "https://app.example/m/index.html", "首页");
        NewWebViewActivity page = launch(NewWebViewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView beneath = page.findViewById(R.id.webView);
        // Opening another page starts a new web activity that carries the URL as its url extra.
        bridge(page).skipWebviewFunction("https://app.example/m/next.html", "下一页");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/m/next.html", next.getStringExtra("url"));
        NewWebViewActivity top = launch(NewWebViewActivity.class, next);

        fromPage(() -> bridge(top).showToastFunction("已保存"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Shows a dialog with this title and buttons; the positive button starts a page whose url
        // runs the "save" callback.
        fromPage(() -> bridge(top).showDialogFunction("保存这一页？", "确定", "取消", "save", ""));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        assertEquals("保存这一页？", shadowOf(asked).getTitle().toString());
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("javascript:javacalljswithargs('save()')",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        // Closing hands its path to the page beneath, which loads it.
        fromPage(() -> bridge(top).activityFinshFunction("https://app.example/m/done.html"));
        assertTrue(top.isFinishing());
        assertEquals("https://app.example/m/done.html", shadowOf(beneath).getLastLoadedUrl());

        bridge(page).skipWebviewFunction("https://app.example/m/next.html", "下一页");
        NewWebViewActivity again = launch(NewWebViewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With an empty path, the page beneath keeps the URL it loaded before.
        fromPage(() -> bridge(again).activityFinshFunction(""));
        assertEquals("https://app.example/m/done.html", shadowOf(beneath).getLastLoadedUrl());

        // Shows a toast and starts the login screen.
        fromPage(() -> bridge(page).skipLoginFunction());
        assertEquals("跳转到登录页", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }
}
