/*
 * A feedback screen: the user enters a description and a contact value, picks images shown in a
 * four-column grid, and submits. Submitting runs a strictly sequential chain. Each path in list is
 * compressed in turn into mPaths, then each compressed file is uploaded in turn into mUploadPaths.
 * Only when the last upload returns does publicCircle check the text fields and post the joined
 * upload results. Each step starts the next from its own callback, so the chain relies on list
 * staying unchanged while it runs, and isFinishing checks stop it once the activity is closing.
 */
package com.velvalix.myapp.activity.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.GlideApp
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.callback.FileCallback
import com.obtemex.utils.net.bean.BaseBean
import com.obtemex.utils.net.callback.NestCallback
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseKotlinActivity
import com.velvalix.myapp.listener.UploadCallBack
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.ui.ChoosePicActivity
import com.velvalix.myapp.ui.ViewPagerActivity
import com.velvalix.myapp.utils.Utils
import java.io.File
import kotlinx.android.synthetic.main.activity_help.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class HelpActivity : BaseKotlinActivity() {
    var cellAdapter: CellAdapter? = null
    /**
     * Selected image paths; the grid shows one cell per entry plus a trailing add cell.
     */
    var list = ArrayList<String>()
    private var CHOOSE_PHOTO_CODE = 10001
    /**
     * Compressed file paths, kept in the same order as list; compressor writes them and uploadFile
     * reads them by index.
     */
    var mPaths: ArrayList<String> = ArrayList()
    /**
     * Values returned by each upload, in list order; they are joined and sent as fileUrl.
     */
    var mUploadPaths: ArrayList<String> = ArrayList()
    override fun getLayout(): Int {
        return R.layout.activity_help
    }

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {

    }

    override fun initView() {
        setBlueTheme()
        title_right_tv.visibility = View.VISIBLE
        title_right_tv.text = "提交"
        title_right_tv.setOnClickListener {
            // Only the image count is checked here; the description and contact checks happen in
            // publicCircle, after every image has been compressed and uploaded.
            if (list.size > 0) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(etInput.windowToken, 0) //强制隐藏键盘
                showProgressDialog()
                // A fresh list is needed because compressor inserts at index count starting from
                // 0; entries from an earlier attempt would otherwise stay behind the new ones.
                mPaths = ArrayList()
                compressor(list[0], 0)
            } else {
                ToastUtil.showToast("请上传图片")
            }
        }
        // pageParam is a comma-separated path string; missing or empty gives no images, while
        // "a.jpg,b.jpg" gives two image cells plus the add cell.
        list.addAll(
            if (TextUtils.isEmpty(intent?.extras?.getString("pageParam")))
                ArrayList<String>() else
                intent?.extras?.getString("pageParam")?.split(",")!!
        )
        setAdapter()
    }

    override fun initData() {
        if (!TextUtils.isEmpty(intent?.getStringExtra("text"))){
            etInput.setText(intent?.getStringExtra("text"))
        }
    }

    override fun pageTitle(): String {
        return "帮助反馈"
    }

    private fun setAdapter() {
        recycler.setPadding(Utils.dip2px(context, 15), 0, Utils.dip2px(context, 15), 0)
        cellAdapter = CellAdapter(this)
        recycler.layoutManager = GridLayoutManager(context, 4)
        recycler.adapter = cellAdapter
        cellAdapter?.setDataList(dataList)
    }

    /**
     * Recomputed on every access; the range 0..list.size is inclusive, so with 2 paths i runs 0,
     * 1, 2 and cell 2 gets empty data and becomes the add cell.
     */
    private val dataList: List<Cell>
        get() {
            val cells = ArrayList<Cell>()
            for (i in 0..list.size) {
                val res = R.layout.item_img
                val dataBinder = object : DataBinder<String> {
                    override fun bindData(holder: RVViewHolder, data: String?) {
                        // The position is compared with list.size at bind time, so whichever cell
                        // sits after the last path shows the add icon and hides its remove button.
                        if (holder.adapterPosition == list.size) {
                            //最后一个显示加号图片
                            (holder.getView(R.id.iv_item_logo) as ImageView).setImageResource(R.drawable.ic_people_add)
                            (holder.getView(R.id.iv_item_choose) as ImageView?)?.visibility =
                                View.GONE
                        } else {
                            GlideApp.with(this@HelpActivity).load(data).dontAnimate()
                                .into(holder.getView(R.id.iv_item_logo) as ImageView)
                            (holder.getView(R.id.iv_item_choose) as ImageView?)?.visibility =
                                View.VISIBLE
                        }
                        // Four equal columns from the screen width minus 58dp; on a 1080px screen
                        // where 58dp is 174px, each image is (1080 − 174) / 4 = 226px square.
                        val width = (Utils.getWidth(this@HelpActivity)
                                - Utils.dip2px(this@HelpActivity, 58)) / 4
                        Utils.setLayoutParams(
                            holder.getView(R.id.iv_item_logo),
                            width,
                            width
                        )
                        //点击事件
                        holder.view.setOnClickListener {
                            if (holder.adapterPosition == list.size) {
                                // Passes the current selection and a page count of 6; the picker's
                                // result comes back through onActivityResult.
                                startActivityForResult<ChoosePicActivity>(
                                    CHOOSE_PHOTO_CODE,
                                    "pageCount" to 6,
                                    "pageParam" to Utils.getListStr(list)
                                )
                            } else {
                                startActivity<ViewPagerActivity>(
                                    "pageParam" to Utils.getListStr(list),
                                    "index" to holder.adapterPosition
                                )
                            }
                        }
                        val choose = holder.getView(R.id.iv_item_choose) as ImageView?
                        choose?.setOnClickListener {
                            // Removes the path at the tapped position, then rebuilds every cell so
                            // positions and the add cell line up with the shortened list.
                            list.removeAt(holder.adapterPosition)
                            cellAdapter?.setDataList(dataList)
                        }
                    }
                }
                cells.add(MultiCell.convert(res, if (i == list.size) "" else list[i], dataBinder))
            }
            return cells
        }

    private fun publicCircle(files: String) {
        if (isFinishing) return
        val content = etInput.text.toString()
        val phone = etPhone.text.toString()
        // Runs after all uploads have finished; a description under 5 characters or an empty
        // contact stops here with a toast, and nothing is posted.
        if (TextUtils.isEmpty(content) || content.length < 5) {
            ToastUtil.showToast("请输入不少于5个字的问题或者建议")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入联系方式")
            return
        }
        showProgressTitle("发布中")
        // type is "1" when the contact is 11 characters long and starts with "1"; any other value,
        // such as a 10-character one, sends "2".
        RequestPost.init().url("https://service.example/api/Tutorial/feedback.json")
            .param("content", content)
            .param("contactInformation", phone)
            .param("fileUrl", files)
            .param(
                "type",
                if (phone.length == 11 && phone.startsWith("1")) {
                    "1"
                } else {
                    "2"
                }
            ).callBack(object : NestCallback<String>(context, true) {
                override fun success(t: String) {
                    ToastUtil.showToast("提交成功")
                    // The screen closes one second after the success toast, so the toast is
                    // visible before leaving.
                    Handler().postDelayed({
                        onBackPressed()
                    }, 1000)
                }

                override fun onError(error: BaseBean?) {
                    dismissProgressDialog()
                    Utils.showToast(context, error?.message)
                }
            })

    }

    // 压缩图片
    private fun compressor(path: String, count: Int) {
        // Compresses list[count], and its callback continues with count + 1. With 3 paths it
        // compresses indices 0, 1 and 2, and after index 2 (3 >= 3) it starts uploading from index
        // 0.
        if (isFinishing) return
        Utils.initCompressorRxJava(
            path, context,
            object : FileCallback {
                override fun result(file: String) {
                    // Inserting at count keeps mPaths in list order, because each compression
                    // starts only after the previous one has reported back.
                    mPaths.add(count, file)
                    if (count + 1 >= list.size) {
                        mUploadPaths = ArrayList()
                        uploadFile(File(mPaths[0]), 0)
                    } else {
                        compressor(list[count + 1], count + 1)
                    }
                }
            }
        )
    }

    /**
     * Uploads mPaths[count]. On success it stores the result at the same index and moves on to the
     * next file; after the last file it hands the joined results to publicCircle.
     */
    private fun uploadFile(file: File, count: Int) {
        if (isFinishing) return
        if (file.exists()) {
            RequestPost.init()
                .url("https://service.example/api/Tutorial/uploadImg.json")
                .param(file)
                .uploadCallBack(object : UploadCallBack {
                    override fun onProgress(progress: Int) {
                        showProgressTitle("上传第${count + 1}张图片，${progress}%")
                        // Each file's upload hides the dialog at 100%; the next file's first
                        // progress update shows it again with its own number.
                        if (progress == 100) dismissProgressDialog()
                    }

                    override fun onSuccess(t: BaseBean?) {
                        // A missing result is stored as an empty string, so indices stay aligned
                        // with mPaths.
                        mUploadPaths.add(count, t?.obj ?: "")
                        if (count + 1 >= list.size) {
                            publicCircle(Utils.getListStr(mUploadPaths))
                        } else {
                            uploadFile(File(mPaths[count + 1]), count + 1)
                        }
                    }

                    override fun onError(bean: BaseBean?) {
                        Utils.showToast(context, bean?.message)
                        dismissProgressDialog()
                    }
                })
        } else {
            dismissProgressDialog()
            Utils.showToast(context, "图片失踪了")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns the full selection as one comma-separated string, which replaces list
        // completely before the grid is rebuilt.
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_PHOTO_CODE) {
            data?.apply {
                val path = getStringExtra("pageParam")
                list.clear()
                list.addAll(path.split(","))
                cellAdapter?.setDataList(dataList)
            }
        }
    }
}
