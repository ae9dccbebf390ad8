/*
 * Image picker. Once storage permission is granted, it queries MediaStore for every external
 * image, newest first. Each path is wrapped in a FileModel together with the preselected paths
 * from "pageParam", and the images are shown in a four-column CellAdapter grid. Selection state
 * lives only in each FileModel.isChoose, and getResult rebuilds the chosen paths by scanning the
 * adapter's cells. "pageCount" sets max: when max is 1, a tap returns at once; otherwise the title
 * button submits. The chosen paths go back under "pageParam" with RESULT_OK.
 */
package com.velvalix.myapp.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.obtemex.adapter.cell.Cell
import com.obtemex.adapter.cell.CellAdapter
import com.obtemex.adapter.cell.DataBinder
import com.obtemex.adapter.cell.MultiCell
import com.obtemex.utils.GlideApp
import com.obtemex.viewholder.RVViewHolder
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseKotlinActivity
import com.velvalix.myapp.bean.FileModel
import com.velvalix.myapp.utils.Utils
import kotlinx.android.synthetic.main.activity_choose.*

class ChoosePicActivity : BaseKotlinActivity() {

    // Stays null until permission is granted and setAdapter runs. Until then getResult returns an
    // empty list, so the submit button does nothing.
    private var cellAdapter : CellAdapter?= null
    var max = 1
    // Preselected paths taken from the incoming "pageParam", split on commas.
    var list = arrayListOf<String>()

    override fun getLayout() = R.layout.activity_choose

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initData() {

    }

    override fun initParms(parms: Bundle?) {

    }

    override fun pageTitle() = "选择图片"

    override fun initView() {
        setBlueTheme()
        title_right_tv.visibility = View.VISIBLE
        title_right_tv.text = "提交啦"
        title_right_tv.setOnClickListener {
            val match = getResult()
            // An empty selection is ignored, so the screen stays open.
            if (match.isNotEmpty()){
                finishPic(match)
            }
        }

        // A missing or empty extra gives an empty list; for example, "a.jpg,b.jpg" gives two
        // entries.
        list.addAll(if (TextUtils.isEmpty(intent?.extras?.getString("pageParam"))) arrayListOf<String>()
        else intent?.extras?.getString("pageParam")?.split(",")!!)
        max = intent?.extras?.getInt("pageCount", 1)!!

        loadPicList()

        // 显示已选数量
        if (list.size > 0){
            // Only shown when paths were passed in. For example, 2 preselected with pageCount 9
            // shows 2/9.
            title_right_tv.text = "确认（${list.size}/$max）"
        }

    }

    @SuppressLint("CheckResult")
    fun loadPicList(){
        // The request is asynchronous, so the grid is built inside the callback. On denial, no
        // grid is built and Utils.openPermissions is called with a message.
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it){
                        val projection = arrayOf(
                                MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.DISPLAY_NAME)
                        //全部图片
                        val imageCursor = mContext?.contentResolver?.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                null,
                                null,
                                MediaStore.Images.Media.DATE_MODIFIED+"  "+"desc")
                        // Sorting by DATE_MODIFIED desc puts the newest images first, and the grid
                        // follows this order.
                        var fileListData = ArrayList<FileModel>()
                        while (imageCursor!!.moveToNext()) {
                            // 图片路径
                            val path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                            val entity = FileModel(path,list)
                            fileListData.add(entity)
                        }

                        //关闭游标
                        imageCursor.close()

                        setAdapter(fileListData)
                    }else Utils.openPermissions(context, "请打开内存卡权限")

                }
    }

    private fun setAdapter(list : MutableList<FileModel>){
        recycler.layoutManager = GridLayoutManager(context, 4)
        cellAdapter = CellAdapter(this)
        recycler.adapter = cellAdapter
        cellAdapter?.setDataList(getCells(list))
    }

    /**
     * 获取图片列表
     */
    private fun getCells(list : MutableList<FileModel>): MutableList<Cell> {
        val data = mutableListOf<Cell>()
        for (i in 0 until list.size){
            val model = list[i]
            data += MultiCell.convert(R.layout.item_img, model, object : DataBinder<Any?>{
                override fun bindData(holder: RVViewHolder?, bean: Any?) {
                    val model = bean as FileModel
                    GlideApp.with(this@ChoosePicActivity)
                            .load(model.path)
                            .dontAnimate()
                            .into(holder?.getView(R.id.iv_item_logo) as ImageView)

                    holder?.getView<ImageView>(R.id.iv_item_choose)?.visibility = if (holder?.adapterPosition == 0) View.GONE else View.VISIBLE
                    holder?.view?.let { (it.findViewById<View>(R.id.iv_item_choose) as ImageView).setImageResource(if (model.isChoose) R.drawable.ic_check_on else R.drawable.ic_check_off) }

                    // Each thumbnail is a square, a quarter of the screen width minus 24dp. For
                    // example, a 1080px screen where dip2px gives 72 yields 1008, so each cell is
                    // 252×252.
                    val width = (Utils.getWidth(this@ChoosePicActivity) - Utils.dip2px(this@ChoosePicActivity, 24))

                    Utils.setLayoutParams(holder?.getView(R.id.iv_item_logo), width / 4, width / 4)

                    holder!!.view.setOnClickListener {
                        // match is taken before this tap's toggle, so it holds the count before
                        // the change.
                        val match = getResult()

                        // Single-pick mode: the tapped item is toggled and the screen closes at
                        // once with the result.
                        if (max == 1) {
                            model.isChoose = !model.isChoose
                            finishPic(getResult())
                        }else {
                            // New selections are blocked once max is reached, but an already
                            // chosen item can still be deselected.
                            if (match.size >= max && !model.isChoose) Utils.showToast(mContext, "最大可选${max}张图片")
                            else{
                                model.isChoose = !model.isChoose
                                cellAdapter?.notifyItemChanged(holder!!.adapterPosition)
                                // Adjusts the pre-toggle count by one. For example, with 3
                                // selected and max 9, choosing another shows 4/9.
                                title_right_tv.text = "确认（${if (model.isChoose) match.size + 1 else match.size - 1}/${max}）"

                            }
                        }
                    }
                }
            })
        }

        return data
    }

    // Puts the selected paths, joined by Utils.getListStr, under "pageParam" and sets RESULT_OK
    // before closing through onBackPressed.
    fun finishPic(match : MutableList<String>){
        val intent = Intent()
        intent.putExtra("pageParam", Utils.getListStr(match))
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * 获取结果
     */
    fun getResult() : MutableList<String> {
        // Paths come out in adapter order (newest first), not in the order they were tapped.
        val match = arrayListOf<String>()
        cellAdapter?.dataList?.forEach {
            if (it is MultiCell) {
                if (it.data is FileModel) {
                    if ((it.data as FileModel).isChoose) match.add((it.data as FileModel).path)
                }
            }
        }
        return match
    }

}
