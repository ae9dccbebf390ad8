/*
 * Opens the article screen either from a full topic or from a bare id, and restores download
 * records from a JSON file when the database has none. Both launch methods share the companion's
 * time field as a one-second debounce, so a second call from either within 1000 ms is dropped. A
 * topic with content is first written as HTML to id.html under Constants.pathMedia, the same write
 * saveFileTopic does synchronously, while the id-only launch deletes that file. The bean goes to
 * ArticleActivity as JSON under the key "param".
 */
package com.velvalix.myapp.utils

import android.text.TextUtils
import android.util.Log
import com.obtemex.utils.JsonUtil
import com.velvalix.myapp.activity.ArticleActivity
import com.velvalix.myapp.base.BaseActivity
import com.velvalix.myapp.bean.TalkListBean
import com.velvalix.myapp.constant.Constants
import com.velvalix.myapp.db.DownloadEntry
import com.velvalix.myapp.manager.DbManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileOutputStream

class ActivityToActivity {
    companion object {
        /**
         * Milliseconds of the last accepted launch; starting at 0 lets the first call through.
         */
        var time = 0L
        /**
         * 跳转文章界面
         */
        @JvmStatic
        fun goArticleActivity(activity: BaseActivity, cm: TalkListBean) {
            // Content is not passed to this copy; only the listed fields and face are.
            val bean = TalkListBean(cm.id, cm.forumTopicId, cm.forumReplyId, cm.userId, cm.userName, cm.userTitle, cm.addTime, cm.seeCount, cm.title, cm.labelList)
            bean.face = cm.face
            val currentTime = System.currentTimeMillis()
            // Example: with time at 5000, a call at 5600 returns (600 < 1000); a call at 6100 goes
            // on and sets time to 6100.
            if (currentTime - time < 1000) return
            time = currentTime

            // 有内容时先保存为本地网页，再跳转
            if (TextUtils.isEmpty(cm.content)) {
                activity.startActivity<ArticleActivity>("param" to JsonUtil.toString(bean))
            } else {
                // File work runs off the main thread, and the launch comes after the write so the
                // file is in place; a failed write is ignored and the screen still opens.
                doAsync {
                    Utils.creatMkdir()
                    val file = File(Constants.pathMedia + "/" + cm.id + ".html")
                    // Delete then create leaves an empty file if getHtmlText or the write throws.
                    if (file.exists()) file.delete()
                    file.createNewFile()
                    try {
                        val html = Utils.getHtmlText(cm.title, cm.content)
                        FileOutputStream(file).use { it.write(html.toByteArray()) }
                    } catch (ignore: Exception) {
                    }
                    uiThread {
                        activity.startActivity<ArticleActivity>("param" to JsonUtil.toString(bean))
                    }
                }
            }
        }

        /**
         * 跳转文章界面
         */
        @JvmStatic
        fun goArticleActivity(activity: BaseActivity, id: Int) {
            Log.e("id---->>",id.toString())
            // The id fills both of the first two constructor arguments.
            val bean = TalkListBean(id, id)
            val currentTime = System.currentTimeMillis()
            if (currentTime - time < 1000) return
            time = currentTime

            val file = File(Constants.pathMedia + "/" + id + ".html")
            // Drops any page saved earlier for this id.
            if (file.exists()) {
                file.delete()
            }
            Log.e("bean---->>",bean.toString())
            activity.startActivity<ArticleActivity>("param" to JsonUtil.toString(bean))
        }

        @JvmStatic
        fun saveFileTopic(cm: TalkListBean) {
            val html = Utils.getHtmlText(cm.title, cm.content)
            Utils.creatMkdir()
            // 本地化网页
            val file = File(Constants.pathMedia + "/" + cm.id + ".html")
            if (file.exists()) file.delete()
            file.createNewFile()
            try {
                FileOutputStream(file).use { it.write(html.toByteArray()) }
            } catch (ignore: Exception) {
            }
        }

        /**
         * 数据库中没有下载记录时，从本地文件恢复，
         * 文件内容无法解析时删除该文件
         */
        @JvmStatic
        fun readDbText() {
            doAsync {
                val list = DbManager.getAllDownload()
                // The file is read only when DbManager returns null or an empty list.
                if (list == null || list.isEmpty()) {
                    val file = File(Constants.pathFile + "/.xiaolong.txt")
                    if (file.exists()) {
                        val json = file.readText()
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                val dbList = JsonUtil.toList(json, DownloadEntry::class.java)
                                if (dbList != null && !dbList.isEmpty()) {
                                    for (item in dbList) {
                                        // A failure from insertItem also lands in the catch,
                                        // deleting the file after some items may already be
                                        // inserted.
                                        DbManager.insertItem(item)
                                    }
                                }
                            } catch (ignore: Exception) {
                                file.delete()
                            }
                        }
                    }
                }
            }
        }
    }
}
