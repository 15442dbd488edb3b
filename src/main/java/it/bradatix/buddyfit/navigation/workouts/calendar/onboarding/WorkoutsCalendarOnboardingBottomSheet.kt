/*
 * Shows a two-page onboarding pager inside a bottom-sheet dialog, with a page indicator and one
 * action button whose label, colors and click action depend on the current page. onViewCreated
 * wires the close button, sizes the indicator from OnboardingAdapter.numberOfItems, attaches the
 * adapter and registers a page-change callback. Each page selection moves the indicator and calls
 * drawButton. The adapter builds one OnboardingFragment per page and passes it a 1-based
 * "POSITION" argument, which the fragment turns into its title, subtitle and image. About 100 ms
 * after the view is created, the sheet is forced fully open.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar.onboarding

import android.app.Dialog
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

class WorkoutsCalendarOnboardingBottomSheet : BaseBottomSheet() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built in onCreateDialog, or the theme is
        // not applied to it.
        setStyle(
            STYLE_NORMAL,
            R.style.ExpandableTransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(
            R.layout.bottom_sheet_onboarding, container, false
        ) as View
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //fullscreenexpandable
        Handler(Looper.getMainLooper()).postDelayed({
            // The runnable fires 100 ms later, so this reads the dialog at that moment; the null
            // check skips the work if no dialog is attached by then.
            val dialog: Dialog? = dialog
            if (dialog != null) {
                // design_bottom_sheet is the Material id of the frame that holds the sheet's
                // content, and BottomSheetBehavior is looked up from that frame.
                val bottomSheet: FrameLayout? =
                    dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                bottomSheet?.let {
                    val behavior: BottomSheetBehavior<FrameLayout> =
                        BottomSheetBehavior.from(bottomSheet)
                    // Expanding opens the sheet to its full height instead of stopping at the peek
                    // height.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }, 100)
        //fullscreenexpandable


        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener { dismiss() }

        // The dot count comes from the adapter's constant, so the dots and pages stay equal in
        // number.
        requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView)
            .setCount(OnboardingAdapter.numberOfItems)

        // The page fragments are hosted by this sheet, so they go away with it.
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = OnboardingAdapter(this)

        // This fires both for swipes and for the action button setting currentItem, so the
        // indicator and button always follow the shown page.
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(position)
                drawButton(position)
            }
        })


    }

    /**
     * The last page index is numberOfItems - 1 = 1. From page 0, a click sets currentItem to 1,
     * which fires onPageSelected(1) and then drawButton(1). That call switches the button to
     * running_onboarding_button_2, swaps its text and background colors, and makes a click dismiss
     * the sheet. Every call sets a fresh click listener.
     */
    private fun drawButton(currentPosition: Int){
        if(currentPosition == OnboardingAdapter.numberOfItems - 1){
            requireView().findViewById<MaterialButton>(R.id.button).text = resources.getString(R.string.running_onboarding_button_2)
            requireView().findViewById<MaterialButton>(R.id.button).setTextColor(
                ResourcesCompat.getColor(resources, R.color.primary, null)
            )
            requireView().findViewById<MaterialButton>(R.id.button).setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.lightWhite, null)
            )
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener { dismiss() }
        }else{
            requireView().findViewById<MaterialButton>(R.id.button).text = resources.getString(R.string.running_onboarding_button_1)
            requireView().findViewById<MaterialButton>(R.id.button).setTextColor(
                ResourcesCompat.getColor(resources, R.color.lightWhite, null)
            )
            requireView().findViewById<MaterialButton>(R.id.button).setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.primary, null)
            )
            // The listener captures currentPosition, so from page 0 it always targets page 1.
            requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener { requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = currentPosition + 1 }
        }

    }

    /**
     * Built on the sheet fragment, so the page fragments belong to the sheet's child fragment
     * manager.
     */
    class OnboardingAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        companion object{
            const val numberOfItems = 2
        }

        override fun getItemCount(): Int = numberOfItems

        override fun createFragment(position: Int): Fragment {

            val fragment = OnboardingFragment()
            // Shifted to 1-based numbers, so page 0 receives POSITION 1 and page 1 receives
            // POSITION 2.
            fragment.arguments = bundleOf("POSITION" to (position + 1))
            return fragment
        }

        /**
         * Instances of this class are fragments representing a single
         * onboarding item object.
         */
        class OnboardingFragment : Fragment(R.layout.fragment_onboarding_workouts_calendar) {
            /**
             * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
             * @param savedInstanceState If non-null, this fragment is being re-constructed
             * from a previous saved state as given here.
             */
            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                // The fallback to 1 only applies when arguments is null. A bundle without the key
                // gives 0 from getInt, which matches no branch below.
                val position = arguments?.getInt("POSITION") ?:1

                // Any value other than 1 or 2 leaves the layout's own title, subtitle and image in
                // place.
                when (position) {
                    1 -> {
                            requireView().findViewById<TextView>(R.id.title).text = resources.getString(R.string.workouts_calendar_onboarding_title_1)
                            requireView().findViewById<TextView>(R.id.subtitle).text = resources.getString(R.string.workouts_calendar_onboarding_subtitle_1)
                            requireView().findViewById<ImageView>(R.id.presentationImage).setImageDrawable(
                                ResourcesCompat.getDrawable(resources, R.drawable.bg_onboarding_calendar_1,null)
                            )
                    }

                    2 -> {
                        requireView().findViewById<TextView>(R.id.title).text = resources.getString(R.string.workouts_calendar_onboarding_title_2)
                        requireView().findViewById<TextView>(R.id.subtitle).text = resources.getString(R.string.workouts_calendar_onboarding_subtitle_2)
                        requireView().findViewById<ImageView>(R.id.presentationImage).setImageDrawable(
                            ResourcesCompat.getDrawable(resources, R.drawable.bg_onboarding_calendar_2,null)
                        )
                    }
                }
            }
        }
    }
}
