/*
 * Fills the explore page's fixed sections (next live, fitness, yoga, mindfulness, programs and
 * trainers) from one NewContent response. Each list is set up through a builder chain that ends in
 * build(). The three workout lists wrap the caller's workout callback so it also receives the
 * section the tap came from. A null response passes null data to every section.
 */
package it.bradatix.buddyfit.home.newExplore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.responses.NewExploreResponse
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import kotlinx.android.synthetic.main.home_item_new_explore_contents.view.*

class ExploreContentsView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_item_new_explore_contents, this, true)
    }

    fun with(
        newContents: NewExploreResponse.NewContent?,
        onClickWorkout: (subClassId: String, downloadFile: Boolean, TrackingUtil.WorkoutSelectedFrom) -> Unit,
        onClickGuide: (guideId: String?) -> Unit,
        onClickProgram: (programId: String?, downloadFile: Boolean) -> Unit,
        onClickTrainer: (trainerId: String) -> Unit
    ) {
        // Only this list shows live start info, and it gets no show-all card; a tap here is tagged
        // as ExploreNextLives.
        nextLiveList
            .title(context.getString(R.string.new_explore_next_live))
            .workouts(newContents?.nextLive)
            .workoutType(ExploreContent.Workout.Type.Workouts)
            .showLiveStart(true)
            .onClickWorkout { classId, downloadFile ->
                onClickWorkout(classId, downloadFile, TrackingUtil.WorkoutSelectedFrom.ExploreNextLives)
            }
            .build()
        // Fitness and yoga share the same setup and differ only in their data and in the tracking
        // value, ExploreHomeFitness or ExploreHomeYoga.
        workoutsList.title(context.getString(R.string.new_explore_workouts_title))
            .workouts(newContents?.fitness)
            .workoutType(ExploreContent.Workout.Type.Workouts)
            .showAllCard(true)
            .onClickWorkout { classId, downloadFile ->
                onClickWorkout(classId, downloadFile, TrackingUtil.WorkoutSelectedFrom.ExploreHomeFitness)
            }
            .build()
        yogaList.title(context.getString(R.string.new_explore_yoga_title))
            .workouts(newContents?.yoga)
            .workoutType(ExploreContent.Workout.Type.Workouts)
            .showAllCard(true)
            .onClickWorkout { classId, downloadFile ->
                onClickWorkout(classId, downloadFile, TrackingUtil.WorkoutSelectedFrom.ExploreHomeYoga)
            }
            .build()
        // Guides and programs forward their callbacks unchanged, with no tracking source added.
        mindfulnessList.title(context.getString(R.string.new_explore_mindfulness_title))
            .guides(newContents?.mindfulness)
            .showAllCard(true)
            .onClickGuide(onClickGuide)
            .build()
        programsList.title(context.getString(R.string.new_explore_programs_title))
            .programs(newContents?.programs)
            .onClickProgram(onClickProgram)
            .showAllCard(true)
            .build()
        // Trainers use their own with() rather than the builder, and each tapped trainer id is
        // passed on.
        trainersList.with(newContents?.trainers) { onClickTrainer(it) }
    }
}
