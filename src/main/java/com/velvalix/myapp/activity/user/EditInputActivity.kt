/*
 * Hosts a post editor whose body is a vertical list of text rows and picture rows, plus a title
 * field capped at 12 characters. Focus listeners keep focusIndex pointing at the active row, which
 * decides where new pictures go and which row the style buttons act on. Pictures go through the
 * album, a 4:3 crop and compression before a row is added. On submit, saveTiezi snapshots the rows
 * into mList, then uploadPic uploads each picture in turn and finally hands the list to the HTML
 * builder.
 */
package com.velvalix.myapp.activity.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import com.tbruyelle.rxpermissions2.RxPermissions
import com.obtemex.utils.GlideApp
import com.obtemex.utils.SoftKeyboardUtil
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.UIUtil
import com.obtemex.utils.callback.FileCallback
import com.obtemex.utils.net.bean.BaseBean
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseKotlinActivity
import com.velvalix.myapp.bean.ContentBean
import com.velvalix.myapp.bean.TextStyleBean
import com.velvalix.myapp.bean.User
import com.velvalix.myapp.constant.Constants
import com.velvalix.myapp.listener.UploadCallBack
import com.velvalix.myapp.manager.UiViewManager
import com.velvalix.myapp.network.RequestPost
import com.velvalix.myapp.ui.LoginActivity
import com.velvalix.myapp.utils.Utils
import com.velvalix.myapp.view.jpush.Logger
import com.yalantis.ucrop.UCrop

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_input.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class EditInputActivity : BaseKotlinActivity() {
    /**
     * Index in llContent of the row that last gained focus. It is -1 when the focused field is not
     * a direct child of llContent, and that value disables the picture button.
     */
    var focusIndex: Int = 0
    private var CHOOSE_PHOTO_CODE: Int = 10001
    /**
     * Snapshot of the rows in on-screen order, rebuilt by each saveTiezi call.
     */
    var mList: ArrayList<ContentBean> = arrayListOf()
    override fun getLayout(): Int {
        return R.layout.activity_edit_input
    }

    override fun initParms(parms: Bundle?) {
    }

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun pageTitle(): String {
        return "编辑文章"
    }

    override fun initView() {
        setBlueTheme()
        ivBtnPic.setOnClickListener {
            if (focusIndex != -1) openPhoto()
        }
        // A search action with a non-empty etInput starts a refresh and closes the keyboard.
        // Returning false lets the default editor-action handling still run.
        tvTitle.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //点击搜索键后，输入不为空时刷新并隐藏软键盘
                if (!TextUtils.isEmpty(etInput.text.toString())) {
                    refreshLayout.autoRefresh()
                    SoftKeyboardUtil.close(context, etInput)
                }

            }
            return@setOnEditorActionListener false
        }
        // Chars are checked by the Utils filter first, and the length cap then allows at most 12.
        tvTitle.filters = arrayOf(Utils.getInputFilter(), InputFilter.LengthFilter(12))
        ivBtnA.setOnClickListener {
            changEt(0)
        }
        ivBtnB.setOnClickListener {
            changEt(1)
        }

        ivBtnC.setOnClickListener {
            changEt(2)
        }
        ivBtnI.setOnClickListener {
            changEt(3)
        }
        onChangeText(tvTitle)
        // Tapping the empty area focuses the last row if it is a text row, and otherwise appends a
        // new text row, so the list can always end in an editable field.
        viewClick.setOnClickListener {
            if (llContent.childCount != 0 && llContent.getChildAt(llContent.childCount - 1) is EditText) {
                showItem(llContent.childCount - 1)
            } else {
                addCell()
            }
        }
    }

    private fun changEt(type: Int) {
        // The style type (0 to 3, one per format button) is applied to the row at focusIndex, with
        // its TextStyleBean looked up in map by the row's tag.
        UiViewManager.changEt(context, type, focusIndex, llContent, map, ivBtnA, ivBtnC)
    }

    override fun initData() {
        title_right_tv.visibility = View.VISIBLE
        title_right_tv.text = "提交"
        title_right_tv.setOnClickListener {
            // The confirm action is on the negative button and the cancel action on the positive
            // one, so saveTiezi runs from the "确定" choice.
            alert("是否提交该帖子？"){
                negativeButton("确定"){
                    saveTiezi()
                }
                positiveButton("取消") {}
            }.show()

        }

    }

    /**
     * TextStyleBean per text row, keyed by the five-digit tag that addCell gives the row's
     * EditText.
     */
    var map: HashMap<String, TextStyleBean> = HashMap()
    //保存帖子
    fun saveTiezi() {
        var user = User.init()
        if (!user.isLogin()) {
            startActivity<LoginActivity>()
            return
        }

        // Checks run in order (login, title, at least one row), and the first failure stops the
        // save.
        if (TextUtils.isEmpty(tvTitle.text.toString())) {
            ToastUtil.showToast("输入标题")
            return
        }
        if (llContent.childCount == 0) {
            ToastUtil.showToast("请输入信息")
            return
        }
        mList.clear()
        for (i in 0..llContent.childCount - 1) {
            // Text rows must pass the emoji check, or the whole save aborts. Each keeps its style
            // from map, found through its tag.
            if (llContent.getChildAt(i) is EditText) {
                val tv = llContent.getChildAt(i) as EditText
                if (noContainsEmoji(tv.text.toString())) {
                    ToastUtil.showToast("内容暂不支持表情，请输入汉字、英文或数字")
                    return
                }
                mList.add(ContentBean(tv.text.toString(), true, map.get(tv.tag.toString())))
            } else if (!TextUtils.isEmpty(llContent.getChildAt(i).tag.toString()))
                mList.add(ContentBean(llContent.getChildAt(i).tag.toString(), false))
        }
        if (mList.isNotEmpty())
            uploadPic(0)

    }

    /**
     * Walks mList recursively, one index per call, and stops silently if the activity is
     * finishing. Text entries and pictures whose file no longer exists are skipped. Each upload
     * continues from its success callback, so uploads run strictly one after another. When index
     * passes the end, the HTML builder runs.
     */
    fun uploadPic(index: Int) {
        if (isFinishing)
            return
        showProgressDialog()
        if (index >= mList.size) {
            toHtmlText() //拼接html格式
        } else if (mList[index].isText) {
            (uploadPic(index + 1))
        } else {
            val file = File(mList[index].text)
            if (!file.exists()) {
                (uploadPic(index + 1))
                return
            }else{
                Logger.e(
                    "fileurl--->>>",
                    "https://upload.example/api/Tutorial/uploadImg.json"
                )
            }
            Logger.e(
                "file--->>>",
                file.toString()
            )
            RequestPost.init().url(
                "https://upload.example/api/Tutorial/uploadImg.json"
            )
                .param(file)
                .uploadCallBack(object :
                    UploadCallBack {
                    override fun onProgress(progress: Int) {
                        showProgressTitle("正在上传图片")
                    }

                    override fun onSuccess(t: BaseBean?) {
                        Logger.e("1BaseBean--->>>",t?.message)
                        Logger.e("2BaseBean--->>>",t?.obj)
                        // The returned obj is appended to a fixed files prefix and stored in info,
                        // while text keeps the local path.
                        mList[index].info =
                            "https://files.example/files/" + t?.obj

                        uploadPic(index + 1)
                    }

                    override fun onError(bean: BaseBean?) {
                        // An error ends the chain: later pictures are not uploaded and the HTML
                        // step never runs.
                        dismissProgressDialog()
                        val msg = if (bean?.message == null) {
                            "发帖失败"
                        } else bean?.message
                        ToastUtil.showToast(msg)
                    }
                })
        }
    }


    //拼接html字符串
    private fun toHtmlText() {
        UiViewManager.toHtmlText(context, mList, tvTitle)
    }

    private fun openPhoto() {
        // The album opens only after the storage permission is granted. Otherwise the user is sent
        // to the permission settings with a message.
        RxPermissions(this)
            //RxPermissions方式申请权限
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted) {
                        // 已授权
                        val albumIntent = Intent(Intent.ACTION_PICK)
                        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        startActivityForResult(
                            albumIntent,
                            CHOOSE_PHOTO_CODE
                        )

                    } else {
                        // 未授权
                        Utils.openPermissions(context, "请打开内存卡权限")
                    }
                }
            })
    }

    /**
     * With the default -1 the row is appended at the end, and otherwise it is inserted at the
     * given position.
     */
    private fun addCell(index: Int = -1) {
        ToastUtil.showToast("添加一行输入")
        var index = index
        if (index == -1) {
            index = llContent.childCount
        }
        val view = View.inflate(context, R.layout.item_edit, null)
        llContent.addView(view, index)
        val time = System.currentTimeMillis()
        // The tag is the last five digits of the current millisecond time, e.g. 1700000012345
        // gives "12345". Two rows that get the same digits share one key, and the later put
        // replaces the style entry.
        view.findViewById<EditText>(R.id.etText).tag = time.toString().substring(time.toString().length - 5)
        map.put(time.toString().substring(time.toString().length - 5), TextStyleBean())
        onChangeText(view.findViewById(R.id.etText))
        // Every new row gets the focus tracker and the Delete/Enter handling.
        onDelText(view.findViewById(R.id.etText), index)
        val finalIndex = index
        // Focus and the keyboard are requested 200 ms later through the main-thread Handler rather
        // than at once.
        Handler().postDelayed({
            showItem(finalIndex)
        }, 200)
    }

    /**
     *增加图片
     */

    private fun addImgCell(pic: String) {
        ToastUtil.showToast("图片添加")
        val item = View.inflate(context, R.layout.item_image, null)
        var index = focusIndex
        Log.e("addImgCell", "index=" + index + ";" + llContent.childCount)
        // A focusIndex past the end of the list drops the picture, and no row is added.
        if (focusIndex > llContent.childCount) {
            return
        }
        // The picture goes after the focused row when that row is a picture or non-empty text. An
        // empty text row keeps its place below the picture, so the picture takes the slot where
        // the empty row was.
        if (llContent.childCount != 0 && focusIndex < llContent.childCount) {
            val focusedView = llContent.getChildAt(focusIndex)
            if (focusedView is EditText) {
                if (focusedView.text.toString().isNotEmpty()) {
                    index++
                }
            } else {
                index++
            }
        }
        ContentBean(pic).isText = false
        llContent.addView(item, index)
        item.tag = pic
        // Height is set to 3/4 of the screen width minus 20dp, matching the 4:3 crop. For example,
        // 1080 px at 3x density gives (1080 - 60) * 3 / 4 = 765 px.
        UIUtil.setLayoutWH(item.findViewById<ImageView>(R.id.iv_img), 0, (widthPixels - dip(20)) * 3 / 4)
        GlideApp.with(context).load(pic).into(item.findViewById<ImageView>(R.id.iv_img))
        item.findViewById<ImageView>(R.id.ivDel).setOnClickListener {
            alert("确认删除该图片？"){
                negativeButton("确定"){
                    llContent.removeView(item)
                }
                positiveButton("取消") {}
            }.show()
        }
    }

    /**
     * Path of the crop output, set when the crop starts and read when its result comes back.
     */
    var ucropFile: String? = null
    //获取到相片返回的uri
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The first stage handles the album result: it makes sure the media directory exists and
        // starts a 4:3 crop, at most 600x600, into a new timestamped PNG path.
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_PHOTO_CODE && data != null) {
            val imageUri = data.data
            Utils.creatMkdir()
            ucropFile = Constants.pathMedia + "/" + System.currentTimeMillis() + ".png"
            val options = UCrop.Options()
            options.setToolbarColor(ContextCompat.getColor(context, R.color.color_blue))
            options.setStatusBarColor(ContextCompat.getColor(context, R.color.color_blue))
            runOnUiThread {
                UCrop.of(imageUri as Uri, Uri.fromFile(File(ucropFile)))//源图片与裁剪后保存的文件
                    .withAspectRatio(4f, 3f)//可以设置裁剪框为自定义比例
                    .withMaxResultSize(600, 600)//改变裁剪结果的最大分辨率
                    .withOptions(options)//设置更多的参数
                    .start(context!!)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            Log.e("onActivityResult","ucropFile"+ucropFile)
            if (!TextUtils.isEmpty(ucropFile)&&File(ucropFile).exists()) {
                Utils.initCompressorRxJava(ucropFile,context,FileCallback {
                    s -> addImgCell(s)
                })
            }

        }
    }

    //监听焦点，记录获取焦点的位置
    private fun onChangeText(et: EditText) {
        // On gaining focus, the rows are scanned for this field and focusIndex is set to its
        // position, or to -1 if the field is not found among the rows.
        et.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            Log.e("Focus", "开始获取焦点；共有" + llContent.childCount + "控件")
            if (hasFocus) {
                focusIndex = -1
                for (i in 0..llContent.childCount - 1) {
                    if (llContent.getChildAt(i) == et) {
                        focusIndex = i
                        Log.e("Focus", "获取焦点位置" + focusIndex + ";共有" + llContent.childCount + "控件")
                    }
                }
            }
        }
    }

    /**
     * The row's position is looked up when a key comes, as rows above it may have been added or
     * removed since the listener was set.
     */
    private fun onDelText(et: EditText, index: Int, textWatcher: TextWatcher? = null) {
        //按下时记录是否为空，抬起时据此删除
        var isDel = false
        // The index argument is not used here.
        et.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                // On key down, the listener records whether the field is already empty; on key up
                // it removes the row only if it was. Returning isDel consumes the key only for an
                // empty field, so normal deletion still works on text.
                KeyEvent.KEYCODE_DEL -> {
                    Log.e("onDelText", "返回触发")
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> {
                            //因为事件为：ACTION_DOWN
                            isDel = et.text.toString().isEmpty()
                        }
                        KeyEvent.ACTION_UP -> {
                            if (isDel) {
                                removeItem(et, llContent.indexOfChild(et), textWatcher)
                            }
                        }
                    }
                    return@setOnKeyListener isDel
                }
                // Enter inserts a new text row right after this one on key up. Returning true for
                // every Enter event keeps a newline out of the field.
                KeyEvent.KEYCODE_ENTER -> {
                    Log.e("onDelText", "删除触发")
                    when (event.action) {
                        KeyEvent.ACTION_UP -> {
                            addCell(llContent.indexOfChild(et) + 1)
                        }
                    }
                    return@setOnKeyListener true

                }
            }
            return@setOnKeyListener false
        }
    }

    /**
     * Removes the row by position and moves focus to the row above it. When the first row is
     * removed, the -1 passed on is ignored by showItem.
     */
    private fun removeItem(et: EditText, index: Int, textWatcher: TextWatcher? = null) {
        llContent.removeViewAt(index)
        showItem(index - 1)
    }

    /**
     * Out-of-range positions and picture rows, which have no etText, are ignored. For a text row,
     * focus is forced on, the selection is extended to the end of the text and the keyboard opens.
     */
    private fun showItem(position: Int) {
        if (position > -1 && position < llContent.childCount) {

            val item = llContent.getChildAt(position)
            if (item != null && item.findViewById<EditText>(R.id.etText) != null) {
                item.findViewById<EditText>(R.id.etText).isFocusable = true
                item.findViewById<EditText>(R.id.etText).isFocusableInTouchMode = true
                item.findViewById<EditText>(R.id.etText).requestFocus()
                item.findViewById<EditText>(R.id.etText).extendSelection(item.findViewById<EditText>(R.id.etText).text.toString().length)
                SoftKeyboardUtil.open(context, item.findViewById<EditText>(R.id.etText))
            }
        }
    }

    //检测是否有emoji表情
    private fun noContainsEmoji(source: String): Boolean {
        // Returns true as soon as any char is flagged by isEmojiCharacter, so true means the text
        // is rejected.
        val len = source.length
        for (i in 0 until len) {
            val codePoint = source[i]
            if (isEmojiCharacter(codePoint)) {
                //判断到了这里表明，确认有表情字符
                return true
            }
        }
        return false
    }


    private fun isEmojiCharacter(codePoint: Char): Boolean {
        // A UTF-16 char passes only if it is one of 0x0, tab, LF or CR, or lies in 0x20–0xD7FF or
        // 0xE000–0xFFFD. Surrogate halves (0xD800–0xDFFF), which encode characters above U+FFFF
        // such as most emoji, are flagged. So are the other control chars, 0xFFFE and 0xFFFF.
        return !(codePoint.toInt() == 0x0 || codePoint.toInt() == 0x9 || codePoint.toInt() == 0xA || codePoint.toInt() == 0xD || codePoint.toInt() >= 0x20 && codePoint.toInt() <= 0xD7FF || codePoint.toInt() >= 0xE000 && codePoint.toInt() <= 0xFFFD || codePoint.toInt() >= 0x10000 && codePoint.toInt() <= 0x10FFFF)
    }

}
