/*
 * Builds the explore tab of the home screen from a list of home items kept in an activity-scoped
 * view model. When the view is created every section is hidden. Each result from the view model
 * first hides all sections again, then shows only the ones whose item kind is in the list and
 * binds their click callbacks to navigation, bottom sheets or workout launches. Loads start on
 * every resume and on pull-to-refresh through reloadData, which turns the spinner on; the observer
 * turns it off. A null result asks the parent HomeFragment to show its cannot-connect view, whose
 * retry reloads the data.
 */
package it.bradatix.buddyfit.home.newExplore

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.home.HomeItem
import it.bradatix.buddyfit.home.newExplore.search.SearchBottomSheet
import it.bradatix.buddyfit.home.newExplore.view.CompanyContentsView
import it.bradatix.buddyfit.home.newExplore.view.ContestView
import it.bradatix.buddyfit.home.newExplore.view.ExploreContentsView
import it.bradatix.buddyfit.home.newExplore.view.ForYouContentsView
import it.bradatix.buddyfit.home.newExplore.view.MacroCategoriesView
import it.bradatix.buddyfit.home.newExplore.view.SearchBarView
import it.bradatix.buddyfit.home.newExplore.view.WeeklyChallengeView
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(BaseFragment::class)
class NewExploreFragment : Hilt_NewExploreFragment(R.layout.fragment_new_explore) {

    /**
     * Scoped to the activity, so this fragment shares one view model instance with the activity
     * and is not given a new one when its own view is recreated.
     */
    private val viewModel: NewExploreViewModel by activityViewModels()
    /**
     * Created the first time search is opened and reused for every later opening; it is never
     * cleared.
     */
    private var searchBottomSheet: SearchBottomSheet? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides all sections before any data arrives, so nothing shows in its layout default state
        // while the first load runs.
        hideViews()
        viewModel.newExploreItems.observe(viewLifecycleOwner) {
            setShowProgressSpinner(false)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            // Swipe-to-refresh is disabled after any result, null or not, so the refresh listener
            // below can only fire before the first result arrives.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
                false
            // Resets every section on each result, so a section whose item is missing from a newer
            // list does not stay visible from an earlier one; it also removes any cannot-connect
            // view left by an earlier failure.
            hideViews()
            if (it != null) {
                refreshData(it)
            } else {
                (parentFragment as? HomeFragment)?.showCannotConnectView { reloadData() }
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                reloadData()
            }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first display, so the data is fetched again each
        // time the user comes back to this screen.
        reloadData()
    }

    private fun reloadData() {
        setShowProgressSpinner(true)
        viewModel.getExploreItems()
    }

    /**
     * Calls requireView, so it must only run while the fragment has a view.
     */
    fun hideViews() {
        (parentFragment as? HomeFragment)?.hideCannotConnectView()
        requireView().findViewById<SearchBarView>(R.id.searchBarView).visibility = View.GONE
        requireView().findViewById<MacroCategoriesView>(R.id.macrocategoriesView).visibility =
            View.GONE
        requireView().findViewById<ContestView>(R.id.contestView).visibility = View.GONE
        requireView().findViewById<WeeklyChallengeView>(R.id.weeklyChallengeView).visibility =
            View.GONE
        requireView().findViewById<CompanyContentsView>(R.id.companyContentsView).visibility =
            View.GONE
        requireView().findViewById<ForYouContentsView>(R.id.forYouContentsView).visibility =
            View.GONE
        requireView().findViewById<ExploreContentsView>(R.id.exploreContentsView).visibility =
            View.GONE
    }

    private fun refreshData(homeItems: List<HomeItem>) {
        // Read once per refresh and used only for the name shown by the for-you section.
        val user = repository?.user?.user
        for (homeItem in homeItems) {
            // Each item shows and binds its own section. If the list holds two items of the same
            // kind, the later one binds the same view again and its data wins. Item kinds not
            // listed here are ignored.
            when (homeItem) {
                is HomeItem.NewExploreItem.SearchBar -> {
                    requireView().findViewById<SearchBarView>(R.id.searchBarView).visibility =
                        View.VISIBLE

                    requireView().findViewById<SearchBarView>(R.id.searchBarView)
                        .setSafeOnClickListener {
                            showSearchBottomSheet()
                        }
                }
                is HomeItem.NewExploreItem.MacroCategories -> {
                    requireView().findViewById<MacroCategoriesView>(R.id.macrocategoriesView).visibility =
                        View.VISIBLE
                    requireView().findViewById<MacroCategoriesView>(R.id.macrocategoriesView)
                        .with((repository?.user?.user?.showMindfulnessViews() == true)) {
                            when (it) {
                                MacroCategoriesView.MacroCategory.Live -> {
                                    navController?.navigate(R.id.action_to_workoutsCalendarFragment)
                                }
                                MacroCategoriesView.MacroCategory.Workouts -> {
                                    navController?.navigate(R.id.action_to_workoutsFragment)
                                }
                                MacroCategoriesView.MacroCategory.Programs -> {
                                    navController?.navigate(R.id.action_to_programsFragment)
                                }
                                MacroCategoriesView.MacroCategory.Mindfulness -> {
                                    navController?.navigate(R.id.action_to_mindfulnessFragment)
                                }
                                MacroCategoriesView.MacroCategory.Running -> {
                                    navController?.navigate(R.id.action_to_runningFragment)
                                }
                                else -> {
                                }
                            }
                        }
                }
                is HomeItem.NewExploreItem.Contest -> {
                    requireView().findViewById<ContestView>(R.id.contestView).visibility =
                        View.VISIBLE
                    requireView().findViewById<ContestView>(R.id.contestView).with(homeItem.contest) {
                        with(homeItem.contest) {
                            // A contest with joined set to true opens its detail. When joined is
                            // false, or the contest is null, the bottom sheet opens instead, and
                            // it receives the contest id and joined flag, either of which may be
                            // null.
                            if (this?.joined == true) {
                                showXmasContestDetail(this?.contestId)
                            } else {
                                showXmasContestBottomSheet(this?.contestId, this?.joined)
                            }
                        }
                    }
                    // Logged each time a Contest item is bound, so every new result that contains
                    // one logs it again.
                    setEvent(TrackingEvent.Companion.XmasContest.xmasContestExploreSection)
                }
                is HomeItem.NewExploreItem.WeeklyChallenge -> {
                    requireView().findViewById<WeeklyChallengeView>(R.id.weeklyChallengeView).visibility =
                        View.VISIBLE
                    requireView().findViewById<WeeklyChallengeView>(R.id.weeklyChallengeView)
                        .with(homeItem.weeklyChallenge) {
                            val weeklyChallenge = homeItem.weeklyChallenge
                            val story = weeklyChallenge?.story
                            // A tap does nothing unless both the challenge and its story are
                            // present.
                            if (weeklyChallenge != null && story != null) {
                                showStoryBottomSheet(story, weeklyChallenge.title)
                            }
                        }
                }
                is HomeItem.NewExploreItem.CompanyContents -> {
                    // A null payload skips to the next item and leaves the section hidden. A null
                    // or empty class list below has the same effect.
                    val companyClasses = homeItem.companyClasses ?: continue
                    if (companyClasses.classes.isNullOrEmpty().not()) {
                        requireView().findViewById<CompanyContentsView>(R.id.companyContentsView).visibility =
                            View.VISIBLE
                        requireView().findViewById<CompanyContentsView>(R.id.companyContentsView)
                            .with(companyClasses) { id, isPremium ->
                                goToWorkout(
                                    id,
                                    isPremium,
                                    TrackingUtil.WorkoutSelectedFrom.ExploreCompanyClasses
                                )
                            }
                    }
                }
                is HomeItem.NewExploreItem.ForYouContents -> {
                    requireView().findViewById<ForYouContentsView>(R.id.forYouContentsView).visibility =
                        View.VISIBLE

                    requireView().findViewById<ForYouContentsView>(R.id.forYouContentsView)
                        .with(
                            homeItem.forYouClasses,
                            user?.attributes?.fullName
                        ) { id, isPremium ->
                            goToWorkout(
                                id,
                                isPremium,
                                TrackingUtil.WorkoutSelectedFrom.ExploreHomeClassesForYou
                            )
                        }
                }
                is HomeItem.NewExploreItem.NewContents -> {
                    requireView().findViewById<ExploreContentsView>(R.id.exploreContentsView).visibility =
                        View.VISIBLE
                    // Workout taps pass on the selectedFrom value chosen by the view. Mindfulness
                    // guide, program and trainer taps go straight to their navigation helpers.
                    requireView().findViewById<ExploreContentsView>(R.id.exploreContentsView)
                        .with(
                            homeItem.newContents,
                            { id, isPremium, selectedFrom ->
                                goToWorkout(
                                    id,
                                    isPremium,
                                    selectedFrom
                                )
                            },
                            { goToMindfulnessGuide(it) },
                            { id, isPremium -> goToProgram(id, isPremium) },
                            { goToTrainer(it) },
                        )
                }
                else -> {}
            }
        }
    }

    private fun showSearchBottomSheet() {
        // The sheet is created lazily, so repeated taps reuse the same instance and do not build a
        // new one each time.
        if (searchBottomSheet == null) {
            searchBottomSheet = SearchBottomSheet()
        }

        // When the fragment is not in the foreground the sheet may still be created, but it is
        // neither shown nor tracked; the search event is logged only when the sheet is actually
        // shown.
        if (isInForeground()) {
            searchBottomSheet?.show(childFragmentManager, "SearchBottomSheet")
            setEvent(TrackingEvent.Companion.Explore.exploreResearch)
        }
    }
}
