/*
 * Shows the gift-invitation screen with a share button in the title bar and a QR code image.
 * Tapping share starts the share flow and calls Utils.addScore with 11. Long-pressing the image
 * decodes it with ScanTools, and a non-empty result opens a bottom dialog that offers to load the
 * decoded text in NewWebViewActivity. onActivityResult forwards results to UMShareAPI so the share
 * SDK can finish its callbacks.
 */
package com.velvalix.myapp.activity.user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bolex.pressscan.ScanTools
import com.umeng.socialize.UMShareAPI
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.share.utils.shareUtils
import com.velvalix.myapp.ui.NewWebViewActivity
import com.velvalix.myapp.utils.Utils
import com.velvalix.myapp.utils.dialog.BottomDialog

class GiftActivity : BaseActivity() {
    /**
     * Holds the dialog built most recently; each showPhotoDialog call replaces it, and both button
     * listeners read it, so they dismiss whichever dialog was built last.
     */
    var mBottomPhotoDialog: BottomDialog? = null

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {

    }

    override fun getLayout(): Int = R.layout.activity_gift
    override fun initView() {

    }

    override fun initData() {
        setBlueTheme()
        // Makes the title-bar icon visible and reuses it as the share button.
        findViewById<ImageView>(R.id.title_right_contact_us).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.title_right_contact_us).setImageResource(R.drawable.ic_share_right)
        findViewById<ImageView>(R.id.title_right_contact_us).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                shareUtils.init(this@GiftActivity, "https://app.example//m/index.html", "有礼邀请", 11)
                Utils.addScore(this@GiftActivity,11)
            }

        })

       // Long press decodes the QR code image
       findViewById<ImageView>(R.id.img_QRcode).setOnLongClickListener(object :View.OnLongClickListener{
           override fun onLongClick(v: View?): Boolean {
               ScanTools.scanCode(findViewById<ImageView>(R.id.img_QRcode),object :ScanTools.ScanCall{
                   override fun getCode(resultString: String?) {
                       // An empty decode result is ignored, so no dialog appears.
                       if ("" != resultString) {
                           showPhotoDialog(resultString!!)
                       }
                   }

               })
               // Returning true consumes the long press, so no ordinary click follows it.
               return true
           }

       })

    }
    override fun pageTitle(): String = "有礼推荐"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the Umeng share SDK receive the results of the screens it launched for
        // sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    fun showPhotoDialog(code:String){
        // A new dialog is built on every long press rather than reused.
        mBottomPhotoDialog = BottomDialog(this, 0, true)
        val commentView = LayoutInflater.from(this).inflate(R.layout.bottom_photo, null, false)
        commentView.findViewById<View>(R.id.dialog_image_clicked_btn_delete).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Treats the decoded text as a URL and opens it in the in-app web view, then
                // closes the dialog.
                NewWebViewActivity.loadUrl(context,code,"示例应用")
                mBottomPhotoDialog!!.dismiss()
            }

        })
        commentView.findViewById<View>(R.id.dialog_image_clicked_btn_undetermined).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                mBottomPhotoDialog!!.dismiss()
            }

        })

        //设置dialog 的布局,并显示
        mBottomPhotoDialog!!.setContentView(commentView)
        // Looks up the design library's bottom-sheet container inside the dialog and clears its
        // background so the inflated layout's own shape shows; the null check skips this when that
        // container is absent.
        val parent =   mBottomPhotoDialog!!.getDelegate().findViewById<View>(R.id.design_bottom_sheet)
        if (parent != null) {
            parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        mBottomPhotoDialog!!.show()


    }


}
