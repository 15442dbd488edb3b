/*
 * Supplies the Cast framework's options: sessions use the default media receiver, and both the
 * media notification and the expanded controls open CustomExpandedControllerActivity.
 */
package it.bradatix.buddyfit.utilities.cast

import android.content.Context

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {
    /**
     * Returning null registers no session providers beyond the Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context?): MutableList<SessionProvider>? = null

    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions = NotificationOptions.Builder()
                .setTargetActivityClassName(CustomExpandedControllerActivity::class.java.getName())
                .build()
        val mediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(CustomExpandedControllerActivity::class.java.getName())
                .build()

        // Combines the default media receiver with the media options above, so casting needs no
        // custom receiver app.
        return CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions).build()
    }
}
