/*
 * Runs a multi-step sign-up wizard inside one fragment. `position` indexes into the ordered
 * `screens` list, and every change to it rebuilds the container with the input view for that step.
 * Each step's property setter copies the accepted value into the shared `register` request and
 * advances `position`, while validation callbacks from the input views switch the single shared
 * action button on or off. Reaching the REGISTER step sends the request. A token in the response
 * starts `InitProcedure`, whose listener callbacks either navigate home or offer a retry dialog. A
 * `google_id` argument shortens the list so the email and password steps are skipped, and those
 * fields are prefilled from `google_email`.
 */
package it.bradatix.buddyfit.navigation.auth.register

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.CheckEmailRequest
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.requests.LoginRequest
import it.bradatix.buddyfit.models.requests.RegisterRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.RegisterData
import it.bradatix.buddyfit.models.responses.UserExistsData
import it.bradatix.buddyfit.navigation.auth.register.RegisterFragment.Companion.Screen.*
import it.bradatix.buddyfit.navigation.auth.register.view.RegisterDateView
import it.bradatix.buddyfit.navigation.auth.register.view.RegisterEmailView
import it.bradatix.buddyfit.navigation.auth.register.view.RegisterGenderView
import it.bradatix.buddyfit.navigation.auth.register.view.RegisterNameView
import it.bradatix.buddyfit.navigation.auth.register.view.RegisterPasswordView
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.getApiLanguage
import it.bradatix.buddyfit.utilities.extensions.goToUrl
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.showToast
import it.bradatix.buddyfit.utilities.init.InitProcedure
import it.bradatix.buddyfit.utilities.init.InitProcedureListener
import it.bradatix.buddyfit.utilities.layouts.StateButton
import it.bradatix.buddyfit.utilities.validator.Validator

import java.util.Date

/**
 * Implements `InitProcedureListener` so that `InitProcedure(this, this)` reports back through
 * `onInitFinished` or `onInitFailed` after a successful registration.
 */
class RegisterFragment : BaseFragment(R.layout.fragment_register), InitProcedureListener {

    companion object {
        /**
         * The order of a `screens` list, not this enum's order, decides the step sequence; BACK
         * always sits at index 0 and means leave the wizard.
         */
        enum class Screen { BACK, NAME, EMAIL, PASSWORD, GENDER, DATE, REGISTER }
    }

    private var nameView: RegisterNameView? = null
    private var emailView: RegisterEmailView? = null
    private var passwordView: RegisterPasswordView? = null
    private var genderView: RegisterGenderView? = null
    private var dateView: RegisterDateView? = null
    private var validator: Validator? = null
    /**
     * Holds the full email flow by default; `onViewCreated` replaces it with the shorter social
     * list when a Google id is passed.
     */
    private var screens = listOf(BACK, NAME, EMAIL, PASSWORD, GENDER, DATE, REGISTER)
    // Out-of-range values are clamped to the bounds before the screen is refreshed
    private var position = 1
        set(value) {
            field = when (value) {
                in 0..totalPosition -> value
                in Int.MIN_VALUE until 0 -> 0
                else -> totalPosition
            }
            updateView()
        }
    private val totalPosition
        get() = screens.size

    /**
     * Fills email and both password fields of the request without moving `position`, because the
     * social screen list never shows the email or password steps; a null or blank value leaves the
     * request untouched.
     */
    private var googleEmail: String? = null
        set(value) {
            field = value
            if (!field.isNullOrBlank()) {
                register.email = value
                // The same generated value is copied into `confirmPassword`, so the request
                // carries matching password fields.
                register.password = LoginRequest.generatePassword(8)
                register.confirmPassword = register.password
            }
        }
    /**
     * Only a non-blank value is tracked and advances the wizard, so a blank submission keeps the
     * NAME step on screen; the stored name is also reused in the date step's title.
     */
    private var name: String? = null
        set(value) {
            field = value
            if (!field.isNullOrBlank()) {
                setEvent(TrackingEvent.Companion.Registration.reg_name_btn)
                register.fullName = value
                position++
            }
        }
    /**
     * Reached only from the email button after `emailView` reports valid, so the server existence
     * check has already passed.
     */
    private var email: String? = null
        set(value) {
            field = value
            if (!field.isNullOrBlank()) {
                setEvent(TrackingEvent.Companion.Registration.reg_email_btn)
                register.email = email
                position++
            }
        }
    /**
     * Takes its value from `passwordView.getPassword()` and writes it to both password fields,
     * since the view itself has already checked that the two entries match.
     */
    private var password: String? = null
        set(value) {
            field = value
            if (!field.isNullOrBlank()) {
                setEvent(TrackingEvent.Companion.Registration.reg_password_btn)
                register.password = password
                register.confirmPassword = password
                position++
            }
        }
    /**
     * Unlike the text steps, a blank string still counts as an answer: it advances the wizard and
     * is stored as a null gender in the request, and only null is ignored.
     */
    private var gender: String? = null
        set(value) {
            field = value
            if (value != null) {
                setEvent(TrackingEvent.Companion.Registration.reg_gender_btn)
                register.gender = if (!value.isBlank()) { value } else { null }
                position++
            }
        }
    /**
     * Any non-null date advances; the 18-year minimum is enforced earlier by `checkDate` keeping
     * the button disabled.
     */
    private var date: Date? = null
        set(value) {
            field = value
            if (value != null) {
                setEvent(TrackingEvent.Companion.Registration.reg_birthday_btn)
                register.dateOfBirth = value
                position++
            }
        }
    private var baseDialog: BaseDialog? = null
    /**
     * Single request object mutated by every step and sent unchanged by `register()`; it survives
     * back navigation, so values entered earlier stay filled.
     */
    private val register: RegisterRequest = RegisterRequest()

    /**
     * Wires back handling and chooses the screen list before the first `updateView`, which draws
     * the step at the initial `position` of 1.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)
        view.findViewById<LinearLayout?>(R.id.back)?.setSafeOnClickListener { onBackPressed() }
        // Routes system back presses to `onBackPressed`, which steps the wizard back one screen
        // instead of leaving.
        onBackPressedCallback?.isEnabled = true
        googleEmail = arguments?.getString("google_email")
        // A missing or blank `google_id` selects the full email flow; otherwise the request is
        // marked as a google social account and the list becomes BACK, NAME, GENDER, DATE,
        // REGISTER.
        screens = when (arguments?.getString("google_id").isNullOrBlank()) {
            true -> listOf(BACK, NAME, EMAIL, PASSWORD, GENDER, DATE, REGISTER)
            else -> {
                register.socialAccountId = arguments?.getString("google_id")
                register.socialAccountProvider = "google"
                listOf(BACK, NAME, GENDER, DATE, REGISTER)
            }
        }
        validator = Validator()
        // Falls back to "en_GB" when there is no context or no API language.
        register.lang = context?.getApiLanguage() ?: "en_GB"
        updateView()
    }

    /**
     * Disables the button first, and each `show…` method then decides whether to re-enable it.
     * Name waits for `checkName`, email and password enable it at once and validate on click, and
     * date disables it again until `checkDate` passes.
     */
    private fun updateView() {
        disableButton()
        if (position in screens.indices) {
            when (screens[position]) {
                BACK -> backToStartRegister()
                NAME -> showName(name)
                EMAIL -> showEmail(email)
                PASSWORD -> showPassword()
                GENDER -> showGender(gender)
                DATE -> showDate(date)
                REGISTER -> register()
            }
        }
    }

    /**
     * Builds a fresh `RegisterNameView` on each visit, prefilled from the saved `name`, and shows
     * the privacy and terms links, which only this step displays.
     */
    private fun showName(name: String?) {
        setScreen(ScreenView.signupName)
        requireView().findViewById<TextView?>(R.id.bar_title)?.setText(R.string.register_name_title)
        requireView().findViewById<TextView?>(R.id.bar_text)?.visibility = View.GONE
        requireView().findViewById<StateButton?>(R.id.button)?.visibility = View.VISIBLE
        nameView = RegisterNameView(requireContext()).also {
            it.name = name
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.onChanged = { name -> checkName(name) }
            it.onKeyboardFocusChanged = { focus -> hideKeyboard(focus) }
        }
        // The click goes through the `name` setter, which advances only when the text is
        // non-blank.
        requireView().findViewById<StateButton>(R.id.button)?.setSafeOnClickListener { this.name = nameView?.name }
        requireView().findViewById<RelativeLayout>(R.id.container)?.removeAllViews()
        requireView().findViewById<RelativeLayout>(R.id.container)?.addView(nameView)
        showPrivacy()
    }

    /**
     * The button is enabled up front, and a click advances only if `emailView.isValid`, which
     * `showEmailError` sets once the server check has answered.
     */
    private fun showEmail(email: String?) {
        setScreen(ScreenView.signupEmail)
        requireView().findViewById<TextView?>(R.id.bar_title)?.setText(R.string.register_email_title)
        requireView().findViewById<TextView?>(R.id.bar_text)?.visibility = View.GONE
        requireView().findViewById<StateButton?>(R.id.button)?.visibility = View.VISIBLE
        emailView = RegisterEmailView(requireContext()).also {
            it.email = email
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.onChanged = { email -> checkEmail(email) }
            it.onKeyboardFocusChanged = { focus -> hideKeyboard(focus) }
        }
        requireView().findViewById<StateButton>(R.id.button)?.setSafeOnClickListener {
            when (emailView?.isValid == true) {
                true -> this.email = emailView?.email
                else -> emailView?.showError()
            }
        }
        enableButton()
        requireView().findViewById<RelativeLayout>(R.id.container)?.removeAllViews()
        requireView().findViewById<RelativeLayout>(R.id.container)?.addView(emailView)
        hidePrivacy()
    }

    /**
     * The password view is not prefilled, so going back to this step requires entering both fields
     * again.
     */
    private fun showPassword() {
        setScreen(ScreenView.signupPassword)
        requireView().findViewById<TextView?>(R.id.bar_title)?.setText(R.string.register_password_title)
        requireView().findViewById<TextView?>(R.id.bar_text)?.setText(R.string.register_password_text)
        requireView().findViewById<TextView?>(R.id.bar_text)?.visibility = View.VISIBLE
        requireView().findViewById<StateButton?>(R.id.button)?.visibility = View.VISIBLE
        passwordView = RegisterPasswordView(requireContext()).also {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.onChanged = { password, passwordCheck -> checkPassword(password, passwordCheck) }
            it.onKeyboardFocusChanged = { focus -> hideKeyboard(focus) }
        }
        requireView().findViewById<StateButton>(R.id.button)?.setSafeOnClickListener {
            when (passwordView?.isValid == true) {
                true -> password = passwordView?.getPassword()
                else -> passwordView?.showError()
            }
        }
        enableButton()
        requireView().findViewById<RelativeLayout>(R.id.container)?.removeAllViews()
        requireView().findViewById<RelativeLayout>(R.id.container)?.addView(passwordView)
        hidePrivacy()
    }

    /**
     * Hides the action button; a choice in the gender view is assigned straight to `gender`, whose
     * setter advances the wizard.
     */
    private fun showGender(gender: String?) {
        setScreen(ScreenView.signupGender)
        requireView().findViewById<TextView?>(R.id.bar_title)?.setText(R.string.register_gender_title)
        requireView().findViewById<TextView?>(R.id.bar_text)?.visibility = View.GONE
        requireView().findViewById<StateButton?>(R.id.button)?.visibility = View.GONE
        genderView = RegisterGenderView(requireContext()).also {
            it.gender = gender
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.onChanged = { gender -> this.gender = gender }
        }
        requireView().findViewById<RelativeLayout>(R.id.container)?.removeAllViews()
        requireView().findViewById<RelativeLayout>(R.id.container)?.addView(genderView)
        hidePrivacy()
    }

    private fun showDate(date: Date?) {
        setScreen(ScreenView.signupDateOfBirth)
        // Formats the title with the entered `name`.
        requireView().findViewById<TextView?>(R.id.bar_title)?.text = context?.getString(R.string.register_date_title, name)
        requireView().findViewById<TextView?>(R.id.bar_text)?.visibility = View.GONE
        requireView().findViewById<StateButton?>(R.id.button)?.visibility = View.VISIBLE
        dateView = RegisterDateView(requireContext()).also {
            it.childFragmentManager = childFragmentManager
            it.date = date
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.onChanged = { date -> checkDate(date) }
        }
        requireView().findViewById<StateButton>(R.id.button)?.setSafeOnClickListener { this.date = dateView?.date }
        disableButton()
        requireView().findViewById<RelativeLayout>(R.id.container)?.removeAllViews()
        requireView().findViewById<RelativeLayout>(R.id.container)?.addView(dateView)
        hidePrivacy()
    }

    private fun goToHome() {
        navController?.navigate(R.id.action_registerFragment_to_homeFragment)
    }

    private fun showEmailError(error: String?, isValid: Boolean) {
        emailView?.error = error
        emailView?.isValid = isValid
    }

    private fun showPasswordError(error: String?, isValid: Boolean) {
        passwordView?.error = error
        passwordView?.isValid = isValid
    }

    /**
     * `showError` runs before `isValid` is updated, with the new error text already assigned.
     */
    private fun showDateError(error: String?, isValid: Boolean) {
        dateView?.error = error
        dateView?.showError()
        dateView?.isValid = isValid
    }

    private fun disableButton() {
        requireView().findViewById<StateButton?>(R.id.button)?.setActive(false)
        requireView().findViewById<StateButton?>(R.id.button)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite50))
        requireView().findViewById<StateButton?>(R.id.button)?.setIconTint(ContextCompat.getColorStateList(requireContext(), R.color.gray78))
    }

    private fun enableButton() {
        requireView().findViewById<StateButton?>(R.id.button)?.setActive(true)
        requireView().findViewById<StateButton?>(R.id.button)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
        requireView().findViewById<StateButton?>(R.id.button)?.setIconTint(ContextCompat.getColorStateList(requireContext(), R.color.primary))
    }

    /**
     * The retry click turns the spinner back on and reruns the whole `InitProcedure` before
     * dismissing the dialog.
     */
    private fun showConnectionDialog() {
        baseDialog = connectionDialog
        baseDialog?.setClickListener {
            setShowProgressSpinner(true)
            startInit()
            baseDialog?.dismiss()
        }
        baseDialog?.show()
    }

    private fun showToast(message: String?) {
        activity?.showToast(message)
    }

    private fun hidePrivacy() {
        requireView().findViewById<LinearLayout?>(R.id.registrationPrivacyLayout)?.visibility = View.GONE
    }

    private fun showPrivacy() {
        requireView().findViewById<LinearLayout?>(R.id.registrationPrivacyLayout)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(R.id.registrationPrivacy)?.increaseHitArea(10)
        requireView().findViewById<TextView?>(R.id.registrationPrivacy)?.setSafeOnClickListener { activity?.goToUrl("https://www.sample-app.example/privacy") }
        requireView().findViewById<TextView?>(R.id.registrationTerms)?.increaseHitArea(10)
        requireView().findViewById<TextView?>(R.id.registrationTerms)?.setSafeOnClickListener { activity?.goToUrl("https://www.sample-app.example/terms") }
    }

    /**
     * Enables the button only for names of at least 3 characters; for example, "Al" keeps it
     * disabled and "Ali" enables it.
     */
    private fun checkName(name: String?) {
        when (name.isNullOrEmpty() || name.length < 3) {
            false -> enableButton()
            else -> disableButton()
        }
    }

    /**
     * A blank value clears the error and marks the view invalid, and a badly formatted address
     * shows the format error. A well-formed address triggers a server check on the io scheduler
     * with the result delivered on the main thread. Each result is applied only if the view still
     * holds the same text, so a late answer for an earlier keystroke is dropped.
     */
    private fun checkEmail(email: String?) {
        when {
            !email.isNullOrEmpty() -> {
                when (validator?.isEmailValid(email) == true) {
                    false -> showEmailError(getString(R.string.fragment_register_email_error), false)
                    else -> {
                        val request = CheckEmailRequest(email)
                        repository?.apis?.auth?.checkEmail(request)?.let { observable ->
                            compositeDisposable.add(
                                observable
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                        { response -> if (email == emailView?.email) onUserExistsFinished(response) },
                                        { if (email == emailView?.email) onUserExistsFailure() }
                                    )
                            )
                        }
                    }
                }
            }
            else -> showEmailError(null, false)
        }
    }

    /**
     * Starts disabled. A non-empty password must pass `isPasswordValid`. An empty confirmation
     * shows no error but stays invalid, a non-empty mismatch shows the second error, and only a
     * match marks the view valid and enables the button.
     */
    private fun checkPassword(password: String?, passwordCheck: String?) {
        disableButton()
        when {
            !password.isNullOrEmpty() -> {
                when (validator?.isPasswordValid(password) == true) {
                    false -> showPasswordError(getString(R.string.fragment_register_password_error), false)
                    else -> {
                        when {
                            !passwordCheck.isNullOrEmpty() && password != passwordCheck -> showPasswordError(getString(R.string.fragment_register_password_error2), false)
                            passwordCheck.isNullOrEmpty() -> showPasswordError(null, false)
                            else -> {
                                showPasswordError(null, true)
                                enableButton()
                            }
                        }
                    }
                }
            }
            else -> showPasswordError(null, false)
        }
    }

    /**
     * A null age from `DateUtil.getAge` is treated like an age under 18: the error is shown and
     * the button stays disabled.
     */
    private fun checkDate(date: Date?) {
        val age = DateUtil.getAge(date)
        when (age != null && age >= 18) {
            false -> {
                showDateError(getString(R.string.fragment_register_date_error), false)
                disableButton()
            }
            else -> {
                showDateError(null, true)
                enableButton()
            }
        }
    }

    /**
     * Shows the spinner and posts `register`. The response is handled on the main thread by
     * `onAuthRegisterFinished`, or by `onAuthRegisterFailure` on error.
     */
    private fun register() {
        setShowProgressSpinner(true)
        repository?.apis?.auth?.register(register)?.let { observable ->
            compositeDisposable.add(
                observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response -> onAuthRegisterFinished(response) },
                        { throwable -> onAuthRegisterFailure(throwable) }
                    )
            )
        }
    }

    private fun startInit() {
        InitProcedure(this, this)
    }

    /**
     * On success it flags the paywall, records tracking and the Facebook registration event
     * (provider or "email"), and passes the data to `registerProcedure`. Navigation then waits for
     * the init callbacks.
     */
    private fun onAuthRegisterFinished(apiBody: ApiBody<RegisterData>?) {
        // A response without a token counts as a failure. Its error text is set on the email
        // view, which holds the server-side errors, and is also shown as a toast.
        when (apiBody?.data?.token.isNullOrBlank()) {
            true -> {
                setShowProgressSpinner(false)
                showEmailError(apiBody?.error, false)
                showToast(apiBody?.error ?: getString(R.string.fragment_register_error))
            }
            else -> {
                repository?.core?.shouldShowPaywall = true
                setEvent(TrackingEvent.Companion.Registration.reg_success)
                setFacebookEventCompleteRegistration(register.socialAccountProvider ?: "email")
                repository?.auth?.registerProcedure(apiBody?.data)
                startInit()
            }
        }
    }

    /**
     * Runs for transport or parsing errors, as opposed to a response without a token. The request
     * stays on the REGISTER step's data, so stepping back and forward again resends the same
     * object.
     */
    private fun onAuthRegisterFailure(t: Throwable?) {
        // The request is serialized for the crash report with the passwords left out
        val savedPassword = register.password
        val savedConfirmPassword = register.confirmPassword
        register.password = null
        register.confirmPassword = null
        val registerJson = Gson().toJson(register)
        // The passwords are restored so the request remains complete for a later attempt.
        register.password = savedPassword
        register.confirmPassword = savedConfirmPassword
        FirebaseCrashlytics.getInstance().log(registerJson)
        FirebaseCrashlytics.getInstance().setCustomKey("register", registerJson)
        t?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        setShowProgressSpinner(false)
        log(registerJson)
        log(t?.message)
        showToast(getString(R.string.fragment_register_error))
    }

    /**
     * Navigates home whatever the value of `isLoggedIn`.
     */
    override fun onInitFinished(isLoggedIn: Boolean) {
        setShowProgressSpinner(false)
        goToHome()
    }

    /**
     * If the user is already logged in, the init failure is ignored and the flow continues home;
     * otherwise the user gets the retry dialog.
     */
    override fun onInitFailed() {
        setShowProgressSpinner(false)
        if (repository?.auth?.isLoggedIn() != true) {
            showConnectionDialog()
        } else {
            onInitFinished(true)
        }
    }

    /**
     * A true status marks the email as usable and clears the error; anything else, including a
     * null body, shows the second email error.
     */
    private fun onUserExistsFinished(apiBody: ApiBody<UserExistsData>?) {
        when (apiBody?.status == true) {
            true -> showEmailError(null, true)
            else -> onUserExistsFailure()
        }
    }

    private fun onUserExistsFailure() {
        showEmailError(getString(R.string.fragment_register_email_error2), false)
    }

    /**
     * Steps one screen back; in the social flow, for example, DATE (index 3) returns to GENDER,
     * and from NAME it reaches BACK and leaves.
     */
    override fun onBackPressed() {
        position--
    }

    /**
     * Disables the fragment's callback before asking the activity to go back, so that press is not
     * routed into `onBackPressed` here again.
     */
    private fun backToStartRegister() {
        onBackPressedCallback?.isEnabled = false
        activity?.onBackPressed()
    }

    /**
     * Forwards lifecycle to the date view only if the DATE step has been built.
     */
    override fun onResume() {
        super.onResume()
        dateView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        dateView?.onPause()
    }

    /**
     * Dismisses any open retry dialog before the fragment is destroyed.
     */
    override fun onDestroy() {
        baseDialog?.dismiss()
        super.onDestroy()
    }
}
