package it.bradatix.buddyfit.navigation.trainer

import it.bradatix.buddyfit.navigation.base.BaseFragment

/**
 * Base of the detail screens reached from the app's lists.
 */
open class NavigationFragment(layoutId: Int = 0) : BaseFragment(layoutId)
