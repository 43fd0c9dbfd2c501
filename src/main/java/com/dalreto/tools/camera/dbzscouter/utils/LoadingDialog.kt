/*
 * Builds a loading dialog with an indeterminate spinner beside a message, which the user cannot
 * cancel. The class extends AlertDialog, but the layout is set on a second AlertDialog created in
 * init, and show, isShowing and dismiss all act on that inner dialog rather than on this one.
 */
package com.dalreto.tools.camera.dbzscouter.utils

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class LoadingDialog(context: Context, private val message: String) : AlertDialog(context) {

    private var dialog: AlertDialog?

    init {
        // creating the linear layout
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        // These padding values, like the spinner's right padding, are raw pixels rather than dp,
        // so the gaps look smaller on denser screens.
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER
        val llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        linearLayout.layoutParams = llParam

        // creating the progress bar
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        // The spinner shares the layout's LayoutParams object, so it is also centred and wraps its
        // content.
        progressBar.layoutParams = llParam

        // creating the text view
        val textParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textParam.gravity = Gravity.CENTER
        val tvText = TextView(context)
        tvText.setText(message)
        tvText.setTextSize(20f)
        tvText.layoutParams = textParam
        linearLayout.addView(progressBar)
        linearLayout.addView(tvText)

        // creating the dialog builder
        val builder = Builder(context)
        // With cancel turned off, back presses and outside taps leave the dialog open, and only
        // dismiss closes it.
        builder.setCancelable(false)
        builder.setView(linearLayout)
        dialog = builder.create()
        if (dialog?.window != null) {
            // Copying the current attributes first keeps every other window setting, so only the
            // size changes and the window wraps the spinner and text.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog?.window?.attributes)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = layoutParams
        }
    }

    override fun show() {
        dialog?.show()
    }

    override fun isShowing(): Boolean {
        // The inner dialog is assigned in init and never cleared here, so this non-null assertion
        // holds.
        return dialog!!.isShowing
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}
