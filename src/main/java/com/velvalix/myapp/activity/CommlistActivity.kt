/*
 * Plain page titled 测试 on layout activity_commlist. Of the BaseActivity hooks it fills only two:
 * getParams calls setSteepStatusBar(false) and initView calls setBlueTheme().
 */
package com.velvalix.myapp.activity

import android.content.Intent
import android.os.Bundle
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity

/**
 * “更多”里测试一栏打开的页面。没有调用方传入数据，也没有说明它列出什么，故只有标题栏
 */
class CommlistActivity : BaseActivity() {
    override fun pageTitle(): String = "测试"

    override fun getLayout(): Int = R.layout.activity_commlist

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {
    }

    override fun initView() {
        setBlueTheme()
    }

    override fun initData() {
    }
}
