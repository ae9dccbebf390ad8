/*
 * Lists the user's point records in two tabs and links to the points rules page from the title
 * bar. Each tab has its own cached list: addList for request type "1" and cutList for any other
 * type. changTag records the selected index and restyles both tabs, then bindDataView shows that
 * tab's cache or, when it is empty, starts a refresh. The refresh listener turns the index into a
 * request type, and the reply is stored under that type before the current tab is redrawn.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.net.bean.BaseBean
import com.obtemex.utils.net.callback.NestListCallback
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.IntegralBean
import com.velvalix.myapp.network.RequestPost
import kotlinx.android.synthetic.main.activity_my_integral.*
import kotlinx.android.synthetic.main.item_my_integral.view.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 *@描述 我的积分
 */
class MyIntegralActivity: BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_my_integral

    override fun initParms(parms: Bundle?) {

    }

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initView() {
        // The tab index maps to a request type here: tab 0 asks for type "1" and tab 1 for type
        // "2".
        refreshLayout.setOnRefreshListener { request("${index + 1}") }
        refreshLayout.setEnableLoadMore(false)
        tvIntegralTag1.setOnClickListener {
            changTag(0)
        }
        tvIntegralTag2.setOnClickListener {
            changTag(1)
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        title_right_tv.text = "积分规则"
        title_right_tv.visibility = View.VISIBLE
        title_right_tv.setOnClickListener {
             startActivity<IntegralExplainActivity>()
        }
    }

    /**
     * Must be assigned before changTag runs, because bindDataView writes to it on every call.
     */
    lateinit var cellAdapter: CellAdapter
    override fun initData() {
        setBlueTheme()
        // The adapter has to exist before changTag(0) below fills or clears it.
        cellAdapter = CellAdapter(context)
        recyclerView.adapter = cellAdapter
        changTag(0)
    }
    fun setListData(list: List<IntegralBean>){
        var list1: ArrayList<Cell> = ArrayList()
        list.forEach {list1.add(cell(it))}
        // This replaces the adapter's whole data set, so rows from the two tabs are never mixed.
        cellAdapter.setDataList(list1)
    }

    var index: Int = 0
    private fun changTag(index: Int){
        this.index = index
        tvIntegralTag1.backgroundColor = ContextCompat.getColor(context, if(index == 0) R.color.color_blue else R.color.transparent)
        tvIntegralTag2.backgroundColor = ContextCompat.getColor(context, if(index == 1) R.color.color_blue else R.color.transparent)
        tvIntegralTag2.textColor = ContextCompat.getColor(context, if(index == 1) R.color.white else R.color.tv_1e)
        tvIntegralTag1.textColor = ContextCompat.getColor(context, if(index == 0) R.color.white else R.color.tv_1e)

        cardView1.radius = if(index == 0) dip(8).toFloat() else 0f
        cardView2.radius = if(index == 1) dip(8).toFloat() else 0f
        // Passing true lets an empty cache start a load when the user picks a tab.
        bindDataView(true)
    }

    var addList: ArrayList<IntegralBean> = ArrayList()
    var cutList: ArrayList<IntegralBean> = ArrayList()
    /**
     * Shows the list for the current index. A non-empty cache appears without a network call. An
     * empty cache clears the rows and starts autoRefresh only when isRefresh is true. The success
     * callback of request passes false, so a reply with no records leaves the tab empty instead of
     * requesting again in a loop.
     */
    private fun bindDataView(isRefresh: Boolean = false){
        if(index == 0){
            if(addList.isNotEmpty()){
                setListData(addList)
            }else {
                cellAdapter.setDataList(ArrayList())
                if(isRefresh) {
                    refreshLayout.autoRefresh()
                }
            }

        } else {
            if(cutList.isNotEmpty()){
                setListData(cutList)
            }else {
                cellAdapter.setDataList(ArrayList())
                if(isRefresh) {
                    refreshLayout.autoRefresh()
                }
            }
        }
    }

    /**
     * 积分记录转成列表项
     */
    private fun cell(item: IntegralBean): Cell {
        val layout = R.layout.item_my_integral
        return MultiCell.convert(layout, item) { holder, bean ->
            holder.view.tvState.text = bean.detail
            holder.view.tvScore.text = bean.addscore
            holder.view.tvTime.text = bean.addtime
        }
    }

    override fun pageTitle(): String = "我的积分"

    /**
     * A reply for type "1" goes to addList and any other type goes to cutList, with a null list
     * stored as empty. bindDataView then draws whichever tab is selected now. A reply for a tab
     * the user has already left is therefore cached for later rather than shown.
     */
    fun request(type: String){
        RequestPost.init()
                .url("https://app-host.example/api/UpdateUserScore/getScoreTurnover.json")
                .param("type",type)
                .callBack(object : NestListCallback<IntegralBean>(){
                    override fun success(list: List<IntegralBean>?) {
                        refreshLayout.finishRefresh()
                        if("1" == type){
                            addList.clear()
                            addList.addAll(list?: ArrayList())
                        }else {
                            cutList.clear()
                            cutList.addAll(list?: ArrayList())
                        }
                        bindDataView()
                    }

                    // On failure only the refresh indicator stops, and both caches keep what they
                    // held.
                    override fun failed(bean: BaseBean?) {
                        super.failed(bean)
                        refreshLayout.finishRefresh()
                    }
                })
    }

}
