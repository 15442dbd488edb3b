/*
 * Shows a bottom sheet where the user can either continue with email login or registration, or
 * sign in with Google, with button labels chosen by the LOGIN or REGISTER mode in its state
 * property. A Google result goes from the activity-result handler into socialLoginOrRegister. In
 * register mode that method checks the email first; otherwise it calls the social login endpoint
 * directly. Login data is passed to the repository's login procedure, and then an InitProcedure is
 * built with this sheet as its listener, whose callbacks either route home or show the parent's
 * connection dialog. Every navigation asks the parent StartFragment and then dismisses the sheet.
 */
package it.bradatix.buddyfit.navigation.auth.start

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.huawei.agconnect.auth.AGConnectAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.bradatix.buddyfit.BuildConfig
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.CheckEmailRequest
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.requests.SocialRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.LoginData
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.showToast
import it.bradatix.buddyfit.utilities.init.InitProcedure
import it.bradatix.buddyfit.utilities.init.InitProcedureListener

/**
 * A simple [BaseBottomSheet] for showing start options.
 */
class OptionsBottomSheet : BaseBottomSheet(), InitProcedureListener {

    /**
     * Holds the parent's connection dialog once it has been shown, so onDestroy can dismiss it.
     */
    private var baseDialog: BaseDialog? = null
    /**
     * Created in onViewCreated only when a context is attached; googleLogin signs out of it before
     * each launch.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * JVM callers see getState/setState, while Kotlin code uses id. onViewCreated reads it once to
     * pick labels, and socialLoginOrRegister and goToOption read it again on each action.
     */
    @get:JvmName("getState") @set:JvmName("setState")
    var id = State.LOGIN

    companion object {
        enum class State {
            LOGIN,
            REGISTER
        }
    }

    /**
     * Registered in a property initializer, so it exists before the fragment starts, as the
     * Activity Result API requires; result codes other than RESULT_OK are ignored.
     */
    private val loginResultHandler =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result?.resultCode) {
                Activity.RESULT_OK -> {
                    try {
                        val task: Task<GoogleSignInAccount> =
                            GoogleSignIn.getSignedInAccountFromIntent(result.data)
                        // getResult throws ApiException when sign-in failed; the catch below turns
                        // that into a toast with the status code.
                        val account = task.getResult(ApiException::class.java)

                        // inside run, email and id refer to the signed-in account
                        account?.run {
                            // Sends the account's email and id with the provider string "google";
                            // a null account skips the call.
                            socialLoginOrRegister(
                                SocialRequest(email, id, "google")
                            )
                        }
                    } catch (e: ApiException) {
                        // No toast is shown if the sheet is no longer attached to an activity when
                        // the result arrives.
                        activity?.let {
                            it.showToast("signInResult:failed code=" + e.statusCode)
                        }
                    }
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_options,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any value other than REGISTER gets the login labels.
        when (id) {
            State.REGISTER -> showRegister()
            else -> showLogin()
        }

        requireView().findViewById<MaterialButton>(R.id.start_btn_option)?.apply {
            setSafeOnClickListener {
                goToOption()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.start_btn_google_option)?.apply {
            setSafeOnClickListener {
                googleLogin()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.start_btn_google_option)?.apply {
            // The Google button is hidden for the huawei build flavor and visible for every other
            // flavor.
            visibility = if (BuildConfig.FLAVOR == "huawei") View.GONE else View.VISIBLE
        }

        // Email is requested because socialLoginOrRegister sends the account email to the backend.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()

        context?.let {
            googleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
        }
    }

    /**
     * Dismisses the borrowed dialog so it does not stay on screen after this sheet is destroyed.
     */
    override fun onDestroy() {
        baseDialog?.dismiss()
        super.onDestroy()
    }

    private fun showLogin() {
        requireView().findViewById<MaterialButton>(R.id.start_btn_option)?.apply {
            text = resources.getText(R.string.start_btn_login)
        }
        requireView().findViewById<MaterialButton>(R.id.start_btn_google_option)?.apply {
            text = resources.getText(R.string.start_btn_google_login)
        }
    }

    private fun showRegister() {
        requireView().findViewById<MaterialButton>(R.id.start_btn_option)?.apply {
            text = resources.getText(R.string.start_btn_register)
        }
        requireView().findViewById<MaterialButton>(R.id.start_btn_google_option)?.apply {
            text = resources.getText(R.string.start_btn_google_register)
        }
    }

    /**
     * Records the Google tracking event on the parent before branching on the build flavor.
     */
    private fun googleLogin() {
        (parentFragment as? BaseFragment)?.setEvent(TrackingEvent.Companion.Splash.splash_log_btn_google)
        when (BuildConfig.FLAVOR) {
            "huawei" -> {
                log("login", "googleLogin")
                // The huawei flavor signs in through AGConnectAuth and only logs each outcome;
                // nothing here calls socialLoginOrRegister.
                AGConnectAuth
                    .getInstance()
                    .signIn(
                        activity,
                        8
                    )
                    .addOnSuccessListener { result ->
                        log(result, "googleLogin")
                    }
                    .addOnFailureListener { e ->
                        log(e, "googleLogin")
                    }
                    .addOnCompleteListener { _ ->
                        log("completed", "googleLogin")
                    }
                    .addOnCanceledListener {
                        log("canceled", "googleLogin")
                    }
            }
            else -> {
                // Signing out first clears the cached account, so the chooser is offered again
                // instead of reusing the last choice.
                googleSignInClient?.signOut()
                val intent = googleSignInClient?.signInIntent
                loginResultHandler.launch(intent)
            }
        }

    }

    /**
     * In REGISTER mode, a successful checkEmail sends the social request to goToRegister, and an
     * error sends the same request as a social login. LOGIN mode skips the check. If the
     * repository or its apis are null, nothing happens.
     */
    private fun socialLoginOrRegister(socialRequest: SocialRequest?) {
        when (id) {
            State.REGISTER -> {
                // Results are observed on the main thread because both outcomes navigate; the
                // subscription is kept in compositeDisposable.
                repository?.apis?.auth?.checkEmail(CheckEmailRequest(socialRequest?.email))
                    ?.let { checkEmail ->
                        compositeDisposable.add(checkEmail
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                { goToRegister(socialRequest) },
                                { socialLogin(socialRequest) }
                            )
                        )
                    }
            }
            else -> {
                socialLogin(socialRequest)
            }
        }
    }

    private fun socialLogin(socialRequest: SocialRequest?) {
        // The spinner turns on only once a request exists. Failure turns it off, while success
        // leaves it on until init finishes or fails.
        repository?.apis?.auth?.social(socialRequest)
            ?.let { login ->
                setShowProgressSpinner(true)

                compositeDisposable.add(login
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { onAuthLoginFinished(it) },
                        { onAuthLoginFailure() }
                    )
                )
            }
    }

    private fun showConnectionDialog() {
        // Taken from the parent BaseFragment; with any other parent it stays null and no dialog
        // appears.
        baseDialog = (parentFragment as? BaseFragment)?.connectionDialog
        baseDialog?.apply {
            // The dialog's click only dismisses it, leaving the user on this sheet to retry.
            setClickListener { baseDialog?.dismiss() }
        }
        baseDialog?.show()
    }

    private fun goToOption() {
        when (id) {
            // In register mode the plain option opens registration without social data.
            State.REGISTER -> goToRegister(null)
            else -> goToLogin()
        }
    }

    /**
     * Like goToLogin and goToRegister, this navigates only when the parent is a StartFragment, but
     * dismisses the sheet in every case.
     */
    private fun goToHome() {
        (parentFragment as? StartFragment)?.goToHome()
        dismiss()
    }

    private fun goToLogin() {
        (parentFragment as? StartFragment)?.goToLogin()
        dismiss()
    }

    private fun goToRegister(socialRequest: SocialRequest?) {
        (parentFragment as? StartFragment)?.goToRegister(socialRequest)
        dismiss()
    }

    /* ---------------------------- INIT PROCEDURE ---------------------------- */

    private fun startInit() {
        (parentFragment as? BaseFragment)?.let { fragment ->
            InitProcedure(fragment, this)
        }
    }

    /**
     * isLoggedIn is not read; any finished init leads home.
     */
    override fun onInitFinished(isLoggedIn: Boolean) {
        goToHome()
    }

    /**
     * Same recovery as a failed login call: hide the spinner, then offer the connection dialog.
     */
    override fun onInitFailed() {
        setShowProgressSpinner(false)
        showConnectionDialog()
    }

    /* -------------------------- AUTHENTICATION CALLS -------------------------- */

    private fun onAuthLoginFinished(apiBody: ApiBody<LoginData>?) {
        // Login data reaches the repository before the init procedure is constructed.
        repository?.auth?.loginProcedure(apiBody?.data)
        startInit()
    }

    /**
     * Every error from the social endpoint is shown as a connection problem, whatever its cause.
     */
    private fun onAuthLoginFailure() {
        setShowProgressSpinner(false)
        showConnectionDialog()
    }
}
