/*
 * Shows recently earned contest tickets as a horizontal list that snaps one page at a time, with
 * arrows and a label that depend on the count. The caller sets latestTickets and onShowMyTicket
 * before the view is created; with no list the sheet dismisses itself. The arrow buttons scroll by
 * one from currentPosition, and a scroll listener keeps that index and the arrow visibility up to
 * date.
 */
package it.bradatix.buddyfit.navigation.xmas

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.xmasContest.XmasContestNewTicket
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class XmasContestLatestTicketsBottomSheet : BaseBottomSheet() {

    /**
     * Called before dismissal when the show-my-ticket button is pressed; nothing is called if it
     * is null.
     */
    var onShowMyTicket: (() -> Unit)? = null

    /**
     * Index of the first visible page, starting at 0 and changed only by the scroll listener.
     */
    private var currentPosition = 0

    /**
     * Read only in onViewCreated, so it must be assigned before the view is created.
     */
    var latestTickets: List<XmasContestNewTicket>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_xmas_contest_latest_tickets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted to the main looper with a 100 ms delay, this finds the dialog's bottom sheet
        // container and forces it to expanded; if the dialog or the container is absent, nothing
        // happens.
        Handler(Looper.getMainLooper()).postDelayed({
            dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.closeButton).setSafeOnClickListener {
            dismiss()
        }

        // The callback runs before dismiss, while the fragment is still attached.
        requireView().findViewById<MaterialButton>(R.id.showMyTicketButton).setSafeOnClickListener {
            onShowMyTicket?.invoke()
            dismiss()
        }

        // A local copy lets the null check smart-cast, and the scroll listener captures this
        // non-null list.
        val tickets = latestTickets
        if (tickets == null) {
            // The close and show-my-ticket buttons are already wired at this point, but the rest
            // of the setup is skipped.
            dismiss()
            return
        }

        // Grafica
        requireView().findViewById<TextView>(R.id.newTicketLabel).text = if (tickets.size == 1) getString(R.string.xmas_contest_single_new_ticket) else getString(R.string.xmas_contest_multiple_new_tickets, tickets.size)
        // Lista biglietti
        requireView().findViewById<RecyclerView>(R.id.latestTicketsRv).adapter = TicketAdapter(tickets)
        // The layout manager is kept in a local so that the scroll listener can ask it for the
        // first visible position.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.latestTicketsRv).layoutManager = layoutManager

        val pagerSnapHelper = PagerSnapHelper()
        // attachToRecyclerView throws if an OnFlingListener is already set, so any earlier one is
        // cleared first.
        requireView().findViewById<RecyclerView>(R.id.latestTicketsRv).onFlingListener = null
        pagerSnapHelper.attachToRecyclerView(requireView().findViewById(R.id.latestTicketsRv))
        // Freccia precedente
        requireView().findViewById<ImageView>(R.id.leftButtonTicket).setSafeOnClickListener {
            // currentPosition drives the target. On page 0 this arrow is hidden, so a target of -1
            // is not normally reached.
            requireView().findViewById<RecyclerView>(R.id.latestTicketsRv).smoothScrollToPosition(currentPosition - 1)
        }
        // Freccia successiva
        requireView().findViewById<ImageView>(R.id.rightButtonTicket).setSafeOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.latestTicketsRv).smoothScrollToPosition(currentPosition + 1)
        }
        // Logica frecce alla scroll
        requireView().findViewById<RecyclerView>(R.id.latestTicketsRv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // RecyclerView also calls this with dx and dy of 0 after a layout, so the arrows are
            // set before any user scroll.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // During a partial swipe this is the leftmost page that is still visible. With 3
                // tickets, the last page gives position 2.
                currentPosition = layoutManager.findFirstVisibleItemPosition()
                showArrowsAndCounter(currentPosition, tickets.size)
            }
        })
    }

    /**
     * The left arrow hides at index 0 and the right arrow at index total minus 1. With one ticket,
     * 0 matches both tests and both arrows hide.
     */
    private fun showArrowsAndCounter(currentPosition: Int, totalPositions: Int) {
        // When the fragment has no activity, the block is skipped.
        activity?.runOnUiThread {
            requireView().findViewById<ImageView>(R.id.leftButtonTicket).visibility =
                if (currentPosition == 0) View.GONE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rightButtonTicket).visibility =
                if (currentPosition == totalPositions - 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Binds each ticket to an item showing its number, its earn date and its message, and has
     * exactly one item per ticket.
     */
    private class TicketAdapter(val tickets: List<XmasContestNewTicket>) : RecyclerView.Adapter<TicketAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_xmas_new_ticket, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ticket = tickets[position]

            holder.itemView.findViewById<TextView>(R.id.ticketNumber).text = ticket.attributes?.number

            // The earn date string is parsed by DateUtil and then formatted by the helper below; a
            // null at either step leaves ticketDate null.
            val ticketDate = dateUTCToDateStringTicket(DateUtil.dateTimeUTCStringToDate(ticket.attributes?.earnDate))

            holder.itemView.findViewById<TextView>(R.id.ticketEarnedDate).text = holder.itemView.context.getString(R.string.xmas_contest_ticket_earned_date, ticketDate)

            // Any null along the relationships, meta and attributes chain sets a null message.
            holder.itemView.findViewById<TextView>(R.id.ticketDescription).text = ticket.relationships?.meta?.attributes?.message
        }


        /**
         * Formats as day.month.year in UTC, not in the device zone, so an instant late in a UTC
         * day prints that UTC day even where the local clock has passed midnight; a null date
         * gives null.
         */
        private fun dateUTCToDateStringTicket(date: Date?): String? {
            val df = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            df.timeZone = TimeZone.getTimeZone("UTC")
            return date?.let { df.format(it) }
        }

        override fun getItemCount(): Int = tickets.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

}
