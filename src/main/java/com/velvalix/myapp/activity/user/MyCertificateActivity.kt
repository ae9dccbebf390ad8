/*
 * Shows the user's certificate and lets the user claim or share it, keeping that state in the
 * certificateMap string of the shared User bean. initView sizes the certificate image and asks the
 * server for the current certificate, and each successful reply rewrites certificateMap and runs
 * initData again. initData re-registers the title-bar share action and the claim button, then
 * recolors the button from isHasCertificate. Claiming posts a request and, on success, queries
 * again, so the screen refreshes through the same path, while sharing opens a ShareDialog and
 * activity results are passed to UMShareAPI.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View

import com.umeng.socialize.UMShareAPI
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.UIUtil
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.dialog.ShareDialog
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.network.StrCallback

import kotlinx.android.synthetic.main.activity_my_certificate.*

import org.jetbrains.anko.dip

/**
 *介绍：我的证书
 */
class MyCertificateActivity: BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_my_certificate
    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {

    }

    override fun pageTitle(): String = "我的证书"

    override fun initView() {
        // The value passed is (widthPixels - 40dp) * 636 / 900; for example, a 1080px screen at
        // density 3 gives (1080 - 120) * 636 / 900 = 678.4.
        UIUtil.setLayoutWH(ivCertContent, 0, ((widthPixels - dip(40)) * 636 / 900F))
        requestQuerry()
    }

    override fun initData() {
        // This method runs again after every successful query, so everything here is reapplied
        // each time; setOnClickListener replaces the earlier listener rather than adding a second
        // one.
        setBlueTheme()
        title_right_tv.text = "分享证书"
        title_right_tv.visibility = View.VISIBLE
        title_right_tv.setOnClickListener {
            if (isHasCertificate()){
                //有证书分享
                showDialog()
            } else {
                ToastUtil.showToast("请先获取证书，然后分享")
            }
        }


        tvGetCert.setOnClickListener {
            if (isHasCertificate()){
                //证书已经获得
                ToastUtil.showToast("证书已经获得")
            } else {
                //去获得证书
                request()
            }
        }
        // Colors reflect the state at the time of this call only and change when requestQuerry
        // triggers initData again.
        tvGetCert.setBackgroundColor(ContextCompat.getColor(context, if (isHasCertificate()) R.color.color_bg else R.color.color_blue))
        tvGetCert.setTextColor(ContextCompat.getColor(context, if (isHasCertificate()) R.color.tv_color78 else R.color.white))
    }

    /**
     * 判断是否已获得证书
     * @return 已获得证书时为 true
     */
    private fun isHasCertificate(): Boolean{
        // A null bean or an empty string counts as no certificate; the method returns true only
        // for a bracketed list other than "[]".
        if (User.init().bean == null || TextUtils.isEmpty(User.init().bean.certificateMap)){
            return false
        }
        if (User.init().bean.certificateMap.startsWith("[") && User.init().bean.certificateMap != "[]"){
            return true
        }
        return false
    }

    fun request(){
        // Claims the certificate with the fixed id "1"; on success it sets no state itself but
        // queries again, so certificateMap is always taken from the server reply.
        RequestPost.init()
                .url("https://app.example/api/Tutorial/myCertificate.json")
                .param("certificateId", "1")
                .callBack(object :StrCallback(context, true){
                    override fun success(t: String?) {
                        ToastUtil.showToast("获取成功,正在刷新")
                        requestQuerry()
                    }
                })
    }

    private fun requestQuerry(){
        RequestPost.init()
                .url("https://app.example/api/Tutorial/getCanChangeCertificate.json")
                .callBack(object : StrCallback(context, true){
                    override fun success(t: String?) {
                        var mUser = User.init().bean
                        // An empty reply clears the certificate, and any other body is wrapped in
                        // brackets, so "{...}" becomes "[{...}]", which isHasCertificate treats as
                        // owned.
                        if (TextUtils.isEmpty(t)){
                            mUser.certificateMap = ""
                        } else {
                            mUser.certificateMap = "[$t]"
                        }
                        User.init().bean = mUser
                        initData()
                    }
                })
    }

    private fun showDialog(){
        ShareDialog(this.context).apply {
            initView(View.inflate(this@MyCertificateActivity.context, R.layout.layout_certificate, null))
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results returned from share target apps to the UMeng share SDK so it can
        // complete the share flow started from the dialog.
        val share: UMShareAPI = UMShareAPI.get(this)
        share.onActivityResult(requestCode, resultCode, data)
    }
}
