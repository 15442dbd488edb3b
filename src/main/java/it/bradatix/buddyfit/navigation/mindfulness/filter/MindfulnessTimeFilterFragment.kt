/*
 * Lists the mindfulness guides for one duration. The starting minutes come from the arguments. The
 * duration chips are rebuilt from the activity-wide MindfulnessViewModel's durationFilters each
 * time it emits. Every pick goes through loadGuides, which retitles the screen and asks the
 * repository for that duration's guides. A request counter lets only the latest reply touch the
 * spinner, grid and empty message, so quick taps cannot leave an older answer on screen. Tapping a
 * guide opens its detail and logs the choice.
 */
package it.bradatix.buddyfit.navigation.mindfulness.filter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel
import it.bradatix.buddyfit.navigation.mindfulness.interfaces.MindfulnessInterface
import it.bradatix.buddyfit.navigation.mindfulness.view.GuidesGridView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch

/**
 * The guides that fit in the time picked (argument "TIME_SELECTED", minutes), as the backend
 * filters them; the duration chips of the mindfulness page switch the time.
 */
@AndroidEntryPoint(BaseFragment::class)
class MindfulnessTimeFilterFragment : Hilt_MindfulnessTimeFilterFragment(R.layout.fragment_mindfulness_time_filter),
    MindfulnessInterface {

    companion object {
        const val TIME_SELECTED_KEY = "TIME_SELECTED"
    }

    /**
     * Scoped to the activity, so the durations come from the same model instance the other
     * mindfulness screens of this activity use.
     */
    private val meditationViewModel by activityViewModels<MindfulnessViewModel>()

    /**
     * Numbers the guides requests; a reply is applied only if its number is still the latest.
     */
    private var guidesRequest = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)
        requireView().findViewById<MaterialButton>(R.id.back).setSafeOnClickListener { onBackPressed() }

        // getInt gives 0 for a missing key, and takeIf turns that into null, meaning all guides
        // under the plain title. For example, an argument of 10 checks the 10-minute chip and
        // loads those guides.
        val selected = arguments?.getInt(TIME_SELECTED_KEY)?.takeIf { it > 0 }
        meditationViewModel.durationFilters.observe(viewLifecycleOwner) { durations ->
            val chips = requireView().findViewById<ChipGroup>(R.id.timeChips)
            chips.removeAllViews()
            durations?.forEach { minutes ->
                chips.addView(Chip(requireContext()).apply {
                    text = getString(R.string.meditation_minutes, minutes)
                    isCheckable = true
                    isChecked = minutes == selected
                    setSafeOnClickListener {
                        // Chips are checkable but not grouped as single choice, so this loop
                        // unchecks every other chip and keeps only this one checked.
                        for (i in 0 until chips.childCount) (chips.getChildAt(i) as? Chip)?.isChecked = chips.getChildAt(i) == this
                        loadGuides(minutes)
                        setEvent(TrackingEvent.Companion.Meditation.meditationDurationFilter(minutes.toString()))
                    }
                })
            }
        }
        // Runs at once, not after the durations arrive, so the grid fills for the argument's time
        // whether or not the chips exist yet.
        loadGuides(selected)
    }

    private fun loadGuides(minutes: Int?) {
        requireView().findViewById<TextView>(R.id.timeFilterTitle).text =
            if (minutes != null) getString(R.string.meditation_time_filter_title, minutes) else getString(R.string.mindfulness_title)
        val mindfulness = repository?.mindfulness ?: return
        setShowProgressSpinner(true)
        // For example, tapping 5 then 10 makes requests 1 and 2. If request 1 answers last, its
        // check below fails and the 10-minute grid stays.
        val request = ++guidesRequest
        viewLifecycleOwner.lifecycleScope.launch {
            val call = CoroutineResult.safeApiCall { mindfulness.getGuides(minutes) }
            if (request != guidesRequest) return@launch
            // Only the latest request turns the spinner off, so an older reply cannot hide it
            // while the newer one still loads.
            setShowProgressSpinner(false)
            if (call is CoroutineResult.Success) {
                // A success without a list counts as empty and shows the no-guides message.
                val guides = call.data?.data ?: listOf()
                requireView().findViewById<GuidesGridView>(R.id.guidesGridView).with(guides, this@MindfulnessTimeFilterFragment)
                requireView().findViewById<TextView>(R.id.noGuides).visibility = if (guides.isEmpty()) View.VISIBLE else View.GONE
            } else {
                // Retrying calls loadGuides again, so the retry gets a new request number and
                // supersedes any other request still running.
                showNetworkError { loadGuides(minutes) }
            }
        }
    }

    override fun showGuide(idGuide: String?) {
        navController?.navigate(R.id.action_mindfulnessTimeFilterFragment_to_mindfulnessGuideFragment, bundleOf("id" to idGuide))
        setEvent(TrackingEvent.Companion.Meditation.meditationGuide("meditationTimeFilterPage", idGuide))
    }
}
