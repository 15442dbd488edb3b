/*
 * Builds the settings screen: each row gets a click handler that navigates, opens a bottom sheet,
 * opens help or an outside screen, or logs out, and the status labels are filled in when the view
 * is created. The live status label is written twice. First it is set from the cached user's live
 * flag. Then it is overwritten by the subscription status request once that request succeeds or
 * fails. The manage and subscribe buttons are chosen only from the cached user, never from the
 * request's result.
 */
package it.bradatix.buddyfit.navigation.settings

import android.os.Bundle
import android.view.View
import androidx.core.app.NotificationManagerCompat
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.BuildConfig
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.SubscriptionStatusData
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.settings.language.AppLanguagesBottomSheet
import it.bradatix.buddyfit.utilities.extensions.goToGooglePlay
import it.bradatix.buddyfit.utilities.extensions.goToNotification
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.layouts.share.ShareBottomSheet
import kotlinx.android.synthetic.main.fragment_settings.view.*
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

@AndroidEntryPoint(BaseFragment::class)
class SettingsFragment : Hilt_SettingsFragment(R.layout.fragment_settings) {
    /**
     * Set in onViewCreated before checkLivePremium reads it, so checkLivePremium has to stay after
     * that assignment.
     */
    private var user: User? = null
    private var shareBottomSheet: ShareBottomSheet? = null
    private var baseDialog: BaseDialog? = null
    private var appLanguagesBottomSheet: AppLanguagesBottomSheet? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.lightBg)
        OverScrollDecoratorHelper.setUpOverScroll(requireView().scrollview)

        requireView().settings_edit_profile?.setSafeOnClickListener { showEditProfile() }
        requireView().settings_help?.setSafeOnClickListener { showHelp() }
        requireView().help?.setSafeOnClickListener { showHelp() }
        requireView().settings_about?.setSafeOnClickListener { showAbout() }
        requireView().settings_logout?.setSafeOnClickListener { logout() }
        requireView().settings_app_languages?.setSafeOnClickListener { showAppLanguages() }
        requireView().settings_live_manage_subscription?.setSafeOnClickListener { goToSubscription() }
        requireView().settings_live_subscribe?.setSafeOnClickListener { showPaywallBottomSheet() }
        requireView().settings_invite_friend?.setSafeOnClickListener { showInviteFriend() }

        // The store name depends on the build flavor
        val textBuilder = getString(R.string.settings_review, BuildConfig.FLAVOR.takeIf { it == "huawei" }?.let { "AppGallery" } ?: "Google Play Store")
        // The builder above names AppGallery only when the flavor is exactly "huawei"; every other
        // flavor gets "Google Play Store".
        requireView().settings_review_label.text = textBuilder
        requireView().settings_review?.setSafeOnClickListener {
            showAppReview()
        }
        requireView().settings_notification?.setSafeOnClickListener {
            activity?.goToNotification()
            // The event is logged even when activity is null and no screen was opened.
            setEvent(TrackingEvent.Companion.Profile.profile_notifications)
        }
        requireView().back?.setSafeOnClickListener { superOnBackPressed() }

        // The null-safe chain leaves user null when the repository or its user holder is missing,
        // and then every later check treats the user as not live.
        user = repository?.user?.user
        showUser(user)
        showNotificationStatus()
        // With no repository or no subscription source, no request is made and the label keeps the
        // text showUser set.
        repository?.subscription?.getSubscriptionStatus()?.let {
            compositeDisposable.add(
                it.subscribe(
                    { response ->
                        showSubscription(response?.data as SubscriptionStatusData?)
                    },
                    { _ ->
                        showSubscription(null)
                    }
                )
            )
        }
        // Runs right after the request is subscribed, without waiting for it, so button visibility
        // rests on the cached user flag alone.
        checkLivePremium()
    }

    private fun checkLivePremium() {
        // Comparing with true makes a null user, null attributes or a null flag all count as not
        // live premium.
        val isUserLivePremium = user?.attributes?.isLiveActive == true
        setLivePremium(isUserLivePremium)
    }

    private fun logout() {
        // Logs out first, then navigates to the start screen.
        repository?.auth?.logout()
        showStart()
    }

    override fun onDestroy() {
        baseDialog?.dismiss()
        super.onDestroy()
    }

    private fun goToSubscription() {
        navController?.navigate(R.id.action_settingsFragment_to_subscriptionFragment)
    }

    private fun showEditProfile() {
        navController?.navigate(R.id.action_settingsFragment_to_editProfileFragment)
    }

    private fun showHelp() {
        showZendeskHelp()
    }

    private fun showAbout() {
        setEvent(TrackingEvent.Companion.Retention.about_buddyfit_btn)
        navController?.navigate(R.id.action_settingsFragment_to_aboutFragment)
    }

    /**
     * Order matters: trial is tested first, so a trial that is also live shows the trial text. For
     * example, with isTrial false, isLiveActive true and a first subscription of 6 months, the
     * 6-month text is shown. With 3 months, an empty list or null months, the generic subscribed
     * text is shown. Only the first subscription in the list is looked at.
     */
    private fun showSubscription(subscription: SubscriptionStatusData?) {
        requireView().settings_live_status_tv?.text = when {
            subscription?.subscriptionStatus?.isTrial == true -> {
                getString(R.string.fragment_setting_status_trial)
            }
            subscription?.subscriptionStatus?.isLiveActive != true -> {
                getString(R.string.fragment_setting_status_no_sub)
            }
            else -> {
                when (subscription?.subscriptions?.firstOrNull()?.months) {
                    1 -> getString(R.string.fragment_setting_status_one_month)
                    6 -> getString(R.string.fragment_setting_status_6_month)
                    12 -> getString(R.string.fragment_setting_status_12_month)
                    else -> getString(R.string.fragment_setting_status_sub)
                }
            }
        }
    }

    /**
     * Gives a quick label from cached data before the subscription request returns. It uses the
     * generic subscribed text and never a trial or month-specific text.
     */
    private fun showUser(user: User?) {
        requireView().settings_live_status_tv?.text =
            getString(if (user?.attributes?.isLiveActive == true) R.string.fragment_setting_status_sub else R.string.fragment_setting_status_no_sub)
    }


    private fun showStart() {
        // Removes the "homepage" extra so any later read of this activity's intent no longer finds
        // it after the move to the start screen.
        activity?.intent?.removeExtra("homepage")
        navController?.navigate(R.id.action_settingsFragment_to_startFragment)
    }

    private fun setLivePremium(isPremium: Boolean) {
        // The two buttons are always shown opposite to each other: exactly one of manage and
        // subscribe is visible.
        requireView().settings_live_manage_subscription?.visibility = if (isPremium) View.VISIBLE else View.GONE
        requireView().settings_live_subscribe?.visibility = if (isPremium) View.GONE else View.VISIBLE
    }


    /**
     * A new sheet is made on each tap. The same invite message goes under all four share keys, so
     * every channel shares identical text.
     */
    private fun showInviteFriend() {
        shareBottomSheet = ShareBottomSheet()
        shareBottomSheet?.arguments = Bundle().apply {
            putString(
                "whatsapp",
                getString(R.string.bottom_sheet_invite_friend_message)
            )
            putString(
                "telegram",
                getString(R.string.bottom_sheet_invite_friend_message)
            )
            putString(
                "instagram",
                getString(R.string.bottom_sheet_invite_friend_message)
            )
            putString(
                "facebook",
                getString(R.string.bottom_sheet_invite_friend_message)
            )
        }
        shareBottomSheet?.setTitle(getString(R.string.bottom_sheet_invite_friend_titile))
        shareBottomSheet?.setText(getString(R.string.bottom_sheet_invite_friend_text))
        // The sheet appears only while the fragment is in the foreground, but the tracking event
        // below is sent either way.
        if (isInForeground()) shareBottomSheet?.show(childFragmentManager, "ShareBottomSheet")
        setEvent(TrackingEvent.Companion.Profile.profile_settings_invite_friend)
    }

    private fun showAppLanguages() {
        // Each tap creates and shows a new sheet under the same tag, and the field keeps only the
        // latest one.
        appLanguagesBottomSheet = AppLanguagesBottomSheet()
        appLanguagesBottomSheet?.show(
            childFragmentManager,
            "AppLanguagesBottomSheet"
        )
    }

    private fun showAppReview() {
        activity?.goToGooglePlay()
    }

    private fun showNotificationStatus() {
        // The context check short-circuits to false before requireContext, which would throw if no
        // context were attached.
        val isEnabled = context != null && NotificationManagerCompat.from(requireContext())
            .areNotificationsEnabled()
        requireView().settings_notification_tv?.text = getString(if (isEnabled) R.string.on else R.string.off)
        // Runs on every view creation, so a tracking event with "on" or "off" is sent each time
        // the screen is shown.
        setEvent(TrackingEvent.Companion.Profile.profileNotification(isEnabled.let { if (it) "on" else "off" }))
    }
}
