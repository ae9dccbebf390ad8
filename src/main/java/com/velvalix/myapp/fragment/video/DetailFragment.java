/*
 * Shows the discussion thread for one video passed in the arguments as a VedioBean, and lets the
 * user post comments, reply to a comment and add the video to a collection. initData reads the
 * bean and calls request(), which loads the first 100 comments, turns each comment's quoted reply
 * into its replyList and builds a fresh CommentExpandAdapter through initExpandableListView.
 * Load-more calls request(start), which appends the next page to commentsList and rebuilds the
 * adapter, with pageNo and totalPages shared by both loaders to track progress. Posting a comment
 * reloads from the first page, while a reply is added to the adapter in place once the server
 * accepts it.
 */
package com.velvalix.myapp.fragment.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.adapter.CommentExpandAdapter;
import com.velvalix.myapp.bean.DiscussBean;
import com.velvalix.myapp.bean.EntityListBean;
import com.velvalix.myapp.bean.RegisterBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.bean.VedioBean;
import com.velvalix.myapp.fragment.BaseFragmentNew;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.utils.Utils;
import com.velvalix.myapp.view.CommentExpandableListView;
import com.velvalix.myapp.view.jpush.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级评论页面
 */

public class DetailFragment extends BaseFragmentNew implements View.OnClickListener {
    private TextView bt_comment, classcomm_num;
    private ImageView collect_add;
    /**
     * Holds whichever bottom sheet was opened last, comment or reply; each submit handler
     * dismisses it through this field before sending.
     */
    private BottomSheetDialog dialog;
    private Activity activity;
    /**
     * The video whose vid is sent as forumTopicId in every comment request and as videoId when
     * collecting; it is set in initData.
     */
    private VedioBean bean;
    private SmartRefreshLayout refreshLayout;
    //刷新参数
    private int pageNo = 0;
    /**
     * Page count from the last server response; it starts at 0 like pageNo, so load-more requests
     * nothing until a first load has succeeded.
     */
    private int totalPages;
    private CommentExpandableListView expandableListView;


    /**
     * 列表
     */
    private List<DiscussBean> commentsList;
    /**
     * Replaced by a new instance on every call to initExpandableListView, so reply and comment
     * additions go to the adapter of the latest load.
     */
    private CommentExpandAdapter adapter;


    private Toolbar toolbar;
    private static final String TAG = "MainActivity";

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragmentcomm, null);


        collect_add = view.findViewById(R.id.collect_add);
        classcomm_num = view.findViewById(R.id.classcomm_num);
        expandableListView = (CommentExpandableListView) view.findViewById(R.id.detail_page_lv_comment);
        bt_comment = (TextView) view.findViewById(R.id.detail_page_do_comment);
        refreshLayout = view.findViewById(R.id.refreshLayout);


        bt_comment.setOnClickListener(v -> showCommentDialog());

        // Each tap sends its own collect request for the current bean.
        collect_add.setOnClickListener(v -> addCollect());

        return view;
    }


    @Override
    public void initData() {
        activity = getActivity();
        Bundle bundle = getArguments();
        // The fragment must be created with arguments holding a serializable VedioBean under the
        // key bean; when that value is missing no comments are loaded.
        bean = (VedioBean) bundle.getSerializable("bean");

        if (bean != null) {
            request();
        }

        // Ends any refresh indicator right away; the first page comes from request() above, not
        // from a pull-to-refresh.
        refreshLayout.finishRefresh();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Worked example: with totalPages 3, the first load sets pageNo to 1, so load-more
                // asks for offset 100, then 200 after pageNo becomes 2; once pageNo reaches 3 the
                // toast reports no more data.
                if (pageNo < totalPages) {
                    // The offset is pageNo pages of the limit (100) that every request asks for.
                    String start = Integer.toString(pageNo * 100);
                    request(start);
                } else {
                    ToastUtil.showToast("已经没有数据了");
                    // Only this branch ends the load-more animation without a request; the other
                    // branch relies on request(start)'s callbacks to end it.
                    refreshLayout.finishLoadMore();

                }

            }
        });
    }

    /**
     * Loads comments from offset 0 and replaces commentsList with the result. Each comment's
     * replyList is rebuilt to hold at most one entry, made from its repd* fields when repduserid
     * is set. It also sets pageNo to 1, and it runs again after a comment is posted.
     */
    private void request() {
        // The limit of 100 sent here must match the 100 used to compute offsets in onLoadMore, or
        // pages would overlap or skip comments.
        RequestPost.init()
                .url("https://courses.example/api/Tutorial/getReply.json")
                .param("start", "0")
                .param("limit", "100")
                .param("forumTopicId", bean.vid)
                .callBack(new BeanCallback<EntityListBean>(getActivity(), true) {
                    @Override
                    public void success(EntityListBean bean) {
                        // A null entityList leaves the previous list, pageNo and totalPages
                        // unchanged and shows nothing.
                        if (bean.entityList != null) {
                            commentsList = bean.entityList;
                            for (int i = 0; i < commentsList.size(); i++) {
                                // The list that came from the server is cleared before the rebuilt
                                // one replaces it, so only the reply built from the repd fields
                                // remains.
                                commentsList.get(i).replyList.clear();
                                List<DiscussBean> dataBeans = new ArrayList<>();
                                DiscussBean dataBean = new DiscussBean();
                                if (commentsList.get(i).repduserid != null) {
                                    dataBean.userface = commentsList.get(i).repduserface;
                                    dataBean.username = commentsList.get(i).repdusername;
                                    dataBean.content = commentsList.get(i).repdcontent;
                                    dataBeans.add(dataBean);
                                }
                                commentsList.get(i).replyList = dataBeans;
                            }
                            //获取评论数量
                            int postNum = bean.totalRecords;
                            //刷新参数
                            totalPages = bean.totalPages;
                            // This load replaced the list with its first page, so one page is
                            // loaded and the next load-more starts at offset 100.
                            pageNo = 1;
                            Logger.e("totalPages====>>>>", Integer.toString(totalPages));

                            // Rebuilds the adapter from scratch, so the list view shows exactly
                            // the newly loaded first page.
                            initExpandableListView(postNum, commentsList);
                        }
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        // Failure leaves the list as it was; unlike request(start), no refresh
                        // indicator is ended here.
                        ToastUtil.showToast("课程讨论列表请求失败");
                    }
                });
    }

    /**
     * Loads the page that begins at the given offset and appends it to commentsList, which
     * request() must already have filled; onLoadMore only calls this once totalPages is above
     * pageNo, which first happens in request()'s success.
     */
    private void request(String start) {
        RequestPost.init()
                .url("https://courses.example/api/Tutorial/getReply.json")
                .param("start", start)
                .param("limit", "100")
                .param("forumTopicId", bean.vid)
                .callBack(new BeanCallback<EntityListBean>(getActivity(), true) {
                    @Override
                    public void success(EntityListBean bean) {
                        // When entityList is null nothing is appended, pageNo stays, and this
                        // callback does not finish the load-more indicator.
                        if (bean.entityList != null) {
                            for (int i = 0; i < bean.entityList.size(); i++) {
                                List<DiscussBean> dataBeans = new ArrayList<>();
                                DiscussBean dataBean = new DiscussBean();
                                if (bean.entityList.get(i).repduserid != null) {
                                    dataBean.userface = bean.entityList.get(i).repduserface;
                                    dataBean.username = bean.entityList.get(i).repdusername;
                                    dataBean.content = bean.entityList.get(i).repdcontent;
                                    dataBeans.add(dataBean);
                                }
                                // Unlike request(), the server's replyList is replaced through
                                // setReplyList without clearing it first; each appended comment
                                // still ends with at most one reply built from its repd fields.
                                bean.entityList.get(i).setReplyList(dataBeans);
                                // Appends to the same list object the current adapter was built
                                // on; the adapter is then rebuilt over it just below.
                                commentsList.add(bean.entityList.get(i));
                            }


                            //获取评论数量
                            int postNum = bean.totalRecords;
                            // totalPages is refreshed from each page, so a changed comment count
                            // on the server moves the load-more limit.
                            totalPages = bean.totalPages;

                            // A fresh adapter over the whole grown list replaces the old one, and
                            // all groups are expanded again.
                            initExpandableListView(postNum, commentsList);

                            //刷新参数
                            pageNo = pageNo + 1;
                            // Both indicators are finished so whichever gesture started this load
                            // stops its animation.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        // super.failed runs the base callback's own failure handling before this
                        // fragment's toast and indicator reset.
                        super.failed(bean);
                        ToastUtil.showToast("课程讨论列表请求失败");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                    }
                });
    }


    /**
     * posCount is the server's totalRecords, not the size of commentsList, so the header can show
     * more than is loaded, e.g. 250 comments with 100 shown after the first page.
     */
    private void initExpandableListView(int posCount, List<DiscussBean> commentsList) {
        classcomm_num.setText("(" + posCount + "条评论)");
        // Hides the default expand arrow; groups are opened by code below instead.
        expandableListView.setGroupIndicator(null);
        adapter = new CommentExpandAdapter(getActivity(), commentsList);
        expandableListView.setAdapter(adapter);
        // 展开所有子项
        for (int i = 0; i < commentsList.size(); i++) {
            // Every group is expanded so each comment shows its reply, if any, without a tap.
            expandableListView.expandGroup(i);
        }

        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            Log.e(TAG, "onGroupClick: 当前的评论id>>>" + commentsList.get(groupPosition).id);
            showReplyDialog(groupPosition);
            // Returning true consumes the click, so tapping a comment opens the reply sheet and
            // does not collapse its group.
            return true;
        });

        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Returning false leaves child clicks to the list's default handling.
            return false;
        });


        expandableListView.setOnGroupExpandListener(groupPosition -> {

        });


    }


    //返回事件可点击
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here, closing the host activity; other items go
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the comment entry view is handled; clicks on any other view do nothing here.
        switch (v.getId()) {
            case R.id.detail_page_do_comment:
                /**
                 * 点击后弹出底部对话框，让用户输入评论
                 */
                showCommentDialog();
                break;
        }
    }


    /**
     * 点击底部评论按钮后弹出的底部对话框
     */
    private void showCommentDialog() {
        // A new sheet is built on each tap and stored in dialog, replacing the reference to any
        // earlier one.
        dialog = new BottomSheetDialog(getActivity());
        View commentView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_dialog_layout, null);
        final EditText commentText = (EditText) commentView.findViewById(R.id.dialog_comment_et);
        final Button bt_comment = (Button) commentView.findViewById(R.id.dialog_comment_bt);
        dialog.setContentView(commentView);
        /**
         * 解决bsd显示不全的情况
         */
        View parent = (View) commentView.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // measure(0, 0) passes UNSPECIFIED specs and yields the layout's natural height, which
        // becomes the peek height so the whole input row shows instead of being cut off.
        commentView.measure(0, 0);
        behavior.setPeekHeight(commentView.getMeasuredHeight());

        bt_comment.setOnClickListener(v -> {
            // Guests are sent to LoginActivity and the sheet stays open with their text.
            if (!User.init().isLogin()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }

            String commentContent = commentText.getText().toString().trim();

            // The character check runs before the emptiness check, so input with one flagged
            // character is rejected even when other text is present.
            if (noContainsEmoji(commentContent)) {
                ToastUtil.showToast("暂不支持表情，请输入汉字、英文或数字");
                return;
            }


            // Content was trimmed above, so whitespace-only input counts as empty.
            if (!TextUtils.isEmpty(commentContent)) {


                //发表评论
                dialog.dismiss();

                DiscussBean dataBean = new DiscussBean();
                dataBean.username = User.init().getName();
                dataBean.content = commentContent;
                dataBean.addtime = Utils.getNowTime();
                dataBean.userface = User.init().getBean().face;
                // The local bean carries the user's name, face and current time so the adapter can
                // show the comment; it is added only in addCommentNew's success.
                addCommentNew(commentContent, dataBean);


            } else {
                Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
            }
        });

        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the colour changes: three or more characters highlight the button, but the
                // click handler still accepts any non-empty text.
                if (!TextUtils.isEmpty(s) && s.length() > 2) {
                    bt_comment.setBackgroundColor(Color.parseColor("#FFB568"));
                } else {
                    bt_comment.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }

    /**
     * 判断输入是否含有表情等***/
    private boolean noContainsEmoji(String commentContent) {
        // Returns true as soon as one char is flagged by isEmojiCharacter, so callers treat true
        // as rejection; an empty string gives false.
        int len = commentContent.length();
        for (int i = 0; i < len; i++) {
            if (isEmojiCharacter(commentContent.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 回复
     */
    private void showReplyDialog(final int position) {

        dialog = new BottomSheetDialog(getActivity());
        View commentView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_dialog_layout, null);
        final EditText commentText = (EditText) commentView.findViewById(R.id.dialog_comment_et);
        final Button bt_comment = (Button) commentView.findViewById(R.id.dialog_comment_bt);
        // position indexes commentsList as it was when the group was clicked; addCommentReplay
        // reuses it to find the group.
        commentText.setHint("回复 " + commentsList.get(position).username + " 的评论:");
        dialog.setContentView(commentView);
        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!User.init().isLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                final String replyContent = commentText.getText().toString().trim();

                // Replies get no character check, only the emptiness check after trimming.
                if (!TextUtils.isEmpty(replyContent)) {
                    /**
                     * 上传服务器
                     */
                    dialog.dismiss();
                    DiscussBean dataBean = new DiscussBean();

                    dataBean.username = User.init().getName();
                    dataBean.content = replyContent;
                    dataBean.addtime = Utils.getNowTime();
                    dataBean.userface = User.init().getBean().face;

                    // parentId is the comment id as text. pIds and repdUserId are passed through
                    // from the comment being answered. The reply reaches the adapter only after
                    // the server accepts it, inside addCommentReplay.
                    addCommentReplay(replyContent, commentsList.get(position).id + "", commentsList.get(position).pids, commentsList.get(position).userid, dataBean, position);

                } else {
                    Toast.makeText(getActivity(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
                }


            }
        });

        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && s.length() > 2) {
                    bt_comment.setBackgroundColor(Color.parseColor("#FFB568"));
                } else {
                    bt_comment.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();


    }

    /**
     * 回复评论接口
     *
     * @param content 内容
     * @param parentId 评论id
     * @param pIds 被评论id
     * @param repdUserId  被评论人id
     */
    private void addCommentReplay(String content, String parentId, String pIds, String repdUserId, DiscussBean dataBean, int position) {
        Log.i("CommentS", "content==" + content);
        Log.i("CommentS", "parentid=" + parentId);
        Log.i("CommentS", "pids=" + pIds);
        Log.i("CommentS", "usrerid=" + repdUserId);
        // parentId and pIds link the reply to its comment, while repdUserId names the author being
        // answered.
        RequestPost.init()
                .url("https://courses.example/api/Tutorial/addEduTutorialReply.json")
                .param("content", content)
                .param("forumTopicId", bean.vid)
                .param("parentId", parentId)
                .param("pIds", pIds)
                .param("repdUserId", repdUserId)
                .callBack(new BeanCallback<RegisterBean>(getActivity(), true) {
                    @Override
                    public void success(@NonNull RegisterBean bean) {
                        // The reply is appended locally under the group at position and that group
                        // is re-expanded, so the list shows it without reloading from the server.
                        adapter.addTheReplyData(dataBean, position);
                        expandableListView.expandGroup(position);
                        Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
                        Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        // Failure is left to the base callback, and dataBean is discarded.
                        super.failed(bean);
                    }
                });
    }


    /**
     * 添加评论
     *
     * @param content
     */
    private void addComment(String content) {

        // Posts a top-level comment with parentId 0 and pIds "0,", then reloads the first page
        // instead of inserting the comment locally.
        RequestPost.init()
                .url("https://courses.example/api/Tutorial/addEduTutorialReply.json")
                .param("content", content)
                .param("forumTopicId", bean.vid)
                .param("parentId", "0")
                .param("pIds", "0,")
                .callBack(new BeanCallback<RegisterBean>(getActivity(), true) {
                    @Override
                    public void success(@NonNull RegisterBean bean) {
                        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                        //评论列表刷新
                        request();
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts a top-level comment with parentId 0 and an empty pIds; on success the bean is appended
     * to the current adapter, and request() then reloads page one, which replaces that adapter.
     */
    private void addCommentNew(String content, DiscussBean discussBean) {
        Log.i("CommentS", "addCommentNew" + content);
        RequestPost.init()
                .url("https://courses.example/api/Tutorial/addEduTutorialReply.json")
                .param("content", content)
                .param("forumTopicId", bean.vid)
                .param("parentId", "0")
                .param("pIds", "")
                .callBack(new BeanCallback<RegisterBean>(getActivity(), true) {
                    @Override
                    public void success(@NonNull RegisterBean bean) {
                        adapter.addTheCommentData(discussBean);
                        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                        //评论列表刷新
                        request();
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        // The sheet was dismissed before sending, so a failure only shows this
                        // toast.
                        Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * 收藏操作
     */
    private void addCollect() {
        // Sends type 2 with the video's vid and title; with no failed override, errors go to the
        // base callback's own handling.
        RequestPost.init()
                .url("https://courses.example/api/Tutorial/collect.json")
                .param("videoId", bean.vid)
                .param("title", bean.title)
                .param("type", "2")
                .callBack(new BeanCallback<RegisterBean>(getActivity(), true) {
                    @Override
                    public void success(@NonNull RegisterBean bean) {
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();

                    }

                });
    }


    /**
     * Flags every char other than 0x0, 0x9, 0xA, 0xD and those in 0x20–0xD7FF and 0xE000–0xFFFD.
     * Emoji beyond the basic plane arrive in a Java string as two surrogate chars in
     * 0xD800–0xDFFF, which no range accepts, so they are flagged; control chars such as 0x1 are
     * flagged too.
     */
    private boolean isEmojiCharacter(char codePoint) {
        return !(codePoint == 0x0 ||
                codePoint == 0x9 ||
                codePoint == 0xA ||
                codePoint == 0xD ||
                codePoint >= 0x20 && codePoint <= 0xD7FF ||
                codePoint >= 0xE000 && codePoint <= 0xFFFD ||
                codePoint >= 0x10000 && codePoint <= 0x10FFFF);
    }
}
