package it.bradatix.buddyfit.utilities.extensions

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Does nothing once the fragment is detached.
 */
fun Fragment.hideKeyboard(view: View?) {
    context?.hideKeyboard(view)
}

fun Fragment.showKeyboard(view: View?) {
    context?.showKeyboard(view)
}
