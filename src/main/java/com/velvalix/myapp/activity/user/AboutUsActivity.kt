/*
 * Shows the about-us screen through the BaseActivity hooks: getParams turns off the steep status
 * bar, getLayout supplies the layout, and initView applies the blue theme and fills in the version
 * text.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.constant.Constants

class  AboutUsActivity:BaseActivity(){
    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {
    }

    override fun getLayout(): Int = R.layout.activity_about_us

    override fun initView() {
        setBlueTheme()
        // Prefixes the version with V, so a VERSION of 1.2 shows as V1.2.
        findViewById<TextView>(R.id.version).setText("V" + Constants.VERSION)
    }

    override fun initData() {
    }

    override fun pageTitle(): String ="关于我们"
}
