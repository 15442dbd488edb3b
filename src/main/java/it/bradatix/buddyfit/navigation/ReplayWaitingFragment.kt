package it.bradatix.buddyfit.navigation

import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.navigation.base.BaseFragment

/** A screen the Hilt component names and no code reaches: the plain base screen. */
@AndroidEntryPoint(BaseFragment::class)
class ReplayWaitingFragment : Hilt_ReplayWaitingFragment()
