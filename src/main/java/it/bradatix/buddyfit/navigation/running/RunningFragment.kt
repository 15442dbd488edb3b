/*
 * Builds the running home screen: a looping background video, a start image picked by app
 * language, buttons for back, onboarding, starting a run and setting a goal, and a horizontal list
 * of past runs. The video player is created when the view is built, held only by the PlayerView,
 * and released from it when the view is destroyed. The goal sheet's callback turns the chosen goal
 * into navigation arguments for the map screen. Ride history is fetched in a coroutine tied to the
 * view, and tapping a past run opens the share screen with that run's share data.
 */
package it.bradatix.buddyfit.navigation.running

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.running.responses.RunningHistoryResponse
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.running.adapter.RideHistoryAdapter
import it.bradatix.buddyfit.navigation.running.goal.RunningGoalBottomSheet
import it.bradatix.buddyfit.navigation.running.onboarding.RunningOnboardingBottomSheet
import it.bradatix.buddyfit.utilities.extensions.getLocaleLang
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.coroutines.launch

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class RunningFragment : BaseFragment(R.layout.fragment_running) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)
        // This must run here, after the view exists, because initializePlayer finds the PlayerView
        // through requireView().
        initializePlayer()

        //BACK BTN
        requireView().findViewById<MaterialButton>(R.id.back).setSafeOnClickListener {
            onBackPressed()
        }

        //SHOW ONBOARDING BOTTOM SHEET
        requireView().findViewById<MaterialButton>(R.id.goToOnboarding).setSafeOnClickListener {
            showRunningOnboardingBottomSheet()
        }

        //START RIDE
        requireView().findViewById<MaterialButton>(R.id.startRun).setSafeOnClickListener {
            navController?.navigate(R.id.action_runningFragment_to_runningMapFragment)
        }
        //SET START IMAGE
        val locale = context?.getLocaleLang()
        // For example, "it" selects the Italian image, while a null locale or any unlisted
        // language such as "fr" falls back to the English one.
        val trackHomeImage = when(locale) {
            "pt" -> R.drawable.ic_tracks_home_br
            "it" -> R.drawable.ic_tracks_home_it
            "es" -> R.drawable.ic_tracks_home_es
            else -> R.drawable.ic_tracks_home_en
        }
        requireView().findViewById<ImageView>(R.id.startRunImage).setImageDrawable(
            ResourcesCompat.getDrawable(resources,trackHomeImage,null)
        )

        //SET GOAL
        requireView().findViewById<CardView>(R.id.setGoalCard).setSafeOnClickListener {
            val goalBottomSheet = RunningGoalBottomSheet()
            // A distance goal is passed in meters and a time goal in seconds under separate keys;
            // any other goal type navigates with an empty bundle, just like the start run button.
            goalBottomSheet.onSetGoal = { type, goal ->
                val arguments = Bundle()
                when(type) {
                    RunningUtil.GoalType.Distance -> arguments.putInt("GOAL_DISTANCE_METERS",goal)
                    RunningUtil.GoalType.Time -> arguments.putInt("GOAL_TIME_SECONDS",goal)
                    else -> {}
                }
                navController?.navigate(R.id.action_runningFragment_to_runningMapFragment,arguments)
            }
            // The sheet is shown only when isInForeground() holds; otherwise the tap does nothing.
            if (isInForeground()) {
                goalBottomSheet.show(childFragmentManager,"RunningGoalBottomSheet")
            }
        }

        //SHOW ONBOARDING BOTTOM SHEET FIRST TIME
        if (repository?.preferences?.shouldShowOnboardingRunning == true) {
            // The flag is cleared before the sheet is shown, so it stays cleared even when the
            // sheet is skipped because the fragment is not in the foreground.
            repository?.preferences?.shouldShowOnboardingRunning = false
            showRunningOnboardingBottomSheet()
        }

        //GET RIDE HISTORY
        viewLifecycleOwner.lifecycleScope.launch {
            val repo = repository

            // Without a repository or its running source, the coroutine ends and the history
            // section keeps its layout defaults.
            val runningRep = repo?.running ?: return@launch
            // Only a Success result is used; any other result leaves the list and subtitle
            // untouched.
            val latestRideResult = CoroutineResult.safeApiCall { runningRep.getRideHistory() }
            if (latestRideResult is CoroutineResult.Success) {
                showRideHistory(latestRideResult.data as RunningHistoryResponse?)
            }
        }
    }

    //BACKGROUND VIDEO
    private fun initializePlayer() {
        val player = SimpleExoPlayer.Builder(requireContext()).build().also { exoPlayer ->
            val videoUri = RawResourceDataSource.buildRawResourceUri(R.raw.running)
                .toString()
            exoPlayer.setMediaItem(MediaItem.fromUri(videoUri))
            // Repeating all items makes the single video loop without end.
            exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
            exoPlayer.prepare()
            requireView().findViewById<PlayerView>(R.id.runningVideo)?.player = exoPlayer
            // Zoom mode fills the view by cropping the video instead of letting it show bars.
            requireView().findViewById<PlayerView>(R.id.runningVideo)?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            exoPlayer.playWhenReady = true
        }
    }


    private fun showRideHistory(apiResponse: RunningHistoryResponse?) {
        // A null response leaves the list and subtitle as they are.
        if (apiResponse == null) return

        requireView().findViewById<RecyclerView>(R.id.runsRv).adapter =
            RideHistoryAdapter(apiResponse) { run ->
                goToShareRun(run)
            }
        requireView().findViewById<RecyclerView>(R.id.runsRv).layoutManager = LinearLayoutManager(context,
            RecyclerView.HORIZONTAL,false)
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<RecyclerView>(R.id.runsRv),
            OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL)
        // A null or empty data list selects the empty subtitle, though the adapter is still
        // attached.
        requireView().findViewById<TextView>(R.id.subtitleView).text = getString(
            if (apiResponse.data.isNullOrEmpty()) R.string.running_latest_run_subtitle_empty
            else R.string.running_latest_run_subtitle
            )
    }

    private fun showRunningOnboardingBottomSheet() {
        val onBoarding = RunningOnboardingBottomSheet()
        if (isInForeground()) {
            onBoarding.show(childFragmentManager,"RunningOnboardingBottomSheet")
        }
    }


    private fun goToShareRun(run: RunningHistoryResponse.RunningRideResponse?) {
        // Runs without attributes have no share data, so tapping them does nothing.
        if (run?.attributes == null) return

        val bundle = bundleOf("SHARE_OBJECT" to run.attributes?.shareObject)
        val nav =  navController
        nav?.navigate(R.id.action_to_shareRunningFragment,bundle)
    }

    override fun onDestroyView() {
        // The player was never stored in a field, so it is reached through the PlayerView and
        // released before super clears the view.
        requireView().findViewById<PlayerView>(R.id.runningVideo)?.player?.release()
        super.onDestroyView()
    }

}
