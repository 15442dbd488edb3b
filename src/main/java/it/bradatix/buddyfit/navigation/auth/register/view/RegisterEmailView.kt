/*
 * Wraps an inflated email input field. Each edit first clears any shown error styling and then
 * passes the current text to onChanged. Losing focus is reported through onKeyboardFocusChanged.
 * The keyboard is requested shortly after construction. The owner puts a message in error, but it
 * is drawn only when showError() is called. The email property reads straight from the edit text,
 * so onChanged gets the current text on every edit and also at once when a listener is assigned.
 */
package it.bradatix.buddyfit.navigation.auth.register.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.showKeyboard

import kotlinx.android.synthetic.main.item_register_email.view.*

class RegisterEmailView(ctx: Context, attrs: AttributeSet? = null) : FrameLayout(ctx, attrs) {

    // Message drawn by showError(). Assigning it alone changes nothing on screen. Typing clears
    // the displayed text but leaves this field unchanged.
    var error: String? = null
    // Called with the edit text when it loses focus; gaining focus does not call it.
    var onKeyboardFocusChanged: ((View) -> Unit)? = null


    init {
        LayoutInflater.from(context)
            .inflate(R.layout.item_register_email, this, true)

        registrationEmailEditText?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                view?.let { onKeyboardFocusChanged?.invoke(it) }
            }
        }

        registrationEmailEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit, including setText from the email setter, so assigning email
            // also clears the error and notifies onChanged.
            override fun afterTextChanged(email: Editable?) {
                hideError()
                onChanged?.invoke(email?.toString())
            }
        })


        // Open the keyboard once the view has been laid out
        Handler(Looper.getMainLooper()).postDelayed({
            if (registrationEmailEditText != null) {
                context.showKeyboard(registrationEmailEditText)
            }
        }, 100L)
    }

    // Assigning a listener invokes it at once with the current text, so a new listener starts in
    // sync without waiting for an edit.
    var onChanged: ((String?) -> Unit)? = null
        set(value) {
            field = value
            onChanged?.invoke(email)
        }

    var isValid: Boolean = false

    // The getter ignores the backing field and returns the edit text contents, so reads always
    // reflect what is on screen.
    var email: String? = null
        get() = registrationEmailEditText.text.toString()
        set(email) {
            field = email
            registrationEmailEditText.setText(email)
        }

    fun showError() {
        showError(error)
    }

    // A non-null error tints the field grapeFruit, and null restores gray2a. Both branches set the
    // same font.
    private fun showError(error: String?) {
        registrationEmailError?.text = error
        context?.let {
            if (error != null) {
                registrationEmailEditText?.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.grapeFruit)
                val typeface = ResourcesCompat.getFont(context, R.font.gilroy_regular)
                registrationEmailEditText?.typeface = typeface
            } else {
                registrationEmailEditText?.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.gray2a)
                val typeface = ResourcesCompat.getFont(context, R.font.gilroy_regular)
                registrationEmailEditText?.typeface = typeface
            }
        }
    }

    private fun hideError() {
        showError(null)
    }
}
