/*
 * Records a run, walk or bike ride. It reads goal and ride-type arguments, makes sure location is
 * on and permitted, then starts RunningService and mirrors the service's LiveData into stat text
 * views, a goal progress bar and map polylines. The start buttons lead through a Lottie countdown
 * to the start command. Pause, resume and stop also reach the service as intent actions. Stopping
 * renders the route to a bitmap, uploads it to Cloudinary and hands the URL and ride figures to
 * sendRunRide. The hosted MapView needs every fragment lifecycle callback forwarded to it, and the
 * stat text view fields are re-pointed at runtime so observers always write into the current
 * layout slots.
 */
package it.bradatix.buddyfit.navigation.running

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.cloudinary.android.MediaManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.running.Route
import it.bradatix.buddyfit.models.running.requests.RunningRideRequest
import it.bradatix.buddyfit.navigation.base.BaseDialog
import it.bradatix.buddyfit.navigation.base.BaseDialogTwoChoices
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.running.service.RunningService
import it.bradatix.buddyfit.navigation.running.settings.RunningSettingsBottomSheet
import it.bradatix.buddyfit.navigation.running.settings.RunningSettingsMainInfoBottomSheet
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx
import it.bradatix.buddyfit.utilities.location.LocationUtility
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fragment built on the running map layout. repository, navController, setEvent,
 * setShowProgressSpinner and superOnBackPressed are used below but not declared here.
 */
class RunningMapFragment : BaseFragment(R.layout.fragment_running_map) {

    /**
     * Targets for the three live stats. reloadInfoStatsOrder decides which layout slot each one
     * points at, so they stay null until it runs, and writes through them are skipped while null.
     */
    private var distanceValueTextView: TextView? = null
    private var paceValueTextView: TextView? = null
    private var timeValueTextView: TextView? = null
    /**
     * Latest route emitted by RunningService.route. Drawing, camera following and the saved ride
     * all read it.
     */
    private var route = Route()
    private var map: GoogleMap? = null
    /**
     * Elapsed time from the last timeRunInMillis emission. The distance observer and stopRun use
     * it for pace, so pace lags the clock by up to one emission.
     */
    private var currentTimeInMillis = 0L
    /**
     * Optional id from the "id" argument, sent with the ride request. It is null when the argument
     * is absent.
     */
    private var programRideId: String? = null
    private var rideType: RunningUtil.RideType = RunningUtil.RideType.Run
    private var backPressedDisabled = false
    /**
     * Set just before the user is sent to the location settings screen, so onResume re-checks the
     * provider once on return.
     */
    private var shouldCheckLocationProviderStatus = false
    /**
     * True when either goal argument is positive.
     */
    private var hasGoal = false
    /**
     * Latches to true when the first goal reaches 100%. After that, neither observer updates
     * progress again.
     */
    private var goalCompleted = false
    /**
     * Goal targets from the arguments. getInt yields 0 for a missing key, which means no goal of
     * that kind.
     */
    private var goalDistanceInMeters = 0
    private var goalTimeInSeconds = 0


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)
        // Enables the back callback so presses go to onBackPressed below, which can refuse them
        // while a session is started.
        onBackPressedCallback?.isEnabled = true

        arguments?.let {
            programRideId = it.getString("id")
            goalDistanceInMeters = it.getInt("GOAL_DISTANCE_METERS")
            goalTimeInSeconds = it.getInt("GOAL_TIME_SECONDS")
            if (goalDistanceInMeters > 0 || goalTimeInSeconds > 0) {
                hasGoal = true
            }
            // Any value other than run, bike or walk, including a missing one, falls back to Run.
            val rideTypeString = it.getString("RIDE_TYPE")
            rideType =
                    when (rideTypeString) {
                        "run" -> RunningUtil.RideType.Run
                        "bike" -> RunningUtil.RideType.Bike
                        "walk" -> RunningUtil.RideType.Walk
                        else -> RunningUtil.RideType.Run
                    }
            // Preselects the tab for the ride type, using position 0 for Run, 1 for Walk and 2 for
            // Bike. The tab listener is attached further down, so this selection does not trigger
            // the toast and vibration.
            when (rideType) {
                RunningUtil.RideType.Run ->
                        requireView()
                                .findViewById<TabLayout>(R.id.sessionModeTabLayout)
                                ?.getTabAt(0)
                                ?.select()
                RunningUtil.RideType.Walk ->
                        requireView()
                                .findViewById<TabLayout>(R.id.sessionModeTabLayout)
                                ?.getTabAt(1)
                                ?.select()
                RunningUtil.RideType.Bike ->
                        requireView()
                                .findViewById<TabLayout>(R.id.sessionModeTabLayout)
                                ?.getTabAt(2)
                                ?.select()
            }
        }

        // Runs before subscribeToObservers so the first emissions land in the right slots.
        reloadInfoStatsOrder()

        if (hasGoal) {
            requireView().findViewById<MaterialButton>(R.id.startFree).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.startWithGoalCard).visibility = View.VISIBLE
            // When both goals are set, distance takes precedence in the card. With 5000 m and 1800
            // s, only the distance goal is shown.
            when {
                goalDistanceInMeters > 0 -> {
                    requireView().findViewById<TextView>(R.id.goalText).text =
                            getString(R.string.running_goal_distance)
                    requireView().findViewById<TextView>(R.id.goalValueText).text =
                            RunningUtil.getFormattedDistance(goalDistanceInMeters.toDouble())
                    requireView().findViewById<TextView>(R.id.goalUnit).text =
                            getString(R.string.running_km)
                }
                goalTimeInSeconds > 0 -> {
                    requireView().findViewById<TextView>(R.id.goalText).text =
                            getString(R.string.running_goal_time)
                    requireView().findViewById<TextView>(R.id.goalValueText).text =
                            RunningUtil.getFormattedTimeHHmm(goalTimeInSeconds.toLong() * 1000L)
                    requireView().findViewById<TextView>(R.id.goalUnit).text =
                            getString(R.string.running_goal_time_unit)
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.goalText).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.goalValueText).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.goalUnit).visibility = View.GONE
                }
            }
            requireView().findViewById<MaterialButton>(R.id.startWithGoal).setSafeOnClickListener {
                showCountdown()
            }
        }

        // MapView needs onCreate with the saved state before use. The other lifecycle calls are
        // forwarded in the overrides below.
        requireView().findViewById<MapView>(R.id.mapView)?.apply {
            onCreate(savedInstanceState)

            // The map arrives asynchronously, and map stays null until then, so every earlier
            // map?. call does nothing. addAllPolylines then draws any route already collected.
            getMapAsync {
                map = it
                moveCameraToLatLng(RunningUtil.ITALY_LAT_LNG, RunningUtil.ITALY_ZOOM)
                addAllPolylines()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<MaterialButton>(R.id.settings).setSafeOnClickListener {
            openSettings()
        }

        requireView().findViewById<MaterialButton>(R.id.startFree).setSafeOnClickListener {
            showCountdown()
        }

        requireView().findViewById<MaterialButton>(R.id.pauseButton).setSafeOnClickListener {
            pauseRun()
        }

        requireView().findViewById<MaterialButton>(R.id.playButton).setSafeOnClickListener {
            startResumeRun()
        }

        // A short tap only slides a hint in by 80 dp telling the user to hold. The real stop is
        // the long-click handler below. onStopHeld receives this fragment on a main-thread
        // coroutine.
        requireView().findViewById<MaterialButton>(R.id.stopButton).setSafeOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.alert).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.alertMessage).text =
                    getString(R.string.running_hold_to_stop)
            requireView()
                    .findViewById<RelativeLayout>(R.id.alert)
                    .animate()
                    .translationY(80.toPx.toFloat())
            CoroutineScope(Dispatchers.Main).launch { onStopHeld(this@RunningMapFragment) }
        }

        // Returning true consumes the long press, so the tap handler does not also fire. Under 100
        // m, with a null distance counted as 0, the user must confirm quitting the short session.
        // Otherwise stopRun saves it.
        requireView().findViewById<MaterialButton>(R.id.stopButton).setOnLongClickListener {
            val distance = RunningService.distanceInMeters.value ?: 0.0
            if (distance < 100) {
                val title = resources.getString(R.string.running_stop_short_run_title)
                val subtitle = resources.getString(R.string.running_stop_short_run_subtitle)
                val positive = resources.getString(R.string.running_quit)
                val negative = resources.getString(R.string.running_cancel)
                BaseDialogTwoChoices(
                                requireContext(),
                                title,
                                subtitle,
                                positive,
                                negative,
                                dialogPositiveAction = { quitShortRunAlert(this@RunningMapFragment) },
                                dialogNegativeAction = { cancelShortRunAlert() }
                        )
                        .show()
            } else {
                stopRun()
            }
            true
        }

        // Expanding the stats hides the stats and settings buttons. The showMap handler restores
        // them and collapses the panel.
        requireView().findViewById<MaterialButton>(R.id.showStats).setSafeOnClickListener {
            expandStats()
            requireView().findViewById<MaterialButton>(R.id.showStats).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.settings).visibility = View.GONE
        }

        requireView().findViewById<MaterialButton>(R.id.showMap).setSafeOnClickListener {
            requireView().findViewById<MaterialButton>(R.id.showStats).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.settings).visibility = View.VISIBLE
            collapseStats()
        }

        requireView().findViewById<MaterialButton>(R.id.showSettings).setSafeOnClickListener {
            openSettings()
        }

        // Uses the same 0/1/2 position mapping as the preselection above, and a null tab falls
        // back to Run. A change only updates rideType, which stopRun reads when saving, and gives
        // feedback.
        requireView()
                .findViewById<TabLayout>(R.id.sessionModeTabLayout)
                .addOnTabSelectedListener(
                        object : TabLayout.OnTabSelectedListener {
                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                rideType =
                                        when (tab?.position) {
                                            1 -> RunningUtil.RideType.Walk
                                            2 -> RunningUtil.RideType.Bike
                                            else -> RunningUtil.RideType.Run
                                        }
                                showSessionModeToastWithVibration()
                            }

                            override fun onTabUnselected(tab: TabLayout.Tab?) {}

                            override fun onTabReselected(tab: TabLayout.Tab?) {}
                        }
                )

        subscribeToObservers()

        // Starts the chain of enabling location, then granting permission, then starting the
        // service.
        checkLocationService()

        showTooltipSessionMode()
    }

    /**
     * Forwards resume to the MapView and redraws every segment of the current route. The provider
     * re-check runs only when the flag set before opening settings is on, and the flag is cleared
     * first so it happens once.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView)?.onResume()
        addAllPolylines()
        if (shouldCheckLocationProviderStatus) {
            shouldCheckLocationProviderStatus = false
            checkLocationService()
        }
    }

    /**
     * Forwards start to the MapView.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapView)?.onStart()
    }

    /**
     * Shows the ride-type tooltip under runTypeLayout once. The preference is cleared right after
     * showing, so later visits skip it.
     */
    private fun showTooltipSessionMode() {
        if (repository?.preferences?.shouldShowRunningSessionTypeTooltip == true) {
            val balloon =
                    Balloon.Builder(requireContext())
                            .apply {
                                setLayout(R.layout.view_tooltip)
                                setWidthRatio(1f)
                                setArrowSize(10)
                                setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                                setMarginHorizontal(8)
                                setCornerRadius(10f)
                                setBackgroundColorResource(R.color.primaryRed)
                                setLifecycleOwner(lifecycleOwner)
                            }
                            .build()

            balloon.getContentView().findViewById<TextView>(R.id.tooltip_message).text =
                    getString(R.string.running_run_walk_tooltip)
            balloon.getContentView().findViewById<MaterialButton>(R.id.tooltip_button).setOnClickListener {
                balloon.dismiss()
            }

            balloon.showAlignBottom(requireView().findViewById<FrameLayout>(R.id.runTypeLayout))
            repository?.preferences?.shouldShowRunningSessionTypeTooltip = false
        }
    }

    /**
     * Vibrates for 100 ms, then shows a custom toast with the mode's icon and label. API 31 and up
     * uses VibratorManager's default vibrator, and older versions use the deprecated
     * Vibrator.vibrate(long).
     */
    private fun showSessionModeToastWithVibration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager: VibratorManager =
                    context?.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                            as VibratorManager
            vibratorManager.defaultVibrator.vibrate(
                    VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        } else {
            @Suppress("DEPRECATION")
            (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(100)
        }
        // Icon and message both follow rideType as it was just set by the tab listener.
        val icon =
                when (rideType) {
                    RunningUtil.RideType.Run ->
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_run, null)
                    RunningUtil.RideType.Walk ->
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_walk, null)
                    RunningUtil.RideType.Bike ->
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_bike, null)
                    else -> null
                }
        val message =
                when (rideType) {
                    RunningUtil.RideType.Run -> resources.getString(R.string.running_run_mode)
                    RunningUtil.RideType.Walk -> resources.getString(R.string.running_walk_mode)
                    RunningUtil.RideType.Bike -> resources.getString(R.string.running_bike_mode)
                    else -> null
                }

        val toastLayout =
                layoutInflater.inflate(
                        R.layout.toast_custom_running,
                        null
                )
        // The toast view was inflated without a parent, so it gets explicit 178 dp square layout
        // params.
        toastLayout.layoutParams = LinearLayout.LayoutParams(178.toPx, 178.toPx)
        toastLayout.findViewById<ImageView>(R.id.toastImage).setImageDrawable(icon)
        toastLayout.findViewById<TextView>(R.id.toastText).text = message

        Toast(context).apply {
            duration = Toast.LENGTH_SHORT
            view = toastLayout
            show()
        }
    }

    /**
     * Assigns distance, pace and duration to the main, left and right slots by the
     * runningMainInfoSettings preference, with matching labels. Time gives time, distance, pace.
     * Pace gives pace, distance, time. Any other value, null included, gives distance main, time
     * left and pace right.
     */
    private fun reloadInfoStatsOrder() {

        val mainInfoType = repository?.preferences?.runningMainInfoSettings
        if (mainInfoType == RunningSettingsMainInfoBottomSheet.MainInfoUnit.Time.toString()) {
            timeValueTextView = requireView().findViewById(R.id.mainInfoValue)
            requireView().findViewById<TextView>(R.id.mainInfoLabel).text =
                    getString(R.string.running_duration)
            distanceValueTextView = requireView().findViewById(R.id.leftInfoValue)
            requireView().findViewById<TextView>(R.id.leftInfoLabel).text =
                    getString(R.string.running_distance)
            paceValueTextView = requireView().findViewById(R.id.rightInfoValue)
            requireView().findViewById<TextView>(R.id.rightInfoLabel).text =
                    getString(R.string.running_pace)
        } else if (mainInfoType == RunningSettingsMainInfoBottomSheet.MainInfoUnit.Pace.toString()) {
            paceValueTextView = requireView().findViewById(R.id.mainInfoValue)
            requireView().findViewById<TextView>(R.id.mainInfoLabel).text =
                    getString(R.string.running_pace)
            distanceValueTextView = requireView().findViewById(R.id.leftInfoValue)
            requireView().findViewById<TextView>(R.id.leftInfoLabel).text =
                    getString(R.string.running_distance)
            timeValueTextView = requireView().findViewById(R.id.rightInfoValue)
            requireView().findViewById<TextView>(R.id.rightInfoLabel).text =
                    getString(R.string.running_duration)
        } else {
            distanceValueTextView = requireView().findViewById(R.id.mainInfoValue)
            requireView().findViewById<TextView>(R.id.mainInfoLabel).text =
                    getString(R.string.running_distance)
            paceValueTextView = requireView().findViewById(R.id.rightInfoValue)
            requireView().findViewById<TextView>(R.id.rightInfoLabel).text =
                    getString(R.string.running_pace)
            timeValueTextView = requireView().findViewById(R.id.leftInfoValue)
            requireView().findViewById<TextView>(R.id.leftInfoLabel).text =
                    getString(R.string.running_duration)
        }

        // Fills the slots immediately from the service's current values, so a swap does not show
        // stale text until the next emission.
        timeValueTextView?.text =
                RunningUtil.getFormattedTime(RunningService.timeRunInMillis.value, false)
        distanceValueTextView?.text = RunningUtil.getFormattedDistance(RunningService.distanceInMeters.value)
        paceValueTextView?.text = RunningUtil.getFormattedMinForKm(
            RunningService.distanceInMeters.value, RunningService.timeRunInMillis.value
        )
    }

    /**
     * When location is on, continues to the permission check. Otherwise OK opens the system
     * location settings and sets the flag for onResume, and Not now leaves the screen.
     */
    private fun checkLocationService() {
        if (LocationUtility.isLocationServiceEnabled(requireContext())) {
            checkPermissions()
        } else {
            showDisclosureMessage(
                    getString(R.string.gps_provider_need_title),
                    getString(R.string.gps_provider_need_subtitle),
                    { // on Ok
                        shouldCheckLocationProviderStatus = true
                        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        activity?.startActivity(intent)
                    },
                    { // on Not now
                        onBackPressed()
                    }
            )
        }
    }

    /**
     * Starts the service directly if permission is already held. Otherwise the launcher result
     * decides what happens.
     */
    private fun checkPermissions() {
        if (LocationUtility.hasLocationPermission(requireContext())) {
            sendCommandToService("ACTION_START_SERVICE")
        } else {
            LocationUtility.requestLocationPermissions(requestPermissionLauncher)
        }
    }

    /**
     * Registered as a property initializer so registration happens at construction, before the
     * fragment is created, as the Activity Result API requires. Only full location permission
     * starts the service. NONE shows an explanation, and any other level does nothing.
     */
    private val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                    permissionsGrantedMap: Map<String, Boolean> ->
                when (LocationUtility.getLocationPermissionLevelGranted(permissionsGrantedMap)) {
                    LocationUtility.LocationPermissionLevelGranted.ALL_LOCATION_PERMISSION -> {
                        sendCommandToService("ACTION_START_SERVICE")
                    }
                    LocationUtility.LocationPermissionLevelGranted.NONE -> {
                        // permission were not granted
                        val title = resources.getString(R.string.fine_location_need_title)
                        val subtitle = resources.getString(R.string.fine_location_need_message)
                        showPermissionNeededDialog(title, subtitle)
                    }
                    else -> {}
                }
            }


    /**
     * OK requests again through the same launcher, so repeated refusals return to this dialog
     * until the user picks Not now, which leaves the screen.
     */
    private fun showPermissionNeededDialog(title: String, subtitle: String) {
        showDisclosureMessage(
            title,
            subtitle,
            { // on Ok
                LocationUtility.requestLocationPermissions(requestPermissionLauncher)
            },
            { // on Not now
                onBackPressed()
            }
        )
    }

    /**
     * The start state of each MotionLayout is the expanded stats view. Corners drop to 0 and the
     * card turns primary80. runningStats is cast with as?, so it is skipped if it is not a
     * MotionLayout.
     */
    private fun expandStats() {
        (requireView().findViewById<View>(R.id.runningStats) as? MotionLayout)?.transitionToStart()
        requireView().findViewById<MotionLayout>(R.id.motionLayout2).transitionToStart()
        requireView().findViewById<MotionLayout>(R.id.motionLayout3).transitionToStart()
        requireView().findViewById<CardView>(R.id.cardView).radius = 0f
        requireView().findViewById<CardView>(R.id.cardView).setCardBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                R.color.primary80,
                null
            )
        )
    }

    /**
     * Reverses expandStats with 32 dp corners, the end state of each transition and a gray2a
     * background.
     */
    private fun collapseStats() {
        requireView().findViewById<CardView>(R.id.cardView).radius = 32.toPx.toFloat()
        (requireView().findViewById<View>(R.id.runningStats) as? MotionLayout)?.transitionToEnd()
        requireView().findViewById<MotionLayout>(R.id.motionLayout2).transitionToEnd()
        requireView().findViewById<MotionLayout>(R.id.motionLayout3).transitionToEnd()
        requireView().findViewById<CardView>(R.id.cardView).setCardBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                R.color.gray2a,
                null
            )
        )
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it stops with the view and is registered
     * again when onViewCreated runs for a new view.
     */
    private fun subscribeToObservers() {
        // While running, only the pause button shows. Otherwise, whether paused or not yet
        // started, play and stop show.
        RunningService.isRunning.observe(viewLifecycleOwner) {
            if (it == true) {
                requireView().findViewById<MaterialButton>(R.id.playButton).visibility = View.GONE
                requireView().findViewById<MaterialButton>(R.id.stopButton).visibility = View.GONE
                requireView().findViewById<MaterialButton>(R.id.pauseButton).visibility = View.VISIBLE
            } else {
                requireView().findViewById<MaterialButton>(R.id.playButton).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.stopButton).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.pauseButton).visibility = View.GONE
            }
        }
        // The route is replaced whole on each emission, but only its newest step is drawn, and the
        // camera then follows the last point.
        RunningService.route.observe(viewLifecycleOwner) {
            route = it
            addLatestPolyline()
            moveCameraToUser()
        }
        // Updates the time text and the time goal. Integer division truncates: a 1800 s goal at
        // 900,500 ms gives 900 s, and 900*100/1800 = 50%.
        RunningService.timeRunInMillis.observe(viewLifecycleOwner) {
            currentTimeInMillis = it
            val timeString = RunningUtil.getFormattedTime(currentTimeInMillis, false)
            timeValueTextView?.text = timeString
            
            // Calcolo percentuale progresso obiettivo temporale
            if (goalTimeInSeconds > 0 && !goalCompleted) {
                val currentTimeInSeconds = (currentTimeInMillis / 1000).toInt()
                val progress = (currentTimeInSeconds * 100) / goalTimeInSeconds
                
                // goalCompleted is shared with the distance observer. Whichever goal reaches 100%
                // first hides the bar, shows the completed label and alert once, and freezes
                // progress from both.
                if (progress >= 100) {
                    goalCompleted = true
                    requireView().findViewById<ProgressBar>(R.id.goalProgress).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.goalCompletedLabel).visibility = View.VISIBLE
                    showGoalCompletedAlert()
                } else {
                    requireView().findViewById<ProgressBar>(R.id.goalProgress).progress = progress
                }
            }
        }
        // Pace pairs this distance with the last recorded time, not a time read now.
        RunningService.distanceInMeters.observe(viewLifecycleOwner) {
            distanceValueTextView?.text = RunningUtil.getFormattedDistance(it)
            val paceString = RunningUtil.getFormattedMinForKm(it, currentTimeInMillis)
            paceValueTextView?.text = paceString
            
            // Calcolo percentuale progresso obiettivo distanza
            if (goalDistanceInMeters > 0 && !goalCompleted) {
                val currentDistanceInMeters = it.toInt()
                // Meters are truncated to Int first. 2500.7 m toward a 5000 m goal gives
                // 2500*100/5000 = 50%.
                val progress = (currentDistanceInMeters * 100) / goalDistanceInMeters
                
                if (progress >= 100) {
                    goalCompleted = true
                    requireView().findViewById<ProgressBar>(R.id.goalProgress).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.goalCompletedLabel).visibility = View.VISIBLE
                    showGoalCompletedAlert()
                } else {
                    requireView().findViewById<ProgressBar>(R.id.goalProgress).progress = progress
                }
            }
        }
        // Enabling the my-location layer throws SecurityException without location permission. The
        // exception is swallowed, and each later fix tries again. The camera follows fixes while
        // running or before a session starts, but stays put when paused after starting or when
        // isStarted is null.
        RunningService.currentLocation.observe(viewLifecycleOwner) {
            try {
                map?.isMyLocationEnabled = true
                map?.uiSettings?.isMyLocationButtonEnabled = false
            } catch (e: SecurityException) {}
            if (RunningService.isRunning.value == true || RunningService.isStarted.value == false)
                moveCameraToLatLng(LatLng(it.latitude, it.longitude))
        }
        // Blocks back navigation once a session has started. onBackPressed checks this flag.
        RunningService.isStarted.observe(viewLifecycleOwner) {
            backPressedDisabled = it == true
        }
    }

    /**
     * Slides the alert in by 80 dp and back to 0 after 4 seconds. The delayed step uses view?.
     * because the view may be gone by then.
     */
    private fun showGoalCompletedAlert() {
        requireView().findViewById<RelativeLayout>(R.id.alert).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.alertMessage).text = getString(R.string.running_goal_completed_alert)
        requireView()
            .findViewById<RelativeLayout>(R.id.alert)
            .animate()
            .translationY(80.toPx.toFloat())
        
        CoroutineScope(Dispatchers.Main).launch {
            delay(4000) 
            view?.findViewById<RelativeLayout>(R.id.alert)?.animate()?.translationY(0F)
        }
    }

    /**
     * Animates the camera when the map exists. The zoom defaults to RunningUtil.DEFAULT_ZOOM.
     */
    private fun moveCameraToLatLng(latLng: LatLng, zoom: Float = RunningUtil.DEFAULT_ZOOM) {
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Centers on the last point of the last segment. An empty route or an empty last segment
     * leaves the camera alone.
     */
    private fun moveCameraToUser() {
        if (route.segments.isNotEmpty() && route.segments.last().locations.isNotEmpty()) {
            moveCameraToLatLng(route.segments.last().locations.last())
        }
    }

    /**
     * Adds one 12 px polyline per segment, so gaps between segments are not joined. Before the map
     * is ready, this does nothing because map is null.
     */
    private fun addAllPolylines() {
        for (segment in route.segments) {
            val polylineOptions =
                    PolylineOptions()
                            .color(
                                    ResourcesCompat.getColor(
                                            resources,
                                            R.color.primaryRed,
                                            null
                                    )
                            )
                            .width(12f)
                            .addAll(segment.locations)
            map?.addPolyline(polylineOptions)
        }
    }

    /**
     * Draws only the step between the last two points of the last segment: for locations A, B, C
     * it adds B to C. It needs at least two points, and earlier steps were drawn by earlier
     * emissions.
     */
    private fun addLatestPolyline() {
        if (route.segments.isNotEmpty() && route.segments.last().locations.size > 1) {

            val preLastLatLng =
                    route.segments.last().locations[route.segments.last().locations.size - 2]
            val lastLatLng = route.segments.last().locations.last()

            val polylineOptions =
                    PolylineOptions()
                            .color(
                                    ResourcesCompat.getColor(
                                            resources,
                                            R.color.primaryRed,
                                            null
                                    )
                            )
                            .width(12f)
                            .add(preLastLatLng)
                            .add(lastLatLng)
            map?.addPolyline(polylineOptions)
        }
    }

    /**
     * Commands reach RunningService as the intent action of a startService call. The strings must
     * match the actions the service handles.
     */
    private fun sendCommandToService(action: String) {
        Intent(requireContext(), RunningService::class.java).also {
            it.action = action
            requireContext().startService(it)
        }
    }

    /**
     * Hides every pre-start control and plays the countdown. Only when the animation ends does it
     * log the start event, show the stats and send the start command.
     */
    private fun showCountdown() {
        requireView().findViewById<FrameLayout>(R.id.runTypeLayout).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.startFree).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.startWithGoalCard).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.close).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.settings).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.countdownMask).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.countdownLottie).playAnimation()
        requireView()
                .findViewById<LottieAnimationView>(R.id.countdownLottie)
                .addAnimatorListener(
                        object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                setEvent(TrackingEvent.Companion.Running.runningStart)
                                showRunStats()
                                startResumeRun()
                            }
                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        }
                )
    }

    /**
     * Replaces the countdown with the stats. The goal bar shows only when a goal was set, and the
     * completed label always starts invisible. The map tooltip uses the same show-once preference
     * pattern as the ride-type tooltip.
     */
    private fun showRunStats() {
        requireView().findViewById<RelativeLayout>(R.id.countdownMask).visibility = View.GONE
        requireView().findViewById<View>(R.id.runningStats).visibility = View.VISIBLE
        
        if (hasGoal) {
            requireView().findViewById<ProgressBar>(R.id.goalProgress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.goalCompletedLabel).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.goalProgress).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.goalCompletedLabel).visibility = View.INVISIBLE
        }

        if (repository?.preferences?.shouldShowRunningMapTooltip == true) {
            val balloon =
                    Balloon.Builder(requireContext())
                            .apply {
                                setLayout(R.layout.view_tooltip)
                                setWidthRatio(1f)
                                setArrowSize(10)
                                setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                                setMarginHorizontal(8)
                                setCornerRadius(10f)
                                setBackgroundColorResource(R.color.primaryRed)
                                setLifecycleOwner(lifecycleOwner)
                            }
                            .build()

            balloon.getContentView().findViewById<TextView>(R.id.tooltip_message).text =
                    getString(R.string.running_tooltip_map)
            balloon.getContentView().findViewById<MaterialButton>(R.id.tooltip_button).setOnClickListener {
                balloon.dismiss()
            }

            balloon.showAlignBottom(requireView().findViewById<MaterialButton>(R.id.showMap))
            repository?.preferences?.shouldShowRunningMapTooltip = false
        }
    }

    /**
     * The same action both starts a new session and resumes a paused one.
     */
    private fun startResumeRun() {
        sendCommandToService("ACTION_START_RESUME_RUNNING_SERVICE")
    }

    private fun pauseRun() {
        sendCommandToService("ACTION_PAUSE_RUNNING_SERVICE")
    }

    /**
     * Snapshots distance, with null treated as 0, plus time and route, then renders the route to a
     * bitmap saved behind a URI, and shows the spinner while uploading. Time is whole seconds, so
     * 125,900 ms gives 125.
     */
    private fun stopRun() {
        val date = DateUtil.dateUTCToDateString(Date())
        val km: Double = RunningService.distanceInMeters.value ?: 0.0
        val time: Int = (currentTimeInMillis / 1000).toInt()
        val coordinates: String = route.toRidePointsJsonString()
        val kmString = RunningUtil.getFormattedDistance(km)
        val timeString = RunningUtil.getFormattedTime(currentTimeInMillis)
        val minForKmString = RunningUtil.getFormattedMinForKm(km, currentTimeInMillis)
        val minKmString = RunningUtil.getMinKmString(km, currentTimeInMillis)
        val bitmap = RunningUtil.createMapBitmap(requireContext(), route)
        val uri = RunningUtil.getMapImageUriFromBitmap(bitmap, requireContext())

        setShowProgressSpinner(true)
        // The request carries the secure URL, or null when no URI was produced, a walk flag, the
        // ride type's code and programRideId. sendRunRide runs in the view's lifecycle scope.
        uploadMapOnCloudinary(uri) { secureUri ->
            val request =
                RunningRideRequest(
                        date,
                        km.toFloat(),
                        time,
                        minKmString,
                        coordinates,
                        secureUri,
                        rideType == RunningUtil.RideType.Walk,
                        rideType.type,
                        programRideId
                )
            viewLifecycleOwner.lifecycleScope.launch {
                sendRunRide(
                        this@RunningMapFragment,
                        timeString,
                        kmString,
                        minForKmString,
                        secureUri,
                        request
                )
            }
        }
    }

    /**
     * Without a URI, onFinish runs at once with null and nothing is uploaded. Otherwise the file
     * goes to the running/rides folder, and the callback from mapUploadCallback receives onFinish.
     */
    private fun uploadMapOnCloudinary(uri: Uri?, onFinish: (secureUri: String?) -> Unit) {
        if (uri == null) return onFinish(null)
        MediaManager.get()
                .upload(uri)
                .option("folder", "running/rides")
                .callback(mapUploadCallback(onFinish))
                .dispatch()
    }

    /**
     * Two-choice dialog with fixed OK and Not now labels and the primaryRed toggle color. Each
     * action is passed through dialogDisclosure or dialogDisclosureNegative before the dialog gets
     * it.
     */
    private fun showDisclosureMessage(
        title: String,
        subtitle: String,
        dialogPositiveAction: () -> Unit,
        dialogNegativeAction: () -> Unit
    ) {
        val positive = getString(R.string.ok)
        val negative = getString(R.string.not_now)
        BaseDialogTwoChoices(
                requireContext(),
                title,
                subtitle,
                positive,
                negative,
                this.dialogDisclosure(dialogPositiveAction),
                this.dialogDisclosureNegative(dialogNegativeAction),
            toggleColor = R.color.primaryRed,
            )
            .show()
    }

    /**
     * Public so code outside this class can end tracking. It is also used on back navigation and
     * in onDestroy.
     */
    fun stopService() {
        sendCommandToService("ACTION_STOP_SERVICE")
    }

    /**
     * Opens the share screen with the run figures wrapped in ShareObject.Run under the
     * SHARE_OBJECT key. Nothing happens when navController is null.
     */
    fun goToShareRun(km: String, time: String, minPerKm: String, mapUrl: String) {
        val args =
                bundleOf(
                        "SHARE_OBJECT" to
                                ShareObject.Run(
                                        km = km,
                                        time = time,
                                        minPerKm = minPerKm,
                                        mapUrl = mapUrl
                                )
                )
        navController?.navigate(
                R.id.action_runningMapFragment_to_shareRunningFragment,
                args
        )
    }

    /**
     * The dismiss hook reloads the stat slots, so a changed main-info preference shows at once.
     * The sheet is shown only when isInForeground() returns true, and the tap is ignored
     * otherwise.
     */
    private fun openSettings() {
        val settingsFragment =
                RunningSettingsBottomSheet().apply {
                    setOnDismissSettings { reloadInfoStatsOrder() }
                }

        if (isInForeground()) {
            settingsFragment.show(childFragmentManager, "RunningSettingsBottomSheet")
        }
    }

    /**
     * build() may return null, in which case nothing is shown. The OK button dismisses the dialog.
     */
    fun showErrorMessage(message: String) {
        BaseDialog.Builder(activity)
                .setTitle("Error")
                .setText(message)
                .setBtnText("OK")
                .build()
                ?.apply {
                    setClickListener { dismiss() }
                    show()
                }
    }

    /**
     * Ignored once a session has started. Before that, it stops the service and then performs the
     * normal back navigation.
     */
    override fun onBackPressed() {
        if (backPressedDisabled) return
        stopService()
        superOnBackPressed()
    }

    /**
     * Forwards pause to the MapView.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView)?.onPause()
    }

    /**
     * Forwards stop to the MapView.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<MapView>(R.id.mapView)?.onStop()
    }

    /**
     * Uses view?. because this can arrive while no view exists.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.mapView)?.onLowMemory()
    }

    /**
     * Lets the MapView write its own state into the same bundle that onCreate later receives.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    /**
     * Destroys the MapView before super, while the view still exists.
     */
    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Sends the stop action whenever the fragment is destroyed, so tracking ends even if a session
     * is still in progress.
     */
    override fun onDestroy() {

        stopService()

        super.onDestroy()
    }
}
