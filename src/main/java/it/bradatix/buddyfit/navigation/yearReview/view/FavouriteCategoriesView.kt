/*
 * Fills a year-in-review page with a title, a subtitle, a highlighted line, a background image,
 * and the images and names of the first three favourite categories. It then reveals its top,
 * center and bottom layouts as a chain. The constructor inflates the layout into this view, so the
 * synthetic child references used in with already resolve.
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
import kotlinx.android.synthetic.main.item_year_in_review_favourite_categories.view.*

class FavouriteCategoriesView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_year_in_review_favourite_categories, this, true)
    }

    fun with(yearInReviewPage: ForYouContent.YearInReview.YearInReviewPage) {

        title.text = yearInReviewPage.title
        // For example, "Top <strong>Yoga</strong>" gives subtitle "Top " and superpower "Yoga"; a
        // non-null description without the tag makes get(1) throw.
        val split = yearInReviewPage.description?.split("<strong>")
        subtitle.text = split?.get(0)?.replace("\n", "")
        superpower.text = split?.get(1)?.replace("</strong>", "")

        backgroundImage.setCroppedImageWithUrl(yearInReviewPage.imageUrl)

        val categories = yearInReviewPage.yearInReviewFavouriteCategories

        // A plain let follows get, so a null list sets every view to null, while a list with fewer
        // than three entries throws.
        categories?.get(0).let {
            categoryImg1.setCroppedImageWithUrl(it?.pictureUrl)
            categoryName1.text = it?.name
        }
        categories?.get(1).let {
            categoryImg2.setCroppedImageWithUrl(it?.pictureUrl)
            categoryName2.text = it?.name
        }
        categories?.get(2).let {
            categoryImg3.setCroppedImageWithUrl(it?.pictureUrl)
            categoryName3.text = it?.name
        }

        topLayout.fadeIn {
            centerLayout.fadeIn {
                bottomLayout.fadeIn()
            }
        }


    }
}
