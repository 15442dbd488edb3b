/*
 * Shows program categories as a vertical RecyclerView list. with() treats a null list as empty. It
 * passes the click callback, which takes a nullable String, into the ProgramCategoriesAdapter.
 */
package it.bradatix.buddyfit.navigation.programs.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.ProgramCategory
import it.bradatix.buddyfit.navigation.programs.view.adapter.ProgramCategoriesAdapter

class ProgramCategoriesView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(
            R.layout.home_item_programs_categories,
            this,
            true
        )
    }

    /**
     * Each call replaces both the adapter and the layout manager. The layout manager is a vertical
     * LinearLayoutManager by default.
     */
    fun with(programCategories: List<ProgramCategory>?, onClickProgram: (String?) -> Unit) {
        findViewById<RecyclerView>(R.id.categoriesRv).adapter =
            ProgramCategoriesAdapter(programCategories ?: listOf(), onClickProgram)
        findViewById<RecyclerView>(R.id.categoriesRv).layoutManager =
            LinearLayoutManager(context)
    }
}
