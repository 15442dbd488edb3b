package it.bradatix.buddyfit.utilities.extensions

import android.util.Log

/**
 * Debug log of any value (its toString, or "null"), tagged "Buddyfit/<MethodName>".
 */
fun log(loggableMessage: Any?, MethodName: String = "log") {
    Log.d("Buddyfit/$MethodName", loggableMessage.toString())
}
