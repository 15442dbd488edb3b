/*
 * Supplies program cards to a RecyclerView in one of two layouts fixed at construction: a compact
 * enrolled card, or an explore card that can end with an extra view-all card. getItemCount adds
 * that extra slot when showAllCard is set, and onBindViewHolder recognises it because its position
 * equals the list size. Each explore card then switches between an enrolled-progress look and a
 * plain info look, depending on the program's enrollment flags. Every card click reports a program
 * id and a hasBundle flag through the onClickProgram callback, and setDataPrograms swaps the list
 * and redraws all rows.
 */
package it.bradatix.buddyfit.utilities.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class ProgramCardAdapter() : RecyclerView.Adapter<ProgramCardAdapter.ViewHolder>() {
    /**
     * Chooses both the inflated layout and the binding branch; only the secondary constructor sets
     * it, so it stays the same for the adapter's life.
     */
    private var enrolledLayout = false
    private var showAllCard = false
    private var programs: List<ExploreContent.Program>? = null
    /**
     * The id is null only for the view-all card; hasBundle is true for enrolled-looking cards and
     * false for the others.
     */
    private var onClickProgram: ((programId: String?, hasBundle: Boolean) -> Unit)? = null

    /**
     * The no-argument primary constructor leaves programs null and both flags false, giving an
     * item count of 0 until setDataPrograms is called.
     */
    constructor(
        programs: List<ExploreContent.Program>?,
        enrolledLayout: Boolean,
        showAllCard: Boolean,
        onClick: ((programId: String?, hasBundle: Boolean) -> Unit)?
    ) : this() {
        this.programs = programs
        this.onClickProgram = onClick
        this.showAllCard = showAllCard
        this.enrolledLayout = enrolledLayout
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * viewType is ignored, so every row uses the same layout, the view-all card included; this is
     * why the view-all content sits inside the program card layout and is toggled by visibility.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
            if (enrolledLayout) R.layout.item_program_card_enrolled else R.layout.item_program_card,
            parent,
            false
        ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            if (!enrolledLayout) {
                // With 3 programs and showAllCard on, getItemCount is 4 and position 3 matches
                // programs.size, so that row becomes the view-all card and skips the program
                // binding.
                if (programs?.size == position) {
                    findViewById<LinearLayout>(R.id.showAllLayout).visibility = VISIBLE
                    findViewById<TextView>(R.id.showAllTextView).text =
                        context?.getString(R.string.view_all_programs)
                    findViewById<CardView>(R.id.card)?.setOnClickListener {
                        // A null id with hasBundle false tells the callback the user asked for the
                        // full program list rather than one program.
                        onClickProgram?.invoke(null, false)
                    }
                    return@apply
                } else {
                    // Rows are recycled, so a holder that earlier showed the view-all overlay must
                    // have it hidden here explicitly.
                    findViewById<LinearLayout>(R.id.showAllLayout).visibility = GONE
                }
                (programs?.get(position))?.let { program ->
                    findViewById<ImageView>(R.id.programImage).setCroppedImageWithUrl(
                        program.pictureUrls?.list
                    )
                    findViewById<TextView>(R.id.programName).text = program.name
                    // completedOverride equal to true makes an enrolled program look like a plain
                    // one, and a null isEnrolled also counts as not enrolled.
                    if (program.isEnrolled == true && program.completedOverride != true) {
                        findViewById<LinearLayoutCompat>(R.id.programCompletionLayout).visibility =
                            VISIBLE
                        findViewById<LinearLayout>(R.id.enrolledProgramInfo).visibility = VISIBLE
                        // Both branches set the visibility of all three info views, because a
                        // recycled card may still carry the other branch's state.
                        findViewById<TextView>(R.id.programInfo).visibility = GONE
                        (program.completionPerc ?: 0).also {
                            findViewById<CircularProgressIndicator>(R.id.programmProgress).progress =
                                it
                            findViewById<TextView>(R.id.programProgressText).text =
                                resources.getString(
                                    R.string.program_progress_percent, it.toString()
                                )
                        }
                        (program.currentWeek ?: 0).also { currentWeek ->
                            (program.durationWeeks ?: 0).also { totalWeeks ->
                                findViewById<TextView>(R.id.weeksCompletedProgram).text =
                                    resources.getString(
                                        R.string.program_explore_item_week,
                                        currentWeek.toString(),
                                        totalWeeks.toString()
                                    )
                            }
                        }
                        (program.completedClasses ?: 0).also { completedClasses ->
                            (program.totalClasses ?: 0).also { totalClasses ->
                                findViewById<TextView>(R.id.classesCompletedProgram).text =
                                    resources.getString(
                                        R.string.program_explore_item_classes,
                                        completedClasses.toString(),
                                        totalClasses.toString()
                                    )
                            }
                        }
                        findViewById<CardView>(R.id.card)?.setOnClickListener {
                            onClickProgram?.invoke(program.id, true)
                        }
                    } else {
                        findViewById<LinearLayoutCompat>(R.id.programCompletionLayout).visibility =
                            GONE
                        findViewById<LinearLayout>(R.id.enrolledProgramInfo).visibility = GONE
                        findViewById<TextView>(R.id.programInfo).visibility = VISIBLE
                        // durationWeeks and totalClasses are passed to the format string as they
                        // are, without the 0 fallback used in the enrolled branch.
                        findViewById<TextView>(R.id.programInfo).text = context.getString(
                            R.string.program_info, program.durationWeeks, program.totalClasses
                        )
                        findViewById<CardView>(R.id.card)?.setOnClickListener {
                            onClickProgram?.invoke(program.id, false)
                        }
                    }

                }
            } else {
                (programs?.get(position))?.let { program ->
                    findViewById<ImageView>(R.id.programEnrolledImage).setCroppedImageWithUrl(
                        program.pictureUrls?.list
                    )
                    findViewById<TextView>(R.id.programEnrolledName).text = program.name
                    (program.completionPerc ?: 0).also {
                        findViewById<CircularProgressIndicator>(R.id.programEnrolledProgress).progress =
                            it
                        // Unlike the explore card, this percent text is built inline, so a
                        // completionPerc of 40 shows as 40%.
                        findViewById<TextView>(R.id.programEnrolledProgressPercent).text =
                            "${it}%"
                    }
                    findViewById<TextView>(R.id.programEnrolledInfo).text =
                        resources.getString(
                            R.string.program_enrolled_info,
                            program.completedClasses,
                            program.totalClasses
                        )
                    // This layout reports hasBundle true for every program, without checking
                    // isEnrolled.
                    findViewById<CardView>(R.id.enrolledCard).setSafeOnClickListener {
                        onClickProgram?.invoke(program.id, true)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 programs with showAllCard give 6; a null list gives 0, or 1 with
        // showAllCard.
        return (programs?.size ?: 0).plus(if (showAllCard) 1 else 0)
    }

    fun setDataPrograms(programs: List<ExploreContent.Program>?) {
        this.programs = programs
        // notifyDataSetChanged rebinds every row, including the view-all card, whose position
        // moves with the new list size.
        notifyDataSetChanged()
    }
}
