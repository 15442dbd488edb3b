package it.bradatix.buddyfit.utilities.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import it.bradatix.buddyfit.R

/**
 * A text view whose letters get an outline: the text is drawn once as a stroke in the outline
 * colour (the accent) and once filled in its own colour, as the big countdown before a live class.
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val strokeWidthPx = 3 * resources.displayMetrics.density
    private val strokeColor = ContextCompat.getColor(context, R.color.primary)
    private var drawingStroke = false

    override fun onDraw(canvas: Canvas) {
        val fillColors = textColors
        drawingStroke = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidthPx
        setTextColor(strokeColor)
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        setTextColor(fillColors)
        drawingStroke = false
        super.onDraw(canvas)
    }

    override fun invalidate() {
        // setTextColor while drawing would ask for another frame, again and again
        if (!drawingStroke) super.invalidate()
    }
}
