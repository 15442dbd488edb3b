/*
 * Shows one mindfulness guide, picked by the "id" argument, and lets the user follow it, listen,
 * ask to be notified or share it. Loading goes through the activity-scoped MindfulnessViewModel.
 * loadGuide calls getGuide, and the selectedGuide observer set in onViewCreated hides the spinner.
 * It then offers a retry on null, or draws the guide when its _id matches guideId. showGuide binds
 * every button to the guide it has just drawn, so each redraw rebinds them. Follow and notify
 * calls go straight to the repository in the view's lifecycle scope; a successful follow reloads
 * the guide through the same observer path, and any failure offers a retry of the same call.
 */
package it.bradatix.buddyfit.navigation.mindfulness.guides

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel
import it.bradatix.buddyfit.navigation.mindfulness.guides.manager.MindfulnessAccess
import it.bradatix.buddyfit.navigation.mindfulness.guides.manager.MindfulnessPlayerManager
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch

/**
 * A guide (argument "id"): its tracks and trainers, follow and unfollow, listen (subscribers),
 * share; a guide with no tracks yet offers "notify me".
 */
@AndroidEntryPoint(BaseFragment::class)
class MindfulnessGuideFragment : Hilt_MindfulnessGuideFragment(R.layout.fragment_mindfulness_guide) {

    /**
     * Scoped to the activity, so the selectedGuide read here and the selectedTracks set in listen
     * are the same values the player screen reads.
     */
    private val meditationViewModel by activityViewModels<MindfulnessViewModel>()
    /**
     * Null when the "id" argument is missing; loadGuide then returns without sending a request.
     */
    private var guideId: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)
        requireView().findViewById<MaterialButton>(R.id.back).setSafeOnClickListener { onBackPressed() }

        // Read before the observer is registered, because the observer compares each emitted
        // guide's _id against it.
        guideId = arguments?.getString("id")
        // Every emission hides the spinner, including an emission for a different guide.
        meditationViewModel.selectedGuide.observe(viewLifecycleOwner) { guide ->
            setShowProgressSpinner(false)
            // The guide shared by the activity may still be an earlier one until this one arrives.
            if (guide == null) {
                // A null guide counts as a failed load; the retry calls loadGuide again with the
                // same id.
                showNetworkError { loadGuide() }
            } else if (guide._id == guideId) {
                showGuide(guide)
            }
        }
        // Each time the view is created the guide is requested again, even when the view model
        // already holds it.
        loadGuide()
    }

    private fun loadGuide() {
        // A missing id leaves the screen without a spinner and without a request.
        val id = guideId ?: return
        setShowProgressSpinner(true)
        meditationViewModel.getGuide(id)
    }

    private fun showGuide(guide: MindfulnessGuide) {
        // A guide without relationships or tracks counts as having no tracks, which switches the
        // buttons to the notify-me layout below.
        val tracks = guide.relationships?.tracks ?: listOf()
        requireView().findViewById<ImageView>(R.id.guideImage).setCroppedImageWithUrl(guide.attributes?.pictureUrl)
        requireView().findViewById<TextView>(R.id.guideTitle).text = guide.attributes?.title
        requireView().findViewById<TextView>(R.id.guideCategory).text = guide.attributes?.translatedCategory
        requireView().findViewById<TextView>(R.id.guideDuration).text = guide.durationMinMaxString
        // Trainer names are collected over all tracks; unnamed trainers are skipped and duplicates
        // dropped, so tracks by A, B, A give "A, B".
        requireView().findViewById<TextView>(R.id.guideTrainers).text = tracks
            .mapNotNull { it.relationships?.trainer?.attributes?.displayName }.distinct().joinToString(", ")

        // A missing isFollowed counts as not followed, so the button then offers to follow.
        val followed = guide.attributes?.isFollowed == true
        requireView().findViewById<MaterialButton>(R.id.followButton).apply {
            text = getString(if (followed) R.string.meditation_guide_unfollow else R.string.meditation_guide_follow)
            // The click sends the opposite of the state drawn now; the label only changes once
            // follow reloads the guide and showGuide runs again.
            setSafeOnClickListener { follow(guide, !followed) }
        }

        // With no tracks only the notify-me button is visible; with one or more tracks only the
        // listen button is.
        val comingSoon = tracks.isEmpty()
        requireView().findViewById<MaterialButton>(R.id.listenButton).visibility = if (comingSoon) View.GONE else View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.notifyMeButton).visibility = if (comingSoon) View.VISIBLE else View.GONE
        requireView().findViewById<MaterialButton>(R.id.listenButton).setSafeOnClickListener {
            // Users without access get the paywall instead of listen.
            MindfulnessAccess.listenOrPaywall(this) { listen(guide) }
        }
        requireView().findViewById<MaterialButton>(R.id.notifyMeButton).setSafeOnClickListener { notifyMe() }
        requireView().findViewById<MaterialButton>(R.id.shareButton).setSafeOnClickListener { share(guide) }
    }

    /**
     * A series plays every episode; a guide with one track plays it; otherwise the user picks the
     * length first.
     */
    private fun listen(guide: MindfulnessGuide) {
        val tracks = guide.relationships?.tracks ?: listOf()
        // hasEpisodes takes priority: a series with a single track still goes through
        // createSeriesPlaylist rather than createPlaylist.
        if (guide.attributes?.hasEpisodes == true || tracks.size == 1) {
            val playlist = if (guide.attributes?.hasEpisodes == true) MindfulnessPlayerManager.createSeriesPlaylist(guide)
            else MindfulnessPlayerManager.createPlaylist(guide, tracks, repository)
            // Stored before navigating, so the player's observer finds the playlist on arrival;
            // the player ignores an empty list.
            meditationViewModel.selectedTracks.value = playlist
            navController?.navigate(R.id.action_mindfulnessGuideFragment_to_mindfulnessPlayerFragment)
        } else {
            // With zero or several tracks and no episodes, the user goes to the length picker and
            // no playlist is set here.
            navController?.navigate(R.id.action_mindfulnessGuideFragment_to_mindfulnessSelectTrackTimeFragment)
        }
    }

    /**
     * The guide is read again afterwards, so the button shows what the backend now holds.
     */
    private fun follow(guide: MindfulnessGuide, follow: Boolean) {
        // Without a repository or a guide id the tap does nothing.
        val mindfulness = repository?.mindfulness ?: return
        val id = guide._id ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val call = CoroutineResult.safeApiCall {
                if (follow) mindfulness.followGuide(id) else mindfulness.unfollowGuide(id)
            }
            // The retry repeats the same follow or unfollow with the same guide object captured at
            // draw time.
            if (call is CoroutineResult.Success) loadGuide() else showNetworkError { follow(guide, follow) }
        }
    }

    private fun notifyMe() {
        val mindfulness = repository?.mindfulness ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // The request carries no guide id here.
            val call = CoroutineResult.safeApiCall { mindfulness.notifyMe() }
            if (call is CoroutineResult.Success) {
                // On success the button shows the done text and is disabled; the guide is not
                // reloaded.
                requireView().findViewById<MaterialButton>(R.id.notifyMeButton).apply {
                    text = getString(R.string.meditation_notify_me_done)
                    isEnabled = false
                }
            } else {
                showNetworkError { notifyMe() }
            }
        }
    }

    private fun share(guide: MindfulnessGuide) {
        val title = guide.attributes?.title
        // The subtitle joins the category and the duration with " · ". A null category or an empty
        // duration string is left out, so "Sleep" and "5-20 min" give "Sleep · 5-20 min", and a
        // missing category gives just "5-20 min".
        val shareObject = ShareObject.Guide(
            title = title,
            subtitle = listOfNotNull(guide.attributes?.translatedCategory, guide.durationMinMaxString.takeIf { it.isNotEmpty() })
                .joinToString(" · "),
            imageUrl = guide.attributes?.pictureUrl,
            shareMessage = getString(R.string.meditation_share_guide_native, title)
        )
        // The ShareObject is passed in the arguments bundle under the "SHARE_OBJECT" key.
        navController?.navigate(R.id.action_to_shareFragment, bundleOf("SHARE_OBJECT" to shareObject))
    }
}
