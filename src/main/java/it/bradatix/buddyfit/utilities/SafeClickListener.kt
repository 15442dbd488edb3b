package it.bradatix.buddyfit.utilities

import android.os.SystemClock
import android.view.View

/**
 * Click listener that drops a click arriving less than defaultInterval ms after the last accepted
 * one, so a double tap does not run the action twice. The first click always passes.
 */
class SafeClickListener(
    private var defaultInterval: Int = 1000,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long? = null

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastTimeClicked
        if (last != null && now - last < defaultInterval) {
            return
        }
        lastTimeClicked = now
        onSafeCLick(v)
    }
}
