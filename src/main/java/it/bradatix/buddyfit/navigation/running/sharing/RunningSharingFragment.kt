/*
 * Screen for sharing a finished run as an image card. It reads a ShareObject.Run from the
 * arguments, fills both the map card and the photo card, and switches between them with the
 * sourceMap and sourcePhoto buttons. Only one card is visible at a time, and currentView records
 * which one for tracking. A photo comes from the camera, after a CAMERA permission check and
 * written to a FileProvider Uri held in pendingImageUri, or from the gallery. Either result sets
 * currentImageUri, the photo card image and a blurred background, and the share buttons hand the
 * card view to ShareUtil and log the channel.
 */
package it.bradatix.buddyfit.navigation.running.sharing

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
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
class RunningSharingFragment : Hilt_RunningSharingFragment(R.layout.fragment_share_running) {

    /**
     * Holds "mapView" or "infoView" once a card has been shown; it stays null when the arguments
     * hold no run, and is then sent as null with share events.
     */
    private var currentView: String? = null
    /**
     * Photo now on the photo card; it stays null until a capture or gallery pick succeeds, and
     * that decides whether sourcePhoto opens the chooser.
     */
    private var currentImageUri: Uri? = null
    private var pendingImageUri: Uri? = null
    private var mapImageUrl: String? = null

    /**
     * A single sheet instance is reused, and its callbacks are reassigned every time it is shown.
     */
    private val shareRunningChoiceBottomSheet = RunningSharingChoiceBottomSheet()

    /**
     * TakePicture writes into the Uri given to launch and only reports success, so the Uri is read
     * back from pendingImageUri, which becomes the shown photo only once one is taken.
     */
    private val takeImageResult = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
            pendingImageUri?.let { uri ->
                currentImageUri = uri
                requireView().findViewById<RunPhotoCard>(R.id.runPhotoCard).setImageWithUri(uri)
                setImageBackground(uri)
                showPhotoCard()
            }
        }
    }

    private val selectImageFromGalleryResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                currentImageUri = uri
                requireView().findViewById<RunPhotoCard>(R.id.runPhotoCard).setImageWithUri(uri)
                setImageBackground(uri)
                showPhotoCard()
            }
        }

    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                takePhoto()
            }
        }

    companion object {
        const val SHARE_OBJECT_KEY = "SHARE_OBJECT"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener { onBackPressed() }

        (arguments?.getSerializable(SHARE_OBJECT_KEY) as? ShareObject)?.let { shareObject ->
            if (shareObject is ShareObject.Run) {
                requireView().findViewById<RunMapCard>(R.id.runMapCard).with(shareObject)
                requireView().findViewById<RunPhotoCard>(R.id.runPhotoCard).with(shareObject)
                mapImageUrl = shareObject.mapUrl

                requireView().findViewById<MaterialButton>(R.id.sourceMap).setSafeOnClickListener {
                    showMapCard()
                }

                requireView().findViewById<MaterialButton>(R.id.sourcePhoto).setSafeOnClickListener {
                    // Tapping the already selected photo source, or tapping before any photo
                    // exists, opens the camera/gallery chooser; otherwise the tap just switches
                    // back to the existing photo.
                    if (it.isSelected || currentImageUri == null) {
                        showChoiceCameraGallery()
                    } else {
                        showPhotoCard()
                    }
                }

                // The map card is the first view shown.
                showMapCard()

            }
        }

        requireView().findViewById<MaterialButton>(R.id.instagramButton).setSafeOnClickListener {
            // The Instagram share gets the background image view and the card separately, while
            // native sharing below gets only the card.
            val background = requireView().findViewById<ImageView>(R.id.backgroundImage)
            val contentView = requireView().findViewById<CardView>(R.id.card)
            ShareUtil.shareInstagramStories(
                background,
                contentView,
                this@RunningSharingFragment
            )
            // currentView is read at tap time, so the event names the card that is on screen when
            // sharing.
            sendEvents(currentView, "instagram")
        }

        requireView().findViewById<MaterialButton>(R.id.shareButton).setSafeOnClickListener {
            val contentView = requireView().findViewById<CardView>(R.id.card)
            ShareUtil.shareNative(
                contentView,
                this@RunningSharingFragment
            )
            sendEvents(currentView, "native")
        }

    }

    private fun sendEvents(view: String?, channel: String) {
        // Each share sends two events: which card was shared, then through which channel.
        setEvent(TrackingEvent.Companion.Running.runningShareCard(view))
        setEvent(TrackingEvent.Companion.Running.runningShare(channel))
    }

    /**
     * With no argument this clears the background, which is how the map card uses it; a Uri shows
     * that image blurred behind the card.
     */
    private fun setImageBackground(uri: Uri? = null) {
        val background = requireView().findViewById<ImageView>(R.id.backgroundImage)
        if (uri == null) {
            background.setImageDrawable(null)
        } else {
            background.setImageURI(uri)
            background.blur()
        }
    }

    private fun showMapCard() {
        requireView().findViewById<MaterialButton>(R.id.sourceMap).isSelected = true
        requireView().findViewById<MaterialButton>(R.id.sourcePhoto).isSelected = false
        requireView().findViewById<RunMapCard>(R.id.runMapCard).visibility = View.VISIBLE
        requireView().findViewById<RunPhotoCard>(R.id.runPhotoCard).visibility = View.GONE
        // The map image is reloaded every time the map card is shown; without a mapUrl the image
        // view is left as it was.
        mapImageUrl?.let {
            requireView().findViewById<RunMapCard>(R.id.runMapCard).setImageWithUrl(it)
        }
        setImageBackground()

        currentView = "mapView"
    }

    private fun showPhotoCard() {
        requireView().findViewById<MaterialButton>(R.id.sourcePhoto).isSelected = true
        requireView().findViewById<MaterialButton>(R.id.sourceMap).isSelected = false
        requireView().findViewById<RunMapCard>(R.id.runMapCard).visibility = View.GONE
        requireView().findViewById<RunPhotoCard>(R.id.runPhotoCard).visibility = View.VISIBLE
        // If currentImageUri is null, this clears the background, the same as the map view.
        setImageBackground(currentImageUri)

        currentView = "infoView"
    }

    private fun showChoiceCameraGallery() {
        shareRunningChoiceBottomSheet.takePhoto = {
            val permissionStatus =
                ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA)
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(android.Manifest.permission.CAMERA)
            } else {
                takePhoto()
            }
        }

        shareRunningChoiceBottomSheet.getFromGallery = {
            selectImageFromGalleryResult.launch("image/*")
        }

        shareRunningChoiceBottomSheet.show(childFragmentManager, "ShareRunningChoiceBottomSheet")
    }

    private fun takePhoto() {
        // Each capture uses a new cache file name, so every photo gets its own URI.
        val imagePath = File(context?.cacheDir, "run_photo_${System.currentTimeMillis()}.png")
        // The authority must match a FileProvider declared with the package name plus ".provider",
        // and the cache directory must be among its shared paths, or getUriForFile throws
        // IllegalArgumentException.
        val newUri = FileProvider.getUriForFile(
            requireContext(),
            "${requireContext().applicationContext.packageName}.provider",
            imagePath
        )
        // A cancelled capture leaves this set but unused, and the next takePhoto overwrites it.
        pendingImageUri = newUri
        takeImageResult.launch(newUri)
    }

}
