/*
 * Shows a bottom sheet about the Disney challenge and, for users who have not joined, lets them
 * accept the terms and enroll in the program. The caller sets programId, joined, afterWorkout and
 * onStartChallange before the sheet is shown, because onViewCreated reads them once to pick the
 * title and which controls appear. Tapping start checks the terms checkbox and then either shows a
 * warning dialog or calls the repository to enroll. On a successful enrollment the callback fires
 * and the sheet closes. Opening the sheet also moves the suggestion preference from "show" to
 * "showed".
 */
package it.bradatix.buddyfit.home.forYou.view.disneyChallenge

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.requests.ProgramJoinContestRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseDialogTwoChoices
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DisneyChallengeBottomSheet : BaseBottomSheet() {
    /**
     * Program to enroll in; if it is null, startChallenge returns without doing anything.
     */
    var programId: String? = null
    /**
     * Runs only after a successful enrollment, just before the sheet dismisses itself.
     */
    var onStartChallange: (() -> Unit)? = null
    /**
     * Only an explicit true counts as joined; null and false both show the terms and the start
     * button.
     */
    var joined: Boolean? = null
    /**
     * When true, the default title is replaced by the v2 title string.
     */
    var afterWorkout: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.bottom_sheet_disney_challenge, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the sheet fully once the dialog has been laid out
        Handler(Looper.getMainLooper()).postDelayed({
            // The safe cast and the let mean the sheet simply stays in its default state if the
            // dialog or its design_bottom_sheet frame cannot be found when the delay ends.
            val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet) as? FrameLayout
            bottomSheet?.let { frame ->
                BottomSheetBehavior.from(frame).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.closeButton).setSafeOnClickListener {
            dismiss()
        }
        if (afterWorkout) {
            requireView().findViewById<TextView>(R.id.titleChallengeDisney).text =
                getString(R.string.challenge_disney_bottom_sheet_title_v2)
        }
        // When joined, the terms card and start button are hidden and only the active-challenge
        // label is shown.
        if (joined == true) {
            requireView().findViewById<CardView>(R.id.termsCard).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.startDisneyChallenge).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.activeChallenge).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.termsCard).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.startDisneyChallenge).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.activeChallenge).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.termsAndConditions)
                .setHtmlText(getString(R.string.challenge_disney_bottom_sheet_terms))
            // LinkMovementMethod lets the links in the HTML terms text respond to taps.
            requireView().findViewById<TextView>(R.id.termsAndConditions).movementMethod =
                LinkMovementMethod.getInstance()
            requireView().findViewById<MaterialButton>(R.id.startDisneyChallenge)
                .setSafeOnClickListener {
                    // The checkbox is read at tap time, so checking it after opening the sheet is
                    // enough.
                    if (requireView().findViewById<CheckBox>(R.id.disneyTermsCheckbox).isChecked)
                        startChallenge()
                    else
                        showAcceptanceNeeded()

                }
        }
        // The preference changes only when it is exactly "show"; any other value is left as is, so
        // the change happens at most once.
        if (repository?.preferences?.disneyChallengeSuggestions == "show")
            repository?.preferences?.disneyChallengeSuggestions = "showed"
    }

    /**
     * Single-button notice telling the user to accept the terms; both callbacks are empty, so
     * closing the dialog only dismisses it.
     */
    private fun showAcceptanceNeeded() {
        BaseDialogTwoChoices(
            requireContext(),
            null,
            getString(R.string.challenge_disney_bottom_sheet_alert),
            getString(R.string.ok),
            null,
            {},
            {}
        ).show()
    }

    private fun startChallenge() {
        // This early return is what the programId!! below depends on.
        programId ?: return
        // If the repository or its program client is null, the tap does nothing.
        repository?.program?.let {
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    // Any result other than Success falls into the empty branch, so the sheet
                    // stays open and no message is shown.
                    when (CoroutineResult.safeApiCall {
                        it.enrollProgram(
                            programId!!,
                            ProgramJoinContestRequest(true)
                        )
                    }) {
                        is CoroutineResult.Success -> {
                            onStartChallange?.invoke()
                            dismiss()
                        }

                        else -> {}
                    }

                }
            }
        }
    }
}
