/*
 * Confirms and performs account deletion in two steps. The delete button logs a tracking event
 * through the parent BaseFragment and opens a BaseDialog, and only that dialog's button calls
 * delete. delete logs a second event and sends a DeleteRequest through the repository's user. The
 * dialog is kept in a field so onDestroy can dismiss it if the sheet goes away while it is open.
 * On success the parent AboutFragment navigates to the start screen; any other result shows a
 * short toast.
 */
package it.bradatix.buddyfit.navigation.settings.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.requests.DeleteRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch

class DeleteAccountBottomSheet : BaseBottomSheet()  {

    private var baseDialog: BaseDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.bottom_sheet_delete_account, container, false)
        return view
    }

    override fun onDestroy() {
        baseDialog?.dismiss()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.remainButton).setSafeOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.deleteButton).setSafeOnClickListener {
            (parentFragment as? BaseFragment)?.setEvent(TrackingEvent.Companion.Retention.delete_account)
            showDialog()
        }
    }

    private fun showDialog() {
        baseDialog = BaseDialog.Builder(activity)
            .setTitle(getString(R.string.dialog_delete_account_title))
            .setText(getString(R.string.dialog_delete_account_text))
            .setBtnText(getString(R.string.dialog_delete_account_button))
            .build()

        // The dialog is dismissed before the request starts, so it is not on screen while the
        // request is in flight.
        baseDialog?.setClickListener {
            baseDialog?.dismiss()
            delete()
        }
        baseDialog?.show()
    }

    private fun delete() {
        (parentFragment as? BaseFragment)?.setEvent(TrackingEvent.Companion.Retention.delete_account_confirmed)
        val request = DeleteRequest(true)
        // If repository or its user is null, nothing is sent and no error is shown.
        repository?.user?.let { user ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Only a Success result navigates; every other outcome falls through to the toast.
                // The coroutine is tied to the view lifecycle, so it is cancelled if the sheet's
                // view is destroyed before the call returns.
                when (CoroutineResult.safeApiCall { user.deleteAccount(request) }) {
                    is CoroutineResult.Success -> {
                        (parentFragment as? AboutFragment)?.showStart()
                    }
                    else -> {
                        Toast.makeText(context, "Error during account delete", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }
}
