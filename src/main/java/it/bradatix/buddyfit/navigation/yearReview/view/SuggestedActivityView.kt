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
 * The page suggesting a program for the new year: its name and picture. The sheet's action
 * button opens it.
 */
class SuggestedActivityView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_year_in_review_suggested_activity, this, true)
    }

    fun with(yearInReviewPage: ForYouContent.YearInReview.YearInReviewPage) {
        findViewById<TextView>(R.id.title).text = yearInReviewPage.title
        findViewById<TextView>(R.id.subtitle).text = yearInReviewPage.description
        findViewById<ImageView>(R.id.backgroundImage).setCroppedImageWithUrl(yearInReviewPage.imageUrl)

        findViewById<View>(R.id.topLayout).fadeIn {
            findViewById<View>(R.id.bottomLayout).fadeIn()
        }
    }
}
