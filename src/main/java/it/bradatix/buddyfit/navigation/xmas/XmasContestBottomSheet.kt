/*
 * Shows a contest bottom sheet. It restores the join state and contest id after recreation, sets
 * artwork for the app language and a terms text for the user's country, and either hides the join
 * controls or puts the join button behind a terms checkbox. After the view is built it fetches the
 * contest, fills in the date range, and fills a prize carousel that scrolls by itself and whose
 * middle visible item sets a description label. A successful join calls onJoinedContest and then
 * dismisses the sheet.
 */
package it.bradatix.buddyfit.navigation.xmas

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.xmasContest.XmasContest
import it.bradatix.buddyfit.models.xmasContest.XmasContestPrize
import it.bradatix.buddyfit.models.xmasContest.requests.XmasContestJoinRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseDialogTwoChoices
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.localeLang
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller sets isJoined and contestId before showing the sheet; without a contestId nothing is
 * loaded.
 */
class XmasContestBottomSheet: BaseBottomSheet() {
    /**
     * Read only in onViewCreated, so changing it after the view exists does not change the shown
     * controls.
     */
    var isJoined: Boolean = false
    /**
     * Used by both getContestInfo and joinContest, and saved in the instance state so a recreated
     * sheet can still load the contest.
     */
    var contestId: String? = null
    /**
     * Called only after a successful join, just before dismiss. It is not saved in the bundle, so
     * after recreation it stays null unless the caller sets it again.
     */
    var onJoinedContest: (() -> Unit)? = null

    /**
     * One adapter for the sheet's lifetime; the auto-scroll loop reads and replaces its
     * currentList.
     */
    private val prizesAdapter = PrizeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
        // A restored value replaces the field. If the key is absent, getBoolean returns the
        // current value and the elvis keeps the current id.
        savedInstanceState?.let {
            isJoined = it.getBoolean("isJoined", isJoined)
            contestId = it.getString("contestId") ?: contestId
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isJoined", isJoined)
        outState.putString("contestId", contestId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_xmas_contest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted 100 ms later on the main looper so it runs after the current pass. If the dialog
        // or its sheet container is not found, the safe calls skip the expansion.
        Handler(Looper.getMainLooper()).postDelayed({
            val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            bottomSheet?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.closeButton).setSafeOnClickListener {
            dismiss()
        }

        // The country attribute picks the links. Any other or missing country falls to the else
        // branch for both links.
        val privacyLink = when (repository?.user?.user?.attributes?.country) {
            "it" -> "https://www.fitness-app.example/it/privacy"
            "es" -> "https://www.fitness-app.example/es/privacy"
            else -> ""
        }
        val regulationLink = when (repository?.user?.user?.attributes?.country) {
            "it" -> "https://www.fitness-app.example/it/regolamento-concorso-natale"
            "es" -> "https://www.fitness-app.example/es/reglamento-sorteo-navidad"
            else -> ""
        }
        // Both links are formatted into the string resource and rendered as HTML.
        // LinkMovementMethod is what makes the anchors respond to taps.
        val termsConditionsText = getString(R.string.xmas_contest_bs_terms_condition, privacyLink, regulationLink)
        requireView().findViewById<TextView>(R.id.termsAndConditions).setHtmlText(termsConditionsText)
        requireView().findViewById<TextView>(R.id.termsAndConditions).movementMethod = LinkMovementMethod.getInstance()

        // The images follow the app locale language, not the user's country used for the links
        // above. Any language other than it or es gets the en set.
        when (context?.localeLang) {
            "it" -> {
                requireView().findViewById<ImageView>(R.id.xmasContestTitle).setImageResource(R.drawable.xmas_contest_title_it)
                requireView().findViewById<ImageView>(R.id.xmasContestMiddle).setImageResource(R.drawable.bg_xmas_contest_bs_middle_it)
                requireView().findViewById<ImageView>(R.id.xmasContestBottom).setImageResource(R.drawable.bg_xmas_contest_bs_bottom_it)
            }
            "es" -> {
                requireView().findViewById<ImageView>(R.id.xmasContestTitle).setImageResource(R.drawable.xmas_contest_title_es)
                requireView().findViewById<ImageView>(R.id.xmasContestMiddle).setImageResource(R.drawable.bg_xmas_contest_bs_middle_es)
                requireView().findViewById<ImageView>(R.id.xmasContestBottom).setImageResource(R.drawable.bg_xmas_contest_bs_bottom_es)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.xmasContestTitle).setImageResource(R.drawable.xmas_contest_title_en)
                requireView().findViewById<ImageView>(R.id.xmasContestMiddle).setImageResource(R.drawable.bg_xmas_contest_bs_middle_en)
                requireView().findViewById<ImageView>(R.id.xmasContestBottom).setImageResource(R.drawable.bg_xmas_contest_bs_bottom_en)
            }
        }

        // A joined user sees no join area, so the join button never gets a listener.
        if (isJoined) {
            requireView().findViewById<LinearLayoutCompat>(R.id.bottom).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.startXmasContestButton).setSafeOnClickListener {
                // The checkbox is read at tap time, so ticking it later lets the next tap go
                // through.
                if(requireView().findViewById<CheckBox>(R.id.xmasTermsCheckbox).isChecked){
                    joinContest()
                }else{
                    showAcceptanceNeeded()
                }
            }
        }

        // Runs on every view creation, including after recreation, so the contest is fetched again
        // each time.
        getContestInfo()
    }

    private fun showAcceptanceNeeded() {
        // A one-button notice. Both callbacks are empty, so closing it does nothing else.
        val dialogConfirmStart = BaseDialogTwoChoices(
            requireContext(),
            null,
            getString(R.string.challenge_disney_bottom_sheet_alert),
            getString(R.string.ok),
            null,
            {
            },
            {
            }
        )
        dialogConfirmStart.show()
    }

    private fun getContestInfo() {
        // With no id this returns at once, and the date and prize views keep whatever the layout
        // holds.
        contestId ?: return
        repository?.let { repository ->
        lifecycleScope.launch {
            // Any result other than Success is dropped without feedback.
            when (val contestDetail = CoroutineResult.safeApiCall { repository.user.getContest(idContest = contestId!!) }) {
                is CoroutineResult.Success -> {
                    updateContestDate(contestDetail.data)
                    val prizes = contestDetail.data?.relationships?.prizes?.prizes
                    // The count for the title falls back to 0. The prize list itself may stay null
                    // and is passed on as it is.
                    val totalPrizes = contestDetail.data?.relationships?.prizes?.totalPrizes ?: 0
                    showPrizesCard(prizes, totalPrizes)
                }
                else -> return@launch
            }
        }}
    }

    private fun updateContestDate(xmasContest: XmasContest?) {
        val contestStartAt = DateUtil.dateTimeUTCStringToDate(xmasContest?.attributes?.startsAt)
        val contestEndAt = DateUtil.dateTimeUTCStringToDate(xmasContest?.attributes?.endsAt)

        // If either formatted date comes back null, a fixed string takes its place, so the
        // duration text always has two parts.
        val startString = DateUtil.dateUTCToItalianDateStringWithoutYear(contestStartAt) ?: "15/12"
        val endString =  DateUtil.dateUTCToItalianDateStringWithoutYear(contestEndAt) ?: "21/12"

        requireView().findViewById<TextView>(R.id.contestDuration).text= getString(R.string.xmas_contest_duration, startString, endString)
    }

    private fun showPrizesCard(prizes: List<XmasContestPrize>?, totalPrizes: Int) {
        // The total comes from the response field, not from the size of the list, so the two can
        // differ.
        requireView().findViewById<TextView>(R.id.prizesTitle).setHtmlText(getString(R.string.xmas_contest_bs_prize_title, totalPrizes))

        requireView().findViewById<RecyclerView>(R.id.prizesRv).adapter = prizesAdapter
        requireView().findViewById<RecyclerView>(R.id.prizesRv).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // While the list scrolls, the item in the middle of the visible range sets the description
        // shown under the carousel.
        requireView().findViewById<RecyclerView>(R.id.prizesRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                println("$firstVisibleItemPosition + $lastVisibleItemPosition")

                // Integer midpoint. With positions 2 to 5 visible, this gives 2 + 3 / 2 = 3.
                val middleItemPosition = firstVisibleItemPosition + (lastVisibleItemPosition - firstVisibleItemPosition) / 2

                val adapter = recyclerView.adapter
                val description = (adapter as PrizeAdapter).getItemDescriptionAtPosition(middleItemPosition)
                activity?.runOnUiThread {
                    requireView().findViewById<TextView>(R.id.prizeDescription).text = description
                }
            }
        })

        // Only the first list comes from the server. After that, autoScrollPrizesList replaces it
        // with rotated copies.
        prizesAdapter.submitList(prizes)

        // The loop never ends by itself. Because it runs in the fragment's lifecycleScope, it is
        // cancelled when that lifecycle is destroyed.
        lifecycleScope.launch {
            autoScrollPrizesList()
        }
    }

    /**
     * Each turn moves the list 5 px to the right and then waits 25 ms. Once the end is reached,
     * the items already scrolled past are moved to the end, so the scroll can go on.
     */
    private suspend fun autoScrollPrizesList() {
        while (true) {
            if (requireView().findViewById<RecyclerView>(R.id.prizesRv).canScrollHorizontally(1)) {
                requireView().findViewById<RecyclerView>(R.id.prizesRv).smoothScrollBy(5, 0)
            } else{
                // We have to put the first elements to end of list
                val layoutManager = requireView().findViewById<RecyclerView>(R.id.prizesRv).layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // findFirstVisibleItemPosition gives -1 when no item is laid out. In that case the
                // list is left alone for this turn.
                if(firstVisibleItemPosition != -1){
                    val currentList =  prizesAdapter.currentList
                    val firstPart = currentList.subList(0, firstVisibleItemPosition)
                    val secondPart = currentList.subList(firstVisibleItemPosition, currentList.size)
                    // Rotation, not removal. For [A, B, C, D, E] with first visible 2, the new
                    // list is [C, D, E, A, B], so every prize stays once.
                    val finalList = secondPart + firstPart

                    // The diff callback matches items by _id, so the rotation shows as moves of
                    // the same items, not as new ones.
                    prizesAdapter.submitList(finalList)
                }
            }
            delay(25)
        }
    }

    /**
     * Reached only when the terms checkbox is ticked, which is why acceptedPrivacy is sent as
     * true.
     */
    private fun joinContest() {
        repository?.let { repository ->
        lifecycleScope.launch {
            CoroutineResult.safeApiCall {
                repository.user.joinContest(
                    idContest = contestId!!,
                    xmasContestJoinRequest = XmasContestJoinRequest(
                        acceptedPrivacy = true
                    )
                )
            }.let {
                // On failure the sheet stays open and the callback is not called, so the user can
                // tap again.
                when (it) {
                    is CoroutineResult.Success -> {
                        onJoinedContest?.invoke()
                        dismiss()
                    }
                    else -> return@launch
                }
            }
        }}
    }

    /**
     * Binds only the images. Descriptions are not bound per row; the scroll listener reads them
     * through getItemDescriptionAtPosition.
     */
    private class PrizeAdapter : ListAdapter<XmasContestPrize, RecyclerView.ViewHolder>(
        XmasContestPrizeDiffCallback()
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_xmas_prize, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val challenge = getItem(position)
            holder.itemView.apply {
                // Both URLs are read with safe calls, so a prize without attributes still binds.
                findViewById<ImageView>(R.id.prizeImage).setCroppedImageWithUrl(challenge?.attributes?.imageUrl)
                findViewById<ImageView>(R.id.logoImage).setCroppedImageWithUrl(challenge?.attributes?.logoUrl)
            }
        }

        /**
         * Gives an empty string when the prize has no attributes or no description, so the label
         * is cleared and no null reaches it.
         */
        fun getItemDescriptionAtPosition(position: Int): String {
            return getItem(position).attributes?.description ?: ""
        }

        /**
         * Holds no view references; onBindViewHolder looks the views up on itemView at each bind.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        }

        class XmasContestPrizeDiffCallback: DiffUtil.ItemCallback<XmasContestPrize>() {
            override fun areItemsTheSame(
                oldItem: XmasContestPrize,
                newItem: XmasContestPrize
            ): Boolean {
                // Identity is the prize _id. Two prizes with the same _id count as the same item
                // when lists are compared.
                return oldItem._id == newItem._id
            }

            override fun areContentsTheSame(
                oldItem: XmasContestPrize,
                newItem: XmasContestPrize
            ): Boolean {
                // Uses the model's equals, so any change the model's equality sees makes the row
                // bind again.
                return oldItem == newItem
            }
        }
    }
}
