// Stand-in for anko's alert: an AlertDialog with a message, an optional title and two buttons.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** The receiver is nullable because fragments call it on their support getActivity(), which is @Nullable. */
fun Context?.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder {
    val builder = AlertBuilder(requireNotNull(this) { "No context for the alert" })
    builder.builder.setMessage(message)
    if (title != null) builder.builder.setTitle(title)
    if (init != null) builder.init()
    return builder
}

class AlertBuilder(ctx: Context) {
    internal val builder = AlertDialog.Builder(ctx)

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}
