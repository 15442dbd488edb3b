/*
 * Search sheet over the guides in MindfulnessViewModel.allGuides; all filtering runs on the device
 * over that loaded list. Typing shows title hints. Submitting filters either with currentFilter,
 * set by a quick-filter tap just before it submits its label, or with a text match on title and
 * category. currentFilter is cleared after every non-blank submit. Tapping a result dismisses the
 * sheet and passes the guide id to the listener.
 */
package it.bradatix.buddyfit.navigation.mindfulness.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel
import it.bradatix.buddyfit.navigation.mindfulness.interfaces.MindfulnessInterface
import it.bradatix.buddyfit.navigation.mindfulness.view.GuidesGridView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toDp
import java.util.Locale

/**
 * Search over the guides: quick filters (duration, category, suggested texts), hints while typing,
 * and the guides found. A guide tapped goes to the listener set with setOnClickGuide.
 */
@AndroidEntryPoint(BaseBottomSheet::class)
class MindfulnessSearchBottomSheet : Hilt_MindfulnessSearchBottomSheet(), MindfulnessInterface {

    private val meditationViewModel by activityViewModels<MindfulnessViewModel>()
    /**
     * Set by the opener; while it is null, a tapped guide only dismisses the sheet.
     */
    private var onClickGuide: ((String?) -> Unit)? = null
    /**
     * Created in onViewCreated before the query listener is set, so the listener never meets it
     * uninitialized.
     */
    private lateinit var hintsAdapter: MindfulnessSearchHintsAdapter
    /**
     * Rebuilt from the guide titles on every allGuides emission; guides without a title add no
     * hint.
     */
    private val searchHints = mutableListOf<SearchHint>()

    /** What the next submitted query matches: free text, a duration (minutes) or a category key. */
    private var currentFilter: ((MindfulnessGuide) -> Boolean)? = null

    fun setOnClickGuide(onClickGuide: (String?) -> Unit) {
        this.onClickGuide = onClickGuide
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_mindfulness_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expanded after a 100 ms delay through the dialog's design_bottom_sheet container; if
        // that container is not found, nothing happens.
        Handler(Looper.getMainLooper()).postDelayed({
            dialog?.findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)
        requireView().findViewById<MaterialButton>(R.id.dismissButton).setSafeOnClickListener { dismiss() }

        // A tapped hint submits its title as free text and clears any stored filter.
        hintsAdapter = MindfulnessSearchHintsAdapter { hint -> filterByString(hint.hintString) }
        requireView().findViewById<RecyclerView>(R.id.hintRv).adapter = hintsAdapter
        requireView().findViewById<RecyclerView>(R.id.hintRv).layoutManager = LinearLayoutManager(context)

        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A blank submit returns to the quick filters and leaves currentFilter as it was.
                if (query.isNullOrBlank()) {
                    showQuickSearchFilters()
                    return true
                }
                // Trimmed and lowercased with the device locale. The default filter matches a
                // substring of the title or the translated category, so "sle" finds a guide whose
                // category is "Sleep".
                val text = query.trim().lowercase(Locale.getDefault())
                val filter = currentFilter ?: { guide: MindfulnessGuide ->
                    guide.attributes?.title?.lowercase(Locale.getDefault())?.contains(text) == true ||
                        guide.attributes?.translatedCategory?.lowercase(Locale.getDefault())?.contains(text) == true
                }
                // Before allGuides has a value, the result is empty and the no-results text shows.
                showResults(meditationViewModel.allGuides.value?.filter(filter) ?: listOf())
                // Cleared so the next typed submit goes back to text matching.
                currentFilter = null
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText.isNullOrEmpty()) {
                    showQuickSearchFilters()
                    return true
                }
                // While a quick filter is stored, text changes show no hints, including the label
                // that setQuery writes just before it submits.
                if (currentFilter != null) return true
                val text = newText.lowercase(Locale.getDefault())
                // Hints match case-insensitively anywhere in the title; unlike on submit, the text
                // is not trimmed.
                hintsAdapter.setItems(searchHints.filter { it.hintString.lowercase(Locale.getDefault()).contains(text) })
                showHints()
                return true
            }
        })

        meditationViewModel.allGuides.observe(viewLifecycleOwner) { guides ->
            searchHints.clear()
            guides?.forEach { guide ->
                guide.attributes?.title?.let { searchHints.add(SearchHint(it, guide.attributes?.pictureUrl)) }
            }
        }
        // The quick-filter lists are rebuilt on each emission; a null value only hides the
        // spinner.
        meditationViewModel.mindfulnessFilter.observe(viewLifecycleOwner) { filters ->
            setShowProgressSpinner(false)
            filters ?: return@observe
            requireView().findViewById<RecyclerView>(R.id.durationQuickFilters).apply {
                // Each track is rounded up to whole minutes, and a guide passes if any track fits
                // the chosen length. A 301-second track counts as 6 minutes, so it passes 10 but
                // not 5; a track without a duration counts as 0, and a guide without tracks never
                // passes.
                adapter = MindfulnessQuickFilterAdapters.DurationAdapter(filters.minutes.orEmpty().toMutableList()) { minutes ->
                    filterBy(getString(R.string.meditation_minutes, minutes)) { guide ->
                        guide.relationships?.tracks?.any { ((it.durationSeconds() ?: 0) + 59) / 60 <= minutes } == true
                    }
                }
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            requireView().findViewById<RecyclerView>(R.id.categoryQuickFilters).apply {
                // The box shows the category's label, or an empty string when there is none, but
                // matching compares the category key.
                adapter = MindfulnessQuickFilterAdapters.CategoryAdapter(filters.categories.orEmpty().toMutableList()) { category ->
                    filterBy(category.label ?: "") { guide -> guide.attributes?.category == category.key }
                }
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            requireView().findViewById<RecyclerView>(R.id.trySearchRv).apply {
                // Try-searching entries are submitted as free text.
                adapter = MindfulnessQuickFilterAdapters.TrySearchingAdapter(filters.trySearching.orEmpty().toMutableList()) {
                    filterByString(it)
                }
                layoutManager = LinearLayoutManager(context)
            }
            showQuickSearchFilters()
        }
        // The quick-filter layout shows at once, before the filter request returns.
        showQuickSearchFilters()
        setShowProgressSpinner(true)
        meditationViewModel.getMindfulnessFilter()
        // Only the mindfulnessFilter observer hides the spinner; the guides request does not.
        meditationViewModel.getAllGuides()
    }

    private fun filterByString(string: String) {
        // Cleared so a filter stored by an earlier tap does not apply to this text.
        currentFilter = null
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(string, true)
    }

    /** The filter is stored first: submitting the query runs onQueryTextSubmit at once. */
    private fun filterBy(label: String, filter: (MindfulnessGuide) -> Boolean) {
        currentFilter = filter
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(label, true)
    }

    private fun showQuickSearchFilters() {
        // Each of these three show functions sets all four areas, so exactly one of quick filters,
        // hints or results is visible.
        requireView().findViewById<LinearLayoutCompat>(R.id.quickSearchLayout).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.hintRv).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.resultsLayout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.noResults).visibility = View.GONE
    }

    private fun showHints() {
        requireView().findViewById<LinearLayoutCompat>(R.id.quickSearchLayout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.hintRv).visibility = View.VISIBLE
        requireView().findViewById<LinearLayoutCompat>(R.id.resultsLayout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.noResults).visibility = View.GONE
    }

    private fun showResults(guides: List<MindfulnessGuide>) {
        // The grid is given this sheet as its MindfulnessInterface, whose showGuide handles a
        // tapped result.
        requireView().findViewById<GuidesGridView>(R.id.resultsGrid).with(guides, this)
        requireView().findViewById<LinearLayoutCompat>(R.id.quickSearchLayout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.hintRv).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.resultsLayout).visibility = View.VISIBLE
        // When nothing matches, the results area stays visible with an empty grid and the
        // no-results text appears.
        requireView().findViewById<TextView>(R.id.noResults).visibility = if (guides.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showGuide(idGuide: String?) {
        // The sheet is dismissed first, then the id goes to the listener, if one is set.
        dismiss()
        onClickGuide?.invoke(idGuide)
    }

    /**
     * A hint: the guide's title, with its picture or, without one, the search icon.
     */
    class SearchHint(val hintString: String, val image: String? = null) {
        fun setImage(imageView: ImageView) {
            // A picture fills the view with no padding; the search-icon fallback gets 8 dp of
            // padding on every side.
            if (image != null) {
                Picasso.get().load(image).into(imageView)
                imageView.setPadding(0, 0, 0, 0)
            } else {
                imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.resources, R.drawable.ic_search, null))
                imageView.setPadding(8.toDp, 8.toDp, 8.toDp, 8.toDp)
            }
        }
    }
}
