/*
 * Shows a year-in-review as a series of timed story pages inside a bottom sheet. onViewCreated
 * turns each supported entry of yearInReview.pages into a MomentzView, hands the list to Momentz,
 * and records in pageIndices which source entry each story position came from. Momentz then calls
 * onNextCalled for each page shown. Video and image views pause the timer until their media is
 * ready, and the shared action button is reconfigured for the page type. yearInReview and
 * onGoToProgram are read only after the view exists, so they must be set before the sheet is
 * shown.
 */
package it.bradatix.buddyfit.navigation.yearReview

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.bolaware.viewstimerstory.Momentz
import com.bolaware.viewstimerstory.MomentzCallback
import com.bolaware.viewstimerstory.MomentzView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.yearReview.view.FavouriteCategoriesView
import it.bradatix.buddyfit.navigation.yearReview.view.FavouriteCategoryView
import it.bradatix.buddyfit.navigation.yearReview.view.FavouriteTrainerView
import it.bradatix.buddyfit.navigation.yearReview.view.SuggestedActivityView
import it.bradatix.buddyfit.navigation.yearReview.view.TotalWorkoutMinutesView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.share.ShareUtil

class YearInReviewBottomSheet : BaseBottomSheet(), MomentzCallback {
    var yearInReview: ForYouContent.YearInReview? = null
    var onGoToProgram: ((programId: String?) -> Unit)? = null
    /**
     * Maps a story position to its position in yearInReview.pages, because null, untyped and
     * unknown entries produce no story. For example, source entries [intro_video, null,
     * favourite_trainer] give two stories and pageIndices [0, 2].
     */
    private val pageIndices = ArrayList<Int>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_year_in_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the bottom sheet fully using BottomSheetBehavior
        Handler(Looper.getMainLooper()).postDelayed({
            val bottomSheet = dialog?.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet) as? FrameLayout
            if (bottomSheet != null) {
                val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)


        requireView().findViewById<MaterialButton>(R.id.dismissButton).apply {
            setSafeOnClickListener {
                dismiss()
            }
        }

        val pages = ArrayList<MomentzView>()
        pageIndices.clear()
        // The counter starts at -1 and is incremented first in each iteration, so it equals the
        // source position even for entries that are skipped.
        var pageIndex = -1
        yearInReview?.pages?.forEach { page ->
            pageIndex++
            if (page == null || page.type == null) return@forEach

            val pageType: String = page.type ?: return@forEach
            // A page without a duration lasts 15 seconds on the timer. For a video page, playVideo
            // later replaces this value once rendering starts.
            val pageDuration: Int = page.duration ?: 15 /* seconds */

            // A type with no branch here adds no view, so the size check below adds no index for
            // it either.
            when(pageType) {
                "intro_video" -> {
                    // Only an empty VideoView is created here; its URL is loaded when the page is
                    // reached, in onNextCalled.
                    val videoView = VideoView(context)
                    pages.add(MomentzView(videoView, pageDuration))
                }
                "total_workout_minutes" -> {
                    val totalWorkoutMinutesView = TotalWorkoutMinutesView(requireContext())
                    totalWorkoutMinutesView.with(page)
                    pages.add(MomentzView(totalWorkoutMinutesView, pageDuration))
                }
                "favourite_trainer" -> {
                    val favouriteTrainerView = FavouriteTrainerView(requireContext())
                    favouriteTrainerView.with(page)
                    pages.add(MomentzView(favouriteTrainerView, pageDuration))
                }
                "suggested_activity" -> {
                    val suggestedActivityView = SuggestedActivityView(requireContext())
                    suggestedActivityView.with(page)
                    pages.add(MomentzView(suggestedActivityView, pageDuration))
                }
                "favourite_categories" -> {
                    val favouriteCategoriesView = FavouriteCategoriesView(requireContext())
                    favouriteCategoriesView.with(page)
                    pages.add(MomentzView(favouriteCategoriesView, pageDuration))
                }
                "favourite_category" -> {
                    val favouriteCategoryView = FavouriteCategoryView(requireContext())
                    favouriteCategoryView.with(page)
                    pages.add(MomentzView(favouriteCategoryView, pageDuration))
                }
                "thankyou_video" -> {
                    val videoView = VideoView(context)
                    pages.add(MomentzView(videoView, pageDuration))
                }
            }
            // pages outgrows pageIndices exactly when this iteration added a story, which keeps
            // the two lists the same length and aligned by position.
            if (pages.size > pageIndices.size) pageIndices.add(pageIndex)
        }

        val momentz = Momentz(
            requireContext(),
            pages,
            requireView().findViewById<ConstraintLayout>(R.id.container),
            this,
            R.drawable.story_progress_drawable,
        )
        momentz.start()

    }

    /**
     * Momentz passes the story position as index. Media views stop the timer with pause(true), and
     * their load callbacks resume it.
     */
    override fun onNextCalled(view: View, momentz: Momentz, index: Int) {
        if (view is VideoView) {
            momentz.pause(true)
            playVideo(view, index, momentz)
        } else if (view is ImageView) {
            momentz.pause(true)
            showImage(view, index, momentz)
        }

        // pageAt converts the story position through pageIndices and gives null for a position
        // that has no mapping.
        val pageAtIndex = pageAt(index)
        setEvent(TrackingEvent.Companion.YearInReview.yearInReviewStoryViewed(id = pageAtIndex?.type))

        val pageType = pageAtIndex?.type
        val actionButton = requireView().findViewById<MaterialButton>(R.id.actionButton)
        // The click listener is replaced on every page, so it always acts on the current
        // pageAtIndex. The suggested_activity action dismisses the sheet first, then passes the
        // program id, which may be null, to onGoToProgram.
        when(pageType) {
            "suggested_activity" -> {
                actionButton?.visibility = View.VISIBLE
                actionButton?.text = getString(R.string.year_in_review_open_program)
                actionButton?.icon = null
                actionButton?.setSafeOnClickListener {
                    this.dismiss()
                    setEvent(TrackingEvent.Companion.YearInReview.yearInReviewStoryProgramClicked)
                    val programId = pageAtIndex?.yearInReviewSuggestedActivity?.programId
                    onGoToProgram?.invoke(programId)
                }
            }
            "total_workout_minutes", "favourite_trainer", "favourite_categories", "favourite_category" -> {
                actionButton?.visibility = View.VISIBLE
                actionButton?.text = getString(R.string.share)
                actionButton?.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_share_android, null)
                actionButton?.setSafeOnClickListener {
                    setEvent(TrackingEvent.Companion.YearInReview.yearInReviewStoryShared(id = pageAtIndex?.type))
                    // Shares the page view that Momentz passed in, so the shared content is the
                    // page currently on screen.
                    ShareUtil.shareNative(view, this, false)
                }
            }
            else -> {
                // Video pages and any other type hide the button.
                actionButton?.visibility = View.GONE
            }
        }
    }

    /**
     * Momentz calls this after the last story, and the sheet then closes.
     */
    override fun done() {
        dismiss()
    }

    /**
     * The mapped position was recorded from this same list, so get finds it as long as
     * yearInReview is not replaced after the view is built.
     */
    private fun pageAt(index: Int) = pageIndices.getOrNull(index)?.let { yearInReview?.pages?.get(it) }

    private fun showImage(view: ImageView, index: Int, momentz: Momentz) {
        val imageUrl: String? = pageAt(index)?.imageUrl
        // NO_CACHE and NO_STORE make Picasso skip reading from and writing to its memory cache, so
        // the image is loaded again each time the page is shown.
        Picasso.get()
            .load(imageUrl)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(view, object : Callback {
                override fun onSuccess() {
                    // Restarts the story timer that onNextCalled paused, once the image is
                    // displayed.
                    momentz.resume()
                }

                override fun onError(e: Exception?) {
                    Toast.makeText(context, e?.localizedMessage, Toast.LENGTH_LONG).show()
                    e?.printStackTrace()
                }
            })
    }

    private fun playVideo(videoView: VideoView, index: Int, momentz: Momentz) {
        val videoUrl = pageAt(index)?.videoUrl
        videoView.setVideoURI(Uri.parse(videoUrl))
        videoView.requestFocus()
        videoView.start()
        // Returning true marks the rendering-start event as handled; every other info event
        // returns false.
        videoView.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // The page length is changed to the video length in whole seconds plus 2. For
                // example, a 12500 ms video gives 12500 / 1000 = 12 by integer division, plus 2,
                // which is 14 seconds. The timer then resumes.
                momentz.editDurationAndResume(index, (videoView.duration / 1000) + 2) /* duration + 2 seconds */
                true
            } else false
        }
    }

}
