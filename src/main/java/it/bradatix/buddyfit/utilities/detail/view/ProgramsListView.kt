/*
 * Shows a horizontal, overscrolling row of program cards with a count label, or hides itself when
 * there are no programs. with() builds a ProgramsAdapter over the given list. The adapter binds
 * each card's name, state tag, image and info label through the Program's own setters, and it
 * reports each tap with the program id and its enrollment flag.
 */
package it.bradatix.buddyfit.utilities.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.view.TagView
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class ProgramsListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_detail_programs_list, this, true)
    }

    fun with(
        programs: List<Program?>?,
        onClickProgram: (programId: String?, isSubscribed: Boolean) -> Unit
    ) {
        // Null and empty lists both hide the view, and nothing else is set.
        if (programs.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            val programsAdapter = ProgramsAdapter(programs, onClickProgram)
            // The count is the list size, so null entries are counted too.
            findViewById<TextView>(R.id.availablesPrograms).text = resources.getString(
                R.string.trainer_available_programs,
                programs.size.toString()
            )
            findViewById<RecyclerView>(R.id.programsRv)?.adapter = programsAdapter
            findViewById<RecyclerView>(R.id.programsRv)?.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            // This is applied to the same RecyclerView after its layout manager is set, with a
            // horizontal orientation to match the scroll direction.
            OverScrollDecoratorHelper.setUpOverScroll(
                this.findViewById(R.id.programsRv),
                OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL
            )
        }
    }

    class ProgramsAdapter(
        private val programs: List<Program?>,
        private var onClickProgram: (programId: String?, isSubscribed: Boolean) -> Unit
    ) : RecyclerView.Adapter<ProgramsAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // The row is inflated against the parent to get its layout params but is not attached,
            // because RecyclerView attaches rows itself.
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.home_item_program, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val program = programs[position]

            with(holder.itemView) {
                findViewById<TextView>(R.id.programName)?.text = program?.attributes?.name
                // The tag is set only when the layout has programStateTagView and the program is
                // non-null.
                findViewById<TagView>(R.id.programStateTagView)?.let { tagView ->
                    program?.setProgramStateTagView(tagView)
                }
                program?.setImage(findViewById<ImageView>(R.id.programImage))
                program?.setInfoProgramLabel(findViewById<TextView>(R.id.programInfo))

                setSafeOnClickListener {
                    // A null program or a null isEnrolled gives false, and a null program also
                    // gives a null id.
                    onClickProgram.invoke(
                        program?._id,
                        program?.attributes?.isEnrolled == true
                    )
                }
            }
        }

        override fun getItemCount() = programs.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
