package it.bradatix.buddyfit.navigation.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

import java.io.File

import kotlinx.coroutines.launch

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.forYou.view.disneyChallenge.DisneyChallengeBottomSheet
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.xmas.XmasContestBottomSheet
import it.bradatix.buddyfit.navigation.yearReview.YearInReviewBottomSheet
import it.bradatix.buddyfit.navigation.yearReview.YearInReviewRequest
import it.bradatix.buddyfit.utilities.extensions.goToUrl
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setImageWithUrl

/**
 * Base of the app's screens: the activity's repository, the navigation controller, bar colours,
 * the progress spinner, the connection dialog and the analytics calls.
 */
open class BaseFragment(layoutId: Int = 0) : Fragment(layoutId) {

    val compositeDisposable = CompositeDisposable()

    val repository: Repository?
        get() = (activity as? BaseActivity)?.repository

    val navController: NavController?
        get() = try { findNavController() } catch (e: IllegalStateException) { null }

    val connectionDialog: BaseDialog?
        get() = BaseDialog.Builder(activity)
            .setTitle(getString(R.string.connection_error_title))
            .setText(getString(R.string.connection_error_text))
            .setBtnText(getString(R.string.connection_error_button))
            .build()

    fun setStatusBarColor(color: Int) {
        (activity as? BaseActivity)?.setStatusBarColor(color)
    }

    fun setNavigationBarColor(color: Int) {
        (activity as? BaseActivity)?.setNavigationBarColor(color)
    }

    fun setShowProgressSpinner(show: Boolean) {
        (activity as? BaseActivity)?.setShowProgressSpinner(show)
    }

    /** The screen still shows (added, with its view) in an activity the user sees: a sheet may open from it. */
    fun isInForeground() = isAdded && view != null && requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    fun goToSettings() {
        navController?.navigate(R.id.action_to_settingsFragment)
    }

    open fun onBackPressed() {
        navController?.popBackStack()
    }

    /** While enabled, the system back button calls [onBackPressed]; off until a screen turns it on. */
    val onBackPressedCallback: OnBackPressedCallback? = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBackPressedCallback?.let { requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it) }
    }

    /** Class detail: "id" of the class and "is_replay"; the origin only goes to the log. Given the type name Workouts, the workouts hub. */
    fun goToWorkout(idWorkout: String?, replay: Boolean?, from: TrackingUtil.WorkoutSelectedFrom?) {
        log("workout $idWorkout from $from", "event")
        if (idWorkout == ExploreContent.Workout.Type.Workouts.toString()) navController?.navigate(R.id.action_to_workoutsFragment)
        else navController?.navigate(R.id.action_to_workoutFragment, bundleOf("id" to idWorkout, "is_replay" to (replay == true)))
    }

    fun goToTrainer(idTrainer: String?) {
        navController?.navigate(R.id.action_to_trainerFragment, bundleOf("id" to idTrainer))
    }

    fun goToCategory(idCategory: String?) {
        navController?.navigate(R.id.action_to_categoryFragment, bundleOf("id" to idCategory))
    }

    /** A program's detail; without a program, the programs list. */
    fun goToProgram(idProgram: String?, withBackToProgramsOnBack: Boolean) {
        if (idProgram == null) navController?.navigate(R.id.action_to_programsFragment)
        else navController?.navigate(R.id.action_to_programFragment, bundleOf("id" to idProgram, "with_back_to_programs" to withBackToProgramsOnBack))
    }

    /** A guide's detail; without a guide, the mindfulness home. */
    fun goToMindfulnessGuide(idGuide: String?) {
        if (idGuide == null) navController?.navigate(R.id.action_to_mindfulnessFragment)
        else navController?.navigate(R.id.action_to_mindfulnessGuideFragment, bundleOf("id" to idGuide))
    }

    /** A planned ride: the run tracker with its goal distance (meters) or time (seconds) and its ride type ("run", "walk", "bike"); the saved run keeps the ride's id. */
    fun goToRunning(programRideId: String?, distance: Int?, duration: Int?, rideType: String? = null) {
        navController?.navigate(R.id.action_to_runningMapFragment, bundleOf("id" to programRideId, "GOAL_DISTANCE_METERS" to (distance ?: 0), "GOAL_TIME_SECONDS" to (duration ?: 0), "RIDE_TYPE" to rideType))
    }

    fun goToFeedback(idWorkout: String?, isReplay: Boolean) {
        navController?.navigate(R.id.action_to_classFeedbackFragment, bundleOf("id" to idWorkout, "is_replay" to isReplay))
    }

    fun goToFeedbackGuide(idGuide: String?, imageUrl: String?) {
        navController?.navigate(R.id.action_to_mindfulnessFeedbackFragment, bundleOf("id" to idGuide, "image_url_key" to imageUrl))
    }

    /** The player activity of [streamType] (activity destinations of the graph): the class as Gson JSON in "class", its "id" and "video_uri". */
    fun goToStreaming(buddyfitClass: BuddyfitClass?, videoUri: String?, streamType: StreamType) {
        val args = bundleOf("id" to buddyfitClass?._id, "class" to Gson().toJson(buddyfitClass), "video_uri" to videoUri)
        navController?.navigate(if (streamType == StreamType.Live) R.id.action_to_liveStreamingActivity else R.id.action_to_replayStreamingActivity, args)
    }

    /** The year-in-review stories, read from [url]; their suggested program opens from the last page. */
    fun showYearInReviewBottomSheet(url: String) {
        val repository = repository ?: return
        lifecycleScope.launch {
            val yearInReview = YearInReviewRequest(repository, url)() ?: return@launch showNetworkError { showYearInReviewBottomSheet(url) }
            if (!isInForeground()) return@launch
            YearInReviewBottomSheet().apply {
                this.yearInReview = yearInReview
                onGoToProgram = { programId -> goToProgram(programId, false) }
            }.show(childFragmentManager, "YearInReviewBottomSheet")
        }
    }

    fun showDisneyChallengeBottomSheet(isJoined: Boolean?, programId: String?, afterWorkout: Boolean, onStart: (() -> Unit)? = null) {
        DisneyChallengeBottomSheet().apply {
            joined = isJoined
            this.programId = programId
            this.afterWorkout = afterWorkout
            onStartChallange = onStart
            if (this@BaseFragment.isInForeground()) show(this@BaseFragment.childFragmentManager, "DisneyChallengeBottomSheet")
        }
    }

    /** The paywall sheet (navigation.paywall.PaywallBottomSheet, a dialog destination of the graph). */
    fun showPaywallBottomSheet() {
        navController?.navigate(R.id.action_to_paywallBottomSheet)
    }

    /** The contest sheet: its prizes and dates, and the join with the terms when [userJoined] isn't true. */
    fun showXmasContestBottomSheet(contestId: String?, userJoined: Boolean?, onJoinedContest: (() -> Unit)? = null) {
        XmasContestBottomSheet().apply {
            this.contestId = contestId
            isJoined = userJoined == true
            this.onJoinedContest = onJoinedContest
            if (this@BaseFragment.isInForeground()) show(this@BaseFragment.childFragmentManager, "XmasContestBottomSheet")
        }
    }

    /** The detail of a contest the user has joined. */
    fun showXmasContestDetail(contestId: String?) {
        navController?.navigate(R.id.action_to_xmasContestFragment, bundleOf("contestId" to contestId))
    }

    /** A story card: its title over its cover, in a sheet; a Facebook reels action opens the reel share screen. */
    fun showStoryBottomSheet(story: ForYouContent.Story, title: String?) {
        val context = context ?: return
        BottomSheetDialog(context).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(ContextCompat.getColor(context, R.color.gray1d))
                addView(TextView(context).apply {
                    text = title
                    setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                    setPadding(32, 32, 32, 32)
                })
                addView(ImageView(context).apply { setImageWithUrl(story.coverUrl) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600))
                // No camera here to record the reel: the video handed on is a copy of the app's own running clip.
                if (story.story?.pages.orEmpty().any { page -> page.actions.orEmpty().any { it.type == "open_facebook_reels" } }) {
                    addView(MaterialButton(context).apply {
                        setText(R.string.story_record_reel)
                        setOnClickListener {
                            dismiss()
                            val video = File(context.cacheDir, "reel.mp4")
                            resources.openRawResource(R.raw.running).use { input -> video.outputStream().use { input.copyTo(it) } }
                            val videoUri = FileProvider.getUriForFile(context, context.packageName + ".provider", video)
                            navController?.navigate(R.id.action_to_reelSharingFragment, bundleOf("title" to title, "videoUri" to videoUri.toString()))
                        }
                    })
                }
            })
        }.show()
    }

    /** The connection dialog; its button hides it and runs [retry]. */
    fun showNetworkError(retry: () -> Unit) {
        connectionDialog?.apply {
            setClickListener {
                dismiss()
                retry()
            }
        }?.show()
    }

    /** The activity's own back step, past this screen's [onBackPressedCallback]. */
    fun superOnBackPressed() {
        onBackPressedCallback?.isEnabled = false
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /** Help centre: no Zendesk SDK here, so its pages open in the browser. */
    fun showZendeskHelp() {
        activity?.goToUrl("https://sportsapp.example/help")
    }

    /** Analytics: no analytics service here, the event goes to the log. */
    fun setEvent(event: TrackingEvent) {
        log("${event.category} ${event.label} ${event.action ?: ""}", "event")
    }

    fun setScreen(screenView: ScreenView) {
        log(screenView.name, "screen")
    }

    /** Facebook events: no Facebook SDK here, the event goes to the log. */
    fun setFacebookEventLogin() {
        log("login", "facebook")
    }

    fun setFacebookEventCompleteRegistration(method: String) {
        log("complete registration: $method", "facebook")
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    companion object {
        enum class StreamType { Live, Replay, Offline }
    }
}
