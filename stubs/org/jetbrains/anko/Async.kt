// Stand-in for anko's doAsync and uiThread: work on a background thread, then on the main thread while the receiver lives.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { task ->
    Thread(task, "anko-async").apply { isDaemon = true }
}

/** Runs the task on a background thread; an exception ends the task and is logged. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("doAsync", "background task failed", e)
        }
    }
}

/**
 * Runs f on the main thread with the receiver, unless the receiver is gone, is a finishing
 * activity or a fragment no longer added; returns whether it was run or posted.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get()
    if (!alive(receiver)) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver!!)
    } else {
        Handler(Looper.getMainLooper()).post {
            val ref = weakRef.get()
            if (alive(ref)) f(ref!!)
        }
    }
    return true
}

private fun alive(ref: Any?): Boolean = when (ref) {
    null -> false
    is Activity -> !ref.isFinishing
    is Fragment -> ref.isAdded
    else -> true
}
