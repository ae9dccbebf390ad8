/*
 * Shows the user's profile page: a header with score, study days, messages and sign-in state, a
 * three-column grid of shortcut tiles, and a list of downloaded videos with per-row controls and a
 * multi-select delete mode. Profile data comes from a POST request, is stored in User.init().bean,
 * and is then drawn by setUserInfo. The download list is reloaded from DbManager on a background
 * thread, rebound on the UI thread, and reloaded again every four seconds while the fragment's
 * context is alive. isAllChoose and map carry selection state between the row binders, the edit
 * menu and delFile, and mList is kept index-aligned with the list adapter's rows.
 */
package com.velvalix.myapp.fragment

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.GlideApp
import com.obtemex.utils.JsonUtil
import com.obtemex.utils.ToastUtil
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.activity.VedioControlActivity
import com.velvalix.myapp.activity.user.GiftActivity
import com.velvalix.myapp.activity.user.HelpActivity
import com.velvalix.myapp.activity.user.MyCertificateActivity
import com.velvalix.myapp.activity.user.MyCollectActivity
import com.velvalix.myapp.activity.user.MyDynamicActivity
import com.velvalix.myapp.activity.user.MyIntegralActivity
import com.velvalix.myapp.activity.user.MyMedalActivity
import com.velvalix.myapp.activity.user.MyMsgActivity
import com.velvalix.myapp.activity.user.UserSettingActivity
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.base.BaseFragment
import com.velvalix.myapp.bean.LoginBean
import com.velvalix.myapp.bean.MineItemBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.constant.Constants
import com.velvalix.myapp.db.DownloadEntry
import com.velvalix.myapp.manager.DbManager
import com.velvalix.myapp.manager.FileDownloadManager
import com.velvalix.myapp.manager.UiViewManager
import com.velvalix.myapp.network.BeanCallback
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.ui.LoginActivity
import com.velvalix.myapp.utils.Utils
import com.velvalix.myapp.view.jpush.Logger

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.uiThread

class MineFragment : BaseFragment() {
    /**
     * Selection-mode flag read by every row binder: when true each row shows its checkbox and
     * hides its action button.
     */
    var isAllChoose: Boolean = false
    override fun initView(mRootView: View?) {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                GridLayoutManager(context, 3)
        view!!.findViewById<RecyclerView>(R.id.recyclerContent).layoutManager =
                LinearLayoutManager(context)
        // The download list adapter is created here, and bindDataView, menuType, delFile and the
        // other list methods use it.
        adapter = CellAdapter(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =
                CellAdapter(context).apply { dataList = getCells() }
        view!!.findViewById<RecyclerView>(R.id.recyclerContent).adapter = adapter
        view!!.findViewById<LinearLayout>(R.id.llIntegral).setOnClickListener {
            if (isLogin()) {
                startActivity<MyIntegralActivity>()
            }
        }
        view!!.findViewById<LinearLayout>(R.id.llMsg).setOnClickListener {
            if (isLogin()) {
                startActivity<MyMsgActivity>()
            }
        }
        view!!.findViewById<LinearLayout>(R.id.llMySetting).setOnClickListener {
            if (isLogin()) {
                startActivity<UserSettingActivity>()
            }

        }
        view!!.findViewById<ImageView>(R.id.ivMineSign).setOnClickListener {
            if (isLogin()) {
                val user = User.init()
                if (user.bean.signIn == "0") {
                    signIn()
                } else {
                    ToastUtil.showToast("你今天已经签到了哦")
                }

            }
        }
        view!!.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            // The popup menu reports a numeric choice that menuType maps to start all, pause all
            // or toggle selection.
            UiViewManager.showMenu(context as BaseActivity, view!!.findViewById<TextView>(R.id.tvEdit), object : UiViewManager.OnClickType {
                override fun type(type: Int) {
                    menuType(type)
                }

            })
        }
        //删除按钮点击事件
        view!!.findViewById<RelativeLayout>(R.id.rlDel).setOnClickListener {
            showDialog()
        }
    }

    /**
     * 判断是否登录
     */
    private fun isLogin(): Boolean {
        // Not logged in also opens the login screen, so each caller that gets false has already
        // sent the user there and only needs to skip its own action.
        val isLogin = User.init().isLogin
        if (!isLogin) {
            //未登录
            startActivity<LoginActivity>()
        }
        return isLogin
    }

    override fun initData() {
        getUserInfo()
    }

    private fun menuType(i: Int) {
        when (i) {
            0 -> {
                startAll()
            }

            1 -> {
                pauseAll()
            }

            2 -> {
                // Toggles selection mode for every row. The delete bar is shown only in selection
                // mode while there is at least one row.
                isAllChoose = !isAllChoose
                adapter.notifyDataSetChanged()
                if (!adapter.dataList.isEmpty()) {
                    view!!.findViewById<RelativeLayout>(R.id.rlDel).visibility = if (isAllChoose) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun getCells(): ArrayList<Cell> {
        val cells = ArrayList<Cell>()
        for (i in Constants.mineListItem()) {
            // Each shortcut tile gets the same click handler, and the screen it opens is chosen by
            // the tile's adapter position rather than by its bean, so the order of
            // Constants.mineListItem() must match the positions below. Positions above 5 open
            // nothing.
            cells.add(MultiCell.convert(R.layout.item_mine_study, i, object : DataBinder<MineItemBean> {
                override fun bindData(holder: RVViewHolder, data: MineItemBean) {
                    holder.getView().findViewById<ImageView>(R.id.ivMineTag).setImageResource(data.res)
                    holder.getView().findViewById<TextView>(R.id.tvMineTag).text = data.name
                    holder.getView().setOnClickListener {
                        if (isLogin())
                            when (holder.adapterPosition) {
                                0 -> {
                                    //我的勋章
                                    startActivity<MyMedalActivity>()
                                }
                                1 -> {
                                    //我的证书
                                    startActivity<MyCertificateActivity>()
                                }
                                2 -> {
                                    //我的收藏
                                    startActivity<MyCollectActivity>()
                                }
                                3 -> {
                                    //我的动态
                                    startActivity<MyDynamicActivity>()
                                }
                                4 -> {
                                    //我的礼品
                                    startActivity<GiftActivity>()
                                }
                                5 -> {
                                    //帮助反馈
                                    startActivity<HelpActivity>()
                                }
                            }
                    }
                }

            }))
        }
        return cells
    }

    private fun getUserInfo() {
        if (User.init().isLogin) {
            // Only a logged-in user triggers the request; otherwise the header falls back to the
            // logged-out placeholders right away.
            RequestPost.init()
                    .url("https://api.example/api/UserInfo/getUserStdLogAndBounsNew.json")
                    .param("num", "4")
                    .callBack(object : BeanCallback<LoginBean>() {
                        override fun success(t: LoginBean) {
                            Logger.e("t-------->>>>>", "$t")
                            // If the response's apiKey differs from the stored one, the stored key
                            // is written into the response before the response replaces the saved
                            // user bean.
                            if (!TextUtils.equals(t.apiKey, User.init().apiKey)) {
                                t.apiKey = User.init().apiKey
                            }
                            User.init().bean = t
                            setUserInfo(t)
                        }

                    })
        } else {
            setUserInfo(null)
        }
    }

    var list = ArrayList<String>()
    var mList = ArrayList<DownloadEntry>()
    lateinit var adapter: CellAdapter
    override fun onResume() {
        super.onResume()
        // Starts a list reload with no delay; that reload then schedules the four-second refresh
        // chain.
        getCache(0)
    }

    override fun onResumeVisible() {
        getUserInfo()
        // Becoming visible again leaves selection mode, so the delete bar never stays open from an
        // earlier visit.
        dismissDelView()
    }

    /**
     * time is the delay in milliseconds slept on the worker thread before reading the database; 0
     * skips the sleep.
     */
    fun getCache(time: Long) {
        doAsync {
            if (time != 0L) {
                Thread.sleep(time)
            }
            // The loop continues only while the context exists, its activity is not finishing and
            // statusFragmet is at most 2. Once any check fails, nothing more is posted to the UI
            // and the chain ends.
            if (context != null && !(context as Activity).isFinishing && statusFragmet <= 2) {
                val ja = DbManager.getAllDownload()
                uiThread {
                    bindDataView(ja)
                    // This runs after bindDataView returns, so for the empty placeholder this
                    // visibility is the one that remains: visible exactly when mList has no
                    // entries.
                    view!!.findViewById<LinearLayout>(R.id.llEmpty).visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
                    //任务状态实时更新监听 每4秒刷新一次
                    getCache(4 * 1000)
                }
            }
        }

    }

    fun bindDataView(list: List<DownloadEntry>) {
        val cells = ArrayList<Cell>()
        // mList is replaced rather than merged, so after each refresh it holds exactly the rows
        // from the latest database read, in the same order as the adapter's cells.
        mList.clear()
        mList.addAll(list)
        mList.forEach { cm ->
            cells.add(MultiCell.convert(R.layout.item_my_collect, cm, object : DataBinder<DownloadEntry> {
                override fun bindData(holder: RVViewHolder, data: DownloadEntry) {
                    GlideApp.with(context)
                            .load(data.icon)
                            .error(R.drawable.banner)
                            .into(holder.getView().findViewById<ImageView>(R.id.ivIcon))
                    // A null title falls back to the file name taken from filePath.
                    holder.getView().findViewById<TextView>(R.id.tvTitle).text =
                            if (data.title == null) {
                                Utils.getFileName(data.filePath)
                            } else {
                                data.title
                            }

                    holder.getView().findViewById<TextView>(R.id.tvTime).text = "下载：" + (Utils.getFilePercentage(data.soFarBytes, data.totalBytes)
                            + "     " + Utils.getProgress("${data.vid}"))
                    holder.getView().findViewById<TextView>(R.id.tvBtn).text =
                            if (data.status == 0) "播放" else "继续"
                    // fileStatus overwrites the play or continue text set above with a label for
                    // the current status code, and it also attaches the button's click handler.
                    fileStatus(cm, holder.getView().findViewById<TextView>(R.id.tvBtn))
                    holder.getView().findViewById<TextView>(R.id.tvBtn).visibility =
                            if (isAllChoose) View.GONE else View.VISIBLE
                    holder.getView().findViewById<ImageView>(R.id.ivCheck).visibility =
                            if (isAllChoose) View.VISIBLE else View.GONE
                    holder.getView().findViewById<ImageView>(R.id.ivCheck)
                            .setImageResource(if (map != null && "true" == map[data.filePath]) R.drawable.ic_checkdown else R.drawable.ic_checkout)
                    holder.getView().findViewById<ImageView>(R.id.ivCheck).setOnClickListener {
                        // Toggling stores the string "true" or "false" under the row's filePath
                        // and redraws only that row, so the selection follows the file, not the
                        // row position.
                        map[data.filePath] = if ("true" == map[data.filePath]) "false" else "true"
                        adapter.notifyItemChanged(holder.adapterPosition)
                    }
                }
            }))
        }
        adapter.dataList = cells
        view!!.findViewById<LinearLayout>(R.id.llEmpty).visibility = if (!mList.isEmpty()) View.VISIBLE else View.GONE

    }

    /**
     * Selection state keyed by filePath; delFile deletes the entries whose value is "true".
     */
    var map = HashMap<String, String>()
    fun fileStatus(cm: DownloadEntry, tv: TextView) {
        //1 正在下载 2 暂停 3 已完成 4 下载失败
        tv.text = when (cm.status) {
            1 -> {
                "正在下载"
            }

            2 -> {
                "暂停"
            }

            3 -> {
                "播放"
            }

            4 -> {
                "下载失败"
            }

            else -> {
                "延迟"
            }
        }
        tv.setOnClickListener {
            btnNext(cm, tv)
        }
    }

    /**
     * The label changes right away, but cm.status is not updated here, so a second tap before the
     * next four-second refresh branches on the old status again.
     */
    private fun btnNext(cm: DownloadEntry, tv: TextView) {
        Log.e("btnNext", JsonUtil.toString(cm))
        if (cm.status == 1) {
            //正在下载
            tv.text = "暂停"
            FileDownloadManager.pauseTask(cm.downId)
        } else if (cm.status == 2) {
            //暂停
            tv.text = "正在下载"
            FileDownloadManager.startTask(cm.url, cm.filePath)
        } else if (cm.status == 3) {
            //已经完成
            if (Utils.getFileSize(cm.filePath) > 1024) {
                startActivity<VedioControlActivity>("VID" to "${cm.vid}", "param" to JsonUtil.toString(cm))
            } else {
                ToastUtil.showToast("无效视频")
            }
        } else {
            //下载失败等其他状态
            ToastUtil.showToast("尝试重新下载")
            // For failed or unknown statuses the old task and its file are removed first, and the
            // download then restarts from the same url and path.
            FileDownloadManager.delTask(cm.downId, cm.filePath)
            FileDownloadManager.startTask(cm.url, cm.filePath)
        }

    }

    fun setUserInfo(t: LoginBean?) {
        // Placeholders are used both when no bean was passed and when the user is logged out, and
        // the sign-in area is hidden but keeps its space.
        if (t == null || !User.init().isLogin) {
            //未登录
            view!!.findViewById<TextView>(R.id.tvIntegral).text = "-"
            view!!.findViewById<TextView>(R.id.tvDay).text = "-"
            view!!.findViewById<TextView>(R.id.tvMsg).text = "-"
            view!!.findViewById<ImageView>(R.id.ivOrgName).setImageResource(R.drawable.ic_class1)
            view!!.findViewById<TextView>(R.id.tvMineName).text = "现在登录，免费学"
            view!!.findViewById<ImageView>(R.id.ivFace).setImageResource(R.drawable.ic_person)
            view!!.findViewById<LinearLayout>(R.id.llTitleSign).visibility = View.INVISIBLE
            return
        }
        // Study days come from the stored bean's userBonusVo, parsed as JSON, with an empty object
        // used when it is null. getUserInfo stores t as the bean just before calling this, so both
        // describe the same response.
        val jo =
                JsonUtil.toJSONObj(if (User.init().bean.userBonusVo == null) "{}" else User.init().bean.userBonusVo)
        view!!.findViewById<TextView>(R.id.tvIntegral).text = t.score
        view!!.findViewById<TextView>(R.id.tvDay).text = "${jo.getIntValue("stdTime")}"
        view!!.findViewById<TextView>(R.id.tvMineName).text = t.name
        view!!.findViewById<ImageView>(R.id.ivOrgName).setImageResource(Utils.getGradeIcon())
        GlideApp.with(context)
                .load(t.face)
                .error(R.drawable.ic_person)
                .circleCrop()
                .into(view!!.findViewById<ImageView>(R.id.ivFace))
        view!!.findViewById<TextView>(R.id.tvMsg).text = t.noticeNum
        // signIn == "1" shows the signed icon; any other value shows the sign-in prompt, which
        // matches the click handler that only sends a sign-in request when the value is "0".
        if (t.signIn == "1") {
            view!!.findViewById<ImageView>(R.id.ivMineSign).setImageResource(R.drawable.ic_has_sign)
        } else {
            view!!.findViewById<ImageView>(R.id.ivMineSign).setImageResource(R.drawable.ic_sign)
        }
        view!!.findViewById<LinearLayout>(R.id.llTitleSign).visibility = View.VISIBLE
    }


    /**
     * 签到
     */
    private fun signIn() {
        RequestPost.init().url("https://api.example/api/UpdateUserScore/signIn.json")
                .callBack(object : BeanCallback<String>() {
                    override fun success(t: String) {
                        ToastUtil.showToast("签到成功")
                        // Reloading the profile after success brings back the updated signIn flag
                        // and score, so the header icon changes without a separate update.
                        getUserInfo()
                    }

                })
    }

    /**
     *  删除选中文件
     */
    fun delFile() {
        view!!.findViewById<RelativeLayout>(R.id.rlDel).visibility = View.GONE
        isAllChoose = false
        val size = mList.size
        // Indices are visited from last to first, so removing a row never shifts a row still to be
        // checked. With size 3 the order is 2, 1, 0, and removing index 2 leaves 0 and 1 where
        // they were.
        for (i in 0 until size) {
            val index = size - 1 - i
            val entry = mList[index]
            if ("true" == map[entry.filePath]) {
                // Each checked entry is removed from the database, from the download manager
                // together with its file, from mList and from the adapter at the same index, which
                // keeps mList and the adapter rows aligned.
                DbManager.deleteIdAll(entry.id)
                FileDownloadManager.delTask(entry.downId, entry.filePath)
                mList.removeAt(index)
                adapter.removeDataAtIndex(index)
            }
        }
    }

    /**
     * 全部暂停
     */
    private fun pauseAll() {
        FileDownloadManager.pauseAllTask()
        // After all tasks are paused, only rows marked downloading (1) are moved to paused (2)
        // locally; every other status stays until the next database refresh.
        mList.forEachIndexed { _, cm ->
            cm.status = if (cm.status == 1) {
                2
            } else {
                cm.status
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun startAll() {
        mList.forEachIndexed { _, cm ->
            if (cm.status != 3) {
                FileDownloadManager.startTask(cm.url, cm.filePath)
            }
            cm.status = if (cm.status == 2) {
                1
            } else {
                cm.status
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 确认删除对话框
     */
    private fun showDialog() {
        // The positive button is labelled cancel and does nothing; only the negative confirm
        // button runs delFile.
        activity.alert("确认删除这些视频？") {
            positiveButton("取消"){}
            negativeButton("确定"){
                delFile()
            }
        }.show()
    }

    /**
     * 隐藏删除view
     */
    fun dismissDelView() {
        // Leaving selection mode redraws all rows so their checkboxes hide and their action
        // buttons return; the entries in map are not cleared.
        isAllChoose = false
        adapter.notifyDataSetChanged()
        view!!.findViewById<RelativeLayout>(R.id.rlDel).visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine
}
