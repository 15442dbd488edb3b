/*
 * Loads the current user's badges, splits them into trophies and milestones, and shows each group
 * in a four-column grid with a completed-over-total count. onViewCreated forces the sheet open
 * after a short delay and starts the fetch. A successful result refills both lists before
 * showBadges builds adapters over them. Tapping a badge opens a BadgeBottomSheet as a child sheet
 * and hands it homeFragment.
 */
package it.bradatix.buddyfit.home.profile.badges

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.home.profile.badges.view.BadgeView
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.badges.Badge
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import kotlinx.coroutines.launch

class BadgesBottomSheet : BaseBottomSheet() {

    /**
     * Both lists are the adapters' backing data and are cleared and refilled in place on each
     * successful load.
     */
    private val trophies = mutableListOf<Badge>()
    private val milestones = mutableListOf<Badge>()
    /**
     * Only passed on to each detail sheet here, so it may stay null.
     */
    var homeFragment: HomeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_badges, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The delay gives the dialog time to attach its design_bottom_sheet container; if it is
        // still missing after 100 ms, the sheet keeps its default state.
        Handler(Looper.getMainLooper()).postDelayed({
            val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        getBadges()
    }

    private fun getBadges() {
        setShowProgressSpinner(true)

        // With no repository or user, nothing is launched and the spinner stays visible.
        repository?.user?.let {
            // Tied to the view lifecycle so the coroutine is cancelled with the view, before
            // requireView in showBadges could throw.
            viewLifecycleOwner.lifecycleScope.launch {
                val result = CoroutineResult.safeApiCall { it.getAllBadges() }
                // Hidden before branching so the spinner clears on failure too; a failed call
                // leaves the lists and grids as they were.
                setShowProgressSpinner(false)
                when (result) {
                    is CoroutineResult.Success -> {
                        trophies.clear()
                        // Null entries are dropped, and a null list leaves that category empty.
                        result.data?.trophies?.filterNotNull()?.let {
                            trophies.addAll(it)
                        }
                        milestones.clear()
                        result.data?.milestones?.filterNotNull()?.let {
                            milestones.addAll(it)
                        }
						showBadges()
                    }
                    else -> {}
                }
            }
        }
    }

    private fun showBadges() {
	    // For example, 3 trophies and 5 milestones give a total of 8; with 2 and 1 completed, the
	    // text receives "3" and "8".
	    val total = trophies.size + milestones.size
		context?.let { context ->
			requireView().findViewById<RecyclerView>(R.id.trophiesGridRv).adapter = BadgeAdapter(trophies) { showBadgeDetail(it) }
			requireView().findViewById<RecyclerView>(R.id.trophiesGridRv).layoutManager = GridLayoutManager(context, 4)

			var completed = trophies.filter { it.isCompleted }

			requireView().findViewById<RecyclerView>(R.id.milestonesGridRv).adapter = BadgeAdapter(milestones) { showBadgeDetail(it) }
			requireView().findViewById<RecyclerView>(R.id.milestonesGridRv).layoutManager = GridLayoutManager(context, 4)
			completed = completed.plus(milestones.filter { it.isCompleted })

			requireView().findViewById<AppCompatTextView>(R.id.completedBadges).text = resources.getString(R.string.badge_completed, completed.size.toString(), total.toString())
		}
    }

    // Mostra il dettaglio del badge
    private fun showBadgeDetail(badge: Badge) {
		// Shown with the child fragment manager so the detail sheet belongs to this sheet.
		BadgeBottomSheet().apply {
            this.badge = badge
			this.homeFragment = this@BadgesBottomSheet.homeFragment
        }.show(childFragmentManager, "BadgeBottomSheet")
    }

    // Adapter per la griglia
    private class BadgeAdapter(
        private val badges: List<Badge>,
        private val onBadgeClick: (Badge) -> Unit
    ) : RecyclerView.Adapter<BadgeAdapter.ViewHolder>() {
        class ViewHolder(view: BadgeView) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(BadgeView(parent.context))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val badge = badges[position]
            (holder.itemView as? BadgeView)?.with(badge) {
                onBadgeClick(badge)
            }
        }

        override fun getItemCount(): Int = badges.size
    }
}
