/*
 * Shows one forum topic: its header fields, its HTML body in a WebView, and a paged list of
 * replies with like and comment actions. getParams fills cm from the launching intent, initView
 * wires the views and assigns cellAdapter, and initData binds cm, picks the body source and starts
 * the first reply page. The body comes from inline content, from a cached HTML file under
 * Constants.pathMedia, or from the detail request. When that request returns content, cm is
 * replaced and initData runs again, which rebinds the header and reloads page one. Likes change
 * the views first and then post to the server, and a posted comment restarts reply paging.
 */
package com.velvalix.myapp.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.GlideApp
import com.obtemex.utils.JsonUtil
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.net.bean.BaseBean
import com.obtemex.utils.net.callback.NestCallback
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.activity.user.HelpActivity
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.CommentListBean
import com.velvalix.myapp.bean.TalkListBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.constant.Constants
import com.velvalix.myapp.dialog.CustomDialog
import com.velvalix.myapp.listener.SureTextCallBack
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.network.StrCallback
import com.velvalix.myapp.ui.LoginActivity
import com.velvalix.myapp.utils.ActivityToActivity
import com.velvalix.myapp.utils.Utils
import com.velvalix.myapp.view.IWebView
import com.velvalix.myapp.view.jpush.Logger

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import kotlinx.android.synthetic.main.activity_article.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class ArticleActivity : BaseActivity() {
    /**
     * Topic on screen. It is set in getParams and replaced by the server copy in requestContent,
     * and it must be set before initData or params() read it.
     */
    lateinit var cm: TalkListBean
    /**
     * Reply paging cursor: the count of pages already loaded, starting at 0. The value -1 marks
     * that the last page has arrived and blocks further load-more requests.
     */
    var pageNo = 0
    var content = ""
    /**
     * Replies collected across pages. It is cleared only when a start-0 request succeeds with a
     * non-empty entityList.
     */
    var mList: ArrayList<CommentListBean> = ArrayList()
    /**
     * Page count as the raw string from the last reply response. It stays empty until the first
     * page arrives, and the load-more guard treats that as 0 pages.
     */
    var totalPages = ""
    override fun initParms(parms: Bundle?) {
        setSteepStatusBar(false)
    }

    override fun getParams(intent: Intent?) {
        cm = JsonUtil.toBean(intent?.getStringExtra("param"), TalkListBean::class.java)
        // The intent's "content" extra wins over cm.content, and an empty string is the last
        // fallback.
        content = intent?.getStringExtra("content") ?: cm.content ?: ""
        // A topic with forumTopicId 0 falls back to its own id, so reply and detail requests,
        // which send forumTopicId, still point at this topic.
        if (cm.forumTopicId == 0) {
            cm.forumTopicId = cm.id
        }
        Log.e("param", "" + intent?.getStringExtra("param"))
        Log.e("cm*****>>>>", cm.toString())
    }

    override fun initView() {
        setBlueTheme()
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.setITouch(object : IWebView.ITouch {
            //当手指的数量为一时，允许scrollView拦截事件，交给ScrollView来处理
            override fun onTouchPointerSingle() {
                scrollView.requestDisallowInterceptTouchEvent(false)
            }

            //当手指的数量为多时，请求scrollView不拦截事件，交给webview来处理
            override fun onTouchPointerMult() {
                scrollView.requestDisallowInterceptTouchEvent(true)
            }
        })
        rvList.layoutManager = LinearLayoutManager(context)
        // cellAdapter is assigned here, so initView must run before initData or bindDataView
        // touches the lateinit field.
        cellAdapter = CellAdapter(context)
        rvList.adapter = cellAdapter

        tvJubao.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                var user = User.init()
                // Reporting opens only for a logged-in user. A logged-out tap does nothing, unlike
                // the like and comment buttons, which open LoginActivity.
                if (user.isLogin) {
                    startActivity<HelpActivity>("text" to "举报：" + cm.title)
                }
            }
        })
        llArtZan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var user = User.init()
                if (user.isLogin) {
                    forumZan()
                } else {
                    startActivity<LoginActivity>()
                }
            }
        })
        ivComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var user = User.init()
                if (user.isLogin) {
                    // A null bean with position 0 means a top-level comment on the topic, which
                    // msg sends as mode 0 with no parent reply.
                    msg(null, 0, null, null)
                } else {
                    startActivity<LoginActivity>()
                }
            }
        })
        ivToTop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                scrollView.smoothScrollTo(0,0)
            }
        })


    }

    override fun initData() {
        Logger.e("cm---->>>", cm.toString())
        if (!isFinishing) {
            // The avatar path is appended to the media host, and the isFinishing check keeps Glide
            // from starting a load for an activity that is closing.
            GlideApp.with(context).load("https://media.example/files/" + cm.face)
                .error(R.drawable.ic_empty_perople).circleCrop().into(ivTalkIcon)
        }
        tvTalkTitle.text = cm.title
        tvTalkName.text = cm.userName
        tvTalkTime.text = cm.addTime
        ivTalkTag.setImageResource(Utils.getGradeIcon(cm.userTitle))
        tvSeeCount.text = cm.seeCount.toString()
        if (!TextUtils.isEmpty(cm.content)) {
            webView.loadData(cm.content, "text/html; charset=UTF-8", null)
        } else {
            var path = "" + Constants.pathMedia + "/" + cm.id + ".html"
            var file = File(path)
            if (file.exists()) {
                loadFile()
                requestContent()
            } else {
                if (cm.id != 0) {
                    Log.e("param2", "请求数据")
                    requestContent()
                }

            }
        }
        // Replies load only when both id and forumTopicId are set. pageNo is reset so a rerun from
        // bindContentView restarts at page one.
        if (cm.id != 0) {
            if (cm.forumTopicId != 0) {
                Logger.e("yes====>>>", "请求了回复接口")
                pageNo = 0
                requestList(pageNo)
            }

        }
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // totalPages arrives as a string. A missing or non-numeric value counts as 0
                // pages, which ends paging; so does pageNo -1, set once the last page is in.
                if (pageNo > -1 && pageNo < (totalPages.toIntOrNull() ?: 0)) {
                    // The server offset steps by 6 per page. With totalPages "3", requests start
                    // at 0, 6 and 12, and the fourth load-more sees pageNo 3, fails the check and
                    // shows the no-more toast.
                    requestList(pageNo * 6)
                } else {
                    ToastUtil.showToast("已经没有数据了")
                    refreshLayout.finishLoadMore()
                }
            }
        })
        rvList.adapter = cellAdapter
        refreshLayout.autoRefresh()
    }

    /**
     * Page-one fetch that only rebinds the reply count and the list. It leaves mList, pageNo and
     * totalPages untouched, so a later load-more continues from the old cursor.
     */
    private fun requestList() {
        RequestPost.init().url("https://forum.example/api/ForumTopic/getReply.json")
            .param("forumTopicId", "" + cm.forumTopicId).param("start", "0")
            .callBack(object : StrCallback(context, false) {
                override fun success(t: String?) {
                    val obj = JsonUtil.toJSONObj(t)
                    val str = obj.getString("entityList")
                    val totalRecords = obj.getString("totalRecords")
                    tvTalkCount.text = totalRecords.toString()

                    var mlists = JsonUtil.toList(str, CommentListBean::class.java)
                    var list = Utils.getSecondReplay(mlists)
                    bindDataView(list)

                }
            })
    }

    /**
     * Fetches replies from offset start and merges them into mList, then passes the whole list
     * through Utils.getSecondReplay and rebinds it. A start of 0 clears mList first, so a reset
     * replaces the list instead of appending to it.
     */
    private fun requestList(start: Int) {
        RequestPost.init().url("https://forum.example/api/ForumTopic/getReply.json")
            .param("forumTopicId", "" + cm.forumTopicId).param("start", "" + start)
            .callBack(object : StrCallback(context, false) {
                override fun success(t: String?) {
                    val obj = JsonUtil.toJSONObj(t)
                    Log.e("tttt=========>>>", obj.toString())
                    val str = obj.getString("entityList")
                    val totalRecords = obj.getString("totalRecords")
                    // totalPages is stored before the page check so that onLoadMore sees the
                    // server's latest count.
                    totalPages = obj.getString("totalPages")
                    tvTalkCount.text = totalRecords.toString()
                    var mlists = JsonUtil.toList(str, CommentListBean::class.java)
                    // An empty entityList leaves mList and the view as they are, but pageNo still
                    // advances below.
                    if (!TextUtils.isEmpty(str)) {
                        if (start == 0) {
                            mList.clear()
                        }
                        mList.addAll(mlists)
                        Logger.e("mList******>>>>", mList.toString())
                        // Reached when pageNo is already at or past the page count, as with
                        // totalPages "0" on the first request. The list is bound, pageNo becomes
                        // -1 so load-more stops, and the early return skips the increment.
                        if (pageNo >= totalPages.toInt()) {
                            var list = Utils.getSecondReplay(mList)
                            bindDataView(list)
                            pageNo = -1
                            refreshLayout.finishRefresh()
                            refreshLayout.finishLoadMore()
                            return
                        } else {
                            var list = Utils.getSecondReplay(mList)
                            bindDataView(list)
                        }

                    }
                    // The normal case records one more loaded page. With totalPages "2", the first
                    // response moves pageNo from 0 to 1 and the second from 1 to 2, after which
                    // load-more refuses.
                    pageNo++
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
    }

    /**
     * Fetches full topic details by forumTopicId, not id, and replaces cm with the result.
     */
    private fun requestContent() {
        Log.e("url--->>>", "https://forum.example/api/ForumTopic/forumDetailsById.json")
        Log.e("forumTopicId--->>>", "" + cm.forumTopicId)
        RequestPost.init().url("https://forum.example/api/ForumTopic/forumDetailsById.json")
            .param("id", "" + cm.forumTopicId)
            .callBack(object : NestCallback<TalkListBean>(context, true) {
                override fun success(t: TalkListBean) {
                    cm = t
                    // Repeats the fallback from getParams, because the new object replaces the one
                    // already patched there.
                    if (cm.forumTopicId == 0) {
                        cm.forumTopicId = cm.id
                    }
                    // Only non-empty content leads to bindContentView and the initData rerun. An
                    // empty body keeps the current view and only updates the like label.
                    if (!TextUtils.isEmpty(cm.content)) {
                        bindContentView()
                    }
                    tvArtZan.text = "不错哦 " + cm.approvalCount
                    Log.e("approvalCount----&&&>>", cm.approvalCount)
                    Log.e("cm----&&&>>", cm.toString())
                }

                override fun failed(bean: BaseBean?) {
                    super.failed(bean)


                }
            })
    }

    /**
     * Runs ActivityToActivity.saveFileTopic(cm) on a background thread, then reruns initData on
     * the UI thread so the header, body and replies reflect the new cm.
     */
    private fun bindContentView() {
        doAsync {
            ActivityToActivity.saveFileTopic(cm)
            uiThread {
                initData()
            }
        }
    }

    /**
     * Rebuilds every cell from list and hands the whole set to cellAdapter, replacing the earlier
     * rows. Each row binds one CommentListBean to R.layout.item_comment.
     */
    fun bindDataView(list: List<CommentListBean>) {

        val data = ArrayList<Cell>()
        for (bean in list) {
            data.add(MultiCell.convert<CommentListBean>(R.layout.item_comment, bean, object :
                DataBinder<CommentListBean> {
                override fun bindData(holder: RVViewHolder, o: CommentListBean?) {
                    holder(holder, o as CommentListBean)
                }

                fun holder(holder: RVViewHolder, bean: CommentListBean) {
                    holder.view.findViewById<TextView>(R.id.tvTitle).text = bean.username
                    GlideApp.with(context).load("https://media.example/files/" + bean.userface).error(R.drawable.ic_person).circleCrop().into(holder.view.findViewById<ImageView>(R.id.ivIcon))
                    holder.view.findViewById<TextView>(R.id.tvTime).text = bean.addtime
                    holder.view.findViewById<TextView>(R.id.tvContent).text = bean.content
                    holder.view.findViewById<TextView>(R.id.tvZan).text = bean.approvalcount.toString()

                    // The nested block shows only when replyList has entries, and then only the
                    // first reply, with "匿名:" when its username is empty.
                    holder.view.findViewById<LinearLayout>(R.id.llChild).visibility = if (bean.replyList == null || bean.replyList.isEmpty()) View.GONE else View.VISIBLE
                    if (!(bean.replyList == null || bean.replyList.isEmpty())) {


                        GlideApp.with(context).load("https://media.example/files/" + bean.replyList.get(0).userface).into(holder.view.findViewById<CircleImageView>(R.id.comment_item_logo2))
                        var user = bean.replyList.get(0).username

                        if (!TextUtils.isEmpty(user)) {
                            holder.view.findViewById<TextView>(R.id.reply_item_user).text = user + ":"
                        } else {
                            holder.view.findViewById<TextView>(R.id.reply_item_user).text = "匿名:"
                        }
                        holder.view.findViewById<TextView>(R.id.reply_item_content).text = bean.replyList.get(0).content
                    }

                    holder.view.findViewById<LinearLayout>(R.id.llZan).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            var user = User.init().isLogin
                            if (user) {
                                // The like and reply handlers capture this row's bean, so they
                                // change the object bound here. A logged-out tap opens
                                // LoginActivity instead.
                                zan(bean, holder.adapterPosition, holder.view.findViewById<ImageView>(R.id.ivZan), holder.view.findViewById<TextView>(R.id.tvZan))
                            } else {
                                startActivity<LoginActivity>()
                            }
                        }
                    })
                    holder.view.findViewById<LinearLayout>(R.id.llMsg).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            val user = User.init().isLogin
                            if (user) {
                                msg(bean, 1, holder.view.findViewById<ImageView>(R.id.ivMsg), holder.view.findViewById<TextView>(R.id.tvMsg))
                            } else {
                                startActivity<LoginActivity>()
                            }
                        }
                    })
                }


            }))
        }
        cellAdapter.setDataList(data)
    }

    /**
     * Toggles a reply's like on screen, then posts the change. delta is +1 when the reply is not
     * yet liked and -1 otherwise. For example, approvalcount 5 with isapproval 0 becomes 6 with
     * isapproval 1 and the ic_zan icon, and +1 is sent. Nothing here restores the views if the
     * request fails.
     */
    fun zan(item: CommentListBean, position: Int, img: ImageView, tv: TextView) {
        val delta = if (item.isapproval == 0) 1 else -1
        img.setImageResource(if (item.isapproval == 0) R.drawable.ic_zan else R.drawable.ic_zan_o)
        item.approvalcount = item.approvalcount + delta
        item.isapproval = if (item.isapproval == 0) 1 else 0
        tv.text = item.approvalcount.toString()
        Logger.e("item----------->>>>>", item.toString())

        requestZan(delta, item.id, item.userid)

    }


    /**
     * Opens CustomDialog for comment text, unless cm.id is 0, which gets a toast instead. position
     * picks the mode passed to requestComment: 0 for a top-level comment, any other value for a
     * reply to bean. On confirm, img and tv, which are null for a top-level comment, switch to
     * ic_msg and "1".
     */
    fun msg(bean: CommentListBean?, position: Int, img: ImageView?, tv: TextView?) {

        Logger.e("position----------->>>>>", position.toString())
        if (cm.id == 0) {
            ToastUtil.showToast("暂不支持，您的评论")
            return
        }
        val dialog = CustomDialog(context, R.style.dialog)

        if (position == 0) {
            dialog.setCallBack(object : SureTextCallBack {
                override fun text(content: String) {
                    img?.setImageResource(R.drawable.ic_msg)
                    tv?.text = "1"
                    requestComment(bean, content, 0)
                }
            })
        } else {
            dialog.setCallBack(object : SureTextCallBack {
                override fun text(content: String) {
                    img?.setImageResource(R.drawable.ic_msg)
                    tv?.text = "1"
                    requestComment(bean, content, 1)
                }
            })
        }
        dialog.show()
    }

    /**
     * Topic-level like toggle. approvalCount is a string, so it goes through Utils.getInt: "12"
     * with isApproval 0 becomes "13", isApproval becomes 1 and the icon becomes ic_zan. The icon
     * is chosen after the flip, while zan tests the value before flipping, so both end on the same
     * icon.
     */
    fun forumZan() {
        Log.e("isApproval====>>>>>", cm.isApproval.toString())
        val delta = if (cm.isApproval == 0) 1 else -1
        cm.approvalCount = (Utils.getInt(cm.approvalCount) + delta).toString()
        cm.isApproval = if (cm.isApproval == 0) 1 else 0
        tvArtZan.text = "不错哦 " + cm.approvalCount
        ivArtZan.setImageResource(if (cm.isApproval == 0) R.drawable.ic_zan_o else R.drawable.ic_zan)
        Log.e("int====>>>>>", delta.toString())
        requestCardZan(delta, cm.id, cm.userId, cm.forumTopicId, cm.title)
    }

    /**
     *  点赞回复
     */

    private fun requestZan(delta: Int, id: Int = 0, userId: String = "") {
        // Starts from params(), so the topic and user fields are always present. The reply id,
        // target user and token are added only for a non-zero id, and the log line leaves out the
        // token. No callback is attached to the request.
        val map = params()
        map.put("approvalCount", delta.toString())
        if (id != 0) {
            map.put("id", "" + id)
            map.put("forumReplyId", "" + id)
            map.put("repUserId", "" + userId)
            var user = User.init()
            var apiKey = user.apiKey
            map.put("token", apiKey)
            Logger.e("map------------>>>", map.filterKeys { it != "token" }.toString())
        }
        RequestPost.init().url("https://forum.example/api/ForumTopic/updReplyLike.json")
            .allParam(map)
            .end()

    }

    /**
     *  点赞卡片
     */

    private fun requestCardZan(delta: Int, id: Int = 0, userId: Int = 0, forumTopicId: Int = 0, title: String) {
        // Mirrors requestZan but posts to updForumTopicLike, sets forumReplyId to "0", adds title
        // and overwrites forumUserId with userId. forumZan passes cm.userId, the same value
        // params() put there.
        val map = params()
        map.put("approvalCount", delta.toString())
        if (id != 0) {
            map.put("id", "" + id)
            map.put("forumReplyId", "0")
            map.put("repUserId", "" + userId)
            var user = User.init()
            var apiKey = user.apiKey
            map.put("token", apiKey)
            map.put("forumTopicId", "" + forumTopicId)
            map.put("forumUserId", "" + userId)
            map.put("title", title)


            Logger.e("map------------>>>", map.filterKeys { it != "token" }.toString())
        }
        RequestPost.init().url("https://forum.example/api/ForumTopic/updForumTopicLike.json")
            .allParam(map)
            .end()

    }

    /**
     *  评论 回复
     */

    private fun requestComment(bean: CommentListBean?, str: String, mode: Int) {
        val map = params()
        map.put("content", str)
        // parentId keeps the default "0" from params() unless bean has a non-null parentid, in
        // which case it becomes bean.id. Mode 0 sends an empty pIds. Reply mode sends bean.pids
        // and bean.userid as repdUserId and drops forumUserId.
        if (bean?.parentid != null)
            map.put("parentId", "" + bean.id)
        if (mode == 0) {
            map.put("pIds", "")
        } else {
            if (bean?.pids != null)
                map.put("pIds", bean.pids)
            if (bean?.userid != null)
                map.put("repdUserId", "" + bean.userid)

            map.remove("forumUserId")
        }
        Logger.e("map------->>>", map.toString())
        RequestPost.init().url("https://forum.example/api/ForumTopic/addForumReply.json")
            .allParam(map)
            .callBack(object : StrCallback(context, true) {
                override fun success(t: String?) {
                    ToastUtil.showToast("评论成功")
                    // A successful post restarts paging with requestList(0), which replaces mList
                    // with page one.
                    pageNo = 0
                    requestList(pageNo)
                }
            })


    }

    /**
     * Base fields shared by every post. The topic key is cm.id when it is non-zero, else
     * cm.forumTopicId. parentId "0" and pIds "0," are defaults that callers may overwrite or
     * remove.
     */
    fun params(): HashMap<String, String> {
        val map = HashMap<String, String>()
        if (cm.id == 0) {
            map.put("forumTopicId", "" + cm.forumTopicId)
            map.put("forumUserId", "" + cm.userId)
        } else {
            map.put("forumTopicId", "" + cm.id)
            map.put("forumUserId", "" + cm.userId)
        }
        map.put("parentId", "0")
        map.put("pIds", "0,")
        return map
    }

    /**
     * Reads the cached body on a background thread and rewrites image paths starting with /files/
     * to the media host. The HTML is loaded with a null base URL, so those root-relative paths
     * would not resolve otherwise. The progress dialog shown here is dismissed on the UI thread
     * after loading.
     */
    private fun loadFile() {
        showProgressDialog()
        doAsync {
            var text = File(Constants.pathMedia + "/" + cm.id + ".html").readText().replace("src=\"/files/", "src=\"https://media.example/files/")
            uiThread {
                if (Build.VERSION.SDK_INT == 23) {
                    webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
                } else {
                    webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
                }
                dismissProgressDialog();
            }

        }
    }

    override fun getLayout(): Int = R.layout.activity_article

    override fun pageTitle(): String = "帖子详情"


    /**
     * Assigned in initView. initData and bindDataView both depend on it.
     */
    lateinit var cellAdapter: CellAdapter
}
