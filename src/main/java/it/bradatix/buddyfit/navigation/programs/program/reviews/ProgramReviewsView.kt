/*
 * Shows a program's reviews as a horizontal row of ProgramReviewView cards that snap one page at a
 * time, and hides itself when there are no reviews. with() sets up the RecyclerView's layout
 * manager, snap helper and a new ReviewAdapter on each call. The adapter builds each card in code
 * and binds it in fixed-height mode.
 */
package it.bradatix.buddyfit.navigation.programs.program.reviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ProgramReview

class ProgramReviewsView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_workout_reviews, this, true)
    }

    fun with(reviews: List<ProgramReview>?) {
        // A null or empty list hides the whole view and skips the list setup. Any other list makes
        // it visible again.
        if (reviews.isNullOrEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        val rv = findViewById<RecyclerView>(R.id.reviewsRv)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        val snapHelper = PagerSnapHelper()
        // A SnapHelper throws IllegalStateException if the RecyclerView already has an
        // OnFlingListener. Clearing it first lets with() be called again on the same view.
        findViewById<RecyclerView>(R.id.reviewsRv).onFlingListener = null

        rv.adapter = ReviewAdapter(reviews)
        snapHelper.attachToRecyclerView(findViewById(R.id.reviewsRv))

        // The "show all reviews" button is always hidden here.
        findViewById<MaterialButton>(R.id.showAllReviews).visibility = View.GONE
    }

    class ReviewAdapter(private val reviews: List<ProgramReview>) :
        RecyclerView.Adapter<ReviewAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Each item view is a ProgramReviewView built in code. It is full width and wraps its
         * content in height.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val context = parent.context
            val view = ProgramReviewView(context)

            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

            return ViewHolder(view)
        }

        /**
         * Binding passes fixedHeight = true, so every card limits its comment to three ellipsized
         * lines.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val review =
                reviews[position] ?: return

            (holder.itemView as? ProgramReviewView)?.with(review, true)
        }

        override fun getItemCount() = reviews.size
    }
}
