/*
 * Shows the screen for sharing the Disney challenge. It tints the system bars, draws a blurred
 * copy of bg_disney behind the content, and wires up three buttons. Close goes back. Each share
 * button hands views from this layout to ShareUtil and then records a matching TrackingEvent.
 */
package it.bradatix.buddyfit.home.forYou.view.disneyChallenge

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.share.ShareUtil
import jp.wasabeef.picasso.transformations.BlurTransformation

class DisneyChallengeShareFragment : BaseFragment(R.layout.fragment_share_disney_challenge) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        // Picasso's fit and centerCrop size the drawable to this ImageView, so the load waits
        // until the view is measured. The primary color shows until the blurred bitmap arrives.
        // The same ImageView is later passed to the Instagram share as the background.
        Picasso.get().load(R.drawable.bg_disney).placeholder(R.color.primary).transform(listOf(BlurTransformation(context, 100, 1))).fit().centerCrop().into(
            requireView().findViewById<ImageView>(R.id.bgInstagram)
        )


        val close: MaterialButton = requireView().findViewById(R.id.close)
        close.setSafeOnClickListener {
            onBackPressed()
        }

        val shareInstagram: MaterialButton = requireView().findViewById(R.id.shareInstagram)
        shareInstagram.setSafeOnClickListener {
            // Instagram Stories gets the blurred background and the foreground layout as two
            // separate views, plus this fragment. The share event is recorded right after this
            // call returns.
            ShareUtil.shareInstagramStories(
                requireView().findViewById<ImageView>(R.id.bgInstagram),
                requireView().findViewById<RelativeLayout>(R.id.foreground),
                this
            )

            setEvent(TrackingEvent.Companion.DisneyChallenge.disneyChallengeShareInstagram)
        }

        val shareButton: MaterialButton = requireView().findViewById(R.id.shareButton)
        shareButton.setSafeOnClickListener {
            // Native sharing takes only the shareLayout container, unlike the Instagram path,
            // which passes background and foreground apart.
            ShareUtil.shareNative(
                requireView().findViewById<RelativeLayout>(R.id.shareLayout),
                this
            )
            setEvent(TrackingEvent.Companion.DisneyChallenge.disneyChallengeShareNative)
        }

    }
}
