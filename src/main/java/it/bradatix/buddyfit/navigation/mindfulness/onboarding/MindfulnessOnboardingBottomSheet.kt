/*
 * Shows a three-page onboarding carousel in an expanded bottom sheet, with a page indicator and
 * one action button whose text, colors and click action follow the selected page. onViewCreated
 * sets the pager adapter and the indicator count, then registers a page-change callback that moves
 * the indicator and calls drawButton. drawButton turns the button into a dismiss action on the
 * last page and into a step to the next page otherwise. The nested adapter builds one page
 * fragment per position and passes it a one-based position, which the fragment uses to pick its
 * title, subtitle and image.
 */
package it.bradatix.buddyfit.navigation.mindfulness.onboarding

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

class MindfulnessOnboardingBottomSheet : BaseBottomSheet() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect before the dialog is created, so it has to be called here in
        // onCreate rather than in any later callback.
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the bottom sheet once the dialog has been laid out
        Handler(Looper.getMainLooper()).postDelayed({
            (dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as? FrameLayout)?.let { bottomSheet ->
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        // The close button dismisses the sheet from any page, separately from the action button
        // that only dismisses on the last page.
        view.findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            dismiss()
        }

        // The indicator count comes from the adapter's constant so both report the same number of
        // pages; drawButton still treats index 2 as the last page, so changing numberOfItems also
        // means updating that check.
        view.findViewById<PageIndicatorView>(R.id.pageIndicatorView).count =
            OnboardingAdapter.numberOfItems

        // Page fragments are hosted by this sheet's own child fragment manager, so they go away
        // with the sheet.
        val adapter = OnboardingAdapter(this)
        view.findViewById<ViewPager2>(R.id.viewPager).adapter = adapter

        // The callback runs on every selection, whether it comes from a swipe or from the action
        // button's setCurrentItem, so the indicator and the button always move together.
        view.findViewById<ViewPager2>(R.id.viewPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    view.findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(position)

                    // The button is redrawn on each selection because its listener captures the
                    // position, and a stale listener would jump to the wrong page.
                    drawButton(position)
                }
            })

    }

    /**
     * Restyles the shared action button for the given zero-based page by swapping the primary and
     * lightWhite colors between text and background and by replacing its click listener. For
     * example, on page 1 a tap calls setCurrentItem(2); the page callback then calls
     * drawButton(2), which shows the discover label and makes the next tap dismiss the sheet.
     */
    private fun drawButton(currentPosition: Int) {
        if (currentPosition == 2) { //last item
            requireView().findViewById<MaterialButton>(R.id.button).text =
                resources.getString(R.string.meditation_presentation_discover_mindfulness)
            requireView().findViewById<MaterialButton>(R.id.button).setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.primary,
                    null
                )
            )
            requireView().findViewById<MaterialButton>(R.id.button).setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.lightWhite,
                    null
                )
            )
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener {
                dismiss()
            }
        } else {
            requireView().findViewById<MaterialButton>(R.id.button).text =
                resources.getString(R.string.meditation_presentation_continue)
            requireView().findViewById<MaterialButton>(R.id.button).setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.lightWhite,
                    null
                )
            )
            requireView().findViewById<MaterialButton>(R.id.button).setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.primary,
                    null
                )
            )
            // The listener captures currentPosition, so from page 0 a tap selects page 1, and the
            // resulting callback installs a new listener that targets page 2.
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener {
                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(currentPosition + 1)
            }
        }
    }

    /**
     * Supplies the pages to the pager; numberOfItems is shared with the indicator so both agree on
     * the page count.
     */
    class OnboardingAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        companion object {
            const val numberOfItems = 3
        }

        override fun getItemCount(): Int = numberOfItems

        override fun createFragment(position: Int): Fragment {
            val fragment = OnboardingFragment()
            // The pager counts from zero while the page fragment's branches count from 1, so
            // position 0 is stored as 1; the "POSITION" key has to match the one read in
            // OnboardingFragment.
            fragment.arguments = bundleOf("POSITION" to position + 1)
            return fragment
        }

        /**
         * Fills one page from its "POSITION" argument, using the shared
         * fragment_onboarding_mindfulness layout.
         */
        class OnboardingFragment : Fragment(R.layout.fragment_onboarding_mindfulness) {

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                // With no arguments the page falls back to the first page's content; a value
                // outside 1 to 3 matches no branch and leaves the layout's default text and image.
                when (arguments?.getInt("POSITION") ?: 1) {
                    1 -> {
                        view.findViewById<TextView>(R.id.title).text =
                            resources.getString(R.string.mindfulness_onboarding_title_1)
                        view.findViewById<TextView>(R.id.subtitle).text =
                            resources.getString(R.string.mindfulness_onboarding_subtitle_1)
                        view.findViewById<ImageView>(R.id.presentationImage)
                            .setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.bg_onboarding_mindfulness_1,
                                    null
                                )
                            )
                    }
                    2 -> {
                        view.findViewById<TextView>(R.id.title).text =
                            resources.getString(R.string.mindfulness_onboarding_title_2)
                        view.findViewById<TextView>(R.id.subtitle).text =
                            resources.getString(R.string.mindfulness_onboarding_subtitle_2)
                        view.findViewById<ImageView>(R.id.presentationImage)
                            .setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.bg_onboarding_mindfulness_2,
                                    null
                                )
                            )
                    }
                    3 -> {
                        view.findViewById<TextView>(R.id.title).text =
                            resources.getString(R.string.mindfulness_onboarding_title_3)
                        view.findViewById<TextView>(R.id.subtitle).text =
                            resources.getString(R.string.mindfulness_onboarding_subtitle_3)
                        view.findViewById<ImageView>(R.id.presentationImage)
                            .setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.bg_onboarding_mindfulness_3,
                                    null
                                )
                            )
                    }
                }
            }

        }

    }

}
