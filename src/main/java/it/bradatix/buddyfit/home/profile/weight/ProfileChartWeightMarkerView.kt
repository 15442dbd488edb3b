/*
 * Weight chart marker that shows the highlighted entry's y value, rounded to one decimal, in a
 * formatted string. draw stores the screen rectangle the marker used in the public rect field.
 */
package it.bradatix.buddyfit.home.profile.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.round
import it.bradatix.buddyfit.utilities.extensions.toPx
import kotlinx.android.synthetic.main.item_profile_chart_weight_marker.view.*

class ProfileChartWeightMarkerView(context: Context) : MarkerView(context, R.layout.item_profile_chart_weight_marker) {

    var entry: Entry? = null
    var rect : Rect? = null

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        entry = e
        // The text is set before super.refreshContent, which measures and lays out the marker with
        // that text.
        tvContent?.text = context.getString(R.string.item_profile_weight_increase_weight, e?.y?.round(1)?.toString())
        super.refreshContent(e, highlight)
    }

    // For a marker 100 wide and 40 tall, the offset is (-50, -40 + 7.toPx). The marker is centred
    // on the point, and its bottom edge sits 7.toPx below it.
    override fun getOffset(): MPPointF {
        return MPPointF(-(width.toFloat() / 2), -height.toFloat() + 7.toPx)
    }

    override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
        super.draw(canvas, posX, posY)
        // Keep the on-screen bounds of the drawn marker
        val offset = getOffsetForDrawingAtPoint(posX, posY)
        val left = (posX + offset.x).toInt()
        val top = (posY + offset.y).toInt()
        rect = Rect(left, top, width + left, height + top)
    }
}
