/*
 * Values are only stored until build() runs, which sets the title, creates the horizontal list
 * with a new ProgramCardAdapter and decides visibility; calling build() again replaces the adapter
 * with one holding the current values. setDataPrograms is for later updates: before build() there
 * is no ProgramCardAdapter yet, so the cast gives null and only the stored list and the visibility
 * change until build() runs.
 */
package it.bradatix.buddyfit.utilities.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent

/**
 * Builder-style carousel of program cards, like [MiniCardListView]: the setters store values and
 * build() binds them. A null or empty list hides the view.
 */
class ProgramCardListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    /**
     * In build(), a null title hides the title view, and a null or empty programs list hides the
     * whole view.
     */
    private var title: String? = null
    private var programs: List<ExploreContent.Program>? = null
    private var showAllCard = false
    private var onClickProgram: ((programId: String?, hasBundle: Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_program_card_list, this, true)
    }

    fun title(title: String): ProgramCardListView {
        this.title = title
        return this
    }

    fun programs(programs: List<ExploreContent.Program>?): ProgramCardListView {
        this.programs = programs
        return this
    }

    fun showAllCard(showAllCard: Boolean): ProgramCardListView {
        this.showAllCard = showAllCard
        return this
    }

    fun onClickProgram(onClickProgram: (programId: String?, hasBundle: Boolean) -> Unit): ProgramCardListView {
        this.onClickProgram = onClickProgram
        return this
    }

    fun build() {
        findViewById<TextView>(R.id.titleView).apply {
            text = title
            visibility = if (title == null) GONE else VISIBLE
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // onClickProgram may still be null here when its setter was never called; the adapter
            // receives it as it is.
            adapter = ProgramCardAdapter(programs, false, showAllCard, onClickProgram)
        }
        visibility = if (programs.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setDataPrograms(programs: List<ExploreContent.Program>) {
        this.programs = programs
        (findViewById<RecyclerView>(R.id.recyclerView).adapter as? ProgramCardAdapter)?.setDataPrograms(programs)
        // An empty list hides the view without clearing its content; a later non-empty list shows
        // it again.
        visibility = if (programs.isEmpty()) GONE else VISIBLE
    }
}
