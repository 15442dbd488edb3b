/*
 * A toggleable filter chip built on a MaterialButton, with three looks: selected (red fill),
 * deselected (white with a gray outline) and disabled. A click flips between selected and
 * deselected, then passes the new state and stringId to onStateChange. Setting state from code
 * only redraws and does not call onStateChange. Only the disabled look clears the button's enabled
 * flag, and a disabled Android view delivers no clicks, so a disabled chip stays as it is until
 * code changes state.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar.filter.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class FilterCategoryView : FrameLayout {

    companion object {
        /**
         * Clicks reach only SELECTED and DESELECTED; DISABLED comes only from code assigning it.
         */
        enum class State {
            SELECTED,
            DESELECTED,
            DISABLED
        }
    }

    var onStateChange: ((State, String?) -> Unit)? = null

    /**
     * Never shown on screen; it is handed back to onStateChange so a listener can tell which
     * filter changed.
     */
    var stringId: String? = null

    var state: State = State.DESELECTED
        set(value) {
            // Skips the redraw when the value is unchanged, so assigning the same state again does
            // nothing.
            if (field != value) {
                field = value
                update()
            }
        }

    /**
     * Backed by the button rather than a field: reading returns the button's current label, or
     * null if the layout lacks the button.
     */
    var text: String?
        set(value) {
            findViewById<MaterialButton>(R.id.button)?.text = value
        }
        get() = findViewById<MaterialButton>(R.id.button)?.text?.toString()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    @SuppressLint("Recycle")
    fun init(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) {
        LayoutInflater.from(context).inflate(R.layout.item_filter_category, this, true)

        // Reads the first attribute of the ClassCategoryView styleable into the label, releasing
        // the TypedArray in finally.
        val a =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ClassCategoryView, defStyleAttr, defStyleRes)
        try {
            text = a.getString(0)
        } finally {
            a.recycle()
        }

        findViewById<MaterialButton>(R.id.button)?.setSafeOnClickListener {
            // From DISABLED this would go to SELECTED, but a disabled button receives no clicks.
            state = if (state == FilterCategoryView.Companion.State.SELECTED) {
                State.DESELECTED
            } else {
                State.SELECTED
            }
            // Runs after the setter, so the listener gets a chip that is already redrawn and its
            // new state, for example SELECTED together with this chip's stringId.
            onStateChange?.let { it(state, stringId) }
        }
        // Draws the initial deselected look: the state initializer bypasses its setter, and the
        // setter's equality check would skip DESELECTED anyway.
        update()
    }

    fun update() {
        when (state) {
            State.DESELECTED -> deselect()
            State.SELECTED -> select()
            State.DISABLED -> disable()
        }
    }

    private fun select() {
        // Re-enables the button in case the chip was disabled before.
        findViewById<MaterialButton>(R.id.button)?.isEnabled = true
        findViewById<MaterialButton>(R.id.button)?.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.primaryRed)
        findViewById<MaterialButton>(R.id.button)?.strokeColor =
            ContextCompat.getColorStateList(context, R.color.primaryRed)
        findViewById<MaterialButton>(R.id.button)?.setTextColor(
            ContextCompat.getColorStateList(
                context,
                R.color.lightWhite
            )
        )
    }

    private fun disable() {
        findViewById<MaterialButton>(R.id.button)?.isEnabled = false
        findViewById<MaterialButton>(R.id.button)?.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.lightWhite)
        findViewById<MaterialButton>(R.id.button)?.strokeColor =
            ContextCompat.getColorStateList(context, R.color.gray8b30)
        findViewById<MaterialButton>(R.id.button)?.setTextColor(
            ContextCompat.getColorStateList(
                context,
                R.color.gray8b30
            )
        )
    }

    private fun deselect() {
        findViewById<MaterialButton>(R.id.button)?.isEnabled = true
        findViewById<MaterialButton>(R.id.button)?.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.lightWhite)
        findViewById<MaterialButton>(R.id.button)?.strokeColor =
            ContextCompat.getColorStateList(context, R.color.gray8b)
        findViewById<MaterialButton>(R.id.button)?.setTextColor(
            ContextCompat.getColorStateList(
                context,
                R.color.gray8b
            )
        )
    }
}
