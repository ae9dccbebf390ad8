/*
 * Shows the user's medals in a two-page ViewPager, holding a MedalFragment and a
 * MedalOtherFragment, under a two-tab row. initData builds the fragments list and the adapter.
 * Each tab tap calls changeFragment, which moves the pager and highlights the chosen tab's title
 * and indicator. Activity results are also passed to the Umeng share API so that it can handle the
 * results it expects.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import com.umeng.socialize.UMShareAPI
import com.velvalix.myapp.R
import com.velvalix.myapp.adapter.MainPagerAdapter
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.fragment.MedalFragment
import com.velvalix.myapp.fragment.MedalOtherFragment
import kotlinx.android.synthetic.main.activity_my_medal.*
import org.jetbrains.anko.textColor

/**
 *@描述 我的勋章
 */
class MyMedalActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_my_medal
    override fun initParms(parms: Bundle?) {}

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
    }

    override fun initData() {
        setBlueTheme()
        fragments.apply {
            add(0, MedalFragment())
            add(1, MedalOtherFragment())
        }

        // A limit of 2 covers both pages, so neither fragment is torn down while switching.
        viewPager.offscreenPageLimit = 2
        viewPager.setAdapter(MainPagerAdapter(supportFragmentManager, fragments))
        viewPager.setCurrentItem(0)
    }

    var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * For example, index 0 makes page 0 current, turns title 1 blue and title 2 grey, and shows
     * only the first indicator. INVISIBLE keeps the hidden indicator's space, so the layout stays
     * still.
     */
    private fun changeFragment(index: Int) {
        viewPager.setCurrentItem(index)
        llTagTitle1.textColor = ContextCompat.getColor(context, if (index == 0) R.color.color_blue else R.color.color_grey)
        llTagTitle2.textColor = ContextCompat.getColor(context, if (index == 1) R.color.color_blue else R.color.color_grey)
        llTagState1.visibility = if (index == 0) View.VISIBLE else View.INVISIBLE
        llTagState2.visibility = if (index == 1) View.VISIBLE else View.INVISIBLE
    }

    override fun pageTitle(): String = "我的勋章"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The normal activity handling runs first, and then the same result is handed to
        // UMShareAPI.
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
