/*
 * Fills a ride row from a RideHistory and makes the whole row call onClick. Every value is passed
 * on as nullable, so a null ride still binds.
 */
package it.bradatix.buddyfit.home.profile.trainingHistory

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.running.RideHistory
import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.utilities.extensions.setImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * A ride row of the training history: map picture, distance, time and pace; a tap calls onClick.
 */
class RideHistoryView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_history_ride, this, true)
    }

    fun with(rideHistory: RideHistory?, onClick: () -> Unit) {
        // The map picture uses setImageWithUrl, not the cropped loader used by the cards.
        findViewById<ImageView>(R.id.rideImage).setImageWithUrl(rideHistory?.ridePictureUrl)
        findViewById<TextView>(R.id.rideDistance).text = RunningUtil.getFormattedDistance(rideHistory?.distance)
        // Duration and pace share the same RunningUtil helper, so a change to that helper alters
        // both columns.
        findViewById<TextView>(R.id.rideDuration).text = RunningUtil.removeZeroHourString(rideHistory?.duration)
        findViewById<TextView>(R.id.ridePace).text = RunningUtil.removeZeroHourString(rideHistory?.minKm)
        setSafeOnClickListener { onClick() }
    }
}
