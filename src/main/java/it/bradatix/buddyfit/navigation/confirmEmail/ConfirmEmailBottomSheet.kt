/*
 * Shows a bottom sheet with the pending new email address and a button that resends it by
 * submitting a profile update that carries that address. A successful update replaces the cached
 * user and dismisses the sheet. Errors are swallowed and leave the sheet open. Both dismiss() and
 * a cancel set the confirmEmail flag in the stored dismisses, so the flag records that the sheet
 * was closed, not that the email was confirmed.
 */
package it.bradatix.buddyfit.navigation.confirmEmail

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Dismisses
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class ConfirmEmailBottomSheet : BaseBottomSheet() {
    /**
     * Read again on each access, so it always reflects the cached user at that moment; it is null
     * when the repository or user is absent.
     */
    val user: User?
        get() = repository?.user?.user

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_confirm_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows newEmail, the address awaiting confirmation; a null value leaves the text empty.
        requireView().findViewById<TextView>(R.id.emailView)?.text = user?.attributes?.newEmail
        requireView().findViewById<MaterialButton>(R.id.button)?.setSafeOnClickListener {
            resend()
        }
    }

    private fun resend() {
        UpdateProfileRequest().let { request ->
            request.email = repository?.user?.user?.attributes?.newEmail
            log(request)
            // If the repository or user is null, no request is sent and the sheet stays open.
            repository?.user?.update(request)?.let { updateUserObservable ->
                compositeDisposable.add(
                    updateUserObservable.subscribe(
                        {
                            // Store the returned user so later reads of user see the updated
                            // version.
                            repository?.user?.user = it
                            dismiss()
                        }, {}
                    )
                )
            }
        }
    }

    override fun dismiss() {
        rememberDismissed()
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Swipe, back and outside taps cancel without calling dismiss(), so record the flag here too
        rememberDismissed()
    }

    // Remember that the user has dismissed the confirm-email sheet
    private fun rememberDismissed() {
        // Reuses the stored dismisses when present so its other flags are kept; a fresh Dismisses
        // is made only when none is stored, and the write-back below persists it.
        val dismisses = repository?.core?.dismisses ?: Dismisses()
        dismisses.confirmEmail = true
        repository?.core?.dismisses = dismisses
    }
}
