/*
 * Fragment that only supplies the fragment_medal_other layout; its view and data hooks do nothing.
 */
package com.velvalix.myapp.fragment

import android.view.View

import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseFragment

class MedalOtherFragment : BaseFragment() {
    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_medal_other
    }

    override fun initView(view: View?) {

    }

}
