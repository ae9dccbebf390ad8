/*
 * Works out when the whole app leaves the foreground by counting started activities, and at that
 * moment writes the download records to a text file in the background. onActivityStarted and
 * onActivityStopped change appCount as a pair. When the count drops to zero, isRunInBackground is
 * set and saveDbTxt runs. The next onActivityResumed clears the flag. None of this runs until the
 * object is registered with the Application.
 */
package com.velvalix.myapp.listener

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.obtemex.utils.JsonUtil
import com.velvalix.myapp.constant.Constants
import com.velvalix.myapp.manager.DbManager
import com.velvalix.myapp.utils.Utils
import org.jetbrains.anko.doAsync
import java.io.File

class AppRunningStatusCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities that are started but not yet stopped. For example, A starts (1), B starts
     * (2), then A stops (1), so the app is not treated as backgrounded until B also stops (0).
     */
    private var appCount = 0
    private var isRunInBackground = false

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityResumed(activity: Activity?) {
        if (isRunInBackground) {
            // 从后台返回到前台
            isRunInBackground = false
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        // 程序可见的界面++ (paired with onActivityStopped)
        appCount++
    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity?) {
        // 程序可见的界面--
        appCount--
        if (appCount == 0) {
            // 从前台到后台
            isRunInBackground = true
            // Runs only on the transition to zero visible activities, so switching between screens
            // never writes the file.
            saveDbTxt()
        }

    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    /**
     * 保存运行时的数据库
     */
    private fun saveDbTxt() {
        // Runs on the calling thread before the write is queued, so it finishes before the async
        // block touches the file.
        Utils.creatMkdir()
        doAsync {
            // The existing file is deleted and created again, so each save replaces the previous
            // contents. The serialization and disk I/O run off the main thread.
            val file = File("${Constants.pathFile}/.xiaolong.txt")
            if (file.exists()) file.delete()
            file.createNewFile()
            val dbTxt = JsonUtil.toString(DbManager.getAllDownload())
            file.writeText(dbTxt)
        }
    }
}
