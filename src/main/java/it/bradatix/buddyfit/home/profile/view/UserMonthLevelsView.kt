/*
 * Shows a horizontal list of months that can be overscrolled, each month with a medal for the
 * level reached. with() turns each monthly progress entry's level string into a LevelItem medal
 * and hands the resulting LevelMonth list to the adapter.
 */
package it.bradatix.buddyfit.home.profile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.view.adapter.UserMonthLevelsAdapter
import it.bradatix.buddyfit.models.LevelItem
import it.bradatix.buddyfit.models.LevelMonth
import it.bradatix.buddyfit.models.LevelV2
import kotlinx.android.synthetic.main.home_item_profile_user_month_levels.view.*

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class UserMonthLevelsView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private val adapter : UserMonthLevelsAdapter = UserMonthLevelsAdapter(context)
    /**
     * Horizontal and not reversed, so months appear in list order along the row.
     */
    private val layoutManager : LinearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_item_profile_user_month_levels, this, true)

        monthsRecycler?.adapter = adapter
        monthsRecycler?.layoutManager = layoutManager



        // Overscroll is attached only when the recycler and its layout manager are both present.
        monthsRecycler?.layoutManager?.let { layoutManager ->
            OverScrollDecoratorHelper.setUpOverScroll(monthsRecycler, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL)
        }
    }

    /**
     * A null levelV2 or monthlyProgress passes null to the adapter. Level names must match
     * exactly, case included: "athlete" becomes MEDAL_3, while "starter", unknown strings and null
     * all become MEDAL_BUDDYFIT.
     */
    fun with(levelV2 : LevelV2?) {
        adapter.setData(levelV2?.monthlyProgress?.map { levelProgress ->
            val monthLabel = levelProgress.monthLabel
            LevelMonth(
                monthLabel = monthLabel,
                levelMedal = when (levelProgress.level) {
                    "starter" -> LevelItem.MEDAL_BUDDYFIT
                    "explorer" -> LevelItem.MEDAL_1
                    "adventurer" -> LevelItem.MEDAL_2
                    "athlete" -> LevelItem.MEDAL_3
                    "champion" -> LevelItem.MEDAL_4
                    "superstar" -> LevelItem.MEDAL_5
                    else -> LevelItem.MEDAL_BUDDYFIT
                }
            )
        })
    }

}
