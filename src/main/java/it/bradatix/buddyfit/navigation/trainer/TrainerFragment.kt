/*
 * Builds a trainer's profile screen from the trainer id passed in the fragment arguments. The
 * observers are attached first. Then the progress spinner is shown and the view model is asked for
 * the trainer and for the day's classes. Each trainer emission fills the picture, name,
 * description, follow button, replay and guide carousels, programs and similar trainers. The
 * follow button's look is set by layoutFollowButton, which two callers share. It first takes the
 * state from the trainer's attributes. After a toggle, it takes the state from the trainerUpdates
 * stream, which also records a tracking event.
 */
package it.bradatix.buddyfit.navigation.trainer

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.newModels.BuddyfitTrainer
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.detail.view.CalendarClassListView
import it.bradatix.buddyfit.utilities.detail.view.ProgramsListView
import it.bradatix.buddyfit.utilities.detail.view.TrainerListView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(NavigationFragment::class)
class TrainerFragment : Hilt_TrainerFragment(R.layout.fragment_trainer) {

    /**
     * Scoped to this fragment, so the same view model survives a configuration change while the
     * observers below are attached again on every onViewCreated.
     */
    private val viewModel by viewModels<TrainerViewModel>()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)
        
        // The nullable lookup means a layout without this button simply gets no back handler.
        requireView().findViewById<MaterialButton?>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }

        // Every access below is a safe call, so a null response leaves the texts null and the
        // lists empty instead of throwing.
        viewModel.trainer.observe(viewLifecycleOwner) { trainerResponse ->
            setShowProgressSpinner(false)

            Picasso.get().load(trainerResponse?.attributes?.profilePicture).into(requireView().findViewById<ImageView?>(R.id.trainerImage))
            requireView().findViewById<TextView>(R.id.trainerName).text = trainerResponse?.attributes?.fullName
            requireView().findViewById<TextView>(R.id.trainerDescription).text = trainerResponse?.attributes?.description

            //updates
            val isFollowing = trainerResponse?.attributes?.trainerUpdates == true

            // Only an exact true counts as following, so a null or missing trainerUpdates
            // attribute shows the follow style.
            layoutFollowButton(isFollowing)

            // The listener is replaced on each emission so it captures the current trainer's id;
            // with a null id a click does nothing.
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.setSafeOnClickListener {
                trainerResponse?._id?.let { viewModel.updateFollowTrainer(it) }
            }

            //replay
            val replays: MutableList<BuddyfitClass?> = mutableListOf()
            // Flags each replay class on the response object itself before converting it; null
            // entries are still added as null, so replays.size counts them too.
            trainerResponse?.relationships?.replayClasses?.forEach {
                it?.attributes?._isReplay = true
                replays.add(
                    it?.toBuddyfitClass()
                )
            }

            // The builder chain must end with build() for the title, subtitle, items and click
            // handler to take effect.
            requireView().findViewById<MiniCardListView>(R.id.replayList).apply {
                title(getString(R.string.trainer_replay_classes))
                    .subtitle(getString(R.string.trainer_available_classes, replays.size.toString()))
                    .workouts(BuddyfitClass.toWorkouts(replays).filterNotNull())
                    .onClickWorkout { classResponse, replay -> goToWorkout(classResponse, replay, TrackingUtil.WorkoutSelectedFrom.TrainerDetail) }
                    .build()
            }

            //guides
            val guides = trainerResponse?.relationships?.mindfulnessGuides
            requireView().findViewById<MiniCardListView>(R.id.guideList).apply {
                title(getString(R.string.trainer_guides))
                    .subtitle(getString(R.string.trainer_available_guides, guides?.size.toString()))
                    .guides(MindfulnessGuide.toGuides(guides))
                    .onClickGuide { goToMindfulnessGuide(it) }
                    .build()
            }

            // The callback takes two parameters, so this calls the list view's own with method
            // rather than the standard scope function.
            requireView().findViewById<ProgramsListView>(R.id.programList).apply {
                val programs = trainerResponse?.relationships?.programs
                with(programs) { program, position -> goToProgram(program, position) }
            }

            val trainerData = resources.getString(R.string.trainer_similar)
            val trainers: MutableList<BuddyfitTrainer?> = mutableListOf()
            // Same conversion pattern as the replays: null entries become null items in the list
            // handed to the view.
            trainerResponse?.relationships?.similarTrainers?.forEach {
                trainers.add(it?.toBuddyfitTrainer())
            }

            requireView().findViewById<TrainerListView>(R.id.trainerList).apply {
                with(trainerData, trainers) { trainer -> goToTrainer(trainer) }
            }
        }

        // The calendar section is hidden for a null or empty list and shown again only when
        // classes arrive.
        viewModel.classesForDay.observe(viewLifecycleOwner) { classes ->
            if (classes.isNullOrEmpty()) {
                requireView().findViewById<CalendarClassListView>(R.id.calendarClassList).visibility = View.GONE
            } else {
                requireView().findViewById<CalendarClassListView>(R.id.calendarClassList).run {
                    with(classes) { classResponse, replay -> goToWorkout(classResponse, replay, TrackingUtil.WorkoutSelectedFrom.TrainerDetail) }
                }
                requireView().findViewById<CalendarClassListView>(R.id.calendarClassList).visibility = View.VISIBLE
            }
        }

        // May be null; the same value goes to getTrainer and to every follow tracking event below.
        val id = arguments?.getString("id")

        // Emits after updateFollowTrainer, so each toggle both logs the new state and restyles the
        // button.
        viewModel.trainerUpdates.observe(viewLifecycleOwner) { trainerFollowed ->
            val isFollowing = trainerFollowed == true

            setEvent(TrackingEvent.Companion.TrainersProfile.trainerUpdate(id, isFollowing))
            layoutFollowButton(isFollowing)
        }

        // Only the trainer observer hides the spinner, so it stays visible until a trainer
        // emission arrives.
        setShowProgressSpinner(true)
        // Called after all observers are registered, so the first emissions reach them.
        viewModel.getTrainer(id)
        viewModel.getClassesForDay()
    }

    /**
     * Restyles the same button in both branches: red fill with light white text and icon when
     * following, white fill with gray text and icon otherwise. Each property re-fetches the
     * button, and a missing button turns every line into a no-op. The view and context must be
     * attached.
     */
    private fun layoutFollowButton(isFollowing: Boolean) {
        if (isFollowing) {
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.text = context?.getString(R.string.item_class_trainer_card_following)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_trainer_following)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.primaryRed)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.strokeColor = ContextCompat.getColorStateList(requireContext(), R.color.primaryRed)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.iconTint = ContextCompat.getColorStateList(requireContext(), R.color.lightWhite)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
        } else {
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.text = context?.getString(R.string.item_class_trainer_card_follow)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_trainer_follow)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.white)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.strokeColor = ContextCompat.getColorStateList(requireContext(), R.color.white)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.iconTint = ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            requireView().findViewById<MaterialButton?>(R.id.followTrainer)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray2a))
        }
    }
}
