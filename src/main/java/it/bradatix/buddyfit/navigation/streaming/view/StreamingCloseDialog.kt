/*
 * Asks whether to quit the workout or resume, and runs the matching callback before dismissing
 * itself.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.android.synthetic.main.dialog_streaming_close.*

class StreamingCloseDialog(context: Context, private val onQuitWorkout: () -> Unit,
                           private val onDismiss: () -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_streaming_close)

        // A transparent window background means only the dialog layout's own drawing shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The callback runs before the dialog closes; resume follows the same order with
        // onDismiss.
        quit.setSafeOnClickListener {
            onQuitWorkout.invoke()
            dismiss()
        }

        resume?.setSafeOnClickListener {
            onDismiss.invoke()
            dismiss()
        }
    }
}
