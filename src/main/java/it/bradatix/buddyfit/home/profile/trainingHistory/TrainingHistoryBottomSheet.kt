/*
 * Lists the training history in a RecyclerView fed by the view model's historyResponse, and passes
 * row taps to two callbacks set by the host. Those callbacks are plain fields, so an unset one is
 * skipped and they are lost when the fragment is recreated. Loading starts with the last month and
 * continues with loadPreviousMonth at the bottom of the list.
 */
package it.bradatix.buddyfit.home.profile.trainingHistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.trainingHistory.swipeCallback.SwipeCallback
import it.bradatix.buddyfit.models.HistoryClass
import it.bradatix.buddyfit.models.running.RideHistory
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet

/**
 * The training history, month by month from the current one back; scrolling to the end loads the
 * month before. A ride row swiped to the left shows a delete button that removes the ride.
 */
@AndroidEntryPoint(BaseBottomSheet::class)
class TrainingHistoryBottomSheet : Hilt_TrainingHistoryBottomSheet() {

    private val viewModel by viewModels<TrainingHistoryViewModel>()
    /**
     * Created with the fragment, not with the view, and attached to the new recycler on each
     * onViewCreated.
     */
    private val adapter = TrainingHistoryAdapter()

    private var onClickRate: ((HistoryClass, Boolean) -> Unit)? = null
    private var onClickRideCard: ((RideHistory?) -> Unit)? = null

    fun setOnClickRate(onClickRate: (HistoryClass, Boolean) -> Unit) {
        this.onClickRate = onClickRate
    }

    fun setOnClickRideCard(onClickRideCard: (RideHistory?) -> Unit) {
        this.onClickRideCard = onClickRideCard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_training_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet closes before leaving for the feedback or the share screen.
        adapter.onClickRate = { historyClass, isReplay ->
            dismiss()
            onClickRate?.invoke(historyClass, isReplay)
        }
        adapter.onClickRideCard = {
            dismiss()
            onClickRideCard?.invoke(it)
        }
        val recycler = view.findViewById<RecyclerView>(R.id.historyRecycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        // A swipe first removes the row from the adapter. The view model is asked to remove the
        // ride only when deleteRun returns one.
        ItemTouchHelper(SwipeCallback(requireContext()) { position ->
            adapter.deleteRun(position)?.let { viewModel.removeRunFromHistory(it) }
        }).attachToRecyclerView(recycler)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits loading to downward scrolls, and canScrollVertically(1) returning
                // false means the bottom has been reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) viewModel.loadPreviousMonth()
            }
        })

        viewModel.historyResponse.observe(viewLifecycleOwner) { months ->
            setShowProgressSpinner(false)
            adapter.historyMonthResponse = months.filterNotNull()
            // The empty view also shows when the adapter holds one item or fewer, not only when
            // the month list is empty.
            view.findViewById<View>(R.id.historyEmpty).visibility = if (months.isNullOrEmpty() || adapter.itemCount <= 1) View.VISIBLE else View.GONE
        }
        // The spinner shown here is hidden by the first observer callback.
        setShowProgressSpinner(true)
        viewModel.loadLastMonthHistory()
    }
}
