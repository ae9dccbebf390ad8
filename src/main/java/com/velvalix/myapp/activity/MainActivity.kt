/*
 * Hosts five pages in a ViewPager that a TabItemGroup drives. Checking a tab moves the pager to
 * the matching page, and onResume checks the tab that matches the current page again. Picking page
 * 2 while logged out also opens LoginActivity over it. Back press either closes MineFragment's
 * delete view or counts toward a two-press exit. Every touch event goes to registered
 * MyOnTouchListener objects before normal dispatch, and an EventBus CheckEvent with code 3 selects
 * tab_other.
 */
package com.velvalix.myapp.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MotionEvent

import com.umeng.socialize.UMShareAPI
import com.obtemex.utils.ToastUtil
import com.velvalix.myapp.R
import com.velvalix.myapp.adapter.MainPagerAdapter
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.CheckEvent
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.fragment.CourseFragment
import com.velvalix.myapp.fragment.HomepageFragment
import com.velvalix.myapp.fragment.MineFragment
import com.velvalix.myapp.fragment.OtherFragment
import com.velvalix.myapp.fragment.ProgrammingFragment
import com.velvalix.myapp.ui.LoginActivity
import com.velvalix.myapp.view.TabItemGroup
import com.velvalix.myapp.view.jpush.JpushNotifictionUtil

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {

    private var Myadapter: MainPagerAdapter? = null

    /**
     * Position in this list is the page index, so the order must match the tab-to-index mapping in
     * onCheckedChanged and the index 4 lookup in onBackPressed.
     */
    private val fragmentList: ArrayList<Fragment> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    override fun getParams(intent: Intent?) {

    }

    override fun initParms(parms: Bundle?) {

    }

    override fun initView() {
        // Registering here lets onEventMainThread receive CheckEvent posts.
        EventBus.getDefault().register(this)
        setSteepStatusBar(false)
        JpushNotifictionUtil.customPushNotification(
            this,
            1,
            R.layout.custom_push_notification,
            R.drawable.icon,
            R.drawable.icon_collect
        )
    }

    override fun initData() {
        //将fragment添加至集合
        fragmentList.add(0, HomepageFragment())
        fragmentList.add(1, CourseFragment())
        fragmentList.add(2, ProgrammingFragment())
        fragmentList.add(3, OtherFragment())
        fragmentList.add(4, MineFragment())
        // With five pages, a limit of 5 keeps every fragment alive while moving between tabs, so
        // none is rebuilt.
        mainViewPager.offscreenPageLimit = 5
        //将fragmentList集合添加至ViewPager的adapter
        mainViewPager.adapter = MainPagerAdapter(supportFragmentManager, fragmentList)
        //根据选中的标签切换页面
        tabItemGroup.setOnCheckedChangeListener(object : TabItemGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: TabItemGroup, checkedId: Int) {
                // Any tab id not listed falls back to page 0.
                mainViewPager.currentItem = when (checkedId) {
                    R.id.tab_main -> 0
                    R.id.tab_more -> 1
                    R.id.tab_programming -> 2
                    R.id.tab_other -> 3
                    R.id.tab_mine -> 4
                    else -> 0
                }
                // The page still switches to 2 when the user is logged out; LoginActivity is only
                // started on top of it.
                if (mainViewPager.currentItem == 2) {
                    val user = User.init()
                    if (!user.isLogin()) {
                        val intent = Intent()
                        intent.setClass(this@MainActivity, LoginActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

        })
        // Starts the tab group on tab_main.
        switchFragment(0)
    }

    companion object {
        var isForeground = false
        const val MESSAGE_RECEIVED_ACTION = "com.velvalix.myapp.MESSAGE_RECEIVED_ACTION"
        const val KEY_MESSAGE = "message"
        const val KEY_EXTRAS = "extras"
        val GUIDE_TYPE = "GUIDE_TYPE"

        fun open() {

        }
    }

    override fun onResume() {
        // Companion flag, set to true on every resume and back to false on pause.
        isForeground = true
        super.onResume()
        setIndexFragment()
    }

    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    /**
     * Zero means no exit press is pending; otherwise it holds the time of the first back press in
     * milliseconds.
     */
    private var clickTime: Long = 0

    /**
     * 根据当前页同步选中的标签
     */
    private fun setIndexFragment() {
        //获取当前Item的下标
        val currentItem = mainViewPager.currentItem
        //获取tabItemGroup中被选中的RadioButton的id
        val checkedRadioButtonId = tabItemGroup.checkedRadioButtonId
        // A tab is checked only when it differs from the page. For example, on page 3 with
        // tab_main checked, tab_other is checked; if they already match, nothing is called.
        if (checkedRadioButtonId != R.id.tab_more && currentItem == 1) {
            tabItemGroup.check(R.id.tab_more)
        } else if (checkedRadioButtonId != R.id.tab_programming && currentItem == 2) {
            tabItemGroup.check(R.id.tab_programming)
        } else if (checkedRadioButtonId != R.id.tab_other && currentItem == 3) {
            tabItemGroup.check(R.id.tab_other)
        } else if (checkedRadioButtonId != R.id.tab_mine && currentItem == 4) {
            tabItemGroup.check(R.id.tab_mine)
        } else if (checkedRadioButtonId != R.id.tab_main && currentItem == 0) {
            tabItemGroup.check(R.id.tab_main)
        }
    }

    /**
     * Any index outside 1..4 maps to tab_main; only index 0 is passed in this class.
     */
    private fun switchFragment(index: Int) {
        val to = when (index) {
            1 -> R.id.tab_more
            2 -> R.id.tab_other
            3 -> R.id.tab_programming
            4 -> R.id.tab_mine
            else -> R.id.tab_main
        }
        tabItemGroup?.check(to)

    }

    @Subscribe
    fun onEventMainThread(checkEvent: CheckEvent?) {
        // A null event is ignored; only code 3 changes the tab.
        checkEvent?.let {
            if (it.code == 3) {
                tabItemGroup?.check(R.id.tab_other)
            }
        }
    }

    private fun exit() {
        // Trace: a press at t=0 shows the toast and stores 0; a press at 1500 ms finishes and ends
        // the process; a press at 2500 ms instead resets clickTime and toasts, so the next press
        // counts as a first press again.
        if (clickTime == 0L) {
            ToastUtil.showToast("再按一次退出")
            clickTime = System.currentTimeMillis()
        } else {
            if ((System.currentTimeMillis() - clickTime < 2000)) {
                finish()
                System.exit(0)
            } else {
                clickTime = 0L
                ToastUtil.showToast("再按一次退出")
            }
        }
    }

    /**
     * If the fragment at page 4 is a MineFragment with everything chosen, back closes its delete
     * view and does not count toward exiting.
     */
    override fun onBackPressed() {
        if (mainViewPager != null) {
            if (mainViewPager.currentItem == 4) {
                // This is the same instance handed to the adapter, so its isAllChoose state is the
                // live page's state.
                val fragment = fragmentList[4]
                if (fragment is MineFragment) {
                    if (fragment.isAllChoose) {
                        fragment.dismissDelView()
                        return
                    }
                }
            }
        }
        exit()
    }

    //友盟回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to UMShareAPI after the normal handling, so share and login flows
        // started through it get their result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Listeners are called in the order they were added. Adding the same one twice makes it fire
     * twice, and removing one that was never added does nothing.
     */
    private val onTouchListeners = ArrayList<MyOnTouchListener>()

    /**
     * 重写dispatchTouchEvent
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each listener's return value is ignored; the result always comes from
        // super.dispatchTouchEvent.
        for (listener in onTouchListeners) {
            listener.onTouch(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 触摸事件分发回调
     */
    interface MyOnTouchListener {
        fun onTouch(ev: MotionEvent): Boolean
    }

    fun registerMyOnTouchListener(myOnTouchListener: MyOnTouchListener) {
        onTouchListeners.add(myOnTouchListener)
    }

    fun unregisterMyOnTouchListener(myOnTouchListener: MyOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener)
    }

    /**
     * Returns the current page index, from 0 to 4.
     */
    fun getFragmentItem(): Int {
        return mainViewPager.currentItem
    }


}
