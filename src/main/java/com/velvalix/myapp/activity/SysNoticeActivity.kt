/*
 * Shows the text from the "content" intent extra under the page title 系统消息, with the steep status
 * bar turned off.
 */
package com.velvalix.myapp.activity

import android.content.Intent
import android.os.Bundle

import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity

import kotlinx.android.synthetic.main.activity_sys_notice.*

class SysNoticeActivity : BaseActivity() {
    var content =""
    override fun pageTitle(): String = "系统消息"
    override fun getLayout(): Int = R.layout.activity_sys_notice

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {

    }

    override fun initView() {
        // The extra is read in initView, so it must be put on the starting intent under the key
        // "content".
        content = intent.getStringExtra("content")
        sys_text.text = content
    }

    override fun initData() {

    }
}
