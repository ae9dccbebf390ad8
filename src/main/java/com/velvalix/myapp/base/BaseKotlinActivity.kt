/*
 * Base activity that keeps a reference to itself in mContext and lets subclasses change the title
 * of a progress dialog while it is on screen.
 */
package com.velvalix.myapp.base

import android.app.Activity
import android.os.Bundle

import com.velvalix.myapp.dialog.MDProgressDialog

import org.jetbrains.anko.internals.AnkoInternals

abstract class BaseKotlinActivity : BaseActivity(){
    var mContext: BaseKotlinActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so mContext is already set while the superclass's
        // onCreate runs.
        mContext = this
        super.onCreate(savedInstanceState)
    }


    private inline fun <reified obj : Activity> activityToActivity(params: Pair<String, Any?>){
        AnkoInternals.internalStartActivity(this, obj::class.java, arrayOf(params))
    }

    private inline fun <reified obj : Activity> activityToActivity(params: Pair<String, Any?>, params2: Pair<String, Any?>){
        AnkoInternals.internalStartActivity(this, obj::class.java, arrayOf(params, params2))
    }

    private inline fun <reified obj : Activity> activityToActivity(){
        AnkoInternals.internalStartActivity(this, obj::class.java, arrayOf())
    }

    protected fun showProgressTitle(text: String) {
        // The title changes only when the activity is not finishing and the dialog exists, is
        // showing and is an MDProgressDialog; any other case does nothing, and the cast below runs
        // only after that type check passes.
        if (!isFinishing && mProgressDialog != null && mProgressDialog.isShowing && mProgressDialog is MDProgressDialog) {
            (mProgressDialog as MDProgressDialog).showTitle(text)
        }
    }

}
