/*
 * Fills dialog_two_choices in onCreate, so nothing is bound until the dialog is first shown. The
 * title and text go through show, and both buttons go through bind. The two paths share the same
 * null-hides rule, and the buttons differ only in the colour they take and the action they run.
 */
package it.bradatix.buddyfit.navigation.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R

/**
 * A dialog with a title, a text and two buttons; a null text hides its view or button. Each button
 * closes the dialog, then runs its action. toggleColor tints the positive button's text,
 * negativeButtonTextColor the negative one's.
 */
class BaseDialogTwoChoices(
    context: Context,
    private val title: String?,
    private val subtitle: String?,
    private val positiveButtonText: String?,
    private val negativeButtonText: String?,
    private val dialogPositiveAction: () -> Unit,
    private val dialogNegativeAction: () -> Unit,
    private val toggleColor: Int? = null,
    private val negativeButtonTextColor: Int? = null
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_two_choices)
        show(R.id.dialog_two_choices_title, title)
        show(R.id.dialog_two_choices_text, subtitle)
        findViewById<MaterialButton>(R.id.dialog_two_choices_positive).apply {
            bind(positiveButtonText, toggleColor)
            setOnClickListener {
                // The dialog is dismissed before the action runs, so an action that opens another
                // dialog or navigates does so with this one already closing.
                dismiss()
                dialogPositiveAction()
            }
        }
        findViewById<MaterialButton>(R.id.dialog_two_choices_negative).apply {
            bind(negativeButtonText, negativeButtonTextColor)
            setOnClickListener {
                dismiss()
                dialogNegativeAction()
            }
        }
    }

    private fun show(id: Int, text: String?) {
        findViewById<TextView>(id).apply {
            this.text = text
            // GONE rather than INVISIBLE, so a missing title or text takes no space; an empty
            // string is not null and still shows.
            visibility = if (text == null) View.GONE else View.VISIBLE
        }
    }

    private fun MaterialButton.bind(text: String?, color: Int?) {
        this.text = text
        visibility = if (text == null) View.GONE else View.VISIBLE
        // The colour is a resource id, resolved with no theme; a null colour leaves the text
        // colour the layout gives the button.
        color?.let { setTextColor(ResourcesCompat.getColor(context.resources, it, null)) }
    }
}
