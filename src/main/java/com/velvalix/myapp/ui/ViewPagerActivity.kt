/*
 * Full-screen image viewer. It reads comma-separated image paths from "pageParam" and the starting
 * page from "index". An inline PagerAdapter creates one PhotoView per page and loads its path with
 * Glide. Tapping an image or pressing back finishes the screen with no exit animation.
 */
package com.velvalix.myapp.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.obtemex.utils.GlideApp
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseKotlinActivity
import com.velvalix.myapp.view.photoview.PhotoView
import kotlinx.android.synthetic.main.activity_viewpager.*

class ViewPagerActivity : BaseKotlinActivity() {

    override fun getLayout() = R.layout.activity_viewpager

    override fun getParams(intent: Intent?) {

    }

    override fun initData() {
    }

    override fun initParms(parms: Bundle?) {
    }

    override fun initView() {
        val paths = intent?.extras?.getString("pageParam")
        // A missing or empty path string closes the screen before the adapter is built, so list is
        // non-null below.
        if (TextUtils.isEmpty(paths)){
            finish()
            return
        }
        val pos = intent?.extras?.getInt("index", 0)

        val list = paths?.split(",")

        view_pager.adapter = object : PagerAdapter(){
            override fun getCount() = list!!.size

            // The key returned by instantiateItem is the PhotoView itself, so a plain equality
            // check matches a page to its view.
            override fun isViewFromObject(view: View, obj: Any) = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoView = PhotoView(context)
                container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT)
                val path = list!![position]
                GlideApp.with(context)
                        .load(path)
                        .into(photoView)

                photoView.setOnClickListener {
                    onBackPressed()
                }

                return photoView
            }

            // Removes the same view that instantiateItem added and returned for this page.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            private fun loadVoiceFile(path : String, i : Int) : String {
                return ""
            }
        }
                
        // Set after the adapter is attached so the pager has pages to move to.
        view_pager.currentItem = pos!!
    }

    // Passing 0, 0 right after finish turns off the exit transition. Tapping a photo also closes
    // the screen through this method.
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

}
