/*
 * Shows every mindfulness guide from the activity-shared MindfulnessViewModel in a grid, along
 * with a row of category filters built from those guides and a search sheet. Tapping a filter gets
 * the current set of touched categories from the filter view. It then redisplays the guides in
 * those categories, or all guides when the set is empty. Guide taps from the grid, through
 * MindfulnessInterface, and from the search sheet both go through showGuide. showGuide navigates
 * to the guide page with the id and records a tracking event.
 */
package it.bradatix.buddyfit.navigation.mindfulness.filter

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels

import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.base.KeyValue
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel
import it.bradatix.buddyfit.navigation.mindfulness.interfaces.MindfulnessInterface
import it.bradatix.buddyfit.navigation.mindfulness.search.MindfulnessSearchBottomSheet
import it.bradatix.buddyfit.navigation.mindfulness.view.GuidesGridView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(BaseFragment::class)
class MindfulnessCategoryFilterFragment : Hilt_MindfulnessCategoryFilterFragment(R.layout.fragment_mindfulness_category_filter), MindfulnessInterface {
    private val meditationViewModel by activityViewModels<MindfulnessViewModel>()
    private var mindfulnessSearchBottomSheet: MindfulnessSearchBottomSheet? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        R.color.primary.let {
            setStatusBarColor(it)
            setNavigationBarColor(it)
        }
        requireView().findViewById<MaterialButton>(R.id.back).setSafeOnClickListener { onBackPressed() }
        requireView().findViewById<MaterialButton>(R.id.searchButton).setSafeOnClickListener {
            showMindfulnessSearch()
        }
        showAllGuidesAndFilter()
    }

    private fun showAllGuidesAndFilter() {
        // Takes a one-time snapshot of allGuides.value; later changes are not observed here. A
        // null value shows no guides and builds no filter entries.
        val guides = meditationViewModel.allGuides.value
        showGuides(guides)
        // Tracks the category keys already seen. Categories yoga, sleep, yoga give two entries in
        // first-seen order, each labelled with the first matching guide's translatedCategory.
        // Guides with a null category share one entry whose key is null.
        val categories = mutableListOf<String?>()
        val keys = mutableListOf<KeyValue>()
        // One filter entry per distinct category
        guides?.forEach { guide ->
            val category = guide?.attributes?.category
            if (!categories.contains(category)) {
                categories.add(category)
                KeyValue().also {
                    it.key = category
                    it.value = guide?.attributes?.translatedCategory
                    keys.add(it)
                }
            }
        }
        requireView().findViewById<MindfulnessCategoryFiltersView>(R.id.mindfulnessCategoryFilters).with(keys.toList()) { keyValue ->
            keyValue?.let {
                // touchedCategory receives the tapped entry and returns the active category keys.
                // Guides are matched on their category key, not the translated label.
                val filters = requireView().findViewById<MindfulnessCategoryFiltersView>(R.id.mindfulnessCategoryFilters).touchedCategory(it)
                if (filters.isEmpty()) {
                    showGuides(guides)
                } else {
                    val filteredGuides = guides?.filter { x -> filters.contains(x?.attributes?.category) }
                    showGuides(filteredGuides)
                }
            }
        }
    }

    private fun showGuides(guides: List<MindfulnessGuide>?) {
        // A null list leaves the grid unchanged. The fragment is passed as the
        // MindfulnessInterface so grid taps reach showGuide.
        guides?.let {
            requireView().findViewById<GuidesGridView>(R.id.guidesGridView).with(it, this)
        }
    }

    override fun showGuide(idGuide: String?) {
        val bundle = bundleOf("id" to idGuide)
        // With a null navController no navigation happens, but the event is still recorded.
        navController?.navigate(R.id.action_mindfulnessCategoryFilterFragment_to_mindfulnessGuideFragment, bundle)
        setEvent(TrackingEvent.Companion.Meditation.meditationGuide("meditationFiltersPage", idGuide))
    }

    private fun showMindfulnessSearch() {
        // The sheet instance is created once and reused across taps; its guide callback is set
        // again before each show.
        if (mindfulnessSearchBottomSheet == null) {
            mindfulnessSearchBottomSheet = MindfulnessSearchBottomSheet()
        }
        mindfulnessSearchBottomSheet?.setOnClickGuide { guideId -> showGuide(guideId) }
        // The sheet is shown only while isInForeground() is true; otherwise the tap has no visible
        // effect.
        if (isInForeground()) {
            mindfulnessSearchBottomSheet?.show(childFragmentManager, "MindfulnessSearchBottomSheet")
        }
    }
}
