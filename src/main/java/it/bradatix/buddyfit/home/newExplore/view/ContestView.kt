/*
 * Renders a contest carousel: a title above a horizontal RecyclerView of image cards, where every
 * card tap calls the same callback. with() hides the whole view for a null contest; otherwise it
 * sets the title and, when images exist, installs a ContestCardAdapter built from the image URL
 * list.
 */
package it.bradatix.buddyfit.home.newExplore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.android.synthetic.main.home_item_new_explore_contest.view.*
import kotlinx.android.synthetic.main.item_contest_card.view.*

class ContestView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_item_new_explore_contest, this, true)
    }

    fun with(
        contest: ForYouContent.Contest?,
        onClick: () -> Unit
    ) {
        // A null contest hides the view and stops here, so neither the title nor the list is
        // touched.
        if (contest == null) {
            visibility = View.GONE
            return
        }
        contestTitle.text = contest.carouselTitle
        // With null images the title is still set, but no adapter or layout manager is attached.
        contest.images?.let {
            contestRv.adapter = ContestCardAdapter(it) {
                onClick()
            }
            contestRv.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    class ContestCardAdapter(
        private val images: List<String>,
        private val onClick: () -> Unit
    ) : RecyclerView.Adapter<ContestCardAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            /**
             * attachToRoot is false because the RecyclerView adds the row itself.
             */
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_contest_card, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val image = images[position]
            holder.itemView.image.setCroppedImageWithUrl(image)
            // The click handler does not use the position, so every card reports the same tap.
            holder.itemView.contestCard.setSafeOnClickListener { onClick() }
        }

        override fun getItemCount(): Int {
            return images.size
        }
    }
}
