/*
 * Builds a share screen for a contest that recolours the status and navigation bars, wires a close
 * button and two share buttons, and picks localized images from the user's country. The Instagram
 * share passes both the background image view and the foreground view to ShareUtil, while the
 * native share passes only the background image. Only "es" selects the Spanish images; "it" and
 * every other value, null included, select the Italian ones.
 */
package it.bradatix.buddyfit.navigation.xmas

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.share.ShareUtil

class XmasContestShareFragment : BaseFragment(R.layout.fragment_share_xmas_contest) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)


        requireView().findViewById<MaterialButton>(R.id.close).apply {
            setSafeOnClickListener {
                onBackPressed()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.shareInstagram).apply {
            setSafeOnClickListener {
                // Views are looked up on each click rather than captured once, and the Instagram
                // share is the only one that also gets the foreground layer view.
                val bg = requireView().findViewById<ImageView>(R.id.bgInstagram)
                val rl = requireView().findViewById<View>(R.id.foreground)
                ShareUtil.shareInstagramStories(bg, rl, this@XmasContestShareFragment)
            }
        }

        requireView().findViewById<MaterialButton>(R.id.shareButton).apply {
            setSafeOnClickListener {
                val bg = requireView().findViewById<ImageView>(R.id.bgInstagram)
                ShareUtil.shareNative(bg, this@XmasContestShareFragment)
            }
        }

        // The safe-call chain yields a null country when the repository, user or attributes is
        // missing, and null goes to the else branch.
        val country = repository?.user?.user?.attributes?.country
        if (country == "it") {
            requireView().findViewById<ImageView>(R.id.bgInstagram).setImageResource(R.drawable.bg_xmas_contest_share_ig_it)
            requireView().findViewById<ImageView>(R.id.foregroundImg).setImageResource(R.drawable.bg_xmas_contest_share_foreground_it)
        } else if (country == "es") {
            requireView().findViewById<ImageView>(R.id.bgInstagram).setImageResource(R.drawable.bg_xmas_contest_share_ig_es)
            requireView().findViewById<ImageView>(R.id.foregroundImg).setImageResource(R.drawable.bg_xmas_contest_share_foreground_es)
        } else  {
            requireView().findViewById<ImageView>(R.id.bgInstagram).setImageResource(R.drawable.bg_xmas_contest_share_ig_it)
            requireView().findViewById<ImageView>(R.id.foregroundImg).setImageResource(R.drawable.bg_xmas_contest_share_foreground_it)
        }


    }


}
