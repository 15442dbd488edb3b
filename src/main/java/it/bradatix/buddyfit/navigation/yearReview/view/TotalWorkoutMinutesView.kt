package it.bradatix.buddyfit.navigation.yearReview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.fadeIn
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl

/**
 * The page with the minutes trained in the year: the description's text before "<strong>" is the
 * subtitle, the strong part the minutes.
 */
class TotalWorkoutMinutesView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_year_in_review_total_workout_minutes, this, true)
    }

    fun with(yearInReviewPage: ForYouContent.YearInReview.YearInReviewPage) {
        findViewById<TextView>(R.id.title).text = yearInReviewPage.title
        val split = yearInReviewPage.description?.split("<strong>")
        findViewById<TextView>(R.id.subtitle).text = split?.getOrNull(0)?.replace("\n", "")
        findViewById<TextView>(R.id.minutes).text = split?.getOrNull(1)?.replace("</strong>", "")
        findViewById<ImageView>(R.id.backgroundImage).setCroppedImageWithUrl(yearInReviewPage.imageUrl)

        findViewById<View>(R.id.topLayout).fadeIn {
            findViewById<View>(R.id.bottomLayout).fadeIn()
        }
    }
}
