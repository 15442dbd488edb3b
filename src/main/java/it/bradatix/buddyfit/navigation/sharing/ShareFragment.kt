/*
 * Shows a preview card for the ShareObject passed in the fragment arguments and lets the user
 * share it. onViewCreated reads that object and picks the matching card view. It loads a blurred
 * background from the object's image URL and keeps an optional text message. The Instagram and
 * native share buttons then read the same background and card views when tapped. Each button
 * reports the share through sendEvent.
 */
package it.bradatix.buddyfit.navigation.sharing

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.sharing.card.BadgeCard
import it.bradatix.buddyfit.navigation.sharing.card.GuideCard
import it.bradatix.buddyfit.navigation.sharing.card.ProgramCard
import it.bradatix.buddyfit.navigation.sharing.card.QuoteCard
import it.bradatix.buddyfit.navigation.sharing.card.WorkoutCard
import it.bradatix.buddyfit.utilities.extensions.setBlurredImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.share.ShareUtil

/**
 * Hilt's annotation names BaseFragment as the class that the Hilt_ShareFragment superclass
 * extends, so BaseFragment helpers such as setStatusBarColor and setEvent are available here.
 */
@AndroidEntryPoint(BaseFragment::class)
class ShareFragment : Hilt_ShareFragment(R.layout.fragment_share) {

    companion object {
        /**
         * Callers must store a Serializable ShareObject under this key in the fragment arguments.
         */
        const val SHARE_OBJECT_KEY = "SHARE_OBJECT"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        val closeButton: MaterialButton = requireView().findViewById(R.id.close)

        closeButton.setSafeOnClickListener {
            onBackPressed()
        }

        // Text shared natively; when null, the card image is shared instead
        var message: String? = null


        // This is null when the arguments are missing, the key is absent or the value is not a
        // ShareObject. In that case the else branch leaves the card empty and message null.
        val shareObject = arguments?.getSerializable(SHARE_OBJECT_KEY) as? ShareObject

        when (shareObject) {
            is ShareObject.Quote -> {

                requireView().findViewById<ImageView>(R.id.backgroundImage).setBlurredImageWithUrl(shareObject.imageUrl)
                // Quote, Guide and Workout set a text message, so native sharing sends text.
                // Program and Badge leave it null, so native sharing sends the card view instead.
                message = shareObject.shareMessage
                requireView().findViewById<CardView>(R.id.card).addView(QuoteCard(requireContext()).apply { with(shareObject) })
            }
            is ShareObject.Guide -> {
                requireView().findViewById<ImageView>(R.id.backgroundImage).setBlurredImageWithUrl(shareObject.imageUrl)
                message = shareObject.shareMessage
                requireView().findViewById<CardView>(R.id.card).addView(GuideCard(requireContext()).apply { with(shareObject) })
            }
            is ShareObject.Workout -> {
                requireView().findViewById<ImageView>(R.id.backgroundImage).setBlurredImageWithUrl(shareObject.imageUrl)
                message = shareObject.shareMessage
                requireView().findViewById<CardView>(R.id.card).addView(WorkoutCard(requireContext()).apply { with(shareObject) })
            }
            is ShareObject.Program -> {
                requireView().findViewById<ImageView>(R.id.backgroundImage).setBlurredImageWithUrl(shareObject.imageUrl)
                requireView().findViewById<CardView>(R.id.card).addView(ProgramCard(requireContext()).apply { with(shareObject) })
            }
            is ShareObject.Badge -> {
                // Only badges pass extra arguments to the blur helper; every other kind uses its
                // defaults.
                requireView().findViewById<ImageView>(R.id.backgroundImage).setBlurredImageWithUrl(shareObject.imageUrl, 100, 1)
                requireView().findViewById<CardView>(R.id.card).addView(BadgeCard(requireContext()).apply { with(shareObject) })
            }
            else -> {}
        }


        val instagramButton: MaterialButton = requireView().findViewById(R.id.instagramButton)

        instagramButton.setSafeOnClickListener {
            // The views are looked up at tap time, so whatever the card contains when tapped is
            // what gets shared.
            ShareUtil.shareInstagramStories(requireView().findViewById<ImageView>(R.id.backgroundImage), requireView().findViewById<CardView>(R.id.card), this@ShareFragment)
            sendEvent(shareObject, "instagram")
        }

        val shareButton: MaterialButton = requireView().findViewById(R.id.shareButton)

        shareButton.setSafeOnClickListener {
            // Copying the captured var into a local val lets the null check smart-cast it to
            // String.
            val text = message
            if (text != null) {
                ShareUtil.shareNative(text, this@ShareFragment)
            } else {
                ShareUtil.shareNative(requireView().findViewById<CardView>(R.id.card), this@ShareFragment)
            }
            // The event is sent right after the share call, whatever the call's outcome.
            sendEvent(shareObject, "native")
        }

    }

    /**
     * Only Badge objects produce a tracking event, tagged with the channel "instagram" or
     * "native". Other kinds and null send nothing.
     */
    private fun sendEvent(shareObject: ShareObject?, channel: String) {

        when(shareObject) {
            is ShareObject.Badge -> setEvent(TrackingEvent.Companion.Profile.profileBadgeShare(channel))
            else -> {}
        }
    }
}
