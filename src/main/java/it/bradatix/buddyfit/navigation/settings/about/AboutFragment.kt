/*
 * Builds the about screen on top of SlidingCardFragment. It colours the system bars and passes the
 * scroll view, header and card to observeScroll so the card slides with scrolling. It then titles
 * the header and wires each row to an action: an Instagram profile chosen by language, the terms
 * or privacy page opened through ACTION_VIEW, or DeleteAccountBottomSheet. showStart is public so
 * that sheet can navigate from here to the start screen after a successful deletion.
 */
package it.bradatix.buddyfit.navigation.settings.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.utilities.extensions.currentLanguage
import it.bradatix.buddyfit.utilities.extensions.goToInstagram
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class AboutFragment : SlidingCardFragment(R.layout.fragment_about), View.OnClickListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.lightBg)

        // This must run before the header calls below, because observeScroll is what assigns
        // header; called later, header would still be null and the safe calls would skip the title
        // and image.
        observeScroll(
            requireView().findViewById(R.id.scrollView2),
            requireView().findViewById(R.id.headerView),
            requireView().findViewById(R.id.cardView)
        )

        header?.layoutWith(null, null, getString(R.string.about_title))
        header?.addImage(R.drawable.start_1)

        requireView().findViewById<MaterialButton>(R.id.back)?.setSafeOnClickListener {
            superOnBackPressed()
        }

        requireView().findViewById<RelativeLayout>(R.id.instagram)?.setSafeOnClickListener {
            showInstagram()
        }

        requireView().findViewById<RelativeLayout>(R.id.terms)?.setSafeOnClickListener {
            showTerms()
        }

        requireView().findViewById<RelativeLayout>(R.id.privacy)?.setSafeOnClickListener {
            showPrivacy()
        }

        requireView().findViewById<TextView>(R.id.about_version_tv)?.text = "6.6.1"

        requireView().findViewById<RelativeLayout>(R.id.cancel)?.setSafeOnClickListener {
            showDeleteAccount()
        }

        setScreen(ScreenView.about)
    }

    override fun onClick(v: View) {

    }

    private fun showInstagram() {
        // Only Spanish gets the alternate handle; every other language, and a null context, falls
        // back to the default one.
        val instagramName = if(context?.currentLanguage == "es") "sportsapp_es" else "sportsapp"
        activity?.goToInstagram(instagramName)
    }

    private fun showTerms() {
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse("https://sportsapp.example/terms")
        )
        startActivity(intent)
    }

    private fun showPrivacy() {
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse("https://sportsapp.example/privacy")
        )
        startActivity(intent)
    }

    private fun showDeleteAccount() {
        val deleteAccountBottomSheet = DeleteAccountBottomSheet()
        // Showing the sheet through childFragmentManager makes this fragment its parentFragment,
        // which the sheet casts back to call showStart; nothing is shown unless isInForeground()
        // is true.
        if (isInForeground()) deleteAccountBottomSheet.show(childFragmentManager, "DeleteAccountBottomSheet")
    }

    fun showStart() {
        navController?.navigate(R.id.action_aboutFragment_to_startFragment)
    }
}
