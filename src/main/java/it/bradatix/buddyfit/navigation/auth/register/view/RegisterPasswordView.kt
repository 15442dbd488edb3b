/*
 * A FrameLayout that shows a password field and a confirmation field and reports both values
 * through onChanged whenever either text changes. It also reports through onChanged when the
 * callback is assigned. The error property controls the message and tint: setting it shows or
 * clears them, while any edit clears what is shown but keeps the stored error. One showPassword
 * flag switches the visibility of both fields together. The keyboard is requested for the first
 * field 100 ms after construction.
 */
package it.bradatix.buddyfit.navigation.auth.register.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.showKeyboard
import kotlinx.android.synthetic.main.item_register_password.view.*

class RegisterPasswordView constructor(ctx: Context, attrs: AttributeSet? = null) :
    FrameLayout(ctx, attrs) {

    var onKeyboardFocusChanged: ((View) -> Unit)? = null

    var onChanged: ((String?, String?) -> Unit)? = null
        set(value) {
            field = value
            // Fires at once with the current values of both fields, so a new listener does not
            // wait for the first edit.
            value?.invoke(getPassword(), getPasswordCheck())
        }

    var error: String? = null
        set(value) {
            field = value
            // A blank but non-null string counts as no error and hides the message.
            if (value.isNullOrBlank()) hideError() else showError()
        }

    var isValid: Boolean =
        false

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.item_register_password, this, true)

        // Only loss of focus is reported, passing the field that lost it.
        registrationPasswordEditText?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) view?.let { onKeyboardFocusChanged?.invoke(it) }
        }
        registrationPasswordEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This clears the displayed message and tint but leaves the error property set, so
                // a later showError() can show it again.
                hideError()
                onChanged?.invoke(
                    s?.toString(),
                    registrationCheckPasswordEditText.text.toString()
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }
        })

        registrationCheckPasswordEditText?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) view?.let { onKeyboardFocusChanged?.invoke(it) }
        }
        registrationCheckPasswordEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                hideError()
                if (onChanged != null)
                    onChanged?.invoke(
                        registrationPasswordEditText?.text?.toString(),
                        s?.toString()
                    )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Both buttons flip the same flag, so the two fields are always masked or revealed
        // together.
        showRegistrationPassword?.setSafeOnClickListener { setShowPassword(!showPassword) }
        showRegistrationCheckPassword?.setSafeOnClickListener { setShowPassword(!showPassword) }

        // Runs 100 ms later on the main thread. The null check covers the field not being found
        // when the delayed task runs.
        Handler(Looper.getMainLooper()).postDelayed({
            if (registrationPasswordEditText != null) {
                context.showKeyboard(registrationPasswordEditText)
            }
        }, 100)
    }

    private var showPassword = false
    // Setting inputType can change an EditText's typeface. For that reason the font and zero
    // letter spacing are reapplied after every switch.
    private fun setShowPassword(value: Boolean) {
        showPassword = value
        if (showPassword) {
            registrationPasswordEditText?.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

            registrationCheckPasswordEditText?.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            showRegistrationPassword?.setImageResource(R.drawable.ic_eye_unlock)
            showRegistrationCheckPassword?.setImageResource(R.drawable.ic_eye_unlock)
        } else {
            registrationPasswordEditText?.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            registrationCheckPasswordEditText?.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            showRegistrationPassword?.setImageResource(R.drawable.ic_eye_lock)
            showRegistrationCheckPassword?.setImageResource(R.drawable.ic_eye_lock)
        }

        registrationPasswordEditText?.typeface =
            ResourcesCompat.getFont(context, R.font.gilroy_regular)
        registrationCheckPasswordEditText?.typeface =
            ResourcesCompat.getFont(context, R.font.gilroy_regular)

        registrationPasswordEditText?.letterSpacing = 0f
        registrationCheckPasswordEditText?.letterSpacing = 0f
    }

    private fun hideError() {
        showError(null)
    }

    fun showError() {
        showError(error)
    }

    // A null error empties the message text and sets the gray tint. Any non-null error, even an
    // empty one, sets the grapeFruit tint. Only the first field's tint changes, while both fields
    // get the same font.
    private fun showError(error: String?) {
        registrationPasswordError?.text = error

        context?.let {
            if (error != null) {

                registrationPasswordEditText?.run {
                    backgroundTintList = ContextCompat.getColorStateList(it, R.color.grapeFruit)
                }

                val typeface = ResourcesCompat.getFont(context, R.font.gilroy_regular)

                registrationPasswordEditText?.typeface = typeface
                registrationCheckPasswordEditText?.typeface = typeface
            } else {
                registrationPasswordEditText?.run {
                    backgroundTintList = ContextCompat.getColorStateList(it, R.color.gray2a)
                }
                val typeface = ResourcesCompat.getFont(context, R.font.gilroy_regular)
                registrationPasswordEditText?.typeface = typeface
                registrationCheckPasswordEditText?.typeface = typeface

            }
        }
    }


    // Returns the field's text, or null only when the field view is not found.
    fun getPassword() = registrationPasswordEditText?.text?.toString()
    private fun getPasswordCheck() = registrationCheckPasswordEditText?.text?.toString()

}
