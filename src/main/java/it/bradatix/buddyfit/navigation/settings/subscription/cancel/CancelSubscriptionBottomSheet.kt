/*
 * Shows one outlined button per churn reason from the repository's core configuration, lets the
 * user pick at most one, and sends the picked reason through the user repository. Each reason
 * button is tagged with its key so that selectItem can find it again. selectItem is the only place
 * that changes the selection, and it redraws every reason button and the main button together.
 * With nothing selected the main button just dismisses the sheet; with a reason selected it calls
 * submit, and onConfirm runs only after a successful call.
 */
package it.bradatix.buddyfit.navigation.settings.subscription.cancel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.requests.OnBoardingRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.settings.subscription.cancel.CancelSubscriptionBottomSheet.Companion.State
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch

class CancelSubscriptionBottomSheet : BaseBottomSheet() {

    companion object {
        enum class State { SELECTED, DESELECTED, DEFAULT }
    }

    /**
     * Key of the chosen churn reason, or null when none is chosen; submit sends this value.
     */
    internal var selectedItem: String? = null
    /**
     * Runs only when the API call returns Success; on any other result the sheet stays open and
     * nothing is called.
     */
    var onConfirm: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_cancel_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empties the container first, so it ends up holding only the generated reason buttons.
        view.findViewById<LinearLayout>(R.id.buttonContainer)?.removeAllViews()
        repository?.core?.coreConfData?.churnReasons?.forEach {
            context?.let { context ->
                CancellationButtonView(context).apply {
                    // The map key becomes the view tag, which selectItem uses with findViewWithTag
                    // to reach this button.
                    tag = it.key
                    // Tapping the already selected reason clears the selection
                    onClick = {
                        selectItem(if (selectedItem == it) null else it)
                    }
                    with(it.key, it.value)
                }.let {
                    requireView().findViewById<LinearLayout>(R.id.buttonContainer)?.addView(it)
                }
            }
        }
        // Applies the stored selection, so the buttons and main button match selectedItem; with
        // null, every reason starts as DEFAULT and the main button dismisses.
        selectItem(selectedItem)
    }

    /**
     * For example, with reasons a, b and c, selectItem("b") marks b SELECTED and a and c
     * DESELECTED, and the main button turns primaryRed and submits. Tapping b again calls
     * selectItem(null), which puts all three back to DEFAULT.
     */
    private fun selectItem(selectedKey: String?) {
        this.selectedItem = selectedKey
        if (selectedKey == null) {
            repository?.core?.coreConfData?.churnReasons?.forEach {
                requireView().findViewById<LinearLayout>(R.id.buttonContainer)
                    ?.findViewWithTag<CancellationButtonView>(it.key)?.setStatus(
                        State.DEFAULT
                    )
            }
            requireView().findViewById<MaterialButton>(R.id.button)
                ?.setBackgroundTintList(context?.let { ContextCompat.getColorStateList(it, R.color.primary) })
            requireView().findViewById<MaterialButton>(R.id.button)
                ?.setText(getString(R.string.bottom_sheet_cancel_subscription_button))
            requireView().findViewById<MaterialButton>(R.id.button)
                ?.setSafeOnClickListener { dismiss() }
        } else {
            repository?.core?.coreConfData?.churnReasons?.forEach {
                requireView().findViewById<LinearLayout>(R.id.buttonContainer)
                    ?.findViewWithTag<CancellationButtonView>(it.key)
                    ?.setStatus(if (it.key == selectedKey) State.SELECTED else State.DESELECTED)
            }
            requireView().findViewById<MaterialButton>(R.id.button)
                ?.setBackgroundTintList(context?.let { ContextCompat.getColorStateList(it, R.color.primaryRed) })
            requireView().findViewById<MaterialButton>(R.id.button)
                ?.setText(getString(R.string.bottom_sheet_cancel_subscription_button_confirm))
            requireView().findViewById<MaterialButton>(R.id.button)
                ?.setSafeOnClickListener {submit()}
        }
    }

    private fun submit() {
        // If the user repository is null, nothing is sent and onConfirm never runs.
        repository?.user?.let { repo ->
            viewLifecycleOwner.lifecycleScope.launch {
                val actionResult =
                    CoroutineResult.safeApiCall {
                        repo.sendOnboardingChannel(OnBoardingRequest(churnReason = selectedItem))
                    }
                if (actionResult is CoroutineResult.Success<*>) {
                    onConfirm?.invoke()
                }
            }
        }
    }
}
