/*
 * Shows a full-height onboarding sheet that pages through two screens in a ViewPager2. Each screen
 * is built by OnboardingFragment from a 1-based POSITION argument. onViewCreated wires up the
 * pager, the dot indicator and the close button. Each page change updates both the indicator and
 * drawButton, so the bottom button matches the current page. On the first page that button
 * advances the pager, and on the last page it dismisses the sheet, just as the close button does.
 */
package it.bradatix.buddyfit.home.forYou.onboarding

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

class ForYouOnboardingBottomSheet : BaseBottomSheet() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, for the transparent
        // expandable theme to apply to it.
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the sheet once the dialog has been laid out
        Handler(Looper.getMainLooper()).postDelayed({
            // If the sheet was dismissed during the delay, dialog is null or the view is missing,
            // so the safe cast gives null and nothing is expanded.
            val bottomSheet = dialog?.findViewById(R.id.design_bottom_sheet) as? FrameLayout
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            dismiss()
        }

        // The dot count uses the same constant that the adapter returns as its item count, so the
        // number of dots and pages stays equal.
        requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).count = OnboardingAdapter.numberOfItems
        // Pages are hosted by this sheet, so they are removed together with it.
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = OnboardingAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Runs on each page change and keeps the indicator and the button in step with the
            // pager.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(position)
                drawButton(position)
            }
        })
    }

    /**
     * Restyles the single bottom button for the given page and replaces its click listener. Index
     * 1 is the last of the two pages, so this check must change if numberOfItems changes. For
     * example, tapping Continue on page 0 sets currentItem to 1, which fires onPageSelected(1) and
     * turns the button into the dismiss button with swapped colours.
     */
    private fun drawButton(currentPosition: Int) {
        if (currentPosition == 1) {
            requireView().findViewById<MaterialButton>(R.id.button).text = resources.getString(R.string.for_you_onboarding_button)
            requireView().findViewById<MaterialButton>(R.id.button).setTextColor(ResourcesCompat.getColor(resources, R.color.primary, null))
            requireView().findViewById<MaterialButton>(R.id.button).setBackgroundColor(ResourcesCompat.getColor(resources, R.color.lightWhite, null))
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener {
                dismiss()
            }
        }
        else {
            requireView().findViewById<MaterialButton>(R.id.button).text = resources.getString(R.string.meditation_presentation_continue)
            requireView().findViewById<MaterialButton>(R.id.button).setTextColor(ResourcesCompat.getColor(resources, R.color.lightWhite, null))
            requireView().findViewById<MaterialButton>(R.id.button).setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener {
                // currentPosition is captured when the listener is set, so each redraw installs a
                // listener that targets the page after the one then shown.
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = currentPosition + 1
            }
        }
    }

    class OnboardingAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = numberOfItems

        /**
         * Pages are numbered from 1 in the argument: pager index 0 gets POSITION 1, and index 1
         * gets POSITION 2.
         */
        override fun createFragment(position: Int): Fragment = OnboardingFragment().apply {
            arguments = bundleOf("POSITION" to position + 1)
        }

        companion object {
            const val numberOfItems = 2
        }

        class OnboardingFragment : Fragment(R.layout.fragment_onboarding_for_you) {
            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                // Without arguments, the page falls back to the first screen's content.
                val position = arguments?.getInt("POSITION") ?: 1

                val titleRes: Int
                val subtitleRes: Int
                val imageRes: Int

                // Only POSITION 1 and 2 have content. Any other value returns early and leaves the
                // inflated layout's own title, subtitle and image as they are.
                when (position) {
                    1 -> {
                        titleRes = R.string.for_you_onboarding_title_1
                        subtitleRes = R.string.for_you_onboarding_subtitle_1
                        imageRes = R.drawable.bg_onboarding_for_you_1
                    }
                    2 -> {
                        titleRes = R.string.for_you_onboarding_title_2
                        subtitleRes = R.string.for_you_onboarding_subtitle_2
                        imageRes = R.drawable.bg_onboarding_for_you_2
                    }
                    else -> return
                }

                requireView().findViewById<TextView>(R.id.title).text = resources.getString(titleRes)
                requireView().findViewById<TextView>(R.id.subtitle).text = resources.getString(subtitleRes)
                requireView().findViewById<ImageView>(R.id.presentationImage).setImageDrawable(ResourcesCompat.getDrawable(resources, imageRes, null))
            }
        }
    }
}
