/*
 * Shows a fixed, read-only list of points rules in a RecyclerView, where section heading rows come
 * before two-column rows that pair a rule or level name with its points value or range. initView
 * attaches a CellAdapter to the list, and initData then builds every row in memory and hands the
 * whole list to that adapter, so no row data comes from the network. Heading rows bind a plain
 * String, while content rows carry a JSONObject whose "title" and "contect" entries fill the two
 * text views.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity

import kotlinx.android.synthetic.main.acitivty_integral_ecplain.*

class IntegralExplainActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.acitivty_integral_ecplain
    override fun pageTitle(): String = "积分规则"
    override fun getParams(intent: Intent?) {
    }

    override fun initParms(parms: Bundle?) {
    }
    // Assigned only in initView; as a lateinit property it must be set before initData calls
    // setDataList, or Kotlin throws UninitializedPropertyAccessException.
    lateinit var cellAdapter: CellAdapter
    override fun initView() {
        listView.layoutManager = LinearLayoutManager(context)
        cellAdapter = CellAdapter(context)
        listView.adapter = cellAdapter
    }

    override fun initData() {
        // Rows are shown in list order, so each heading must be added just before the rows of its
        // section; the last section's values are score ranges such as "50-200" rather than
        // increments.
        val cellList = ArrayList<Cell>()
        cellList.add(getCellTitle("新用户注册"))
        cellList.add(getCellItem(getJSONObject("注册（首次） （暂未开通，敬请期待）", "+50")))
        cellList.add(getCellItem(getJSONObject("绑定账号（每种方式一次） （暂未开通，敬请期待）", "+30")))
        cellList.add(getCellTitle("日常使用"))
        cellList.add(getCellItem(getJSONObject("签到（首次）", "+10")))
        cellList.add(getCellItem(getJSONObject("观看课程（每节）", "+10")))
        cellList.add(getCellItem(getJSONObject("完成项目检测（每节）", "+20")))
        cellList.add(getCellItem(getJSONObject("课程分享（每次）", "+10")))
        cellList.add(getCellItem(getJSONObject("发表评论（每日上限5次） （暂未开通，敬请期待）", "+20")))
        cellList.add(getCellItem(getJSONObject("点赞评论（每日上限5次） （暂未开通，敬请期待）", "+5")))
        cellList.add(getCellItem(getJSONObject("APP分享（每日上限3次）", "+50")))
        cellList.add(getCellTitle("积分等级设置"))
        cellList.add(getCellItem(getJSONObject("量子浪客", "0-50")))
        cellList.add(getCellItem(getJSONObject("量子剑心", "50-200")))
        cellList.add(getCellItem(getJSONObject("量子名士", "200-400")))
        cellList.add(getCellItem(getJSONObject("量子大师", "400-600")))
        cellList.add(getCellItem(getJSONObject("量子巨匠", "600-3000")))
        cellList.add(getCellItem(getJSONObject("量子传奇", ">3000")))
        cellAdapter.setDataList(cellList)
    }

    // Wraps a heading string in a cell that uses the item_integral_title layout; the binder writes
    // the string into tvIntegralTitle each time the row is bound.
    fun getCellTitle(title: String): Cell {
        return MultiCell.convert(R.layout.item_integral_title, title, object : DataBinder<String> {
            override fun bindData(holder: RVViewHolder, data: String) {
                holder.view.findViewById<TextView>(R.id.tvIntegralTitle).text = data
            }
        })
    }

    fun getCellItem(jo: JSONObject): Cell {
        return MultiCell.convert(R.layout.item_integral_content, jo, object : DataBinder<JSONObject> {
            override fun bindData(holder: RVViewHolder, data: JSONObject) {
                // These keys must match the ones written by getJSONObject; a missing or non-String
                // entry makes the cast throw while the row is being bound.
                holder.view.findViewById<TextView>(R.id.tvText).text = data["title"] as String
                holder.view.findViewById<TextView>(R.id.tvCount).text = data["contect"] as String
            }
        })
    }

    // Packs one row's label and value under the two keys that getCellItem reads back.
    fun getJSONObject(title: String, contect: String): JSONObject {
        val jo = JSONObject()
        jo["title"] = title
        jo["contect"] = contect
        return jo
    }
}
