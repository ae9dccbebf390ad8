/*
 * Runs a forum topic search screen, in which typing a keyword, pressing the button or tapping a
 * saved history chip all start the refresh layout's auto refresh, whose listener calls request(0).
 * The response's entityList is parsed into TalkListBean items, wrapped as cells by cell() and
 * handed to the adapter in bindDataView, which also stops the refresh. Past keywords are stored as
 * a JSON string array under "key_search" in SPUtil, read once in initData to build chips, and
 * appended by saveHistory on each request. cellAdapter is lateinit and assigned in initView, so
 * bindDataView must not run before initView.
 */
package com.velvalix.myapp.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.GlideApp
import com.obtemex.utils.JsonUtil
import com.obtemex.utils.SPUtil
import com.obtemex.utils.SoftKeyboardUtil
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.net.bean.BaseBean
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.TalkListBean
import com.velvalix.myapp.network.BeanCallback
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.utils.ActivityToActivity
import com.velvalix.myapp.utils.Utils

import kotlinx.android.synthetic.main.activity_article_search.*
import org.jetbrains.anko.dip

class ArticleSearchActivity : BaseActivity() {

    /**
     * Current results; request(0) clears it before adding, any other start appends to it.
     */
    var mList: ArrayList<TalkListBean> = ArrayList()
    /**
     * Saved keywords in insertion order; chips are built only from what initData loads, so
     * keywords saved later appear as chips only after the screen is opened again.
     */
    var historys: ArrayList<String> = ArrayList()
    lateinit var cellAdapter: CellAdapter

    override fun getLayout(): Int {
        return R.layout.activity_article_search
    }

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {
    }

    override fun pageTitle(): String {
        return "灵犀一搜"
    }

    override fun initView() {
        setBlueTheme()
        etInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Only the search action with non-empty text starts a search; returning false
                // leaves the editor's default handling in place.
                if (p1 == EditorInfo.IME_ACTION_SEARCH) {
                    /*隐藏软键盘*/
                    if (!TextUtils.isEmpty(etInput.text.toString())) {
                        refreshLayout.autoRefresh()
                        SoftKeyboardUtil.close(context, etInput)
                    }
                }
                return false
            }
        })
        // Input is capped at 12 characters on top of the filter from Utils.
        etInput.filters = arrayOf(Utils.getInputFilter(), InputFilter.LengthFilter(12))
        recyclerView.layoutManager = LinearLayoutManager(context)
        cellAdapter = CellAdapter(context)

        recyclerView.adapter = cellAdapter
        // Unlike the editor action, the button has no empty-text check, so an empty keyword is
        // sent and saveHistory then skips it.
        tvBtn.setOnClickListener {
            refreshLayout.autoRefresh()
            SoftKeyboardUtil.close(context,etInput)
        }
        // Every search path goes through autoRefresh, so this is the single place request runs; it
        // always asks for offset 0, and load-more is disabled, so no later page is fetched.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                request(0)
            }
        })
        refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        // The "[]" default yields an empty list when nothing is saved, which hides the chip area.
        val history = SPUtil.getString("key_search", "[]")
        historys.addAll(JsonUtil.toList(history, String::class.java))
        if (historys.isEmpty()) {
            flContent.visibility = View.GONE
        } else {
            historys.forEach {
                flContent.addView(historySearchView(it), getFlexParams())
            }
        }
    }

    /*历史记录*/
    private fun historySearchView(keyword: String): TextView {
        val tv = TextView(context)
        tv.text = keyword
        tv.setPadding(dip(10), dip(5), dip(10), dip(5))
        tv.setBackgroundResource(R.drawable.bg_grey_line)
        tv.textSize = 14f
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The chip writes its keyword into etInput first because request reads the keyword
                // from there.
                etInput.setText(tv.text.toString())
                refreshLayout.autoRefresh()
            }
        })
        return tv
    }

    private fun getFlexParams(): ViewGroup.LayoutParams? {
        val layoutParams = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(dip(5), dip(5), dip(5), dip(5))
        return layoutParams
    }

    /*保存历史记录*/
    @SuppressLint("WrongConstant")
    fun saveHistory(str: String) {
        // Rejects blank input, e.g. "  " trims to "" and nothing is saved.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            return
        }
        historys.forEach {
            // This return leaves saveHistory itself, since forEach is inline, so an exact
            // duplicate is never stored.
            if (TextUtils.equals(it, str)) return
        }
        historys.add(str)
        // The whole list is rewritten as JSON on each new keyword.
        SPUtil.putString("key_search", JsonUtil.toString(historys))
    }

    /**
     * start is the offset for a fixed page of 30; history is saved right after the call is set up,
     * whatever the outcome of the request.
     */
    fun request(start: Int) {
        RequestPost
            .init()
            .url("https://forum.example/api/ForumTopic/forumTopicListPage.json")
            .param("start", start.toString())
            .param("limit", "30")
            .param("repTime", "1")
            .param("content", etInput.text.toString())
            .callBack(object : BeanCallback<String>(context, false) {
                override fun success(t: String) {
                    val entityList = JsonUtil.toJSONObj(t).getString("entityList")
                    // A missing or empty entityList clears the results regardless of start.
                    if (!TextUtils.isEmpty(entityList)) {
                        val list = JsonUtil.toList(entityList, TalkListBean::class.java)
                        if (start == 0) mList.clear()
                        mList.addAll(list)
                    } else {
                        mList.clear()
                    }
                    bindDataView()
                    showEmptyView()
                }

                // On failure the results are cleared, so bindDataView shows the empty panel and
                // ends the refresh.
                override fun failed(bean: BaseBean?) {
                    ToastUtil.showToast("教育云讨论列表请求失败")
                    mList.clear()
                    bindDataView()
                }
            })
        saveHistory(etInput.text.toString())
    }

    fun bindDataView() {
        val mCells: MutableList<Cell> = mutableListOf()
        mList.forEach {
            val cell = cell(it)
            mCells.add(cell)
        }
        cellAdapter.dataList = mCells
        showEmptyView()
        refreshLayout.finishRefresh()
    }

    /**
     * Hides the history chips whenever a search returns, and shows the empty panel only when mList
     * is empty.
     */
    fun showEmptyView() {
        llEmpty.visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
        flContent.visibility = View.GONE
        tvEmptyText.text = "暂未搜到相关帖子\n 换个搜索内容吧"
    }

    private fun cell(item: TalkListBean): Cell {
        // Binds each item to item_talk_list; the avatar URL is the files base path plus face, with
        // a placeholder on error, and the tag shows only the first label or an empty string.
        return MultiCell.convert(R.layout.item_talk_list, item, object : DataBinder<Any?> {
            @SuppressLint("SetTextI18n")
            override fun bindData(holder: RVViewHolder, data: Any?) {
                val bean = data as TalkListBean
                GlideApp.with(context)
                    .load("https://files.example/files/${bean.face}")
                    .error(R.drawable.ic_empty_perople)
                    .circleCrop()
                    .into(holder.view.findViewById<ImageView>(R.id.ivTalkIcon))
                holder.view.findViewById<TextView>(R.id.tvTalkTitle).text = bean.title
                holder.view.findViewById<TextView>(R.id.tvTalkName).text = bean.userName
                holder.view.findViewById<TextView>(R.id.tvTalkTime).text = bean.addTime
                holder.view.findViewById<TextView>(R.id.tvTalkTag).text =
                    if (bean.labelList != null && bean.labelList.size > 0) bean.labelList[0].label else ""
                holder.view.findViewById<TextView>(R.id.tvSeeCount).text = "${bean.seeCount}"
                // Tapping a row opens the article screen for that bean.
                holder.view.setOnClickListener {
                    ActivityToActivity.goArticleActivity(context, bean)
                }
            }
        })
    }

}
