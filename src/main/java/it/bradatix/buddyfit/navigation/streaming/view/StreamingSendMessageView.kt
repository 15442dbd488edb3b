/*
 * Builds a chat input bar that enables its send icon only while the text field holds non-blank
 * text, and passes that text to onSendMessage when the icon is tapped. A TextWatcher sets the
 * icon's enabled state and tint as the user types. A tap reads the same field, invokes the
 * callback, then clears the field, which runs the watcher again and disables the icon. Keyboard
 * visibility is watched only after setKeyboardListener is called; it swaps the input background
 * and hint and forwards the state to onKeyboardVisibilityChange. Unset callbacks are skipped.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseActivity
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class StreamingSendMessageView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    /**
     * Gets the field's text unchanged, surrounding spaces included, and only when it is not blank.
     */
    var onSendMessage: ((String) -> Unit)? = null
    /**
     * Gets true when the keyboard opens and false when it closes; it is never called before
     * setKeyboardListener runs.
     */
    var onKeyboardVisibilityChange: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_streaming_send_message, this, true)

        findViewById<EditText>(R.id.text)?.run {

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(text: Editable?) {
                    // Blank means empty or whitespace only, so text of "   " keeps the icon
                    // disabled and tinted white10.
                    if (text == null || text.isBlank()) {
                        this@StreamingSendMessageView.findViewById<ImageView>(R.id.send)?.run {
                            isEnabled = false

                            imageTintList = ContextCompat.getColorStateList(context,R.color.white10)
                        }
                    } else {
                        this@StreamingSendMessageView.findViewById<ImageView>(R.id.send)?.run {
                            isEnabled = true
                            imageTintList = ContextCompat.getColorStateList(context,R.color.gray8b)
                        }
                    }
                }
            })

            // The keyboard is hidden only when focus is lost; gaining focus does nothing here.
            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    context.hideKeyboard(view)
                }
            }
        }

        findViewById<ImageView>(R.id.send)?.run {
            increaseHitArea(10)
        }

        findViewById<ImageView>(R.id.send)?.run {

            setSafeOnClickListener {

                this@StreamingSendMessageView.findViewById<EditText>(R.id.text)?.run {

                    text?.toString()?.run {
                        if (!isBlank()) {
                            // The blank check repeats the watcher's rule, so even an enabled icon
                            // cannot send whitespace.
                            onSendMessage?.invoke(this)
                        }
                    }
                }

                // The field is cleared on every tap, even when nothing was sent; the empty text
                // then disables the send icon through afterTextChanged.
                this@StreamingSendMessageView.findViewById<EditText>(R.id.text)?.setText(null)
            }
        }
    }

    fun setKeyboardListener(activity: BaseActivity) {

        // The activity is passed for both of the library's first two parameters.
        KeyboardVisibilityEvent.setEventListener(activity, activity, { isOpen ->

            if (isOpen) {

                findViewById<ImageView>(R.id.inputBackground)?.setImageResource(R.drawable.message_background)
                // The hint is removed while the keyboard is open and restored on close.
                findViewById<EditText>(R.id.text)?.hint = null
            } else {

                findViewById<ImageView>(R.id.inputBackground)?.setImageResource(R.drawable.message_background_border)
                findViewById<EditText>(R.id.text)?.hint = context?.getString(R.string.type_a_message)
            }

            onKeyboardVisibilityChange?.invoke(isOpen)
        })
    }
}
