/*
 * Lets the user pick one of three gender options and saves the choice to the profile straight
 * away. On view creation the three buttons are labelled through Gender for the codes "m", "f" and
 * "". The cached user's code highlights the matching button. A tap runs a select method, which
 * restyles the buttons and stores the code in the gender field. updateGender then sends that
 * field; success caches the returned user and closes the screen, while failure only hides the
 * spinner.
 */
package it.bradatix.buddyfit.navigation.settings.editProfile

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Gender
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class EditGenderFragment : BaseFragment(R.layout.fragment_edit_gender) {

    /**
     * Code of the highlighted option: "m", "f" or "" once a select method has run, and null until
     * then, for example when the stored gender is null or unknown.
     */
    private var gender: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val color = R.color.primary
        setStatusBarColor(color)
        setNavigationBarColor(color)
        setScreen(ScreenView.editGender)

        // FUNZIONALITÀ
        requireView().findViewById<LinearLayout>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }
        // The button order sets the mapping used everywhere below: gender1 is "m", gender2 is "f",
        // gender3 is the empty code.
        requireView().findViewById<MaterialButton>(R.id.gender1)?.text =
            Gender.getString("m", context)
        requireView().findViewById<MaterialButton>(R.id.gender2)?.text =
            Gender.getString("f", context)
        requireView().findViewById<MaterialButton>(R.id.gender3)?.text =
            Gender.getString("", context)
        // The select call must come first, because updateGender is passed the field it has just
        // set. Here gender names the property, since the local val of the same name is declared
        // further down.
        requireView().findViewById<MaterialButton>(R.id.gender1)?.setSafeOnClickListener {
            selectMale()
            updateGender(gender)
        }
        requireView().findViewById<MaterialButton>(R.id.gender2)?.setSafeOnClickListener {
            selectFemale()
            updateGender(gender)
        }
        requireView().findViewById<MaterialButton>(R.id.gender3)?.setSafeOnClickListener {
            selectNone()
            updateGender(gender)
        }

        // UTENTE
        val user = repository?.user?.user
        // This local shadows the property for the rest of the method; it only feeds setGender and
        // leaves the field to be set by the select method that setGender calls.
        val gender = user?.attributes?.gender
        setGender(gender)
    }


    /*--- USER -------------------------------------------------------------------------------------------------------------------------*/

    private fun setGender(gender: String?) {
        // Any other value, null included, matches no branch, so no button is highlighted and the
        // field stays null.
        when (gender) {
            "m" -> selectMale()
            "f" -> selectFemale()
            "" -> selectNone()
        }
    }

    /**
     * Shows the spinner, then sends a request carrying only the gender, e.g. "f" after tapping
     * gender2. If the repository or its user part is null, no observable exists and nothing is
     * subscribed.
     */
    private fun updateGender(gender: String?) {
        setShowProgressSpinner(true)

        val request = UpdateProfileRequest()
        request.gender = gender

        val observable = repository?.user?.update(request)
        observable?.let {
            compositeDisposable.add(
                it.subscribe(
                        { user ->
                        onUserProfileUpdateFinished(user)
                    },
                        {
                        // The error itself is not used; the screen stays open with the tapped
                        // option still highlighted.
                        onUserProfileUpdateFailure()
                    }))
        }
    }

    private fun onUserProfileUpdateFinished(user: User) {
        // Storing the server's returned user means later reads of the cached user, such as
        // setGender on the next visit, see the new code.
        repository?.user?.user = user

        setShowProgressSpinner(false)
        onBackPressed()
    }

    private fun onUserProfileUpdateFailure() {
        setShowProgressSpinner(false)
    }

    /*--- FATTORIA DI VIEWS ------------------------------------------------------------------------------------------------------------*/

    private fun selectMale() {
        // Restyling runs only while a context is present, but the code below is set either way.
        // The chosen button gets a lightWhite background with primary text, the others gray2a with
        // lightWhite text. selectFemale and selectNone repeat this for gender2 and gender3.
        context?.let {
            requireView().findViewById<MaterialButton>(R.id.gender1)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.lightWhite)
            requireView().findViewById<MaterialButton>(R.id.gender2)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            requireView().findViewById<MaterialButton>(R.id.gender3)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            requireView().findViewById<MaterialButton>(R.id.gender1)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            requireView().findViewById<MaterialButton>(R.id.gender2)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
            requireView().findViewById<MaterialButton>(R.id.gender3)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
        }
        gender = "m"
    }

    private fun selectFemale() {
        context?.let {
            requireView().findViewById<MaterialButton>(R.id.gender2)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.lightWhite)
            requireView().findViewById<MaterialButton>(R.id.gender1)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            requireView().findViewById<MaterialButton>(R.id.gender3)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            requireView().findViewById<MaterialButton>(R.id.gender2)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            requireView().findViewById<MaterialButton>(R.id.gender1)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
            requireView().findViewById<MaterialButton>(R.id.gender3)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
        }
        gender = "f"
    }

    private fun selectNone() {
        context?.let {
            requireView().findViewById<MaterialButton>(R.id.gender3)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.lightWhite)
            requireView().findViewById<MaterialButton>(R.id.gender2)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            requireView().findViewById<MaterialButton>(R.id.gender1)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            requireView().findViewById<MaterialButton>(R.id.gender3)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            requireView().findViewById<MaterialButton>(R.id.gender2)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
            requireView().findViewById<MaterialButton>(R.id.gender1)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
        }
        gender = ""
    }
}
