/*
 * Wraps the shared Cast context for one activity: it shows or hides a media route button as cast
 * devices come and go, tracks whether playback is local or on a cast session, and loads the
 * configured video on the receiver. Cast state callbacks drive the button and, on CONNECTED,
 * re-register a session listener. Session callbacks then move the helper between LOCAL and CAST
 * and report each change through onStateChange. Callers set videoUrl and buddyfitClass before
 * calling showVideo, or before a session starts with autoPlay on. They attach the button with
 * setMediaRouteButton and call release when the activity is destroyed.
 */
package it.bradatix.buddyfit.utilities.cast

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage

import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.streaming.ReplayStreamingActivity

/**
 * onStateChange runs only when the state actually changes, so it is never called for the initial
 * LOCAL.
 */
class CastHelper(private val activity: Activity, private val onStateChange: (state: State) -> Unit) {
    companion object {
        enum class State {
            LOCAL, CAST
        }
    }

    private var state: State = State.LOCAL
    /**
     * Last cast state seen by the listener; it stays null until the first callback, and a null
     * value makes the listener hide the button.
     */
    private var currentCastState: Int? = null
    private val castStateListener: CastStateListener
    private var castContext: CastContext? = null
    private var sessionManager: SessionManager? = null
    private var sessionManagerListener: SessionManagerListener<Session>? = null
    private var castSession: CastSession? = null
    private var mediaRouteButton: MediaRouteButton? = null
    /**
     * False until setMediaRouteButton runs; while false the listener only records the cast state
     * and never starts a session, even on CONNECTED.
     */
    private var canShowButton: Boolean = false

    /**
     * When true, a newly started session loads the video at once; an ended session resets it to
     * false.
     */
    var autoPlay: Boolean = false
    var videoUrl: String? = null
    var buddyfitClass: BuddyfitClass? = null

    init {
        castContext = CastContext.getSharedInstance(activity)
        setButtonVisible(false)

        castStateListener = CastStateListener {
            // Until a button is attached only the cast state is tracked
            when {
                canShowButton.not() -> {
                    currentCastState = it
                    return@CastStateListener
                }
                // && binds tighter than ||, so the button hides when no devices are available,
                // when the state moves from NO_DEVICES_AVAILABLE to CONNECTING, or when no earlier
                // state was recorded; for example NOT_CONNECTED after NO_DEVICES_AVAILABLE shows
                // it.
                it == CastState.NO_DEVICES_AVAILABLE || currentCastState == CastState.NO_DEVICES_AVAILABLE && it == CastState.CONNECTING || currentCastState == null -> {
                    setButtonVisible(false)
                }
                else -> {
                    setButtonVisible(true)
                }
            }

            currentCastState = it
            // Each CONNECTED state registers a fresh session listener in place of the last one.
            if (it == CastState.CONNECTED) startSession()
        }
        castContext?.addCastStateListener(castStateListener)

        sessionManager = castContext?.sessionManager
        sessionManagerListener = SessionManagerListenerImpl()
        // Picks up a session that is already running app-wide when this helper is created.
        castSession = sessionManager?.currentCastSession
        // An already running session with a device starts the helper in CAST, with its listener
        // registered.
        if (castSession?.castDevice != null) {
            sessionManagerListener?.let { sessionManager?.addSessionManagerListener(it) }
            setState(CastHelper.Companion.State.CAST)
        }
    }

    private fun setState(value: State) {
        // The equality check keeps repeated callbacks, such as a resume after a start, from
        // notifying twice.
        if (state != value) {
            state = value
            onStateChange(value)
        }
    }

    private fun setButtonVisible(value: Boolean) {
        // Showing starts at alpha 0 and fades to 1 over 1000 ms; hiding sets GONE immediately, so
        // no fade-out is seen.
        mediaRouteButton?.alpha = if (value) 0.0f else 1.0f
        mediaRouteButton?.visibility = if (value) View.VISIBLE else View.GONE

        mediaRouteButton?.animate()?.alpha(if (value) 1.0f else 0.0f)?.setDuration(1000)
    }

    private fun isButtonVisible() = run {
        mediaRouteButton != null && mediaRouteButton?.visibility == View.VISIBLE
    }

    fun setMediaRouteButton(btn: MediaRouteButton) {
        mediaRouteButton = btn
        CastButtonFactory.setUpMediaRouteButton(activity, btn)
        canShowButton = true

        // Any cast state other than NO_DEVICES_AVAILABLE shows the button right away, without
        // waiting for the next listener callback.
        setButtonVisible(castContext?.castState != CastState.NO_DEVICES_AVAILABLE)
    }

    private fun startSession() {
        // Removing the old listener first keeps only one SessionManagerListenerImpl registered, so
        // session events are not handled twice.
        sessionManagerListener?.let { sessionManager?.removeSessionManagerListener(it) }
        sessionManager = castContext?.sessionManager
        sessionManagerListener = SessionManagerListenerImpl()
        castSession = sessionManager?.currentCastSession
        sessionManagerListener?.let { sessionManager?.addSessionManagerListener(it) }
    }

    fun stopSession() {
        // Playback is stopped before the session ends, and passing true to endCurrentSession also
        // stops casting on the receiver.
        castSession?.remoteMediaClient?.stop()
        sessionManager?.endCurrentSession(true)
        sessionManagerListener?.let { sessionManager?.removeSessionManagerListener(it) }
    }

    /**
     * Called on every destroy of the activity, rotation included, so the app-wide cast context and
     * session manager no longer hold this helper and its activity.
     */
    fun release() {
        castContext?.removeCastStateListener(castStateListener)
        sessionManagerListener?.let { sessionManager?.removeSessionManagerListener(it) }
    }

    fun showVideo() {
        // Title, subtitle and image are each added only when present, so a missing class or
        // attribute yields bare movie metadata.
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        buddyfitClass?.let {
            it.attributes?.name?.also {
                movieMetadata.putString(MediaMetadata.KEY_TITLE, it)
            }
            it.attributes?.trainerName?.also {
                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, it)
            }
            it.attributes?.imageUrl?.also {
                movieMetadata.addImage(WebImage(Uri.parse(it)))
            }
        }

        // Nothing is loaded without a URL, and without a current session remoteMediaClient is null
        // so the load is skipped.
        videoUrl?.also { url ->
            val remoteMediaClient = castSession?.remoteMediaClient
            val mediaInfo = MediaInfo.Builder(url)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(movieMetadata)
                    .build()

            // Only the replay screen opens the expanded controller, on the first status update
            // after loading; the callback unregisters itself so the screen opens once.
            if (activity is ReplayStreamingActivity && remoteMediaClient != null) {
                remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
                    override fun onStatusUpdated() {
                        val intent = Intent(activity, CustomExpandedControllerActivity::class.java)
                        activity.startActivity(intent)
                        remoteMediaClient.unregisterCallback(this)
                    }
                })
            }

            remoteMediaClient?.load(MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .build())
        }
    }

    fun pause() {
        castSession?.remoteMediaClient?.pause()
    }

    fun play() {
        castSession?.remoteMediaClient?.play()
    }

    private inner class SessionManagerListenerImpl : SessionManagerListener<Session> {
        override fun onSessionEnding(session: Session) {
        }

        override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
            setState(CastHelper.Companion.State.CAST)
        }

        override fun onSessionResumeFailed(session: Session, error: Int) {
            setState(CastHelper.Companion.State.LOCAL)
        }

        override fun onSessionStarted(session: Session, sessionId: String) {
            // The load request is sent before CAST is reported, so listeners hear of CAST with
            // playback already requested.
            if (autoPlay) showVideo()
            setState(CastHelper.Companion.State.CAST)
        }

        override fun onSessionStarting(session: Session) {
        }

        override fun onSessionStartFailed(session: Session, error: Int) {
            setState(CastHelper.Companion.State.LOCAL)
        }

        override fun onSessionEnded(session: Session, error: Int) {
            setState(CastHelper.Companion.State.LOCAL)
            autoPlay = false
        }

        override fun onSessionResuming(session: Session, sessionId: String) {
        }

        /**
         * A suspended session counts as LOCAL until onSessionResumed returns it to CAST.
         */
        override fun onSessionSuspended(session: Session, error: Int) {
            setState(CastHelper.Companion.State.LOCAL)
        }
    }
}
