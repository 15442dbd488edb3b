/*
 * The splash screen starts the init procedure once its view exists, then routes the user when init
 * reports back. Init results lead to an optional update dialog, chosen from the user's showUpdate
 * and forceUpdate attributes, and then to either the start screen or home. A failed init still
 * continues the flow, turning on offline mode when workouts were downloaded. The baseDialog field
 * holds the dialog currently open, and the navigation paths close and clear it before leaving.
 */
package it.bradatix.buddyfit.navigation

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.requests.TestABRequest
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil
import it.bradatix.buddyfit.utilities.extensions.goToGooglePlay
import it.bradatix.buddyfit.utilities.init.InitProcedure
import it.bradatix.buddyfit.utilities.init.InitProcedureListener
import kotlinx.coroutines.launch

class SplashFragment : BaseFragment(R.layout.fragment_splash), InitProcedureListener {
  /**
   * The open update dialog, or null. onDestroy removes its dismiss listener before dismissing it
   * so that no navigation or reopening follows.
   */
  private var baseDialog: BaseDialog? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val color = R.color.primary
    setStatusBarColor(color)
    setNavigationBarColor(color)
    setScreen(ScreenView.splashScreen)

    startInit()
  }

  private fun startInit() {
    InitProcedure(this, this)
  }

  override fun onInitFinished(isLoggedIn: Boolean) {
    // Without a view the update prompts are skipped and the main flow continues
    val showUpdate = view != null && (repository?.user?.user?.attributes?.showUpdate ?: false)
    // forceUpdate is only read when showUpdate is true. For example, showUpdate false with
    // forceUpdate true goes straight to showMain.
    val forceUpdate = repository?.user?.user?.attributes?.forceUpdate ?: false
    when (showUpdate) {
      true -> {
        when (forceUpdate) {
          true -> showForceUpdate()
          false -> showUpdate()
        }
      }
      false -> showMain()
    }
  }

  override fun onInitFailed() {
    // Offline mode is set only when at least one workout is downloaded. The isLoggedIn value
    // passed below is not read by onInitFinished.
    if (WorkoutDownloadUtil.workoutsDownloadedCount() > 0) {
      repository?.preferences?.offlineMode = true
    }

    onInitFinished(true)
  }

  private fun showMain() {
    // Home needs both a logged-in auth state and a loaded user id. A null repository counts as
    // logged out.
    when (repository?.auth?.isLoggedIn() ?: false && repository?.user?.user?._id != null) {
      true -> showHome()
      false -> showStart()
    }
  }

  override fun onDestroy() {
    baseDialog?.setOnDismissListener(null)
    baseDialog?.dismiss()

    super.onDestroy()
  }

  private fun showStart() {
    baseDialog?.dismiss()
    baseDialog = null

    navController?.navigate(R.id.action_splashFragment_to_startFragment)
  }

  private fun showHome() {
    baseDialog?.dismiss()
    baseDialog = null

    // With a null repository nothing navigates, and the splash screen stays.
    repository?.let {
      lifecycleScope.launch {
        val response = CoroutineResult.safeApiCall {
          it.user.getTestAB(
            TestABRequest(
              "foryou_explore_precedence",
            )
          )
        }

        // id stays null if the call fails or returns a value other than 0 or 1. Home then gets a
        // null "id" argument.
        var id: String? = null
        when (response) {
          is CoroutineResult.Success -> {
            when (response.data?.testAbUserValueStruct?.value) {
              0 -> id = HomeFragment.HomeScreen.FORYOU.getString()
              1 -> id = HomeFragment.HomeScreen.EXPLORE.getString()
            }
          }
          else -> {}
        }

        val bundle = bundleOf(
          "id" to id
        )
        navController?.navigate(R.id.action_splashFragment_to_homeFragment, bundle)
      }
    }
  }

  private fun showForceUpdate() {
    baseDialog = BaseDialog
      .Builder(activity)
      .setTitle(getString(R.string.fragment_splash_force_update_title))
      .setText(getString(R.string.fragment_splash_force_update_text))
      .setBtnText(getString(R.string.fragment_splash_force_update_button))
      .build()

    baseDialog?.setClickListener {
      val activity = activity ?: return@setClickListener
      activity.goToGooglePlay()
    }

    // Dismissing the forced dialog reopens it, so the only way out is its button to Google Play.
    baseDialog?.setOnDismissListener {
      showForceUpdate()
    }

    baseDialog?.show()
  }

  private fun showUpdate() {
    baseDialog = BaseDialog
      .Builder(activity)
      .setTitle(getString(R.string.fragment_splash_update_title))
      .setText(getString(R.string.fragment_splash_update_text))
      .setBtnText(getString(R.string.fragment_splash_update_button))
      .build()

    baseDialog?.setClickListener {
      val activity = activity ?: return@setClickListener
      activity.goToGooglePlay()
    }

    baseDialog?.setOnDismissListener {
      showMain()
    }

    baseDialog?.show()
  }
}
