/*
 * Runs the email and password sign-in screen. Text watchers check each field as it changes and
 * keep two flags that decide whether the login button is active. A click builds a LoginRequest and
 * sends it through the repository's auth API on an io thread, with results handled on the main
 * thread. On success the response data goes to repository.auth.loginProcedure and InitProcedure
 * starts with this fragment as its listener. Its callbacks either navigate home or, when init
 * fails and no user is logged in, show a retry dialog that restarts init.
 */
package it.bradatix.buddyfit.navigation.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.requests.LoginRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.LoginData
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.init.InitProcedure
import it.bradatix.buddyfit.utilities.init.InitProcedureListener
import it.bradatix.buddyfit.utilities.layouts.StateButton
import it.bradatix.buddyfit.utilities.validator.Validator

class LoginFragment : BaseFragment(R.layout.fragment_login), InitProcedureListener {
    private val validator = Validator()
    /**
     * Kept as a field so onDestroy can dismiss a retry dialog that is still showing.
     */
    private var baseDialog: BaseDialog? = null
    /**
     * Both flags start false, and only the text watchers change them, so the button stays inactive
     * until both fields have been edited into valid values.
     */
    private var isEmailValid: Boolean = false
    private var isPasswordValid: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)
        setScreen(ScreenView.signin)
        requireView().findViewById<StateButton>(R.id.login_btn)?.setSafeOnClickListener { onLoginClick() }
        requireView().findViewById<TextView>(R.id.login_tv_recovery)?.increaseHitArea(10)
        requireView().findViewById<TextView>(R.id.login_tv_recovery)?.setSafeOnClickListener {
            goToRecovery()
        }
        requireView().findViewById<LinearLayout>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }
        // Matches the initial false flags, since the watchers run only after a text change.
        disableButton()
        requireView().findViewById<EditText>(R.id.login_et_email)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(p0: Editable?) {
                checkEmail(p0?.toString())
            }
        })
        requireView().findViewById<EditText>(R.id.login_et_password)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(p0: Editable?) {
                checkPassword(p0?.toString())
            }
        })
        // The error label is hidden while its field has focus and shown again on leaving it. Its
        // text comes from showEmailError, so an empty message shows nothing.
        requireView().findViewById<EditText>(R.id.login_et_email)?.setOnFocusChangeListener { viewItem, hasFocus ->
            requireView().findViewById<TextView>(R.id.login_tv_email_error)?.visibility =
                if (hasFocus) View.INVISIBLE else View.VISIBLE
            if (!hasFocus)
                hideKeyboard(viewItem)
        }
        requireView().findViewById<EditText>(R.id.login_et_password)?.setOnFocusChangeListener { viewItem, hasFocus ->
            requireView().findViewById<TextView>(R.id.login_tv_password_error)?.visibility =
                if (hasFocus) View.INVISIBLE else View.VISIBLE
            if (!hasFocus)
                hideKeyboard(viewItem)
        }
    }

    private fun login(loginRequest: LoginRequest) {
        // The spinner turns on and the button is deactivated while the request is in flight.
        setShowProgressSpinner(true)
        disableButton()
        // subscribeOn puts the upstream work on the io scheduler wherever it sits in the chain.
        // observeOn delivers both callbacks on the main thread so they can touch views. The
        // subscription is held in compositeDisposable.
        repository?.apis?.auth?.login(loginRequest)?.let { observable ->
            compositeDisposable.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        onAuthLoginFinished(it)
                    },
                    {
                        onAuthLoginFailure()
                    }
                )
            )
        }
    }

    /**
     * The spinner is left on here. It stays on until InitProcedure reports back, and only
     * onInitFailed turns it off.
     */
    private fun onAuthLoginFinished(apiBody: ApiBody<LoginData>?) {
        setEvent(TrackingEvent.Companion.Splash.splash_log_success)
        setFacebookEventLogin()
        repository?.auth?.loginProcedure(apiBody?.data)
        startInit()
    }

    private fun onAuthLoginFailure() {
        setShowProgressSpinner(false)
        // Every error from the login call, whatever its cause, shows the same password message.
        showPasswordError(getString(R.string.fragment_login_password_error))
    }

    private fun checkEmail(email: String?) {
        if (!validator.isEmailValid(email)) {
            isEmailValid = false
            showEmailError(getString(R.string.fragment_login_email_error))
        } else {
            isEmailValid = true
            showEmailError(null)
        }
        checkButtonState()
    }

    private fun checkPassword(password: String?) {
        // Any non-blank text counts as valid, with no length rule. For example, "   " gives false
        // and "a" gives true.
        isPasswordValid = !(password.isNullOrBlank())
        // Clears a message left by onAuthLoginFailure as soon as the user edits the password.
        showPasswordError(null)
        checkButtonState()
    }

    /**
     * The button is active only when both flags are true. Editing either field back to invalid
     * deactivates it again.
     */
    private fun checkButtonState() {
        if (isEmailValid && isPasswordValid) {
            enableButton()
        } else {
            disableButton()
        }
    }

    /**
     * The safe cast always succeeds because the class extends BaseFragment. The procedure reports
     * back through onInitFinished or onInitFailed on this listener.
     */
    fun startInit() {
        (this as? BaseFragment)?.let {
            InitProcedure(it, this)
        }
    }

    /**
     * isLoggedIn is not checked, so every successful init goes to the home screen.
     */
    override fun onInitFinished(isLoggedIn: Boolean) {
        goToHome()
    }

    override fun onInitFailed() {
        setShowProgressSpinner(false)
        // A failed init still leads home if the repository reports a logged-in user. Only when it
        // does not is the retry dialog shown.
        if (repository?.auth?.isLoggedIn() != true)
            showConnectionDialog()
        else {
            onInitFinished(true)
        }
    }

    /**
     * Dismissing before super.onDestroy keeps the dialog from outliving the fragment.
     */
    override fun onDestroy() {
        baseDialog?.dismiss()
        super.onDestroy()
    }

    /*
        GUI.
     */
    private fun onLoginClick() {
        // The text is null only when the view is not found. Empty strings still pass the check
        // below.
        val email = requireView().findViewById<EditText>(R.id.login_et_email)?.text?.toString()
        val password = requireView().findViewById<EditText>(R.id.login_et_password)?.text?.toString()
        if (email != null && password != null)
            login(LoginRequest(email, password, null, null))
    }

    private fun goToHome() {
        navController?.navigate(R.id.action_loginFragment_to_homeFragment)
    }

    private fun goToRecovery() {
        navController?.navigate(R.id.action_loginFragment_to_recoveryFragment)
    }

    private fun showEmailError(error: String?) {
        requireView().findViewById<TextView>(R.id.login_tv_email_error)?.text = error
        // The context guard skips restyling when the fragment is detached, and requireContext
        // inside it is then non-null. The email field keeps the regular font in both branches, so
        // only the tint switches between grapeFruit for an error and gray2a otherwise.
        context?.let {
            if (error != null) {
                requireView().findViewById<EditText>(R.id.login_et_email)?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.grapeFruit)
                val font = ResourcesCompat.getFont(requireContext(), R.font.gilroy_regular)
                requireView().findViewById<EditText>(R.id.login_et_email)?.typeface = font
            } else {
                requireView().findViewById<EditText>(R.id.login_et_email)?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
                val font = ResourcesCompat.getFont(requireContext(), R.font.gilroy_regular)
                requireView().findViewById<EditText>(R.id.login_et_email)?.typeface = font
            }
        }
    }

    private fun showPasswordError(error: String?) {
        requireView().findViewById<TextView>(R.id.login_tv_password_error)?.text = error
        context?.let {
            // Unlike the email field, an error here switches the password font to bold, and
            // clearing the error restores regular.
            if (error != null) {
                requireView().findViewById<EditText>(R.id.login_et_password)?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.grapeFruit)
                val font = ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)
                requireView().findViewById<EditText>(R.id.login_et_password)?.typeface = font
            } else {
                requireView().findViewById<EditText>(R.id.login_et_password)?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
                val font = ResourcesCompat.getFont(requireContext(), R.font.gilroy_regular)
                requireView().findViewById<EditText>(R.id.login_et_password)?.typeface = font
            }
        }
    }

    /**
     * The inactive look sets isActive to false, the text to lightWhite50 and the icon tint to
     * gray78. enableButton reverses all three using primary.
     */
    private fun disableButton() {
        requireView().findViewById<StateButton>(R.id.login_btn)?.isActive = false
        requireView().findViewById<StateButton>(R.id.login_btn)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.lightWhite50))
        requireView().findViewById<StateButton>(R.id.login_btn)?.iconTint =
            ContextCompat.getColorStateList(requireContext(), R.color.gray78)
    }

    private fun enableButton() {
        requireView().findViewById<StateButton>(R.id.login_btn)?.isActive = true
        requireView().findViewById<StateButton>(R.id.login_btn)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.primary))
        requireView().findViewById<StateButton>(R.id.login_btn)?.iconTint =
            ContextCompat.getColorStateList(requireContext(), R.color.primary)
    }

    private fun showConnectionDialog() {
        // connectionDialog comes from BaseFragment.
        baseDialog = connectionDialog
        // Retrying turns the spinner back on, runs InitProcedure again and dismisses the dialog,
        // so a further failure shows the dialog again through onInitFailed.
        baseDialog?.setClickListener { _ ->
            setShowProgressSpinner(true)
            startInit()
            baseDialog?.dismiss()
        }
        baseDialog?.show()
    }
}
