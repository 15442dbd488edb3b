package it.bradatix.buddyfit.navigation.mindfulness.filter

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import it.bradatix.buddyfit.models.base.KeyValue
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * One chip per category; the chips picked form the filter. A category passed to the hosting screen
 * under "id" is picked when the chips are first shown.
 */
class MindfulnessCategoryFiltersView(context: Context, attributeSet: AttributeSet? = null) :
    HorizontalScrollView(context, attributeSet) {

    private val chipGroup = ChipGroup(context).apply { isSingleLine = true }
    private val selected = mutableListOf<String?>()

    init {
        addView(chipGroup)
    }

    fun with(categories: List<KeyValue>, onClick: (KeyValue?) -> Unit) {
        chipGroup.removeAllViews()
        selected.clear()
        categories.forEach { category ->
            chipGroup.addView(Chip(context).apply {
                text = category.value ?: category.key
                isCheckable = true
                tag = category.key
                setSafeOnClickListener { onClick(category) }
            })
        }
        val asked = try {
            findFragment<Fragment>().arguments?.getString("id")
        } catch (e: IllegalStateException) {
            null
        }
        categories.firstOrNull { it.key != null && it.key == asked }?.let { onClick(it) }
    }

    /**
     * Picks the category, or drops it if it was picked, and returns the keys now picked.
     */
    fun touchedCategory(category: KeyValue): List<String?> {
        if (selected.contains(category.key)) selected.remove(category.key) else selected.add(category.key)
        for (i in 0 until chipGroup.childCount) {
            (chipGroup.getChildAt(i) as? Chip)?.let { it.isChecked = selected.contains(it.tag) }
        }
        return selected.toList()
    }
}
