/*
 * Shows a medal screen of six medal images whose artwork depends on whether the user owns each
 * medal, can afford it, or neither, using the badge flags in the stored user's bonus JSON and the
 * user's score. Tapping one of the five basic medals does one of three things: it shows a share
 * dialog if the medal is owned, asks to confirm an exchange if the score is high enough, or shows
 * a toast otherwise. A confirmed exchange posts to the server. getUserInfo then replaces the
 * stored user bean and reruns initData, which redraws every image and refetches the medal count.
 * The property jo holds the parsed flags and is shared by the drawing, check and click code, so
 * initData must run before any click reads it.
 */
package com.velvalix.myapp.fragment

import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.obtemex.utils.GlideApp
import com.obtemex.utils.JsonUtil
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.UIUtil
import com.obtemex.utils.net.callback.NestCallback
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.base.BaseFragment
import com.velvalix.myapp.bean.LoginBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.dialog.ShareDialog
import com.velvalix.myapp.network.BeanCallback
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.network.StrCallback
import com.velvalix.myapp.utils.Utils

import org.jetbrains.anko.alert

class MedalFragment : BaseFragment() {
    /**
     * Each entry holds three drawable ids for one medal: index 2 when owned, index 1 when
     * affordable, index 0 otherwise. Entries 0–4 belong to badge1–badge5 and entry 5 to the
     * compound medal. The !! throws while the fragment is constructed if getMedals returns null.
     */
    val res: List<IntArray> = Utils.getMedals()!!
    override fun initView(contentView: View?) {
        UIUtil.setLayoutWH(requireView().findViewById(R.id.clGround), 0, widthPixels)
        // The star containers are placed on a ConstraintLayout circle whose radius is a third of
        // the screen width.
        setCircleRadius(requireView().findViewById(R.id.llStar2))
        setCircleRadius(requireView().findViewById(R.id.llStar3))
        setCircleRadius(requireView().findViewById(R.id.llStar4))
        setCircleRadius(requireView().findViewById(R.id.llStar5))
        setCircleRadius(requireView().findViewById(R.id.llStar6))
        // Each listener passes the flag key, the score threshold, the exchange type sent to the
        // server, the image to update and the owned drawable. llStar4 updates ivP3 and llStar3
        // updates ivP4, matching the images initMedalImage draws for badge4 and badge5.
        requireView().findViewById<LinearLayout>(R.id.llStar2).setOnClickListener { getMdeal("badge1", 180, 1, requireView().findViewById(R.id.ivP2), res[0][2]) }
        requireView().findViewById<LinearLayout>(R.id.llStar6).setOnClickListener { getMdeal("badge2", 380, 2, requireView().findViewById(R.id.ivP6), res[1][2]) }
        requireView().findViewById<LinearLayout>(R.id.llStar5).setOnClickListener { getMdeal("badge3", 580, 3, requireView().findViewById(R.id.ivP5), res[2][2]) }
        requireView().findViewById<LinearLayout>(R.id.llStar4).setOnClickListener { getMdeal("badge4", 780, 4, requireView().findViewById(R.id.ivP3), res[3][2]) }
        requireView().findViewById<LinearLayout>(R.id.llStar3).setOnClickListener { getMdeal("badge5", 1080, 5, requireView().findViewById(R.id.ivP4), res[4][2]) }
        requireView().findViewById<LinearLayout>(R.id.llStar1).setOnClickListener { requestHasAll() }
        // Each call appends to tvContent, so the call order is the display order. The thresholds
        // in the text repeat the ones passed to getMdeal above.
        initContent("勋章获得规则：\n", "积分兑换为勋章后将从用户积分账户扣除，但不影响用户获得的等级称号。\n")
        initContent("兑换顺序 ：", "分子勋→原子勋→中子勋→质子勋→夸克勋，获得五个勋章后将能融合成一个“量子勋”。\n")
        initContent("所需积分：", "180→分子勋；380→原子勋；580→中子勋；780→质子勋；1080→夸克勋\n")
        initContent("量子勋：", "可直接兑换真实量子计算时间，该功能即将上线！")
        // view1 only gets the circle radius, while view2–view5 are also rotated by ±36 or ±72
        // degrees.
        setCircleRadius(requireView().findViewById(R.id.view1))
        initRadius(requireView().findViewById(R.id.view2), 72f)
        initRadius(requireView().findViewById(R.id.view5), -72f)
        initRadius(requireView().findViewById(R.id.view3), -36f)
        initRadius(requireView().findViewById(R.id.view4), 36f)
    }

    /**
     * Parsed badge flags, reassigned by initMedalImage and isDuiLiangzi and read by getMdeal and
     * requestHasAll.
     */
    lateinit var jo: JSONObject
    override fun initData() {
        // request fills bonusnum asynchronously, while the images are drawn at once from the
        // cached user bean.
        request()
        initMedalImage()
    }

    private fun initMedalImage() {
        // A missing userBonusVo falls back to "{}", so getIntValue returns 0 for every badge. For
        // example, with score 600 and no badges, ivP2, ivP6 and ivP5 show index 1, while ivP3 and
        // ivP4 show index 0.
        jo = JsonUtil.toJSONObj(User.init().bean.userBonusVo?:"{}")
        val sc = Utils.getInt(User.init().bean.score)
        requireView().findViewById<ImageView>(R.id.ivP2).setImageResource(if (jo.getIntValue("badge1") != 0) res[0][2] else if (sc >= 180) res[0][1] else res[0][0])
        requireView().findViewById<ImageView>(R.id.ivP6).setImageResource(if (jo.getIntValue("badge2") != 0) res[1][2] else if (sc >= 380) res[1][1] else res[1][0])
        requireView().findViewById<ImageView>(R.id.ivP5).setImageResource(if (jo.getIntValue("badge3") != 0) res[2][2] else if (sc >= 580) res[2][1] else res[2][0])
        requireView().findViewById<ImageView>(R.id.ivP3).setImageResource(if (jo.getIntValue("badge4") != 0) res[3][2] else if (sc >= 780) res[3][1] else res[3][0])
        requireView().findViewById<ImageView>(R.id.ivP4).setImageResource(if (jo.getIntValue("badge5") != 0) res[4][2] else if (sc >= 1080) res[4][1] else res[4][0])
        // badge6 is treated as a count: tvP1 reads "量子勋 x2" for 2, with only "x2" styled through
        // spanString.
        val badge6 = jo.getIntValue("badge6")
        requireView().findViewById<ImageView>(R.id.ivP1).setImageResource(if (badge6 != 0) res[5][2] else if (isDuiLiangzi(jo)) res[5][1] else res[5][0])
        requireView().findViewById<TextView>(R.id.tvP1).text = if (badge6 == 0) "量子勋" else spanString("量子勋 ", "x" + badge6)

    }

    /**
     * Besides answering, this overwrites jo with the given object or a freshly parsed one. It
     * returns true only when all five basic flags are nonzero.
     */
    private fun isDuiLiangzi(bonus: JSONObject? = null): Boolean {
        jo = bonus
                ?: JsonUtil.toJSONObj(User.init().bean.userBonusVo ?: "{}")
        return if (jo.getIntValue("badge1") != 0 && jo.getIntValue("badge2") != 0 && jo.getIntValue("badge3") != 0 && jo.getIntValue("badge4") != 0 && jo.getIntValue("badge5") != 0)
            true else false
    }

    /**
     * An owned medal opens the dialog with count 0, so bonusnum is unchanged. For example, key
     * badge3 with threshold 580 and a score of 500 ends in the toast.
     */
    private fun getMdeal(key: String, score: Int, type: Int, iv: ImageView, res: Int) {
        val badge = jo.getIntValue(key)
        val myScore = Utils.getInt(User.init().bean.score)
        if (badge > 0)
            showDialog(type)
        else if (myScore >= score)
            // The positive button does nothing, and the negative one starts the exchange.
            activity!!.alert("是否兑换该勋章", null) {
                positiveButton("取消") {}
                negativeButton("兑换") {
                    requestHas(type, iv, res)
                }
            }.show()
        else
            ToastUtil.showToast("你还没有足够的积分哦")
    }

    /**
     * Colors and enlarges only the heading part, from 0 to content1.length.
     */
    private fun initContent(content1: String, content2: String) {
        val spanStr = SpannableString(content1 + content2)
        val span = ForegroundColorSpan(Color.parseColor("#4688F1"))
        val span2 = RelativeSizeSpan(1.1f)//设置字体大小
        spanStr.setSpan(span, 0, content1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(span2, 0, content1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvContent).append(spanStr)
    }

    /**
     * The mirror of initContent: only text2 is styled, from text1.length to the end.
     */
    fun spanString(text1: String, text2: String): SpannableString {
        val spanStr = SpannableString(text1 + text2)
        val span = ForegroundColorSpan(Color.parseColor("#4688F1"))
        val span2 = RelativeSizeSpan(1.1f)//设置字体大小
        spanStr.setSpan(span, text1.length, text1.length + text2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(span2, text1.length, text1.length + text2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanStr
    }

    private fun initRadius(view: View, rotation: Float) {
        setCircleRadius(view)
        view.rotation = rotation
    }

    private fun setCircleRadius(view: View) {
        // The cast throws if the view's parent is not a ConstraintLayout.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.circleRadius = widthPixels / 3
        view.layoutParams = params
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_medal
    }

    /**
     * Medal count shown in the share text; it is set by request and raised by showDialog's count.
     */
    var bonusnum = 0
    fun request() {
        RequestPost.init().url("https://app.example/api/UserInfo/getAnswerNum.json").callBack(object : NestCallback<String>(context, true) {
            override fun success(data: String) {
                val jo = JsonUtil.toJSONObj(data)
                // A missing key yields 0.
                bonusnum = jo.getIntValue("bonusnum")
            }
        })
    }

    /**
     * On success the dialog is shown with count 1, so the text already includes the new medal. The
     * owned drawable is set before getUserInfo refreshes everything.
     */
    internal fun requestHas(type: Int, iv: ImageView, res: Int) {
        RequestPost.init().url("https://app.example/api/UpdateUserScore/exchangeMedal.json")
                .param("type", type.toString())
                .callBack(object : StrCallback(context, true) {
                    override fun success(t: String) {
                        showDialog(type, 1)
                        ToastUtil.showToast("获取成功")
                        iv.setImageResource(res)
                        getUserInfo()
                    }

                })
    }

    private fun requestHasAll() {
        // The five flags are checked locally before any request is sent.
        if (isDuiLiangzi(jo))
            RequestPost.init().url("https://app.example/api/UpdateUserScore/compoundBonus.json")
                    .callBack(object : StrCallback(context, true) {
                        override fun success(t: String) {
                            ToastUtil.showToast("获取成功")
                            requireView().findViewById<ImageView>(R.id.ivP1).setImageResource(R.drawable.ic_proton1)
                            getUserInfo()
                            // Type 6 selects the compound background, and count 1 adds this medal
                            // to the shown total.
                            showDialog(6, 1)
                        }
                    })
        else ToastUtil.showToast("你需要集齐其他五个勋章才能兑换")
    }

    internal fun getUserInfo() {
        Log.e("getUserInfo", "getUserInfo")
        RequestPost.init().url("https://app.example/api/UserInfo/getUserStdLogAndBounsNew.json").param("num", "4").callBack(object : BeanCallback<LoginBean>() {
            override fun success(t: LoginBean) {
                // The server bean's apiKey is replaced with the local one when they differ, so
                // swapping the bean keeps the current key.
                if (!TextUtils.equals(t.apiKey, User.init().apiKey)) {
                    t.apiKey = User.init().apiKey
                }
                User.init().bean = t
                // Rerunning initData redraws all images from the new bean and refetches bonusnum.
                initData()
            }
        })
    }

    fun showDialog(type: Int, count: Int = 0) {
        // The count is added before the text is built. For example, with bonusnum 2 and count 1,
        // the text says 3.
        bonusnum += count
        val sd = ShareDialog(context as BaseActivity)
        val view = View.inflate(context, R.layout.layout_share_content, null)
        sd.initView(view)
        sd.show()
        // Type 1, and any type not listed, falls back to the fenzi background.
        val icon = when (type) {
            2 -> R.drawable.ic_yuanzi_bg
            3 -> R.drawable.ic_zhong_bg
            4 -> R.drawable.ic_zhizi_bg
            5 -> R.drawable.ic_kuake_bg
            6 -> R.drawable.ic_liangzi_bg
            else -> R.drawable.ic_fenzi_bg
        }
        GlideApp.with(context).load(icon).into(view.findViewById<ImageView>(R.id.ivIcon))
        view.findViewById<TextView>(R.id.tvTitle).text = User.init().bean.name
        val content = "Ta已累计获得" + bonusnum + "个勋章，\n集满5个将解锁量子计算机可用机时！"
        view.findViewById<TextView>(R.id.tvContent).text = content
        // rlContent follows the icon's size; it is set only when that size differs, since setting
        // layout params requests another layout pass, which would call this listener again endlessly.
        view.findViewById<ImageView>(R.id.ivIcon).viewTreeObserver.addOnGlobalLayoutListener {
            val iv = view.findViewById<ImageView>(R.id.ivIcon)
            val lp = view.findViewById<View>(R.id.rlContent).layoutParams
            if (iv.width > 0 && iv.height > 0 && (lp.width != iv.width || lp.height != iv.height))
                UIUtil.setLayoutWH(view.findViewById(R.id.rlContent), iv.width, iv.height)
        }
    }
}
