package com.velvalix.myapp.fragment

import android.view.View

import com.velvalix.myapp.R
import com.velvalix.myapp.activity.CommlistActivity
import com.velvalix.myapp.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_main.*

import org.jetbrains.anko.internals.AnkoInternals

class MoreFragment : BaseFragment(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            // These ids come from the app's R class. They must match the
            // views registered in initView, or a click matches no branch.
            com.velvalix.myapp.R.id.lv_vouchers -> {
            }
            com.velvalix.myapp.R.id.lv_setting -> {
            }
            com.velvalix.myapp.R.id.lv_testing -> {
                AnkoInternals.internalStartActivity(activity, CommlistActivity::class.java, arrayOf())
            }

        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initData() {

    }

    override fun initView(v: View?) {
        // All three views share this listener, which dispatches on the view id.
        lv_vouchers.setOnClickListener(this)
        lv_setting.setOnClickListener(this)
        lv_testing.setOnClickListener(this)
    }
}
