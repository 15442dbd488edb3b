/*
 * Screen for editing the user's date of birth. It reads the stored date, opens a date picker
 * bottom sheet straight away, and mirrors each picked date in a text view. The save button sends
 * that date in a profile update. The picker callback and setDateOfBirth share the date field. A
 * successful update replaces the repository's user and navigates back, while a failure only stops
 * the spinner.
 */
package it.bradatix.buddyfit.navigation.settings.editProfile

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.navigation.auth.register.view.DatePickerBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.layouts.StateButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EditDateOfBirthFragment : BaseFragment(R.layout.fragment_edit_date_of_birth) {
    private var datePickerBottomSheet: DatePickerBottomSheet? = null
    private var date: Date? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)

        setScreen(ScreenView.editDateOfBirth)

        requireView().findViewById<LinearLayout>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<StateButton>(R.id.button)?.setSafeOnClickListener {
            setDateOfBirth()
        }

        requireView().findViewById<TextView>(R.id.dateTv)?.setSafeOnClickListener {
            showPicker(date)
        }

        // The field is set before the first showPicker so that saving works with the stored date
        // even if the user picks nothing.
        date = repository?.user?.user?.attributes?.dateOfBirthDate
        showPicker(repository?.user?.user?.attributes?.dateOfBirthDate)
    }

    private fun setDateOfBirth() {
        setShowProgressSpinner(true)

        val request = UpdateProfileRequest()
        // With no date, the request is sent without dateOfBirth set.
        date?.let { request.dateOfBirth = it }

        // The subscription is added to compositeDisposable; success and failure both turn the
        // spinner off.
        repository?.user?.update(request)?.let { observable ->
            compositeDisposable.add(
                observable.subscribe({ user ->
                    onUserProfileUpdateFinished(user)
                }, { error ->
                    onUserProfileUpdateFailure()
                })
            )
        }
    }

    private fun onUserProfileUpdateFinished(user: User) {
        repository?.user?.user = user
        setShowProgressSpinner(false)
        onBackPressed()
    }

    private fun onUserProfileUpdateFailure() {
        setShowProgressSpinner(false)
    }

    private fun showPicker(date: Date?) {
        showDateTv(date)
        // A new sheet is built on each call; its callback writes into this.date and the label, so
        // saving uses the last date chosen in any sheet.
        datePickerBottomSheet = DatePickerBottomSheet()
        datePickerBottomSheet?.onDateChange = { date ->
            this.date = date
            showDateTv(date)
        }
        datePickerBottomSheet?.date = date

        // Outside the foreground the label is still updated, but no picker appears.
        if (isInForeground()) {
            datePickerBottomSheet?.show(childFragmentManager, "DatePickerBottomSheet")
        }
    }

    private fun showDateTv(date: Date?) {
        // Day and month are unpadded, so 5 March 1990 shows as 5/3/1990; a null date sets the text
        // to null.
        val formatter = SimpleDateFormat("d/M/yyyy", Locale.ITALY)

        requireView().findViewById<TextView>(R.id.dateTv)?.text = date?.let { formatter.format(it) }
    }
}
