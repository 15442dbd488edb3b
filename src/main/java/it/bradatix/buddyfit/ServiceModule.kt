/*
 * Hilt bindings for service components, each built once per service instance: the fused location
 * client, the ongoing running notification and an audio player with its data source factory.
 * Providers feed later ones, so the notification builder gets the pending intent from this module
 * and the player gets the audio attributes from it.
 */
package it.bradatix.buddyfit

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.scopes.ServiceScoped

import it.bradatix.buddyfit.navigation.running.RunningUtil

@Module
@InstallIn(ServiceComponent::class)
object ServiceModule {
    @ServiceScoped
    @Provides
    fun provideFusedLocationProviderClient(@ApplicationContext context: Context): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /** Tapping the running notification opens the app on the running screen. */
    @ServiceScoped
    @Provides
    fun provideMainActivityPendingIntent(@ApplicationContext context: Context): PendingIntent =
        PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java).setAction(RunningUtil.ACTION_SHOW_RUNNING_FRAGMENT),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /**
     * Ongoing and not auto-cancelled, so neither a swipe nor a tap removes it; its title is the
     * app name.
     */
    @ServiceScoped
    @Provides
    fun provideBaseNotificationBuilder(@ApplicationContext context: Context, pendingIntent: PendingIntent): NotificationCompat.Builder =
        NotificationCompat.Builder(context, RunningUtil.NOTIFICATION_CHANNEL_ID)
            .setAutoCancel(false)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentIntent(pendingIntent)

    /**
     * The app name serves as the HTTP user agent of media requests.
     */
    @ServiceScoped
    @Provides
    fun provideDataSourceFactory(@ApplicationContext context: Context) =
        DefaultDataSourceFactory(context, context.getString(R.string.app_name))

    /**
     * Music content with media usage; the player below takes these for its audio focus handling.
     */
    @ServiceScoped
    @Provides
    fun provideAudioAttributes(): AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    @ServiceScoped
    @Provides
    fun provideExoPlayer(@ApplicationContext context: Context, audioAttributes: AudioAttributes): SimpleExoPlayer =
        SimpleExoPlayer.Builder(context).build().apply {
            // Passing true lets the player request and give up audio focus on its own.
            setAudioAttributes(audioAttributes, true)
            // Pauses playback when audio output becomes noisy, such as headphones being unplugged.
            setHandleAudioBecomingNoisy(true)
        }
}
