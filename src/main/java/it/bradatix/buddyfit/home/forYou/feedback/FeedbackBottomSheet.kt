/*
 * Collects a rating and an optional note and reports the outcome to whoever opened the sheet.
 * Rating buttons fill up to the chosen one, send validates and posts the request, and the reply
 * either closes the sheet with sent set or shows an error in place. onDismiss reads sent, so the
 * callback learns the outcome however the sheet closed.
 */
package it.bradatix.buddyfit.home.forYou.feedback

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.requests.FeedbackRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.coroutines.launch

/**
 * App feedback: a rating from 1 to 5 and an optional message, sent to the backend. Sending needs
 * a rating. Once sent, the preference remembers it and the dismiss callback gets true; closing
 * without sending gives false.
 */
class FeedbackBottomSheet : BaseBottomSheet() {
    private var onDismiss: ((Boolean) -> Unit)? = null
    /**
     * Null until a rating button is tapped; send refuses to post while it stays null.
     */
    private var rating: Int? = null
    private var sent = false

    private val ratingIds = listOf(R.id.feedbackRating1, R.id.feedbackRating2, R.id.feedbackRating3, R.id.feedbackRating4, R.id.feedbackRating5)

    fun setOnDismiss(onDismiss: (Boolean) -> Unit) {
        this.onDismiss = onDismiss
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_feedback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button at index 0 gives rating 1, the one at index 4 gives 5.
        ratingIds.forEachIndexed { index, id ->
            view.findViewById<MaterialButton>(id).setSafeOnClickListener { selectRating(index + 1) }
        }
        view.findViewById<MaterialButton>(R.id.closeFeedback).setSafeOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.sendFeedback).setSafeOnClickListener { send() }
    }

    private fun selectRating(value: Int) {
        rating = value
        // Checks every button up to the chosen one, e.g. rating 3 checks indexes 0, 1 and 2 and
        // clears 3 and 4.
        ratingIds.forEachIndexed { index, id -> requireView().findViewById<MaterialButton>(id).isChecked = index < value }
        requireView().findViewById<TextView>(R.id.feedbackError).visibility = View.GONE
    }

    private fun send() {
        val error = requireView().findViewById<TextView>(R.id.feedbackError)
        val value = rating ?: run {
            error.text = getString(R.string.feedback_rating_needed)
            error.visibility = View.VISIBLE
            return
        }
        // Surrounding blanks are trimmed and a blank note is sent as null.
        val message = requireView().findViewById<EditText>(R.id.feedbackMessage).text?.toString()?.trim()?.ifEmpty { null }
        // Without a repository the tap does nothing.
        val user = repository?.user ?: return
        // Tied to the view's lifecycle, so a reply arriving after the view is gone touches no
        // views.
        viewLifecycleOwner.lifecycleScope.launch {
            when (CoroutineResult.safeApiCall { user.sendFeedback(FeedbackRequest(value, message)) }) {
                is CoroutineResult.Success -> {
                    repository?.preferences?.feedbackSent = true
                    sent = true
                    dismiss()
                }
                else -> {
                    // A failure keeps the sheet open with the rating still chosen, so the user can
                    // send again.
                    error.text = getString(R.string.feedback_send_error)
                    error.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke(sent)
        // Cleared so the callback runs at most once.
        onDismiss = null
    }
}
