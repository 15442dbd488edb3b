/*
 * Drives a password-recovery screen in which the email field is validated on every edit. Each
 * check toggles the recovery button and an inline error, with a matching field tint and font.
 * Tapping the button sends a reset request through the repository, shows a spinner while it runs,
 * and adds the subscription to compositeDisposable. A non-null response opens a confirmation
 * dialog whose button pops the back stack. A null body or a failed request shows an error under
 * the field.
 */
package it.bradatix.buddyfit.navigation.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.requests.PasswordRecoveryRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.PasswordRecoveryData
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.validator.Validator

import kotlinx.android.synthetic.main.fragment_recovery.*

class PasswordRecoveryFragment : BaseFragment(R.layout.fragment_recovery) {

    private val validator = Validator()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)

        setScreen(ScreenView.forgotPassword)

        back?.setSafeOnClickListener {
            onBackPressed()
        }

        recovery_btn?.setSafeOnClickListener {
            onRecoveryClick()
        }
        // The button starts inactive because afterTextChanged only fires after the user edits the
        // field, so an untouched field never enables it.
        disableButton()
        recovery_et_email?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkEmail(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Losing focus hides the keyboard; gaining focus leaves it alone.
        recovery_et_email?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                hideKeyboard(v)
            }
        }
    }

    // A valid email makes the button active and clears the error; an invalid one makes it inactive
    // and shows the error string. A null Editable passes null to the validator.
    private fun checkEmail(email: String?) {
        if (!validator.isEmailValid(email)) {
            disableButton()
            showEmailError(getString(R.string.fragment_recovery_email_error2))
        } else {
            enableButton()
            showEmailError(null)
        }
    }

    private fun onRecoveryClick() {
        // The request carries the field's current text, or null if the view or its text is
        // missing.
        passwordRecovery(PasswordRecoveryRequest(recovery_et_email?.text?.toString()))
    }

    private fun passwordRecovery(passwordRecoveryRequest: PasswordRecoveryRequest) {
        // With no repository or auth, the method returns before the spinner is shown, so the click
        // has no effect.
        val request = repository?.auth?.resetPassword(passwordRecoveryRequest) ?: return
        setShowProgressSpinner(true)
        // The first lambda handles a result and the second any error, and both hide the spinner.
        // Holding the disposable in compositeDisposable ties it to whatever clears that container.
        compositeDisposable.add(
            request.subscribe({ onAuthPasswordRecoveryFinished(it) }) { onAuthPasswordRecoveryFailure() }
        )
    }

    // The error text is set even when detached, but the tint and font changes are skipped without
    // a context, since requireContext would throw.
    private fun showEmailError(error: String?) {
        recovery_tv_email_error?.text = error
        if (context == null) {
            return
        }
        if (error != null) {
            recovery_et_email?.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.grapeFruit)
            val font = ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)
            recovery_et_email?.typeface = font
        } else {
            recovery_et_email?.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            val font = ResourcesCompat.getFont(requireContext(), R.font.gilroy_regular)
            recovery_et_email?.typeface = font
        }
    }

    private fun showLogin() {
        navController?.popBackStack()
    }

    private fun showDialog() {
        // The dialog text formats recovery_dialog with the entered email; build may return null,
        // hence the safe calls below.
        val dialog = BaseDialog.Builder(activity)
            .setTitle(getString(R.string.recovery_tv_title))
            .setText(
                getString(
                    R.string.recovery_dialog,
                    recovery_et_email?.text
                )
            )
            .setBtnText("Ok")
            .build()
        // Closing the dialog also pops the back stack, leaving this screen.
        dialog?.setClickListener {
            dialog?.dismiss()
            showLogin()
        }
        dialog?.show()
    }

    private fun disableButton() {
        recovery_btn?.isActive = false
    }

    private fun enableButton() {
        recovery_btn?.isActive = true
    }

    private fun onAuthPasswordRecoveryFinished(apiBody: ApiBody<PasswordRecoveryData>?) {
        setShowProgressSpinner(false)
        // A null body counts as failure and shows the literal text "error"; a non-null body clears
        // the field error.
        if (apiBody != null) {
            showDialog()
            showEmailError(null)

        } else {
            showEmailError("error")

        }
    }

    // A request error shows the recovery error string, and the button state stays as it was.
    private fun onAuthPasswordRecoveryFailure() {
        setShowProgressSpinner(false)
        showEmailError(getString(R.string.fragment_recovery_email_error))
    }

}
