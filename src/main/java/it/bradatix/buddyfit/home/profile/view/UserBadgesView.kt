/*
 * Binds the badges section: a count of badges in progress, a see-all button, and one BadgeView per
 * badge in a list that each with call clears first.
 */
package it.bradatix.buddyfit.home.profile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.badges.view.BadgeView
import it.bradatix.buddyfit.models.badges.Badge
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The profile's badges section: the badges the profile answer lists, the number still in
 * progress, and a button that opens all badges.
 */
class UserBadgesView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_profile_badges, this, true)
    }

    fun with(badges: List<Badge>?, ongoingBadges: Int?, onClickSeeAll: () -> Unit, onClickBadge: (Badge) -> Unit) {
        findViewById<TextView>(R.id.badgesOngoing).text =
            context.getString(R.string.item_profile_badges_ongoing, (ongoingBadges ?: 0).toString())
        findViewById<MaterialButton>(R.id.badgesSeeAll).setSafeOnClickListener { onClickSeeAll() }
        val list = findViewById<LinearLayout>(R.id.badgesList)
        list.removeAllViews()
        // A null list leaves the list empty. Each BadgeView gets a lambda that hands its own badge
        // to onClickBadge.
        badges?.forEach { badge ->
            list.addView(BadgeView(context).apply { this.with(badge) { onClickBadge(badge) } })
        }
    }
}
