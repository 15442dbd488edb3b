/*
 * Shows joined programs in a ViewPager2 with a page indicator that follows the selected page.
 * with() sets the indicator count to the list size and installs a JoinedProgramsAdapter built with
 * the given fragment. It then swaps the page callback that moves the indicator. The previous
 * callback is kept in a field so a new call can unregister it first.
 */
package it.bradatix.buddyfit.navigation.programs.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import com.rd.PageIndicatorView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.programs.view.adapter.JoinedProgramsAdapter

class JoinedProgramsView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    /**
     * The currently registered callback, or null before the first with(). Keeping it prevents
     * callbacks from piling up across calls.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.home_item_programs_joined_programs,
            this,
            true
        )
    }

    /**
     * Each call sets a new adapter and replaces the previous page callback on the same ViewPager2.
     */
    fun with(joinedPrograms: List<Program>, fragment: BaseFragment) {
        findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.setCount(joinedPrograms.size)
        findViewById<ViewPager2>(R.id.viewPager).adapter =
            JoinedProgramsAdapter(joinedPrograms, fragment)
        pageChangeCallback?.let {
            findViewById<ViewPager2>(R.id.viewPager).unregisterOnPageChangeCallback(it)
        }
        val callback = object :
            ViewPager2.OnPageChangeCallback() {
            // Mirrors the pager position onto the indicator: swiping to page 2 selects dot index
            // 2.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(position)
            }
        }
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(callback)
        pageChangeCallback = callback
    }
}
