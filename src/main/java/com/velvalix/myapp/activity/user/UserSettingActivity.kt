/*
 * Runs the personal settings screen, where the user edits their nickname and avatar, flips four
 * switches, clears the cache or logs out. Picking an avatar goes through the gallery, then a
 * square crop, then compression, and the result is kept in pathFile until the user saves. Saving
 * sends the nickname and uploads the avatar as separate requests. A successful upload posts the
 * returned URL through amendName, and every successful amendName call reloads the profile through
 * getUserInfo. The four switch flags are read from SwitchManager when data loads, and every toggle
 * goes through changBtn, which redraws all four, writes them back and starts or stops push.
 */
package com.velvalix.myapp.activity.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.tbruyelle.rxpermissions2.RxPermissions
import com.obtemex.utils.GlideApp
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.callback.FileCallback
import com.obtemex.utils.net.bean.BaseBean
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseKotlinActivity
import com.velvalix.myapp.bean.LoginBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.constant.Constants
import com.velvalix.myapp.listener.UploadCallBack
import com.velvalix.myapp.manager.DataCleanManager
import com.velvalix.myapp.manager.SwitchManager
import com.velvalix.myapp.network.BeanCallback
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.ui.LoginActivity
import com.velvalix.myapp.utils.Utils
import com.yalantis.ucrop.UCrop

import java.io.File

import org.jetbrains.anko.startActivity

class UserSettingActivity : BaseKotlinActivity() {

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)

    }

    override fun getLayout(): Int {
            return R.layout.activity_user_setting
        }

    override fun initParms(parms: Bundle?) {
    }

    override fun pageTitle(): String {
        return "个人设置"
    }

    override fun initView() {
        // Keeps the keyboard hidden when the screen opens, even though a nickname EditText is
        // present.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        setBlueTheme()
        // The right-hand title text becomes the save action, and its click handler below calls
        // saveData.
        findViewById<TextView>(R.id.title_right_tv).text = "保存"
        findViewById<TextView>(R.id.title_right_tv).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.llAboutUs)!!.setOnClickListener {
            startActivity<AboutUsActivity>()
        }
        findViewById<LinearLayout>(R.id.llBindAccount)!!.setOnClickListener {
            startActivity<AccountBindActivity>()
        }

        findViewById<LinearLayout>(R.id.checkupdate).setOnClickListener {
            Utils.checkUpdate(context)
        }

        findViewById<TextView>(R.id.title_right_tv).setOnClickListener {
            saveData()
        }

        val etNickName=findViewById<EditText>(R.id.etNickName)
        // User.init().bean is force-unwrapped, so this screen throws unless a user profile is
        // already loaded.
        val user = User.init()
        etNickName.setText(user.bean!!.name)

        // Each switch flips only its own flag, then changBtn redraws and persists all four at
        // once.
        findViewById<ImageView>(R.id.ivPush).setOnClickListener {
            isPush = !isPush
            changBtn()

        }
        findViewById<ImageView>(R.id.ivWifi).setOnClickListener {
            isWifi = !isWifi
            changBtn()

        }
        findViewById<ImageView>(R.id.ivNet).setOnClickListener {
            isNet = !isNet
            changBtn()
        }
        findViewById<ImageView>(R.id.ivBind).setOnClickListener {
            isBind = !isBind
            changBtn()
        }
        // Clears the account before opening login, and finish() removes this screen so Back cannot
        // return to it.
        findViewById<TextView>(R.id.tvExitAccount).setOnClickListener {
            User.init().clearAccount()
            startActivity<LoginActivity>()
            finish()
        }

        findViewById<LinearLayout>(R.id.llClearCache).setOnClickListener {
            // The size label is replaced with a fixed message rather than recalculated.
            DataCleanManager.clearAllCache(context)
            findViewById<TextView>(R.id.tvCacheSize).text = "清理完成"
        }
        findViewById<LinearLayout>(R.id.llIcon).setOnClickListener {
            openPhoto()
        }
    }

    /**
     * The avatar falls back to ic_person if loading fails. The flags are loaded here, and the
     * final changBtn also writes them back and runs the push start or stop step every time the
     * page opens.
     */
    override fun initData() {
        GlideApp.with(context)
                .load(User.init().bean!!.face)
                .error(R.drawable.ic_person)
                .circleCrop()
                .into(findViewById<ImageView>(R.id.ivIcon))
        findViewById<TextView>(R.id.tvCacheSize).text = DataCleanManager.getTotalCacheSize(context)

        isPush=SwitchManager.getPush()
        isNet=SwitchManager.getG4()
        isWifi=SwitchManager.getWifi()
        isBind=SwitchManager.getBind()
        changBtn()

    }

    /**
     * These defaults are overwritten in initData before the user can touch a switch.
     */
    var isPush=true
    var isWifi=true
    var isNet=true
    var isBind=true
    private fun  saveBtn(){
        SwitchManager.setG4(isNet)
        SwitchManager.setPush(isPush)
        SwitchManager.setWifi(isWifi)
        SwitchManager.setBind(isBind)
    }

    /**
     * The image order does not matter, but saveBtn must run after the flags change so
     * SwitchManager always matches what is shown.
     */
    private fun changBtn(){
        findViewById<ImageView>(R.id.ivBind).setImageResource(if (isBind) R.drawable.ic_switch_selected else R.drawable.ic_switch_default)
        findViewById<ImageView>(R.id.ivNet).setImageResource(if (isNet) R.drawable.ic_switch_selected else R.drawable.ic_switch_default)
        findViewById<ImageView>(R.id.ivWifi).setImageResource(if (isWifi) R.drawable.ic_switch_selected else R.drawable.ic_switch_default)
        findViewById<ImageView>(R.id.ivPush).setImageResource(if (isPush) R.drawable.ic_switch_selected else R.drawable.ic_switch_default)
        saveBtn()
        if (isPush){
            JPushInterface.init(application)

        }else{
                JPushInterface.stopPush(application)
        }
    }

    /**
     * Both steps are independent and neither waits for the other. An empty nickname skips the
     * rename, and an empty pathFile means no new avatar has been chosen, so nothing is uploaded.
     */
    private fun saveData(){
        val etNickName=findViewById<EditText>(R.id.etNickName)
        val etString = etNickName.text.toString()
        ToastUtil.showToast("保存中...")
        if (!TextUtils.isEmpty(etString)) {
            amendName("name", etString)
        }
        if (!TextUtils.isEmpty(pathFile)) {
            uploadFile(File(pathFile))
        }


    }

    /**
     * Posts one key/value pair, either "name" with the nickname or "fileUrl" with the uploaded
     * image URL. On success it shows a toast and refreshes the cached profile.
     */
    private fun amendName(key: String, name: String) {
        Log.e("key-->", key)
        Log.e("name-->", name)

        RequestPost.init()
                .url("https://api.example/api/UserInfo/updUserInfo.json")
                .param(key, name)
                .callBack(object : BeanCallback<String>(context, false) {
                    override fun success(obj: String) {
                    ToastUtil.showToast("保存成功")
                        getUserInfo()
                    }

                    override fun failed(bean: BaseBean?) {
                        super.failed(bean)
                    }
                })

    }

    /**
     * Reloads the profile and replaces User.init().bean. If the returned apiKey differs from the
     * stored one, the stored key is written into the new bean first. For example, stored "abc"
     * with returned "xyz" saves a bean holding "abc".
     */
    private fun getUserInfo() {
        RequestPost.init()
                .url("https://api.example/api/UserInfo/getUserStdLogAndBounsNew.json")
                .param("num", "4")
                .callBack(object : BeanCallback<LoginBean>(context, false) {

                    override fun success(obj: LoginBean) {
                        var objApiKey = obj.apiKey
                        val user = User.init()
                        val equals = TextUtils.equals(objApiKey, user.apiKey)
                        if (!equals) {
                            obj.apiKey=  User.init().apiKey
                        }
                        User.init().bean = obj
                    }

                })
    }

    /**
     * This is the gallery request code, and onActivityResult uses it to tell a gallery result
     * apart from UCrop.REQUEST_CROP.
     */
    private var CHOOSE_PHOTO_CODE=10001
    /**
     * Set when the crop starts and read when the crop returns, so the two results rely on this
     * activity instance surviving between them.
     */
    private var ucropFile: String? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A gallery result starts a 1:1 crop capped at 400x400 pixels, written to a timestamped
        // .png under Constants.pathMedia.
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_PHOTO_CODE && data != null) {
            val photoUri = data.data!!
            Utils.creatMkdir()
            ucropFile = Constants.pathMedia + "/" + System.currentTimeMillis() + ".png"
            val options = UCrop.Options()
            options.setToolbarColor(ContextCompat.getColor(context, R.color.color_blue))
            options.setStatusBarColor(ContextCompat.getColor(context, R.color.color_blue))
            runOnUiThread {
                UCrop.of(photoUri, Uri.fromFile(File(ucropFile)))
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(400, 400)
                        .withOptions(options)
                        .start(context)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            // A crop result is used only if the cropped file exists. It is compressed, and the
            // compressed path becomes the pending avatar. It is only previewed here, and the
            // upload waits for the save button.
            if (!TextUtils.isEmpty(ucropFile) && File(ucropFile).exists()) {
                Utils.initCompressorRxJava(ucropFile!!, context, object : FileCallback {
                    override fun result(path: String?) {

                        // path is force-unwrapped, so a null from the compressor throws here.
                        pathFile = path!!

                        GlideApp.with(context)
                                .load(path)
                                .circleCrop()
                                .into(findViewById<ImageView>(R.id.ivIcon))

                    }
                })

            }

        }
    }

    var pathFile = ""
    var multipartFile = ""

    /**
     * Does nothing once the activity is finishing. On success the cached face is updated right
     * away, and amendName then posts the URL and refreshes the profile again.
     */
    private fun uploadFile(file: File) {
        if (isFinishing) return
        if (file.exists()) {
            RequestPost.init()
                    .url("https://api.example/api/Tutorial/uploadImg.json")
                    .param(file)
                    .uploadCallBack(object : UploadCallBack {
                        override fun onSuccess(baseBean: BaseBean?) {
                            val bean = User.init().bean
                            bean!!.face = baseBean?.obj//响应中的fileUrl
                            User.init().bean = bean

                            // A null response object is sent as an empty string.
                            amendName("fileUrl", baseBean?.obj ?: "")

                        }

                        override fun onProgress(progress: Int) {
                            // Shows upload progress as a percentage in the progress title.
                            showProgressTitle("上传图片中，$progress%")
                        }

                        override fun onError(baseBean: BaseBean?) {
                            // Shows the server message, then closes the progress dialog.
                            Utils.showToast(context, baseBean?.message)
                            dismissProgressDialog()
                        }

                    })
        } else {
            // The file vanished between selection and saving, so the dialog is closed and a toast
            // is shown.
            dismissProgressDialog()
            Utils.showToast(context, "图片失踪了")
        }
    }

    /**
     * Asks for storage permission before opening the picker. If granted, the image picker result
     * comes back to onActivityResult under CHOOSE_PHOTO_CODE. If refused, Utils.openPermissions is
     * called with a prompt instead.
     */
    private fun openPhoto() {
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { aBoolean ->
                    if (aBoolean!!) {
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        startActivityForResult(intent, CHOOSE_PHOTO_CODE)
                    } else {
                        Utils.openPermissions(context, "请打开内存卡权限")
                    }
                }
    }

}
