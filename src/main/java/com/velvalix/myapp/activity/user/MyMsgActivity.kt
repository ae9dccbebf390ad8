/*
 * Shows a three-tab message screen in which each tab is a DynamicFragment in a ViewPager, and can
 * open on a tab chosen by a push notification. initParms reads id and pushType from the push JSON,
 * and initData builds the pages and then picks the tab from pushType. So pushType only has an
 * effect if initParms has set it before initData runs. Tab clicks and the push selection both go
 * through changeFragment, which keeps the pager position and the tab highlighting in step.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View

import com.obtemex.utils.JsonUtil
import com.velvalix.myapp.R
import com.velvalix.myapp.adapter.MainPagerAdapter
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.fragment.DynamicFragment
import com.velvalix.myapp.view.jpush.Logger
import kotlinx.android.synthetic.main.activity_my_dynamic.*

import org.jetbrains.anko.textColor

class MyMsgActivity : BaseActivity() {
    var fragments: ArrayList<Fragment> = ArrayList()
    var id = ""
    var pushType = ""
    override fun initParms(parms: Bundle?) {
        parms?.let {
            // JSON extras delivered with the push notification
            val content = it.getString("cn.jpush.android.EXTRA")
            Logger.e("MyMsg_____content***", content.toString())
            id = JsonUtil.toJSONObj(content).getString("id")
            pushType = JsonUtil.toJSONObj(content).getString("pushType")
            Logger.e("MyMsg_____type***", pushType)
        }
    }

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun getLayout(): Int = R.layout.activity_my_dynamic

    override fun initView() {
        llTag1.setOnClickListener {
            changeFragment(0)
        }

        llTag2.setOnClickListener {
            changeFragment(1)
        }

        llTag3.setOnClickListener {
            changeFragment(2)
        }
        llTagTitle1.text = "系统"
        llTagTitle2.text = "评论"
        llTagTitle3.text = "点赞"
    }

    override fun initData() {
        setBlueTheme()
        // The list index is the tab index: changeFragment and the pager both use 0, 1 and 2 for
        // the same page.
        fragments.add(0, DynamicFragment().initParam(3))
        fragments.add(1, DynamicFragment().initParam(4))
        fragments.add(2, DynamicFragment().initParam(5))
        // A limit of 3 with only three pages keeps every fragment alive, so switching tabs does
        // not rebuild one.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = MainPagerAdapter(supportFragmentManager, fragments)
        viewPager.currentItem = 0

        // open the tab matching the push type
        if ("" != pushType) {
            // pushType "2" maps to index 1, the second tab. Any other non-empty value keeps index
            // 0 but leaves the title colours and indicators as they were.
            if (pushType == "1") {
                viewPager.currentItem = 0
                changeFragment(0)
            } else if (pushType == "2") {
                viewPager.currentItem = 1
                changeFragment(1)
            } else if (pushType == "3") {
                viewPager.currentItem = 2
                changeFragment(2)
            }
        }
    }

    private fun changeFragment(i: Int) {
        viewPager.currentItem = i
        llTagTitle1.textColor = ContextCompat.getColor(context, if (i == 0) R.color.color_blue else R.color.color_grey)
        llTagTitle2.textColor = ContextCompat.getColor(context, if (i == 1) R.color.color_blue else R.color.color_grey)
        llTagTitle3.textColor = ContextCompat.getColor(context, if (i == 2) R.color.color_blue else R.color.color_grey)
        // INVISIBLE rather than GONE keeps each indicator's space, so the tab row does not shift
        // when the selection changes.
        llTagState1.visibility = if (i == 0) View.VISIBLE else View.INVISIBLE
        llTagState2.visibility = if (i == 1) View.VISIBLE else View.INVISIBLE
        llTagState3.visibility = if (i == 2) View.VISIBLE else View.INVISIBLE
    }

    override fun pageTitle(): String = "我的消息"
}
