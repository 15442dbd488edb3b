/*
 * Shows a dialog sheet that suggests one workout fetched asynchronously from the forYou
 * repository. onViewCreated expands the sheet after a short delay, wires the close button, then
 * starts the fetch. The scrolling content stays hidden until a successful result arrives.
 * loadSuggest fills the card and passes a tap to onWorkoutClick before dismissing, so the host
 * must set that callback before the card is tapped to receive the selection.
 */
package it.bradatix.buddyfit.home.forYou.suggest

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.coroutines.launch

class SuggestWorkoutBottomSheet : BaseBottomSheet() {
    /**
     * Receives the workout id and whether it is a replay, where a null isReplay becomes false. If
     * this is left null, a card tap only dismisses the sheet.
     */
    var onWorkoutClick: ((String?, Boolean) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(
            STYLE_NORMAL,
            R.style.ExpandableTransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_suggest_workout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The expansion is posted with a delay so the dialog's sheet container can be looked up
        // after the dialog has built it. If the container is not found, the sheet keeps its
        // default state.
        Handler(Looper.getMainLooper()).postDelayed({
            // Expand the bottom sheet after 100ms
            dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).state =
                    BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)
        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            dismiss()
        }
        getSuggestions()
    }

    private fun getSuggestions() {
        // The content is hidden first so an empty card never shows. It stays hidden if the call
        // fails or the repository or forYou is null.
        requireView().findViewById<NestedScrollView>(R.id.scrollview).visibility = View.GONE
        repository?.forYou?.let { repository ->
            viewLifecycleOwner.lifecycleScope.launch {
                when (val response = CoroutineResult.safeApiCall { repository.getSuggest() }) {
                    is CoroutineResult.Success -> {
                        loadSuggest(response.data)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The workout can be null. In that case the image and title receive null, and the level and
     * info views keep their layout values.
     */
    private fun loadSuggest(workout: BuddyfitClass?) {
        requireView().findViewById<NestedScrollView>(R.id.scrollview).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.workoutImage).setCroppedImageWithUrl(workout?.attributes?.imageUrl)
        requireView().findViewById<TextView>(R.id.workoutTitle).text = workout?.attributes?.name
        workout?.setClassLevelView(requireView().findViewById<TextView>(R.id.workoutLevel))
        workout?.setDataDurationFlagView(requireView().findViewById<TextView>(R.id.workoutInfo))
        requireView().findViewById<CardView>(R.id.workoutCard)?.setSafeOnClickListener {
            onWorkoutClick?.invoke(workout?._id, workout?.isReplay == true)
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.notNow).setSafeOnClickListener {
            dismiss()
        }
    }
}
