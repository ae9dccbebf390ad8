/*
 * Shows one of several personal lists in a pull-to-refresh RecyclerView, chosen by an integer
 * index passed through the arguments bundle. initParam stores the index, and initData reads it
 * back, attaches a CellAdapter and starts an automatic refresh after 200 ms; the refresh listener
 * calls requestList. requestList picks an endpoint and parameters by index. On success, parseArray
 * pulls out the JSON array, setData turns each object into a cell through cellItem, and
 * showEmptyView toggles the placeholder. Clicking a row goes through goNext, which also branches
 * on index.
 */
package com.velvalix.myapp.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.JsonUtil
import com.obtemex.utils.net.bean.BaseBean
import com.velvalix.myapp.R
import com.velvalix.myapp.activity.PlayVideoActivity
import com.velvalix.myapp.activity.SysNoticeActivity
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.base.BaseFragment
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.network.StrCallback
import com.velvalix.myapp.utils.ActivityToActivity

import kotlinx.android.synthetic.main.item_dynamic.view.*
import kotlinx.android.synthetic.main.layout_list.*
import kotlinx.android.synthetic.main.layout_list.view.*

import org.jetbrains.anko.internals.AnkoInternals

class DynamicFragment : BaseFragment() {

    lateinit var cellAdapter: CellAdapter

    /**
     * Indexes 0 to 4 each have their own branches; any other value, such as 5, takes the else
     * paths in requestList, parseArray and cellItem.
     */
    var index: Int = 0

    /**
     * Must be called before the fragment is attached. The value is stored under "key" and read
     * back in initData, and the method returns this so it can be chained, as in
     * DynamicFragment().initParam(3).
     */
    fun initParam(index: Int): Fragment {
        val bundle = Bundle()
        bundle.putInt("key", index)
        this.arguments = bundle
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_list
    }

    override fun initView(v: View?) {
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                requestList()
                // The refresh indicator is closed 2000 ms later whether or not the request has
                // finished.
                refreshLayout.finishRefresh(2000)
            }
        })
    }

    override fun initData() {
        // If there are no arguments or no "key" entry, index falls back to 0.
        index = arguments?.getInt("key") ?: 0
        // The adapter must exist before any request callback runs, because setData and
        // showEmptyView use this lateinit field.
        cellAdapter = CellAdapter(context)
        view!!.recyclerView.adapter = cellAdapter
        // autoRefresh fires the OnRefreshListener set in initView, so this delayed call is what
        // triggers the first requestList.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // Nothing to load once the view is gone.
                refreshLayout?.autoRefresh()
            }

        }, 200)
    }


    /**
     * Binds one JSON object to item_dynamic, with the shown fields chosen by index. For index 5,
     * the name shows "name", the content shows "title", the state shows the fixed phrase, and
     * tvTagNew keeps its layout visibility.
     */
    private fun cellItem(item: JSONObject): Cell {
        return MultiCell.convert(R.layout.item_dynamic, item, DataBinder<JSONObject> { holder, cm ->
                Log.e("cm--------->>>", cm.toString())
                if (index == 0 || index == 1 || index == 2) {
                    holder.view.tvTagNew.visibility = View.GONE
                }
                if (index == 5) {
                    holder.view.tvDynaName.text = cm.getString("name")
                    holder.view.tvDynaContent.text = cm.getString("title")
                } else {
                    holder.view.tvDynaName.text = cm.getString("userName")
                    holder.view.tvDynaContent.text = cm.getString("content")
                }
                // These checks run after the name text is set: index 0 hides the name, while 1 and
                // 2 replace it with fixed labels.
                if (index == 0) {
                    holder.view.tvDynaName.visibility = View.GONE
                }
                if (index == 1) {
                    holder.view.tvDynaName.text = "我的评论"
                }
                if (index == 2) {
                    holder.view.tvDynaName.text = "我"
                }
                // Indexes 0 to 4 show the item's "title"; every other index shows the fixed
                // phrase.
                holder.view.tvDynaState.text = when (index) {
                    0 -> cm.getString("title")
                    1 -> cm.getString("title")
                    2 -> cm.getString("title")
                    3 -> cm.getString("title")
                    4 -> cm.getString("title")
                    else -> "赞了你这条评论。"
                }
                holder.view.tvDynaTime.text = when (index) {
                    0 -> cm.getString("addTime")
                    1 -> cm.getString("addTime")
                    2 -> cm.getString("addTime")
                    3 -> cm.getString("addTime")
                    4 -> cm.getString("addTime")
                    else -> cm.getString("addTime")
                }
                // The click hands the same object that was bound to the row to goNext.
                holder.view.setOnClickListener {
                    goNext(cm)
                }
                Log.e("sssss", cm.toJSONString())
        })
    }

    /**
     * Index 3 opens SysNoticeActivity with the item's "content". For indexes 4 and 5, and for 0 to
     * 2, a "type" of "1" opens PlayVideoActivity and any other type opens the article screen. The
     * id is read from "forumTopicId" for 4 and 5 and from "id" for 0 to 2. Any other index opens
     * nothing.
     */
    internal fun goNext(jo: JSONObject) {
        Log.e("jo-------->>>>", jo.toString())
        val user: User = User.init()
        Log.e("token-------->>>>", user.apiKey)
        if (index == 3) {
            AnkoInternals.internalStartActivity(activity, SysNoticeActivity::class.java,
                    arrayOf("content" to jo.getString("content")))
        } else if (index == 4 || index == 5) {
            if ("1" == jo.getString("type")) {
                AnkoInternals.internalStartActivity(activity, PlayVideoActivity::class.java,
                        arrayOf("VID" to jo.getString("forumTopicId")))
            } else {
                // The host context must be a BaseActivity, or this cast throws.
                ActivityToActivity.goArticleActivity(context as BaseActivity, jo.getIntValue("forumTopicId"))
            }
        }
        if (index == 1 || index == 2 || index == 0) {
            if ("1" == jo.getString("type")) {
                AnkoInternals.internalStartActivity(activity, PlayVideoActivity::class.java,
                        arrayOf("VID" to jo.getString("id")))
            } else {
                ActivityToActivity.goArticleActivity(context as BaseActivity, jo.getIntValue("id"))
            }

        }
    }

    private fun requestList() {
        val map = HashMap<String, String>()
        var url = ""
        // "start" is always "0", so only the first page is requested.
        map["start"] = "0"
        when (index) {
            0 -> {
                map["type"] = "1"
                url = "https://app.example/api/ForumTopic/myForumPage.json"
            }
            1 -> {
                map["type"] = "2"
                url = "https://app.example/api/ForumTopic/myForumPage.json"
            }
            2 -> url = "https://app.example/api/ForumTopic/getMyLike.json"
            3 -> {
                // Only index 3 sends the user's apiKey as "token".
                val user = User.init()
                val apiKey = user.apiKey
                map["token"] = apiKey
                url = "https://app.example/api/Edu/getSysNotice.json"
            }
            4 -> {
                map["opType"] = "3"
                url = "https://app.example/api/ForumTopic/queryMyForumReply.json"
            }
            else -> {
                map["type"] = "0"
                map["opType"] = "4"//3---回复  4--- 收藏
                url = "https://app.example/api/ForumTopic/queryMyCollect.json"
            }
        }
        if (TextUtils.isEmpty(url)) return
        Log.e("请求url---------》》》", url)
        Log.e("请求map---------》》》", map.toString())
        RequestPost.init().url(url)
                .allParam(map).callBack(object : StrCallback(context, false) {
            override fun success(str: String) {
                Log.e("请求成功---------》》》", str)
                parseArray(str)
            }

            // A failure leaves the adapter's current list in place, so the placeholder reflects
            // whatever data is already shown.
            override fun failed(bean: BaseBean?) {
                showEmptyView()
            }
        })
    }


    fun parseArray(str: String) {
        Log.e("parseArray", "indext=" + index)
        // Indexes 0, 1 and 3 expect an object with an "entityList" array; all other indexes expect
        // the response body to be a bare JSON array.
        var jsonArray = when (index) {
            0 -> JsonUtil.toJSONObj(str).getJSONArray("entityList")
            1 -> JsonUtil.toJSONObj(str).getJSONArray("entityList")
            2 -> JSONArray.parseArray(str)
            3 -> JsonUtil.toJSONObj(str).getJSONArray("entityList")
            4 -> JSONArray.parseArray(str)
            else -> JSONArray.parseArray(str)
        }
        setData(jsonArray)
    }

    /**
     * Replaces the whole adapter list with one cell per element. Each element must be a
     * JSONObject, or the cast throws. An empty array leaves the list empty, and the placeholder
     * then shows.
     */
    private fun setData(ja: JSONArray) {
        var list: MutableList<Cell> = mutableListOf()
        ja.forEach {
            list.add(cellItem(it as JSONObject))
        }
        cellAdapter.setDataList(list)
        showEmptyView()
    }

    fun showEmptyView() {
        // The placeholder is visible only when the adapter holds no cells, and its text is set
        // again on every call.
        view!!.llEmpty.visibility = if (cellAdapter.getDataList().isEmpty()) View.VISIBLE else View.GONE
        view!!.tvEmptyText.text = "暂无数据\n下拉一次试一试"
    }

}
