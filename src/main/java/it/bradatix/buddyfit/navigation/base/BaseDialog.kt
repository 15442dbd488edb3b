/*
 * Shows a one-button dialog: Builder gathers the title, text and button label, build inflates
 * dialog_base and fills its three views, and the caller adds the button's action with
 * setClickListener before showing it.
 */
package it.bradatix.buddyfit.navigation.base

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R

/**
 * A dialog with a title, a text and one button, built with [Builder].
 */
class BaseDialog(context: Activity) : Dialog(context) {

    init {
        // The layout is set in the constructor, not in onCreate, so build and setClickListener can
        // find the views before the dialog is ever shown.
        setContentView(R.layout.dialog_base)
    }

    fun setClickListener(listener: (View) -> Unit) {
        findViewById<MaterialButton>(R.id.dialog_btn).setOnClickListener { listener(it) }
    }

    class Builder(private val activity: Activity?) {
        private var title: String? = null
        private var text: String? = null
        private var btnText: String? = null

        fun setTitle(title: String?) = apply { this.title = title }
        fun setText(text: String?) = apply { this.text = text }
        fun setBtnText(btnText: String?) = apply { this.btnText = btnText }

        /**
         * Without an activity, build returns null and there is no dialog to show; each call builds
         * a new dialog.
         */
        fun build(): BaseDialog? = activity?.let {
            BaseDialog(it).apply {
                findViewById<TextView>(R.id.dialog_title).text = title
                findViewById<TextView>(R.id.dialog_text).text = text
                findViewById<MaterialButton>(R.id.dialog_btn).text = btnText
            }
        }
    }
}
