/*
 * Shows a bottom sheet with a close button and a pager holding one onboarding page, where the page
 * shows a title, a subtitle and an image. After the view is created, a task posted to the main
 * thread expands the sheet, and the close button is wired to dismiss it. Each page selection moves
 * the indicator and restyles the lower button so that a click on it also dismisses the sheet. The
 * adapter passes each page a 1-based position in its arguments, and the page fragment picks its
 * texts and image from that value.
 */
package it.bradatix.buddyfit.navigation.workouts.onboarding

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

class FitnessOnboardingBottomSheet: BaseBottomSheet() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the dialog is created with
        // this theme.
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The expansion runs 100 ms later so the dialog has had time to attach its sheet
        // container; the safe cast and let turn it into a no-op if the dialog or the container is
        // missing.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            val layout = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as? FrameLayout
            layout?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.close).apply {
            // Un click pari a dismiss dal bottom sheet
            setSafeOnClickListener { dismiss() }
        }
        // One dot, matching numberOfItems in the adapter.
        requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).apply { count=1 }
        // The pages are hosted by this sheet's own child manager and lifecycle, so they go away
        // with the sheet.
        requireView().findViewById<ViewPager2>(R.id.viewPager).apply { adapter = OnboardingAdapter (this@FitnessOnboardingBottomSheet) }
        // On each selection the indicator is set to the pager index and the lower button is
        // redrawn.
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(position)
                drawButton()
            }
        })
    }

    /**
     * Sets the text, the text and background colours and a dismiss listener on the button; it
     * ignores the position, so repeated calls just reapply the same values.
     */
    private fun drawButton(){

        // Button
        requireView().findViewById<MaterialButton>(R.id.button).text = resources.getString(R.string.running_onboarding_button_2)
        requireView().findViewById<MaterialButton>(R.id.button).setTextColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        requireView().findViewById<MaterialButton>(R.id.button).setBackgroundColor(ResourcesCompat.getColor(resources, R.color.lightWhite, null))
        requireView().findViewById<MaterialButton>(R.id.button).apply {
            setSafeOnClickListener { dismiss() }
        }
    }
    class OnboardingAdapter(fragment: Fragment) : FragmentStateAdapter(fragment){

        companion object {

            /**
             * Drives the pager's item count, so with 1 only position 0 is ever requested.
             */
            const val numberOfItems = 1

        }

        override fun getItemCount(): Int = numberOfItems

        /**
         * The pager index is shifted to 1-based, so index 0 is stored as POSITION 1, the only case
         * the fragment's when handles.
         */
        override fun createFragment(position: Int): Fragment {
            return OnboardingFragment().apply {
                arguments = bundleOf(
                    "POSITION" to (position + 1)
                )
            }
        }

        class OnboardingFragment: Fragment(R.layout.fragment_onboarding_fitness) {

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                // Missing arguments fall back to 1, so the first page's content is shown; any
                // other value leaves the layout's own texts and image in place.
                when (arguments?.getInt("POSITION") ?: 1){
                    1 -> {

                        // Title, subtitle and presentation image
                        requireView().findViewById<TextView>(R.id.title).text = resources.getString(R.string.workouts_fitness_onboarding_title_1)
                        requireView().findViewById<TextView>(R.id.subtitle).text = resources.getString(R.string.workouts_fitness_onboarding_subtitle_1)
                        requireView().findViewById<ImageView>(R.id.presentationImage).apply {
                            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_onboarding_workouts_1, null))
                        }

                    }
                }
            }
        }
    }

}
