/*
 * Shows suggested guides as a horizontal carousel that moves one card at a time, with a page
 * indicator that tracks the card the list settles on. The list comes from a view model shared with
 * the activity. Each time the list is emitted, the same RecyclerView gets a new adapter, layout
 * manager, snap helper and scroll listener. Tapping a card calls back into showGuide through
 * MindfulnessInterface, which opens the guide screen. The close and notNow buttons both call
 * onBackPressed.
 */
package it.bradatix.buddyfit.navigation.mindfulness.mood

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.rd.PageIndicatorView
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel
import it.bradatix.buddyfit.navigation.mindfulness.interfaces.MindfulnessInterface
import it.bradatix.buddyfit.navigation.mindfulness.mood.adapter.SuggestedGuidesAdapter
import it.bradatix.buddyfit.utilities.extensions.getSnapPosition
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(BaseFragment::class)
class MoodSuggestedGuides : Hilt_MoodSuggestedGuides(R.layout.fragment_mood_suggested_guides),
    MindfulnessInterface {

    /**
     * Scoped to the activity, so a mood list stored there by another screen is visible here.
     */
    private val meditationViewModel by activityViewModels<MindfulnessViewModel>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<MaterialButton>(R.id.notNow).setSafeOnClickListener {
            onBackPressed()
        }

        // Bound to viewLifecycleOwner so the observer stops when the view is destroyed; a null
        // list counts as empty, giving an indicator count of 0 and an adapter with no items.
        meditationViewModel.moodSuggestedGuides.observe(viewLifecycleOwner) { guides ->
            val helper = PagerSnapHelper()
            requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView)
                ?.setCount(guides?.size ?: 0)
            requireView().findViewById<RecyclerView>(R.id.suggestedGuidesRv).adapter =
                SuggestedGuidesAdapter(guides ?: listOf(), this)
            // Detach any previous snap helper so a new one can be attached
            requireView().findViewById<RecyclerView>(R.id.suggestedGuidesRv).onFlingListener = null
            // Removes listeners from earlier emissions, which hold older snap helpers; without
            // this, each emission would add one more listener that also writes to the indicator.
            requireView().findViewById<RecyclerView>(R.id.suggestedGuidesRv).clearOnScrollListeners()
            requireView().findViewById<RecyclerView>(R.id.suggestedGuidesRv).layoutManager =
                LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false
                )
            // PagerSnapHelper makes each fling settle on exactly one card; attaching fails if an
            // onFlingListener is still set, hence the reset above.
            helper.attachToRecyclerView(
                requireView().findViewById<RecyclerView>(
                    R.id.suggestedGuidesRv
                )
            )
            requireView().findViewById<RecyclerView>(R.id.suggestedGuidesRv)?.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                        // The indicator is updated only once scrolling stops, so it does not jump
                        // during a drag; for example, swiping from the first card to the second
                        // selects index 1 after the snap ends.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView)
                                .setSelected(helper.getSnapPosition(recyclerView))
                        }

                    }

                })
        }
    }

    override fun showGuide(idGuide: String?) {
        // The guide screen reads its argument under the key "id"; a null idGuide is put into the
        // bundle unchanged.
        val bundle = bundleOf("id" to idGuide)
        // navController is nullable, so when it is null the tap does nothing.
        navController?.navigate(R.id.action_mindfulnessMoodSuggestedGuides_to_mindfulnessGuideFragment, bundle)
    }

}
