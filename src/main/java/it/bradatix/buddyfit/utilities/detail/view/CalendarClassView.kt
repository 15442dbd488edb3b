/*
 * Fills one class card from a class's attributes and wires the card's click. Picasso loads the
 * class image, or the empty-avatar drawable when the URL is missing or blank, and crops it to fit
 * the image view. The title, trainer and time text come from the attributes and from the class
 * itself. A tap reports the class id together with its replay flag.
 */
package it.bradatix.buddyfit.utilities.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.util.Locale

@SuppressLint("ViewConstructor")
class CalendarClassView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_detail_calendar_class, this, true)
    }

    fun with(
        buddyfitClass: BuddyfitClass?,
        onClickCard: (classId: String?, isOnDemand: Boolean) -> Unit
    ) {
        // A null class returns before any view is touched.
        if (buddyfitClass == null) return
        val attr: BuddyfitClass.Attr? = buddyfitClass.attributes

        if (attr?.imageUrl.isNullOrBlank()) {
            Picasso.get()
                .load(R.drawable.avatar_empty)
                .fit()
                .centerCrop()
                .into(findViewById<ShapeableImageView>(R.id.classImage))
        } else {
            Picasso.get()
                .load(attr?.imageUrl)
                .fit()
                .centerCrop()
                .into(findViewById<ShapeableImageView>(R.id.classImage))
        }

        findViewById<AppCompatTextView>(R.id.classTitle)?.text =
            attr?.name?.lowercase(Locale.getDefault())?.capitalizeWords()
        findViewById<AppCompatTextView>(R.id.classTrainer)?.text = attr?.trainerName
        buddyfitClass.setBookedString(findViewById<AppCompatTextView>(R.id.classTimeText))
        // This runs after setBookedString, so any drawables on the time text are cleared unless
        // the class is live-booked. A null isLiveBooked counts as not booked.
        if (attr?.isLiveBooked != true)
            findViewById<AppCompatTextView>(R.id.classTimeText).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )

        setSafeOnClickListener {
            onClickCard.invoke(buddyfitClass._id, buddyfitClass.isReplay)
        }
    }
}
