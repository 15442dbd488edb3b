/*
 * Reads the "style" argument and hands the products container to a PaywallPurchase, which loads
 * the plans and builds one SubscriptionItemView for each, coloured by that style. The close button
 * dismisses the sheet, and the buy button buys the selected plan. The billing facade is released
 * in onDestroy, before the fragment itself is destroyed.
 */
package it.bradatix.buddyfit.navigation.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.subscription.SubscriptionFacade
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import javax.inject.Inject

/**
 * The paywall: the plans the backend offers, one selectable row each, and the buy button that
 * starts the store purchase of the selected plan. The argument "style" (a Style name) picks the
 * colours.
 */
@AndroidEntryPoint(BaseBottomSheet::class)
class PaywallBottomSheet : Hilt_PaywallBottomSheet() {

    /**
     * The "style" argument must be one of these exact constant names.
     */
    enum class Style { Workouts, Mindfulness }

    @Inject
    lateinit var subscription: SubscriptionFacade

    private val purchase by lazy { PaywallPurchase(this, subscription) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_paywall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument falls back to Workouts; an unknown name makes valueOf throw
        // IllegalArgumentException.
        val style = arguments?.getString("style")?.let { Style.valueOf(it) } ?: Style.Workouts
        view.findViewById<MaterialButton>(R.id.close)?.setSafeOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.button)?.setSafeOnClickListener { purchase.buy() }
        // Every row gets the same style. The other two lambdas set a row's selection and install
        // its listener.
        purchase.load(view.findViewById(R.id.products), { SubscriptionItemView(requireContext()).apply { layoutWith(it, style) } }, { isItemSelected = it }, { onStateChanged = it })
    }

    /**
     * The facade is released before super tears the fragment down.
     */
    override fun onDestroy() {
        subscription.onDestroy()
        super.onDestroy()
    }
}
