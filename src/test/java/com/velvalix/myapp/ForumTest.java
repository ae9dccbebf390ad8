/*
 * Robolectric tests drive the forum tab inside MainActivity, the topic page (ArticleActivity), the
 * topic search and the topic editor through real clicks and key events, then check rows, toasts
 * and started intents against the data the server returns. openForum launches the shell, opens the
 * tab and empties the queue of started activities. Then next turns the following started intent
 * into a launched activity, and row lays a list out so that a given position has a bound view. The
 * @Before step resets the launch time shared through ActivityToActivity, because that value
 * outlives each test. Tests that comment, like or write call loginDemo before they open anything.
 */
package com.velvalix.myapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velvalix.myapp.activity.ArticleActivity;
import com.velvalix.myapp.activity.ArticleSearchActivity;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.user.EditInputActivity;
import com.velvalix.myapp.fragment.OtherFragment;
import com.velvalix.myapp.fragment.TalkListFragment;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.utils.ActivityToActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum tab, a topic, the topic search and the topic editor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest extends AppTest {
    /**
     * Set by openForum and passed as the context to ActivityToActivity.goArticleActivity; it stays
     * null in a test that never calls openForum.
     */
    private MainActivity main;

    /**
     * likesAreStored also calls this directly before each of its two visits, because the second
     * launch comes within a second of the first.
     */
    @Before
    public void noRecentLaunch() {
        // goArticleActivity ignores a launch within 1 s of the last one; the field outlives tests.
        ActivityToActivity.Companion.setTime(Long.MIN_VALUE / 2);
    }

    /** Starts the shell and taps the forum tab. */
    private OtherFragment openForum() {
        main = launch(MainActivity.class);
        main.findViewById(R.id.tab_other).performClick();
        settle(300);
        // Drops any activity starts queued while the shell came up, so later next or nextStarted
        // calls see only starts caused by the test's own taps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The tab is found by type among the activity's fragments, and the first OtherFragment
        // wins.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OtherFragment) {
                return (OtherFragment) f;
            }
        }
        throw new AssertionError("no forum tab");
    }

    /**
     * Child page 0 is the TalkListFragment that llTag2 fills in the order and editor tests. Each
     * call looks the view up again, so a poll always sees the current list.
     */
    private static RecyclerView list(OtherFragment other) {
        return ((TalkListFragment) other.getFragments().get(0)).requireView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView rv, int i) {
        // The exact 480 by 8000 size is set again on every call, so rows added since the last
        // layout get view holders. A position that falls outside 8000 px has no holder, and
        // itemView then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Throws while the list has no adapter yet, which is why the order test checks getAdapter()
     * before counting page 1.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** Builds the activity that the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T next(Class<T> type) {
        // Starts can follow a network answer, so this waits for one to be queued before popping it
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is launched with the captured intent so that its extras, such as the topic
        // id, reach it.
        return launch(type, intent);
    }

    /**
     * The publish question in the editor goes ahead on the negative button of the latest
     * AlertDialog, not the positive one.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
    }

    private static void key(EditText et, int code) {
        // A down and an up event make one full key press. The settle that follows lets the editor
        // add or remove its rows.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle(300);
    }

    /** The forum tab lists the server's topics, loads the next page, then says there is no more. */
    @Test
    public void forumTabListsTopicsAndPages() {
        RecyclerView rv = list(openForum());
        // The first page holds 10 topics.
        waitFor(() -> count(rv) == 10);
        assertEquals("欢迎来到量子计算社区", text(row(rv, 0), R.id.tvTalkTitle));
        assertEquals("量子小助手", text(row(rv, 0), R.id.tvTalkName));
        // The list's parent is the SmartRefreshLayout that drives paging.
        SmartRefreshLayout refresh = (SmartRefreshLayout) rv.getParent();
        refresh.autoLoadMore();
        // The second page adds at least two topics. The third load then finds nothing and shows
        // the no-more toast.
        waitFor(() -> count(rv) >= 12);
        refresh.autoLoadMore();
        settle(500);
        assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
        row(rv, 0).performClick();
        // Tapping row 0 passes that topic to ArticleActivity, and its title matches the row's.
        assertEquals("欢迎来到量子计算社区", next(ArticleActivity.class).getCm().getTitle());
    }

    /** Switching the order both ways, a few seconds apart, fills each page with that order's list. */
    @Test
    public void switchingTheOrderBothWaysFillsEachPage() {
        OtherFragment other = openForum();
        // Page 0 and page 1 are the two order pages. The taps below are spaced 3.5 s apart.
        TalkListFragment page0 = (TalkListFragment) other.getFragments().get(0);
        TalkListFragment page1 = (TalkListFragment) other.getFragments().get(1);
        waitFor(() -> count(list(other)) == 10);
        other.requireView().findViewById(R.id.llTag2).performClick();
        settle(3500);
        other.requireView().findViewById(R.id.llTag1).performClick();
        RecyclerView rv1 = page1.requireView().findViewById(R.id.recyclerView);
        // Page 1 gets its adapter only after it is first filled, so the adapter is checked before
        // the count.
        waitFor(() -> rv1.getAdapter() != null && count(rv1) == 10);
        // llTag1 puts page 1 on order "1", and llTag2 below puts page 0 on order "0".
        assertEquals("1", page1.getOrderType());
        // Emptying page 0 first means the later wait for 10 items can only pass through a refill
        // after switching back, not through leftover rows.
        page0.getMList().clear();
        settle(3500);
        other.requireView().findViewById(R.id.llTag2).performClick();
        waitFor(() -> page0.getMList().size() == 10);
        assertEquals("0", page0.getOrderType());
    }

    /** A topic shows its body and replies; a comment is stored and listed. */
    @Test
    public void topicShowsBodyRepliesAndTakesAComment() {
        loginDemo();
        RecyclerView rv = list(openForum());
        waitFor(() -> count(rv) > 0);
        row(rv, 0).performClick();
        ArticleActivity a = next(ArticleActivity.class);
        TextView replies = a.findViewById(R.id.tvTalkCount);
        RecyclerView comments = a.findViewById(R.id.rvList);
        // The count "2" is one top-level comment plus its one nested reply, and that comment is
        // the list's only row.
        waitFor(() -> "2".equals(replies.getText().toString()) && count(comments) == 1);
        assertEquals("欢迎来到量子计算社区", ((TextView) a.findViewById(R.id.tvTalkTitle)).getText().toString());
        // The author's 1260 points are the app's fifth grade, 量子巨匠.
        assertEquals(R.drawable.ic_class5, shadowOf(((ImageView) a.findViewById(R.id.ivTalkTag)).getDrawable()).getCreatedFromResId());
        // The body reaches the WebView through loadData, so the test waits for data to arrive
        // before reading it.
        waitFor(() -> shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadData() != null);
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadData().data.contains("这里可以交流学习心得"));
        assertEquals("已报到，一起学习！", text(row(comments, 0), R.id.tvContent));
        assertEquals("欢迎欢迎", text(row(comments, 0), R.id.reply_item_content));

        a.findViewById(R.id.ivComment).performClick();
        // The latest dialog is the comment input that ivComment opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etDialogContent)).setText("我也来报到");
        d.findViewById(R.id.btnDialogSend).performClick();
        // After sending, the count goes from 2 to 3 and the rows from 1 to 2. The new comment is
        // row 0, so the newest is listed first.
        waitFor(() -> "3".equals(replies.getText().toString()) && count(comments) == 2);
        assertEquals("我也来报到", text(row(comments, 0), R.id.tvContent));
    }

    /** Liking a topic and a reply changes the counts that the server gives on the next visit. */
    @Test
    public void likesAreStored() {
        loginDemo();
        openForum();
        // Visit 0 sees one like on the topic and on its reply and taps both. Visit 1 must then see
        // 2 from the server, the value the taps stored.
        for (int visit = 0; visit < 2; visit++) {
            noRecentLaunch();
            ActivityToActivity.goArticleActivity(main, 5);
            ArticleActivity a = next(ArticleActivity.class);
            TextView topic = a.findViewById(R.id.tvArtZan);
            RecyclerView comments = a.findViewById(R.id.rvList);
            // The topic's like label is a fixed text, a space, then the count, so visit 0 expects
            // the text followed by " 1".
            String seen = "不错哦 " + (visit + 1);
            waitFor(() -> seen.equals(topic.getText().toString()) && count(comments) == 1);
            assertEquals(String.valueOf(visit + 1), text(row(comments, 0), R.id.tvZan));
            if (visit == 0) {
                a.findViewById(R.id.llArtZan).performClick();
                row(comments, 0).findViewById(R.id.llZan).performClick();
                // The label and the row count change to 2 at once on tap, with no wait. The settle
                // afterwards gives the requests time to finish before the activity is left.
                assertEquals("不错哦 2", topic.getText().toString());
                assertEquals("2", text(row(comments, 0), R.id.tvZan));
                settle(500);
            }
        }
    }

    /** A topic without replies has no more to load. */
    @Test
    public void topicWithoutRepliesHasNoMoreToLoad() {
        openForum();
        ActivityToActivity.goArticleActivity(main, 3);
        ArticleActivity a = next(ArticleActivity.class);
        waitFor(() -> "0".equals(((TextView) a.findViewById(R.id.tvTalkCount)).getText().toString()));
        // Lets the first load finish, and the reset below drops its toasts, so the assertion sees
        // only the toast from this load-more.
        settle(500);
        ShadowToast.reset();
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore();
        settle(500);
        assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
    }

    /** Logged out, writing, commenting and liking lead to the login screen. */
    @Test
    public void loggedOutActionsAskForLogin() {
        OtherFragment other = openForum();
        other.requireView().findViewById(R.id.ivEditTalk).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        // No loginDemo runs in this test, so topic 1 is opened as a logged-out user. Each action
        // below should queue a LoginActivity start instead of acting.
        ActivityToActivity.goArticleActivity(main, 1);
        ArticleActivity a = next(ArticleActivity.class);
        a.findViewById(R.id.ivComment).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        a.findViewById(R.id.llArtZan).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    /** A search lists the matching topics with their authors and keeps the keys in the history. */
    @Test
    public void searchListsMatchesAndKeepsHistory() {
        openForum().requireView().findViewById(R.id.llSearch).performClick();
        ArticleSearchActivity s = next(ArticleSearchActivity.class);
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        ((EditText) s.findViewById(R.id.etInput)).setText("入门");
        s.findViewById(R.id.tvBtn).performClick();
        // "入门" matches two topics, listed in the order asserted below.
        waitFor(() -> count(rv) == 2);
        assertEquals("推荐几本入门书", text(row(rv, 0), R.id.tvTalkTitle));
        assertEquals("李同学", text(row(rv, 0), R.id.tvTalkName));
        assertEquals("量子纠错入门", text(row(rv, 1), R.id.tvTalkTitle));

        ((EditText) s.findViewById(R.id.etInput)).setText("没有这个话题");
        s.findViewById(R.id.tvBtn).performClick();
        waitFor(() -> count(rv) == 0);
        // A key with no match empties the list and shows the llEmpty view.
        assertEquals(View.VISIBLE, s.findViewById(R.id.llEmpty).getVisibility());

        // A new search activity shows the history. Both keys are there, with the earlier key,
        // "入门", as the first child.
        FlexboxLayout history = launch(ArticleSearchActivity.class).findViewById(R.id.flContent);
        assertEquals(2, history.getChildCount());
        assertEquals("入门", ((TextView) history.getChildAt(0)).getText().toString());
    }

    /** A topic with a title, a paragraph and a picture (cropped, uploaded) is posted and heads the newest-first list. */
    @Test
    public void newTopicIsPostedAndListed() throws Exception {
        loginDemo();
        OtherFragment other = openForum();
        other.requireView().findViewById(R.id.ivEditTalk).performClick();
        EditInputActivity e = next(EditInputActivity.class);
        ((EditText) e.findViewById(R.id.tvTitle)).setText("贝尔态实验记录");
        // Tapping the body area creates the first paragraph row, which is child 0.
        e.findViewById(R.id.viewClick).performClick();
        settle(300);
        LinearLayout rows = e.findViewById(R.id.llContent);
        ((EditText) rows.getChildAt(0)).setText("两个比特纠缠了。");
        e.findViewById(R.id.ivBtnPic).performClick();
        pickAndCrop(e, photo(Color.GREEN));
        // The cropped picture becomes a second row. Its tag holds the local file path, which is
        // compared with the served bytes at the end.
        waitFor(() -> rows.getChildCount() == 2);
        String picture = (String) rows.getChildAt(1).getTag();
        // The network is down: the picture's upload fails, its loading dialog goes, the topic stays.
        serverDown(true);
        // The first attempt publishes while the server is down and must fail without closing the
        // editor.
        e.findViewById(R.id.title_right_tv).performClick();
        confirm();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(e.mProgressDialog.isShowing());
        assertFalse(e.isFinishing());
        serverDown(false);
        e.findViewById(R.id.title_right_tv).performClick();
        confirm();
        // The second attempt, with the server back, ends with the editor finishing and a success
        // toast.
        waitFor(e::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = list(other);
        // llTag2 lists page 0 newest first. The wait lays the rows out again on each poll until
        // the new title heads the list.
        other.requireView().findViewById(R.id.llTag2).performClick();
        waitFor(() -> count(rv) > 0 && "贝尔态实验记录".equals(text(row(rv, 0), R.id.tvTalkTitle)));
        String content = ((TalkListFragment) other.getFragments().get(0)).getMList().get(0).getContent();
        // The topic's stored content must hold the uploaded picture's URL.
        Matcher uploaded = Pattern.compile("https://files\\.example/files/u\\d+\\.png").matcher(content);
        assertTrue(content, uploaded.find());
        // The bytes served at that URL equal the local cropped file, so the upload carried that
        // exact file.
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), served(uploaded.group()));
    }

    /** No title or no paragraph is refused before any request; an empty row deletes itself. */
    @Test
    public void editorRefusesIncompleteTopicAndDeletesTheRightRow() {
        loginDemo();
        EditInputActivity e = launch(EditInputActivity.class);
        // With nothing entered, the title toast comes first, so the title is checked before the
        // paragraphs.
        e.findViewById(R.id.title_right_tv).performClick();
        confirm();
        assertEquals("输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.tvTitle)).setText("标题");
        e.findViewById(R.id.title_right_tv).performClick();
        confirm();
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the editor open.
        assertFalse(e.isFinishing());

        // Enter twice in row a: a, c, b. Backspace in the empty row b must delete b, not c.
        LinearLayout rows = e.findViewById(R.id.llContent);
        e.findViewById(R.id.viewClick).performClick();
        settle(300);
        EditText a = (EditText) rows.getChildAt(0);
        // Bold on, then off again: the row is back to the normal style.
        e.findViewById(R.id.ivBtnB).performClick();
        // ivBtnB toggles bold on the focused row, and a second tap sets the typeface back to
        // NORMAL.
        assertTrue(a.getTypeface().isBold());
        e.findViewById(R.id.ivBtnB).performClick();
        assertEquals(Typeface.NORMAL, a.getTypeface().getStyle());
        a.setText("a");
        // The first Enter in a inserts b right after it, as child 1.
        key(a, KeyEvent.KEYCODE_ENTER);
        EditText b = (EditText) rows.getChildAt(1);
        // The second Enter in a inserts c right after a. That pushes b to index 2 and leaves the
        // order a, c, b.
        key(a, KeyEvent.KEYCODE_ENTER);
        ((EditText) rows.getChildAt(1)).setText("c");
        // DEL in the empty row b removes b itself. Two rows are left, a then c.
        key(b, KeyEvent.KEYCODE_DEL);
        assertEquals(2, rows.getChildCount());
        assertEquals("c", ((EditText) rows.getChildAt(1)).getText().toString());
    }
}
