/*
 * Shows the detail screen for one class, loaded by id through WorkoutViewModel. The "id" and
 * "is_replay" arguments feed loadClass, and the userClass LiveData observer passes each result to
 * showClass, which fills the header, tags, trainers, reviews, suggestions and the main action
 * button from the class state. A main-looper Handler reruns setTimeInfo every second, so the time
 * label follows state changes until a non-ticking state is reached or the fragment is destroyed.
 * Follow, download, booking and streaming actions run in coroutines and hand their results to
 * helper functions that receive this fragment, and loadClass can be called again to refresh. A
 * contest banner is checked separately when the view is created.
 */
package it.bradatix.buddyfit.navigation.workouts.workout

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.SuggestedClass
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.newModels.BuddyfitTrainer
import it.bradatix.buddyfit.models.xmasContest.XmasContest
import it.bradatix.buddyfit.models.xmasContest.responses.XmasContestsResponse
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil
import it.bradatix.buddyfit.navigation.workouts.workout.reviews.ReviewsView
import it.bradatix.buddyfit.navigation.workouts.workout.setReminder.SetReminderBottomSheet
import it.bradatix.buddyfit.navigation.workouts.workout.view.BuddyfitExperienceView
import it.bradatix.buddyfit.navigation.workouts.workout.view.EquipmentNeededView
import it.bradatix.buddyfit.navigation.workouts.workout.view.PerfectForView
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.getLocaleLang
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.setTextHtml
import it.bradatix.buddyfit.utilities.layouts.trainer.TrainerCardInterface
import it.bradatix.buddyfit.utilities.layouts.trainer.TrainerCardListView
import it.bradatix.buddyfit.utilities.view.TagView
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt_WorkoutFragment is the generated base for BaseFragment. The fragment itself is the
 * TrainerCardInterface handed to the trainer list, so card taps arrive in
 * onTrainerCardButtonClick.
 */
@AndroidEntryPoint(BaseFragment::class)
class WorkoutFragment : Hilt_WorkoutFragment(R.layout.fragment_workout), TrainerCardInterface {

    /**
     * Read from the "id" argument in onViewCreated. The same value, possibly null, is passed to
     * getClass, to the download utilities and to every booking and streaming call.
     */
    var idClass: String? = null
    /**
     * Read from "is_replay", and false when the argument is absent. Besides being sent to
     * getClass, it limits the download tooltip and the offline button to replays.
     */
    private var isReplay: Boolean = false
    private val workoutModel: WorkoutViewModel by viewModels()
    /**
     * Assigned only in showClass, once for each value the ViewModel emits. It stays null until the
     * first load arrives, or when the loaded value is null.
     */
    var userClass: UserClass? = null
        private set
    /**
     * Derived from userClass in the same step it is assigned. setTimeInfo and setButton compute
     * the class state from this field, so it must be set before either one runs.
     */
    var buddyfitClass: BuddyfitClass? = null
        private set

    /**
     * Bound to the main looper so the posted runnable runs on the UI thread, where it touches
     * views.
     */
    private val timerHandler = Handler(Looper.getMainLooper())

    /**
     * Reads the buddyfitClass field on each run rather than capturing a value, so after a reload
     * the newest class drives the label. onDestroy sets it to null, which turns every later post
     * into a no-op.
     */
    private var timerRunnable: Runnable? = Runnable {
        setTimeInfo(buddyfitClass)
    }

    /**
     * Holds the sheet created by showReminder. Each call replaces the previous instance.
     */
    private var setReminderBottomSheet: SetReminderBottomSheet? = null

    /**
     * Hides all three time labels, then shows only the ones for the current state. Only
     * LIVE_NOT_STARTED, LIVE_BOOKED, REPLAY and REPLAY_ONLY_NOT_STARTED reach the reschedule at
     * the end. LIVE_NOW, other states and a null class return early and stop the loop. For
     * example, a booked class shows its start time every second until getState returns LIVE_NOW;
     * the live label then appears and ticking ends.
     */
    private fun setTimeInfo(finalAttributes: BuddyfitClass?) {
        // The timer may fire after the view has been destroyed
        if (view == null) return

        requireView().findViewById<TextView>(R.id.liveNow)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.timeText)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.timeValueRedBold)?.visibility = View.GONE

        // The state depends on the current user as well as the class. A null class yields a null
        // state, which falls into the else branch and stops the timer.
        val state = finalAttributes?.getState(repository?.user?.user)

        when (state) {
            BuddyfitClass.Companion.State.LIVE_NOT_STARTED, BuddyfitClass.Companion.State.LIVE_BOOKED -> {
                requireView().findViewById<TextView>(R.id.timeText)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.timeText)?.setHtmlText(
                    "${getString(R.string.fragment_user_class_start_time)} <b>${
                        finalAttributes?.attributes?.formattedStartDateTime(
                            context
                        )
                    }</b>"
                )
            }
            BuddyfitClass.Companion.State.REPLAY -> {
                requireView().findViewById<TextView>(R.id.timeText)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.timeValueRedBold)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.timeText)?.text =
                    getString(R.string.class_available_time)
                requireView().findViewById<TextView>(R.id.timeValueRedBold)?.text =
                    finalAttributes?.attributes?.replayAvailableTimeString(context)
            }
            // Returns before the reschedule: once a class is live, the label no longer changes
            // from this loop.
            BuddyfitClass.Companion.State.LIVE_NOW -> {
                requireView().findViewById<TextView>(R.id.liveNow)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.timeText)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.timeValueRedBold)?.visibility = View.GONE
                return
            }
            BuddyfitClass.Companion.State.REPLAY_ONLY_NOT_STARTED -> {
                requireView().findViewById<TextView>(R.id.timeText)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.timeText)?.setHtmlText(
                    "${getString(R.string.fragment_user_class_replay_only_start_time)} <b>${
                        finalAttributes?.attributes?.formattedStartDateTime(
                            context
                        )
                    }</b>"
                )
            }
            else -> return
        }

        // Posts the same runnable one second later, which keeps the one-second refresh running
        // while the class is still waiting or in replay.
        timerRunnable?.let { timerHandler.postDelayed(it, 1000) }
    }

    /**
     * The arguments must be read before loadClass, because getClass receives idClass and isReplay.
     * The status bar and navigation bar colours are set on every view creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setScreen(ScreenView.classDetails)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        arguments?.let {
            idClass = it.getString("id")
            isReplay = it.getBoolean("is_replay")
        }

        requireView().findViewById<MaterialButton>(R.id.back)?.setSafeOnClickListener { onBackPressed() }

        // Each emitted class hides the spinner started by loadClass and re-renders the whole
        // screen. Reloads triggered later therefore also pass through showClass.
        workoutModel.userClass.observe(viewLifecycleOwner) {
            setShowProgressSpinner(false)
            showClass(it)
        }
        loadClass()

        // Runs independently of the class load; it needs only the repository and the user's
        // country.
        checkXmasContestBanner()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the share, trainer or streaming
        // destinations.
        showFeedbackAndSuggestionsIfNeeded()
    }

    /**
     * Public, and called again from the reminder sheet's dismissal. The spinner shown here is
     * hidden only by the userClass observer.
     */
    fun loadClass() {
        setShowProgressSpinner(true)
        workoutModel.getClass(idClass, isReplay)
    }

    /**
     * Sends the tracking events before any null checks, so they fire even for a null class. The
     * fields are then updated, and rendering stops if the class has no attributes, leaving the
     * views as they were.
     */
    private fun showClass(userClass: UserClass?) {

        setEvent(TrackingEvent.Companion.Live.ptClassDetails(userClass?.relationships?.trainer?.trackingCode,userClass?._id))
        setFacebookEventSearch()

        userClass?.attributes?.setLocalTime()
        this.userClass = userClass
        // Assigned after setLocalTime has run on the attributes, and before any view code reads
        // it.
        this.buddyfitClass = userClass?.toBuddyfitClass()

        val attributes = userClass?.attributes ?: return

        requireView().findViewById<TextView>(R.id.title)?.setHtmlText(attributes.htmlNameOrName)
        // A single space keeps the collapsing toolbar from showing a title while expanded. The
        // listener below swaps in the class name only when fully collapsed.
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)?.title = " "
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            ?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                var isShow = false
                var scrollRange = -1
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.totalScrollRange
                    }
                    // For example, with a range of 400, an offset of -400 sums to 0 and shows the
                    // name. A later offset of -390 restores the blank title, because isShow is
                    // true.
                    if (scrollRange + verticalOffset == 0) {
                        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                            attributes.name
                        isShow = true
                    } else if (isShow) {
                        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "
                        isShow = false
                    }
                }
            })
        buddyfitClass?.setImageInView(requireView().findViewById(R.id.toolbarImage))
        requireView().findViewById<MaterialButton>(R.id.share)?.setSafeOnClickListener { shareClass(userClass) }
        setupFollowClass(userClass)
        // Shows the download button only for replays and for users with an active premium plan.
        setupOfflineClass()

        // Starts the one-time tooltip chain: the follow tooltip first, then the download tooltip.
        showTooltipFollowClass()
        showTags(userClass)

        // A zero delay starts the time refresh right away. setTimeInfo then reschedules itself
        // each second.
        timerRunnable?.let { timerHandler.postDelayed(it, 0) }

        if (attributes.isSpecialClass) {
            requireView().findViewById<BuddyfitExperienceView>(R.id.buddyfitExperience)?.visibility = View.VISIBLE
            // The experience view is given the class language only when it is shown; otherwise it
            // is hidden.
            requireView().findViewById<BuddyfitExperienceView>(R.id.buddyfitExperience)
                .with(userClass.attributes?.lang)
        } else {
            requireView().findViewById<BuddyfitExperienceView>(R.id.buddyfitExperience)?.visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.description)?.setTextHtml(userClass.attributes?.description)
        // The equipment view receives both the key list and the display list from the attributes.
        requireView().findViewById<EquipmentNeededView>(R.id.equipmentNeeded)
            .with(attributes.equipmentsListKeys, attributes.equipmentsList)
        showTrainers(userClass)
        // Review data comes from a separate LiveData. Each value rebuilds ReviewsView with a
        // callback created from this fragment.
        workoutModel.reviews.observe(viewLifecycleOwner) {
            requireView().findViewById<ReviewsView>(R.id.reviews)
                .with(it, reviewsCallback(this))
        }
        requireView().findViewById<PerfectForView>(R.id.perfectFor).with(attributes.goodForLabels)
        // Uses the suggestions carried in the class meta; the list title uses the userClass field
        // assigned above.
        showSuggestedClasses(userClass.meta?.suggestedClasses)
        // Runs last, because the button depends on the buddyfitClass state computed above.
        setButton()
    }

    /**
     * Shows the follow tooltip once, because the preference flag is cleared as soon as it is
     * shown. Tapping the tooltip button dismisses it and chains to the download tooltip. When the
     * follow tooltip is not due, the download check runs directly, so the two never appear
     * together.
     */
    private fun showTooltipFollowClass() {
        val shouldShow = repository?.preferences?.shouldShowFollowWorkoutOrGuideTooltip == true
        if (shouldShow) {
            val balloon = Balloon.Builder(requireContext())
                .setLayout(R.layout.view_tooltip)
                .setWidthRatio(1f)
                .setArrowSize(10)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setMarginHorizontal(8)
                .setCornerRadius(10f)
                .setBackgroundColorResource(R.color.primaryRed)
                .apply { setLifecycleOwner(lifecycleOwner) }
                .build().apply {
                    getContentView().findViewById<TextView>(R.id.tooltip_message).text =
                        getString(R.string.followClassTooltip)
                    getContentView().findViewById<MaterialButton>(R.id.tooltip_button).setOnClickListener {
                        dismiss()
                        showTooltipDownloadClass()
                    }
                }
            val followBtn = requireView().findViewById<MaterialButton>(R.id.followClass)
            // Anchored above the follow button with no extra x or y offset.
            balloon.showAlignTop(followBtn,0,0)

            // Cleared when the tooltip is shown, not when it is dismissed, so it never reappears
            // even if it was never tapped.
            repository?.preferences?.shouldShowFollowWorkoutOrGuideTooltip = false
        } else {
            showTooltipDownloadClass()
        }
    }

    /**
     * Follows the same one-time pattern as the follow tooltip, anchored on the download button.
     * Its flag is cleared when the tooltip is shown.
     */
    private fun showTooltipDownloadClass() {
        // Show only for replays
        if (!isReplay) return

        val shouldShow = repository?.preferences?.shouldShowDownloadWorkoutTooltip == true
        if (shouldShow) {
            val balloon = Balloon.Builder(requireContext())
                .setLayout(R.layout.view_tooltip)
                .setWidthRatio(1f)
                .setArrowSize(10)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setMarginHorizontal(8)
                .setCornerRadius(10f)
                .setBackgroundColorResource(R.color.primaryRed)
                .apply { setLifecycleOwner(lifecycleOwner) }
                .build().apply {
                    getContentView().findViewById<TextView>(R.id.tooltip_message).text =
                        getString(R.string.offline_classes_tooltip_message)
                    getContentView().findViewById<MaterialButton>(R.id.tooltip_button).setOnClickListener {
                        dismiss()
                    }
                }
            val downloadBtn = requireView().findViewById<MaterialButton>(R.id.downloadClass)
            balloon.showAlignTop(downloadBtn,0,0)

            repository?.preferences?.shouldShowDownloadWorkoutTooltip = false
        }
    }

    /**
     * Makes the follow control visible and sets its starting state from isFollowed: selected with
     * the heart at progress 1, or unselected at 0. A tap launches followClassRequest on the view
     * lifecycle; when the repository is missing, nothing is launched.
     */
    private fun setupFollowClass(userClass: UserClass?) {
        requireView().findViewById<RelativeLayout>(R.id.followButton).visibility = View.VISIBLE

        if (userClass?.attributes?.isFollowed == true) {
            requireView().findViewById<MaterialButton>(R.id.followClass).isSelected = true
            requireView().findViewById<LottieAnimationView>(R.id.heart).progress = 1f
        } else {
            requireView().findViewById<MaterialButton>(R.id.followClass).isSelected = false
            requireView().findViewById<LottieAnimationView>(R.id.heart).progress = 0f
        }

        requireView().findViewById<MaterialButton>(R.id.followClass)?.setSafeOnClickListener {
            repository?.userClass?.let { repo ->
                viewLifecycleOwner.lifecycleScope.launch {
                    followClassRequest(this@WorkoutFragment, repo, userClass)
                }
            }
        }
    }

    /**
     * Toggles only the button state and the heart animation; no request is made here. The
     * direction comes from the state before the flip. When selected, the heart starts at progress
     * 1 and plays backward at speed -1 to empty; when unselected, it plays forward from 0.
     * isSelected is then inverted.
     */
    fun updateFollowClassButton() {
        val followClassButton = requireView().findViewById<MaterialButton>(R.id.followClass)
        val heart = requireView().findViewById<LottieAnimationView>(R.id.heart)

        if (followClassButton.isSelected) {
            heart.progress = 1F
            heart.speed = -1F
            heart.playAnimation()
        } else {
            heart.progress = 0F
            heart.speed = 1F
            heart.playAnimation()
        }
        followClassButton.isSelected = !followClassButton.isSelected
    }

    /**
     * Returns early for live classes and for users without an active premium plan, leaving the
     * download button hidden.
     */
    private fun setupOfflineClass() {
        if(!isReplay) return // Show download only for replays

        // With no user loaded the default is false, so the download button stays hidden. A loaded
        // user needs an active premium plan.
        val canShowDownload = repository?.user?.user?.let {
            // With no user loaded, the elvis default below gives false, so the button stays
            // hidden.
            it.isPremiumActive
        } ?: false

        if (!canShowDownload) return

        requireView().findViewById<RelativeLayout>(R.id.downloadClassButton).visibility = View.VISIBLE

        // The starting status depends only on whether this id is already stored as downloaded.
        val status = if (WorkoutDownloadUtil.isWorkoutDownloaded(idClass)) OfflineClassStatus.Downloaded
        else OfflineClassStatus.NotDownloaded
        setOfflineClassButton(status)

        // Moves the button to Waiting only while some download is active and this id is queued or
        // downloading. A false value does not reset the button.
        WorkoutDownloadUtil.isDownloading.observe(viewLifecycleOwner) {
            // Something is downloading: if this workout is queued or downloading, show it as waiting
            if (it && WorkoutDownloadUtil.isWorkoutInQueueOrDownloading(idClass)) {
                setOfflineClassButton(OfflineClassStatus.Waiting)
            }
        }

        // Progress is applied only while a download is active and it belongs to this id. A value
        // below 100 shows Downloading with that percentage; exactly 100 shows Downloaded. For
        // example, 42 gives Downloading at 42%, while progress for another workout is ignored.
        WorkoutDownloadUtil.downloadProgress.observe(viewLifecycleOwner) {
            it?.let {
                // Only the progress of this workout updates the button
                if (WorkoutDownloadUtil.isDownloading.value == true && WorkoutDownloadUtil.currentWorkoutDownloading.value == idClass) {
                    if (it != 100) setOfflineClassButton(OfflineClassStatus.Downloading, it)
                    else setOfflineClassButton(OfflineClassStatus.Downloaded)
                }
            }
        }
    }

    /**
     * Uses the fragment's lifecycleScope rather than the view's. Each update launches its own
     * offlineClassButtonUpdate coroutine.
     */
    private fun setOfflineClassButton(status: OfflineClassStatus, percentage: Int? = null) {
        lifecycleScope.launch {
            offlineClassButtonUpdate(status, this@WorkoutFragment, percentage)
        }
    }

    /**
     * Public: removes this id from the download queue and shows the button as not downloaded
     * straight away.
     */
    fun cancelDownloadWorkout() {
        WorkoutDownloadUtil.removeWorkoutFromDownloadQueue(idClass)
        setOfflineClassButton(OfflineClassStatus.NotDownloaded)
    }

    /**
     * Clears the container first, so a reload does not stack duplicate tags. The tags are added in
     * order: category (only when present), language, duration and level.
     */
    private fun showTags(userClass: UserClass?) {
        userClass?.attributes?.let { attributes ->
            requireView().findViewById<LinearLayout>(R.id.tagsContainer)?.removeAllViews()

            attributes.category?.capitalizeWords()?.let {
                requireView().findViewById<LinearLayout>(R.id.tagsContainer)?.addView(TagView(requireContext())
                    .also { tag -> tag.with(it, R.color.primaryRed) })
            }
            // Each of three language codes maps to a fixed tag text. Any other code still adds a
            // tag, with empty text.
            requireView().findViewById<LinearLayout>(R.id.tagsContainer)?.addView(TagView(requireContext())
                .also { tag ->
                    tag.with(
                        when (attributes.lang) {
                            "it" -> "\uD83C\uDDEE\uD83C\uDDF9"
                            "en" -> "\uD83C\uDDEC\uD83C\uDDE7"
                            "es" -> "\uD83C\uDDEA\uD83C\uDDF8"
                            else -> ""
                        })
                })
            requireView().findViewById<LinearLayout>(R.id.tagsContainer)?.addView(TagView(requireContext())
                .also { tag -> tag.with("\u231B ${getString(R.string.class_minutes, attributes.duration?.toString())}") })

            // The level is written into the tag's inner textview by buddyfitClass. When
            // buddyfitClass is null, an empty tag is added.
            requireView().findViewById<LinearLayout>(R.id.tagsContainer)?.addView(TagView(requireContext())
                .also { buddyfitClass?.setClassLevelView(it.findViewById(R.id.textview)) })
        }
    }

    /**
     * Collects up to three trainers in a fixed order (main, second, third), skipping those that
     * are missing or fail to convert. The list view is shown even when it ends up empty.
     */
    private fun showTrainers(userClass: UserClass?) {
        val trainers = arrayListOf<BuddyfitTrainer>()

        userClass?.relationships?.trainer?.toBuddyfitTrainer()?.let {
            trainers.add(it)
        }
        userClass?.relationships?.secondTrainer?.toBuddyfitTrainer()?.let {
            trainers.add(it)
        }
        userClass?.relationships?.thirdTrainer?.toBuddyfitTrainer()?.let {
            trainers.add(it)
        }

        requireView().findViewById<TrainerCardListView>(R.id.trainerCards).visibility = View.VISIBLE
        requireView().findViewById<TrainerCardListView>(R.id.trainerCards).with(trainers, this)
    }

    /**
     * Navigates to the trainer screen, passing the tapped trainer's id under "id".
     */
    override fun onTrainerCardButtonClick(idTrainer: String) {
        val bundle = bundleOf("id" to idTrainer)
        navController?.navigate(R.id.action_to_trainerFragment, bundle)
    }

    /**
     * Null entries returned by toWorkouts are filtered out. A tap goes through goToWorkout,
     * recording the class detail screen as its source.
     */
    private fun showSuggestedClasses(suggestedClasses: List<SuggestedClass>?) {
        requireView().findViewById<MiniCardListView>(R.id.suggestedClassesView)
            .title(resources.getString(R.string.fragment_user_class_more_classes_title, userClass?.attributes?.category))
            .workouts(SuggestedClass.toWorkouts(suggestedClasses).filterNotNull())
            .onClickWorkout { idWorkout, isReplay ->
                goToWorkout(
                    idWorkout = idWorkout,
                    replay = isReplay,
                    from = TrackingUtil.WorkoutSelectedFrom.ClassDetail
                )
            }.build()
    }

    /**
     * Sets the label, colours, icon and click action from the class state. The light background
     * with primary-coloured text marks actions still open: LIVE_NOT_STARTED, REPLAY,
     * NOT_SUBSCRIBED and REPLAY_ONLY_NOT_STARTED. The red background with white text marks
     * LIVE_BOOKED, LIVE_NOW and REPLAY_ONLY_BOOKED. A null or unlisted state hides the button.
     * SRC_IN tinting applies the icon tint over the drawable's own colours.
     */
    private fun setButton() {
        val button = requireView().findViewById<MaterialButton>(R.id.button)
        val context = button.context
        button.visibility = View.VISIBLE
        button.iconTintMode = PorterDuff.Mode.SRC_IN

        when (buddyfitClass?.getState(repository?.user?.user)) {
            BuddyfitClass.Companion.State.LIVE_NOT_STARTED -> {
                button.text = context.getString(R.string.item_class_button_subscribed)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.primary))
                button.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_class_book)
                button.setSafeOnClickListener { bookClass(idClass) }
            }
            BuddyfitClass.Companion.State.LIVE_BOOKED -> {
                button.text = context.getString(R.string.item_class_button_booked)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
                button.setSafeOnClickListener {
                    deleteBookClass(idClass)
                }
            }
            BuddyfitClass.Companion.State.LIVE_NOW -> {
                button.text = context.getString(R.string.item_class_button_ready)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
                // Live classes ask for the stream with the replay argument false; the REPLAY
                // branch passes true.
                button.setSafeOnClickListener { getStreamingUrl(idClass, false) }
            }
            BuddyfitClass.Companion.State.REPLAY -> {
                button.text = context.getString(R.string.item_class_button_replay)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.primary))
                button.icon = null
                button.setSafeOnClickListener {
                    getStreamingUrl(idClass, true)
                }

                // The reminder button appears only when DateUtil reports more than 30 minutes
                // between now and the replay end, and a null result counts as 0. For example, 45
                // minutes left shows it; 20 minutes or an unknown end date does not.
                if (DateUtil.durationInMinutes(Date(), userClass?.attributes?.endsReplayDate) ?: 0 > 30) {
                    requireView().findViewById<MaterialButton>(R.id.replayBooking)?.visibility = View.VISIBLE

                    requireView().findViewById<MaterialButton>(R.id.replayBooking)?.setSafeOnClickListener {
                        showReminder()
                    }

                    // The bell tint shows whether a replay reminder already exists: white when
                    // replayBookedAt is blank, red when it is set.
                    if (userClass?.attributes?.replayBookedAt.isNullOrBlank()) {
                        requireView().findViewById<MaterialButton>(R.id.replayBooking)?.setIconTint(
                            ContextCompat.getColorStateList(context, R.color.lightWhite)
                        )
                    } else {
                        requireView().findViewById<MaterialButton>(R.id.replayBooking)?.setIconTint(
                            ContextCompat.getColorStateList(context, R.color.primaryRed)
                        )
                    }
                }
            }
            BuddyfitClass.Companion.State.NOT_SUBSCRIBED -> {
                button.text = context.getString(R.string.item_class_button_not_subscribed)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.primary))
                // Locked state: the button opens the paywall instead of booking.
                button.icon = ContextCompat.getDrawable(context, R.drawable.ic_lock)
                button.setSafeOnClickListener {
                    showPaywallBottomSheet()
                }
            }
            BuddyfitClass.Companion.State.REPLAY_ONLY_NOT_STARTED -> {
                button.text = context.getString(R.string.item_class_button_subscribed)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.primary))
                button.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_class_book)
                // Replay-only classes that have not started are booked through the replay booking
                // path, not bookClass.
                button.setSafeOnClickListener { bookReplayClass(idClass) }
            }
            BuddyfitClass.Companion.State.REPLAY_ONLY_BOOKED -> {
                button.text = context.getString(R.string.item_class_button_replay_booked)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
                button.setSafeOnClickListener {
                    deleteReplayBookClass(idClass)
                }
            }
            else -> requireView().findViewById<MaterialButton>(R.id.button).visibility = View.GONE
        }
    }

    /**
     * Builds the share payload from the class name, main trainer, picture and deep link. Any of
     * these may be null and is passed through as is. The payload goes to the share screen under
     * "SHARE_OBJECT".
     */
    private fun shareClass(userClass: UserClass?) {
        val shareObject = ShareObject.Workout(
            title = userClass?.attributes?.name,
            subtitle = resources.getString(R.string.share_with, userClass?.relationships?.trainer?.attributes?.fullName),
            imageUrl = userClass?.attributes?.listPictureUrl,
            shareMessage = resources.getString(
                R.string.fragment_user_class_share_message,
                userClass?.attributes?.let { it.deepLinks?.whatsapp }
            )
        )
        val bundle = bundleOf("SHARE_OBJECT" to shareObject)
        navController?.navigate(R.id.action_userClassFragment_to_shareFragment, bundle)
    }

    private fun showReminder() {
        // A new sheet is created on every tap. Dismissing it reloads the class, so the reminder
        // tint reflects any change made in the sheet.
        setReminderBottomSheet = SetReminderBottomSheet(userClass).apply {
            onDismiss = { loadClass() }
        }

        // Shown only while the fragment is in the foreground; otherwise the tap has no visible
        // effect.
        if (isInForeground()) setReminderBottomSheet?.show(childFragmentManager, "ReminderBottomSheet")
    }

    /**
     * Nothing is sent without a repository. Only a Success result records the booking event, with
     * the current UTC hour and minute, and calls bookClassDone on the main dispatcher. Any other
     * result ends the coroutine with no UI change.
     */
    private fun bookClass(id: String?) {
        viewLifecycleOwner.lifecycleScope.launch {
            val userRepository = repository?.userClass ?: return@launch
            val result: CoroutineResult<Unit> = CoroutineResult.safeApiCall {
                bookClassCall(userRepository, id)
            }

            (result as? CoroutineResult.Success)?.let {
                setEvent(TrackingEvent.Companion.Live.classBooked(userClass?._id,DateUtil.getHourMinuteUTCStringFromDate(Date())))
                withContext(Dispatchers.Main) {
                    bookClassDone(this@WorkoutFragment)
                }
            }
        }
    }

    /**
     * Unlike bookClass, deleteBookClassDone runs after the call whatever the result, because the
     * result is not inspected.
     */
    private fun deleteBookClass(id: String?) {
        viewLifecycleOwner.lifecycleScope.launch {
            val userRepository = repository?.userClass ?: return@launch
            CoroutineResult.safeApiCall {
                deleteBookClassCall(userRepository, id)
            }
            withContext(Dispatchers.Main) {
                deleteBookClassDone(this@WorkoutFragment)
            }
        }
    }

    /**
     * startsAt is parsed as UTC and formatted back to a string for the request. If either step
     * yields null, no coroutine is launched and nothing happens.
     */
    private fun bookReplayClass(id: String?) {
        DateUtil.dateTimeStringToDateUTC(buddyfitClass?.attributes?.startsAt)?.let {
            DateUtil.dateTimeUTCToDateTimeString(it)
        }?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                val userRepository = repository?.userClass ?: return@launch
                val result: CoroutineResult<Unit> = CoroutineResult.safeApiCall {
                    bookReplayClassCall(userRepository, id, it)
                }
                (result as? CoroutineResult.Success)?.let {
                    withContext(Dispatchers.Main) {
                        bookReplayClassDone(this@WorkoutFragment)
                    }
                }
            }
        }
    }

    /**
     * As with deleteBookClass, the done callback runs regardless of the call's outcome.
     */
    private fun deleteReplayBookClass(id: String?) {
        viewLifecycleOwner.lifecycleScope.launch {
            val userRepository = repository?.userClass ?: return@launch
            CoroutineResult.safeApiCall {
                deleteReplayBookClassCall(userRepository, id)
            }
            withContext(Dispatchers.Main) {
                deleteReplayBookClassDone(this@WorkoutFragment)
            }
        }
    }

    /**
     * The isReplay parameter shadows the field; it carries the choice setButton made from the
     * state. Only a Success result is handed, with its data, to getStreamingUrlDone.
     */
    private fun getStreamingUrl(idClass: String?, isReplay: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            val userRepository = repository?.userClass ?: return@launch
            val result: CoroutineResult<String?> = CoroutineResult.safeApiCall {
                getStreamingUrlCall(isReplay, userRepository, idClass)
            }

            (result as? CoroutineResult.Success)?.let {
                withContext(Dispatchers.Main) {
                    getStreamingUrlDone(this@WorkoutFragment, it, isReplay)
                }
            }
        }
    }

    /**
     * Makes two requests in sequence: the contest list, then the details of the first contest
     * whose country equals the user's. A null user country matches a contest whose country is also
     * null. The banner appears only if both requests succeed, both dates parse, today falls
     * between them and today's date string differs from the stored last-workout date.
     */
    private fun checkXmasContestBanner() {
        val xmasRepository = repository ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val xmasContestsResult: CoroutineResult<XmasContestsResponse?> = CoroutineResult.safeApiCall {
                xmasContestsCall(xmasRepository)
            }
            (xmasContestsResult as? CoroutineResult.Success)?.let {
                val country = repository?.user?.user?.attributes?.country
                // No matching contest ends the check without a second request.
                val contest = it.data?.data?.firstOrNull { it?.attributes?.country == country } ?: return@launch

                val contestResult: CoroutineResult<XmasContest?> = CoroutineResult.safeApiCall {
                    xmasContestCall(xmasRepository, contest)
                }

                (contestResult as? CoroutineResult.Success)?.let {
                    val response = it.data
                    val startDate = DateUtil.dateTimeUTCStringToDate(response?.attributes?.startsAt) ?: return@launch
                    val endDate = DateUtil.dateTimeUTCStringToDate(response?.attributes?.endsAt) ?: return@launch
                    val today = Date()
                    // The closed range is inclusive, so the exact start and end instants both
                    // count as inside.
                    if (today in startDate..endDate) {
                        val lastDate = repository?.preferences?.lastWorkoutDateForXmasContest
                        val workoutDateString = DateUtil.dateUTCToDateString(today)
                        // When the stored date equals today's string, the banner is suppressed for
                        // the rest of that day.
                        if (workoutDateString != lastDate) showXmasContestBanner(response)
                    }
                }
            }

        }
    }

    /**
     * Picks the banner image from the device locale language: specific images for "it" and "es",
     * and the English one for anything else, including a null context. A tap opens the contest
     * sheet with the contest id and joined flag. The tracking event is sent each time the banner
     * is shown.
     */
    private fun showXmasContestBanner(contestData: XmasContest?) {
        requireView().findViewById<ConstraintLayout>(R.id.xmasContestBanner).visibility = View.VISIBLE
        when (context?.getLocaleLang()) {
            "it" -> {
                requireView().findViewById<ImageView>(R.id.xmasContestBannerImg).setImageResource(R.drawable.xmas_contest_banner_it)
            }
            "es" -> {
                requireView().findViewById<ImageView>(R.id.xmasContestBannerImg).setImageResource(R.drawable.xmas_contest_banner_es)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.xmasContestBannerImg).setImageResource(R.drawable.xmas_contest_banner_en)
            }
        }

        requireView().findViewById<TextView>(R.id.xmasContestBannerText).setTextHtml(getString(R.string.xmas_contest_banner))
        requireView().findViewById<ConstraintLayout>(R.id.xmasContestBanner).setSafeOnClickListener {
            showXmasContestBottomSheet(
                contestId = contestData?._id,
                userJoined = contestData?.attributes?.joined
            )
        }
        setEvent(
            TrackingEvent.Companion.XmasContest.xmasContestClassDetailBanner
        )
    }

    override fun onDestroy() {
        // Removing the pending callback and clearing the runnable ends the refresh loop. Later
        // posts from setTimeInfo or showClass then do nothing. While the fragment outlives its
        // view, the view-null check in setTimeInfo covers the gap.
        timerRunnable?.let { timerHandler.removeCallbacks(it) }
        timerRunnable = null
        super.onDestroy()
    }

    /**
     * States passed to offlineClassButtonUpdate. NotDownloaded is the initial and cancelled state,
     * and Waiting covers a queued download. Downloading comes with a percentage below 100, and
     * Downloaded applies at 100 or when the workout is already stored.
     */
    enum class OfflineClassStatus {
        NotDownloaded,
        Waiting,
        Downloading,
        Downloaded
    }
}
