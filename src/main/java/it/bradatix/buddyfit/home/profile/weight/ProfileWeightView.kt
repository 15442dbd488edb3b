/*
 * Shows a weight history as a line chart with summary text in a card. Callers set onClickPicker
 * and onClickMarkerProgress, then call showWeightProgress. That call stores the list, switches
 * between the empty and filled layouts, and registers this view as the chart's gesture listener.
 * On a single tap, the view maps a tapped chart marker back to its stored record through the
 * entry's x value. showDialog shows a short message that hides itself again.
 */
package it.bradatix.buddyfit.home.profile.weight

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.weight.WeightData
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.round
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.showWeight

import kotlin.math.abs

class ProfileWeightView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), OnChartGestureListener {

    /**
     * Holds the list from the last showWeightProgress call. Chart entry x values are indices into
     * this list, so it must match the data the chart is showing.
     */
    private var weightDatas: List<WeightData?>? = null
    var onClickPicker: (() -> Unit)? = null
    var onClickMarkerProgress: ((WeightData) -> Unit)? = null

    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.item_profile_weight, this, true)


        // The main button and the empty-state button both call the same picker callback. Nothing
        // happens if the callback is unset.
        findViewById<MaterialButton>(R.id.button)?.setSafeOnClickListener {
            onClickPicker?.invoke()
        }

        findViewById<MaterialButton>(R.id.emptyButton)?.setSafeOnClickListener {
            onClickPicker?.invoke()
        }
    }

    fun showWeightProgress(weightDatas: List<WeightData?>?) {
        this.weightDatas = weightDatas
        if (weightDatas.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.not_empty)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.empty)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.not_empty)?.visibility = View.VISIBLE

            // Each x value is the list position, not a date. A null record or weight is plotted as
            // 0, so [70.0, null] gives the points (0, 70) and (1, 0).
            val entries = weightDatas.mapIndexed { index, data ->
                Entry(index.toFloat(), data?.attributes?.weight?.toFloat() ?: 0f)
            }

            findViewById<LineChart>(R.id.weight_chart)?.showWeight(entries, weightDatas.map { it?.attributes?.weightDateDate })
            findViewById<LineChart>(R.id.weight_chart)?.onChartGestureListener = this
            // The last element is treated as the current weight, and the first element as the
            // starting point for the change below.
            findViewById<TextView>(R.id.weightView)?.text =
                weightDatas[weightDatas.lastIndex]?.attributes?.weight?.toString()

            if (weightDatas.size > 1) {
                findViewById<LinearLayout>(R.id.weight_increase)?.visibility = View.VISIBLE
                // The change is last minus first, with a missing weight counted as 0.0. For
                // example, 70.0 followed by 72.5 gives 2.5, and 72.5 followed by 70.0 gives -2.5.
                val weightIncrease =
                    (weightDatas[weightDatas.lastIndex]?.attributes?.weight
                        ?: 0.0) - (weightDatas[0]?.attributes?.weight ?: 0.0)
                // When the rounded change is zero or positive, the arrow and amount are hidden.
                // The text then shows only the entry count and the first record's formatted date.
                if (weightIncrease.round(2) >= 0) {
                    findViewById<ImageView>(R.id.weight_increase_image)?.visibility = View.GONE
                    findViewById<TextView>(R.id.weight_increase_weight)?.visibility = View.GONE

                    findViewById<TextView>(R.id.weight_increase_string)?.text =
                        context.getString(
                            R.string.item_profile_weight_increase_weight_string_entries,
                            weightDatas.size.toString(),
                            weightDatas[0]?.attributes?.formattedDate
                        )
                } else {
                    // For a drop, the absolute value is shown, so -2.5 appears as 2.5. This comes
                    // with the number of days between the first and last record dates.
                    findViewById<ImageView>(R.id.weight_increase_image)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.weight_increase_weight)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.weight_increase_weight)?.text =
                        context.getString(
                            R.string.item_profile_weight_increase_weight,
                            abs(weightIncrease.round(2)).toString()
                        )

                    findViewById<TextView>(R.id.weight_increase_string)?.text =
                        context.getString(
                            R.string.item_profile_weight_increase_weight_string,
                            DateUtil.durationInDays(
                                weightDatas[0]?.attributes?.weightDateDate,
                                weightDatas[weightDatas.lastIndex]?.attributes?.weightDateDate
                            ).toString()
                        )
                }
            } else {
                // A single record has no change to report, so the change row is hidden.
                findViewById<LinearLayout>(R.id.weight_increase)?.visibility = View.GONE
            }

            // The edit-button string is used only when the last record's date is today. A missing
            // date or any other day uses the regular button string.
            val stringResource =
                if (weightDatas[weightDatas.lastIndex]?.attributes?.weightDateDate != null) {
                    if (DateUtil.isToday(weightDatas[weightDatas.lastIndex]?.attributes?.weightDateDate!!)) {
                        R.string.item_profile_weight_edit_button
                    } else {
                        R.string.item_profile_weight_button
                    }
                } else {
                    R.string.item_profile_weight_button
                }
            findViewById<MaterialButton>(R.id.button)?.text = context.getString(stringResource)

        }

    }

    /**
     * These callbacks are required by OnChartGestureListener. Only single taps are acted on.
     */
    override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {

    }

    override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {

    }

    override fun onChartLongPressed(me: MotionEvent?) {

    }

    override fun onChartDoubleTapped(me: MotionEvent?) {

    }

    override fun onChartSingleTapped(me: MotionEvent?) {
        // A tap is handled only while markers are enabled and a value is highlighted.
        if (findViewById<LineChart>(R.id.weight_chart)?.isDrawMarkersEnabled == true && findViewById<LineChart>(R.id.weight_chart)?.valuesToHighlight() == true) {
            val markerView = findViewById<LineChart>(R.id.weight_chart)?.marker as? ProfileChartWeightMarkerView
            // The tap must fall inside the marker's rect, so taps elsewhere on the chart do
            // nothing.
            if (me != null && markerView != null && markerView.rect?.contains(me.x.toInt(), me.y.toInt()) == true) {
                // The entry's x value is turned back into a list index, reversing the mapping used
                // when the entries were built.
                val index = markerView.entry?.x?.toInt()
                if (index != null) {
                    // A null record at that index is skipped, and the callback is not called.
                    weightDatas?.get(index)?.let { onClickMarkerProgress?.invoke(it) }
                }
            }
        }
    }

    override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {

    }

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {

    }

    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {

    }

    fun showDialog(message: String?) {
        findViewById<TextView>(R.id.weightMessage)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.weightMessage)?.text = message

        // The message is posted to the main thread's Looper and hidden again 2000 ms after this
        // call.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<TextView>(R.id.weightMessage)?.visibility = View.GONE
        }, 2000)
    }

}
