/*
 * Wraps an inflated name input field. Every text change is passed to onChanged, and losing focus
 * is reported through onKeyboardFocusChanged. The keyboard is requested right away during
 * construction. The name property reads from and writes to the edit text, so a write also reaches
 * onChanged through the watcher.
 */
package it.bradatix.buddyfit.navigation.auth.register.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.showKeyboard

import kotlinx.android.synthetic.main.item_register_name.view.*

class RegisterNameView(ctx: Context, attrs: AttributeSet? = null) : FrameLayout(ctx, attrs) {

    var onKeyboardFocusChanged: ((View) -> Unit)? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.item_register_name, this, true)

        registrationNameEditText?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                view?.let { onKeyboardFocusChanged?.invoke(it) }
            }
        }

        registrationNameEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

            // Reports from onTextChanged, as each change is applied, rather than after the edit as
            // the email view does.
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                onChanged?.invoke(text.toString())
            }

            override fun afterTextChanged(email: Editable) {}
        })

        // Called directly in init, without the delayed post the email view uses.
        context.showKeyboard(registrationNameEditText)
    }

    // Assigning a listener invokes it at once with the current name.
    var onChanged: ((String?) -> Unit)? = null
        set(value) {
            field = value
            onChanged?.invoke(name)
        }

    // The getter ignores the backing field and returns the edit text contents.
    var name: String? = null
        get() = registrationNameEditText.text.toString()
        set(name) {
            field = name
            registrationNameEditText.setText(name)
        }
}
