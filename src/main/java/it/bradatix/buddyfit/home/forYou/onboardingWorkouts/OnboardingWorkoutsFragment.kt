/*
 * Runs a five-step onboarding wizard that collects workout preferences. It first loads the option
 * lists from the public repository, then shows one step fragment at a time in a child container.
 * Each step's callback stores the user's choice in an activity-scoped view model and opens the
 * next step. The progress bar rises by 20 with each step, from 20 to 100, and back presses pop the
 * child back stack and subtract 20. The final choice navigates to a loading destination, and each
 * step gets its options and callback through its constructor.
 */
package it.bradatix.buddyfit.home.forYou.onboardingWorkouts

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.forYou.onboardingWorkouts.adapter.OptionsAdapter
import it.bradatix.buddyfit.home.forYou.onboardingWorkouts.adapter.OptionsLevelAdapter
import it.bradatix.buddyfit.home.forYou.onboardingWorkouts.view.OnboardingEquipmentView
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.WorkoutsOnboardingOptions
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.getLocaleLang
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.setTextHtml
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Hosts the wizard. loadOptions fills onboardingOptions once, and every goTo method reads it when
 * it builds its step fragment.
 */
@AndroidEntryPoint(BaseFragment::class)
class OnboardingWorkoutsFragment :
    Hilt_OnboardingWorkoutsFragment(R.layout.fragment_onboarding_workouts) {

    /**
     * Each goTo method reassigns its field, so these always hold the most recently created
     * instance of each step.
     */
    private lateinit var stepGoalsFragment: StepGoalsFragment
    private lateinit var stepEquipmentsFragment: StepEquipmentsFragment
    private lateinit var stepDurationFragment: StepDurationFragment
    private lateinit var stepAlmostDoneFragment: StepAlmostDoneFragment
    private lateinit var stepLevelFragment: StepLevelFragment

    /**
     * Stays null until the request succeeds, and also when the response has no message; then every
     * step gets null lists and shows no options.
     */
    private var onboardingOptions: WorkoutsOnboardingOptions? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The on-screen back button goes through the onBackPressed override at the end of the
        // class, so it steps back one child step before it leaves the flow.
        requireView().findViewById<MaterialButton>(R.id.back).setSafeOnClickListener {
            onBackPressed()
        }
        // A maximum of 100 lets the five steps show 20, 40, 60, 80 and 100.
        requireView().findViewById<LinearProgressIndicator>(R.id.stepBar).max = 100

        loadOptions()
    }

    /**
     * A Success result opens the first step; any other result leaves the flow. Both hide the
     * spinner. If repository or getPublic() is null, no request is made.
     */
    private fun loadOptions() {
        setShowProgressSpinner(true)

        val lang = mapLocaleToLang(context?.getLocaleLang())
        // If any link in the user chain is null, an empty string is sent as the gender.
        val gender = repository?.user?.user?.attributes?.gender ?: ""

        repository?.public?.let { publicRepository ->
            viewLifecycleOwner.lifecycleScope.launch {
                // The when below handles every result that is not Success the same way.
                val request =
                    CoroutineResult.safeApiCall { publicRepository.getOnboardingOptions(lang, gender) }
                when (request) {
                    is CoroutineResult.Success -> {
                        // message may be null; the goals step opens anyway and gets null options.
                        onboardingOptions = request.data?.message
                        setShowProgressSpinner(false)
                        goToStepGoals()
                    }

                    else -> {
                        setShowProgressSpinner(false)
                        onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Turns a two-letter language code into a language_REGION tag; for example "pt" becomes
     * "pt_BR". Any other code, and null, falls back to Locale.getDefault().toString(), which gives
     * "de_DE" for a German-in-Germany default.
     */
    private fun mapLocaleToLang(locale: String?): String {
        return when (locale) {
            "en" -> "en_EN"
            "it" -> "it_IT"
            "es" -> "es_ES"
            "pt" -> "pt_BR"
            else -> Locale.getDefault().toString()
        }
    }

    /**
     * Scoped to the host activity, so the selected values outlive this fragment and any fragment
     * of that activity using the same model can read them.
     */
    private val model: OnboardingWorkoutsViewModel by activityViewModels()

    /**
     * Unlike later steps, this one is not added to the back stack. A back press here then finds
     * nothing to pop and leaves the flow, and its enter animation is slide_no rather than
     * slide_in_right.
     */
    private fun goToStepGoals() {
        stepGoalsFragment =
            StepGoalsFragment(onboardingOptions?.goals) {
                // postValue sets the LiveData value on the main thread later, so a read made right
                // after this call may still see the old value.
                model.selectedGoal.postValue(it)
                goToStepEquipments()
            }

        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_no,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            replace(R.id.fragment_container, stepGoalsFragment)
            commit()
        }
        requireView().findViewById<LinearProgressIndicator>(R.id.stepBar).progress = 20
    }

    private fun goToStepEquipments() {
        stepEquipmentsFragment =
            StepEquipmentsFragment(onboardingOptions?.equipments) {
                model.selectedEquipments.postValue(it)
                goToStepDuration()
            }

        // Each later step goes on the back stack, and a back press restores the previous step. The
        // four stacked steps match the four presses that take progress from 100 back to 20.
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            replace(R.id.fragment_container, stepEquipmentsFragment)
            // The toString of the fragment only names the back stack entry.
            addToBackStack(stepEquipmentsFragment.toString())
            commit()
        }
        requireView().findViewById<LinearProgressIndicator>(R.id.stepBar).progress = 40
    }

    private fun goToStepDuration() {
        stepDurationFragment =
            StepDurationFragment(onboardingOptions?.workoutsDuration) {
                model.selectedDuration.postValue(it)
                goToStepAlmostDone()
            }
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            replace(R.id.fragment_container, stepDurationFragment)
            addToBackStack(stepDurationFragment.toString())
            commit()
        }
        requireView().findViewById<LinearProgressIndicator>(R.id.stepBar).progress = 60
    }

    /**
     * This step collects nothing; its button only advances to the level step.
     */
    private fun goToStepAlmostDone() {
        stepAlmostDoneFragment =
            StepAlmostDoneFragment {
                goToStepLevel()
            }
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            replace(R.id.fragment_container, stepAlmostDoneFragment)
            addToBackStack(stepAlmostDoneFragment.toString())
            commit()
        }
        requireView().findViewById<LinearProgressIndicator>(R.id.stepBar).progress = 80
    }

    private fun goToStepLevel() {
        stepLevelFragment =
            StepLevelFragment(onboardingOptions?.trainerStyle) {
                model.selectedLevel.postValue(it)
                // If navController is null, this navigation does nothing and the wizard stays on
                // the last step.
                showOnboardingLoadingFragment()
            }
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            replace(R.id.fragment_container, stepLevelFragment)
            addToBackStack(stepLevelFragment.toString())
            commit()
        }
        requireView().findViewById<LinearProgressIndicator>(R.id.stepBar).progress = 100
    }

    private fun showOnboardingLoadingFragment() {
        navController?.navigate(R.id.action_onboardingWorkoutsFragment_to_onboardingWorkoutsLoadingFragment)
    }

    /**
     * Lists the goals vertically and passes the String the adapter reports for a tap to
     * onClickGoal. With null goals, no adapter is set and the list stays empty.
     */
    class StepGoalsFragment(
        private val goals: List<WorkoutsOnboardingOptions.KeyValue>? = null,
        private val onClickGoal: (String) -> Unit = {}
    ) : BaseFragment(R.layout.fragment_onboarding_workouts_scene_1) {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            if (goals != null) {
                requireView().findViewById<RecyclerView>(R.id.goalsRv).adapter =
                    OptionsAdapter(goals) {
                        onClickGoal(it)
                    }
                requireView().findViewById<RecyclerView>(R.id.goalsRv).layoutManager =
                    LinearLayoutManager(context)
            }
        }
    }

    class StepEquipmentsFragment(
        private val equipments: List<WorkoutsOnboardingOptions.KeyValue>? = null,
        private val onClickContinue: (List<String>) -> Unit = {}
    ) : BaseFragment(R.layout.fragment_onboarding_workouts_scene_2) {

        // Holds the keys of the equipment tiles that are toggled on. This same list object is
        // handed to onClickContinue.
        private val selectedEquipments = mutableListOf<String>()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The fragment instance, and so this list, survives being popped back to, while its
            // view is rebuilt. Clearing both keeps old selections from lingering behind tiles
            // drawn as unselected.
            requireView().findViewById<FlexboxLayout>(R.id.grid)?.removeAllViews()
            selectedEquipments.clear()

            equipments?.forEach { equipment ->

                if (equipment.key == "none") {
                    requireView().findViewById<MaterialButton>(R.id.noneButton).text = equipment.value
                    requireView().findViewById<MaterialButton>(R.id.noneButton).setSafeOnClickListener {
                        selectedEquipments.clear()
                        requireView().findViewById<MaterialButton>(R.id.noneButton).isSelected = true
                        requireView().findViewById<MaterialButton>(R.id.continueButton).isEnabled = true
                        requireView().findViewById<FlexboxLayout>(R.id.grid).children.forEach {
                            if (it is OnboardingEquipmentView) {
                                it.isSelected(false)
                            }
                        }
                    }
                } else {
                    // The lambda receives a key and toggles it in selectedEquipments. Continue is
                    // enabled on every toggle, even when the list empties, and an empty list also
                    // marks none as selected. For example, tapping A then B gives [A, B], tapping
                    // A gives [B], and tapping B gives [] with none selected.
                    val equipmentView = OnboardingEquipmentView(requireContext()).apply {
                        with(equipment) { key ->
                            requireView().findViewById<MaterialButton>(R.id.continueButton).isEnabled = true
                            if (selectedEquipments.contains(key)) {
                                selectedEquipments.remove(key)
                                isSelected(false)
                                if (selectedEquipments.isEmpty()) {
                                    requireView().findViewById<MaterialButton>(R.id.noneButton).isSelected = true
                                }
                            } else {
                                requireView().findViewById<MaterialButton>(R.id.noneButton).isSelected = false
                                selectedEquipments.add(key)
                                this.isSelected(true)
                            }
                        }

                    }
                    requireView().findViewById<FlexboxLayout>(R.id.grid).addView(equipmentView)

                    (equipmentView.layoutParams as? FlexboxLayout.LayoutParams)?.setFlexBasisPercent(0.5f)
                    equipmentView.requestLayout()
                }

            }

            // Continue starts disabled and only enables once none or a tile is pressed.
            requireView().findViewById<MaterialButton>(R.id.continueButton).isEnabled = false
            requireView().findViewById<MaterialButton>(R.id.continueButton).setSafeOnClickListener {
                onClickContinue(selectedEquipments)
            }
        }
    }

    /**
     * Works like the goals step, but for durations: a tap reports its String to onClickDuration,
     * and null durations leave the list empty.
     */
    class StepDurationFragment(
        private val durations: List<WorkoutsOnboardingOptions.KeyValue>? = null,
        private val onClickDuration: (String) -> Unit = {}
    ) : BaseFragment(R.layout.fragment_onboarding_workouts_scene_3) {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            if (durations != null) {
                requireView().findViewById<RecyclerView>(R.id.durationRv).adapter =
                    OptionsAdapter(durations) {
                        onClickDuration(it)
                    }
                requireView().findViewById<RecyclerView>(R.id.durationRv).layoutManager =
                    LinearLayoutManager(context)
            }
        }
    }

    class StepAlmostDoneFragment(
        private val onClickContinue: () -> Unit = {}
    ) : BaseFragment(R.layout.fragment_onboarding_workouts_scene_4) {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The subtitle string is rendered as HTML, so markup inside it shows as formatting.
            requireView().findViewById<TextView>(R.id.scene4Text).setTextHtml(
                resources.getString(R.string.fragment_explore_onboarding_scene_4_subtitle)
            )

            requireView().findViewById<MaterialButton>(R.id.goToLastStepButton).setSafeOnClickListener {
                onClickContinue()
            }
        }
    }

    class StepLevelFragment(
        private val levels: List<WorkoutsOnboardingOptions.KeyValue>? = null,
        private val onClickLevel: (String) -> Unit = {}
    ) : BaseFragment(R.layout.fragment_onboarding_workouts_scene_5) {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            if (levels != null) {
                // The levels are shown in reverse order of the response; for example, [a, b, c] is
                // listed as c, b, a.
                val dataLeves = levels.reversed()

                requireView().findViewById<RecyclerView>(R.id.levelRv).adapter =
                    OptionsLevelAdapter(dataLeves) {
                        onClickLevel(it)
                    }
                requireView().findViewById<RecyclerView>(R.id.levelRv).layoutManager =
                    LinearLayoutManager(context)
            }
        }
    }

    override fun onBackPressed() {
        // popBackStackImmediate returns true only when a child step was popped; progress then
        // drops by 20, for example from 100 on the level step to 80. On the goals step nothing can
        // be popped, so the base class handles the press.
        if (childFragmentManager.popBackStackImmediate()) {
            with(requireView().findViewById<LinearProgressIndicator>(R.id.stepBar)) {
                progress -= 20
            }
        } else {
            super.onBackPressed()
        }
    }
}
