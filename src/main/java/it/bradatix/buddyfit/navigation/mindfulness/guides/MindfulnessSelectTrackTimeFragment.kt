/*
 * Lists the selected mindfulness guide's tracks as duration choices and starts the one the user
 * taps. The fragment observes the guide in a view model shared across the activity and rebuilds
 * the list, sorted by duration, on every change. A tap wraps that single track in a playlist,
 * posts it to the same view model, then navigates to the player by one of two actions chosen by an
 * argument flag.
 */
package it.bradatix.buddyfit.navigation.mindfulness.guides

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.activityViewModels

import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessTrack
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel
import it.bradatix.buddyfit.navigation.mindfulness.guides.manager.MindfulnessPlayerManager
import it.bradatix.buddyfit.navigation.mindfulness.guides.view.MindfulnessTrackDurationView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(BaseFragment::class)
class MindfulnessSelectTrackTimeFragment : Hilt_MindfulnessSelectTrackTimeFragment(R.layout.fragment_mindfulness_select_track_time) {

    companion object {
        /**
         * Argument key that showPlayer reads: true picks the second player action, false or
         * missing picks the first.
         */
        const val FROM_HOME_FRAGMENT_KEY = "FROM_HOME_FRAGMENT"
    }

    /**
     * Scoped to the activity, so the guide chosen on an earlier screen and the playlist read by
     * the player are the same instances seen here.
     */
    private val meditationViewModel: MindfulnessViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        view.findViewById<MaterialButton>(R.id.close).setSafeOnClickListener { onBackPressed() }

        meditationViewModel.selectedGuide.observe(viewLifecycleOwner) { guide ->
            this.showLayout(guide?.relationships?.tracks)
        }
    }

    private fun showLayout(tracks: List<MindfulnessTrack?>?) {
        // The observer can fire many times, so old track views are cleared first to avoid
        // duplicate rows.
        requireView().findViewById<LinearLayoutCompat>(R.id.trackContainer).removeAllViews()

        /**
         * Ordino sempre le tracce in base alla durata
         */
        val sorted = tracks?.sortedBy { it?.durationSeconds() }

        // Tracks with a null duration come first, because sortedBy ranks null lowest; a null track
        // list adds no views.
        sorted?.forEach { track ->
            val context = requireContext()
            val durationView = MindfulnessTrackDurationView(context)
            durationView.with(
                text = track?.getDurationStringExtended(),
                trainer = track?.relationships?.trainer,
                click = {
                    val guide = meditationViewModel.selectedGuide.value
                    MindfulnessPlayerManager.createPlaylist(guide, listOf(track), repository).also { playlist ->
                        meditationViewModel.selectedTracks.postValue(playlist)
                        // postValue stores the playlist on a later main-thread pass, not at once.
                        showPlayer()
                    }
                }
            )
            requireView().findViewById<LinearLayoutCompat>(R.id.trackContainer).addView(durationView)
        }
    }

    private fun showPlayer() {
        // getBoolean returns false for a missing key, so a fragment opened without arguments takes
        // the else branch.
        if (arguments?.getBoolean(FROM_HOME_FRAGMENT_KEY) == true) {
            navController?.navigate(R.id.action_mindfulnessSelectTrackTimeFragment_to_mindfulnessPlayerFragment_2)
        } else {
            navController?.navigate(R.id.action_mindfulnessSelectTrackTimeFragment_to_mindfulnessPlayerFragment)
        }
    }
}
