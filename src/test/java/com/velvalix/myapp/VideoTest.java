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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.velvalix.myapp.activity.LectureurlActivity;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.fragment.video.CatalogFragment;
import com.velvalix.myapp.fragment.video.DetailFragment;
import com.velvalix.myapp.fragment.video.DiscussFragment;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;
import com.velvalix.myapp.ui.AnSwerPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 (the video page) and J15 (its comments), against the stand-in server. */
public class VideoTest extends AppTest {

    private static PlayVideoActivity open(String vid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("VID", vid);
        PlayVideoActivity a = launch(PlayVideoActivity.class, i);
        waitFor(() -> tab(a, DetailFragment.class) != null && tab(a, CatalogFragment.class) != null);
        settle(300);
        return a;
    }

    private static View tab(PlayVideoActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The obj of a server answer, as the app's own client fetches it. */
    private static String post(String url, String... kv) {
        final String[] got = new String[1];
        RequestPost r = RequestPost.init().url(url);
        for (int i = 0; i < kv.length; i += 2) r.param(kv[i], kv[i + 1]);
        r.callBack(new StrCallback() {
            @Override
            public void success(String content) {
                got[0] = String.valueOf(content);
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    private static int commentCount(String vid) {
        return JSON.parseObject(post("https://courses.example/api/Tutorial/getReply.json",
                "forumTopicId", vid, "start", "0", "limit", "100")).getIntValue("totalRecords");
    }

    /** J14: details from the server, collect (the server lists it), share, catalogue, lecture, test. */
    @Test
    public void videoPageShowsDetailsCollectsAndListsCatalogue() {
        loginDemo();
        PlayVideoActivity a = open("1001");
        View details = tab(a, DiscussFragment.class);
        assertEquals("什么是量子比特", text(details, R.id.texttitle));
        assertEquals("量子比特与经典比特的区别", text(details, R.id.textcontent));
        assertEquals("101", text(details, R.id.playnum));
        assertEquals("2", text(details, R.id.collectnum));

        a.findViewById(R.id.vedio_collect).performClick();
        waitFor(() -> "3".equals(text(details, R.id.collectnum)));
        assertTrue(post("https://edu-portal.example/api/Tutorial/getCollect.json").contains("\"videoId\":\"1001\""));

        a.findViewById(R.id.vedio_share).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());

        details.findViewById(R.id.ArticleLectureurl).performClick();
        Intent lecture = shadowOf(a).getNextStartedActivity();
        assertEquals(LectureurlActivity.class.getName(), lecture.getComponent().getClassName());
        assertEquals("https://app.example/files/lecture.html", lecture.getStringExtra("articleLectureurl"));
        details.findViewById(R.id.testpro).performClick();
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(AnSwerPage.class.getName(), test.getComponent().getClassName());
        assertEquals("1001", test.getStringExtra("VID"));

        RecyclerView list = tab(a, CatalogFragment.class).findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View chapter = list.getChildAt(0);
        assertTrue(text(chapter, R.id.tv).contains("量子计算基础"));
        chapter.findViewById(R.id.rel_list).performClick();
        waitFor(() -> ((LinearLayout) list.getChildAt(0).findViewById(R.id.linadd)).getChildCount() == 2);
        LinearLayout videos = list.getChildAt(0).findViewById(R.id.linadd);
        assertEquals("什么是量子比特", text(videos.getChildAt(0), R.id.addview_title));
        assertEquals("叠加与纠缠", text(videos.getChildAt(1), R.id.addview_title));
        videos.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("1002", next.getStringExtra("VID"));
    }

    /** J15: the comments tab lists the server's comments; a posted one is listed with the count raised. */
    @Test
    public void commentIsPostedAndListed() {
        loginDemo();
        PlayVideoActivity a = open("1003");
        View comments = tab(a, DetailFragment.class);
        int before = commentCount("1003");
        waitFor(() -> text(comments, R.id.classcomm_num).equals("(" + before + "条评论)"));

        comments.findViewById(R.id.detail_page_do_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.dialog_comment_et)).setText("第一条评论");
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
        waitFor(() -> text(comments, R.id.classcomm_num).equals("(" + (before + 1) + "条评论)"));
        ExpandableListView lv = comments.findViewById(R.id.detail_page_lv_comment);
        assertEquals("第一条评论", ((com.velvalix.myapp.bean.DiscussBean) lv.getExpandableListAdapter().getGroup(0)).content);
        assertEquals(before + 1, commentCount("1003"));
    }

    /** J15: an empty comment is refused without a request. */
    @Test
    public void emptyCommentIsRefused() {
        loginDemo();
        PlayVideoActivity a = open("1002");
        View comments = tab(a, DetailFragment.class);
        int before = commentCount("1002");
        comments.findViewById(R.id.detail_page_do_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.dialog_comment_et)).setText("   ");
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
        settle(500);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, commentCount("1002"));
    }
}
