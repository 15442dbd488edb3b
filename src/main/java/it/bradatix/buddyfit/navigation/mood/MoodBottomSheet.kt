/*
 * The user's choice lives in three fields: mood, feelings and reasons. The views built from the
 * backend's configuration update these fields through callbacks, and save() turns them into a
 * MindfulnessFeelingRequest. setUserFeelings and setOnButtonClick have to be called before the
 * view is created, because onViewCreated reads userFeeling to pre-fill the mood and pick the
 * title. onViewCreated shows the spinner and asks the view model for the configuration. Each value
 * the observer receives rebuilds the smiles, feelings and reasons lists, and a null configuration
 * shows the error text.
 */
package it.bradatix.buddyfit.navigation.mood

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.mindfulness.MindfulnessUserFeeling
import it.bradatix.buddyfit.models.mindfulness.requests.MindfulnessFeelingRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.mood.view.MoodChoiceItemView
import it.bradatix.buddyfit.navigation.mood.view.MoodSmileView
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.util.Date

import kotlinx.coroutines.launch

/**
 * The mood check-in: one mood (smile) and any feelings and reasons from the backend's
 * configuration. With a check-in given through setUserFeelings, that check-in is updated (its mood
 * pre-selected); otherwise a new one is sent. After a successful save the sheet closes, the
 * button callback runs and today is stored as the day of the last mood.
 */
@AndroidEntryPoint(BaseBottomSheet::class)
class MoodBottomSheet : Hilt_MoodBottomSheet() {

    /**
     * Scoped to this sheet, so the configuration is requested again for each new sheet.
     */
    private val moodViewModel by viewModels<MoodViewModel>()

    /**
     * Runs only after a successful save, after dismiss and before the date is stored.
     */
    private var onButtonClick: (() -> Unit)? = null
    /**
     * When set, save updates this check-in by its _id instead of sending a new one, and the title
     * switches to the edit text.
     */
    private var userFeeling: MindfulnessUserFeeling? = null

    /**
     * Key of the selected smile; the save button is enabled only while it is not null.
     */
    private var mood: String? = null
    /**
     * Sets keep each key once, and unselecting a choice removes its key.
     */
    private val feelings = mutableSetOf<String>()
    private val reasons = mutableSetOf<String>()

    fun setOnButtonClick(onButtonClick: () -> Unit) {
        this.onButtonClick = onButtonClick
    }

    fun setUserFeelings(userFeeling: MindfulnessUserFeeling) {
        this.userFeeling = userFeeling
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_mood, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mood = userFeeling?.mood
        view.findViewById<TextView>(R.id.moodTitle).text =
            getString(if (userFeeling == null) R.string.bottom_sheet_mood_title else R.string.bottom_sheet_mood_edit_title)
        val saveButton = view.findViewById<MaterialButton>(R.id.moodSaveButton)
        // With no pre-filled mood, the button stays disabled until a smile is tapped.
        saveButton.isEnabled = mood != null
        saveButton.setSafeOnClickListener { save() }

        // Hides the spinner on every value, including null, then rebuilds the three lists.
        moodViewModel.moodConf.observe(viewLifecycleOwner) { conf ->
            setShowProgressSpinner(false)
            view.findViewById<TextView>(R.id.moodError).visibility = if (conf == null) View.VISIBLE else View.GONE
            val smiles = view.findViewById<LinearLayout>(R.id.moodSmiles)
            smiles.removeAllViews()
            // Filled as the smiles are created, so each smile's callback can reach every smile
            // view once the loop has finished.
            val smileViews = mutableListOf<MoodSmileView>()
            conf?.smiles.orEmpty().forEach { smile ->
                smileViews += MoodSmileView(requireContext()).also { smileView ->
                    smileView.with(smile) { chosen ->
                        mood = chosen.key
                        // Comparing by identity highlights exactly the tapped smile, even if two
                        // smiles share a key.
                        smileViews.forEach { it.isViewSelected = it.smile === chosen }
                        saveButton.isEnabled = mood != null
                    }
                    // Pre-selects the smile that matches the pre-filled mood; a smile with a null
                    // key never matches.
                    smileView.isViewSelected = smile.key != null && smile.key == mood
                    smiles.addView(smileView)
                }
            }
            val feelingList = view.findViewById<LinearLayout>(R.id.moodFeelings)
            feelingList.removeAllViews()
            conf?.feelings.orEmpty().forEach { feeling ->
                feelingList.addView(MoodChoiceItemView(requireContext()).apply {
                    // A feeling with a null key can be toggled on screen but is never recorded.
                    this.with(feeling) { selected -> feeling.key?.let { if (selected) feelings += it else feelings -= it } }
                })
            }
            val reasonList = view.findViewById<LinearLayout>(R.id.moodReasons)
            reasonList.removeAllViews()
            conf?.reasons.orEmpty().forEach { reason ->
                reasonList.addView(MoodChoiceItemView(requireContext()).apply {
                    this.with(reason) { selected -> reason.key?.let { if (selected) reasons += it else reasons -= it } }
                })
            }
        }
        // Shown before the request starts; the observer above hides it again.
        setShowProgressSpinner(true)
        moodViewModel.getMoodConf()
    }

    /**
     * Sends the current choice: an update when userFeeling has an _id, otherwise a new feeling. On
     * failure the sheet stays open and shows the error text.
     */
    private fun save() {
        // Without a repository, the tap does nothing.
        val mindfulness = repository?.mindfulness ?: return
        val request = MindfulnessFeelingRequest(mood, feelings.toList(), reasons.toList())
        val id = userFeeling?._id
        // Tied to the view's lifecycle, so the request is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = CoroutineResult.safeApiCall {
                if (id != null) mindfulness.updateFeeling(id, request) else mindfulness.sendFeeling(request)
            }
            if (result is CoroutineResult.Success) {
                dismiss()
                onButtonClick?.invoke()
                // after the callback, which tells today's first mood by the date not yet written
                repository?.preferences?.lastInsertedMoodDate = DateUtil.dateUTCToDateString(Date())
            } else {
                // The view may already be gone, in which case no error is shown.
                view?.findViewById<TextView>(R.id.moodError)?.visibility = View.VISIBLE
            }
        }
    }
}
