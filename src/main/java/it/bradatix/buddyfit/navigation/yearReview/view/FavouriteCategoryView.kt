/*
 * Fills a year-in-review page for one favourite category: title, a description split into subtitle
 * and highlighted users text, background image, the category name and its user percentage
 * formatted through a string resource. It then fades the three layouts in as a chain.
 */
package it.bradatix.buddyfit.navigation.yearReview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.fadeIn
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import kotlinx.android.synthetic.main.item_year_in_review_favourite_category.view.*

class FavouriteCategoryView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_year_in_review_favourite_category, this, true)
    }

    fun with(yearInReviewPage: ForYouContent.YearInReview.YearInReviewPage) {

        title.text = yearInReviewPage.title
        // Text before "<strong>" loses its newlines and text after it loses "</strong>"; a
        // non-null description without the tag throws on get(1).
        val split = yearInReviewPage.description?.split("<strong>")
        subtitle.text = split?.get(0)?.replace("\n", "")
        users.text = split?.get(1)?.replace("</strong>", "")

        backgroundImage.setCroppedImageWithUrl(yearInReviewPage.imageUrl)

        yearInReviewPage.yearInReviewFavouriteCategory.let { favouriteCategory ->
            category.text = favouriteCategory?.name
            // userPercentage is passed as the format argument even when the category is null.
            percentage.text = context.getString(R.string.year_in_review_category_perc, favouriteCategory?.userPercentage)
        }

        topLayout.fadeIn {
            centerLayout.fadeIn {
                bottomLayout.fadeIn()
            }
        }

    }
}
