/*
 * Shows one pull-to-refresh, load-more list of discussion topics fetched ten at a time. A refresh
 * or load-more gesture calls requestList, whose callback appends the parsed page to mList,
 * rebuilds every cell through setData and finishes both spinners. pageNo is shared paging state:
 * it counts loaded pages, turns into an offset of pageNo times 10 for load-more, and becomes -1
 * once a short page signals the end. A CheckEvent from the EventBus changes orderType and triggers
 * a refresh, so the order in use always comes from the last event received. Registration happens
 * in initView and removal in onDestroy.
 */
package com.velvalix.myapp.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.GlideApp
import com.obtemex.utils.JsonUtil
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.net.bean.BaseBean
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.base.BaseFragment
import com.velvalix.myapp.bean.CheckEvent
import com.velvalix.myapp.bean.TalkListBean
import com.velvalix.myapp.network.BeanCallback
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.utils.ActivityToActivity
import com.velvalix.myapp.view.jpush.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TalkListFragment : BaseFragment() {

    /**
     * Created in initData; setData must not run before that, or the lateinit access throws.
     */
    lateinit var cellAdapter:CellAdapter
    // -1 means the last page has been loaded
    var pageNo: Int = 0
    /**
     * All topics loaded since the last refresh, in server order; setData renders it in full each
     * time.
     */
    var mList: ArrayList<TalkListBean> = ArrayList()
    /**
     * "1" makes requestList send an orderType parameter; any other value makes it send none.
     */
    var orderType:String="1"

    override fun getLayoutId(): Int {
        return R.layout.layout_list
    }

    override fun initView(view: View?) {
        // Registered here so tab changes posted from the parent are received as soon as the view
        // exists.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    }

    override fun initData() {
         cellAdapter = CellAdapter(context)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting before the request makes the callback treat this as a fresh first
                // page, so mList is cleared instead of appended to.
                pageNo = 0
                requestList(pageNo,orderType)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The offset is the number of items already loaded: after two full pages pageNo is
                // 2, so the request asks for start 20 and limit 10.
                if (pageNo > -1) {
                    requestList(pageNo * 10,orderType)
                } else {
                    ToastUtil.showToast("已经没有数据了")
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = cellAdapter

        // Starts the first load by firing the refresh listener above.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun requestList(start: Int,orderType: String) {
        Logger.e("orderType--------->>>",orderType)
        // The two branches differ only in the orderType parameter, which is sent only when
        // orderType is "1".
        if(orderType=="1"){
        RequestPost.init().url("https://forum-api.example/api/ForumTopic/forumTopicListPage.json")
                .param("start", start.toString())
                .param("limit", "10")
                .param("orderType",orderType)
                .callBack(object : BeanCallback<String>() {
                    override fun success(t: String) {
                        var list = JsonUtil.toJSONObj(t).getString("entityList")
                        // An empty or missing entityList leaves mList and the cells unchanged, yet
                        // pageNo still advances below.
                        if (!TextUtils.isEmpty(list)) {
                            var data = JsonUtil.toList(list, TalkListBean::class.java)

                            // Clears only once new data has arrived, so a failed refresh keeps the
                            // previous list visible.
                            if (start == 0) {
                                mList.clear()
                            }
                            mList.addAll(data)
                            // Fewer than 10 results marks the last page: with 7 rows, pageNo
                            // becomes -1 and later load-more gestures only show a toast until a
                            // refresh resets it.
                            if (data.size < 10) {
                                setData()
                                pageNo = -1
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                return
                            } else {
                                setData()
                            }
                        }
                        // A full page of 10 moves to the next page, for example from 1 to 2,
                        // giving the next offset 20.
                        pageNo += 1
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }

                    override fun failed(bean: BaseBean?) {
                        // pageNo is left as it was, so the next load-more retries the same offset.
                        super.failed(bean)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                })
        }else{
            // Same paging and end-of-list handling as the branch above, without the orderType
            // parameter.
            RequestPost.init().url("https://forum-api.example/api/ForumTopic/forumTopicListPage.json")
                    .param("start", start.toString())
                    .param("limit", "10")
                    .callBack(object : BeanCallback<String>() {
                        override fun success(t: String) {
                            var list = JsonUtil.toJSONObj(t).getString("entityList")
                            if (!TextUtils.isEmpty(list)) {
                                var data = JsonUtil.toList(list, TalkListBean::class.java)

                                if (start == 0) {
                                    mList.clear()
                                }
                                mList.addAll(data)
                                if (data.size < 10) {
                                    setData()
                                    pageNo = -1
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                    return
                                } else {
                                    setData()
                                }
                            }
                            pageNo += 1
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }

                        override fun failed(bean: BaseBean?) {
                            super.failed(bean)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }
                    })
        }
    }
    /**
     * Builds a new cell for every loaded topic and replaces the adapter's list in full, so cost
     * grows with the whole list, not the new page.
     */
    fun  setData(){
        var list = ArrayList<Cell>()
        for (bean in mList) {
            list.add(cell(bean))
        }
        cellAdapter.dataList = list
    }
    private fun cell(item: TalkListBean): Cell {
        return MultiCell.convert(R.layout.item_talk_list, item, object : DataBinder<TalkListBean> {
            override fun bindData(holder: RVViewHolder, bean: TalkListBean) {
                // The avatar path is appended to a fixed base URL; a failed load shows ic_person,
                // cropped to a circle like a loaded avatar.
                GlideApp.with(context)
                        .load("https://files-cdn.example/files/" + bean.face)
                        .error(R.drawable.ic_person)
                        .circleCrop()
                        .into(holder.view.findViewById<ImageView>(R.id.ivTalkIcon))
                holder.view.findViewById<TextView>(R.id.tvTalkTitle).text = bean.title
                holder.view.findViewById<TextView>(R.id.tvTalkName).text = bean.userName
                // Marking the name view selected is what lets a marquee-style TextView scroll.
                holder.view.findViewById<TextView>(R.id.tvTalkName).isSelected = true
                holder.view.findViewById<TextView>(R.id.tvTalkTime).text = bean.addTime
                holder.view.findViewById<TextView>(R.id.tvTalkTag).text = bean.userTitle
                // Prefixing an empty string converts seeCount to text, which also keeps it from
                // being read as a resource id.
                holder.view.findViewById<TextView>(R.id.tvSeeCount).text = "" + bean.seeCount

                holder.view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        Logger.e("cm---->>",bean.toString())
                        // The cast requires the host activity to be a BaseActivity; the tapped
                        // bean goes to the article screen.
                        ActivityToActivity.goArticleActivity(context as BaseActivity,bean)
                    }
                })
            }
        })
    }

    @Subscribe
    fun onEventMainThread(event: CheckEvent) {

        if (event.code == 1) {
            orderType = "1"
        } else if (event.code == 0) {
            orderType = "0"
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered here, not when the view is destroyed, so events can still arrive while this
        // instance lives without a view.
        EventBus.getDefault().unregister(this)
    }

}
