/*
 * Shows the cached user's profile and lets the user change it. Tapping a row opens that field's
 * own edit screen. Tapping the photo opens an image picker, whose result comes back through
 * onActivityResult. The picked image is copied to a temporary file with its MIME type and uploaded
 * as the avatar. The user is then fetched again, so both the views and the repository's cached
 * user show the new photo. Each Rx subscription is added to compositeDisposable from BaseFragment.
 */
package it.bradatix.buddyfit.navigation.settings.editProfile

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.github.dhaval2404.imagepicker.ImagePicker
import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Gender
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.file.FileManager

import java.io.File

import jp.wasabeef.picasso.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.fragment_edit_profile.view.*

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class EditProfileFragment : BaseFragment(R.layout.fragment_edit_profile) {

    /**
     * Temporary copy of the last picked image. It stays null until onActivityResult gets a URI,
     * and uploadImage does nothing while this or fileType is null.
     */
    private var file: File? = null
    private var fileType: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.lightBg)

        OverScrollDecoratorHelper.setUpOverScroll(requireView().scrollview)

        requireView().edit_profile_name?.setSafeOnClickListener {
            showEditName()
        }
        requireView().edit_profile_email?.setSafeOnClickListener {
            showEditEmail()
        }
        requireView().edit_profile_gender?.setSafeOnClickListener {
            showEditGender()
        }
        requireView().edit_profile_date_of_birth?.setSafeOnClickListener {
            showEditDateOfBirth()
        }
        requireView().back?.setSafeOnClickListener {
            onBackPressed()
        }
        requireView().userPhotoCon?.setSafeOnClickListener {
            selectImage()
        }
        requireView().userPhotoEdit?.setSafeOnClickListener {
            selectImage()
        }

        // Fills the views from the cached user. If the repository or its user is null, the name
        // and email texts are set to null.
        setUser(repository?.user?.user)
        setScreen(ScreenView.editProfile)
    }

    private fun setUser(user: User?) {
        requireView().edit_profile_name_tv?.text = user?.attributes?.fullName
        requireView().edit_profile_gender_tv?.text = Gender.getString(user?.attributes?.gender, context)
        // The age from DateUtil.getAge is put into the edit_profile_age string. If getAge returns
        // null, for example for a missing birth date, the text becomes null.
        requireView().edit_profile_date_of_birth_tv?.text = DateUtil.getAge(user?.attributes?.dateOfBirthDate)?.let {
            getString(R.string.edit_profile_age, it.toString())
        }
        requireView().edit_profile_email_tv?.text = user?.attributes?.email

        // A missing or blank URL skips loading, so the view keeps the image it already shows.
        // Otherwise the image is scaled to the view bounds, center-cropped, then cut to a circle.
        if (!user?.attributes?.profilePictureUrl.isNullOrBlank()) {
            Picasso.get()
                    .load(user?.attributes?.profilePictureUrl)
                    .fit()
                    .centerCrop()
                    .transform(CropCircleTransformation())
                    .into(requireView().userPhoto)
        }
    }

    private fun showEditName() {
        navController?.navigate(R.id.action_editProfileFragment_to_editNameFragment)
    }

    private fun showEditGender() {
        navController?.navigate(R.id.action_editProfileFragment_to_editGenderFragment)
    }

    private fun showEditDateOfBirth() {
        navController?.navigate(R.id.action_editProfileFragment_to_editDateOfBirthFragment)
    }

    private fun showEditEmail() {
        navController?.navigate(R.id.action_editProfileFragment_to_editEmailFragment)
    }

    /**
     * The gallery is limited to image MIME types and a crop step is added before compression.
     * Request code 100 is passed here, though onActivityResult does not check it.
     */
    private fun selectImage() {
        ImagePicker.with(this)
                .galleryMimeTypes(arrayOf("image/*"))
                .crop()
                .compress(1024)
                .start(100)
    }

    private fun uploadImage() {
        if (file != null && fileType != null) {
            // The spinner is cleared once the reloaded user arrives, or when the upload or the
            // reload fails.
            setShowProgressSpinner(true)
            // The fields are mutable properties, so the null check above cannot smart-cast them,
            // hence the non-null assertions.
            repository?.user?.uploadAvatar(file!!, fileType!!)?.let {
                compositeDisposable.add(
                        it.subscribe(
                                {
                                    // A finished upload only starts the reload, and the spinner
                                    // stays up until updateUser ends.
                                    updateUser()
                                },
                                {
                                    // on an upload error the spinner is hidden
                                    setShowProgressSpinner(false)
                                }
                        )
                )
            }
        }
    }

    private fun updateUser() {
        repository?.user?.userApi?.let {
            compositeDisposable.add(
                    it.subscribe(
                            {
                                // The emitted user replaces the cached one before the views are
                                // refilled, so later reads of repository.user see the new photo
                                // URL.
                                repository?.user?.user = it
                                setUser(it)
                                setShowProgressSpinner(false)
                            },
                            {
                                // on an error while reloading the user the spinner is hidden
                                setShowProgressSpinner(false)
                            }
                    )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results that carry a URI act here. The request and result codes are not checked, so
        // any result with data starts the copy and upload.
        data?.data?.let {
            file = FileManager.saveUriToTempFile(it, requireContext())
            fileType = FileManager.getMimeType(it, requireContext())
            uploadImage()
        }
    }
}
