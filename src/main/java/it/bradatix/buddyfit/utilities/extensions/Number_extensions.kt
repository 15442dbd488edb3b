package it.bradatix.buddyfit.utilities.extensions

import android.content.res.Resources
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * dp to px with the screen density: on a 3x screen 16.toPx is 48.
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * The same as toPx, for callers that use the getter's name.
 */
@JvmName("getToPxValue")
fun Int.getToPx(): Int = toPx

/**
 * px to dp with the screen density: on a 3x screen 48.toDp is 16.
 */
val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Rounds half up to the given number of decimals: 78.456.round(1) is 78.5.
 */
fun Double.round(decimals: Int): Double {
    val factor = 10.0.pow(decimals)
    return (this * factor).roundToLong() / factor
}

fun Float.round(decimals: Int): Float {
    return toDouble().round(decimals).toFloat()
}
