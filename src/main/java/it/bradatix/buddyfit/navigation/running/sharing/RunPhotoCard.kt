/*
 * Counterpart of the map card for a user photo: with() fills the same three run texts, and
 * setImageWithUri puts a local image Uri into the photoImage view.
 */
package it.bradatix.buddyfit.navigation.running.sharing

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.sharing.ShareObject

class RunPhotoCard(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_share_run_photo_card, this, true)
    }

    fun with(shareObject: ShareObject.Run) {
        findViewById<TextView>(R.id.km).text = shareObject.km
        findViewById<TextView>(R.id.min).text = shareObject.time
        findViewById<TextView>(R.id.minPerKm).text = shareObject.minPerKm
    }

    /**
     * The sharing fragment calls this once a camera capture or gallery pick has produced a Uri.
     */
    fun setImageWithUri(uri: Uri) {
        val view = findViewById<ImageView>(R.id.photoImage)
        view.setImageURI(uri)
    }

}
