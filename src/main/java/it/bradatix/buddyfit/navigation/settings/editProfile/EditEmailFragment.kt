/*
 * Lets the user change the account email: the field starts with the stored address and is locked
 * when the user has linked social accounts. A text watcher sends every edit to checkEmail, which
 * first validates it locally and then asks the server about it, and only a positive answer enables
 * the button. The button opens a confirmation dialog whose OK sends the update. On success the
 * returned user replaces the repository's copy and a second dialog shows the new address. Its OK
 * navigates back, and all subscriptions are held in compositeDisposable.
 */
package it.bradatix.buddyfit.navigation.settings.editProfile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.fewlaps.quitnowemailsuggester.EmailSuggester

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.CheckEmailRequest
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.UserExistsData
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.showKeyboard
import it.bradatix.buddyfit.utilities.layouts.StateButton
import it.bradatix.buddyfit.utilities.validator.Validator

class EditEmailFragment : BaseFragment(R.layout.fragment_edit_email) {
    private val suggester = EmailSuggester()
    /**
     * Last text passed to checkEmail; onUserExistsFinished reads it for the typo suggestion, so it
     * always belongs to the newest check.
     */
    private var email: String? = null
    private var validator: Validator = Validator()
    /**
     * Handle of the pending server check, kept so the next keystroke can drop it before starting
     * another.
     */
    private var checkDisposable: Disposable? = null
    /**
     * Read through the repository on each access, so once onUserProfileUpdateFinished stores the
     * updated user, comparisons use the new address.
     */
    private val user: User?
        get() = repository?.user?.user

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)
        view.findViewById<LinearLayout>(R.id.back)?.setSafeOnClickListener { onBackPressed() }
        // The dialog gets the field's text at click time, not a copy saved during checking.
        view.findViewById<StateButton>(R.id.button)?.setSafeOnClickListener {
            showConfirmationDialog(
                requireView().findViewById<EditText>(R.id.edit_email_et)?.text?.toString()
            )
        }

        //edit texts
        view.findViewById<EditText>(R.id.edit_email_et)?.let { showKeyboard(it) }
        // Hides the keyboard when focus leaves the field.
        view.findViewById<EditText>(R.id.edit_email_et)?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) hideKeyboard(
                v
            )
        }
        view.findViewById<EditText>(R.id.edit_email_et)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                log(requireView().findViewById<EditText>(R.id.edit_email_et)?.text?.toString())
                // Runs on every change, including the setText in setEmail at the end of
                // onViewCreated.
                checkEmail(requireView().findViewById<EditText>(R.id.edit_email_et)?.text?.toString())
            }
        })
        // The button starts inactive, and only a true status in onUserExistsFinished turns it on.
        disableButton()

        //set previous data
        val email = user?.attributes?.email
        // True when the social account list is null or empty; only then can the field be edited.
        val nonSocialAccount = user?.relationships?.socialAccounts.isNullOrEmpty()
        // The prefilled text equals the stored email, so the watcher's checkEmail takes the
        // unchanged branch and the button stays off.
        setEmail(email, nonSocialAccount)
    }

    private fun setEmailApi(email: String?) {
        setShowProgressSpinner(true)
        val updateProfileRequest = UpdateProfileRequest()
        updateProfileRequest.email = email
        repository?.user?.update(updateProfileRequest)?.let {
            compositeDisposable.add(it.subscribe({ user: User? ->
                onUserProfileUpdateFinished(
                    user
                )
            }) {
                // A failed update offers the same address again.
                setShowProgressSpinner(false)
                showNetworkError { setEmailApi(email) }
            })
        }
    }

    private fun onUserProfileUpdateFinished(user: User?) {
        repository?.user?.user = user
        setShowProgressSpinner(false)
        // Shows attributes.newEmail from the server's response rather than the typed text.
        showCheckEmailDialog(user?.attributes?.newEmail)
    }

    private fun checkEmail(email: String?) {
        this.email = email
        // CompositeDisposable.remove also disposes the subscription, so a stale answer cannot
        // overwrite the state for newer input.
        checkDisposable?.let { compositeDisposable.remove(it) }
        checkDisposable = null
        // Order of cases: blank clears the error, malformed shows an error, unchanged clears the
        // error, and all three keep the button off. Only a new well-formed address reaches the
        // server.
        if (email.isNullOrBlank()) {
            disableButton()
            showError(null)
        } else if (!validator.isEmailValid(email)) {
            showError(getString(R.string.fragment_edit_email_error))
            disableButton()
        } else if (email == user?.attributes?.email) {
            disableButton()
            showError(null)
        } else repository?.apis?.auth?.checkEmail(CheckEmailRequest(email))?.let {
            compositeDisposable.add(
                it.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe({ apiBody: ApiBody<*> -> this.onUserExistsFinished(apiBody as ApiBody<UserExistsData>) }
                    ) { throwable -> this.onUserExistsFailure() }.also { d -> checkDisposable = d })
        }
    }

    private fun onUserExistsFinished(apiBody: ApiBody<UserExistsData>?) {
        // A true status is the only path that enables the button; false or a null body goes to
        // onUserExistsFailure.
        if (apiBody?.status == true) {
            // Any exception from the suggester counts as no suggestion.
            val s = try {
                suggester.getSuggestedEmail(email)
            } catch (e: Exception) {
                null
            }
            // The hint is advisory: when the suggester proposes a different address, "Typo: …" is
            // shown but the button is still enabled.
            if (!s.isNullOrBlank() && s != email) {
                showError("Typo: $s")
            } else showError(null)
            enableButton()
        } else onUserExistsFailure()
    }

    private fun onUserExistsFailure() {
        showError(getString(R.string.fragment_edit_email_error2))
        disableButton()
        // Hides the spinner as well, although the check itself never shows one.
        setShowProgressSpinner(false)
    }

    private fun setEmail(email: String?, isEditable: Boolean) {
        requireView().findViewById<EditText>(R.id.edit_email_et)?.setText(email)
        requireView().findViewById<EditText>(R.id.edit_email_et)?.isEnabled = isEditable
    }

    /**
     * A null error clears the message and restores the gray tint and regular font, while any text
     * switches to the grapeFruit tint and bold font. Styling is skipped when the fragment has no
     * context.
     */
    private fun showError(error: String?) {
        requireView().findViewById<TextView>(R.id.edit_email_tv_error)?.text = error
        context?.let {
            if (error != null) {
                requireView().findViewById<EditText>(R.id.edit_email_et)?.backgroundTintList =
                    ContextCompat.getColorStateList(it, R.color.grapeFruit)
                val typeface = ResourcesCompat.getFont(it, R.font.gilroy_bold)
                requireView().findViewById<EditText>(R.id.edit_email_et)?.typeface = typeface
            } else {
                requireView().findViewById<EditText>(R.id.edit_email_et)?.backgroundTintList =
                    ContextCompat.getColorStateList(it, R.color.gray2a)
                val typeface = ResourcesCompat.getFont(it, R.font.gilroy_regular)
                requireView().findViewById<EditText>(R.id.edit_email_et)?.typeface = typeface
            }
        }
    }

    /**
     * Enable and disable differ only in isActive and in the color applied to text and icon,
     * primary versus lightWhite50.
     */
    private fun enableButton() {
        requireView().findViewById<StateButton>(R.id.button)?.isActive = true
        requireView().findViewById<StateButton>(R.id.button)
            ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
        requireView().findViewById<StateButton>(R.id.button)?.setIconTint(
            ContextCompat.getColorStateList(requireContext(), R.color.primary)
        )
    }

    private fun disableButton() {
        requireView().findViewById<StateButton>(R.id.button)?.isActive = false
        requireView().findViewById<StateButton>(R.id.button)
            ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite50))
        requireView().findViewById<StateButton>(R.id.button)?.setIconTint(
            ContextCompat.getColorStateList(requireContext(), R.color.lightWhite50)
        )
    }

    private fun showConfirmationDialog(email: String?) {
        // If the builder returns null, nothing is shown and no update can be sent.
        val dialog = BaseDialog.Builder(activity)
            .setTitle("Confirm Email")
            .setText(email)
            .setBtnText("Ok Conferma")
            .build() ?: return
        dialog.setClickListener { v: View ->
            setEmailApi(email)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showCheckEmailDialog(email: String?) {
        val dialog = BaseDialog.Builder(activity)
            .setTitle("Check and Confirm Email")
            .setText(email)
            .setBtnText("Ok")
            .build() ?: return
        dialog.setClickListener { v: View ->
            onBackPressed()
            dialog.dismiss()
        }
        dialog.show()
    }
}
