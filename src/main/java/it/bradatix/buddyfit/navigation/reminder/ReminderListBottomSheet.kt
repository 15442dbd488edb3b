/*
 * Lists the classes with a booked reminder and opens one on tap. onViewCreated shows the spinner
 * and asks the view model for the list. Each emission hides the spinner and builds a new adapter.
 * A tap dismisses the sheet and navigates through the given fragment or the parent.
 */
package it.bradatix.buddyfit.navigation.reminder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseFragment

/**
 * The list of booked reminders; a tap on one closes the sheet and opens that class from the
 * fragment that opened the sheet.
 */
@AndroidEntryPoint(BaseBottomSheet::class)
class ReminderListBottomSheet(private val fragment: BaseFragment? = null) : Hilt_ReminderListBottomSheet() {

    /**
     * Scoped to this sheet, so the list is fetched again every time the sheet is created.
     */
    private val viewModel by viewModels<ReminderListViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_reminder_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.reminderRecycler)
        recycler.layoutManager = LinearLayoutManager(context)
        viewModel.bookedWorkouts.observe(viewLifecycleOwner) { workouts ->
            setShowProgressSpinner(false)
            // A failed request posts null, which becomes an empty list with no error shown.
            // Navigation uses the constructor's fragment, else parentFragment if it is a
            // BaseFragment. With neither, the tap only dismisses the sheet.
            recycler.adapter = ReminderWorkoutsAdapter(workouts.orEmpty()) { itemId, isReplay ->
                dismiss()
                (fragment ?: parentFragment as? BaseFragment)?.navController?.navigate(R.id.action_to_workoutFragment, bundleOf("id" to itemId, "is_replay" to isReplay))
            }
        }
        // The spinner is shown before the request; the observer hides it.
        setShowProgressSpinner(true)
        viewModel.getBookedWorkouts()
    }
}
