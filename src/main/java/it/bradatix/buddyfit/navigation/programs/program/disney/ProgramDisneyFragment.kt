/*
 * Enrolls the user in the program held by the activity-scoped ProgramViewModel, with an optional
 * vendor-marketing consent checkbox. If the box is ticked, the start button enrolls with consent
 * at once; otherwise a two-choice dialog appears and only its positive button enrolls, without
 * consent. After a successful enrollment it navigates to the program classes screen and passes the
 * program id. The start button's label switches to a booking text while the program's start date
 * is still in the future.
 */
package it.bradatix.buddyfit.navigation.programs.program.disney

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseDialogTwoChoices
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.programs.program.ProgramViewModel
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(BaseFragment::class)
class ProgramDisneyFragment : Hilt_ProgramDisneyFragment(R.layout.fragment_program_disney) {

    /**
     * Shared with the activity, so this screen reads whatever program an earlier screen put in
     * currentProgram and never loads one itself.
     */
    internal val programModel: ProgramViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (R.color.primary).also {
            setStatusBarColor(it)
            setNavigationBarColor(it)
        }

        requireView().findViewById<MaterialButton>(R.id.closeButton).setSafeOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.termsAndConditions).setHtmlText(getString(R.string.program_disney_terms_and_privacy))
        // Without LinkMovementMethod the links in the HTML text would render but could not be
        // tapped.
        requireView().findViewById<TextView>(R.id.termsAndConditions).movementMethod = LinkMovementMethod.getInstance()

        val startDate = DateUtil.dateStringToDate(programModel.currentProgram.value?.attributes?.startDate)
        // compareTo below zero means now is before the start, e.g. today the 1st and a start on
        // the 10th gives the booking label; if no date is parsed, the layout's label stays.
        if (startDate != null && Date().compareTo(startDate) < 0) {
            requireView().findViewById<MaterialButton>(R.id.startDisneyProgram).text = getString(R.string.program_disney_start_book)
        }

        requireView().findViewById<MaterialButton>(R.id.startDisneyProgram).setSafeOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.disneyTermsCheckbox).isChecked) {
                startProgram(true)
            } else {
                showConfirmStartWithoutAcceptance()
            }
        }
    }

    private fun startProgram(acceptVendorMarketing: Boolean) {

        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                // When enrollment reports false, nothing else happens and the user stays on this
                // screen.
                if (programModel.enrollProgram(acceptVendorMarketing)) {
                    // The id is null when no program is loaded, and it is still passed under the
                    // key "id".
                    val bundle = bundleOf("id" to programModel.currentProgram.value?._id)
                    findNavController().navigate(
                        R.id.action_programDisneyFragment_to_programClassesFragment,
                        bundle
                    )
                }
            }
        }
    }

    private fun showConfirmStartWithoutAcceptance() {
        // The negative action is empty, so declining does not enroll the user.
        val dialog = BaseDialogTwoChoices(
            requireContext(),
            title = getString(R.string.program_disney_dialog_title),
            subtitle = getString(R.string.program_disney_dialog_subtitle),
            positiveButtonText = getString(R.string.program_disney_dialog_positive_button),
            negativeButtonText = getString(R.string.program_disney_dialog_negative_button),
            dialogNegativeAction = {},
            dialogPositiveAction = { startProgram(false) },
            negativeButtonTextColor = R.color.primaryRed,
        )
        dialog.show()
    }
}
