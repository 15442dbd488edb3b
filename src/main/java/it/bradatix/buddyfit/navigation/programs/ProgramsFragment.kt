/*
 * Shows the user's joined programs and the available program categories. Each resume calls
 * reloadData, which shows the spinner and asks the view model to load. The observer set up in
 * onViewCreated hides the spinner and both sections, and then shows either a network error with a
 * retry or each section present in the result. The position of the categories entry in the result
 * list decides its top margin.
 */
package it.bradatix.buddyfit.navigation.programs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.models.programs.ProgramCategory
import it.bradatix.buddyfit.navigation.programs.view.JoinedProgramsView
import it.bradatix.buddyfit.navigation.programs.view.ProgramCategoriesView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx

@AndroidEntryPoint(SecondLevelNavigationFragment::class)
class ProgramsFragment : Hilt_ProgramsFragment(R.layout.fragment_programs) {
    private val viewModel: ProgramsViewModel by viewModels()

    /**
     * Both lists can be null; refreshData treats null as empty, so the section is still shown,
     * just with nothing in it.
     */
    sealed class ProgramsItem {
        class JoinedPrograms(val programs: List<Program>?) : ProgramsItem()

        class AvailableProgramCategories(val programCategories: List<ProgramCategory>?) : ProgramsItem()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The same color is used for both the status bar and the navigation bar.
        val darkColor = R.color.primary
        setStatusBarColor(darkColor)
        setNavigationBarColor(darkColor)

        view.findViewById<MaterialButton>(R.id.back)?.run {
            setSafeOnClickListener {
                onBackPressed()
            }
        }
        // Both sections start hidden so that nothing shows until the first result arrives.
        hideViews()
        viewModel.programsItems.observe(viewLifecycleOwner) { programsItems ->
            setShowProgressSpinner(false)
            // Hiding first means a section missing from the new result does not stay visible from
            // an earlier one.
            hideViews()
            when (programsItems) {
                null -> {
                    // A null result is treated as a failed load; the retry goes back through
                    // reloadData, which shows the spinner again.
                    showNetworkError { reloadData() }
                }
                else -> {
                    refreshData(programsItems)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the lists refresh when the user comes back to this screen.
        reloadData()
    }

    /**
     * The spinner turned on here is only turned off by the programsItems observer.
     */
    internal fun reloadData() {
        setShowProgressSpinner(true)
        viewModel.getProgramsItems()
    }

    private fun hideViews() {
        requireView().run {
            findViewById<JoinedProgramsView>(R.id.joinedProgramsView).visibility = View.GONE
            findViewById<ProgramCategoriesView>(R.id.programCategoriesView).visibility = View.GONE
        }
    }

    private fun refreshData(programsItems: List<ProgramsItem>) {
        // The index is used only to choose the top margin of the categories section.
        programsItems.forEachIndexed { index, programsItem ->
            when (programsItem) {
                is ProgramsItem.JoinedPrograms -> {
                    requireView().findViewById<JoinedProgramsView>(R.id.joinedProgramsView).run {
                        visibility = View.VISIBLE
                        with(programsItem.programs ?: emptyList(), this@ProgramsFragment)
                    }
                }
                is ProgramsItem.AvailableProgramCategories -> {
                    requireView().findViewById<ProgramCategoriesView>(R.id.programCategoriesView).run {
                        visibility = View.VISIBLE
                        // A category tap passes the category id as idProgram, with
                        // back-to-programs off, and then logs the explore event.
                        with(programsItem.programCategories ?: emptyList(), { idCategory ->
                            goToProgram(idProgram = idCategory, withBackToProgramsOnBack = false)
                            setEvent(
                                TrackingEvent.Companion.Programs.programs_explore,
                            )
                        })
                    }
                    // Only the first section gets the top offset
                    (
                        requireView().findViewById<ProgramCategoriesView>(R.id.programCategoriesView)
                            .layoutParams as? ViewGroup.MarginLayoutParams
                    )?.run {
                        // For a result of [AvailableProgramCategories], index is 0 and the margin
                        // is 80.toPx. For [JoinedPrograms, AvailableProgramCategories], index is 1
                        // and the margins are zero. The joined section's margin is never set here.
                        if (index == 0) {
                            setMargins(0, 80.toPx, 0, 0)
                        } else {
                            setMargins(0, 0, 0, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike category taps, this opens the program with withBackToProgramsOnBack set to true.
     */
    fun myGoToEnrolledProgram(idProgram: String) {
        goToProgram(idProgram, true)
    }
}
