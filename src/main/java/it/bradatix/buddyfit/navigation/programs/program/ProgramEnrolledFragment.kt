/*
 * ProgramViewModel is shared with the activity, so currentProgram may hold a program another
 * screen loaded. The observer draws a program only when its _id matches the "id" argument, and a
 * null value shows the network error with a reload retry. load() runs in every onResume, and each
 * result redraws the header, the progress and the class list. The adapter sends workout, guide,
 * ride and start-now taps to the matching navigation helpers. The settings and quit sheets are
 * child sheets whose callbacks share, complete or leave the program.
 */
package it.bradatix.buddyfit.navigation.programs.program

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.models.programs.ProgramClass
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.base.BaseFragment.Companion.StreamType
import it.bradatix.buddyfit.navigation.programs.program.adapter.ProgramClassAdapter
import it.bradatix.buddyfit.navigation.programs.program.bottomSheet.ProgramQuitBottomSheet
import it.bradatix.buddyfit.navigation.programs.program.bottomSheet.ProgramSettingsBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.share.ShareUtil

import kotlinx.coroutines.launch

/**
 * The classes of a program the user is enrolled in (the graph's programClassesFragment), with the
 * progress and the settings sheet (share, complete, quit). Arguments: "id" of the program and
 * "with_back_to_programs": back then goes to the programs list.
 */
@AndroidEntryPoint(BaseFragment::class)
class ProgramEnrolledFragment : Hilt_ProgramEnrolledFragment(R.layout.fragment_program_enrolled) {

    /**
     * Activity-scoped: currentProgram and programClasses outlive this screen and are shared with
     * other fragments.
     */
    private val programModel: ProgramViewModel by activityViewModels()

    /**
     * Read from the arguments each time it is used, so it always reflects this screen's program.
     */
    private val idProgram: String? get() = arguments?.getString("id")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)
        // Enabled so the system back button reaches the onBackPressed override below.
        onBackPressedCallback?.isEnabled = true

        requireView().findViewById<MaterialButton>(R.id.back).setSafeOnClickListener { onBackPressed() }
        requireView().findViewById<MaterialButton>(R.id.settings).setSafeOnClickListener { showSettings() }

        // The spinner is hidden for every value, even a program with another id, which is
        // otherwise ignored.
        programModel.currentProgram.observe(viewLifecycleOwner) { program ->
            setShowProgressSpinner(false)
            when {
                program == null -> showNetworkError { load() }
                program._id == idProgram -> show(program)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Done classes change while the user is away (class, guide, run), so the program is read again.
        load()
    }

    /**
     * The result comes back through the currentProgram observer, not as a return value.
     */
    private fun load() {
        setShowProgressSpinner(true)
        programModel.getProgram(idProgram)
    }

    /**
     * Redraws all of it on each load. The adapter is built from the class list the view model
     * holds at that moment.
     */
    private fun show(program: Program) {
        requireView().run {
            program.setImage(findViewById<ImageView>(R.id.programImage))
            findViewById<TextView>(R.id.programName).text = program.attributes?.name
            program.setWeeksCompletedLabel(findViewById(R.id.weeksCompletedProgram))
            program.setClassesCompletedLabel(findViewById(R.id.classesCompletedProgram))
            findViewById<CircularProgressIndicator>(R.id.programProgress).progress = program.percentCompletion()
            // For example, a completion of 40 fills the placeholder with "40".
            findViewById<TextView>(R.id.programProgressText).text =
                getString(R.string.program_progress_percent, program.percentCompletion().toString())

            // A new layout manager and adapter are set on every redraw, replacing the previous
            // ones.
            findViewById<RecyclerView>(R.id.programClassesRv).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.programClassesRv).adapter = ProgramClassAdapter(
                programModel.programClasses,
                repository?.user?.user,
                onWorkoutClick = { id, isReplay ->
                    setEvent(TrackingEvent.Companion.Programs.programClass(id))
                    goToWorkout(id, isReplay, null)
                },
                onGuideClick = { id -> goToMindfulnessGuide(id) },
                onRideClick = { id, distance, duration, rideType -> goToRunning(id, distance, duration, rideType) },
                onWorkoutStartNowClick = { id ->
                    setEvent(TrackingEvent.Companion.Programs.programClassMainBtn(id))
                    startReplay(id)
                },
            )
        }
    }

    /** Start now (offered for a class the user may watch): the replay player with its address. */
    private fun startReplay(id: String?) {
        // A null id does nothing.
        id ?: return
        // Looked up among workout classes only. If nothing matches, the player is still opened,
        // with a null class.
        val buddyfitClass = programModel.programClasses
            .filterIsInstance<ProgramClass.WorkoutProgramClass>().firstOrNull { it.buddyfitClass._id == id }?.buddyfitClass
        lifecycleScope.launch {
            // Only the second value of the pair is used as the address. A null pair or a null
            // address shows the error, whose retry runs this whole step again.
            val streaming = programModel.getReplayStreamingUrl(id)
            if (streaming?.second == null) showNetworkError { startReplay(id) }
            else goToStreaming(buddyfitClass, streaming.second, StreamType.Replay)
        }
    }

    private fun showSettings() {
        // Does nothing unless the program on screen is this screen's program.
        val program = programModel.currentProgram.value?.takeIf { it._id == idProgram } ?: return
        setEvent(TrackingEvent.Companion.Programs.program_actionsheet)
        // The callbacks capture this program as it was when the sheet opened. For example, 100
        // percent with completedOverride null shows the complete button, and true hides it.
        ProgramSettingsBottomSheet().apply {
            // Every class done but not yet marked as completed.
            showCompleteProgramButton = program.percentCompletion() == 100 && program.attributes?.completedOverride != true
            onShareProgram = {
                ShareUtil.shareNative(getString(R.string.program_share_text, program.attributes?.name), this@ProgramEnrolledFragment)
            }
            onCompleteProgram = { completeProgram(program) }
            onQuitProgram = { showQuit() }
        }.show(childFragmentManager, "ProgramSettingsBottomSheet")
    }

    /**
     * On success the program is reloaded, so the progress and the completed state are redrawn. On
     * failure the error's retry reloads the program; it does not send the completion again.
     */
    private fun completeProgram(program: Program) {
        val id = program._id ?: return
        val programs = repository?.program ?: return
        lifecycleScope.launch {
            if (CoroutineResult.safeApiCall { programs.setProgramCompleted(id) } is CoroutineResult.Success) load()
            else showNetworkError { load() }
        }
    }

    private fun showQuit() {
        ProgramQuitBottomSheet().apply {
            // The program was left: back to the screen before it.
            onQuitProgramConfirmed = { this@ProgramEnrolledFragment.onBackPressed() }
        }.show(childFragmentManager, "ProgramQuitBottomSheet")
    }

    /**
     * With "with_back_to_programs" set, back returns to the programs list: by popping to it when
     * it is on the back stack, otherwise by navigating there. Without the flag, back behaves as in
     * the base fragment.
     */
    override fun onBackPressed() {
        // The navigate branch also runs when navController is null, but its null-safe call then
        // does nothing.
        if (arguments?.getBoolean("with_back_to_programs") == true && navController?.popBackStack(R.id.programsFragment, false) != true) {
            navController?.navigate(R.id.action_programClassesFragment_to_programsFragment)
        } else if (arguments?.getBoolean("with_back_to_programs") != true) {
            super.onBackPressed()
        }
    }
}
