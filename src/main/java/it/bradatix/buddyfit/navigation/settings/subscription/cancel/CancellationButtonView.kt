/*
 * Builds a reason button from an inflated layout holding one MaterialButton. with stores the
 * reason key and sets the label. A click passes that key to onClick, but only after with has set a
 * non-null key. setStatus recolours the button's stroke and text for each State chosen by the
 * bottom sheet.
 */
package it.bradatix.buddyfit.navigation.settings.subscription.cancel

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class CancellationButtonView(context: Context) :
    ConstraintLayout(context) {

    /**
     * Stays null until with is called; while it is null, clicks are ignored.
     */
    private var key: String? = null
    var onClick: ((String) -> Unit)? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.item_cancellation_button, this, true)
        findViewById<MaterialButton?>(R.id.cancellationButton)?.setSafeOnClickListener {
            key?.let {
                onClick?.invoke(it)
            }
        }
    }

    fun with(
        key: String?,
        value: String?
    ) {
        this.key = key
        findViewById<MaterialButton?>(R.id.cancellationButton)?.text = value
    }

    /**
     * SELECTED uses primary for both stroke and text. DESELECTED uses the primary10 stroke with
     * gray8b text. DEFAULT keeps the primary10 stroke but uses primary text, so it looks different
     * from DESELECTED.
     */
    fun setStatus(state: CancelSubscriptionBottomSheet.Companion.State) {
        context?.let { context ->
            when (state) {
                CancelSubscriptionBottomSheet.Companion.State.SELECTED -> {
                    findViewById<MaterialButton?>(R.id.cancellationButton)?.strokeColor =
                        ContextCompat.getColorStateList(context, R.color.primary)
                    findViewById<MaterialButton?>(R.id.cancellationButton)?.setTextColor(
                        ContextCompat.getColor(context, R.color.primary)
                    )
                }

                CancelSubscriptionBottomSheet.Companion.State.DESELECTED -> {
                    findViewById<MaterialButton?>(R.id.cancellationButton)?.strokeColor =
                        ContextCompat.getColorStateList(context, R.color.primary10)
                    findViewById<MaterialButton?>(R.id.cancellationButton)?.setTextColor(
                        ContextCompat.getColor(context, R.color.gray8b)
                    )
                }

                CancelSubscriptionBottomSheet.Companion.State.DEFAULT -> {
                    findViewById<MaterialButton?>(R.id.cancellationButton)?.strokeColor =
                        ContextCompat.getColorStateList(context, R.color.primary10)
                    findViewById<MaterialButton?>(R.id.cancellationButton)?.setTextColor(
                        ContextCompat.getColor(context, R.color.primary)
                    )
                }
            }
        }
    }
}
