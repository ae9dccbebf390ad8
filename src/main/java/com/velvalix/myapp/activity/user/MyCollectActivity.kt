/*
 * Shows the user's saved videos as a list, loaded from the server when the screen starts and on
 * each pull-to-refresh. request() posts for the list; its callback passes the items to
 * bindDataView, which wraps each in a row built by cell(), replaces the adapter's data and then
 * lets showEmptyView decide on the empty hint. Each row opens playback on tap, and asks to remove
 * the saved video on a button press or long press. cancelCollect drops the row locally and then
 * posts the removal.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.GlideApp
import com.obtemex.utils.net.bean.BaseBean
import com.obtemex.utils.net.callback.NestListCallback
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.activity.PlayVideoActivity
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.CollectBean
import com.velvalix.myapp.network.RequestPost

import kotlinx.android.synthetic.main.activity_my_collect.*
import kotlinx.android.synthetic.main.item_my_collect.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class MyCollectActivity : BaseActivity() {

    /**
     * Assigned in initData. bindDataView replaces its whole list, and cancelCollect removes single
     * rows from it.
     */
    lateinit var cellAdapter: CellAdapter

    override fun pageTitle(): String {
        return "我的收藏"
    }

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)

        refreshLayout.setOnRefreshListener {
            refreshLayout.finishRefresh(1000)
            request()
        }
    }

    override fun initData() {
        setBlueTheme()

        // Created before the first request() so that the callback has an adapter to fill.
        cellAdapter = CellAdapter(context)
        recyclerView.adapter = cellAdapter

        request()
    }

    override fun getLayout(): Int {
        return R.layout.activity_my_collect
    }

    /**
     * Turns on the delete mode by showing the title-bar text and the delete bar; onBackPressed
     * reads the title text's visibility to tell whether this mode is on.
     */
    fun deleteView() {
        // 显示 全选 按钮
        title_right_tv.visibility = View.VISIBLE
        title_right_tv.text = "全选"
        title_right_tv.setOnClickListener {

        }

        rlDel.visibility = View.VISIBLE
        rlDel.setOnClickListener {

        }
    }

    override fun onBackPressed() {
        // While the delete mode is showing, back hides it instead of leaving the screen.
        if (title_right_tv.visibility == View.VISIBLE) {
            title_right_tv.visibility = View.GONE
            rlDel.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun initParms(parms: Bundle?) {

    }

    /**
     * Binds one CollectBean to an item_my_collect row. The binder runs on each bind, so the
     * listeners are set again whenever a row is reused.
     */
    private fun cell(item: CollectBean): Cell {
        return MultiCell.convert(R.layout.item_my_collect, item, object : DataBinder<CollectBean> {
            override fun bindData(holder: RVViewHolder?, data: CollectBean?) {
                val item: CollectBean = data!!
                // A path that starts with http is loaded as given; any other path is appended to
                // the fixed file host.
                if (item.img != null) {
                    GlideApp.with(context)
                            .load(if (item.img!!.startsWith("http")) item.img!! else "https://cdn.app.example/files/" + item.img!!)
                            .into(holder!!.view.ivIcon)
                }
                holder!!.view.tvTitle.text = item.title
                holder.view.tvTime.text = "上次学习：" + item.lastStdTime
                holder.view.tvBtn.text = "取消收藏"

                // adapterPosition is read at click time, so the index accounts for rows removed
                // after this row was bound.
                holder.view.tvBtn.setOnClickListener { cancelCollect(item, holder.adapterPosition) }
                holder.view.setOnLongClickListener {

                    cancelCollect(item, holder.adapterPosition)
                    true
                }

                holder.view.setOnClickListener {
                    startActivity<PlayVideoActivity>("VID" to item.videoId)
                }

            }
        })
    }

    internal fun cancelCollect(cm: CollectBean, position: Int) {
        alert("是否取消该视频收藏") {
            positiveButton("取消") {}
            // The row leaves the list before the request is sent. end() is given no callback, so
            // the list is not reloaded after the post.
            negativeButton("确定") {
                cellAdapter.removeDataAtIndex(position)
                RequestPost.init().url("https://api.app.example/api/Tutorial/collect.json")
                        .param("videoId", cm.videoId)
                        .param("title", cm.title)
                        .param("isCollect", "2")
                        .end()

            }
        }.show()
    }

    // 获取收藏列表
    fun request() {
        RequestPost.init()
                .url("https://api.app.example/api/Tutorial/getCollect.json")
                .callBack(object : NestListCallback<CollectBean>() {
                    override fun success(bean: MutableList<CollectBean>?) {
                        if (bean!!.size < 0) {
                            showEmptyView()
                        } else {
                            // bindDataView calls showEmptyView itself, so an empty response still
                            // shows the hint.
                            bindDataView(bean)
                        }
                    }

                    override fun failed(bean: BaseBean?) {
                        super.failed(bean)
                        // The old list is kept on failure, so the hint appears only if the adapter
                        // already holds no rows.
                        showEmptyView()
                    }
                })
    }

    fun bindDataView(list: List<CollectBean>) {
        val cellList:ArrayList<Cell> = ArrayList()
        for (item in list) {
            cellList.add(cell(item))
        }
        cellAdapter.dataList = cellList
        showEmptyView()
    }

    fun showEmptyView() {
        // Uses the adapter's current rows, not the response, so it stays correct after local
        // removals.
        llEmpty.visibility = if (cellAdapter.dataList.isEmpty()) View.VISIBLE else View.GONE
        tvEmptyText.text = "暂无数据\n下拉一次试一试"
    }

}
