package com.velvalix.myapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.user.IntegralExplainActivity;
import com.velvalix.myapp.activity.user.MyCertificateActivity;
import com.velvalix.myapp.activity.user.MyCollectActivity;
import com.velvalix.myapp.activity.user.MyIntegralActivity;
import com.velvalix.myapp.activity.user.MyMedalActivity;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.fragment.MedalFragment;
import com.velvalix.myapp.fragment.MineFragment;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.utils.Utils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, run in order on the demo account (200 points, one collected video). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MineTest extends AppTest {

    /** The main screen on its Mine tab, and the tab's fragment view. */
    private static View mineTab() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        // Gives the tab switch time to add the fragment before it is looked up.
        settle(500);
        return fragment(main, MineFragment.class).getView();
    }

    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // Returns the first fragment of that type. An AssertionError is thrown when none is
        // attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Clicks the n-th entry of the Mine tab's grid and starts the activity that it opened. */
    private static <T extends Activity> T entry(View mine, int n, Class<T> type) {
        RecyclerView grid = mine.findViewById(R.id.recyclerView);
        // getChildAt counts attached child views, not adapter positions, so n must be a cell that
        // is laid out on screen.
        grid.getChildAt(n).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks that the tap started the expected screen before launching it with that intent.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int image(View v, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void toast(String expected) {
        // Waits until the latest toast carries exactly this text.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j21_headerShowsUserAndSignsInOncePerDay() {
        loginDemo();
        View mine = mineTab();
        // The name appears once the user's data has loaded.
        waitFor(() -> "演示学员".equals(text(mine, R.id.tvMineName)));
        assertEquals("200", text(mine, R.id.tvIntegral));
        assertEquals(R.drawable.ic_sign, image(mine, R.id.ivMineSign));

        mine.findViewById(R.id.ivMineSign).performClick();
        toast("签到成功");
        // Signing in adds 10 points: 200 becomes 210, and the icon switches to the signed state.
        waitFor(() -> "210".equals(text(mine, R.id.tvIntegral)));
        assertEquals(R.drawable.ic_has_sign, image(mine, R.id.ivMineSign));

        // A second sign-in the same day only shows a toast. After the settle the score is still
        // 210.
        mine.findViewById(R.id.ivMineSign).performClick();
        toast("你今天已经签到了哦");
        settle(500);
        assertEquals("210", text(mine, R.id.tvIntegral));
    }

    @Test
    public void j21b_loggedOutHeaderAndEntriesOpenLogin() {
        // Not logged in here, so the header shows its placeholder name and "-" for points.
        View mine = mineTab();
        waitFor(() -> "现在登录，免费学".equals(text(mine, R.id.tvMineName)));
        assertEquals("-", text(mine, R.id.tvIntegral));
        mine.findViewById(R.id.llIntegral).performClick();
        // Logged out, both the points area and the first grid cell start the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted());
        ((RecyclerView) mine.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void j22_pointsListShowsTheSignInAndTheRules() {
        loginDemo();
        View mine = mineTab();
        mine.findViewById(R.id.llIntegral).performClick();
        MyIntegralActivity points = launch(MyIntegralActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView list = points.findViewById(R.id.recyclerView);
        // Three records are expected, the first being j21's sign-in.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(480, 2000);
        list.layout(0, 0, 480, 2000);
        View first = list.getChildAt(0);
        assertEquals("每日签到", text(first, R.id.tvState));
        assertEquals("+10", text(first, R.id.tvScore));

        points.findViewById(R.id.tvIntegralTag2).performClick();
        settle(1000);
        // The second tab lists no records.
        assertEquals(0, list.getAdapter().getItemCount());

        points.findViewById(R.id.title_right_tv).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntegralExplainActivity.class.getName(), next.getComponent().getClassName());
        IntegralExplainActivity rules = launch(IntegralExplainActivity.class, next);
        // The rules screen lists 18 items.
        assertEquals(18, ((RecyclerView) rules.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    @Test
    public void j23_medalExchangedWithEnoughPointsOnly() {
        loginDemo();
        View mine = mineTab();
        MyMedalActivity medals = entry(mine, 0, MyMedalActivity.class);
        View page = fragment(medals, MedalFragment.class).getView();
        // res[0][1] is the icon ivP2 shows before the exchange, and res[0][2] the one it shows
        // after.
        int[][] res = Utils.getMedals().toArray(new int[0][]);
        assertEquals(res[0][1], image(page, R.id.ivP2));

        page.findViewById(R.id.llStar2).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one that confirms the exchange here.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toast("获取成功");
        waitFor(() -> image(page, R.id.ivP2) == res[0][2]);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.tvShareCancel).performClick();
        // The exchange leaves 30 points.
        waitFor(() -> "30".equals(User.init().getBean().score));

        // Not enough points left for the next medal; the combined medal needs all five.
        ShadowAlertDialog.reset();
        page.findViewById(R.id.llStar6).performClick();
        toast("你还没有足够的积分哦");
        page.findViewById(R.id.llStar1).performClick();
        toast("你需要集齐其他五个勋章才能兑换");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // ivP6 keeps its res[1][0] icon because that medal was not exchanged.
        assertEquals(res[1][0], image(page, R.id.ivP6));
        // An owned medal only opens its share card again.
        page.findViewById(R.id.llStar2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != share && ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void j24_certificateClaimedOnceThenShared() {
        loginDemo();
        View mine = mineTab();
        MyCertificateActivity cert = entry(mine, 1, MyCertificateActivity.class);
        cert.findViewById(R.id.title_right_tv).performClick();
        // Sharing before claiming is refused.
        toast("请先获取证书，然后分享");

        cert.findViewById(R.id.tvGetCert).performClick();
        toast("获取成功,正在刷新");
        // Once claimed, the user's certificateMap holds a JSON array containing the certificate's
        // name.
        waitFor(() -> User.init().getBean().certificateMap.startsWith("[{"));
        assertTrue(User.init().getBean().certificateMap.contains("\"name\":\"量子计算入门证书\""));
        cert.findViewById(R.id.tvGetCert).performClick();
        // A second claim is refused.
        toast("证书已经获得");

        cert.findViewById(R.id.title_right_tv).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.tvShareWechat).performClick();
        toast("分享成功");
        // Sharing closes the dialog after the success toast.
        assertFalse(share.isShowing());
    }

    @Test
    public void j25_collectionListsAndUncollects() {
        loginDemo();
        View mine = mineTab();
        MyCollectActivity collect = entry(mine, 2, MyCollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.recyclerView);
        // The demo account has one collected video.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(480, 2000);
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(0);
        assertEquals("叠加与纠缠", text(row, R.id.tvTitle));

        row.findViewById(R.id.tvBtn).performClick();
        // The negative button confirms removing the item from the collection.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(500);
        assertEquals(0, list.getAdapter().getItemCount());

        // A fresh screen also finds nothing and shows the empty view, so the removal reached the
        // server and was not only local.
        MyCollectActivity again = launch(MyCollectActivity.class);
        waitFor(() -> again.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
