/*
 * Shows the workouts screen, whose sections come from the activity-scoped WorkoutsViewModel and
 * are narrowed by duration and level choices kept in WorkoutFilters. On view creation it wires the
 * header buttons, observes the view model's response, hides every section and asks for data. When
 * the response arrives, null leads to a network error with retry, and any other value lets
 * refreshData show only the sections listed in viewModel.workoutsItem. The filters sheet's save
 * callback re-runs refreshData on the data already loaded, and WorkoutFilters is cleared only when
 * the fragment itself is destroyed.
 */
package it.bradatix.buddyfit.navigation.workouts

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.newExplore.view.WeeklyChallengeView
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.newModels.BuddyfitClass.Companion.toWorkouts
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.workouts.filters.FiltersBottomSheet
import it.bradatix.buddyfit.navigation.workouts.filters.WorkoutFilters
import it.bradatix.buddyfit.navigation.workouts.onboarding.FitnessOnboardingBottomSheet
import it.bradatix.buddyfit.navigation.workouts.search.WorkoutsSearchBottomSheet
import it.bradatix.buddyfit.navigation.workouts.view.CategoriesGridView
import it.bradatix.buddyfit.navigation.workouts.view.QuickFiltersView
import it.bradatix.buddyfit.navigation.workouts.view.WorkoutsCategoriesView
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.carousel.TrainersListView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(BaseFragment::class)
class WorkoutsFragment : Hilt_WorkoutsFragment(R.layout.fragment_workouts) {
    /**
     * Scoped to the hosting activity, so the loaded items and response outlive this fragment's
     * view and any other fragment of the same activity using activityViewModels sees the same
     * instance.
     */
    private val viewModel: WorkoutsViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val primary = R.color.primary
        setStatusBarColor(primary)
        setNavigationBarColor(primary)

        requireView().findViewById<MaterialButton>(R.id.back).apply {
            setSafeOnClickListener {
                onBackPressed()
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.title).apply {
            text = getString(R.string.replay_title)
        }

        requireView().findViewById<MaterialButton>(R.id.goToOnboarding).apply {
            setSafeOnClickListener {
                showOnboarding()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.searchButton).apply {
            setSafeOnClickListener {
                showWorkoutsSearch()
            }
        }

        // Set before any data arrives so the label matches selections still held in
        // WorkoutFilters, which survive view recreation because they are reset only in onDestroy.
        updateFiltersButton()
        requireView().findViewById<MaterialButton>(R.id.filterButton).apply {
            setSafeOnClickListener {
                showFiltersBottomSheet()
            }
        }

        // Tied to viewLifecycleOwner so the observer goes away with the view. Both branches hide
        // every section first, so sections from an earlier response never stay on screen; the
        // retry action goes back through reloadData, which shows the spinner again.
        viewModel.responseSuccess.observe(viewLifecycleOwner) { success ->
            setShowProgressSpinner(false)
            hideViews()
            if (success == null) {
                showNetworkError {
                    reloadData()
                }
            } else {
                refreshData()
            }
        }

        // Starts from an all-hidden state with the spinner showing, so a section becomes visible
        // only once refreshData finds a matching item.
        hideViews()
        reloadData()
    }

    /**
     * Created once on first use and reused afterwards, so every search click shows the same sheet
     * instance.
     */
    private var workoutsSearchBottomSheet: WorkoutsSearchBottomSheet? = null
    private fun showWorkoutsSearch() {
        if (workoutsSearchBottomSheet == null) {
            workoutsSearchBottomSheet = WorkoutsSearchBottomSheet()
        }
        // The sheet is shown and the search tracking event recorded only when isInForeground
        // allows it; otherwise the click has no effect beyond creating the instance.
        if (isInForeground()) {
            workoutsSearchBottomSheet?.show(childFragmentManager, "WorkoutsSearchBottomSheet")
            setEvent(TrackingEvent.Companion.Workouts.fitnessResearch)
        }
    }

    /**
     * Unlike the search sheet, a fresh onboarding sheet is built on each click.
     */
    private fun showOnboarding() {
        val onboardingBottomSheet = FitnessOnboardingBottomSheet()
        if (isInForeground()) {
            onboardingBottomSheet.show(childFragmentManager, "FitnessOnboardingBottomSheet")
        }
    }

    private fun updateFiltersButton() {
        val filterButton = requireView().findViewById<MaterialButton>(R.id.filterButton)
        val selectedFiltersCounter = WorkoutFilters.selectedFiltersCounter()
        // The label depends on the count: 0 gives the plain text, 1 the singular active text, and
        // for example 3 formats the plural text with "3".
        when {
            selectedFiltersCounter == 0 -> {
                filterButton.text = getString(R.string.workouts_calendar_filter)
            }
            selectedFiltersCounter == 1 -> {
                filterButton.text = getString(R.string.workouts_calendar_filter_active)
            }
            else -> {
                filterButton.text = getString(R.string.workouts_calendar_filter_actives, selectedFiltersCounter.toString())
            }
        }
    }

    /**
     * A new sheet is made on each click. On save, the quick filters view is redrawn and
     * refreshData re-filters viewModel.workoutsItem without a new request.
     */
    private fun showFiltersBottomSheet() {
        val filtersBottomSheet = FiltersBottomSheet()
        filtersBottomSheet.onClickSave = {
            requireView().findViewById<QuickFiltersView>(R.id.quickFiltersView).updateViews()
            refreshData()
        }
        if (isInForeground()) {
            filtersBottomSheet.show(childFragmentManager, "FiltersBottomSheet")
        }
    }

    /**
     * The only place the spinner is turned on; the responseSuccess observer turns it off.
     */
    fun reloadData() {
        setShowProgressSpinner(true)
        viewModel.getItems()
    }

    /**
     * Covers all seven section views, one for each WorkoutsItem variant.
     */
    private fun hideViews() {
        requireView().findViewById<QuickFiltersView>(R.id.quickFiltersView).visibility = View.GONE
        requireView().findViewById<WeeklyChallengeView>(R.id.weeklyChallengeView).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.downloadedWorkouts).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.topWeeklyWorkouts).visibility = View.GONE
        requireView().findViewById<WorkoutsCategoriesView>(R.id.workoutsCategories).visibility = View.GONE
        requireView().findViewById<CategoriesGridView>(R.id.categoriesGrid).visibility = View.GONE
        requireView().findViewById<TrainersListView>(R.id.trainersList).visibility = View.GONE
    }

    /**
     * Walks the items in order and maps each variant to one fixed view, so a second item of the
     * same type would overwrite the first. Sections with no item stay as hideViews or the previous
     * state left them.
     */
    private fun refreshData() {
        updateFiltersButton()
        viewModel.workoutsItem.forEach { item ->
            when (item) {
                is WorkoutsItem.QuickFilters -> {
                    requireView().findViewById<QuickFiltersView>(R.id.quickFiltersView).apply {
                        visibility = View.VISIBLE
                        with {
                            refreshData()
                        }
                    }
                }
                is WorkoutsItem.WeeklyChallenge -> {
                    requireView().findViewById<WeeklyChallengeView>(R.id.weeklyChallengeView).apply {
                        visibility = View.VISIBLE
                        with(
                            item.weeklyChallenge,
                            {
                                // The challenge may lack a story; then the click does nothing.
                                // Inside the null check the title read needs no safe call.
                                val story = item.weeklyChallenge?.story
                                if (story != null) {
                                    showStoryBottomSheet(
                                        story,
                                        item.weeklyChallenge.title,
                                    )
                                }
                            },
                        )
                    }
                }
                is WorkoutsItem.SavedWorkouts -> {
                    requireView().findViewById<MiniCardListView>(R.id.downloadedWorkouts).apply {
                        visibility = View.VISIBLE
                        // Saved classes are converted with toWorkouts, passed through the same
                        // filters as the other lists, and null entries are removed.
                        title(getString(R.string.offline_classes_title_multiple))
                            .workouts(filteredWorkouts(BuddyfitClass.toWorkouts(item.workouts)).filterNotNull())
                            .onClickWorkout { id, stream ->
                                goToWorkout(
                                    id,
                                    stream,
                                    TrackingUtil.WorkoutSelectedFrom.FitnessSectionDownloadedClasses,
                                )
                            }
                            .build()
                    }
                }
                is WorkoutsItem.TopWeeklyWorkouts -> {
                    requireView().findViewById<MiniCardListView>(R.id.topWeeklyWorkouts).apply {
                        visibility = View.VISIBLE
                        // Sorting by a nullable weekPosition puts workouts without a position
                        // first, then ascending positions; nulls are removed after sorting.
                        title(getString(R.string.workouts_top_weekly_title))
                            .workouts(filteredWorkouts(item.workouts).sortedBy { it?.weekPosition }.filterNotNull())
                            .onClickWorkout { id, stream ->
                                goToWorkout(
                                    id,
                                    stream,
                                    TrackingUtil.WorkoutSelectedFrom.FitnessSectionTopClasses,
                                )
                            }
                            .build()
                    }
                }
                is WorkoutsItem.WorkoutSections -> {
                    requireView().findViewById<WorkoutsCategoriesView>(R.id.workoutsCategories).apply {
                        visibility = View.VISIBLE
                        with(
                            item.workoutsSections.map { original ->
                                val workoutsSection = ExploreContent.WorkoutsSection()
                                workoutsSection.title = original?.title
                                workoutsSection.classes = filteredWorkouts(original?.classes ?: listOf()).filterNotNull()
                                workoutsSection
                            },
                        ) { id, stream ->
                            goToWorkout(
                                id,
                                stream,
                                TrackingUtil.WorkoutSelectedFrom.FitnessSectionClassesAvailable,
                            )
                        }
                    }
                }
                is WorkoutsItem.WorkoutsCategories -> {
                    requireView().findViewById<CategoriesGridView>(R.id.categoriesGrid).apply {
                        visibility = View.VISIBLE
                        // Category and trainer taps pass only an id to the navigation helpers; the
                        // trainer list itself may be null.
                        with(item.categories) { id ->
                            goToCategory(id)
                        }
                    }
                }
                is WorkoutsItem.Trainers -> {
                    requireView().findViewById<TrainersListView>(R.id.trainersList).apply {
                        visibility = View.VISIBLE
                        with(item.trainers) { id ->
                            goToTrainer(id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Choices within one group are combined with OR, and the duration and level groups are
     * combined with AND. For example, with short and beginner selected, a 15-minute beginner
     * workout is kept, while a 25-minute one is dropped at the duration step.
     */
    private fun filteredWorkouts(workouts: List<ExploreContent.Workout?>): List<ExploreContent.Workout?> {
        val shortWorkouts = WorkoutFilters.shortWorkoutsSelected()
        val mediumWorkouts = WorkoutFilters.mediumWorkoutsSelected()
        val longWorkouts = WorkoutFilters.longWorkoutsSelected()
        val beginnerWorkouts = WorkoutFilters.beginnerWorkoutsSelected()
        val intermediateWorkouts = WorkoutFilters.intermediateWorkoutsSelected()
        val advancedWorkouts = WorkoutFilters.advancedWorkoutsSelected()

        // With nothing selected the input list is returned unchanged, null entries included.
        if (!shortWorkouts && !mediumWorkouts && !longWorkouts && !beginnerWorkouts && !intermediateWorkouts && !advancedWorkouts) {
            return workouts
        }

        val durationFiltered = mutableListOf<ExploreContent.Workout?>()
        // Only durations 10, 15, 20, 30, 45 and 60 can match, and null entries never match.
        // Results are grouped by filter, so with short and long selected all short workouts come
        // before all long ones, whatever the input order.
        if (shortWorkouts || mediumWorkouts || longWorkouts) {
            if (shortWorkouts) {
                durationFiltered.addAll(workouts.filter { it?.duration == 10 || it?.duration == 15 })
            }
            if (mediumWorkouts) {
                durationFiltered.addAll(workouts.filter { it?.duration == 20 || it?.duration == 30 })
            }
            if (longWorkouts) {
                durationFiltered.addAll(workouts.filter { it?.duration == 45 || it?.duration == 60 })
            }
        } else {
            durationFiltered.addAll(workouts)
        }

        val levelFiltered = mutableListOf<ExploreContent.Workout?>()
        // Levels are compared as exact, case-sensitive strings. Matches are again appended filter
        // by filter, so the output is grouped by level rather than kept in input order.
        if (beginnerWorkouts || intermediateWorkouts || advancedWorkouts) {
            if (beginnerWorkouts) {
                levelFiltered.addAll(durationFiltered.filter { it?.level == "beginner" })
            }
            if (intermediateWorkouts) {
                levelFiltered.addAll(durationFiltered.filter { it?.level == "intermediate" })
            }
            if (advancedWorkouts) {
                levelFiltered.addAll(durationFiltered.filter { it?.level == "advanced" })
            }
        } else {
            levelFiltered.addAll(durationFiltered)
        }

        return levelFiltered
    }

    /**
     * Each subclass stands for one screen section and carries the data its view needs;
     * QuickFilters has none because its view reads the filters directly.
     */
    sealed class WorkoutsItem {
        class QuickFilters : WorkoutsItem()
        class WeeklyChallenge(val weeklyChallenge: ForYouContent?) : WorkoutsItem()
        class TopWeeklyWorkouts(val workouts: List<ExploreContent.Workout>) : WorkoutsItem()
        class SavedWorkouts(val workouts: List<BuddyfitClass>) : WorkoutsItem()
        class WorkoutSections(val workoutsSections: List<ExploreContent.WorkoutsSection>) : WorkoutsItem()
        class WorkoutsCategories(val categories: List<ExploreContent.Category>) : WorkoutsItem()
        class Trainers(val trainers: List<ExploreContent.Trainer>?) : WorkoutsItem()
    }

    /**
     * Filters are cleared when the fragment is destroyed, not when its view is, so selections
     * survive the back stack but not leaving the screen for good.
     */
    override fun onDestroy() {
        super.onDestroy()
        WorkoutFilters.resetFilters()
    }
}
