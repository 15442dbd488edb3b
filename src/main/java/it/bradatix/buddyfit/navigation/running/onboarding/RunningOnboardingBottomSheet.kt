/*
 * Shows a two-page running onboarding inside an expandable bottom sheet, with a ViewPager2 driving
 * a page indicator and a main action button. Once the view exists, a delayed post expands the
 * sheet. The pager gets an adapter that builds one fragment per page, and each page selection
 * updates the indicator and rewires the buttons. On the last page the main button dismisses the
 * sheet, and a second button opens a reminder sheet nested under this one. Each page learns what
 * to show only from a 1-based POSITION argument.
 */
package it.bradatix.buddyfit.navigation.running.onboarding

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.rd.PageIndicatorView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class RunningOnboardingBottomSheet : BaseBottomSheet() {

    /**
     * Holds the most recently shown reminder sheet; each tap on the planning button replaces it
     * with a new instance.
     */
    private var runningReminderBottomSheet: RunningReminderBottomSheet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Use the expandable transparent dialog theme for the bottom sheet
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_running_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the sheet after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs 100 ms later on the main thread, giving the dialog time to attach its views;
            // expandSheet does nothing if the container still cannot be found.
            expandSheet(this)
        }, 100)

        // Close button action
        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener { this.dismiss() }

        // Set up pager
        requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).count = OnboardingAdapter.numberOfItems
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = OnboardingAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Indicator and pager share 0-based positions, and the indicator count was set
                // from the same constant as the adapter's item count.
                requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).selected = position
                drawButton(position)
            }
        })
    }

    /**
     * Looks up the dialog's design_bottom_sheet frame and forces its behavior to expanded; the
     * safe cast turns a missing dialog or view into a no-op.
     */
    private fun expandSheet(confirmBottomSheet: RunningOnboardingBottomSheet) {
        val bottomSheet = confirmBottomSheet.dialog?.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Rewires both buttons on every page change. With numberOfItems = 2, position 1 is the last
     * page, so the main button gets the second label and dismisses, and planningRun appears.
     * Position 0 gets the first label and advances to page 1, while planningRun is hidden.
     */
    private fun drawButton(currentPosition: Int) {
        val numberOfItems = OnboardingAdapter.numberOfItems
        if (currentPosition == numberOfItems - 1) {
            requireView().findViewById<MaterialButton>(R.id.button).text = resources.getString(R.string.running_onboarding_button_2)
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener { this.dismiss() }

            requireView().findViewById<MaterialButton>(R.id.planningRun).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.planningRun).setSafeOnClickListener { showRunReminderBottomSheet() }
        } else {
            requireView().findViewById<MaterialButton>(R.id.button).text = resources.getString(R.string.running_onboarding_button_1)
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener {
                // currentPosition is captured when the listener is set, so drawButton must run
                // again after each page change, which onPageSelected does.
                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(currentPosition + 1)
            }

            requireView().findViewById<MaterialButton>(R.id.planningRun).visibility = View.GONE
        }
    }

    private fun showRunReminderBottomSheet() {
        runningReminderBottomSheet = RunningReminderBottomSheet()
        // Shown through childFragmentManager, so the reminder sheet is owned by this sheet's
        // fragment manager rather than the activity's.
        runningReminderBottomSheet?.show(childFragmentManager, "RunningReminderBottomSheet")
    }

    class OnboardingAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        companion object {
            /**
             * Used for the adapter count, the indicator count and the last-page check in
             * drawButton. The when in OnboardingFragment handles only POSITION 1 and 2, so raising
             * this also needs new branches there.
             */
            const val numberOfItems = 2
        }

        override fun getItemCount(): Int = numberOfItems
        override fun createFragment(position: Int): Fragment {
            val fragment = OnboardingFragment()
            // Pager positions are 0-based but POSITION is stored 1-based, so position 0 becomes 1
            // and position 1 becomes 2.
            fragment.arguments = bundleOf(
                "POSITION" to position + 1,
            )
            return fragment
        }

        class OnboardingFragment : Fragment(R.layout.fragment_onboarding_running) {
            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                var title: Int
                var subtitle: Int
                var media: Int

                // A missing arguments bundle falls back to page 1. Any other number returns early,
                // leaving the layout's default content in place.
                when (arguments?.getInt("POSITION") ?: 1) {
                    1 -> {
                        title = R.string.running_onboarding_title_1
                        subtitle = R.string.running_onboarding_subtitle_1
                        media = R.drawable.bg_onboarding_running_1
                    }
                    2 -> {
                        title = R.string.running_onboarding_title_2
                        subtitle = R.string.running_onboarding_subtitle_2
                        media = R.drawable.bg_onboarding_running_2
                    }
                    else -> return
                }

                requireView().findViewById<TextView>(R.id.title).text = resources.getString(title)
                requireView().findViewById<TextView>(R.id.subtitle).text = resources.getString(subtitle)
                requireView().findViewById<ImageView>(R.id.presentationImage).setImageDrawable(ResourcesCompat.getDrawable(resources, media, null))
            }
        }
    }
}
