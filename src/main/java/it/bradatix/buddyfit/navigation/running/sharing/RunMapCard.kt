/*
 * A FrameLayout that inflates the run-map share card into itself. with() copies the run's
 * distance, time and pace strings into three text views, and the map picture is loaded separately
 * through setImageWithUrl.
 */
package it.bradatix.buddyfit.navigation.running.sharing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.extensions.setImageWithUrl

class RunMapCard(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        // Attaching with true makes this view the parent, so the findViewById lookups below search
        // the inflated card.
        LayoutInflater.from(context).inflate(R.layout.view_share_run_map_card, this, true)
    }

    fun with(shareObject: ShareObject.Run) {
        findViewById<TextView>(R.id.km).text = shareObject.km
        findViewById<TextView>(R.id.min).text = shareObject.time
        findViewById<TextView>(R.id.minPerKm).text = shareObject.minPerKm
    }

    fun setImageWithUrl(mapUrl: String?) {
        val view = findViewById<ImageView>(R.id.mapImage)
        view.setImageWithUrl(mapUrl)
    }
}
