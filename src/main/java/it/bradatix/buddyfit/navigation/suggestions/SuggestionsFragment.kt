/*
 * Shows a horizontally paged carousel of suggested programs, workouts or stretching classes,
 * picked by the string argument under SUGGESTIONS_TYPE. The RecyclerView is first set up as a
 * snapping, overscrolling horizontal pager. Each branch then sets the title, the adapter and the
 * bottom button. Programs and workouts are read from the activity-scoped ForYouViewModel.
 * Stretching suggestions are fetched for one workout id through the repository in a coroutine tied
 * to the view lifecycle, and a missing id, empty data or a failed call closes the screen.
 */
package it.bradatix.buddyfit.navigation.suggestions

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.forYou.ForYouViewModel
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.responses.SuggestedStretchingResponse
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.suggestions.adapter.SuggestedProgramsAdapter
import it.bradatix.buddyfit.navigation.suggestions.adapter.SuggestedWorkoutsAdapter
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class SuggestionsFragment : BaseFragment(R.layout.fragment_suggestions) {

    /**
     * The argument is compared with each constant's toString(), so a caller must pass exactly
     * "Workout", "Program" or "Stretching"; renaming a constant changes the accepted string.
     */
    enum class SuggestionsType {
        Workout,
        Program,
        Stretching
    }

    companion object {
        const val SUGGESTIONS_TYPE = "suggestionsType"
        const val WORKOUT_ID_FOR_SUGGESTED_STRETCHING = "id"
    }

    /**
     * The activity-scoped instance is shared with the activity's other fragments, so
     * suggestedPrograms and suggestedClasses must already be filled there; this fragment only
     * reads them.
     */
    private val viewModel by activityViewModels<ForYouViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<RecyclerView>(R.id.suggestionsRv).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener
        // is already set, so it is cleared before attaching.
        requireView().findViewById<RecyclerView>(R.id.suggestionsRv).onFlingListener = null
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.suggestionsRv))
        OverScrollDecoratorHelper.setUpOverScroll(
            requireView().findViewById<RecyclerView>(R.id.suggestionsRv),
            OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL
        )

        // If the argument is missing or matches none of the three names, no branch runs: title,
        // adapter and showMore keep their layout defaults, and only the close button does
        // anything.
        val suggestionsType = arguments?.getString(SUGGESTIONS_TYPE)
        if (suggestionsType == SuggestionsType.Program.toString()) {
            requireView().findViewById<TextView>(R.id.suggestionsTitle).text =
                resources.getString(R.string.suggestions_program_title)
            // Tapping a program passes its id to the program destination under the key "id".
            requireView().findViewById<RecyclerView>(R.id.suggestionsRv).adapter =
                SuggestedProgramsAdapter(viewModel.suggestedPrograms) { id ->
                    val args = bundleOf(Pair("id", id))
                    navController?.navigate(
                        R.id.action_suggestionsFragment_to_programFragment,
                        args
                    )
                }
            requireView().findViewById<MaterialButton>(R.id.showMore).text =
                resources.getString(R.string.suggestions_program_view_more)
            requireView().findViewById<MaterialButton>(R.id.showMore).setSafeOnClickListener {
                // Opens the program destination without a specific program id.
                goToProgram(null, false)
            }
        } else if (suggestionsType == SuggestionsType.Workout.toString()) {
            requireView().findViewById<TextView>(R.id.suggestionsTitle).text =
                resources.getString(R.string.suggestions_workout_title)
            // A null suggestedClasses list gives an empty carousel. Null entries are mapped to
            // null and kept, so the adapter can receive null items.
            requireView().findViewById<RecyclerView>(R.id.suggestionsRv).adapter =
                SuggestedWorkoutsAdapter(viewModel.suggestedClasses?.map { c -> c?.toExploreWorkout() }
                    ?: listOf(),
                    { w, f ->
                        goToWorkout(
                            w,
                            f,
                            TrackingUtil.WorkoutSelectedFrom.StretchingSuggestedClasses
                        )
                    })
            requireView().findViewById<MaterialButton>(R.id.showMore).text =
                resources.getString(R.string.suggestions_workout_view_more)
            requireView().findViewById<MaterialButton>(R.id.showMore).setSafeOnClickListener {
                // Opens the workouts listing by its type name, with no tracking source.
                goToWorkout(
                    ExploreContent.Workout.Type.Workouts.toString(),
                    false,
                    null
                )
            }
        } else if (suggestionsType == SuggestionsType.Stretching.toString()) {
            val workoutId = arguments?.getString(WORKOUT_ID_FOR_SUGGESTED_STRETCHING)
            // Without a workout id there is nothing to fetch, so the screen closes and the return
            // skips the remaining setup.
            if (workoutId.isNullOrEmpty()) {
                onBackPressed()
                return
            }
            requireView().findViewById<TextView>(R.id.suggestionsTitle).text =
                resources.getString(R.string.suggestions_stretching_title)

            // If repository or userClass is null, no request is made: the carousel stays empty and
            // only the "not now" button below is wired.
            repository?.userClass?.let {
                // The coroutine is cancelled when the view is destroyed, so requireView() in its
                // result handling runs only while the view exists.
                viewLifecycleOwner.lifecycleScope.launch {
                    val response =
                        CoroutineResult.safeApiCall { it.getSuggestedStretching(workoutId) }
                    when (response) {

                        is CoroutineResult.Success -> {
                            // response.data is cast because the Success payload isn't typed here.
                            // A null payload or null data list is handled by the empty check
                            // below.
                            val data =
                                (response.data as SuggestedStretchingResponse?)?.data
                            if (data.isNullOrEmpty()) {
                                onBackPressed()
                                return@launch
                            }
                            requireView().findViewById<RecyclerView>(R.id.suggestionsRv).adapter =
                                SuggestedWorkoutsAdapter(
                                    data.map { bc -> bc?.toWorkout() },
                                    { w, f ->
                                        goToWorkout(
                                            w,
                                            f,
                                            TrackingUtil.WorkoutSelectedFrom.StretchingSuggestedClasses
                                        )
                                    })
                        }

                        else -> {
                            // Any non-success result, such as an error, closes the screen instead
                            // of showing an empty pager.
                            onBackPressed()
                            return@launch
                        }
                    }
                }
            }
            // These lines run right after launch, before the fetch finishes, so the user can
            // dismiss the screen while it is loading.
            requireView().findViewById<MaterialButton>(R.id.showMore).text =
                resources.getString(R.string.suggestions_not_now)
            requireView().findViewById<MaterialButton>(R.id.showMore).setSafeOnClickListener {
                onBackPressed()
            }

        }

    }
}
