/*
 * Shows three pages of dynamics in a ViewPager under a row of three tabs. Each page is a
 * DynamicFragment told its position 0, 1 or 2 through initParam. initData fills the fragments list
 * and builds the pager adapter from it. Tapping a tab calls changeFragment, which moves the pager
 * and recolours the tab row so that only the chosen tab is blue with its indicator showing.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import com.velvalix.myapp.R
import com.velvalix.myapp.adapter.MainPagerAdapter
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.fragment.DynamicFragment
import kotlinx.android.synthetic.main.activity_my_dynamic.*
import org.jetbrains.anko.textColor

/**
 *@描述 我的动态
 */
class MyDynamicActivity: BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_my_dynamic

    override fun initParms(parms: Bundle?) {

    }

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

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
    }

    override fun initData() {
        setBlueTheme()
        fragments.apply {
            add(0,DynamicFragment().initParam(0))
            add(1,DynamicFragment().initParam(1))
            add(2,DynamicFragment().initParam(2))
        }

        // With three pages, a limit of 3 keeps every page alive, so switching tabs never rebuilds
        // a fragment.
        viewPager.offscreenPageLimit = 3
        viewPager.setAdapter(MainPagerAdapter(supportFragmentManager, fragments))
        viewPager.setCurrentItem(0)
    }

    var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * For example, index 1 makes page 1 current, turns title 2 blue and titles 1 and 3 grey, and
     * shows only the second indicator. INVISIBLE rather than GONE keeps the hidden indicators'
     * space, so the tab row does not shift.
     */
    private fun changeFragment(index: Int){
        viewPager.setCurrentItem(index)
        llTagTitle1.textColor = ContextCompat.getColor(context, if(index == 0) R.color.color_blue else R.color.color_grey)
        llTagTitle2.textColor = ContextCompat.getColor(context, if(index == 1) R.color.color_blue else R.color.color_grey)
        llTagTitle3.textColor = ContextCompat.getColor(context, if(index == 2) R.color.color_blue else R.color.color_grey)
        llTagState1.visibility = if(index == 0) View.VISIBLE else View.INVISIBLE
        llTagState2.visibility = if(index == 1) View.VISIBLE else View.INVISIBLE
        llTagState3.visibility = if(index == 2) View.VISIBLE else View.INVISIBLE
    }

    override fun pageTitle(): String = "我的动态"
}
