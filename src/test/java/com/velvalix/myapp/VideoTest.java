/*
 * Drives the video page, its tab fragments, comment dialogs and the answer page under Robolectric,
 * then checks both what the screens show and what the server reports back. page builds the
 * activity for one video id and waits until the detail and catalogue tab views exist, and tab
 * finds a fragment's view by type. post sends a request through the app's own RequestPost client
 * and blocks until its success callback fires, so tests can read server state after a click.
 * waitFor, settle, launch, loginDemo, serverDown and nextStarted are inherited from AppTest.
 */
package com.velvalix.myapp;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.velvalix.myapp.activity.LectureurlActivity;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.bean.State;
import com.velvalix.myapp.bean.DiscussBean;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.utils.SampleControlVideo;
import com.velvalix.myapp.manager.DbManager;
import com.velvalix.myapp.ui.LoginActivity;
import android.widget.RadioGroup;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import android.os.Looper;
import com.velvalix.myapp.fragment.video.CatalogFragment;
import com.velvalix.myapp.fragment.video.DetailFragment;
import com.velvalix.myapp.fragment.video.DiscussFragment;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;
import com.velvalix.myapp.ui.AnSwerPage;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video page and its comments, against the stand-in server. */
public class VideoTest extends AppTest {

    /**
     * Builds the activity with the video id as the VID extra and runs it through create, start and
     * resume. It then polls until both the DetailFragment and CatalogFragment views exist and lets
     * 300 ms more settle. The controller is returned so a test can pause, stop and destroy the
     * activity later.
     */
    private static ActivityController<PlayVideoActivity> page(String vid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("VID", vid);
        ActivityController<PlayVideoActivity> c = Robolectric.buildActivity(PlayVideoActivity.class, i).setup();
        PlayVideoActivity a = c.get();
        waitFor(() -> tab(a, DetailFragment.class) != null && tab(a, CatalogFragment.class) != null);
        settle(300);
        return c;
    }

    /**
     * For tests that need only the activity and not its lifecycle controller.
     */
    private static PlayVideoActivity open(String vid) {
        return page(vid).get();
    }

    /**
     * Returns the view of the first attached fragment of the given type. It returns null while no
     * such fragment is attached or its view is not created yet, and page polls on that null.
     */
    private static View tab(PlayVideoActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    /**
     * Reads a TextView's shown text by id, from an activity or, in the overload below, from a
     * subtree such as a list row. The cast throws ClassCastException if the id names another kind
     * of view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The obj of a server answer, as the app's own client fetches it. */
    private static String post(String url, String... kv) {
        // A one-element array lets the anonymous callback hand the answer back to this method. It
        // stays null until success runs.
        final String[] got = new String[1];
        RequestPost r = RequestPost.init().url(url);
        // Arguments come as name, value pairs: post(url, "type", "1") sets the parameter type to
        // 1. An odd count reads past the end of kv and throws.
        for (int i = 0; i < kv.length; i += 2) r.param(kv[i], kv[i + 1]);
        r.callBack(new StrCallback() {
            @Override
            public void success(String content) {
                // String.valueOf turns a null content into the text "null", so the wait still
                // ends.
                got[0] = String.valueOf(content);
            }
        });
        // No failure callback is set, so only a success can make this condition true.
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** The newest row of the user's points list. */
    private static com.alibaba.fastjson.JSONObject newestPoints() {
        // Index 0 of the score-list array is taken as the newest row, so these checks rely on the
        // server listing newest first. An empty list makes getJSONObject(0) throw.
        return JSON.parseArray(post(Constants.URL_SCORE_LIST, "type", "1")).getJSONObject(0);
    }

    /**
     * Asks for up to 100 comments from the start but reads totalRecords, the server's own count,
     * not the number of rows returned. The count therefore stays right past 100 comments.
     */
    private static int commentCount(String vid) {
        return JSON.parseObject(post("https://courses.example/api/Tutorial/getReply.json",
                "forumTopicId", vid, "start", "0", "limit", "100")).getIntValue("totalRecords");
    }

    /** Details from the server, collect (the server lists it), share, catalogue, lecture, test. */
    @Test
    public void videoPageShowsDetailsCollectsAndListsCatalogue() {
        // Logs in first, because collecting needs a session, as playPositionIsKeptAndResumed shows
        // for a logged-out user.
        loginDemo();
        PlayVideoActivity a = open("1003");
        // In these tests the DiscussFragment view holds the title, text and counts, while the
        // DetailFragment view holds the comment list.
        View details = tab(a, DiscussFragment.class);
        assertEquals("第一个量子程序", text(details, R.id.texttitle));
        assertEquals("用量子门搭一个电路", text(details, R.id.textcontent));
        assertEquals("135", text(details, R.id.playnum));
        assertEquals("4", text(details, R.id.collectnum));

        a.findViewById(R.id.vedio_collect).performClick();
        // The collect count goes from 4 to 5 only once the asynchronous request answers, hence the
        // polling.
        waitFor(() -> "5".equals(text(details, R.id.collectnum)));
        // Reads the server's own collect list to confirm that video 1003 was stored, not only that
        // the shown number changed.
        assertTrue(post("https://edu-portal.example/api/Tutorial/getCollect.json").contains("\"videoId\":\"1003\""));
        a.findViewById(R.id.vedio_collect).performClick();
        // A second collect of the same video is expected to answer at once with the
        // already-collected toast.
        assertEquals("您已经收藏过啦", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.vedio_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Each newestPoints call makes a fresh request. The wait repeats it until the newest row
        // is the share entry, and the next line checks that this row awarded +10.
        waitFor(() -> "课程分享".equals(newestPoints().getString("detail")));
        assertEquals("+10", newestPoints().getString("addscore"));

        details.findViewById(R.id.ArticleLectureurl).performClick();
        // Robolectric records started intents without launching them. So the lecture intent is
        // launched by hand, and the URL its WebView last loaded is checked.
        Intent lecture = shadowOf(a).getNextStartedActivity();
        assertEquals(LectureurlActivity.class.getName(), lecture.getComponent().getClassName());
        LectureurlActivity shown = launch(LectureurlActivity.class, lecture);
        assertEquals("https://app.example/files/lecture.html",
                shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());
        details.findViewById(R.id.testpro).performClick();
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(AnSwerPage.class.getName(), test.getComponent().getClassName());
        // The test button opens the answer page for this same video, passing the id on as VID.
        assertEquals("1003", test.getStringExtra("VID"));

        RecyclerView list = tab(a, CatalogFragment.class).findViewById(R.id.recyclerview);
        // Four catalogue items arrive asynchronously.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Rows exist as child views only after layout, so the list is measured and laid out by
        // hand at 480 by 2000 pixels before getChildAt(0) is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View chapter = list.getChildAt(0);
        assertTrue(text(chapter, R.id.tv).contains("量子计算基础"));
        chapter.findViewById(R.id.rel_list).performClick();
        // Clicking the chapter fills its linadd container with one view per video, two here. The
        // row is fetched again on each poll.
        waitFor(() -> ((LinearLayout) list.getChildAt(0).findViewById(R.id.linadd)).getChildCount() == 2);
        LinearLayout videos = list.getChildAt(0).findViewById(R.id.linadd);
        assertEquals("什么是量子比特", text(videos.getChildAt(0), R.id.addview_title));
        assertEquals("叠加与纠缠", text(videos.getChildAt(1), R.id.addview_title));
        videos.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The second video row starts the player for video 1002, as the new intent's VID shows.
        assertEquals("1002", next.getStringExtra("VID"));
    }

    /** Comments listed with their nested reply; a posted comment and a reply are stored and listed. */
    @Test
    public void commentsAreListedPostedAndAnswered() {
        loginDemo();
        PlayVideoActivity a = open("1002");
        View comments = tab(a, DetailFragment.class);
        // The expected header number comes from the server rather than a constant, so the check
        // holds whatever comments video 1002 already has.
        int before = commentCount("1002");
        // The header reads the count inside parentheses: with one comment it shows (1条评论).
        waitFor(() -> text(comments, R.id.classcomm_num).equals("(" + before + "条评论)"));
        ExpandableListView lv = comments.findViewById(R.id.detail_page_lv_comment);
        // One top-level comment, whose single nested reply appears as its one child row.
        assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
        assertEquals("纠缠这一段要多看几遍", group(lv, 0).content);
        assertEquals("可以配合第二节的练习一起看", group(lv, 0).replyList.get(0).content);
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));

        comments.findViewById(R.id.detail_page_do_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.dialog_comment_et)).setText("第一条评论");
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
        waitFor(() -> text(comments, R.id.classcomm_num).equals("(" + (before + 1) + "条评论)"));
        // The new comment is expected at group 0, so the list runs newest first. It has no replies
        // yet, and the older comment moves to group 1.
        assertEquals("第一条评论", group(lv, 0).content);
        assertEquals(0, lv.getExpandableListAdapter().getChildrenCount(0));

        // With the network down the reply is neither listed nor called a success.
        int replies = lv.getExpandableListAdapter().getChildrenCount(1);
        serverDown(true);
        reply(lv, 1, "我也这么觉得");
        // The reply goes unlisted on failure, and showedToast looks at every toast shown in the
        // test, so a success toast at any point would fail it.
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(replies, lv.getExpandableListAdapter().getChildrenCount(1));
        assertFalse(ShadowToast.showedToast("回复成功"));
        serverDown(false);
        // The same reply is sent again once the network is back.
        reply(lv, 1, "我也这么觉得");
        // The server count grows by 2, one for the new comment and one for this reply. So replies
        // are counted as records of the same topic.
        waitFor(() -> commentCount("1002") == before + 2);
        waitFor(() -> lv.getExpandableListAdapter().getChildrenCount(1) == replies + 1);
        // The new reply is expected at the end of group 1's replyList.
        assertEquals("我也这么觉得", group(lv, 1).replyList.get(group(lv, 1).replyList.size() - 1).content);
        // The server keeps reply text under repdcontent, which is checked in its raw answer.
        assertTrue(post("https://courses.example/api/Tutorial/getReply.json", "forumTopicId", "1002")
                .contains("\"repdcontent\":\"我也这么觉得\""));
    }

    private static void reply(ExpandableListView lv, int group, String text) {
        // Opens a comment's reply dialog by clicking its group row. The group index is packed into
        // an expandable-list position and turned into a flat row position, and the same index is
        // passed as the item id. The text is then typed into the latest dialog and sent.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.dialog_comment_et)).setText(text);
        reply.findViewById(R.id.dialog_comment_bt).performClick();
    }

    private static DiscussBean group(ExpandableListView lv, int i) {
        // Groups are DiscussBean objects; the cast throws if the adapter holds another type.
        return (DiscussBean) lv.getExpandableListAdapter().getGroup(i);
    }

    /** An empty comment is refused without a request; a logged-out sender is sent to log in. */
    @Test
    public void emptyOrLoggedOutCommentIsRefused() {
        loginDemo();
        PlayVideoActivity a = open("1005");
        View comments = tab(a, DetailFragment.class);
        int before = commentCount("1005");
        comments.findViewById(R.id.detail_page_do_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.dialog_comment_et)).setText("   ");
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
        settle(500);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());

        // The account is cleared while the sheet is still open, so the login check must happen at
        // send time, not when the sheet opens.
        com.velvalix.myapp.bean.User.init().clearAccount();
        ((EditText) sheet.findViewById(R.id.dialog_comment_et)).setText("没登录");
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        loginDemo();
        // An unchanged server count shows that neither refused send reached the server.
        assertEquals(before, commentCount("1005"));
    }

    /** Past 100 comments, load-more adds the next page once (no overlap). */
    @Test
    public void loadMoreAddsTheNextPageOnce() {
        loginDemo();
        int[] done = {0};
        // Posts 103 top-level comments (parentId 0) straight through the client, each with its own
        // numbered text. The page opens only after all 103 callbacks have counted up, so its first
        // load sees every comment.
        for (int n = 0; n < 103; n++) {
            RequestPost.init().url("https://courses.example/api/Tutorial/addEduTutorialReply.json")
                    .param("forumTopicId", "1006").param("parentId", "0").param("content", "评论" + n)
                    .callBack(new StrCallback() {
                        @Override
                        public void success(String content) {
                            done[0]++;
                        }
                    });
        }
        waitFor(() -> done[0] == 103);
        View comments = tab(open("1006"), DetailFragment.class);
        ExpandableListView lv = comments.findViewById(R.id.detail_page_lv_comment);
        waitFor(() -> lv.getExpandableListAdapter() != null);
        // The first load shows 100 groups, one page.
        assertEquals(100, lv.getExpandableListAdapter().getGroupCount());
        SmartRefreshLayout refresh = comments.findViewById(R.id.refreshLayout);
        // autoLoadMore triggers the same load a pull-up would. The wait ends on any change, so the
        // next line catches a page added twice, which would show 106 groups, as well as a missing
        // page.
        refresh.autoLoadMore();
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() != 100);
        assertEquals(103, lv.getExpandableListAdapter().getGroupCount());
        Set<String> contents = new HashSet<>();
        // Every comment was posted with a distinct text, so 103 distinct contents mean no comment
        // is listed twice.
        for (int i = 0; i < 103; i++) {
            contents.add(group(lv, i).content);
        }
        assertEquals(103, contents.size());
    }

    /** The test page takes the chosen answers, refuses an unanswered one and shows the result. */
    @Test
    public void answerPageScoresTheChosenAnswers() {
        loginDemo();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnSwerPage.class).putExtra("VID", "1001");
        AnSwerPage p = launch(AnSwerPage.class, i);
        LinearLayout qs = p.findViewById(R.id.llQuestions);
        // The submit button is enabled only once the questions have loaded.
        waitFor(() -> p.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals("1. 一个量子比特可以处于哪种状态？", ((TextView) qs.getChildAt(0)).getText().toString());
        // Each question takes three children of llQuestions: a title, a RadioGroup of options and
        // a result text. Question 1 is children 0 to 2 and question 2 is children 3 to 5, so its
        // options are child 4.
        RadioGroup q1 = (RadioGroup) qs.getChildAt(1), q2 = (RadioGroup) qs.getChildAt(4);
        // Only question 1 is answered, with its third option, so the first submit must be refused.
        q1.getChildAt(2).performClick();
        p.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请完成所有题目", ShadowToast.getTextOfLatestToast());
        q2.getChildAt(1).performClick();
        p.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> p.findViewById(R.id.tvResult).getVisibility() == View.VISIBLE);
        // Question 1's third option counts as right and question 2's second option as wrong, which
        // gives 1 right out of 2.
        assertEquals("共2题，答对1题", text(p, R.id.tvResult));
        // Only the first line of each result text is compared; anything after the newline is
        // ignored.
        assertEquals("回答正确", ((TextView) qs.getChildAt(2)).getText().toString().split("\n")[0]);
        assertEquals("回答错误，正确答案：A", ((TextView) qs.getChildAt(5)).getText().toString().split("\n")[0]);
        // Finishing the test adds a 20-point row named after the video's title.
        assertEquals("完成项目检测：什么是量子比特 +20", newestPoints().getString("detail") + " " + newestPoints().getString("addscore"));
        // An answer index of ten or more names its own letter.
        assertEquals(State.K, State.getValue("10"));
    }

    /** Playing and collecting need a login, no test without questions; the watch position (at normal speed) is kept and resumed. */
    @Test
    public void playPositionIsKeptAndResumed() {
        // Uses page, not open, to keep the controller. No user is logged in yet.
        ActivityController<PlayVideoActivity> c = page("1004");
        SampleControlVideo player = c.get().findViewById(R.id.detail_player);
        player.getStartButton().performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        // Without a login, pressing start goes to the login page and the player stays in its
        // normal, not-playing state.
        assertEquals(SampleControlVideo.CURRENT_STATE_NORMAL, player.getCurrentState());
        c.get().findViewById(R.id.vedio_collect).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());

        loginDemo();
        tab(c.get(), DiscussFragment.class).findViewById(R.id.testpro).performClick();
        assertEquals("暂时还没有检测题目", ShadowToast.getTextOfLatestToast());
        // Video 1004 has no test questions, so the test button shows a toast and starts nothing.
        assertEquals(null, nextStarted());
        player.getStartButton().performClick();
        // Idling the main looper for 120 seconds advances the clock the playing player sees. The
        // kept position must therefore fall between 120000 and 125000 ms, which leaves room for
        // time spent before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        c.pause().stop();
        // The position is read from DbManager under the video id after pause and stop, which is
        // when the test expects it to have been stored.
        long kept = DbManager.queryTime("1004");
        assertTrue("kept " + kept, kept >= 120_000 && kept < 125_000);
        // The details fragment is captured before destroy so that the same object can be checked
        // afterwards. Destroy must unregister it from the default EventBus.
        Fragment detail = c.get().getSupportFragmentManager().getFragments().stream().filter(DiscussFragment.class::isInstance).findFirst().get();
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(detail));
        SampleControlVideo again = open("1004").findViewById(R.id.detail_player);
        again.getStartButton().performClick();
        // A fresh page for the same id must start exactly at the kept position.
        assertEquals(kept, again.getCurrentPositionWhenPlaying());
    }
}
