/*
 * Binds a vertical list of program categories, where each row shows a title and its own
 * horizontal, snapping carousel of programs. Every bind gives the row's inner RecyclerView a new
 * ProgramCategoryAdapter, layout manager and PagerSnapHelper. onClickProgram is passed down
 * unchanged, so a tap on any program card in any row reaches the same callback with that program's
 * id.
 */
package it.bradatix.buddyfit.navigation.programs.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.ProgramCategory

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class ProgramCategoriesAdapter(
    private val programCategories: List<ProgramCategory>,
    private val onClickProgram: (String?) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.home_item_programs_category, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = programCategories.get(position)

        holder.itemView.apply {
            findViewById<TextView>(R.id.titleView).text = category?.title

            val snapHelper = PagerSnapHelper()

            // A null programs list binds as an empty carousel.
            findViewById<RecyclerView>(R.id.programsRv).adapter =
                ProgramCategoryAdapter(category?.programs ?: emptyList(), onClickProgram)

            // Rows are recycled, so the inner list may still hold the snap helper from an earlier
            // bind. attachToRecyclerView throws if a fling listener is already set, so the
            // listener is cleared first.
            findViewById<RecyclerView>(R.id.programsRv).onFlingListener = null

            findViewById<RecyclerView>(R.id.programsRv).layoutManager =
                LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

            snapHelper.attachToRecyclerView(findViewById(R.id.programsRv))

            OverScrollDecoratorHelper.setUpOverScroll(
                findViewById(R.id.programsRv),
                OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL
            )
        }
    }

    override fun getItemCount(): Int {
        return programCategories.size
    }

    /**
     * Holds no view references; onBindViewHolder looks up each view on itemView at every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
