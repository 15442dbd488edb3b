package it.bradatix.buddyfit.navigation.workouts.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.navigation.workouts.view.adapter.WorkoutsCategoriesAdapter

/**
 * The hub's sections of classes, one carousel each.
 */
class WorkoutsCategoriesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = false
    }

    fun with(sections: List<ExploreContent.WorkoutsSection>?, onClick: (id: String, replay: Boolean) -> Unit) {
        adapter = WorkoutsCategoriesAdapter(sections, onClick)
    }
}
