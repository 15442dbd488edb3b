package it.bradatix.buddyfit.navigation.arriving

import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.navigation.base.BaseFragment

/** A screen the Hilt component names and no code reaches: the plain base screen. */
@AndroidEntryPoint(BaseFragment::class)
class ArrivingFragment : Hilt_ArrivingFragment()
