/*
 * Shows one program, or hands off to another screen once the program turns out to be enrolled or
 * flagged. onViewCreated registers an observer on the activity-wide view model and then calls
 * load, which shows the spinner and asks for the program. Each emission either offers a retry, is
 * ignored, or reaches show. show navigates away or fills the views and wires the enrol button.
 * enroll runs in a coroutine and navigates on success using the same argument bundle.
 */
package it.bradatix.buddyfit.navigation.programs.program

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.programs.program.adapter.MiniCardProgramClassAdapter
import it.bradatix.buddyfit.navigation.programs.program.reviews.ProgramReviewsView
import it.bradatix.buddyfit.navigation.programs.program.view.ProgramVideoView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.view.TagView

import kotlinx.coroutines.launch

/**
 * A program's detail: cover video, description, its classes and reviews, and the enrol button.
 * Arguments: "id" of the program and "with_back_to_programs". An enrolled program goes straight
 * to its classes; a Disney program not yet joined goes to the Disney start screen.
 */
@AndroidEntryPoint(BaseFragment::class)
class ProgramFragment : Hilt_ProgramFragment(R.layout.fragment_program) {

    /**
     * Scoped to the activity, so currentProgram can still hold a program another screen asked for.
     * The adapter also reads programClasses from here.
     */
    private val programModel: ProgramViewModel by activityViewModels()

    /**
     * Read anew on each use. It is null when the fragment has no arguments, and it is passed to
     * getProgram as it is.
     */
    private val idProgram: String? get() = arguments?.getString("id")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)

        // A safe-click listener, so one tap on back runs onBackPressed once.
        requireView().findViewById<MaterialButton>(R.id.back).setSafeOnClickListener { onBackPressed() }

        // The view model is shared with the activity: a program loaded earlier is skipped until
        // this one arrives.
        programModel.currentProgram.observe(viewLifecycleOwner) { program ->
            setShowProgressSpinner(false)
            // The spinner is hidden on every emission, including one for a different program,
            // which then matches no branch and is dropped.
            when {
                // The retry calls load again, which shows the spinner and repeats the request.
                program == null -> showNetworkError { load() }
                program._id == idProgram -> show(program)
            }
        }
        // Called after the observer is registered, so the response for this id reaches it.
        load()
    }

    private fun load() {
        setShowProgressSpinner(true)
        programModel.getProgram(idProgram)
    }

    /** Leaves this screen through [action], so back goes to the screen before it. */
    private fun replaceWith(action: Int, args: Bundle) {
        // Popping programFragment inclusively takes this screen off the back stack. With no
        // navController nothing happens.
        navController?.navigate(action, args, NavOptions.Builder().setPopUpTo(R.id.programFragment, true).build())
    }

    private fun show(program: Program) {
        // with_back_to_programs becomes false when it or the arguments are missing. The same
        // bundle goes on to the next screen, and enroll may add "url" to it.
        val args = bundleOf("id" to program._id, "with_back_to_programs" to (arguments?.getBoolean("with_back_to_programs") == true))
        // The enrolled check comes first, so an enrolled program that also carries the second flag
        // goes to its classes.
        if (program.attributes?.isEnrolled == true) {
            replaceWith(R.id.action_programFragment_to_programClassesFragment, args)
            return
        }
        if (program.attributes?.isDisneyProgram == true) {
            replaceWith(R.id.action_programFragment_to_programDisneyFragment, args)
            return
        }

        requireView().run {
            program.setImage(findViewById<ImageView>(R.id.programImage))
            findViewById<TextView>(R.id.programName).text = program.attributes?.name
            program.setInfoProgramLabel(findViewById(R.id.programInfo))
            program.setProgramStateTagView(findViewById<TagView>(R.id.programStateTagView))
            findViewById<TextView>(R.id.programDescription).text = program.attributes?.description
            // Labels are joined with " · ", for example ["Yoga", "Core"] gives "Yoga · Core". A
            // null list leaves the text null.
            findViewById<TextView>(R.id.programGoodFor).text = program.attributes?.goodForLabels?.joinToString(" · ")
            findViewById<ProgramVideoView>(R.id.programVideo).videoUrl = program.attributes?.coverVideoUrl

            findViewById<RecyclerView>(R.id.programClassesRv).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Each tap is routed to a navigation helper from the base screen. A workout is opened
            // with null as the third argument.
            findViewById<RecyclerView>(R.id.programClassesRv).adapter = MiniCardProgramClassAdapter(
                programModel.programClasses,
                onWorkoutClick = { id, isReplay -> goToWorkout(id, isReplay, null) },
                onGuideClick = { id -> goToMindfulnessGuide(id) },
                onRideClick = { id, distance, duration, rideType -> goToRunning(id, distance, duration, rideType) },
            )
            findViewById<ProgramReviewsView>(R.id.programReviews).with(program.relationships?.classesFeedbacks)

            // Until the program has started the button shows the booking label, otherwise the
            // plain enrol label.
            findViewById<MaterialButton>(R.id.enrollProgram).text =
                getString(if (program.notStarted()) R.string.program_enroll_book else R.string.program_enroll)
            findViewById<MaterialButton>(R.id.enrollProgram).setSafeOnClickListener { enroll(args) }
        }
    }

    /** After enrolling: the presentation video when the program has one, then its classes. */
    private fun enroll(args: Bundle) {
        // Tied to the fragment, not to its view, so the coroutine is cancelled only when the
        // fragment is destroyed.
        lifecycleScope.launch {
            // On failure the retry runs the whole of enroll again with the same bundle.
            if (!programModel.enrollProgram()) {
                showNetworkError { enroll(args) }
                return@launch
            }
            // The video is read from the view model after enrolling, not from the program that was
            // shown.
            val video = programModel.currentProgram.value?.attributes?.presentationVideoUrl
            if (video.isNullOrBlank()) {
                replaceWith(R.id.action_programFragment_to_programClassesFragment, args)
            } else {
                args.putString("url", video)
                replaceWith(R.id.action_programFragment_to_programPresentationVideoFragment, args)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Safe-called because the view may not exist; playback restarts each time the screen
        // returns.
        view?.findViewById<ProgramVideoView>(R.id.programVideo)?.onPlay()
    }

    override fun onPause() {
        // The video is stopped before super.onPause.
        view?.findViewById<ProgramVideoView>(R.id.programVideo)?.onStop()
        super.onPause()
    }
}
