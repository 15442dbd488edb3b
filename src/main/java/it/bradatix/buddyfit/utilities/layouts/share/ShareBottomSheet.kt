/*
 * Shows a sheet with a title, a text and four share buttons. The title and text must be set before
 * the view is created, because onViewCreated reads them only once. Each button looks up its
 * message in the arguments under the first name of its pair and sends it to the package named in
 * the second.
 */
package it.bradatix.buddyfit.utilities.layouts.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * Share sheet: a button per app (WhatsApp, Telegram, Instagram, Facebook) that sends the text
 * stored in the arguments under that app's key; without the app, the system chooser opens.
 */
class ShareBottomSheet : BaseBottomSheet() {

    private var title: String? = null
    private var text: String? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setText(text: String?) {
        this.text = text
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title)?.text = title
        view.findViewById<TextView>(R.id.text)?.text = text
        // Maps each button id to a pair of argument key and target package; a button that is not
        // in the layout is skipped.
        mapOf(
            R.id.whatsapp to ("whatsapp" to "com.whatsapp"),
            R.id.telegram to ("telegram" to "org.telegram.messenger"),
            R.id.instagram to ("instagram" to "com.instagram.android"),
            R.id.facebook to ("facebook" to "com.facebook.katana")
        ).forEach { (id, app) ->
            view.findViewById<MaterialButton>(id)?.setSafeOnClickListener { share(arguments?.getString(app.first), app.second) }
        }
    }

    private fun share(message: String?, packageName: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
        try {
            // Only a copy carries the package, so the fallback chooser below gets the intent
            // without one. A package that is not installed throws ActivityNotFoundException.
            startActivity(Intent(intent).setPackage(packageName))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent.createChooser(intent, title))
        }
        // Dismisses the sheet whether the app or the chooser opened.
        dismiss()
    }
}
