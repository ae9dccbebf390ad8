/*
 * Builds the discussion screen: a blue title bar drawn under the status bar, two tabs over a
 * NoScrollViewPager holding two TalkListFragment pages, a compose button and a search entry.
 * Tapping a tab goes through checkFragment, which moves the pager, swaps tab colours and
 * indicators, and posts a CheckEvent on the default EventBus. Every registered TalkListFragment
 * receives that event, so both pages switch their order type and refresh together. initView only
 * wires views and listeners, and initData fills the pager, so the pages exist only after initData
 * has run.
 */
package com.velvalix.myapp.fragment

import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.obtemex.utils.UIUtil
import com.velvalix.myapp.R
import com.velvalix.myapp.activity.ArticleSearchActivity
import com.velvalix.myapp.activity.user.EditInputActivity
import com.velvalix.myapp.adapter.MainPagerAdapter
import com.velvalix.myapp.base.BaseFragment
import com.velvalix.myapp.bean.CheckEvent
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.ui.LoginActivity
import com.velvalix.myapp.view.NoScrollViewPager

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

class OtherFragment : BaseFragment() {

    /**
     * Pager pages in position order; initData inserts exactly two, so position 0 and 1 are the
     * only valid checkFragment indices.
     */
    var fragments: ArrayList<Fragment> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_other
    }

    override fun initView(view: View?) {
        requireView().findViewById<RelativeLayout>(R.id.rl_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.color_blue))
        // Top padding equal to the status bar height pushes the title content below the status bar
        // while the blue background still fills it.
        requireView().findViewById<RelativeLayout>(R.id.rl_layout).setPadding(0, UIUtil.getStateBarHeight(context), 0, 0)
        // The height passed is the status bar height plus 50dp, so after the padding the title
        // content keeps a 50dp band.
        UIUtil.setLayoutWH(requireView().findViewById<RelativeLayout>(R.id.rl_layout), 0, UIUtil.getStateBarHeight(context) + dip(50))
        requireView().findViewById<TextView>(R.id.title_tv).setTextColor(Color.WHITE)
        requireView().findViewById<ImageView>(R.id.title_left_iv).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.title_tv).setText("讨论专区")

        // The first tab selects pager position 1, not 0; checkFragment treats index 1 as "first
        // tab active".
        requireView().findViewById<LinearLayout>(R.id.llTag1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                checkFragment(1)
            }
        })

        // The second tab selects position 0, the page the pager shows on start.
        requireView().findViewById<LinearLayout>(R.id.llTag2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                checkFragment(0)
            }
        })
        requireView().findViewById<ImageView>(R.id.ivEditTalk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The login state is read on each tap, so signing in elsewhere takes effect
                // without rebuilding this fragment.
                val userInfo = User.init()
                if (userInfo.isLogin()) {
                    startActivity<EditInputActivity>()
                } else {
                    startActivity<LoginActivity>()
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity<ArticleSearchActivity>()
            }
        })
    }

    override fun initData() {
        fragments.add(0, TalkListFragment())
        fragments.add(1, TalkListFragment())
        // A limit of 3 is above the two pages, so both stay attached and keep their loaded lists
        // when switching tabs.
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = 3
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).adapter = MainPagerAdapter(childFragmentManager, fragments)
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 0
    }

    /**
     * Index 1 highlights the first tab and index 0 the second; any other value sets the pager to
     * that position and styles the tabs as for index 0.
     */
    private fun checkFragment(index: Int) {
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = index
        requireView().findViewById<TextView>(R.id.llTagTitle1).setTextColor(ContextCompat.getColor(context, if (index == 1) R.color.color_blue else R.color.color_grey))
        requireView().findViewById<TextView>(R.id.llTagTitle2).setTextColor(ContextCompat.getColor(context, if (index == 1) R.color.color_grey else R.color.color_blue))
        // INVISIBLE rather than GONE keeps the indicator's space, so the tab layout does not shift
        // when the selection changes.
        requireView().findViewById<View>(R.id.llTagState1).visibility = if (index == 1) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<View>(R.id.llTagState2).visibility = if (index != 1) View.VISIBLE else View.INVISIBLE
        // The event reaches every subscribed TalkListFragment, not only the page just shown, so
        // both pages refetch with the new order type.
        EventBus.getDefault().post(CheckEvent(index,""))
    }


}
