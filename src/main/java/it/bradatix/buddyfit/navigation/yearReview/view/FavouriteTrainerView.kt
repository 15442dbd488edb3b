/*
 * Fills a year-in-review page for the favourite trainer: title, subtitle, highlighted minutes
 * text, background image, trainer picture and name, then fades the layouts in as a chain.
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
import kotlinx.android.synthetic.main.item_year_in_review_favourite_trainer.view.*

class FavouriteTrainerView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_year_in_review_favourite_trainer, this, true)
    }

    fun with(yearInReviewPage: ForYouContent.YearInReview.YearInReviewPage) {

        title.text = yearInReviewPage.title
        // For example, "You trained <strong>300 minutes</strong>" yields subtitle "You trained "
        // and minutes "300 minutes"; segments after a second tag are not shown.
        val split = yearInReviewPage.description?.split("<strong>")
        subtitle.text = split?.get(0)?.replace("\n", "")
        minutes.text = split?.get(1)?.replace("</strong>", "")

        backgroundImage.setCroppedImageWithUrl(yearInReviewPage.imageUrl)

        yearInReviewPage.yearInReviewFavouriteTrainer.let { trainer ->
            trainerImage.setCroppedImageWithUrl(trainer?.trainerPic)
            trainerName.text = trainer?.name
        }

        // Each inner call is passed as the callback of the outer fadeIn, so centerLayout's fade is
        // started only from topLayout's, and bottomLayout's only from centerLayout's.
        topLayout.fadeIn {
            centerLayout.fadeIn {
                bottomLayout.fadeIn()
            }
        }


    }
}
