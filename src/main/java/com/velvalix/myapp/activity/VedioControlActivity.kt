/*
 * Plays a downloaded DownloadEntry, which arrives as JSON in the "param" extra. Cover, URL and
 * title come from that entry. The entry's own data is used when vid is empty or when the parent's
 * load fails.
 */
package com.velvalix.myapp.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.obtemex.utils.JsonUtil
import com.obtemex.utils.ToastUtil
import com.obtemex.utils.net.bean.BaseBean
import com.velvalix.myapp.db.DownloadEntry

class VedioControlActivity : PlayVideoActivity() {
    var cm: DownloadEntry? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Parsed before super.onCreate, so cm is already set when the parent sets up. With an
        // empty extra, finish() only marks the activity for closing, super.onCreate still runs and
        // cm stays null.
        val stringExtra = intent.getStringExtra("param")
        if (!TextUtils.isEmpty(stringExtra))
            cm = JsonUtil.toBean(stringExtra, DownloadEntry::class.java)
        else
            finish()
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        // An empty vid goes straight to initVedioData; otherwise the parent's initData runs.
        if (TextUtils.isEmpty(vid)) {
            initVedioData()
        } else {
            super.initData()
        }
    }

    override fun onFailed(bean: BaseBean?) {
        // After a failure the message is shown and playback falls back to the local entry data.
        ToastUtil.showToast(bean?.message)
        initVedioData()
    }

    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {
        val imageView = ImageView(this)
        loadCover(imageView, cm?.icon)

        return GSYVideoOptionBuilder()
            .setThumbImageView(imageView)
            .setUrl(cm?.filePath)
            .setCacheWithPlay(true)
            .setVideoTitle(cm?.title)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
            .apply {
                // A saved progress time makes playback start from that position; zero starts from
                // the beginning.
                if (progressTime != 0L) {
                    this.setSeekOnStart(progressTime)
                }
            }

    }
}
