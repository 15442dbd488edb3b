/*
 * Lets the user pick the app language in a bottom sheet, then restarts the host activity to apply
 * it. Each language button posts a choice into the view model's selectedLanguage LiveData, and an
 * observer repaints the button strokes to mark that choice. The confirm button saves the choice
 * through the view model, applies the locale to the activity's base context, dismisses the sheet
 * and relaunches the activity from its own intent.
 */
package it.bradatix.buddyfit.navigation.settings.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.settings.language.AppLanguagesViewModel.Companion.Languages
import it.bradatix.buddyfit.utilities.extensions.setLocale
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.util.Locale

@AndroidEntryPoint(BaseBottomSheet::class)
class AppLanguagesBottomSheet : Hilt_AppLanguagesBottomSheet() {

    /**
     * Scoped to this fragment through viewModels, so the click handlers and the observer below
     * share one instance.
     */
    private val model: AppLanguagesViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_app_languages, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The stored language is posted asynchronously, so the observer first sees the initial
        // DEFAULT and then, for example, ITALIAN when the stored locale is "it".
        model.load()

        // Language buttons only post a choice, and nothing is saved until the confirm button runs
        // submit.
        requireView().findViewById<MaterialButton>(R.id.italian)
            ?.setSafeOnClickListener { model.selectedLanguage.postValue(Languages.ITALIAN) }

        requireView().findViewById<MaterialButton>(R.id.english)
            ?.setSafeOnClickListener { model.selectedLanguage.postValue(Languages.ENGLISH) }

        requireView().findViewById<MaterialButton>(R.id.spanish)
            ?.setSafeOnClickListener { model.selectedLanguage.postValue(Languages.SPANISH) }

        requireView().findViewById<MaterialButton>(R.id.brazilian)
            ?.setSafeOnClickListener { model.selectedLanguage.postValue(Languages.BRAZILIAN) }

        requireView().findViewById<MaterialButton>(R.id.defaultButton)
            ?.setSafeOnClickListener { model.selectedLanguage.postValue(Languages.DEFAULT) }

        requireView().findViewById<MaterialButton>(R.id.button)
            ?.setSafeOnClickListener {

                // Writes the choice held right now to the repository, and DEFAULT writes null.
                model.submit()

                // Only a non-null, non-blank code is applied here, so DEFAULT skips this step,
                // while ITALIAN, for example, gives Locale("it").
                model.selectedLanguage.value?.locale?.takeUnless { it.isBlank() }?.let {
                    activity?.baseContext?.setLocale(Locale(it))
                }

                // RIAVVIO L'APP
                dismiss()
                // The relaunch reuses the activity's own intent, so the same screen opens again.
                activity?.finish()
                activity?.startActivity(activity?.intent)
            }


        // Tied to viewLifecycleOwner so repainting stops once the sheet's view is gone. Each of
        // the five buttons is compared with the emitted value, so exactly one gets the primaryRed
        // stroke and the others gray8b.
        model.selectedLanguage.observe(viewLifecycleOwner, { languages ->

            val context = context ?: return@observe

            requireView().findViewById<MaterialButton>(R.id.italian)?.setStrokeColor(
                ContextCompat.getColorStateList(
                    context,
                    if (languages == Languages.ITALIAN) R.color.primaryRed else R.color.gray8b
                )
            )

            requireView().findViewById<MaterialButton>(R.id.spanish)?.setStrokeColor(
                ContextCompat.getColorStateList(
                    context,
                    if (languages == Languages.SPANISH) R.color.primaryRed else R.color.gray8b
                )
            )

            requireView().findViewById<MaterialButton>(R.id.english)?.setStrokeColor(
                ContextCompat.getColorStateList(
                    context,
                    if (languages == Languages.ENGLISH) R.color.primaryRed else R.color.gray8b
                )
            )

            requireView().findViewById<MaterialButton>(R.id.brazilian)?.setStrokeColor(
                ContextCompat.getColorStateList(
                    context,
                    if (languages == Languages.BRAZILIAN) R.color.primaryRed else R.color.gray8b
                )
            )

            requireView().findViewById<MaterialButton>(R.id.defaultButton)?.setStrokeColor(
                ContextCompat.getColorStateList(
                    context,
                    if (languages == Languages.DEFAULT) R.color.primaryRed else R.color.gray8b
                )
            )
        })
    }
}
