/*
 * Bottom sheet where the user picks the languages for classes and reaches other customization
 * screens. On view creation it fills a working set from the user's saved languages and builds one
 * toggle row for each language the core config offers. It also wires cards to callbacks that the
 * host sets before showing the sheet. Confirm sends the working set as a profile update. On
 * success it stores the returned user, calls onConfirm and closes, and the subscription is added
 * to compositeDisposable.
 */
package it.bradatix.buddyfit.home.forYou.customizations

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.showToast

class CustomizeExploreBottomSheet : BaseBottomSheet() {
    
    /**
     * Called only after a successful profile update, just before the sheet dismisses itself.
     */
    var onConfirm: (() -> Unit)? = null
    var onOnboardingClick: (() -> Unit)? = null
    /**
     * Each card callback runs just before the sheet dismisses itself; all callbacks are optional
     * and are skipped when null.
     */
    var onCustomizeWorkouts: (() -> Unit)? = null
    var onSetGoals: (() -> Unit)? = null
    var onSettingsClick: (() -> Unit)? = null
    /**
     * Working copy of the chosen language codes; it is rebuilt in every onViewCreated and sent
     * as-is on confirm.
     */
    private val selectedLanguages = mutableSetOf<String>()
    
    companion object {
        // Forces the sheet fully open; does nothing when the dialog or its design_bottom_sheet
        // container cannot be found.
        private fun expandBottomSheet(bottomSheetDialog: CustomizeExploreBottomSheet) {
                val bottomSheet = bottomSheetDialog.dialog?.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
                bottomSheet?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_customize_explore, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expansion runs 100 ms later on the main thread rather than inline, so the dialog has
        // time to lay out its sheet container.
        Handler(Looper.getMainLooper()).postDelayed({
            expandBottomSheet(this)
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.dismissButton)?.apply {
            setSafeOnClickListener {
                dismiss()
            }
        }

        // Clearing the rows and the set first keeps a recreated view from duplicating language
        // rows or carrying stale picks.
        requireView().findViewById<LinearLayout>(R.id.languagesContainer)?.removeAllViews()

        selectedLanguages.clear()
        // A missing user or an empty saved list leaves the set empty, so no row starts selected.
        val currentLanguages = repository
            ?.user
            ?.user?.attributes
            ?.classesLang
        currentLanguages?.apply {
            selectedLanguages.addAll(this)
        }

        (repository
            ?.core
            ?.coreConfData
            ?.classes
            ?.availableLanguages)
            ?.forEach {
                context?.apply {
                    val languageView = LanguageView(this).apply {
                        layout(data = it, isSelected = (selectedLanguages.contains(it.code)))
                        // Row taps toggle membership; the callback's isSelected is the row's state
                        // before the tap, so true means deselect.
                        setOnSelected { language, isSelected ->
                            if(isSelected) {
                                // At least one language must stay selected
                                if(selectedLanguages.size > 1) {
                                    // Example: with codes {it, en}, deselecting en leaves {it},
                                    // and a later tap on it is ignored because the size is 1.
                                    selectedLanguages.remove(language.code)
                                    setLanguageSelected(false)
                                }
                            }
                            else {
                                // A language without a code cannot be added, so its row stays
                                // unselected.
                                language.code?.let {code ->
                                    selectedLanguages.add(code)
                                    setLanguageSelected(true)
                                }
                            }
                        }
                    }
                    // The container is looked up again for each language; if it is absent, the row
                    // is built but never shown.
                    requireView().findViewById<LinearLayout>(R.id.languagesContainer)?.addView(languageView)
                }
            }

        // Unlike the cards, this button leaves the sheet open after running its callback.
        requireView().findViewById<MaterialButton>(R.id.goToOnboarding).setSafeOnClickListener {
            onOnboardingClick?.invoke()
        }

        // Setup action cards
        requireView().findViewById<CardView>(R.id.customizeWorkoutsCard)?.apply {
            setSafeOnClickListener {
                onCustomizeWorkouts?.invoke()
                dismiss()
            }
        }

        requireView().findViewById<CardView>(R.id.setGoalsCard)?.apply {
            setSafeOnClickListener {
                onSetGoals?.invoke()
                dismiss()
            }
        }

        requireView().findViewById<CardView>(R.id.settings)?.apply {
            setSafeOnClickListener {
                onSettingsClick?.invoke()
                dismiss()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.confirmButton)?.apply {
            setSafeOnClickListener {
                // Confirm does not dismiss here; closing waits for the update to succeed.
                updateCustomizations()
            }
        }
    }
    
    private fun updateCustomizations() {

        // The event fires on every confirm attempt, before the request is sent, so failed updates
        // are recorded too.
        setEvent(TrackingEvent.Companion.Live.lang_explore)

        val request = UpdateProfileRequest().apply {
            // The list keeps the set's insertion order: saved languages first, then those added in
            // this session.
            classesLang = selectedLanguages.toList()
        }

        // If the repository, user manager or update call is null, nothing is sent and the sheet
        // stays open.
        repository
            ?.user
            ?.update(request)?.subscribe({
                // The returned user replaces the cached one, so later reads of classesLang see the
                // new list.
                repository?.user?.user = it
                onConfirm?.invoke()
                dismiss()
            }, { error ->
                // Update errors are shown and the sheet stays open so confirm can be tapped again
                context?.showToast(error.localizedMessage ?: error.toString())
            })?.apply {
                // The subscription is registered in compositeDisposable so it can be disposed
                // along with the sheet's other subscriptions.
                compositeDisposable.add(this)
            }
    }
}
