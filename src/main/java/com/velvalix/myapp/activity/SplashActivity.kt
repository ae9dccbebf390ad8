/*
 * Shows the splash for one second, then asks once for external storage write permission. After the
 * permission step it either logs in again with the stored email and password or opens
 * LoginActivity. Both the success and the failure of that login lead to MainActivity after another
 * one-second delay. isQuestPermission makes sure the permission step runs at most once.
 */
package com.velvalix.myapp.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.obtemex.utils.ToastUtil
import com.obtemex.utils.net.bean.BaseBean
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.LoginBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.listener.CallPermission
import com.velvalix.myapp.network.BeanCallback
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.ui.LoginActivity
import com.velvalix.myapp.utils.Utils

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {



    override fun getLayout(): Int {
        return R.layout.activity_splash
    }

    override fun getParams(intent: Intent?) {

    }

    override fun initParms(parms: Bundle?) {

    }

    override fun initView() {

    }

    /**
     * Stays true until permissions() first finishes, so any later call returns at once.
     */
    var isQuestPermission = true
    override fun initData() {
        // The isFinishing check skips the work if the activity closed during the one-second wait.
        Handler().postDelayed(
            {
                if(!isFinishing){
                    permissions()
                }
            },
            1000
        )
    }

    private fun permissions() {
        if (!isQuestPermission)
            return

        if (isFinishing) return

        //申请权限
        if (ContextCompat.checkSelfPermission(
                getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                100
            )
            // The ok flag is not read; loadData runs once the callback fires, granted or not.
            setCheckPermission(object : CallPermission {
                override fun isOk(ok: Boolean) {
                    loadData()
                }

            })
        } else {
            loadData()
        }
        isQuestPermission = false

    }

    private fun loadData() {
        Utils.creatMkdir()
        val user = User.init()
        // A stored login means the saved credentials are sent again to refresh the user bean
        // before moving on.
        if (user.isLogin()) {
            val email= user.email
            val pwd = user.bean.pwd;
            login(email,pwd)
        } else {
            startActivity<LoginActivity>()
            finish()
        }
    }

    private fun login(name: String, pwd: String) {
        RequestPost.init().url("https://app.example/api/doLogin.json")
            .param("email", name)
            .param("password", pwd)
            .callBack(object : BeanCallback<LoginBean>(
                context,
                false
            ) {
                override fun success(t: LoginBean) {
                    val user = User.init()
                    // Stores the fresh login result on the User object before MainActivity opens.
                    user.bean = t
                    nextPager()
                }

                // A failed login still moves on to MainActivity, after a toast.
                override fun failed(bean: BaseBean?) {
                    ToastUtil.showToast("登录失败")
                    nextPager()
                }

            })
    }

    private fun nextPager() {
        // Holds the splash for one second before opening MainActivity, unless the user left it.
        Handler().postDelayed({
            if (!isFinishing) {
                startActivity<MainActivity>()
                finish()
            }
        }, 1000)
    }


}
