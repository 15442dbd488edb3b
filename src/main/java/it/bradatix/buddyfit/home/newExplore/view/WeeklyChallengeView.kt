/*
 * Shows a weekly challenge as a horizontal list of image cards. When no challenge is given, with
 * hides the whole view. Otherwise with hands the challenge's image URLs to a nested adapter, and
 * every card calls the same onClick. The layout is inflated once, at construction, and each
 * adapter keeps a fixed list, so showing new images takes another call to with.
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
import kotlinx.android.synthetic.main.home_item_new_explore_weekly_challenge.view.*
import kotlinx.android.synthetic.main.item_weekly_challenge_card.view.*

class WeeklyChallengeView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.home_item_new_explore_weekly_challenge, this, true)
    }

    fun with(weeklyChallenge: ForYouContent?, onClick: () -> Unit) {
        // A null challenge sets this view to GONE. Nothing here sets it back to VISIBLE, so a
        // later call with a challenge leaves the view hidden.
        if (weeklyChallenge == null) {
            visibility = View.GONE
            return
        }

        // If images is null, the list keeps whatever adapter and layout manager it already had, or
        // none.
        weeklyChallenge.images?.let { images ->
            weeklyChallengeRv.adapter = WeeklyChallengeCardAdapter(images = images, onClick = onClick)
            weeklyChallengeRv.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)

        }
    }

    // Binds one card per URL, in list order. The item count is the list size, so an empty list
    // produces no cards.
    class WeeklyChallengeCardAdapter(private val images : List<String>, private val onClick: () -> Unit) : RecyclerView.Adapter<WeeklyChallengeCardAdapter.ViewHolder>(){
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): WeeklyChallengeCardAdapter.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_weekly_challenge_card, parent, false)
            return ViewHolder(view)
        }

        /**
         * The listener is set again on every bind, so recycled holders also call onClick.
         */
        override fun onBindViewHolder(holder: WeeklyChallengeCardAdapter.ViewHolder, position: Int) {
            images[position].let { url ->
                holder.itemView.image.setCroppedImageWithUrl(url)
            }
            holder.itemView.weeklyChallengeCard.setSafeOnClickListener {
                onClick()
            }
        }

        override fun getItemCount(): Int {
            return images.size
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    }
}
