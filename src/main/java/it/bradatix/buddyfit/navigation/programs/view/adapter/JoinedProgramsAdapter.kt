/*
 * Feeds a ViewPager2 with one page per joined program. createFragment turns the chosen Program
 * into JSON with Gson and stores it in the page fragment's arguments under "program".
 * ProgramJoinedFragment parses it back in onViewCreated and fills in the image, progress ring,
 * percent text, week and class labels and name. A tap on the explore button or on the whole card
 * passes the program id to the pager's parent fragment when that parent is a ProgramsFragment.
 */
package it.bradatix.buddyfit.navigation.programs.view.adapter

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.gson.Gson

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.programs.ProgramsFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class JoinedProgramsAdapter(
    private var joinedPrograms: List<Program>,
    fragment: BaseFragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return joinedPrograms.size
    }

    override fun createFragment(position: Int): Fragment {
        return ProgramJoinedFragment().apply {
            // The program travels as a JSON string in arguments rather than as a field, so the
            // page can be rebuilt from its Bundle when the system recreates it. A position outside
            // the list serializes null, which gives a page with no program.
            this.arguments = bundleOf(
                "program" to Gson().toJson(joinedPrograms.getOrNull(position))
            )
        }
    }

    class ProgramJoinedFragment : Fragment(R.layout.item_program_joined) {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val program: Program? = Gson().fromJson(
                arguments?.getString(
                    "program"
                ), Program::class.java
            )
            program?.setImage(requireView().findViewById(R.id.programImage))
            // With no program, the ring and the percent text both fall back to 0.
            val percentage = program?.percentCompletion() ?: 0
            requireView().findViewById<CircularProgressIndicator>(R.id.programmProgress).setProgress(
                percentage
            )
            requireView().findViewById<TextView>(R.id.programProgressText).text =
                resources.getString(
                    R.string.program_progress_percent, percentage.toString()
                )

            program?.setWeeksCompletedLabel(requireView().findViewById(R.id.weeksCompletedProgram))
            program?.setClassesCompletedLabel(requireView().findViewById(R.id.classesCompletedProgram))
            requireView().findViewById<TextView>(R.id.nameProgram).text = program?.attributes?.name

            requireView().findViewById<MaterialButton>(R.id.exploreProgram).setSafeOnClickListener {
                goToProgramClasses(program!!._id!!)
            }

            requireView().findViewById<ConstraintLayout>(R.id.programLayout)
                .setSafeOnClickListener {
                    goToProgramClasses(program!!._id!!)
                }
        }

        /**
         * The parent is the fragment given to the adapter, because FragmentStateAdapter adds its
         * pages as that fragment's children. With any other parent type, the tap does nothing.
         */
        private fun goToProgramClasses(idProgram: String) {
            (parentFragment as? ProgramsFragment)?.myGoToEnrolledProgram(idProgram)
        }
    }
}
