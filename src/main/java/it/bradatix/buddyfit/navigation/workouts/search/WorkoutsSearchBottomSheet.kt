/*
 * Runs a search panel, shown as an expandable bottom-sheet dialog, over workouts, programs and
 * trainers that the view model fetches once when the view is created. When that fetch reports
 * back, the sheet builds level, category, equipment and suggestion quick filters plus a list of
 * name hints, then shows the quick-filter panel. Typing narrows the hints. Submitting the field,
 * by keyboard, hint or quick filter, filters the cached response locally and shows the result
 * lists. Quick filters and hints first store a FilterKey in currentFilter and then submit the
 * field, and a non-empty submit clears currentFilter again, so a typed query that follows is
 * treated as a text search.
 */
package it.bradatix.buddyfit.navigation.workouts.search

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.carousel.ProgramCardListView
import it.bradatix.buddyfit.utilities.carousel.TrainersListView
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toDp
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import java.util.Locale

@AndroidEntryPoint(BaseBottomSheet::class)
class WorkoutsSearchBottomSheet : Hilt_WorkoutsSearchBottomSheet() {

    /**
     * Scoped to this fragment by viewModels(). It holds searchItemsResponse and
     * searchConfResponse, which every filter and hint list below reads, and searchResponseSuccess,
     * which onViewCreated observes.
     */
    private val workoutsModel: SearchWorkoutsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because a DialogFragment applies its style when it builds the dialog,
        // which happens after onCreate.
        setStyle(
            STYLE_NORMAL,
            R.style.ExpandableTransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the dialog fragment adds the returned view
        // itself.
        return inflater.inflate(
            R.layout.bottom_sheet_workouts_search, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expansion is posted 100 ms later on the main thread instead of done here. If the dialog
        // or its design_bottom_sheet frame is missing by then, the lookup yields null and nothing
        // happens.
        Handler(Looper.getMainLooper()).postDelayed({
            dialog?.findViewById<FrameLayout?>(R.id.design_bottom_sheet)?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        // The button closes the sheet, which also runs onDismiss below.
        requireView().findViewById<MaterialButton?>(R.id.dismissButton)?.setSafeOnClickListener {
            dismiss()
        }

        // Quick filters stay hidden until the search data has arrived and the observer calls
        // showQuickSearchFilters.
        requireView().findViewById<LinearLayoutCompat>(R.id.quickSearchLayout).visibility = View.GONE

        // Tapping a hint runs filterByString with its text, so hints take the same submit path as
        // typed queries. hintsAdapter must be assigned here, before the query listener below can
        // call setItems on it.
        hintsAdapter = WorkoutsSearchHintsAdapter(this::filterByString)
        requireView().findViewById<RecyclerView>(R.id.hintRv).adapter = hintsAdapter
        requireView().findViewById<RecyclerView>(R.id.hintRv).layoutManager = LinearLayoutManager(context)

        // The four result lists start empty and are filled only by the setData calls in
        // onQueryTextSubmit. A click is forwarded to the parent fragment when it is a BaseFragment
        // and is ignored otherwise.
        requireView().findViewById<MiniCardListView>(R.id.liveWorkouts)
            .title(getString(R.string.workouts_calendar_title))
            .workouts(emptyList())
            .onClickWorkout { workout, position ->
                (parentFragment as? BaseFragment)?.goToWorkout(
                    workout,
                    position,
                    TrackingUtil.WorkoutSelectedFrom.FitnessResearch
                )
            }
            .build()

        // Replay classes use the same click handling and tracking source as live classes.
        requireView().findViewById<MiniCardListView>(R.id.replayWorkouts)
            .title(getString(R.string.category_replay_classes))
            .workouts(emptyList())
            .onClickWorkout { workout, position ->
                (parentFragment as? BaseFragment)?.goToWorkout(
                    workout,
                    position,
                    TrackingUtil.WorkoutSelectedFrom.FitnessResearch
                )
            }
            .build()

        // Program clicks pass a position but no tracking source, unlike the workout lists.
        requireView().findViewById<ProgramCardListView>(R.id.programs)
            .title(getString(R.string.programs_title))
            .programs(emptyList())
            .onClickProgram { program, position ->
                (parentFragment as? BaseFragment)?.goToProgram(
                    program,
                    position
                )
            }
            .build()

        // Trainers are set up through with(list, onClick) instead of the builder chain used above.
        requireView().findViewById<TrainersListView>(R.id.trainers)
            .with(emptyList()) { trainer ->
                (parentFragment as? BaseFragment)?.goToTrainer(trainer)
            }

        // Focus goes to the search field as soon as the sheet opens.
        requireView().findViewById<SearchView>(R.id.searchView).requestFocus()
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Runs on keyboard submit and on setQuery(..., true) from the filter methods. Results
            // come only from filtering the cached searchItemsResponse, with no new request. If
            // that response is null, every list is set empty.
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Show quick filters
                if (query.isNullOrEmpty()) {
                    // An empty submit leaves currentFilter untouched and returns to the quick
                    // filters.
                    showQuickSearchFilters()
                    return true
                }

                hideKeyboard(requireView().findViewById<SearchView>(R.id.searchView))

                // Set current filter
                currentFilter ?: run {
                    // With nothing staged by a quick filter or hint, the trimmed text becomes a
                    // String filter and the search-bar event is logged. Staged filters log their
                    // own events in their click handlers instead.
                    currentFilter = FilterKey(
                        query.trim(),
                        query.trim(),
                        FilterTypo.String
                    )
                    setEvent(TrackingEvent.Companion.Workouts.workouts_research_searchbar)
                }

                // we call filter
                if (currentFilter?.filterTypo == FilterTypo.String) {
                    // Text search is case-insensitive substring matching on the submitted query,
                    // not on currentFilter.key. For example, query "Yoga" becomes "yoga" and
                    // matches a class named "Morning yoga flow" or one whose trainerName contains
                    // it. Null items and null fields never match.
                    val workoutsLive = workoutsModel.searchItemsResponse?.liveClasses?.filter {
                        it?.name?.lowercase()?.contains(query.lowercase()) == true ||
                                it?.trainerName?.lowercase()?.contains(query.lowercase()) == true
                    } ?: emptyList()
                    requireView().findViewById<MiniCardListView>(R.id.liveWorkouts).setDataWorkouts(workoutsLive)

                    val workoutsReplays = workoutsModel.searchItemsResponse?.replayClasses?.filter {
                        it?.name?.lowercase()?.contains(query.lowercase()) == true ||
                                it?.trainerName?.lowercase()?.contains(query.lowercase()) == true
                    } ?: emptyList()
                    requireView().findViewById<MiniCardListView>(R.id.replayWorkouts).setDataWorkouts(workoutsReplays)

                    // A program matches on its own name or on any entry of trainersName.
                    val programs = workoutsModel.searchItemsResponse?.programs?.filter {
                        it?.name?.lowercase()?.contains(query.lowercase()) == true ||
                                it?.trainersName?.any { trainerName ->
                                    trainerName?.lowercase()?.contains(query.lowercase()) == true
                                } == true
                    } ?: emptyList()
                    requireView().findViewById<ProgramCardListView>(R.id.programs).setDataPrograms(programs)

                    // Trainers match on fullName only.
                    val trainers = workoutsModel.searchItemsResponse?.trainers?.filter {
                        it?.fullName?.lowercase()?.contains(query.lowercase()) == true
                    } ?: emptyList()
                    requireView().findViewById<TrainersListView>(R.id.trainers).setDataTrainers(trainers)

                    if  (
                        workoutsLive.isEmpty() &&
                        workoutsReplays.isEmpty() &&
                        programs.isEmpty() &&
                        trainers.isEmpty()
                    ) {
                    }
                } else if (currentFilter?.filterTypo == FilterTypo.Category) {
                    // Category keys are compared with the lowercased item field, so an item
                    // matches only when the key is itself lowercase. For example, key "cardio"
                    // matches category "Cardio", while key "Cardio" matches nothing. Programs and
                    // trainers are cleared in this branch and the next two.
                    val workoutsLive = workoutsModel.searchItemsResponse?.liveClasses?.filter {
                        it?.category?.lowercase() == currentFilter?.key
                    } ?: emptyList()
                    requireView().findViewById<MiniCardListView>(R.id.liveWorkouts).setDataWorkouts(workoutsLive)

                    val workoutsReplays = workoutsModel.searchItemsResponse?.replayClasses?.filter {
                        it?.category?.lowercase() == currentFilter?.key
                    } ?: emptyList()
                    requireView().findViewById<MiniCardListView>(R.id.replayWorkouts).setDataWorkouts(workoutsReplays)

                    requireView().findViewById<ProgramCardListView>(R.id.programs).setDataPrograms(emptyList())
                    requireView().findViewById<TrainersListView>(R.id.trainers).setDataTrainers(emptyList())

                    if  (workoutsLive.isEmpty() && workoutsReplays.isEmpty()) {
                    }
                } else if (currentFilter?.filterTypo == FilterTypo.Level) {
                    // Same matching as the category branch, applied to level.
                    val workoutsLive = workoutsModel.searchItemsResponse?.liveClasses?.filter {
                        it?.level?.lowercase() == currentFilter?.key
                    } ?: emptyList()
                    requireView().findViewById<MiniCardListView>(R.id.liveWorkouts).setDataWorkouts(workoutsLive)

                    val workoutsReplays = workoutsModel.searchItemsResponse?.replayClasses?.filter {
                        it?.level?.lowercase() == currentFilter?.key
                    } ?: emptyList()
                    requireView().findViewById<MiniCardListView>(R.id.replayWorkouts).setDataWorkouts(workoutsReplays)

                    requireView().findViewById<ProgramCardListView>(R.id.programs).setDataPrograms(emptyList())
                    requireView().findViewById<TrainersListView>(R.id.trainers).setDataTrainers(emptyList())

                    if  (workoutsLive.isEmpty() && workoutsReplays.isEmpty()) {
                    }
                } else if (currentFilter?.filterTypo == FilterTypo.Equipment) {
                    // Key "none" selects classes whose equipments list is null or empty. Any other
                    // key needs an exact, case-sensitive match with one of the entries.
                    val workoutsLive = if (currentFilter?.key == "none") {
                        workoutsModel.searchItemsResponse?.liveClasses?.filter {
                            it?.equipments.isNullOrEmpty()
                        } ?: emptyList()
                    } else {
                        workoutsModel.searchItemsResponse?.liveClasses?.filter {
                            it?.equipments?.any { equipement -> equipement == currentFilter?.key } ?: false
                        } ?: emptyList()
                    }
                    requireView().findViewById<MiniCardListView>(R.id.liveWorkouts).setDataWorkouts(workoutsLive)

                    val workoutsReplays = if (currentFilter?.key == "none") {
                        workoutsModel.searchItemsResponse?.replayClasses?.filter {
                            it?.equipments.isNullOrEmpty()
                        } ?: emptyList()
                    } else {
                        workoutsModel.searchItemsResponse?.replayClasses?.filter {
                            it?.equipments?.any { equipement -> equipement == currentFilter?.key } ?: false
                        } ?: emptyList()
                    }
                    requireView().findViewById<MiniCardListView>(R.id.replayWorkouts).setDataWorkouts(workoutsReplays)

                    requireView().findViewById<ProgramCardListView>(R.id.programs).setDataPrograms(emptyList())
                    requireView().findViewById<TrainersListView>(R.id.trainers).setDataTrainers(emptyList())

                    if (workoutsLive.isEmpty() && workoutsReplays.isEmpty()) {
                    }
                }
                // Results are shown whichever branch ran; currentFilter is then cleared so the
                // next submit starts with nothing staged.
                showResults()
                currentFilter = null

                return true
            }

            // Also runs whenever setQuery changes the text, including the setQuery in each filter
            // method before its submit. Both sides are lowercased with the default locale, so
            // typing "YO" keeps a hint "Morning Yoga".
            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText.isNullOrEmpty()) {
                    showQuickSearchFilters()
                    return true
                }

                val hints = searchHints.filter {
                    it.hintString.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))
                }

                // The adapter gets a new filtered list each time; searchHints itself is never
                // changed here.
                hintsAdapter.setItems(hints)
                showHints()

                return true
            }

        }
        )

        // Handles both outcomes of getSearchItems. The spinner is hidden and any typed text is
        // cleared without submitting, but quick filters and hints are rebuilt only on success.
        workoutsModel.searchResponseSuccess.observe(viewLifecycleOwner) { success ->
            setShowProgressSpinner(false)

            requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)

            if (!success) return@observe

            // Set level quick filters
            workoutsModel.searchConfResponse?.levels?.takeIf { it.isNotEmpty() }?.let { levels ->
                requireView().findViewById<RecyclerView>(R.id.levelQuickFilters).setAdapter(
                    WorkoutsQuickFilterAdapters.LevelAdapter(
                        levels
                    ) {
                        // Null items are ignored, and a missing key is logged as an empty string;
                        // the category and equipment rows below follow the same rule.
                        it?.let {
                            filterByLevel(it)
                            setEvent(TrackingEvent.Companion.Workouts.workoutsResearchLevel(it._key ?: ""))
                        }
                    }
                )
                // Each quick-filter row scrolls horizontally with an over-scroll effect. A null or
                // empty list leaves its RecyclerView without an adapter.
                requireView().findViewById<RecyclerView>(R.id.levelQuickFilters).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                OverScrollDecoratorHelper.setUpOverScroll(
                    requireView().findViewById<RecyclerView>(R.id.levelQuickFilters),
                    OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL
                )
            }

            // Set categories quick filters
            workoutsModel.searchConfResponse?.categories?.takeIf { it.isNotEmpty() }?.let { categories ->
                requireView().findViewById<RecyclerView>(R.id.categoryQuickFilters).setAdapter(
                    WorkoutsQuickFilterAdapters.CategoryAdapter(categories) {
                        it?.let {
                            filterByCategory(it)
                            setEvent(TrackingEvent.Companion.Workouts.workoutsResearchCategory(it._key ?: ""))
                        }
                    }
                )
                requireView().findViewById<RecyclerView>(R.id.categoryQuickFilters).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                OverScrollDecoratorHelper.setUpOverScroll(
                    requireView().findViewById<RecyclerView>(R.id.categoryQuickFilters),
                    OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL
                )
            }

            // Set equipements quick filters
            workoutsModel.searchConfResponse?.equipments?.takeIf { it.isNotEmpty() }?.let { equipements ->
                requireView().findViewById<RecyclerView>(R.id.equipmentQuickFilters).setAdapter(
                    WorkoutsQuickFilterAdapters.EquipmentAdapter(equipements) {
                        it?.let {
                            filterByEquipment(it)
                            setEvent(TrackingEvent.Companion.Workouts.workoutsResearchEquipment(it._key ?: ""))
                        }
                    }
                )
                requireView().findViewById<RecyclerView>(R.id.equipmentQuickFilters).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                OverScrollDecoratorHelper.setUpOverScroll(
                    requireView().findViewById<RecyclerView>(R.id.equipmentQuickFilters),
                    OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL
                )
            }

            // Set try search quick filters
            workoutsModel.searchConfResponse?.suggestedSearches?.let { suggestions ->
                requireView().findViewById<RecyclerView>(R.id.trySearchRv).setAdapter(
                    WorkoutsQuickFilterAdapters.TrySearchingAdapter(suggestions) {
                        // Suggestions are plain strings and run the text search directly.
                        it?.let {
                            filterByString(it)
                            setEvent(TrackingEvent.Companion.Workouts.workoutsResearchSuggestion(it))
                        }
                    }
                )
                // Unlike the other rows, suggestions are set even when the list is empty, and they
                // scroll vertically.
                requireView().findViewById<RecyclerView>(R.id.trySearchRv).layoutManager =
                    LinearLayoutManager(context)
                OverScrollDecoratorHelper.setUpOverScroll(
                    requireView().findViewById<RecyclerView>(R.id.trySearchRv),
                    OverScrollDecoratorHelper.ORIENTATION_VERTICAL
                )
            }

            // Hints are rebuilt from the fresh response before the quick filters are shown.
            createSearchHintList()
            showQuickSearchFilters()
        }

        setShowProgressSpinner(true)
        // The spinner is turned on before the request, and the observer registered above turns it
        // off.
        workoutsModel.getSearchItems()
    }

    /**
     * Rebuilds searchHints from scratch. Class names come first, deduplicated across live and
     * replay in first-seen order, then every program name, then every trainer with a picture. For
     * example, live [A, B] and replay [B, C] give hints A, B, C, followed by programs. Items with
     * null names are skipped.
     */
    private fun createSearchHintList() {
        searchHints.clear()

        val names = mutableListOf<String>()
        
        workoutsModel.searchItemsResponse?.liveClasses?.forEach {
            it?.name?.let { name ->
                if (!names.contains(name)) {
                    names.add(name)
                }
            }
        }

        workoutsModel.searchItemsResponse?.replayClasses?.forEach {
            it?.name?.let { name ->
                if (!names.contains(name)) {
                    names.add(name)
                }
            }
        }

        names.forEach {
            searchHints.add(SearchHint(it))
        }

        // Program names are not deduplicated against each other or against class names;
        // return@forEach skips only the null item.
        workoutsModel.searchItemsResponse?.programs?.forEach {
            searchHints.add(SearchHint(it?.name ?: return@forEach))
        }

        workoutsModel.searchItemsResponse?.trainers?.forEach {
            // Trainer hints carry an image from pictureUrls, so setImage loads a picture for them
            // instead of the search icon.
            searchHints.add(SearchHint(it?.fullName ?: return@forEach, it.pictureUrls?.list))
        }
    }

    /**
     * Stages a text filter and submits the field, which runs onQueryTextSubmit with the same
     * string.
     */
    private fun filterByString(string: String) {
        currentFilter = FilterKey(
            label = string,
            key = string,
            filterTypo = FilterTypo.String
        )
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(string, true)
    }

    private fun filterByLevel(filterValue: ExploreContent.Level) {
        // The field shows the formatted label, while matching in onQueryTextSubmit uses only the
        // key stored in currentFilter.
        val string = resources.getString(R.string.workouts_search_quick_level, filterValue.label)
        currentFilter = FilterKey(
            label = filterValue.label,
            key = filterValue._key,
            filterTypo = FilterTypo.Level
        )
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(string, true)
    }

    /**
     * With addBefore false the bare label goes into the field; the default wraps it in the
     * quick-category string. Either way, the key drives matching.
     */
    private fun filterByCategory(filterValue: ExploreContent.Category, addBefore: Boolean = true) {
        val string = if (addBefore) resources.getString(
            R.string.workouts_search_quick_category,
            filterValue.label
        ) else filterValue.label
        currentFilter = FilterKey(
            label = filterValue.label,
            key = filterValue._key,
            filterTypo = FilterTypo.Category
        )
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(string, true)
    }

    /**
     * Same display choice as filterByCategory, with the quick-equipment string; matching uses the
     * equipment key.
     */
    private fun filterByEquipment(filterValue: ExploreContent.Equipment, addBefore: Boolean = true) {
        val string = if (addBefore) resources.getString(
            R.string.workouts_search_quick_equipment,
            filterValue.label
        ) else filterValue.label
        currentFilter = FilterKey(
            label = filterValue.label,
            key = filterValue._key,
            filterTypo = FilterTypo.Equipment
        )
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(string, true)
    }

    /**
     * Shows only the quick-filter panel and hides the hints, results and no-results panels.
     */
    fun showQuickSearchFilters() {
        requireView().findViewById<LinearLayoutCompat>(R.id.quickSearchLayout).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.hintRv).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.resultsLayout).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.noResultsLayout).visibility = View.GONE
    }

    /**
     * Shows only the hint list while the user types.
     */
    fun showHints() {
        requireView().findViewById<LinearLayoutCompat>(R.id.quickSearchLayout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.hintRv).visibility = View.VISIBLE
        requireView().findViewById<LinearLayoutCompat>(R.id.resultsLayout).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.noResultsLayout).visibility = View.GONE
    }

    /**
     * Shows the results panel and hides quick filters and hints; noResultsLayout is not changed
     * here.
     */
    fun showResults() {
        requireView().findViewById<LinearLayoutCompat>(R.id.quickSearchLayout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.hintRv).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.resultsLayout).visibility = View.VISIBLE
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Clears the field without submitting before the superclass handles the dismissal.
        requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
        super.onDismiss(dialog)
    }

    /**
     * Assigned in onViewCreated before any listener that uses it can fire.
     */
    private lateinit var hintsAdapter: WorkoutsSearchHintsAdapter
    /**
     * Cleared and refilled by createSearchHintList on each successful response.
     */
    private val searchHints = mutableListOf<SearchHint>()

    /**
     * Set by the filter methods just before they submit, and reset to null at the end of each
     * non-empty submit. A null value at submit time means a typed query.
     */
    private var currentFilter: FilterKey? = null

    /**
     * Chooses which branch of onQueryTextSubmit filters the results.
     */
    enum class FilterTypo { String, Level, Category, Equipment }
    /**
     * label is the display text; key is what items are compared against.
     */
    class FilterKey(val label: String?, val key: String?, val filterTypo: FilterTypo)
    class SearchHint(val hintString: String, val image: String? = null) {
        /**
         * A non-null image is loaded with Picasso and shown with no padding. Otherwise the search
         * icon is shown with 8.toDp padding on each side.
         */
        fun setImage(imageView: ImageView) {
            if (image != null) {
                Picasso.get().load(image).into(imageView)
                imageView.setPadding(0.toDp, 0.toDp, 0.toDp, 0.toDp)
            } else {
                imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.resources, R.drawable.ic_search, null))
                imageView.setPadding(8.toDp, 8.toDp, 8.toDp, 8.toDp)
            }
        }
    }
}
