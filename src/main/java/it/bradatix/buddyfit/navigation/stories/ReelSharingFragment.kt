/*
 * Screen that previews a video passed in its arguments and offers three ways to share it: an
 * Instagram story intent, a Facebook reel intent and the native share sheet. onViewCreated reads
 * the video URI and title into fields that the click handlers and tracking events reuse. Both app
 * intents attach the hashtag layout, rendered to an image, as a sticker. Playback starts in
 * onResume and loops once the player is prepared.
 */
package it.bradatix.buddyfit.navigation.stories

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.share.ShareUtil

@AndroidEntryPoint(BaseFragment::class)
class ReelSharingFragment : Hilt_ReelSharingFragment(R.layout.fragment_share_reel) {
    /**
     * Set once in onViewCreated and reused as the data of both share intents.
     */
    private var currentVideoUri: Uri? = null
    private var title: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            onBackPressed()
        }

        // Kept in a field so that every tracking event below can report it.
        title = arguments?.getString("title")
        // Whitespace is removed before uppercasing, so a title of "Core Blast 2" becomes
        // #COREBLAST2.
        requireView().findViewById<TextView>(R.id.tagTextview).text =
            "#${title?.filterNot { it.isWhitespace() }}".uppercase()
        currentVideoUri = Uri.parse(arguments?.getString("videoUri"))
        requireView().findViewById<VideoView>(R.id.videoView).setVideoURI(currentVideoUri)
        // Looping can only be turned on once the player is prepared; playback itself is started in
        // onResume.
        requireView().findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp -> mp?.isLooping = true }

        requireView().findViewById<MaterialButton>(R.id.shareInstagramButton).setSafeOnClickListener {
            // The video goes in as typed data, and the app ID is passed as source_application.
            val instagramIntent = Intent("com.instagram.share.ADD_TO_STORY")
            instagramIntent.putExtra(
                "source_application",
                getString(R.string.facebook_app_id)
            )
            instagramIntent.setDataAndType(currentVideoUri, "video/mp4")
            // The tag layout is rendered to an image and attached as a sticker
            val fbUri = requireView().findViewById<ConstraintLayout>(R.id.tagLayout).let {
                ShareUtil.getImageUriFromView(
                    it,
                    requireContext()
                )
            }
            instagramIntent.putExtra("interactive_asset_uri", fbUri)
            // The assignment replaces any earlier flags with read permission alone, so the
            // receiving app can open the video and sticker URIs.
            instagramIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            val activity = activity
            // The sticker URI also gets read access for this package name, since it travels as an
            // extra rather than as the intent's data.
            activity?.grantUriPermission(
                "com.instagram.android", fbUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            // The intent is launched and tracked only if some activity resolves it, and in both
            // cases the screen then closes.
            if (activity!!.packageManager.resolveActivity(instagramIntent, 0) != null) {
                activity.startActivityForResult(instagramIntent, 0)
                setEvent(TrackingEvent.Companion.FacebookReels.instagramShareChallenge(title))
            }

            onBackPressed()
        }

        // Follows the same steps as the Instagram button, but with the reel action, the platform
        // APPLICATION_ID extra and the other package granted.
        requireView().findViewById<MaterialButton>(R.id.shareFbButton).setSafeOnClickListener {
            val fbIntent = Intent("com.facebook.reels.SHARE_TO_REEL")
            fbIntent.putExtra(
                "com.facebook.platform.extra.APPLICATION_ID",
                getString(R.string.facebook_app_id)
            )
            fbIntent.setDataAndType(currentVideoUri, "video/mp4")

            val fbUri = requireView().findViewById<ConstraintLayout>(R.id.tagLayout).let {
                ShareUtil.getImageUriFromView(
                    it,
                    requireContext()
                )
            }
            fbIntent.putExtra("interactive_asset_uri", fbUri)
            fbIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            val activity = activity
            activity?.grantUriPermission(
                "com.facebook.katana", fbUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            if (activity!!.packageManager.resolveActivity(fbIntent, 0) != null) {
                activity.startActivityForResult(fbIntent, 0)
                setEvent(TrackingEvent.Companion.FacebookReels.facebookReelsButton(title))
            }

            onBackPressed()
        }

        // Only the card view and this fragment go to ShareUtil, not the video URI, and unlike the
        // other buttons this one leaves the screen open.
        requireView().findViewById<MaterialButton>(R.id.shareButton).setSafeOnClickListener {
            requireView().findViewById<CardView>(R.id.card).let {
                ShareUtil.shareNative(
                    it,
                    this
                )
                setEvent(TrackingEvent.Companion.FacebookReels.facebookReelsNativeShare(title))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts on every resume, for example on returning from a share target.
        requireView().findViewById<VideoView>(R.id.videoView).start()
    }
}
