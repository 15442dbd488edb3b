package it.bradatix.buddyfit.navigation.workouts.workout.reviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.WorkoutReviews
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * The reviews of a class: stars, author and comment of each. Hidden when there are none.
 */
class ReviewsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        visibility = View.GONE
    }

    fun with(reviews: WorkoutReviews?, onClickReview: (String?) -> Unit) {
        removeAllViews()
        val list = reviews?.data.orEmpty()
        visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        list.forEach { review ->
            val attributes = review.attributes
            addView(TextView(context).apply {
                text = listOfNotNull("★".repeat(attributes?.stars ?: 0), attributes?.username, attributes?.comment).joinToString("  ")
                setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                setPadding(0, 6.toPx, 0, 6.toPx)
                setSafeOnClickListener { onClickReview(review._id) }
            })
        }
    }
}
