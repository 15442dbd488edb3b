/*
 * Runs a bottom sheet that takes the user through quitting a program in up to three scenes, each
 * swapped into the same root container. Scene 1 offers cancel or quit. Quit slides to scene 2,
 * which lists reasons and also offers skip. Choosing the "other" reason slides to scene 3, which
 * collects a free-text description. Every path that quits ends in quitProgramAndSendFeedback,
 * which calls the activity-scoped view model's enrollProgram. Feedback is sent and the host
 * callback runs only if that call succeeds. Each step looks up its buttons only after its scene is
 * entered.
 */
package it.bradatix.buddyfit.navigation.programs.program.bottomSheet

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Scene
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.programs.program.ProgramViewModel
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgramQuitBottomSheet : BaseBottomSheet() {

    private val programModel: ProgramViewModel by activityViewModels()
    private lateinit var scene1: Scene
    private lateinit var scene2: Scene
    private lateinit var scene3: Scene

    /**
     * Maps each reason string resource to the key sent as feedback. Clicks are matched by
     * comparing displayed text with these strings, so a reason in program_quit_reasons whose text
     * matches none of them does nothing when tapped.
     */
    private val mapResourceKey = mapOf(
        R.string.program_quit_reason_too_easy to "too_easy",
        R.string.program_quit_reason_too_difficult to "too_difficult",
        R.string.program_quit_reason_no_time to "no_time",
        R.string.program_quit_reason_dont_like to "dont_like",
        R.string.program_quit_reason_other to "other"
    )

    /**
     * Set by the host. It is invoked only after enrollProgram returns true and feedback has been
     * sent, just before the sheet dismisses.
     */
    var onQuitProgramConfirmed: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.ExpandableTransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_multi_scene,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three scenes use rootContainer. Entering one replaces the container's contents, so
        // views from the previous scene are no longer found by later lookups.
        scene1 =
            Scene.getSceneForLayout(
                requireView().findViewById(R.id.rootContainer),
                R.layout.bottom_sheet_quit_program_scene_1,
                requireContext()
            )
        scene2 =
            Scene.getSceneForLayout(
                requireView().findViewById(R.id.rootContainer),
                R.layout.bottom_sheet_quit_program_scene_2,
                requireContext()
            )
        scene3 =
            Scene.getSceneForLayout(
                requireView().findViewById(R.id.rootContainer),
                R.layout.bottom_sheet_quit_program_scene_3,
                requireContext()
            )
        // The safe call makes this a no-op when no close button is present in the inflated layout.
        requireView().findViewById<MaterialButton>(R.id.close)?.setSafeOnClickListener { dismiss() }

        // Scene 1 must be entered before the cancel and quit buttons are looked up below.
        scene1.enter()

        // Cancel logs a tracking event and dismisses without touching the program or sending
        // feedback.
        requireView().findViewById<MaterialButton>(R.id.cancel).setSafeOnClickListener {
            setEvent(TrackingEvent.Companion.Programs.program_actionsheet_cancel)
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.quit).setSafeOnClickListener { goToSecondStep() }
    }

    private fun goToSecondStep() {
        TransitionManager.go(scene2, Slide(Gravity.END))
        // From the reasons step on, back and outside taps cannot dismiss the sheet, and close is
        // hidden. Only a reason, skip, or the outcome of the quit call ends the flow.
        isCancelable = false
        requireView().findViewById<MaterialButton>(R.id.close).visibility = View.GONE
        // Expand the sheet once the new scene has been laid out
        Handler(Looper.getMainLooper()).postDelayed({
            // If the dialog is already gone when the delay fires, nothing is expanded.
            dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                ?.let { bottomSheet ->
                    BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
                }
        }, 100)

        val reasons = resources.getStringArray(R.array.program_quit_reasons).toList()
        requireView().findViewById<RecyclerView>(R.id.quitReasons).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.quitReasons).adapter =
            ReasonAdapter(reasons, onReasonClick = { reason ->
                mapResourceKey.forEach { (resourceId, key) ->
                    if (resources.getString(resourceId) == reason) {
                        // Example: tapping the text of program_quit_reason_other opens scene 3
                        // carrying "other". Tapping the too-easy text quits at once with
                        // "too_easy". The labelled return stops the forEach after the first match.
                        if (reason == resources.getString(R.string.program_quit_reason_other)) {
                            goToSendFeedback(key)
                            return@ReasonAdapter
                        } else {
                            quitProgramAndSendFeedback(key)
                            return@ReasonAdapter
                        }
                    }
                }
            })
        // Skip quits with both reason and description null.
        requireView().findViewById<MaterialButton>(R.id.skip).setOnClickListener { quitProgramAndSendFeedback() }
    }

    private fun quitProgramAndSendFeedback(reasonKey: String? = null, description: String? = null) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                // If done is false, the sheet is only dismissed: no feedback is sent and
                // onQuitProgramConfirmed is not called.
                val done = programModel.enrollProgram()
                if (done) {
                    programModel.sendProgramFeedback(reasonKey, description)
                    onQuitProgramConfirmed?.invoke()
                    dismiss()
                } else {
                    dismiss()
                }
            }
        }
        // This abandon event is logged on every quit attempt, whatever enrollProgram returns.
        setEvent(TrackingEvent.Companion.Programs.program_actionsheet_abadons)
    }

    private fun goToSendFeedback(reasonKey: String) {
        TransitionManager.go(scene3, Slide(Gravity.END))

        // The reason key chosen in scene 2 is captured here, so the send button pairs it with the
        // text typed in scene 3.
        requireView().findViewById<MaterialButton>(R.id.send).setSafeOnClickListener {
            val description =
                requireView().findViewById<AppCompatEditText>(R.id.feedback_edittext).text.toString()
            quitProgramAndSendFeedback(reasonKey, description)
        }
    }

    // Adapter
    private class ReasonAdapter(
        private val reasons: List<String>,
        private val onReasonClick: (String) -> Unit
    ) : RecyclerView.Adapter<ReasonAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_program_quit_reason, parent, false)
            return ViewHolder(view)
        }

        /**
         * Each bind sets a new click listener, so a recycled holder reports the reason for its
         * current position.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val reason = reasons[position]
            val button = holder.itemView.findViewById<MaterialButton>(R.id.reason)
            button.text = reason
            button.setSafeOnClickListener { onReasonClick(reason) }
        }

        override fun getItemCount(): Int = reasons.size

        /**
         * The holder caches no child views, so onBindViewHolder looks up the button on each bind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
