package it.bradatix.buddyfit

import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.home.forYou.campaigns.CampaignsBottomSheet
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.subscription.SubscriptionFacade
import it.bradatix.buddyfit.navigation.base.BaseActivity
import it.bradatix.buddyfit.navigation.confirmEmail.ConfirmEmailBottomSheet

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * The launcher activity: hosts the navigation graph, which starts at the splash screen.
 */
@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var subscription: SubscriptionFacade

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.homeFragment) window.decorView.post { onHomeReached(navController) }
        }
    }

    /**
     * Home reached: the page a deep link stored (LinkActivity) opens once, its "id" from the link's
     * id, or its tab for home; then a pending e-mail change asks for confirmation until dismissed;
     * then, once after sign-up (RegisterFragment), the paywall, else the promo campaign the backend
     * has for the user.
     */
    private fun onHomeReached(navController: NavController) {
        repository.core.redirectPage?.let { page ->
            repository.core.redirectPage = null
            REDIRECTS[page.type]?.let {
                navController.navigate(it, bundleOf("id" to (page.id ?: page.tab)), NavOptions.Builder().setPopUpTo(R.id.homeFragment, it == R.id.homeFragment).build())
            }
        }
        if (repository.user.user?.attributes?.newEmail != null && repository.core.dismisses?.confirmEmail != true
            && supportFragmentManager.findFragmentByTag("ConfirmEmailBottomSheet") == null)
            ConfirmEmailBottomSheet().show(supportFragmentManager, "ConfirmEmailBottomSheet")
        if (repository.core.shouldShowPaywall) {
            repository.core.shouldShowPaywall = false
            navController.navigate(R.id.action_to_paywallBottomSheet)
        } else lifecycleScope.launch {
            val campaign = CoroutineResult.safeApiCall { repository.subscription.getCampaign() }.data
            if (campaign?._id != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && supportFragmentManager.findFragmentByTag("CampaignsBottomSheet") == null)
                CampaignsBottomSheet().show(supportFragmentManager, "CampaignsBottomSheet")
        }
    }

    companion object {
        /** Link paths with a page in the graph; the others (programs, categories, guides...) wait for theirs. */
        private val REDIRECTS = mapOf(
            "/home" to R.id.homeFragment,
            "/workout" to R.id.workoutFragment,
            "/trainer" to R.id.trainerFragment,
            "/settings" to R.id.settingsFragment
        )
    }
}
