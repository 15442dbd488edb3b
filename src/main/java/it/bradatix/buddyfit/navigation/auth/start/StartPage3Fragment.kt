/*
 * Shows the third and last intro page; it animates its title, text and image with the same
 * parallax offsets and fade as the other pages.
 */
package it.bradatix.buddyfit.navigation.auth.start

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.bradatix.buddyfit.R

class StartPage3Fragment: Fragment(), StartPageListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_pager_start_page3, container, false)
    }

    override fun onScrollViewPager(positionOffsetPixels: Int) {
        // The divisors set each element's speed: for 150 px of scroll the title moves -15, the
        // text -50, and the image rises 30 px.
        requireView().findViewById<TextView>(R.id.title)?.translationX = -positionOffsetPixels.toFloat() / 10
        requireView().findViewById<TextView>(R.id.text)?.translationX = -positionOffsetPixels.toFloat() / 3
        requireView().findViewById<ImageView>(R.id.image)?.translationY = -positionOffsetPixels.toFloat() / 5

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rootView = view
            // The fade reaches 0 once the scroll covers the full width, since min caps the ratio
            // at 1; with width 800 and 200 px scrolled, alpha is 0.75.
            requireView().findViewById<TextView>(R.id.title)?.alpha =
                1 - Math.min(positionOffsetPixels / (rootView?.width?.toFloat() ?: 1000f), 1f)
            requireView().findViewById<TextView>(R.id.text)?.alpha =
                1 - Math.min(positionOffsetPixels / (rootView?.width?.toFloat() ?: 1000f), 1f)
            requireView().findViewById<ImageView>(R.id.image)?.alpha =
                1 - Math.min(positionOffsetPixels / (rootView?.width?.toFloat() ?: 1000f), 1f)
        }
    }

}
