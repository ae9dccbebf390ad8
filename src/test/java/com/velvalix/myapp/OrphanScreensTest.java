package com.velvalix.myapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velvalix.myapp.fragment.CourseItemCodeFragment;
import com.velvalix.myapp.fragment.CourseItemExpandableFragment;
import com.velvalix.myapp.ui.CourseDetailActivity;
import com.velvalix.myapp.ui.DetailControVediolActivity;
import com.velvalix.myapp.ui.HomePageActivity;
import com.velvalix.myapp.ui.MineMessageActivity;
import com.velvalix.myapp.ui.NewWebViewActivity;
import com.velvalix.myapp.view.webViewJs.MyJavascriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J30 to J34: the screens and parts that nothing opens yet, each started on its own. */
public class OrphanScreensTest extends AppTest {

    static View findText(View view, String text) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        return find(view, text);
    }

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
        return findText(root, text);
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void homePageShowsItsFourLessons() {
        HomePageActivity activity = launch(HomePageActivity.class);
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        shows(activity, "1.4 量子十问（下）");
    }

    @Test
    public void messageTabsSwitchBetweenTheServersLists() {
        loginDemo();
        MineMessageActivity activity = launch(MineMessageActivity.class);
        shows(activity, "欢迎使用");
        activity.findViewById(R.id.ll_message_zan).performClick();
        settle(300);
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(1));
    }

    @Test
    public void olderVideoPageShowsTheVideoAndItsCatalogue() {
        loginDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailControVediolActivity.class)
                .putExtra("VID", "1001");
        DetailControVediolActivity activity = launch(DetailControVediolActivity.class, intent);
        waitFor(() -> "什么是量子比特".equals(activity.getTitleText()));
        activity.<android.support.v4.view.ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        shows(activity, "什么是量子比特");
    }

    @Test
    public void courseFragmentsListTheirBlockAndOpenTheDetail() {
        FragmentActivity host = host(CourseItemCodeFragment.newInstance("1"));
        RecyclerView list = host.findViewById(R.id.rv_item_course);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        shows(host, "什么是量子比特");

        FragmentActivity tree = host(new CourseItemExpandableFragment());
        tree.<android.widget.ExpandableListView>findViewById(R.id.elv_course).expandGroup(0);
        shows(tree, "算法0").performClick();
        assertEquals(CourseDetailActivity.class.getName(), nextStarted());
    }

    @Test
    public void javascriptBridgeOpensAnotherPage() {
        NewWebViewActivity.loadUrl(RuntimeEnvironment.getApplication(), "https://app.example/m/index.html", "首页");
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewWebViewActivity page = launch(NewWebViewActivity.class, first);
        MyJavascriptInterface bridge = (MyJavascriptInterface) shadowOf(
                (android.webkit.WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
        bridge.skipWebviewFunction("https://app.example/m/next.html", "下一页");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/m/next.html", next.getStringExtra("url"));
    }
}
