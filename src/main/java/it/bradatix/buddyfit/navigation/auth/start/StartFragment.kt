/*
 * Runs the start screen: a three-page ViewPager of intro pages, plus register and login buttons
 * that open an options bottom sheet. The adapter lives in a field, so the child page fragments are
 * reused when the view is recreated. Each scroll callback is forwarded through StartPageListener
 * to the page being swiped, and that page animates itself. Tracking events are sent on reaching
 * the second page, on each button press, and in the navigation methods, which move on through
 * navController.
 */
package it.bradatix.buddyfit.navigation.auth.start

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.rd.PageIndicatorView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.requests.SocialRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class StartFragment : BaseFragment(R.layout.fragment_start) {

    /**
     * Holds the most recent sheet; each showOptions call replaces it with a new instance.
     */
    private var optionsBottomSheet: OptionsBottomSheet? = null
    /**
     * Built once per fragment instance and reused when the view is recreated, so the same page
     * fragments stay with childFragmentManager.
     */
    private var adapter: FragmentPagerItemAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)

        requireView().findViewById<ViewPager>(R.id.viewPager)?.visibility = View.VISIBLE
        requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.visibility = View.VISIBLE

        initPages()

        requireView().findViewById<MaterialButton>(R.id.register_btn)?.setSafeOnClickListener {
            showOptions(OptionsBottomSheet.Companion.State.REGISTER)
        }
        requireView().findViewById<MaterialButton>(R.id.login_btn)?.setSafeOnClickListener {
            showOptions(OptionsBottomSheet.Companion.State.LOGIN)
        }
    }

    private fun initPages() {
        // With three pages, a limit of two on each side keeps every page created, so getPage can
        // find each of them while scrolling.
        requireView().findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 2

        if (adapter == null) {
            adapter = FragmentPagerItemAdapter(
                childFragmentManager, FragmentPagerItems.with(requireContext())
                    .add("", StartPage1Fragment::class.java)
                    .add("", StartPage2Fragment::class.java)
                    .add("", StartPage3Fragment::class.java)
                    .create()
            )
        }

        requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter

        requireView().findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the page on the left of the swipe, so a forward swipe animates the
                // outgoing page while positionOffsetPixels grows from 0 toward the page width. The
                // type check skips any page that is null or not a StartPageListener.
                val page = adapter?.getPage(position)
                if (page is StartPageListener) {
                    page.onScrollViewPager(positionOffsetPixels)
                }
            }

            override fun onPageSelected(position: Int) {
                requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.selection = position
                // Positions start at zero, so only arriving at the second page sends this event.
                if (position == 1) {
                    //Tracker
                    setEvent(TrackingEvent.Companion.Welcome.next_1)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun showOptions(state: OptionsBottomSheet.Companion.State) {
        optionsBottomSheet = OptionsBottomSheet()
        when(state) {
            OptionsBottomSheet.Companion.State.LOGIN -> {
                //Tracker
                setEvent(TrackingEvent.Companion.Splash.splash_login_btn)
            }
            OptionsBottomSheet.Companion.State.REGISTER -> {
                //Tracker
                setEvent(TrackingEvent.Companion.Splash.splash_reg_btn)
            }
        }
        // The chosen state is stored on the sheet before it is shown.
        optionsBottomSheet?.id = state
        // If this check fails, the tracking event has already been sent but no sheet appears.
        if (isInForeground()) {
            optionsBottomSheet?.show(childFragmentManager, "OptionsBottomSheet")
        }
    }

    fun goToLogin() {
        //Tracker
        setEvent(TrackingEvent.Companion.Splash.splash_log_btn_email)
        navController?.navigate(R.id.action_startFragment_to_loginFragment)
    }

    fun goToRegister(socialRequest: SocialRequest? = null) {
        val bundle = Bundle()

        // A social request fills the bundle with its account id and email under the google keys;
        // without one, an empty bundle is passed and the email event is sent instead.
        socialRequest?.let {
            bundle.putString("google_id", socialRequest.socialAccountId)
            bundle.putString("google_email", socialRequest.email)

            //Tracker
            setEvent(TrackingEvent.Companion.Splash.splash_reg_btn_google)
        } ?: run {
            //Tracker
            setEvent(TrackingEvent.Companion.Splash.splash_reg_btn_email)
        }
        navController?.navigate(R.id.action_startFragment_to_registerFragment, bundle)
    }

    fun goToHome() {
        navController?.navigate(R.id.action_startFragment_to_homeFragment)
    }

}
