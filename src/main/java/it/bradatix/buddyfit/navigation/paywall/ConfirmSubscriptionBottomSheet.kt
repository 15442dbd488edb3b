/*
 * A bottom sheet that confirms a subscription. It inflates a fixed layout, closes itself when its
 * button is tapped, and forwards every dismissal to the optional onDismiss callback. showRestore
 * can switch it to a restore message once its view exists.
 */
package it.bradatix.buddyfit.navigation.paywall

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class ConfirmSubscriptionBottomSheet : BaseBottomSheet() {

    /**
     * Runs after the dialog closes, whether through the button or any other dismissal.
     */
    var onDismiss : (() -> Unit)? = null

    fun getUser(): User? {
        return this.repository?.user?.user
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_confirm_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.button)?.setSafeOnClickListener {
            this.dismiss()
        }
    }

    /**
     * Turns the sheet into a restore message by changing its title and hiding two views;
     * requireView throws unless the view was created, so call this only after onViewCreated.
     */
    fun showRestore() {
        requireView().findViewById<TextView>(R.id.emptyTitle)?.text = getString(R.string.subscription_restore)
        requireView().findViewById<TextView>(R.id.text)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.buon)?.visibility = View.GONE
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.onDismiss?.invoke()
    }
}
