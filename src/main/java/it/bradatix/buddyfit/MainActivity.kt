package it.bradatix.buddyfit

import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.managers.subscription.SubscriptionFacade
import it.bradatix.buddyfit.navigation.base.BaseActivity

import javax.inject.Inject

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
    }
}
