/*
 * Shows one contest: it reads a contest id from the fragment arguments, wires the back, share and
 * info buttons, then fetches the contest and fills in the days left, the ticket count and a
 * horizontal, page-snapping list of tickets. Sharing sends a ticket-gain request without waiting
 * for its result, sets a preference flag, logs a tracking event and opens the share screen. In the
 * ticket list, a scroll listener tracks the current position, and the arrow buttons and the "n /
 * total" counter rely on it. The nested adapter binds each ticket's number and its earn date,
 * formatted in UTC.
 */
package it.bradatix.buddyfit.navigation.xmas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.xmasContest.XmasContest
import it.bradatix.buddyfit.models.xmasContest.XmasContestTicket
import it.bradatix.buddyfit.models.xmasContest.requests.XmasContestGetTicketRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_xmas_contest.*
import kotlinx.android.synthetic.main.item_xmas_ticket.view.*
import kotlinx.coroutines.launch

class XmasContestFragment : BaseFragment(R.layout.fragment_xmas_contest) {

    /**
     * Set once in onViewCreated and dereferenced with !! by both API calls, so the fragment must
     * be opened with a "contestId" string argument or those calls throw.
     */
    private var contestId: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        contestId = arguments?.getString("contestId")

        back.setSafeOnClickListener {
            onBackPressed()
        }

        share.setSafeOnClickListener {
            repository?.let {
                lifecycleScope.launch {
                    // The result is discarded and navigation happens at once. This uses the
                    // fragment's lifecycleScope, not the view's, so the request can outlive the
                    // view until the fragment itself is destroyed.
                    CoroutineResult.safeApiCall {
                        it.user.gainTicket(
                            contestId!!,
                            XmasContestGetTicketRequest("contest_shared")
                        )
                    }
                }
            }
            repository?.preferences?.setShouldCheckXmasContestNewTicket(true)
            setEvent(TrackingEvent.Companion.XmasContest.xmasContestOpenShareViewController)
            navController?.navigate(R.id.action_to_xmasContestShare)
        }

        infoContest.setSafeOnClickListener {
            showXmasContestBottomSheet(contestId, true)
        }

        infoContestIcon.setSafeOnClickListener {
            showXmasContestBottomSheet(contestId, true)
        }

        extraTicketLabel.setHtmlText(getString(R.string.xmas_contest_gain_extra_ticket))

        getContestDetail()
    }

    private fun getContestDetail() {
        repository?.let {
            // Scoped to the view lifecycle, so the call is cancelled if the view is destroyed
            // before updateData touches the views. Any non-success result is ignored, leaving the
            // layout's default content.
            viewLifecycleOwner.lifecycleScope.launch {
                val result = CoroutineResult.safeApiCall {
                    it.user.getContest(contestId!!)
                }
                when  (result) {
                    is CoroutineResult.Success -> {
                        updateData(result.data)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun updateData(contest: XmasContest?) {

        val endsAtString = contest?.attributes?.endsAt
        val date = DateUtil.dateTimeUTCStringToDate(endsAtString)
        val daysLeft = DateUtil.durationInDays(Date(), date)

        // A result of 5 days is shown as "-5".
        daysLeftContest.text = "-$daysLeft"

        // count() also counts null entries, while the adapter list below drops them, so this
        // number and the counter total can differ when the list holds nulls.
        val myTicketsSize = contest?.relationships?.tickets?.count() ?: 0
        ticketEarnedContest.text = myTicketsSize.toString()

        if (myTicketsSize > 0) {
            ticketsLayout.visibility = View.VISIBLE
            noTicketEarned.visibility = View.GONE

            val tickets = contest?.relationships?.tickets?.filterNotNull() ?: emptyList()
            ticketsRv.adapter = TicketAdapter(tickets)

            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            ticketsRv.layoutManager = layoutManager

            val snapHelper = PagerSnapHelper()
            // attachToRecyclerView throws if an OnFlingListener is already set. Clearing it first
            // lets updateData run again on the same RecyclerView.
            ticketsRv.onFlingListener = null
            snapHelper.attachToRecyclerView(ticketsRv)

            // This variable is captured by both arrow listeners and the scroll listener. It starts
            // at 0 and changes only in onScrolled.
            var currentPosition = 0

            // Set up the click listeners for the arrow buttons
            leftButtonTicket.setSafeOnClickListener {
                // The scroll is relative to the last recorded first-visible item, so from position
                // 2 it scrolls to 1 and the snap helper settles on that page.
                ticketsRv.smoothScrollToPosition(currentPosition - 1)
            }

            rightButtonTicket.setSafeOnClickListener {
                ticketsRv.smoothScrollToPosition(currentPosition + 1)
            }

            // Scroll listener to update the counter and the visibility of the buttons
            ticketsRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Mid-scroll, this is the leftmost item even if it is only partly visible, so
                    // the counter and arrows follow the page as it moves.
                    currentPosition = layoutManager.findFirstVisibleItemPosition()
                    showArrowsAndCounter(currentPosition, tickets.size)
                }
            })
        } else {
            ticketsLayout.visibility = View.GONE
            noTicketEarned.visibility = View.VISIBLE
        }
    }

    private fun showArrowsAndCounter(firstVisibleItemPosition: Int, totalCount: Int) {
        // onScrolled already runs on the main thread, so this block runs immediately. If the
        // fragment is detached, activity is null and nothing updates.
        activity?.runOnUiThread {
            // The counter is one-based. With 3 tickets, index 0 shows "1 / 3" and hides the left
            // arrow, and index 2 shows "3 / 3" and hides the right arrow. With a single ticket,
            // both arrows are hidden.
            val currentPosition = firstVisibleItemPosition + 1

            ticketCounter.text = "$currentPosition / $totalCount"

            leftButtonTicket.visibility = if (firstVisibleItemPosition == 0) View.GONE else View.VISIBLE
            rightButtonTicket.visibility = if (firstVisibleItemPosition == totalCount - 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Elements may be null. A null ticket binds a null number and a null formatted date.
     */
    class TicketAdapter(private val tickets: List<XmasContestTicket?>) : RecyclerView.Adapter<TicketAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_xmas_ticket, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ticket = tickets[position]
            holder.itemView.ticketNumber.text = ticket?.attributes?.number

            val dateUTC = DateUtil.dateTimeUTCStringToDate(ticket?.attributes?.earnDate)
            val dateString = dateUTCToDateStringTicket(dateUTC)
            holder.itemView.ticketEarnedDate.text = holder.itemView.context.getString(
                R.string.xmas_contest_ticket_earned_date,
                dateString
            )
        }

        override fun getItemCount(): Int = tickets.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        private fun dateUTCToDateStringTicket(date: Date?): String? {
            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            /**
             * The date is formatted as day.month.year in UTC using the default locale's symbols. A
             * null parsed date yields null instead of a string.
             */
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return date?.let { dateFormat.format(it) }
        }
    }
}
