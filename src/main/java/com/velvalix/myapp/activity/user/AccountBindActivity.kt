/*
 * Shows whether WeChat, QQ, Weibo, email and phone are bound to the current account, and starts
 * binding from each row. initData fetches the profile and stores it in the shared User singleton.
 * userInfo then repaints five status icons from that profile's flags. Every click handler and
 * request reads User.init() again, so that singleton is the state the rows, icons and requests
 * share. EventMsg posts carrying a map and an errorCode become bind requests, and each successful
 * bind fetches the profile again so the icons update. EventBus registration in initView is paired
 * with unregistration in onDestroy.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.socialize.UMShareAPI
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.net.bean.BaseBean
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.EventMsg
import com.velvalix.myapp.bean.LoginBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.network.BeanCallback
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.network.StrCallback
import com.velvalix.myapp.ui.EmailRegisterActivity
import com.velvalix.myapp.ui.ShortMsgRegisterActivity
import com.velvalix.myapp.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import java.util.HashMap

class AccountBindActivity : BaseActivity() {
    /**
     * Only turns the steep status bar off; the intent's extras are not read.
     */
    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun getLayout(): Int = R.layout.activity_account_bind

    override fun initParms(parms: Bundle?) {

    }

    override fun initView() {
        // Registration happens before the rows are wired, so bind events can arrive for as long as
        // the screen exists.
        EventBus.getDefault().register(this)
        //标题
        setBlueTheme()
        // The right title button gets a label and a click that closes the screen, but it stays
        // GONE, so it cannot be tapped unless other code shows it.
        findViewById<TextView>(R.id.title_right_tv).text = "保存"
        findViewById<TextView>(R.id.title_right_tv).visibility = View.GONE
        findViewById<TextView>(R.id.title_right_tv).setOnClickListener { finish() }
        //微信
        findViewById<LinearLayout>(R.id.llBindWxChat).setOnClickListener {
            val user = User.init()
            // Binding flags are strings, and only the exact value "true" counts as bound; null or
            // any other text goes straight to the helper without a prompt.
            if ("true" == user.bean.bindingWeiXin) {
                alert("是否再次绑定微信") {
                    positiveButton("取消") {}
                    // The negative button is the one that proceeds; the positive button has an
                    // empty handler and just dismisses the dialog.
                    negativeButton("确定") {
                        Utils.goToWechat(context)
                    }
                }.show()
            } else {
                Utils.goToWechat(this@AccountBindActivity)
            }
        }
        //QQ
        findViewById<LinearLayout>(R.id.llBindQQ).setOnClickListener {
            val user = User.init()
            if ("true" == user.bean.bindingQQ) {
                alert("是否再次绑定QQ") {
                    positiveButton("取消") {}
                    negativeButton("确定") {
                        Utils.goToQQ(context)
                    }
                }.show()
            } else {
                Utils.goToQQ(this@AccountBindActivity)
            }
        }
        //新浪微博
        findViewById<LinearLayout>(R.id.llBindSinaWeibo).setOnClickListener {
            val user = User.init()
            if ("true" == user.bean.bindingWeiBo) {
                alert("是否再次绑定微博") {
                    positiveButton("取消") {}
                    negativeButton("确定") {
                        Utils.goToSinaWeibo(context)
                    }
                }.show()
            } else {
                Utils.goToSinaWeibo(this@AccountBindActivity)
            }
        }
        //邮箱
        findViewById<LinearLayout>(R.id.llBindEmail).setOnClickListener {
            val user = User.init()
            // Any email other than the empty string, null included, counts as bound and only shows
            // a toast.
            if ("" != user.bean.email) {
                ToastUtil.showToast("已绑定成功，请勿重复绑定")
            } else {
                // The token and appType reach the registration screen as a Serializable HashMap
                // under the "map" extra.
                val map = HashMap<String, String>()
                map["token"] = User.init().apiKey
                map["appType"] = "4"
                val intent =
                    Intent(this@AccountBindActivity, EmailRegisterActivity::class.java)
                intent.putExtra("map", map)
                startActivity(intent)
            }
        }
        //手机
        findViewById<LinearLayout>(R.id.llBindPhone).setOnClickListener {
            val user = User.init()
            // Logs at error level; a null flag prints as "null".
            Log.e("bindingPhone----->>>", user.bean.bindingPhone.toString())
            if ("true" == User.init().bean.bindingPhone) {
                ToastUtil.showToast("已绑定成功，请勿重复绑定")
            } else {
                val map = HashMap<String, String>()
                map["token"] = User.init().apiKey
                map["appType"] = "4"
                // The extra "from" entry is the only difference from the map the email row sends.
                map["from"] = "hasUser"
                val intent =
                    Intent(this@AccountBindActivity, ShortMsgRegisterActivity::class.java)
                intent.putExtra("map", map)
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        getUserInfo()
    }

    /**
     * Repaints the five icons from the stored bean. It returns early when there is no bean yet or
     * the activity is finishing, because the network callback can arrive after the screen starts
     * closing.
     */
    private fun userInfo() {
        val user = User.init().bean
        if (user == null || isFinishing) {
            return
        }
        findViewById<ImageView>(R.id.ivBindWechat).setImageResource(if ("true" == User.init().bean.bindingWeiXin) R.drawable.ic_binding_selected else R.drawable.ic_binding_default)
        findViewById<ImageView>(R.id.ivBindPhone).setImageResource(if ("true" == User.init().bean.bindingPhone) R.drawable.ic_binding_selected else R.drawable.ic_binding_default)
        // Uses the same non-empty test as the email row's click handler, so the icon and the toast
        // agree.
        findViewById<ImageView>(R.id.ivBindEmail).setImageResource(if ("" != User.init().bean.email) R.drawable.ic_binding_selected else R.drawable.ic_binding_default)
        findViewById<ImageView>(R.id.ivBindQQ).setImageResource(if ("true" == User.init().bean.bindingQQ) R.drawable.ic_binding_selected else R.drawable.ic_binding_default)
        findViewById<ImageView>(R.id.ivBindSinaWeibo).setImageResource(if ("true" == User.init().bean.bindingWeiBo) R.drawable.ic_binding_selected else R.drawable.ic_binding_default)
    }

    /**
     * Posts num=4 and, on success, replaces the stored profile and repaints the icons; each bind
     * method calls it again after success.
     */
    private fun getUserInfo() {
        RequestPost.init()
            .url("https://service.example/api/UserInfo/getUserStdLogAndBounsNew.json")
            .param("num", "4")
            .callBack(object : BeanCallback<LoginBean>() {
                override fun success(t: LoginBean) {
                    val apiKey = t.apiKey
                    // The locally held apiKey wins over the response's. For example, local "k1"
                    // and response "k2" store a bean carrying "k1", so the token the email and
                    // phone rows send does not change.
                    if (!TextUtils.equals(apiKey, User.init().apiKey)) {
                        t.apiKey = User.init().apiKey
                    }
                    // The bean must be replaced before userInfo runs, since userInfo reads only
                    // from User.init().bean.
                    User.init().bean = t
                    Log.e("data---->>", t.toString())
                    userInfo()
                }
            })
    }

    /**
     * Fills the caller's map in place with email, password, appType and nickname, then posts it.
     * Because params is the same object as hashMap, the event's map gains these entries too. When
     * User.init().email is empty it only shows a toast and sends nothing; note that this reads
     * User.email, not the bean.email field the row and icon test.
     */
    private fun requestBindBase(type: String, hashMap: HashMap<String, String>) {
        if ("" == User.init().email) {
            ToastUtil.showToast("请先绑定邮箱")
            return
        }
        val params: MutableMap<String, String> = hashMap
        params["email"] = User.init().email
        params["password"] = User.init().bean.pwd
        params["appType"] = type
        params["nickname"] = User.init().bean.name
        RequestPost.init()
            .url("https://service.example/api/ThirdBind/thirdRegisterSave1.json")
            .allParam(params)
            .callBack(object : StrCallback(this@AccountBindActivity, true) {
                // A successful bind fetches the profile again, so the icons reflect the new
                // binding.
                override fun success(t: String?) {
                    ToastUtil.showToast("绑定成功")
                    getUserInfo()
                }

                override fun failed(bean: BaseBean?) {
                    // String?.equals is null-safe, so a null bean or message compares unequal and
                    // falls through to the base failure handling.
                    if (bean?.message.equals("can not repeat bind")) {
                        ToastUtil.showToast("不能重复绑定")
                    } else {
                        super.failed(bean)
                    }
                }
            })
    }

    /**
     * Sends the same request as requestBindBase, with the type supplied by the caller, but has no
     * empty-email guard.
     */
    private fun requestBindEmail(type: String, hashMap: HashMap<String, String>) {
        val params: MutableMap<String, String> = hashMap
        params["email"] = User.init().email
        params["password"] = User.init().bean.pwd
        params["appType"] = type
        params["nickname"] = User.init().bean.name
        RequestPost.init()
            .url("https://service.example/api/ThirdBind/thirdRegisterSave1.json")
            .allParam(params)
            .callBack(object : StrCallback(this@AccountBindActivity, true) {
                override fun success(t: String?) {
                    ToastUtil.showToast("绑定成功")
                    getUserInfo()
                }

                override fun failed(bean: BaseBean?) {
                    if (bean?.message.equals("can not repeat bind")) {
                        ToastUtil.showToast("不能重复绑定")
                    } else {
                        super.failed(bean)
                    }
                }
            })
    }

    //绑定微信
    private fun requestBindWechat(hashMap: java.util.HashMap<String, String>) {
        // Fixed appType "2", the same value onEventMainThread sends for errorCode 1.
        val params: MutableMap<String, String> = hashMap
        params["email"] = User.init().email
        params["password"] = User.init().bean.pwd
        params["appType"] = "2"
        params["nickname"] = User.init().bean.name
        RequestPost.init()
            .url("https://service.example/api/ThirdBind/thirdRegisterSave1.json")
            .allParam(params)
            .callBack(object : StrCallback(this@AccountBindActivity, true) {
                override fun success(t: String?) {
                    ToastUtil.showToast("绑定成功")
                    getUserInfo()
                }

                override fun failed(bean: BaseBean?) {
                    if (bean?.message.equals("can not repeat bind")) {
                        ToastUtil.showToast("不能重复绑定")
                    } else {
                        super.failed(bean)
                    }
                }
            })
    }

    //新浪微博
    private fun requestBindSinaWeibo(hashMap: HashMap<String, String>) {
        val params: MutableMap<String, String> = hashMap
        params["email"] = User.init().email
        params["password"] = User.init().bean.pwd
        // Fixed appType "3", the same value onEventMainThread sends for errorCode 2.
        params["appType"] = "3"
        params["nickname"] = User.init().bean.name
        RequestPost.init()
            .url("https://service.example/api/ThirdBind/thirdRegisterSave1.json")
            .allParam(params)
            .callBack(object : StrCallback(this@AccountBindActivity, true) {
                override fun success(t: String?) {
                    ToastUtil.showToast("绑定成功")
                    getUserInfo()
                }

                override fun failed(bean: BaseBean?) {
                    if (bean?.message.equals("can not repeat bind")) {
                        ToastUtil.showToast("不能重复绑定")
                    } else {
                        super.failed(bean)
                    }
                }
            })
    }

    //QQ
    private fun requestBindQQ(hashMap: HashMap<String, String>) {
        val params: MutableMap<String, String> = hashMap
        params["email"] = User.init().email
        params["password"] = User.init().bean.pwd
        // Fixed appType "1", the same value onEventMainThread sends for errorCode 3.
        params["appType"] = "1"
        params["nickname"] = User.init().bean.name
        // Among the bind requests, only this one adds flag=1.
        params["flag"] = "1"
        RequestPost.init()
            .url("https://service.example/api/ThirdBind/thirdRegisterSave1.json")
            .allParam(params)
            .callBack(object : StrCallback(this@AccountBindActivity, true) {
                override fun success(t: String?) {
                    ToastUtil.showToast("绑定成功")
                    getUserInfo()
                }

                override fun failed(bean: BaseBean?) {
                    if (bean?.message.equals("can not repeat bind")) {
                        ToastUtil.showToast("不能重复绑定")
                    } else {
                        super.failed(bean)
                    }
                }
            })
    }

    //获取微信个人信息
    private fun requestWechatInfo(code: String?, userId: String?) {
        // Sends the code, with userId as state, and passes the response string through
        // Utils.getWeChatInfo to build the map for requestBindWechat. The bind therefore runs only
        // after this call succeeds.
        RequestPost.init()
            .url("https://service.example/api/ThirdBind/requestWeChatInfo.json")
            .param("code", code)
            .param("state", userId)
            .callBack(object : StrCallback(this@AccountBindActivity, true) {
                override fun success(wechatInfo: String?) {
                    ToastUtil.showToast("正在发起绑定")
                    Log.e("wechatInfo", wechatInfo)
                    requestBindWechat(Utils.getWeChatInfo(wechatInfo))
                }
            })
    }

    @Subscribe
    fun onEventMainThread(event: EventMsg) {
        // errorCode 1, 2 and 3 map to appType "2", "3" and "1"; any other code is ignored and
        // sends nothing.
        if (event.errorCode == 1) {
            requestBindBase("2", event.map as HashMap<String, String>)
        } else if (event.errorCode == 2) {
            requestBindBase("3", event.map as HashMap<String, String>)
        } else if (event.errorCode == 3) {
            requestBindBase("1", event.map as HashMap<String, String>)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering releases EventBus's reference to this activity; without it, events could
        // still reach a destroyed screen.
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to UMShareAPI after the base class has handled
        // it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
