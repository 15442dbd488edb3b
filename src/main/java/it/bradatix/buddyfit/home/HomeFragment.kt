/*
 * Hosts the home tabs in one child container: each tab button swaps in a fresh fragment tagged
 * with the tab's lowercase name and checks only its own button. The same fragment shows or hides
 * the cannot-connect overlay for its children and forwards badge sharing to navigation.
 */
package it.bradatix.buddyfit.home

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.forYou.ForYouFragment
import it.bradatix.buddyfit.home.newExplore.NewExploreFragment
import it.bradatix.buddyfit.home.profile.ProfileFragment
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * Home: the For You, Explore and Profile tabs. The "id" argument names the first tab.
 */
class HomeFragment : BaseFragment(R.layout.fragment_home) {

    enum class HomeScreen {
        FORYOU, EXPLORE, PROFILE;

        /**
         * Lowercase name, such as FORYOU to "foryou"; it is both the value matched against the
         * "id" argument and the child fragment's tag.
         */
        fun getString() = name.lowercase()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.gray1d)
        setNavigationBarColor(R.color.gray1d)

        HomeScreen.values().forEach { screen ->
            tabButton(screen).setSafeOnClickListener { showTab(screen) }
        }
        // A child already in the container was restored with saved state, so the starting tab is
        // chosen only on a fresh view; an unknown or absent id falls back to For You.
        if (childFragmentManager.findFragmentById(R.id.home_container) == null) {
            val first = HomeScreen.values().firstOrNull { it.getString() == arguments?.getString("id") }
            showTab(first ?: HomeScreen.FORYOU)
        }
    }

    private fun tabButton(screen: HomeScreen) = requireView().findViewById<MaterialButton>(
        when (screen) {
            HomeScreen.FORYOU -> R.id.home_tab_for_you
            HomeScreen.EXPLORE -> R.id.home_tab_explore
            HomeScreen.PROFILE -> R.id.home_tab_profile
        }
    )

    /**
     * Tapping the current tab still builds a new fragment and replaces the old one, and any
     * cannot-connect overlay is hidden first.
     */
    private fun showTab(screen: HomeScreen) {
        hideCannotConnectView()
        val fragment: Fragment = when (screen) {
            HomeScreen.FORYOU -> ForYouFragment()
            HomeScreen.EXPLORE -> NewExploreFragment()
            HomeScreen.PROFILE -> ProfileFragment()
        }
        HomeScreen.values().forEach { tabButton(it).isChecked = it == screen }
        childFragmentManager.beginTransaction().replace(R.id.home_container, fragment, screen.getString()).commit()
    }

    fun goToExplore() = showTab(HomeScreen.EXPLORE)

    fun showCannotConnectView(retry: () -> Unit) {
        // Does nothing once the view is gone; each call replaces the previous retry listener.
        val cannotConnect = view?.findViewById<View>(R.id.home_cannot_connect) ?: return
        cannotConnect.visibility = View.VISIBLE
        cannotConnect.findViewById<MaterialButton>(R.id.home_cannot_connect_retry).setSafeOnClickListener { retry() }
    }

    fun hideCannotConnectView() {
        view?.findViewById<View>(R.id.home_cannot_connect)?.visibility = View.GONE
    }

    fun shareBadge(args: Bundle) {
        navController?.navigate(R.id.action_to_shareFragment, args)
    }
}
