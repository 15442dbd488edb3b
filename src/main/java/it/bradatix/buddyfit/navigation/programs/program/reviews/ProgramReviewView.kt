/*
 * Inflates the review card layout and fills it from one ProgramReview: author name, star rating,
 * relative age of the feedback and comment text. with() writes each field, and reviewDate() turns
 * the feedback date into text such as today, yesterday, days or weeks ago.
 */
package it.bradatix.buddyfit.navigation.programs.program.reviews

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ProgramReview
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords

import java.util.Date
import java.util.concurrent.TimeUnit

class ProgramReviewView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_workout_review, this, true)
    }

    fun with(review: ProgramReview, fixedHeight: Boolean = false) {
        findViewById<TextView>(R.id.reviewer).text =
            review.attributes?.author?.capitalizeWords()

        // The rating falls back to 5 stars when attributes or the rating itself is missing.
        findViewById<AppCompatRatingBar>(R.id.rating).rating =
            review.attributes?.rating?.toFloat() ?: 5f

        reviewDate(review.attributes?.feedbackDate)

        findViewById<TextView>(R.id.reviewText).text =
            review.attributes?.comment

        // In fixed-height mode the comment is cut to exactly 3 lines with a trailing ellipsis, so
        // cards in a row share one height.
        if (fixedHeight) {
            findViewById<TextView>(R.id.reviewText).setLines(3)
            findViewById<TextView>(R.id.reviewText).ellipsize = TextUtils.TruncateAt.END
        }
    }

    private fun reviewDate(dateString: String?) {
        // If the date string cannot be parsed, the method returns early and leaves the reviewTime
        // text as it was.
        val date = DateUtil.dateStringToDate(dateString) ?: return
        val diffInMillisec = Date().time - date.time
        // toDays truncates, so 47 hours gives 1 day and shows yesterday.
        val dayCount: Int = TimeUnit.MILLISECONDS.toDays(diffInMillisec).toInt()

        // A future date gives a negative count and empty text; 10 days gives week_ago; 20 days
        // gives 20 / 7 = 2 for weeks_ago.
        val text = when {
            dayCount < 0 -> ""
            dayCount == 0 -> resources.getString(R.string.oggi)
            dayCount == 1 -> resources.getString(R.string.yesterday)
            dayCount < 7 -> resources.getString(R.string.days_ago, dayCount.toString())
            dayCount < 14 -> resources.getString(R.string.week_ago)
            else -> {
                val weekCount = dayCount / 7
                resources.getString(R.string.weeks_ago, weekCount.toString())
            }
        }
        findViewById<TextView>(R.id.reviewTime).text = text
    }

}
