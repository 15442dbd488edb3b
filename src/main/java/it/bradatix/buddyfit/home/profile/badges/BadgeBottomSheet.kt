/*
 * Shows one badge in a bottom sheet: its image, name and description, plus a section picked by the
 * badge's state (how to earn, progress, or earned date). The caller sets badge,
 * shouldSetBadgeViewed and homeFragment before the view is created, because onViewCreated reads
 * them. It then expands the sheet, wires the dismiss button and calls showBadge, which fills the
 * views, sets up the action button through setupButton and, if asked, marks the badge viewed
 * through the repository. The action button shares the badge or opens explore via homeFragment,
 * and logs a tracking event either way.
 */
package it.bradatix.buddyfit.home.profile.badges

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.badges.Badge
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.coroutines.launch

class BadgeBottomSheet : BaseBottomSheet() {

    /**
     * Read only when the view is created; if still null then, showBadge does nothing and the
     * layout stays as inflated.
     */
    var badge: Badge? = null
    /**
     * When true, every call to showBadge launches a request marking this badge as viewed.
     */
    var shouldSetBadgeViewed: Boolean = false
    /**
     * Receives the share and explore actions; if null, taps on the action button only log their
     * tracking event.
     */
    var homeFragment: HomeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme applies before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_badge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //To expand the sheet fully after a short delay
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // Runs 100 ms after view creation: it looks up the dialog's Material sheet
                // container and forces it expanded; if the dialog or container is missing, nothing
                // happens.
                val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                bottomSheet?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            },
            100
        )

        val dismissButton = requireView().findViewById<MaterialButton>(R.id.dismissButton)
        dismissButton.setSafeOnClickListener { dismiss() }

        showBadge()
    }

    /**
     * The whole body sits inside let, so a null badge skips all view setup, the button setup and
     * the viewed call.
     */
    private fun showBadge() = badge?.let { badge ->
        //Image
        val badgeImage = requireView().findViewById<ImageView>(R.id.badgeIcon)
        badgeImage.setCroppedImageWithUrl(badge.pictureUrl)
        if (!badge.isCompleted) {
            //Set black and white
            val colorMatrix = ColorMatrix()
            // Saturation 0 turns the icon grayscale, which marks a badge that is not completed,
            // together with the locked overlay.
            colorMatrix.setSaturation(0f)
            badgeImage.colorFilter = ColorMatrixColorFilter(colorMatrix)
            //Show badge locked
            requireView().findViewById<ConstraintLayout>(R.id.badgeLocked).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.badgeLocked).visibility = View.GONE
        }
        //Badge Title
        requireView().findViewById<TextView>(R.id.badgeName).text = badge.name
        //Badge Description
        requireView().findViewById<TextView>(R.id.badgeDescription).text = badge.description
        // The flags are checked in this order and only the first true one applies; if none is
        // true, these state views keep their layout defaults, while the overlay and button still
        // follow isCompleted.
        if (badge.isNotStarted) {
            //Text
            requireView().findViewById<TextView>(R.id.badgeInProgress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.badgeHowToEarn).visibility = View.VISIBLE
            //Progress bar and activity
            requireView().findViewById<LinearLayoutCompat>(R.id.badgeProgressSection).visibility = View.GONE
            //Badge completed
            requireView().findViewById<TextView>(R.id.badgeCompletedTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.badgeEarnedDate).visibility = View.GONE
        } else if (badge.isInProgress) {
            //Text
            requireView().findViewById<TextView>(R.id.badgeInProgress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.badgeHowToEarn).visibility = View.GONE
            //Progress bar and activity
            requireView().findViewById<LinearLayoutCompat>(R.id.badgeProgressSection).visibility = View.VISIBLE
            val badgeProgress = requireView().findViewById<LinearProgressIndicator>(R.id.badgeProgressIndicator)
            // A null percentage shows as an empty bar; a value of 40 fills 40 units of the
            // indicator's range.
            badgeProgress.progress = badge.completionPerc ?: 0
            val badgeStepCompleted = requireView().findViewById<TextView>(R.id.badgeStepCompleted)
            badgeStepCompleted.text = badge.subtitle
            //Badge completed
            requireView().findViewById<TextView>(R.id.badgeCompletedTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.badgeEarnedDate).visibility = View.GONE
        } else if (badge.isCompleted) {
            //Text
            requireView().findViewById<TextView>(R.id.badgeInProgress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.badgeHowToEarn).visibility = View.GONE
            //Progress bar and activity
            requireView().findViewById<LinearLayoutCompat>(R.id.badgeProgressSection).visibility = View.GONE
            //Badge completed
            requireView().findViewById<TextView>(R.id.badgeCompletedTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.badgeCompletedTitle).text = badge.title
            requireView().findViewById<TextView>(R.id.badgeEarnedDate).visibility = View.VISIBLE
            // The badge's formatted earn date is inserted into the badge_earned string.
            requireView().findViewById<TextView>(R.id.badgeEarnedDate).text = resources.getString(R.string.badge_earned, badge.formattedEarnDate())
        }

        // The button depends only on isCompleted, not on which branch above ran.
        setupButton(badge.isCompleted)

        // Set badge viewed
        if (shouldSetBadgeViewed) repository?.user?.let {
            // Tied to the view lifecycle scope, so the request is cancelled if the view is
            // destroyed; the result of safeApiCall is ignored.
            viewLifecycleOwner.lifecycleScope.launch {
                CoroutineResult.safeApiCall {
                    // The field is read again inside the coroutine; a null id is sent as an empty
                    // string.
                    it.setBadgeViewed(this@BadgeBottomSheet.badge?._id.orEmpty())
                }
            }
        }
    }

    private fun setupButton(isCompleted: Boolean) {
        // Completed badges get a selected share button; any other state gets a button that leads
        // to explore.
        if (isCompleted) {
            //Button
            requireView().findViewById<MaterialButton>(R.id.badgeButton).isSelected = true
            requireView().findViewById<MaterialButton>(R.id.badgeButton).text = resources.getString(R.string.badge_share)
            requireView().findViewById<MaterialButton>(R.id.badgeButton).setSafeOnClickListener {
                shareBadge()
                // The event carries the badge id, which may be null.
                setEvent(TrackingEvent.Companion.Badge.badgeDetailsButtonShare(badge?._id))
            }
        } else {
            //Button
            requireView().findViewById<MaterialButton>(R.id.badgeButton).isSelected = false
            requireView().findViewById<MaterialButton>(R.id.badgeButton).text = resources.getString(R.string.badge_find_workout)
            requireView().findViewById<MaterialButton>(R.id.badgeButton).setSafeOnClickListener {
                homeFragment?.goToExplore()
                setEvent(TrackingEvent.Companion.Badge.badgeDetailsButtonShowClasses(badge?._id))
            }
        }
    }

    /**
     * Packs name, description and picture URL (each possibly null) into a ShareObject.Badge under
     * the SHARE_OBJECT key.
     */
    private fun shareBadge() {
        val name = badge?.name
        val description = badge?.description
        val imageUrl = badge?.pictureUrl

        val args = bundleOf(
            "SHARE_OBJECT" to ShareObject.Badge(
                name,
                description,
                imageUrl
            )
        )

        // Nothing is shared when homeFragment is null.
        homeFragment?.shareBadge(args)
    }
}
