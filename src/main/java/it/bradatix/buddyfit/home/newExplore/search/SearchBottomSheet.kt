/*
 * Shows a bottom sheet that searches, on the device only, one response of live classes, replays,
 * programs, mindfulness guides and trainers that the view model loads. On view creation it expands
 * the sheet, wires the search field, builds five empty result lists whose clicks go to the parent
 * fragment, hides the content and asks the view model to load items. When the load reports
 * success, the content appears with suggested searches. After that, each text change shows either
 * the hints (empty text) or the entries of the cached response that match. Both paths call
 * hideViews first, so the hints, the no-results message and the result lists start hidden each
 * time.
 */
package it.bradatix.buddyfit.home.newExplore.search

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.carousel.ProgramCardListView
import it.bradatix.buddyfit.utilities.carousel.TrainersListView
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * Dialog fragment whose injection goes through the generated Hilt base class, with BaseBottomSheet
 * as the real superclass.
 */
@AndroidEntryPoint(BaseBottomSheet::class)
class SearchBottomSheet : Hilt_SearchBottomSheet() {

    /**
     * Scoped to this fragment, so the loaded response lives as long as the sheet does.
     */
    private val viewModel: SearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expand the bottom sheet after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            (dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet))?.let {
                // The behavior is taken from the Material sheet container; if the dialog or that
                // view is missing, the expand is skipped.
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)
        requireView().findViewById<MaterialButton>(R.id.dismissButton)
            ?.setSafeOnClickListener { dismiss() }
        requireView().findViewById<SearchView>(R.id.searchView).apply {
            requestFocus()
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submitting only hides the keyboard, because filtering has already run on
                    // each text change; returning true marks the submit as handled.
                    this@SearchBottomSheet.hideKeyboard(
                        requireView().findViewById<SearchView>(R.id.searchView)
                    )
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Typing "yo" calls showResults("yo"), while clearing the field back to ""
                    // brings the hints back.
                    if (newText.isNullOrEmpty()) showHints() else showResults(newText)
                    return true
                }
            })
        }
        // The lists start empty; showResults later fills them through the setData methods. A click
        // does nothing if the parent fragment is not a BaseFragment.
        requireView().findViewById<MiniCardListView>(R.id.liveWorkouts)
            .title(getString(R.string.workouts_calendar_title))
            .workouts(listOf())
            .onClickWorkout { workout, view ->
                (parentFragment as? BaseFragment)?.goToWorkout(
                    workout,
                    view,
                    TrackingUtil.WorkoutSelectedFrom.ExploreResearch
                )
            }
            .build()
        requireView().findViewById<MiniCardListView>(R.id.replayWorkouts)
            .title(getString(R.string.category_replay_classes))
            .workouts(listOf())
            .onClickWorkout { workout, view ->
                (parentFragment as? BaseFragment)?.goToWorkout(
                    workout,
                    view,
                    TrackingUtil.WorkoutSelectedFrom.ExploreResearch
                )
            }
            .build()
        requireView().findViewById<ProgramCardListView>(R.id.programs)
            .title(getString(R.string.programs_title))
            .programs(listOf())
            .onClickProgram { program, view ->
                (parentFragment as? BaseFragment)?.goToProgram(program, view)
            }
            .build()
        requireView().findViewById<MiniCardListView>(R.id.guides)
            .title(getString(R.string.mindfulness_title))
            .guides(listOf())
            .onClickGuide { guide ->
                (parentFragment as? BaseFragment)?.goToMindfulnessGuide(guide)
            }
            .build()
        requireView().findViewById<TrainersListView>(R.id.trainers)
            .with(listOf()) { trainer ->
                (parentFragment as? BaseFragment)?.goToTrainer(trainer)
            }
        // On success the content is shown, the query is cleared without submitting and the hints
        // are drawn; a false value changes nothing.
        viewModel.searchResponseSuccess.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<LinearLayoutCompat>(R.id.contentSearch).visibility =
                    View.VISIBLE
                requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
                showHints()
            }
        }
        // The content stays hidden until the load reports success.
        requireView().findViewById<LinearLayoutCompat>(R.id.contentSearch).visibility = View.GONE
        viewModel.getSearchItems()
    }

    /**
     * Builds the list of suggested searches from the cached response. If there is no response or
     * no suggestions, only hideViews runs and the sheet stays blank.
     */
    private fun showHints() {
        hideViews()
        viewModel.searchResponse?.suggestedSearches?.let {
            requireView().findViewById<LinearLayoutCompat>(R.id.hintLayout).visibility =
                View.VISIBLE
            // Tapping a hint sets it as the query and submits it, so the results are filtered and
            // the keyboard is hidden. The adapter and layout manager are created again on every
            // call.
            requireView().findViewById<RecyclerView>(R.id.searchHint).adapter =
                SearchHintAdapter(it) { hint ->
                    requireView().findViewById<SearchView>(R.id.searchView)
                        .setQuery(hint, true)
                }
            requireView().findViewById<RecyclerView>(R.id.searchHint).layoutManager =
                LinearLayoutManager(context)
            OverScrollDecoratorHelper.setUpOverScroll(
                requireView().findViewById<RecyclerView>(R.id.searchHint),
                OverScrollDecoratorHelper.ORIENTATION_VERTICAL
            )
        }
    }

    /**
     * Matching ignores case and looks for the text anywhere in a field. For example, typing "Yo"
     * becomes "yo", which matches "Power Yoga". Null entries, null fields and a missing category
     * all give no match or an empty list.
     */
    private fun showResults(searchText: String) {
        hideViews()
        val search = searchText.lowercase()
        val liveWorkouts = viewModel.searchResponse?.liveClasses?.filter {
            it?.name?.lowercase()?.contains(search) == true || it?.trainerName?.lowercase()
                ?.contains(search) == true
        } ?: listOf()
        requireView().findViewById<MiniCardListView>(R.id.liveWorkouts)
            .setDataWorkouts(liveWorkouts)
        val replayWorkouts = viewModel.searchResponse?.replayClasses?.filter {
            it?.name?.lowercase()?.contains(search) == true || it?.trainerName?.lowercase()
                ?.contains(search) == true
        } ?: listOf()
        requireView().findViewById<MiniCardListView>(R.id.replayWorkouts)
            .setDataWorkouts(replayWorkouts)
        // A program matches on its name or on any single name in its trainer list.
        val programs = viewModel.searchResponse?.programs?.filter {
            it?.name?.lowercase()?.contains(search) == true || it?.trainersName?.any { n ->
                n?.lowercase()?.contains(search) == true
            } == true
        } ?: listOf()
        requireView().findViewById<ProgramCardListView>(R.id.programs).setDataPrograms(programs)
        // Guides match on title only and trainers on full name only.
        val guides = viewModel.searchResponse?.mindfulnessGuides?.filter {
            it?.title?.lowercase()?.contains(search) == true
        } ?: listOf()
        requireView().findViewById<MiniCardListView>(R.id.guides).setDataGuides(guides)
        val trainers = viewModel.searchResponse?.trainers?.filter {
            it?.fullName?.lowercase()?.contains(search) == true
        } ?: listOf()
        requireView().findViewById<TrainersListView>(R.id.trainers).setDataTrainers(trainers)
        // The no-results message appears only when all five filtered lists are empty together.
        if (listOf(
                liveWorkouts,
                replayWorkouts,
                programs,
                guides,
                trainers
            ).flatten().isEmpty()
        ) {
            // The subtitle shows the text as typed, not the lowercased copy.
            requireView().findViewById<TextView>(R.id.noResultsSubtitle).text =
                getString(R.string.search_no_results_subtitle, searchText)
            requireView().findViewById<LinearLayoutCompat>(R.id.noResultsLayout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Hides every section, including the no-results message, so the next state starts from nothing
     * visible.
     */
    private fun hideViews() {
        requireView().findViewById<LinearLayoutCompat>(R.id.hintLayout).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.liveWorkouts).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.replayWorkouts).visibility = View.GONE
        requireView().findViewById<ProgramCardListView>(R.id.programs).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.guides).visibility = View.GONE
        requireView().findViewById<TrainersListView>(R.id.trainers).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.noResultsLayout).visibility = View.GONE
    }

    /**
     * The query is cleared without submitting before the dialog goes away.
     */
    override fun onDismiss(dialog: DialogInterface) {
        requireView().findViewById<SearchView>(R.id.searchView)
            ?.setQuery("", false)
        super.onDismiss(dialog)
    }
}
