/*
 * Shows a filter screen for live classes and keeps the user's choices in six lists: categories,
 * trainers, time slots, durations, equipment and levels. Options come from the configuration under
 * repository.core.coreConfData; starting selections are copied from repository.core.liveFilters.
 * onViewCreated wires the collapsible bars, then calls initFilters, initView and update in that
 * order. Each chip tap goes through a change*State method into update, which writes a new
 * LiveFilters back to the repository, switches the filter button and cancel label between active
 * and inactive, and refreshes the chips and bar summaries via updateView.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar.filter

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.LiveFilters
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.Trainer
import it.bradatix.buddyfit.models.base.KeyValue
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.workouts.calendar.filter.view.FilterBarView
import it.bradatix.buddyfit.navigation.workouts.calendar.filter.view.FilterCategoryItemView
import it.bradatix.buddyfit.navigation.workouts.calendar.filter.view.FilterCategoryView
import it.bradatix.buddyfit.navigation.workouts.calendar.filter.view.FilterTrainerItemView
import it.bradatix.buddyfit.navigation.workouts.calendar.filter.view.FilterTrainerView
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.layouts.StateButton

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import java.util.Locale

/**
 * The six selected* lists are the only selection state; views are rebuilt or re-stated from them,
 * never read back.
 */
class FilterLiveClassFragment : BaseFragment(R.layout.fragment_live_filter) {

    /**
     * The fixed keys for the time-slot filter. showTimes and showTimesBar map each key to a label,
     * and any other key would get a null label.
     */
    private val times = listOf("morning", "noon", "afternoon", "evening")

    /**
     * Each list holds option keys (trainer ids for trainers). The change*State methods add a key
     * only when it is absent, so a key appears at most once per list.
     */
    private val selectedCategories = mutableListOf<String>()
    private val selectedTrainers = mutableListOf<String>()
    private val selectedTimes = mutableListOf<String>()
    private val selectedDurations = mutableListOf<String>()
    private val selectedEquipments = mutableListOf<String>()
    private val selectedLevels = mutableListOf<String>()

    /**
     * Recomputed on every access, so each show/update call reads the current configuration; any
     * null link in the chain makes all the option getters below null.
     */
    private val confClassFilters get() = repository?.core?.coreConfData?.classes?.filters

    private val trainers get() = confClassFilters?.trainers
    /**
     * Categories and equipment are key-to-label maps. Keys go into the selection lists and labels
     * are shown on the chips.
     */
    private val categories get() = confClassFilters?.categoriesList
    /**
     * Durations are converted to strings so they can be compared with the stored selection keys; a
     * null entry stays null.
     */
    private val durations get() = confClassFilters?.classesDurations?.map { it?.toString() }
    private val equipments get() = confClassFilters?.equipmentsList
    private val levels get() = confClassFilters?.levels

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.lightWhite)
        setNavigationBarColor(R.color.lightWhite)

        // Adds an overscroll effect to the scroll view only when the layout contains one.
        if (view.findViewById<ScrollView>(R.id.scrollView) != null) {
            OverScrollDecoratorHelper.setUpOverScroll(view.findViewById<ScrollView>(R.id.scrollView))
        }

        // Each bar's callback shows or hides its own collapsible section. Opening the trainer,
        // time or duration bar closes the other two of that group.
        view.findViewById<FilterBarView>(R.id.trainerBar)?.onStateChange = { isOpen ->
            view.findViewById<LinearLayout>(R.id.trainerCollapse)?.visibility = if (isOpen) View.VISIBLE else View.GONE
            if (isOpen) {
                view.findViewById<FilterBarView>(R.id.timeBar)?.isOpen = false
                view.findViewById<FilterBarView>(R.id.durationBar)?.isOpen = false
            }
        }

        view.findViewById<FilterBarView>(R.id.timeBar)?.onStateChange = { isOpen ->
            view.findViewById<ConstraintLayout>(R.id.timeCollapse)?.visibility = if (isOpen) View.VISIBLE else View.GONE
            if (isOpen) {
                view.findViewById<FilterBarView>(R.id.trainerBar)?.isOpen = false
                view.findViewById<FilterBarView>(R.id.durationBar)?.isOpen = false
            }
        }

        view.findViewById<FilterBarView>(R.id.durationBar)?.onStateChange = { isOpen ->
            view.findViewById<ConstraintLayout>(R.id.durationCollapse)?.visibility = if (isOpen) View.VISIBLE else View.GONE
            if (isOpen) {
                view.findViewById<FilterBarView>(R.id.timeBar)?.isOpen = false
                view.findViewById<FilterBarView>(R.id.trainerBar)?.isOpen = false
            }
        }

        // Opening the equipment or levels bar closes only the time and trainer bars; the duration
        // bar and the other of these two are left as they are.
        view.findViewById<FilterBarView>(R.id.equipmentsBar)?.onStateChange = { isOpen ->
            view.findViewById<ConstraintLayout>(R.id.equipmentsCollapse)?.visibility =
                if (isOpen) View.VISIBLE else View.GONE
            if (isOpen) {
                view.findViewById<FilterBarView>(R.id.timeBar)?.isOpen = false
                view.findViewById<FilterBarView>(R.id.trainerBar)?.isOpen = false
            }
        }

        view.findViewById<FilterBarView>(R.id.levelsBar)?.onStateChange = { isOpen ->
            view.findViewById<ConstraintLayout>(R.id.levelsCollapse)?.visibility =
                if (isOpen) View.VISIBLE else View.GONE
            if (isOpen) {
                view.findViewById<FilterBarView>(R.id.timeBar)?.isOpen = false
                view.findViewById<FilterBarView>(R.id.trainerBar)?.isOpen = false
            }
        }

        // Enlarges the touch target of the small cancel label and the back button.
        view.findViewById<TextView>(R.id.cancel)?.increaseHitArea(10)
        view.findViewById<TextView>(R.id.cancel)?.setSafeOnClickListener {
            cancel()
        }
        view.findViewById<MaterialButton>(R.id.back)?.increaseHitArea(10)
        // Back clears every selection first. The update inside cancel stores empty filters before
        // the screen is left.
        view.findViewById<MaterialButton>(R.id.back)?.setSafeOnClickListener {
            cancel()
            onBackPressed()
        }

        // The filter button only leaves the screen. The selections are already in the repository
        // because update runs after every change.
        view.findViewById<StateButton>(R.id.filterButton)?.setSafeOnClickListener {
            onBackPressed()
        }

        // Makes sure a LiveFilters object exists before initFilters reads from it; an existing one
        // is kept as is.
        repository?.core?.liveFilters = repository?.core?.liveFilters ?: LiveFilters()
        // Order matters: the lists must be filled before initView builds the chips, so that they
        // open in their stored state. update then sets the button state to match.
        initFilters()
        initView()
        update()
    }

    /**
     * Rebuilds the category chips from scratch. Each chip uses the map key as its id and view tag,
     * so updateCategories can find it later with findViewWithTag. A null map leaves the container
     * empty.
     */
    private fun showCategories(values: Map<String, String>?, selectedCategories: List<String>) {
        view?.findViewById<FlexboxLayout?>(R.id.categoryContainer)?.removeAllViews()
        values?.onEach { (key, value) ->
            val categoryView = FilterCategoryView(requireContext())
            categoryView.text = value?.capitalizeWords()
            categoryView.stringId = key
            categoryView.tag = key
            categoryView.state =
                if (selectedCategories.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
            // A tap updates the selection. A tracking event with the category key is sent only
            // when the chip becomes selected.
            categoryView.onStateChange = { state, stringId ->
                val isSelected = state == FilterCategoryView.Companion.State.SELECTED
                changeCategoryState(stringId, isSelected)
                if (isSelected && stringId != null) {
                    setEvent(TrackingEvent.Companion.Filter.filterClasses(stringId))
                }
            }
            view?.findViewById<FlexboxLayout?>(R.id.categoryContainer)?.addView(categoryView)
        }
    }

    /**
     * Only changes the state of chips that already exist. Keys with no chip found by tag are
     * skipped, so the chip set is not rebuilt.
     */
    private fun updateCategories(values: Map<String, String>?, selectedCategories: List<String>) {
        values?.onEach { (key, _) ->
            val categoryView = view?.findViewById<FlexboxLayout?>(R.id.categoryContainer)?.
                findViewWithTag<FilterCategoryView?>(key)
            categoryView?.state =
                if (selectedCategories.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
        }
    }

    /**
     * Refreshes the trainer summary on the bar, then rebuilds one row per trainer, tagged with the
     * trainer's _id for lookups in updateTrainers.
     */
    private fun showTrainers(values: List<Trainer>?, selectedTrainers: List<String>) {
        showTrainersBar(values, selectedTrainers)
        view?.findViewById<LinearLayout?>(R.id.trainerCollapse)?.removeAllViews()
        values?.onEach { trainer ->
            val trainerView = FilterTrainerView(requireContext())
            trainerView.trainer = trainer
            trainerView.tag = trainer?._id
            trainerView.state =
                if (selectedTrainers.contains(trainer?._id))
                    FilterTrainerView.Companion.State.SELECTED
                else FilterTrainerView.Companion.State.DESELECTED
            // The callback receives the trainer object. changeTrainerState stores its _id and
            // ignores trainers without one.
            trainerView.onStateChange = { state, changedTrainer ->
                val isSelected = state == FilterTrainerView.Companion.State.SELECTED
                changeTrainerState(changedTrainer, isSelected)
                if (isSelected) {
                    setEvent(TrackingEvent.Companion.Filter.filter_live_classes_trainers)
                }
            }

            view?.findViewById<LinearLayout?>(R.id.trainerCollapse)?.addView(trainerView)
        }
    }

    /**
     * Sets each trainer row to SELECTED or DESELECTED by whether its _id is in the selection. A
     * row that reports DISABLED after this is moved to the front of its container.
     */
    private fun updateTrainers(values: List<Trainer>?, selectedTrainers: List<String>) {
        values?.onEach { trainer ->
            view?.findViewById<LinearLayout?>(R.id.trainerCollapse)?.findViewWithTag<FilterTrainerView?>(trainer?._id)?.
                state =
                if (selectedTrainers.contains(trainer?._id)) FilterTrainerView.Companion.State.SELECTED
                else FilterTrainerView.Companion.State.DESELECTED
            if (view?.findViewById<LinearLayout?>(R.id.trainerCollapse)?.findViewWithTag<FilterTrainerView?>(trainer?._id)
                    ?.state == FilterTrainerView.Companion.State.DISABLED) {
                view?.findViewById<LinearLayout?>(R.id.trainerCollapse)?.findViewWithTag<FilterTrainerView?>(trainer?._id)
                    ?.bringToFront()
            }
        }
    }

    /**
     * Rebuilds the compact summary inside the trainer bar: up to four avatars, plus a counter item
     * for the rest.
     */
    private fun showTrainersBar(values: List<Trainer>?, selectedTrainers: List<String>) {
        val selectedTrainersBar = view?.findViewById<FilterBarView?>(R.id.trainerBar)
        selectedTrainersBar?.container?.removeAllViews()

        var i = 0
        for (trainerId in selectedTrainers) {
            // The pre-increment makes i equal to 1 for the first id, so only the first four
            // selected ids get an avatar. An id with no matching trainer still adds an item, with
            // a null trainer.
            if (++i < 5) {
                FilterTrainerItemView(requireContext()).also {
                    it.trainer = values?.firstOrNull { it?._id == trainerId }
                }.let {
                    view?.findViewById<FilterBarView?>(R.id.trainerBar)?.container?.addView(it)
                }
            }
        }

        // Example: with 6 selected trainers, 4 avatars are shown and the counter shows 6 - 4 = 2.
        // With exactly 4 selected there is no counter.
        if (selectedTrainers.size >= 5) {
            val moreView = FilterTrainerItemView(requireContext())
            moreView.number = selectedTrainers.size - 4
            view?.findViewById<FilterBarView?>(R.id.trainerBar)?.container?.addView(moreView)
        }

    }

    /**
     * Builds one chip per time-slot key, tagged with the key. Selection and tracking follow the
     * same pattern as categories.
     */
    private fun showTimes(values: List<String>?, selectedTimes: List<String>) {
        showTimesBar(values, selectedTimes)
        view?.findViewById<FlexboxLayout?>(R.id.timeContainer)?.removeAllViews()
        values?.onEach { key ->
            val categoryView = FilterCategoryView(requireContext())
            // Chip text comes from string resources; the bar summary in showTimesBar uses the hour
            // ranges written in the code instead.
            categoryView.text = when (key) {
                "morning" -> getString(R.string.mattina_7_12)
                "noon" -> getString(R.string.pranzo_12_14)
                "afternoon" -> getString(R.string.pomeriggio_14_18)
                "evening" -> getString(R.string.sera_dopo_le_18)
                else -> null
            }
            categoryView.stringId = key
            categoryView.tag = key
            categoryView.state =
                if (selectedTimes.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
            categoryView.onStateChange = { state, stringId ->
                val isSelected = state == FilterCategoryView.Companion.State.SELECTED
                changeTimeState(stringId, isSelected)
                if (isSelected && stringId != null)
                    setEvent(TrackingEvent.Companion.Filter.filterHour(stringId))
            }
            view?.findViewById<FlexboxLayout?>(R.id.timeContainer)?.addView(categoryView)
        }
    }

    /**
     * Re-states the existing time chips by tag without rebuilding them.
     */
    private fun updateTimes(values: List<String>?, selectedTimes: List<String>) {
        values?.onEach { key ->
            val timeView = view?.findViewById<FlexboxLayout?>(R.id.timeContainer)?.
                findViewWithTag<FilterCategoryView?>(key)
            timeView?.state =
                if (selectedTimes.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
        }
    }

    /**
     * Summarises selected time slots in the bar: at most two range labels, then a counter item.
     */
    private fun showTimesBar(values: List<String>?, selectedTimes: List<String>) {
        val selectedTimesBar = view?.findViewById<FilterBarView?>(R.id.timeBar)
        selectedTimesBar?.container?.removeAllViews()

        var i = 0
        for (time in selectedTimes) {
            // i reaches 1 on the first pass, so only the first two selected slots get a label.
            if (++i < 3) {
                FilterCategoryItemView(requireContext()).also {
                    // A selected key outside the four known slots gets a null label.
                    it.category = when (time) {
                        "morning" -> "7.30 - 12.00"
                        "noon" -> "12.00 - 14.00"
                        "afternoon" -> "14.00 - 18.00"
                        "evening" -> "18.00 - 21.00"
                        else -> null
                    }
                }.let {
                    view?.findViewById<FilterBarView?>(R.id.timeBar)?.container?.addView(it)
                }
            }
        }

        // Example: 3 selected slots show 2 labels and a counter of 3 - 2 = 1. The counter item
        // reuses FilterTrainerItemView in every bar.
        if (selectedTimes.size >= 3) {
            val moreView = FilterTrainerItemView(requireContext())
            moreView.number = selectedTimes.size - 2
            view?.findViewById<FilterBarView?>(R.id.timeBar)?.container?.addView(moreView)
        }
    }

    /**
     * Builds one chip per duration string, labelled through the filter_minutes format resource,
     * with the string as id and tag.
     */
    private fun showDurations(values: List<String?>?, selectedDurations: List<String>) {
        showDurationsBar(values, selectedDurations)
        view?.findViewById<FlexboxLayout?>(R.id.durationContainer)?.removeAllViews()
        values?.onEach { key ->
            val categoryView = FilterCategoryView(requireContext())
            categoryView.text = getString(R.string.filter_minutes, key)
            categoryView.stringId = key
            categoryView.tag = key
            categoryView.state =
                if (selectedDurations.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
            categoryView.onStateChange = { state, stringId ->
                val isSelected = state == FilterCategoryView.Companion.State.SELECTED
                changeDurationState(stringId, isSelected)
                if (isSelected && stringId != null)
                    setEvent(TrackingEvent.Companion.Filter.filterDuration(stringId))
            }
            view?.findViewById<FlexboxLayout?>(R.id.durationContainer)?.addView(categoryView)
        }
    }

    /**
     * Re-states the duration chips found by tag; durations with no chip are skipped.
     */
    private fun updateDurations(values: List<String?>?, selectedDurations: List<String>) {
        values?.onEach { key ->
            val durationView = view?.findViewById<FlexboxLayout?>(R.id.durationContainer)?.
                findViewWithTag<FilterCategoryView?>(key)
            durationView?.state =
                if (selectedDurations.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
        }
    }

    /**
     * Bar summary for durations: at most two items, each showing the duration followed by a prime
     * mark, then a counter for the rest.
     */
    private fun showDurationsBar(values: List<String?>?, selectedDurations: List<String>) {
        val selectedDurationsBar = view?.findViewById<FilterBarView?>(R.id.durationBar)
        selectedDurationsBar?.container?.removeAllViews()

        var i = 0
        for (duration in selectedDurations) {
            if (++i < 3) {
                FilterCategoryItemView(requireContext()).also {
                    it.category = "$duration’"
                }.let {
                    view?.findViewById<FilterBarView?>(R.id.durationBar)?.container?.addView(it)
                }
            }
        }

        if (selectedDurations.size >= 3) {
            val moreView = FilterTrainerItemView(requireContext())
            moreView.number = selectedDurations.size - 2
            view?.findViewById<FilterBarView?>(R.id.durationBar)?.container?.addView(moreView)
        }
    }

    /**
     * Rebuilds the equipment chips from the key-to-label map, with labels capitalised using the
     * Italian locale. The tracking event is sent without the key.
     */
    private fun showEquipments(values: Map<String, String>?, selectedEquipments: List<String>) {
        showEquipmentsBar(values, selectedEquipments)
        view?.findViewById<FlexboxLayout?>(R.id.equipmentsContainer)?.removeAllViews()
        values?.onEach { (key, value) ->
            val equipmentView = FilterCategoryView(requireContext())
            equipmentView.text = value?.capitalize(Locale.ITALY)
            equipmentView.stringId = key
            equipmentView.tag = key
            equipmentView.state =
                if (selectedEquipments.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
            equipmentView.onStateChange = { state, stringId ->
                val isSelected = state == FilterCategoryView.Companion.State.SELECTED
                changeEquipmentState(stringId, isSelected)
                if (isSelected) {
                    setEvent(TrackingEvent.Companion.Filter.filter_live_classes_equipment)
                }
            }
            view?.findViewById<FlexboxLayout?>(R.id.equipmentsContainer)?.addView(equipmentView)
        }
    }

    /**
     * Re-states the equipment chips found by their key tag.
     */
    private fun updateEquipments(values: Map<String, String>?, selectedEquipments: List<String>) {
        values?.onEach { (key, _) ->
            val equipmentView = view?.findViewById<FlexboxLayout>(R.id.equipmentsContainer)?.
                findViewWithTag<FilterCategoryView?>(key)
            equipmentView?.state =
                if (selectedEquipments.contains(key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
        }
    }

    /**
     * Bar summary for equipment: the first two selected keys are turned back into labels through
     * the map, and a missing key gives a null label.
     */
    private fun showEquipmentsBar(values: Map<String, String>?, selectedEquipments: List<String>) {
        val selectedEquipmentsBar = view?.findViewById<FilterBarView?>(R.id.equipmentsBar)
        selectedEquipmentsBar?.container?.removeAllViews()

        var i = 0
        for (equipment in selectedEquipments) {
            if (++i < 3) {
                FilterCategoryItemView(requireContext()).also {
                    it.category = values?.get(equipment)?.capitalize(Locale.ITALY)
                }.let {
                    view?.findViewById<FilterBarView?>(R.id.equipmentsBar)?.container?.addView(it)
                }
            }
        }

        // Same counter rule as times: a size of 3 or more shows size minus 2.
        if (selectedEquipments.size >= 3) {
            val moreView = FilterTrainerItemView(requireContext())
            moreView.number = selectedEquipments.size - 2
            view?.findViewById<FilterBarView?>(R.id.equipmentsBar)?.container?.addView(moreView)
        }
    }

    /**
     * Rebuilds the level chips from KeyValue pairs. Unlike the other groups, updateView calls this
     * again on every update instead of only re-stating the chips.
     */
    private fun showLevels(values: List<KeyValue?>?, selectedLevels: List<String>) {
        showLevelsBar(values, selectedLevels)
        view?.findViewById<FlexboxLayout?>(R.id.levelsContainer)?.removeAllViews()
        values?.onEach { keyValue ->
            val levelView = FilterCategoryView(requireContext())
            // A null value leaves the chip text null. Otherwise the first character is uppercased
            // with the Italian locale.
            levelView.text = keyValue?.value?.let {
                keyValue.value?.capitalize(Locale.ITALY)
            }
            levelView.stringId = keyValue?.key
            levelView.tag = keyValue?.key
            levelView.state =
                if (selectedLevels.contains(keyValue?.key)) FilterCategoryView.Companion.State.SELECTED
                else FilterCategoryView.Companion.State.DESELECTED
            levelView.onStateChange = { state, stringId ->
                val isSelected = state == FilterCategoryView.Companion.State.SELECTED
                changeLevelState(stringId, isSelected)
                if (isSelected && stringId != null)
                    setEvent(TrackingEvent.Companion.Filter.filterDifficulty(stringId))
            }
            view?.findViewById<FlexboxLayout?>(R.id.levelsContainer)?.addView(levelView)
        }
    }

    /**
     * Bar summary for levels: the label for each of the first two selected keys is found with a
     * linear search over the values.
     */
    private fun showLevelsBar(values: List<KeyValue?>?, selectedLevels: List<String>) {
        val selectedLevelsBar = view?.findViewById<FilterBarView?>(R.id.levelsBar)
        selectedLevelsBar?.container?.removeAllViews()

        var i = 0
        for (level in selectedLevels) {
            if (++i < 3) {
                FilterCategoryItemView(requireContext()).also {
                    // Selected keys that no longer appear in the configured levels give a null
                    // label.
                    it.category =
                        values?.firstOrNull { it?.key == level }?.value?.capitalize(Locale.ITALY)
                }.let {
                    view?.findViewById<FilterBarView?>(R.id.levelsBar)?.container?.addView(it)
                }
            }
        }

        if (selectedLevels.size >= 3) {
            val moreView = FilterTrainerItemView(requireContext())
            moreView.number = selectedLevels.size - 2
            view?.findViewById<FilterBarView?>(R.id.levelsBar)?.container?.addView(moreView)
        }
    }

    /**
     * Shown when all six lists are empty: the filter button is inactive and the cancel label is
     * faded and disabled, since there is nothing to clear.
     */
    private fun noFilterState() {
        view?.findViewById<StateButton>(R.id.filterButton)?.setActive(false)
        view?.findViewById<StateButton>(R.id.filterButton)?.text =
            getString(R.string.fragment_filter_no_filter_button)
        view?.findViewById<TextView>(R.id.cancel)?.alpha = 0.2f
        view?.findViewById<TextView>(R.id.cancel)?.isEnabled = false
    }

    /**
     * Shown when any list has an entry: the filter button is active and the cancel label is fully
     * opaque and enabled.
     */
    private fun filterState() {
        view?.findViewById<StateButton>(R.id.filterButton)?.setActive(true)
        view?.findViewById<StateButton>(R.id.filterButton)?.text =
            getString(R.string.fragment_filter_no_filter_button)
        view?.findViewById<TextView>(R.id.cancel)?.alpha = 1f
        view?.findViewById<TextView>(R.id.cancel)?.isEnabled = true
    }

    /**
     * Applies one chip toggle to the category list. A null key does nothing and skips update.
     */
    private fun changeCategoryState(category: String?, isSelected: Boolean) {
        category?.let {
            // Both checks keep the list free of duplicates. Repeating a selection or deselecting
            // an absent key leaves it unchanged, but update still runs.
            if (this.selectedCategories.contains(it) && !isSelected) this.selectedCategories.remove(it)
            if (!this.selectedCategories.contains(it) && isSelected) this.selectedCategories.add(it)
            update()
        }
    }

    /**
     * Works like changeCategoryState, keyed by the trainer's _id; a null trainer or null _id is
     * ignored.
     */
    private fun changeTrainerState(trainer: Trainer?, isSelected: Boolean) {
        trainer?._id?.let {
            if (selectedTrainers.contains(it) && !isSelected) selectedTrainers.remove(it)
            if (!selectedTrainers.contains(it) && isSelected) selectedTrainers.add(it)
            update()
        }
    }

    /**
     * Toggles a time-slot key in selectedTimes, then refreshes through update.
     */
    private fun changeTimeState(time: String?, isSelected: Boolean) {
        time?.let {
            if (selectedTimes.contains(it) && !isSelected) selectedTimes.remove(it)
            if (!selectedTimes.contains(it) && isSelected) selectedTimes.add(it)
            update()
        }
    }

    /**
     * Toggles a duration string in selectedDurations, then refreshes through update.
     */
    private fun changeDurationState(duration: String?, isSelected: Boolean) {
        duration?.let {
            if (selectedDurations.contains(it) && !isSelected) selectedDurations.remove(it)
            if (!selectedDurations.contains(it) && isSelected) selectedDurations.add(it)
            update()
        }
    }

    /**
     * Toggles an equipment key in selectedEquipments, then refreshes through update.
     */
    private fun changeEquipmentState(equipment: String?, isSelected: Boolean) {
        equipment?.let {
            if (selectedEquipments.contains(it) && !isSelected) selectedEquipments.remove(it)
            if (!selectedEquipments.contains(it) && isSelected) selectedEquipments.add(it)
            update()
        }
    }

    /**
     * Toggles a level key in selectedLevels, then refreshes through update.
     */
    private fun changeLevelState(level: String?, isSelected: Boolean) {
        level?.let {
            if (selectedLevels.contains(it) && !isSelected) selectedLevels.remove(it)
            if (!selectedLevels.contains(it) && isSelected) selectedLevels.add(it)
            update()
        }
    }

    /**
     * Clears every selection. The repository copy is replaced with empty lists by update, not by
     * the line that touches liveFilters.
     */
    private fun cancel() {
        selectedCategories.clear()
        selectedTrainers.clear()
        selectedTimes.clear()
        selectedDurations.clear()
        selectedEquipments.clear()
        selectedLevels.clear()
        // Keeps an existing LiveFilters or creates one when missing; update, which runs next,
        // overwrites it either way.
        repository?.core?.liveFilters = repository?.core?.liveFilters ?: LiveFilters()
        update()
    }

    /**
     * Builds every chip group and bar summary once, from the current configuration and selections.
     * The show* methods for trainers, times and durations already draw their bars, so those bars
     * are drawn twice here.
     */
    private fun initView() {
        showCategories(categories, selectedCategories)
        showTrainers(trainers, selectedTrainers)
        showTimes(times, selectedTimes)
        showDurations(durations, selectedDurations)

        showLevels(levels, selectedLevels)

        showTrainersBar(trainers, selectedTrainers)
        showTimesBar(times, selectedTimes)
        showDurationsBar(durations, selectedDurations)

        showEquipments(equipments, selectedEquipments)
        showEquipmentsBar(equipments, selectedEquipments)
    }

    /**
     * Run after each selection change: existing chips are re-stated by tag, levels are rebuilt in
     * full, and every bar summary is redrawn.
     */
    private fun updateView() {
        updateCategories(categories, selectedCategories)
        updateTrainers(trainers, selectedTrainers)
        updateDurations(durations, selectedDurations)

        showLevels(levels, selectedLevels)

        showTrainersBar(trainers, selectedTrainers)
        updateTimes(times, selectedTimes)
        showTimesBar(times, selectedTimes)
        showDurationsBar(durations, selectedDurations)
        updateEquipments(equipments, selectedEquipments)
        showEquipmentsBar(equipments, selectedEquipments)
    }

    /**
     * Copies the stored selections into the local lists; any null list in the stored filters is
     * skipped. The lists are not cleared first, so this relies on being called once per view
     * creation.
     */
    private fun initFilters() {
        repository?.core?.liveFilters?.categories?.let(selectedCategories::addAll)
        repository?.core?.liveFilters?.trainers?.let(selectedTrainers::addAll)
        repository?.core?.liveFilters?.times?.let(selectedTimes::addAll)
        repository?.core?.liveFilters?.durations?.let(selectedDurations::addAll)
        repository?.core?.liveFilters?.equipments?.let(selectedEquipments::addAll)
        repository?.core?.liveFilters?.levels?.let(selectedLevels::addAll)
    }

    /**
     * Central refresh after any change: saves the selections, updates the button state, logs the
     * levels and redraws the views.
     */
    private fun update() {
        // A new LiveFilters is assigned on each call. Its fields are set to the fragment's own
        // list objects rather than copies made here.
        repository?.core?.liveFilters = LiveFilters().also {
            it.categories = selectedCategories
            it.durations = selectedDurations
            it.times = selectedTimes
            it.trainers = selectedTrainers
            it.levels = selectedLevels
            it.equipments = selectedEquipments
        }
        // The screen counts as filtered as soon as any one of the six lists is non-empty.
        if (selectedCategories.isEmpty() && selectedTrainers.isEmpty() && selectedTimes.isEmpty()
            && selectedDurations.isEmpty() && selectedEquipments.isEmpty() && selectedLevels.isEmpty()
        ) {
            noFilterState()
        } else {
            filterState()
        }
        // Logs the selected levels and the configured levels under a fixed tag.
        log(selectedLevels, "filterfilter/selectedLevels")
        log(levels, "filterfilter/levels")
        // Redraws the views last, after the repository and button state are up to date.
        updateView()
    }

}
