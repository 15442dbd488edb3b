/*
 * Custom FrameLayout that shows one history class row: it inflates its own layout, and with binds
 * the image, rating, title and trainer from a HistoryClass. Rated classes show their stars and
 * clear the click handler, while unrated ones show the rate text and report taps through
 * onClickRate.
 */
package it.bradatix.buddyfit.home.profile.trainingHistory

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.HistoryClass
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.util.Locale

class WorkoutHistoryView constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    init {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot true puts the layout's views directly under this FrameLayout, so the
        // findViewById calls below search them.
        layoutInflater.inflate(R.layout.item_history_workout, this, true)
    }

    /**
     * Read at click time, so it may be assigned before or after with. It receives the class and
     * its isReplay flag, which is false when isReplay is null.
     */
    var onClickRate: ((HistoryClass, Boolean) -> Unit)? = null

    fun with(historyClass: HistoryClass?){
        // A null class or a blank picture falls back to the avatar_empty drawable.
        if(!historyClass?.picture.isNullOrBlank()){
            Picasso.get().load(historyClass?.picture).fit().centerCrop().into(findViewById<ShapeableImageView>(R.id.historyClassImage))
        }else{
            Picasso.get().load(R.drawable.avatar_empty).fit().centerCrop().into(findViewById<ShapeableImageView>(R.id.historyClassImage))
        }
        historyClass?.ratingStars?.let {
            findViewById<AppCompatRatingBar>(R.id.historyClassRate)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.historyClassRateText)?.visibility = View.GONE
            findViewById<AppCompatRatingBar>(R.id.historyClassRate)?.rating = it.toFloat()
            // A recycled view may still hold an unrated class's handler.
            setOnClickListener(null)
        } ?: run {
            findViewById<AppCompatRatingBar>(R.id.historyClassRate)?.visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.historyClassRateText)?.visibility = View.VISIBLE
            // For a null class the listener is still set but invokes nothing.
            setSafeOnClickListener {
                historyClass?.let{onClickRate?.invoke(historyClass,historyClass.isReplay ?: false)}
            }
        }
        // Lowercased in the default locale before capitalizeWords; a null class or title leaves
        // the text null.
        findViewById<AppCompatTextView>(R.id.historyClassTitle)?.text = historyClass?.title?.lowercase(Locale.getDefault())?.capitalizeWords()
        findViewById<AppCompatTextView>(R.id.historyClassTrainer)?.text = historyClass?.trainerName

    }


}
