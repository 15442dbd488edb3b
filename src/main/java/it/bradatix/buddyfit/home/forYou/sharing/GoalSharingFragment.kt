/*
 * Builds the screen for sharing a goal, with two card modes: a plain goal card over fixed artwork,
 * or a photo card over a blurred copy of a chosen photo. The finished card is shared to Instagram
 * stories or to the system share sheet. The goal arrives as a serialized argument, and two source
 * buttons switch between the modes. A camera capture or gallery pick becomes currentImageUri and
 * brings up the photo card. currentView records the active mode for the tracking events sent with
 * each share.
 */
package it.bradatix.buddyfit.home.forYou.sharing

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.extensions.blur
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.share.ShareUtil
import java.io.File

@AndroidEntryPoint(BaseFragment::class)
class GoalSharingFragment : Hilt_GoalSharingFragment(R.layout.fragment_share_goal) {

    companion object {
        const val SHARE_OBJECT_KEY = "SHARE_OBJECT"
    }

    /**
     * One sheet instance is reused, and its callbacks are reassigned every time it is shown.
     */
    private val shareChoiceBottomSheet = GoalSharingChoiceBottomSheet()
    /**
     * Holds the last photo taken or picked successfully. A failed or cancelled capture leaves it
     * unchanged.
     */
    private var currentImageUri: Uri? = null
    /**
     * The file URI handed to the camera. It is adopted as currentImageUri only if the capture
     * reports success.
     */
    private var pendingImageUri: Uri? = null
    private var currentView: String? = null
    /**
     * The result launchers are registered while the fragment is being constructed, because the
     * Activity Result API needs them registered before the fragment starts.
     */
    private val takeImageResult: ActivityResultLauncher<Uri> = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { isSuccess ->
        if (isSuccess) {
            pendingImageUri?.let { uri ->
                currentImageUri = uri
                requireView().findViewById<GoalPhotoCard>(R.id.goalPhotoCard).setImageWithUri(uri)
                setImageBackground(uri)
                showPhotoCard()
            }
        }
    }

    private val selectImageFromGalleryResult: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            currentImageUri = uri
            requireView().findViewById<GoalPhotoCard>(R.id.goalPhotoCard).setImageWithUri(uri)
            setImageBackground(uri)
            showPhotoCard()
        }
    }

    /**
     * Only a granted permission retries the capture. A denial does nothing further.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            takePhoto()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            onBackPressed()
        }

        val shareObject = arguments?.getSerializable(SHARE_OBJECT_KEY) as? ShareObject
        // Any other or missing argument leaves both cards unfilled and the source buttons without
        // listeners, so the screen has no mode and currentView stays null.
        when (shareObject) {
            is ShareObject.Goal -> {
                requireView().findViewById<GoalCard>(R.id.goalCard).with(shareObject)
                requireView().findViewById<GoalPhotoCard>(R.id.goalPhotoCard).with(shareObject)
                requireView().findViewById<MaterialButton>(R.id.sourceGoal).setSafeOnClickListener {
                    showMapCard()
                }
                requireView().findViewById<MaterialButton>(R.id.sourcePhoto).setSafeOnClickListener {
                    // Tapping Photo while the goal card is showing, once a photo exists, just
                    // switches back to it. Tapping it while it is already selected, or before any
                    // photo exists, opens the source chooser.
                    if (!it.isSelected && currentImageUri != null)
                        showPhotoCard()
                    else
                        showChoiceCameraGallery()
                }
                showMapCard()
            }

            else -> {}
        }

        requireView().findViewById<MaterialButton>(R.id.instagramButton).setSafeOnClickListener {
            ShareUtil.shareInstagramStories(
                requireView().findViewById(R.id.backgroundImage),
                requireView().findViewById(R.id.card),
                this
            )
            // currentView is null unless a goal argument set a mode.
            sendEvents(currentView, "instagram")
        }

        requireView().findViewById<MaterialButton>(R.id.shareButton).setSafeOnClickListener {
            ShareUtil.shareNative(requireView().findViewById(R.id.card), this)
            sendEvents(currentView, "native")
        }
    }

    /**
     * Two events are sent per share: one for the card mode and one for the channel.
     */
    private fun sendEvents(currentView: String?, channel: String) {
        setEvent(TrackingEvent.Companion.Running.runningShareCard(currentView))
        setEvent(TrackingEvent.Companion.Running.runningShare(channel))
    }

    /**
     * With no URI the background image is cleared. Otherwise the photo is set and then blurred.
     */
    private fun setImageBackground(imageUri: Uri? = null) {
        if(imageUri == null) {
            requireView().findViewById<ImageView>(R.id.backgroundImage).setImageDrawable(null)
        } else {
            requireView().findViewById<ImageView>(R.id.backgroundImage).setImageURI(imageUri)
            requireView().findViewById<ImageView>(R.id.backgroundImage).blur()
        }
    }

    private fun showMapCard() {
        requireView().findViewById<MaterialButton>(R.id.sourceGoal).isSelected = true
        requireView().findViewById<MaterialButton>(R.id.sourcePhoto).isSelected = false
        requireView().findViewById<GoalCard>(R.id.goalCard).visibility = View.VISIBLE
        requireView().findViewById<GoalPhotoCard>(R.id.goalPhotoCard).visibility = View.GONE

        // The background is cleared before the fixed goal artwork is set on it.
        setImageBackground()
        requireView().findViewById<ImageView>(R.id.backgroundImage)
            .setImageResource(R.drawable.bg_share_goal)
        currentView = "mapView"
    }

    private fun showPhotoCard() {
        requireView().findViewById<MaterialButton>(R.id.sourcePhoto).isSelected = true
        requireView().findViewById<MaterialButton>(R.id.sourceGoal).isSelected = false
        requireView().findViewById<GoalCard>(R.id.goalCard).visibility = View.GONE
        requireView().findViewById<GoalPhotoCard>(R.id.goalPhotoCard).visibility = View.VISIBLE

        // This restores the stored photo as the blurred background each time the photo mode is
        // shown again.
        setImageBackground(currentImageUri)
        currentView = "infoView"
    }

    /**
     * The camera permission is checked when the camera option is tapped. If it is missing, the
     * permission launcher calls takePhoto after a grant.
     */
    private fun showChoiceCameraGallery() {
        shareChoiceBottomSheet.takePhoto = {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            } else {
                takePhoto()
            }
        }
        shareChoiceBottomSheet.getFromGallery = {
            selectImageFromGalleryResult.launch("image/*")
        }
        shareChoiceBottomSheet.show(childFragmentManager, "ShareChoiceBottomSheet")
    }

    private fun takePhoto() {
        // Each capture uses a new cache file name, so every photo gets its own URI.
        val file = File(context?.cacheDir, "goal_photo_${System.currentTimeMillis()}.png")
        // The authority, package name plus ".provider", must match the FileProvider declared for
        // the app, or getUriForFile fails.
        val newUri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().applicationContext.packageName + ".provider",
            file
        )
        // The URI is stored before launching so that the result callback knows which file the
        // camera wrote.
        pendingImageUri = newUri
        takeImageResult.launch(newUri)
    }
}
