/*
 * Builds the popups of a rich-text editor and publishes what was edited. popuColorWindow and
 * popuSizeWindow each inflate a focusable PopupWindow above an anchor button; each choice
 * dismisses the window and then passes a fixed value to the caller's callback. changEt links them
 * to a paragraph: it finds the focused EditText in the content layout and looks up its
 * TextStyleBean by the view's tag. It then either opens a popup whose callback updates the bean
 * and the view, or toggles bold or italic and reapplies the typeface at once. toHtmlText turns the
 * list of ContentBean into one HTML string and posts it with the title, and showMenu is a separate
 * three-item menu that reports 0, 1 or 2.
 */
package com.velvalix.myapp.manager

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.obtemex.utils.JsonUtil
import com.obtemex.utils.TimeUtils
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.UIUtil
import com.obtemex.utils.net.bean.BaseBean
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.ContentBean
import com.velvalix.myapp.bean.LabelListBean
import com.velvalix.myapp.bean.TalkListBean
import com.velvalix.myapp.bean.TextStyleBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.network.StrCallback

import java.util.Arrays

/**
 *文本编辑相关的弹窗和发布
 */
object UiViewManager {

    /**
     * 设置文本颜色
     */
    fun popuColorWindow(context: Context, v: View, l: SureTextColor): PopupWindow {
        val layoutInflater = LayoutInflater.from(context)

        val view = layoutInflater.inflate(R.layout.layout_pop_color, null)  //获取PopupWindow视图
        // The final true makes the window focusable, so it takes touch and key focus while it is
        // shown.
        val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)      //创建PopupWindow实例

        window.isTouchable = true
        // Returning false hands every touch on to the popup's normal handling, so this interceptor
        // changes nothing.
        window.setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return false
            }
        })

        // Each swatch dismisses before reporting its hex string; changEt passes the string
        // straight to Color.parseColor, so any new swatch needs a format that call accepts.
        view.findViewById<CardView>(R.id.cvBlack).setOnClickListener {
            window.dismiss()
            l.tvColor("#333333")
        }
        view.findViewById<CardView>(R.id.cvBlue).setOnClickListener {
            window.dismiss()
            l.tvColor("#4688F1")
        }
        view.findViewById<CardView>(R.id.cvRed).setOnClickListener {
            window.dismiss()
            l.tvColor("#D73F34")
        }
        view.findViewById<CardView>(R.id.cvGrey).setOnClickListener {
            window.dismiss()
            l.tvColor("#999999")
        }
        view.findViewById<CardView>(R.id.cvGreen).setOnClickListener {
            window.dismiss()
            l.tvColor("#44C77B")
        }
        view.findViewById<CardView>(R.id.cvYellow).setOnClickListener {
            window.dismiss()
            l.tvColor("#FDAB24")
        }
        Log.e("popuColorWindow", "" + v.left)
        val arr = IntArray(2)
        v.getLocationInWindow(arr)
        // Division binds before subtraction, so the x offset is v.width minus half of dip2px(56);
        // if that call gives 112 px and v is 100 px wide, x is 44. The negative y of v.height plus
        // dip2px(85) lifts the popup above the anchor instead of below it.
        window.showAsDropDown(v, v.width - UIUtil.dip2px(context, 56) / 2, -(v.height + UIUtil.dip2px(context, 85)))
        return window
    }

    interface SureTextColor {
        fun tvColor(color: String)
    }

    /**
     * The size reaches EditText.setTextSize in changEt, which reads it in sp.
     */
    interface SureTextSize {
        fun tvSize(size: Float)
    }

    fun popuSizeWindow(context: Context, v: View, sure: SureTextSize): PopupWindow {
        val layoutInflater = LayoutInflater.from(context)

        val view = layoutInflater.inflate(R.layout.layout_pop_size, null)  //获取PopupWindow视图
        val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)      //创建PopupWindow实例

        window.isTouchable = true
        window.setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return false
            }
        })
        // The four choices give 15, 17, 19 and 21, rising in steps of 2.
        view.findViewById<TextView>(R.id.tvSize1).setOnClickListener {
            window.dismiss()
            sure.tvSize(15f)
        }
        view.findViewById<TextView>(R.id.tvSize2).setOnClickListener {
            window.dismiss()
            sure.tvSize(17f)
        }
        view.findViewById<TextView>(R.id.tvSize3).setOnClickListener {
            window.dismiss()
            sure.tvSize(19f)
        }
        view.findViewById<TextView>(R.id.tvSize4).setOnClickListener {
            window.dismiss()
            sure.tvSize(21f)
        }
        // Here the x offset is the anchor's own left within its parent, and the y offset lifts the
        // popup by the anchor's height plus dip2px(126).
        window.showAsDropDown(v, v.left, -(v.height + UIUtil.dip2px(context, 126)))

        return window
    }

    /**
     * Writes one HTML element per bean, in list order, and sends only the title and that HTML to
     * the server.
     */
    fun toHtmlText(context: BaseActivity, mList: List<ContentBean>, tvTitle: EditText) {
        var html = StringBuffer()

        for (i in mList) {

            if (i.isText) {
                // An empty text bean becomes an empty paragraph holding a line break, so blank
                // lines survive in the output.
                if (TextUtils.isEmpty(i.text)) {
                    html.append("<p><br></p>")
                    continue
                }
                var color = ""

                val bold = if (i.isBold) "font-weight: bold;" else ""
                // Italic paragraphs use an i element instead of p, and the same style attribute
                // goes on either one.
                val p = if (i.isXie) "i" else "p"

                if (!TextUtils.isEmpty(i.color)) {
                    color = "color:${i.color};"
                }
                var size = ""
                // A size of 0 means no size was chosen; any other size is written with no unit, so
                // 17 gives font-size:17;.
                if (0 != i.size) {
                    size = "font-size:${i.size};"
                }
                // Only the text is HTML-encoded, while color and size go in raw; bold, #D73F34,
                // size 17 and text a<b give a p element with style font-weight:
                // bold;color:#D73F34;font-size:17; and body a&lt;b.
                html.append("""<$p style="$bold$color$size">${TextUtils.htmlEncode(i.text)}</$p>""")
            } else {
                // Beans that are not text are images: info is encoded into the src attribute, and
                // the inline style centres the image and caps its width at 95%.
                html.append("""<p><img src="${TextUtils.htmlEncode(i.info)}" style="max-width:95%;margin: 0 auto;display: block;"></img></p>""")
            }
        }

        val strHtml = html.toString()

        val talkBean = TalkListBean()
        val user = User.init()
        talkBean.face = "https://images.example/files/" + user.bean.face
        talkBean.userTitle = "量子浪客"
        talkBean.title = tvTitle.text.toString()
        talkBean.addTime = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy年MM月dd日")
        talkBean.seeCount = 0
        talkBean.content = strHtml
        talkBean.labelList = Arrays.asList<LabelListBean>(LabelListBean())
        talkBean.labelList[0].label = "量子传奇"

        Log.e("toHtmlText", JsonUtil.toString(talkBean))

        // On success the activity is finished so the editor closes; on failure only a toast is
        // shown and the editor stays open with its content.
        RequestPost.init()
                .url("https://forum.example/api/ForumTopic/addForumTopic.json")
                .param("title", tvTitle.text.toString())
                .param("content", strHtml)
                .callBack(object : StrCallback(context, true) {
                    override fun success(t: String?) {
                        ToastUtil.showToast("发布成功")
                        context.finish()
                    }

                    override fun failed(bean: BaseBean?) {
                        ToastUtil.showToast("发布失败")
                    }
                })
    }

    /**
     * type follows the codes below, and focusIndex is a child index in llContent; ivBtnA anchors
     * the size popup and ivBtnC the color popup.
     */
    fun changEt(context: BaseActivity, type: Int, focusIndex: Int, llContent: LinearLayout, map: Map<String, TextStyleBean>, ivBtnA: View, ivBtnC: View) {
        // No focused paragraph (-1): nothing to style.
        if (focusIndex == -1) return
        // An index past the last child returns, e.g. 3 when there are 3 children.
        if (focusIndex >= llContent.childCount) return

        val view = llContent.getChildAt(focusIndex)
        // Children that are not EditText, such as images, are left untouched.
        if (view is EditText) {

            // Style state is kept outside the view, in the map keyed by the view's tag text, and a
            // paragraph with no entry is left unchanged.
            val mBean = map[view.getTag().toString()]
            if (mBean == null) return

            when (type) {   //0 1 2 3  字体 加粗  颜色 斜体
                0 -> {//设置字体大小
                    // Size and color return here because they take effect later in the popup
                    // callback, which skips the typeface reset below.
                    popuSizeWindow(context, ivBtnA, object : SureTextSize {
                        override fun tvSize(size: Float) {
                            // The bean's setter returns an object whose size is applied, so the
                            // bean and the view keep the same value.
                            view.setTextSize(mBean.setSize(size).size)
                        }
                    })
                    return
                }
                1 -> {//设置加粗
                    // After the flip, both flags pick one of four styles; with italic on and bold
                    // off, toggling bold gives BOLD_ITALIC.
                    mBean.isBold = !mBean.isBold
                    mBean.typeface = if (mBean.isBold && mBean.isItalic) {
                        Typeface.BOLD_ITALIC
                    } else if (mBean.isBold && !mBean.isItalic) {
                        Typeface.BOLD
                    } else if (!mBean.isBold && mBean.isItalic) {
                        Typeface.ITALIC
                    } else {
                        Typeface.NORMAL
                    }
                }
                2 -> {//设置文字颜色
                    popuColorWindow(context, ivBtnC, object : SureTextColor {
                        override fun tvColor(color: String) {
                            view.setTextColor(Color.parseColor(mBean.setColor(color).color))
                        }
                    })
                    return
                }
                3 -> {//设置倾斜
                    // Same mapping as for bold, but with the italic flag flipped; with both on,
                    // toggling italic gives BOLD.
                    mBean.isItalic = !mBean.isItalic
                    mBean.typeface = if (mBean.isBold && mBean.isItalic) {
                        Typeface.BOLD_ITALIC
                    } else if (mBean.isBold && !mBean.isItalic) {
                        Typeface.BOLD
                    } else if (!mBean.isBold && mBean.isItalic) {
                        Typeface.ITALIC
                    } else {
                        Typeface.NORMAL
                    }
                }
            }

            // The current typeface's family in the new style, so NORMAL also clears bold and italic.
            view.setTypeface(Typeface.create(view.typeface, mBean.typeface), mBean.typeface)
            // The same text is set again and the caret moved after its last character, e.g. to 3
            // for abc, so typing goes on at the end.
            val s = view.getText().toString()
            view.setText(s)
            view.setSelection(s.length)
        }

    }

    /**
     * Receives 0, 1 or 2 for the llAll, llStop and llChoose rows of showMenu.
     */
    interface OnClickType {
        fun type(type: Int)
    }

    fun showMenu(context: BaseActivity, v: View, click: OnClickType): PopupWindow {

        val layoutInflater = LayoutInflater.from(context)

        val view = layoutInflater.inflate(R.layout.layout_mine_menu, null)  //获取PopupWindow视图
        val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)      //创建PopupWindow实例

        window.isTouchable = true
        window.setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return false
            }
        })


        view.findViewById<LinearLayout>(R.id.llAll).setOnClickListener {
            window.dismiss()
            click.type(0)
        }
        view.findViewById<LinearLayout>(R.id.llStop).setOnClickListener {
            window.dismiss()
            click.type(1)
        }
        view.findViewById<LinearLayout>(R.id.llChoose).setOnClickListener {
            window.dismiss()
            click.type(2)
        }
        // The menu opens directly below the anchor, moved left by dip2px(70).
        window.showAsDropDown(v, -UIUtil.dip2px(context, 70), 0)
        return window
    }

}
