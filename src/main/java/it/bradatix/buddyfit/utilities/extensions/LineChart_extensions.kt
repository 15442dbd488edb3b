package it.bradatix.buddyfit.utilities.extensions

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import it.bradatix.buddyfit.home.profile.weight.ProfileChartWeightMarkerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws the weight line. Entry x is the index in the list, so dates[x] labels the x axis, and a
 * tapped point shows its value in a ProfileChartWeightMarkerView.
 */
fun LineChart.showWeight(entries: List<Entry>, dates: List<Date?>) {
    val dataSet = LineDataSet(entries, "")
    dataSet.setDrawValues(false)
    data = LineData(dataSet)

    val dateFormat = SimpleDateFormat("d/M", Locale.getDefault())
    xAxis.valueFormatter = IndexAxisValueFormatter(dates.map { date -> date?.let { dateFormat.format(it) } ?: "" })
    xAxis.granularity = 1f
    description.isEnabled = false
    legend.isEnabled = false

    marker = ProfileChartWeightMarkerView(context)
    setDrawMarkers(true)
    invalidate()
}
