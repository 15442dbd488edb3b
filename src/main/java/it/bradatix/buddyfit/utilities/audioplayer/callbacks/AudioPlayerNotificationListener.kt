/*
 * Ties AudioPlayerService's foreground status to the player notification. An ongoing post starts
 * the service and promotes it to foreground, and cancelling the notification demotes it and stops
 * the service. The service's isForegroundService flag records the current mode, so repeated posts
 * do not start it again.
 */
package it.bradatix.buddyfit.utilities.audioplayer.callbacks

import android.app.Notification
import android.content.Intent

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ui.PlayerNotificationManager

import it.bradatix.buddyfit.utilities.audioplayer.AudioPlayerService

class AudioPlayerNotificationListener(
    private val audioPlayerService: AudioPlayerService
) : PlayerNotificationManager.NotificationListener {

    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        super.onNotificationCancelled(notificationId, dismissedByUser)
        // Removes the notification with the foreground status, clears the flag, then ends the
        // service.
        audioPlayerService.stopForeground(true)
        audioPlayerService.isForegroundService = false
        audioPlayerService.stopSelf()
    }

    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
        super.onNotificationPosted(notificationId, notification, ongoing)
        // Only the first ongoing post acts; later updates while already in foreground skip this
        // block.
        if(ongoing && !audioPlayerService.isForegroundService) {
            // Starting the service keeps it alive apart from bound clients; startForeground then
            // attaches this notification under id 1.
            ContextCompat.startForegroundService(
                audioPlayerService,
                Intent(audioPlayerService.applicationContext, audioPlayerService::class.java)
            )
            audioPlayerService.startForeground(1, notification)
            audioPlayerService.isForegroundService = true
        }
    }
}
