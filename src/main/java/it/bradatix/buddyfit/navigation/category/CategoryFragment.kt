/*
 * Shows a category's detail screen from two view model LiveData streams: one holds the category
 * with its picture, name, description, replay classes and trainers, the other holds the classes
 * for a day. onViewCreated registers both observers first, then shows the progress spinner and
 * asks the view model to load both. Taps on a class or trainer pass the id to goToWorkout or
 * goToTrainer.
 */
package it.bradatix.buddyfit.navigation.category

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.newModels.BuddyfitTrainer
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.detail.view.CalendarClassListView
import it.bradatix.buddyfit.utilities.detail.view.TrainerListView
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The annotation names BaseFragment, so Hilt generates Hilt_CategoryFragment as the base to
 * extend.
 */
@AndroidEntryPoint(BaseFragment::class)
class CategoryFragment :
    Hilt_CategoryFragment(R.layout.fragment_category) {
    private val viewModel: CategoryViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)

        requireView().findViewById<MaterialButton?>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }

        viewModel.category.observe(viewLifecycleOwner) {
            // Only this observer hides the spinner, so it stays up until the category arrives,
            // even if it arrives as null.
            setShowProgressSpinner(false)

            Picasso.get().load(it?.attributes?.pictureUrl)
                .into(requireView().findViewById<ImageView>(R.id.categoryImage))

            requireView().findViewById<TextView>(R.id.categoryTitle)
                .setText(it?.attributes?.translatedName)

            requireView().findViewById<TextView>(R.id.categoryDescription)
                .setText(it?.attributes?.description)

            val replayList = mutableListOf<BuddyfitClass?>()
            // Null entries still add a null, so the subtitle counts every entry, while
            // filterNotNull drops nulls from the converted workouts.
            it?.attributes?.replayClasses?.forEach { replayClass ->
                replayClass?.attributes?._isReplay = true
                replayList.add(replayClass?.toBuddyfitClass())
            }

            requireView().findViewById<MiniCardListView>(R.id.replayList).title(
                getString(R.string.trainer_replay_classes)
            ).subtitle(
                getString(R.string.trainer_available_classes, replayList.size.toString())
            ).workouts(BuddyfitClass.toWorkouts(replayList).filterNotNull()).onClickWorkout { id, isReplay ->
                goToWorkout(id, isReplay, TrackingUtil.WorkoutSelectedFrom.CategoryDetail)
            }.build()

            val trainerTitle =
                resources.getString(
                    R.string.category_trainers,
                    it?.attributes?.translatedName?.capitalizeWords()
                )

            val trainerList = mutableListOf<BuddyfitTrainer?>()
            it?.attributes?.trainers?.forEach { trainer ->
                trainerList.add(trainer?.toBuddyfitTrainer())
            }

            requireView().findViewById<TrainerListView>(R.id.trainerList).with(
                trainerTitle,
                trainerList
            ) { id -> goToTrainer(id) }
        }

        viewModel.classesForDay.observe(viewLifecycleOwner) {
            // A null or empty list hides the calendar section and stops, so no older list stays on
            // screen.
            if (it == null || it.isEmpty()) {
                requireView().findViewById<CalendarClassListView>(R.id.calendarClassList)
                    .visibility = View.GONE
                return@observe
            }

            requireView().findViewById<CalendarClassListView>(R.id.calendarClassList).with(
                classesForDay = it
            ) { id, isReplay -> goToWorkout(id, isReplay == true, TrackingUtil.WorkoutSelectedFrom.CategoryDetail) }

            // Set visible again after filling, since an earlier empty emission may have hidden it.
            requireView().findViewById<CalendarClassListView>(R.id.calendarClassList).visibility =
                View.VISIBLE
        }

        // The id argument may be null and is passed on unchecked.
        val id = arguments?.getString("id")

        // The spinner is shown before either load starts, so the category observer's hide call
        // always comes after it.
        setShowProgressSpinner(true)
        viewModel.getCategory(id)
        viewModel.getClassesForDay()
    }

}
