/*
 * A collapsible header bar for a filter section: it inflates its layout, takes its title from the
 * first styled attribute and toggles isOpen on each click. Changing isOpen redraws the arrow and
 * then reports the new value to onStateChange. The arrow points up in the primary tint when open
 * and down in gray when closed. The owner uses that callback to show or hide whatever it placed in
 * container.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar.filter.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class FilterBarView : FrameLayout {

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
        // Attaches the layout to this view, so the later title, arrow and container lookups search
        // it.
        LayoutInflater.from(context).inflate(R.layout.item_filter_bar, this, true)

        // Index 0 below is the first attribute of the FilterBarView styleable; the TypedArray is
        // released in finally even if reading fails.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.FilterBarView, defStyleAttr, defStyleRes)
        try {
            findViewById<TextView>(R.id.title)?.text = a.getString(0)
        } finally {
            a.recycle()
        }
        setSafeOnClickListener {
            isOpen = !isOpen
        }
        // Draws the closed arrow at start, because the isOpen initializer sets the field without
        // running its setter.
        update()
    }

    var isOpen: Boolean = false
        set(value) {
            // There is no equality check: assigning the current value still redraws and still
            // calls onStateChange.
            field = value
            update()
            onStateChange?.let { it(value) }
        }

    /**
     * Looked up on every read, and null if the inflated layout has no containerView.
     */
    val container: LinearLayout?
        get() = findViewById(R.id.containerView)

    var onStateChange: ((Boolean) -> Unit)? = null

    fun update() {
        when {
            isOpen -> openBar()
            !isOpen -> closeBar()
        }
    }

    private fun openBar() {
        findViewById<ImageView>(R.id.arrow)?.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up)
        findViewById<ImageView>(R.id.arrow)?.imageTintList = ContextCompat.getColorStateList(context, R.color.primary)
    }

    private fun closeBar() {
        findViewById<ImageView>(R.id.arrow)?.setImageResource(R.drawable.ic_keyboard_arrow_down_gray)
        findViewById<ImageView>(R.id.arrow)?.imageTintList = ContextCompat.getColorStateList(context, R.color.gray8b)
    }
}
