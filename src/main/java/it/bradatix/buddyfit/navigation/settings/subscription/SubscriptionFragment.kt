/*
 * Shows the user's subscription in settings: the premium end date from the cached user, plus
 * price, plan length and management options from a subscription status request. onViewCreated
 * wires the click handlers, starts the request and fills in the date. When the request emits,
 * assigning the subscription property triggers showSubscription, which picks one of three panel
 * layouts. Payment, reset and confirmed cancellation all open the Play Store subscriptions page.
 * The date label is written by both showUser and showGoogleInactive, so whichever runs last
 * decides its text.
 */
package it.bradatix.buddyfit.navigation.settings.subscription

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.SubscriptionStatusData
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.settings.subscription.cancel.CancelSubscriptionBottomSheet
import it.bradatix.buddyfit.utilities.extensions.getCurrentLocale
import it.bradatix.buddyfit.utilities.extensions.goToUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.text.SimpleDateFormat
import java.util.Locale
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class SubscriptionFragment : BaseFragment(R.layout.fragment_subscription) {

    /**
     * Every assignment, including null, passes through showSubscription, so setting this field
     * redraws the subscription views.
     */
    private var subscription: SubscriptionStatusData? = null
        set(value) {
            field = value
            showSubscription(value)
        }

    private var cancelSubscriptionBottomSheet: CancelSubscriptionBottomSheet? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.lightBg)
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<ScrollView>(R.id.scrollview))

        requireView().findViewById<MaterialButton>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }

        // Payment and reset rows lead to the same billing page; which one is visible depends on
        // the renewal state chosen in showSubscription.
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_payment)?.setSafeOnClickListener {
            goToBilling()
        }
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_cancel)?.setSafeOnClickListener {
            showCancel()
        }

        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_reset)?.setSafeOnClickListener {
            goToBilling()
        }

        requireView().findViewById<ConstraintLayout>(R.id.settings_subscription_web)?.setSafeOnClickListener {
            activity?.goToUrl("https://app.example")
        }


        repository?.subscription?.getSubscriptionStatus()?.let {
            compositeDisposable.add(
                    it.subscribe({
                        subscription = it?.data
                    }, {
                        // Errors are ignored
                    })
            )
        }

        showUser(repository?.user?.user)
    }

    private fun goToGoogleBilling() {
        activity?.goToUrl("https://play.google.com/store/account/subscriptions")
    }

    private fun cancel() {
        goToGoogleBilling()
    }

    private fun goToBilling() {
        goToGoogleBilling()
    }

    /**
     * Formats the premium end date as an unpadded day, the full month name and a four-digit year.
     * It uses the context's locale, or Italian when no context is attached, and a null date clears
     * the label.
     */
    private fun showUser(user: User?) {
        val date = user?.attributes?.livePremiumUntilDate
        val local = context?.getCurrentLocale() ?: Locale.ITALY
        val sdf = SimpleDateFormat("d MMMM yyyy", local)
        requireView().findViewById<TextView>(R.id.date)?.text = if (date != null) sdf.format(date) else null
    }

    private fun showSubscription(subscription: SubscriptionStatusData?) {
        // Only the first subscription in the list is shown; a null or empty list leaves every view
        // untouched.
        subscription?.subscriptions?.firstOrNull()?.let {
            requireView().findViewById<TextView>(R.id.price)?.text = it.price?.let { "€ $it" }
            // Plan lengths of 1, 6 and 12 months have their own titles; any other value, such as 3
            // or null, falls back to the generic title.
            requireView().findViewById<TextView>(R.id.priceTitle)?.text =
                    when (it.months) {
                        1 -> getString(R.string.subscription_one_month)
                        6 -> getString(R.string.subscription_six_month)
                        12 -> getString(R.string.subscription_12_month)
                        else -> getString(R.string.subscription_generic)
                    }
            when {
                // Only provider ANDROID gets Play Store controls: autoRenew false selects the
                // inactive layout, while true or null selects the active one. Any other provider,
                // including null, shows the web panel.
                it.provider == "ANDROID" -> {
                    when (it.autoRenew) {
                        false -> showGoogleInactive()
                        else -> showGoogleActive()
                    }
                }
                else -> showWeb()
            }
        }
    }

    /**
     * Each of the three show methods sets all four panels: active shows payment and cancel,
     * inactive shows only reset, and web shows only the web panel.
     */
    private fun showGoogleActive() {
        requireView().findViewById<ConstraintLayout>(R.id.settings_subscription_web)?.isVisible = false
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_payment)?.isVisible = true
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_cancel)?.isVisible = true
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_reset)?.isVisible = false
    }

    private fun showGoogleInactive() {
        requireView().findViewById<ConstraintLayout>(R.id.settings_subscription_web)?.isVisible = false
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_payment)?.isVisible = false
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_cancel)?.isVisible = false
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_reset)?.isVisible = true
        // Replaces the end date that showUser wrote, so a non-renewing subscription shows the
        // cancelled text in its place.
        requireView().findViewById<TextView>(R.id.date)?.text = getString(R.string.subscription_generic_cancelled)
    }

    private fun showWeb() {
        requireView().findViewById<ConstraintLayout>(R.id.settings_subscription_web)?.isVisible = true
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_payment)?.isVisible = false
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_cancel)?.isVisible = false
        requireView().findViewById<RelativeLayout>(R.id.settings_subscription_reset)?.isVisible = false
    }

    private fun showCancel() {
        // A new sheet is built on each tap; confirming it runs cancel, which opens the Play Store
        // subscriptions page.
        cancelSubscriptionBottomSheet = CancelSubscriptionBottomSheet().apply {
            onConfirm = {
                cancel()
            }
        }
        // The sheet appears only while in the foreground, but the tracking event is sent on every
        // tap either way.
        if (isInForeground()) cancelSubscriptionBottomSheet?.show(childFragmentManager, "CancelSubscriptionBottomSheet")
        setEvent(TrackingEvent.Companion.Profile.profile_sub_cancel_next)
    }

}
