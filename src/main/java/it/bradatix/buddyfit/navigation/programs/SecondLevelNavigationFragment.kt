package it.bradatix.buddyfit.navigation.programs

import android.os.Bundle
import android.view.View
import it.bradatix.buddyfit.navigation.base.BaseFragment

/**
 * A screen one level below a home tab (the programs list): the system back button runs
 * [onBackPressed], like the screen's own back button.
 */
open class SecondLevelNavigationFragment(layoutId: Int = 0) : BaseFragment(layoutId) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBackPressedCallback?.isEnabled = true
    }
}
