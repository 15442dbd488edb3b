/*
 * Edits the user's full name and saves it to the profile. On view creation the text field is
 * filled with the cached fullName and the keyboard is opened for it. The keyboard is hidden again
 * when the field loses focus. Tapping the button sends the field's text in an
 * UpdateProfileRequest. Success caches the returned user and closes the screen; failure hides the
 * spinner and passes the error message to showError.
 */
package it.bradatix.buddyfit.navigation.settings.editProfile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.showKeyboard
import it.bradatix.buddyfit.utilities.layouts.StateButton

class EditNameFragment : BaseFragment(R.layout.fragment_edit_name) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val color = R.color.primary
        setStatusBarColor(color)
        setNavigationBarColor(color)
        setScreen(ScreenView.editName)

        // FUNZIONALITÀ
        requireView().findViewById<LinearLayout>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<StateButton>(R.id.button)?.setSafeOnClickListener {
            // The text is read at tap time, so whatever is typed, an empty string included, is
            // sent as it stands.
            val text = requireView().findViewById<EditText>(R.id.edit_name_et)?.text.toString()
            updateName(text)
        }
        requireView().findViewById<EditText>(R.id.edit_name_et)?.let { showKeyboard(it) }
        requireView().findViewById<EditText>(R.id.edit_name_et)?.setOnFocusChangeListener { v, focus ->
            if (!focus) {
                hideKeyboard(v)
            }
        }

        // UTENTE
        val user = repository?.user?.user
        val name = user?.attributes?.fullName
        setName(name)
    }


    /*--- USER -------------------------------------------------------------------------------------------------------------------------*/

    private fun setName(name: String?) {
        requireView().findViewById<EditText>(R.id.edit_name_et)?.setText(name)
    }

    /**
     * Null clears the message, marks the button active and tints its text and icon lightWhite50.
     * Any message is shown, the button is made inactive and both are tinted primary. Example: a
     * failure with message "Timeout" shows that text and sets isActive to false.
     */
    private fun showError(error: String?) {
        requireView().findViewById<TextView>(R.id.edit_name_tv_error)?.text = error

        requireView().findViewById<StateButton>(R.id.button)?.isActive = error == null
        requireView().findViewById<StateButton>(R.id.button)?.setTextColor(
            ContextCompat.getColor(requireContext(),
            if (error == null) R.color.lightWhite50 else R.color.primary)
        )
        requireView().findViewById<StateButton>(R.id.button)?.setIconTint(
            ContextCompat.getColorStateList(requireContext(),
            if (error != null) R.color.primary else R.color.lightWhite50)
        )
    }

    /**
     * Shows the spinner first; the request carries only fullName. Nothing is subscribed when the
     * repository or its user part is null.
     */
    private fun updateName(name: String?) {
        setShowProgressSpinner(true)

        val request = UpdateProfileRequest()
        request.fullName = name

        val observable = repository?.user?.update(request)
        observable?.let {
            compositeDisposable.add(it.subscribe(
                { user ->
                    onUserProfileUpdateFinished(user)
                },
                { error ->
                    onUserProfileUpdateFailure(error)
                }))
        }
    }

    private fun onUserProfileUpdateFinished(user: User) {
        repository?.user?.user = user

        setShowProgressSpinner(false)
        onBackPressed()
    }

    /**
     * A throwable whose message is null passes null on, which clears the error text and leaves the
     * button active instead of showing an error.
     */
    private fun onUserProfileUpdateFailure(throwable: Throwable?) {
        setShowProgressSpinner(false)
        showError(throwable?.message)
    }
}
