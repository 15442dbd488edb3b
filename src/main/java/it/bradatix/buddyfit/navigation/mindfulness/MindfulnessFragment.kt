/*
 * Shows the mindfulness home screen as a stack of section views, each revealed and bound only when
 * a matching item arrives from an activity-scoped view model. Every resume calls reloadData, which
 * shows the spinner and requests both the section items and the full guide list. The items
 * observer hides the spinner, hides every section, then either offers a network-error retry or
 * rebinds the sections listed. Section views receive this fragment and call back into it to open
 * guides, categories and time filters, start playback, record moods, reload quotes and share.
 * Bottom sheets are only shown while isInForeground() holds, and playback hands the chosen guide
 * and tracks to the next screen through the shared view model.
 */
package it.bradatix.buddyfit.navigation.mindfulness

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.mindfulness.MindfulnessCategoryFilter
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.guides.manager.MindfulnessPlayerManager
import it.bradatix.buddyfit.navigation.mindfulness.interfaces.MindfulnessInterface
import it.bradatix.buddyfit.navigation.mindfulness.mood.MoodInsertedBottomSheet
import it.bradatix.buddyfit.navigation.mindfulness.onboarding.MindfulnessOnboardingBottomSheet
import it.bradatix.buddyfit.navigation.mindfulness.search.MindfulnessSearchBottomSheet
import it.bradatix.buddyfit.navigation.mindfulness.view.CategoryFilterView
import it.bradatix.buddyfit.navigation.mindfulness.view.DailyMoodView
import it.bradatix.buddyfit.navigation.mindfulness.view.HighlightGuideView
import it.bradatix.buddyfit.navigation.mindfulness.view.MotivationalBoxView
import it.bradatix.buddyfit.navigation.mindfulness.view.TimeFilterView
import it.bradatix.buddyfit.navigation.mood.MoodBottomSheet
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(BaseFragment::class)
class MindfulnessFragment :
    Hilt_MindfulnessFragment(R.layout.fragment_mindfulness),
    MindfulnessInterface {

    /**
     * Each subclass drives exactly one section view in refreshData, so a new subclass needs its
     * own branch there or its section never becomes visible; DailyMood carries no data and the
     * nullable filter lists are passed on to their views unchanged.
     */
    sealed class MindfulnessItem {
        class HighlightedGuide(val guide: MindfulnessGuide?) : MindfulnessItem()
        class DailyMood : MindfulnessItem()
        class FollowedGuides(val guides: List<MindfulnessGuide>) : MindfulnessItem()
        class SuggestedGuides(val guides: List<MindfulnessGuide>) : MindfulnessItem()
        class NewGuides(val guides: List<MindfulnessGuide>) : MindfulnessItem()
        class SleepingStories(val guides: List<MindfulnessGuide>) : MindfulnessItem()
        class TimeFilter(val timeFilters: List<Int>?) : MindfulnessItem()
        class CategoryFilter(val categoryFilters: List<MindfulnessCategoryFilter>?) : MindfulnessItem()

        class MotivationalBox(
            var motivationalQuote: String?,
            var imageUrl: String?
        ) : MindfulnessItem()
    }

    /**
     * Scoped to the activity, so the instance and the selectedGuide and selectedTracks values
     * posted here outlive this fragment and are seen by any fragment of the same activity that
     * asks for this view model type.
     */
    private val mindfulnessViewModel: MindfulnessViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val color = R.color.primary
        setStatusBarColor(color)
        setNavigationBarColor(color)
        // The back button lookup uses a safe call, so a layout without that id simply has no back
        // handler.
        requireView().findViewById<MaterialButton>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<MaterialButton>(R.id.goToOnboarding).setSafeOnClickListener {
            showMeditationOnboardingBottomSheet()
        }

        requireView().findViewById<MaterialButton>(R.id.searchButton).setSafeOnClickListener {
            showMindfulnessSearch()
        }

        // Sections start hidden so none is seen empty before the first item list is delivered.
        hideViews()
        // A null list stands for a failed load; hiding all sections on every delivery makes a
        // section missing from the new list disappear instead of keeping the data from the last
        // load.
        mindfulnessViewModel.items.observe(viewLifecycleOwner) {
            setShowProgressSpinner(false)
            hideViews()
            if (it == null) {
                showNetworkError {
                    reloadData()
                }
            } else {
                refreshData(it)
            }
        }
        // The emitted guide list is not inspected; any delivery at all is what reveals the search
        // button.
        mindfulnessViewModel.allGuides.observe(viewLifecycleOwner) {
            requireView().findViewById<MaterialButton>(R.id.searchButton).visibility = View.VISIBLE
        }

        // The flag is cleared right after the attempt, so onboarding is offered only once even
        // when the fragment was not in the foreground and the sheet was therefore not shown.
        if (repository?.preferences?.shouldShowOnboardingMeditation == true) {
            showMeditationOnboardingBottomSheet()
            repository?.preferences?.shouldShowOnboardingMeditation = false
        }
    }

    /**
     * Reloading on every resume refreshes the sections after returning from the player, category
     * or mood screens.
     */
    override fun onResume() {
        super.onResume()
        reloadData()
    }

    /**
     * Only the items observer turns the spinner off, so the allGuides request finishing first
     * leaves it spinning.
     */
    fun reloadData() {
        setShowProgressSpinner(true)
        mindfulnessViewModel.getItems()
        mindfulnessViewModel.getAllGuides()
    }

    private fun hideViews() {
        requireView().findViewById<HighlightGuideView>(R.id.highlightGuide).visibility = View.GONE
        requireView().findViewById<DailyMoodView>(R.id.dailyMood).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.suggestedGuides).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.followedGuides).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.newGuides).visibility = View.GONE
        requireView().findViewById<MiniCardListView>(R.id.sleepingStories).visibility = View.GONE
        requireView().findViewById<TimeFilterView>(R.id.timeFilter).visibility = View.GONE
        requireView().findViewById<CategoryFilterView>(R.id.categoryFilter).visibility = View.GONE
        requireView().findViewById<MotivationalBoxView>(R.id.motivationalBox).visibility = View.GONE
    }

    /**
     * Items are applied in list order; two items of the same type rebind the same view and the
     * later one wins, while types absent from the list keep the GONE set by hideViews.
     */
    private fun refreshData(homeItems: List<MindfulnessItem>) {
        homeItems.forEach { homeItem ->
            when (homeItem) {
                is MindfulnessItem.HighlightedGuide -> {
                    requireView().findViewById<HighlightGuideView>(R.id.highlightGuide).visibility = View.VISIBLE
                    requireView().findViewById<HighlightGuideView>(R.id.highlightGuide)
                        .with(homeItem.guide, this)
                }
                is MindfulnessItem.DailyMood -> {
                    requireView().findViewById<DailyMoodView>(R.id.dailyMood).visibility = View.VISIBLE
                    requireView().findViewById<DailyMoodView>(R.id.dailyMood)
                        .with(this)
                }
                is MindfulnessItem.SuggestedGuides -> {
                    requireView().findViewById<MiniCardListView>(R.id.suggestedGuides).visibility = View.VISIBLE
                    // Each carousel is configured through a builder chain that must end with
                    // build(); a tapped card's value goes to goToMindfulnessGuide.
                    requireView().findViewById<MiniCardListView>(R.id.suggestedGuides)
                        .title(getString(R.string.meditation_ideas_for_you))
                        .subtitle(getString(R.string.meditation_ideas_for_you_subtitle))
                        .guides(MindfulnessGuide.toGuides(homeItem.guides))
                        .onClickGuide {
                            goToMindfulnessGuide(it)
                        }
                        .build()
                }
                is MindfulnessItem.FollowedGuides -> {
                    requireView().findViewById<MiniCardListView>(R.id.followedGuides).visibility = View.VISIBLE
                    requireView().findViewById<MiniCardListView>(R.id.followedGuides)
                        .title(getString(R.string.meditation_followed))
                        .subtitle(getString(R.string.meditation_followed_subtitle))
                        .guides(MindfulnessGuide.toGuides(homeItem.guides))
                        .onClickGuide {
                            goToMindfulnessGuide(it)
                        }
                        .build()
                }
                is MindfulnessItem.SleepingStories -> {
                    requireView().findViewById<MiniCardListView>(R.id.sleepingStories).visibility = View.VISIBLE
                    requireView().findViewById<MiniCardListView>(R.id.sleepingStories)
                        .title(getString(R.string.meditation_sleeping_stories_title))
                        .subtitle(getString(R.string.meditation_sleeping_stories_subtitle))
                        .guides(MindfulnessGuide.toGuides(homeItem.guides))
                        .onClickGuide {
                            goToMindfulnessGuide(it)
                        }
                        .build()
                }
                is MindfulnessItem.NewGuides -> {
                    requireView().findViewById<MiniCardListView>(R.id.newGuides).visibility = View.VISIBLE
                    requireView().findViewById<MiniCardListView>(R.id.newGuides)
                        .title(getString(R.string.meditation_new_guides_title))
                        .guides(MindfulnessGuide.toGuides(homeItem.guides))
                        .onClickGuide {
                            goToMindfulnessGuide(it)
                        }
                        .build()
                }
                is MindfulnessItem.TimeFilter -> {
                    requireView().findViewById<TimeFilterView>(R.id.timeFilter).visibility = View.VISIBLE
                    requireView().findViewById<TimeFilterView>(R.id.timeFilter)
                        .with(homeItem.timeFilters, this)
                }
                is MindfulnessItem.CategoryFilter -> {
                    requireView().findViewById<CategoryFilterView>(R.id.categoryFilter).visibility = View.VISIBLE
                    requireView().findViewById<CategoryFilterView>(R.id.categoryFilter)
                        .with(homeItem.categoryFilters, this)
                }
                is MindfulnessItem.MotivationalBox -> {
                    requireView().findViewById<MotivationalBoxView>(R.id.motivationalBox).visibility = View.VISIBLE
                    requireView().findViewById<MotivationalBoxView>(R.id.motivationalBox)
                        .with(homeItem.motivationalQuote, homeItem.imageUrl, this)
                }
            }
        }
    }

    override fun showGuide(idGuide: String?) {
        goToMindfulnessGuide(idGuide)
    }

    /**
     * A null id opens the category filter list; otherwise the id travels under the "id" key to the
     * single-category screen.
     */
    override fun showCategory(idCategory: String?) {
        if (idCategory == null) {
            navController?.navigate(R.id.action_mindfulnessFragment_to_mindfulnessCategoryFilterFragment)
        } else {
            val args = bundleOf("id" to idCategory)
            navController?.navigate(R.id.action_mindfulnessFragment_to_mindfulnessCategoryFragment, args)
        }
    }

    /**
     * Picks one of three destinations. With hasEpisodes true the whole series becomes the
     * playlist. With exactly one track (say one 10-minute track) only that track is used. A null
     * guide, null relationships, zero tracks or several tracks lead to the track-length picker,
     * flagged with FROM_HOME_FRAGMENT. postValue delivers later on the main thread, so navigation
     * starts before observers see the posted guide and tracks, and selectedGuide is posted even
     * when it is null.
     */
    fun listenNowGuide(guide: MindfulnessGuide?) {
        mindfulnessViewModel.selectedGuide.postValue(guide)
        if (guide != null && guide.attributes?.hasEpisodes == true) {
            val tracks = MindfulnessPlayerManager.createSeriesPlaylist(guide = guide)
            mindfulnessViewModel.selectedTracks.postValue(tracks)
            navController?.navigate(R.id.action_mindfulnessFragment_to_mindfulnessPlayerFragment)
        } else if (guide != null && guide.relationships?.tracks?.size == 1) {
            val tracks = MindfulnessPlayerManager.createPlaylist(
                guide = guide,
                tracks = listOf(guide.relationships?.tracks?.first()),
                repository = repository
            )
            mindfulnessViewModel.selectedTracks.postValue(tracks)
            navController?.navigate(R.id.action_mindfulnessFragment_to_mindfulnessPlayerFragment)
        } else {
            val args = Bundle()
            args.putBoolean("FROM_HOME_FRAGMENT", true)
            navController?.navigate(R.id.action_mindfulnessFragment_to_mindfulnessSelectTrackTimeFragment, args)
        }
    }

    private var moodBottomSheet: MoodBottomSheet? = null
    /**
     * A new sheet replaces the stored one on every call; saving a mood reloads the sections before
     * the completion sheet appears, and the tracking event is sent even when the sheet is not
     * shown.
     */
    fun showMeditationMoodBottomSheet() {
        moodBottomSheet = MoodBottomSheet()
        moodBottomSheet?.setOnButtonClick {
            reloadData()
            showMoodCompletedBottomSheet()
        }
        if (isInForeground()) {
            moodBottomSheet?.show(childFragmentManager, "MoodBottomSheet")
        }
        setEvent(TrackingEvent.Companion.Meditation.meditation_feeling)
    }

    private var moodInsertedBottomSheet: MoodInsertedBottomSheet? = null

    private fun showMoodCompletedBottomSheet() {
        // With no repository the user is treated as first-time.
        val isFirstTime = repository?.preferences?.moodFirstTime ?: true
        // The sheet is built once and reused, so the first-time value it was created with is kept
        // on later calls even though the preference is cleared below.
        if (moodInsertedBottomSheet == null) {
            moodInsertedBottomSheet = MoodInsertedBottomSheet(isFirstTime)
        }

        repository?.preferences?.moodFirstTime = false
        // The click handler is reassigned on every call, so the reused sheet always navigates
        // through the current navController.
        moodInsertedBottomSheet?.onButtonClick = {
            navController?.navigate(R.id.action_mindfulnessFragment_to_mindfulnessAnalyzeMoodFragment)
        }
        if (isInForeground()) {
            moodInsertedBottomSheet?.show(childFragmentManager, "MeditationMoodCompletedBottomSheet")
        }
    }

    private fun showMeditationOnboardingBottomSheet() {
        // A fresh onboarding sheet is built on each request, whether opened by the button or by
        // the one-time preference check.
        val meditationOnboardingBottomSheet = MindfulnessOnboardingBottomSheet()
        if (isInForeground()) {
            meditationOnboardingBottomSheet.show(childFragmentManager, "MeditationOnboardingBottomSheet")
        }
    }

    /**
     * The duration goes to the filter screen under TIME_SELECTED and is tracked as text, so 10
     * becomes "10".
     */
    fun showGuidesByTime(selectedTime: Int) {
        val args = bundleOf("TIME_SELECTED" to selectedTime)
        navController?.navigate(R.id.action_mindfulnessFragment_to_mindfulnessTimeFilterFragment, args)
        setEvent(TrackingEvent.Companion.Meditation.meditationDurationFilter(selectedTime.toString()))
    }

    /**
     * Runs in the view lifecycle's scope, so the call is cancelled when the view is destroyed;
     * with no mindfulness repository nothing happens.
     */
    fun reloadMotivationalQuote() {
        viewLifecycleOwner.lifecycleScope.launch {
            repository?.mindfulness?.let { repository ->
                val call = CoroutineResult.safeApiCall {
                    repository.getRandomMotivation()
                }
                // Only a Success result updates the box; any other result leaves the current quote
                // and image on screen and sends no tracking event.
                if (call is CoroutineResult.Success) {
                    val randomQuote = call.data?.message
                    val imageUrl = call.data?.pictureUrl
                    // Views are updated on the main dispatcher, and the statement event is tracked
                    // only after a new quote has been bound.
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<MotivationalBoxView>(R.id.motivationalBox)
                            .with(randomQuote, imageUrl, this@MindfulnessFragment)
                        setEvent(TrackingEvent.Companion.Meditation.meditation_statement)
                    }
                }
            }
        }
    }

    fun shareQuoteOnInstagramStories(quote: String?, imageUrl: String?) {
        // The quote is formatted into a string resource to build the share text, while the raw
        // quote and image URL travel alongside it.
        val message = resources.getString(R.string.meditation_share_quote_native, quote)
        val shareObject = ShareObject.Quote(quote = quote, imageUrl = imageUrl, shareMessage = message)
        // bundleOf throws IllegalArgumentException for values it cannot store, so
        // ShareObject.Quote has to be a type a Bundle accepts.
        navController?.navigate(R.id.action_to_shareFragment, bundleOf("SHARE_OBJECT" to shareObject))
    }

    /**
     * The search sheet is created once and reused across openings.
     */
    private var mindfulnessSearchBottomSheet: MindfulnessSearchBottomSheet? = null
    private fun showMindfulnessSearch() {
        if (mindfulnessSearchBottomSheet == null) {
            mindfulnessSearchBottomSheet = MindfulnessSearchBottomSheet()
        }
        // A guide picked in search is routed through showGuide, taking the same path as guides
        // tapped in the sections.
        mindfulnessSearchBottomSheet?.setOnClickGuide {
            showGuide(it)
        }
        if (isInForeground()) {
            mindfulnessSearchBottomSheet?.show(childFragmentManager, "MindfulnessSearchBottomSheet")
        }
    }
}
