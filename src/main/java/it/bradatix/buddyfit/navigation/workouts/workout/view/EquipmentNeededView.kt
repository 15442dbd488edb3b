/*
 * Inflates a layout holding a flexbox and, through with, fills it with equipment tags built from
 * two parallel lists. The lists are paired by index, and each call rebuilds the tags from scratch.
 */
package it.bradatix.buddyfit.navigation.workouts.workout.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.flexbox.FlexboxLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.view.TagEquipmentView

class EquipmentNeededView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_workout_equipments_needed, this, true)
    }

    fun with(keys: List<String>?, equipmentsList: List<String>?) {
        // The view is made visible on every call, so a view hidden elsewhere shows again once it
        // is bound.
        visibility = View.VISIBLE
        // Old tags are removed first so that repeated binds do not stack tags.
        findViewById<FlexboxLayout>(R.id.equipmentsContainer).removeAllViews()

        // With null or empty keys, a single tag shows the no-equipment text with a null second
        // argument.
        if (keys.isNullOrEmpty()) {
            val equipmentView = TagEquipmentView(context)
            equipmentView.with(resources.getString(R.string.fragment_user_class_no_equipment),null)
            findViewById<FlexboxLayout>(R.id.equipmentsContainer)?.addView(equipmentView)
        } else {
            keys.forEachIndexed { index, it ->
                val item = try {
                    equipmentsList?.get(index)
                } catch (e: Exception) {
                    ""
                }

                val equipmentView = TagEquipmentView(context)
                equipmentView.with(item, it)
                findViewById<FlexboxLayout>(R.id.equipmentsContainer)?.addView(equipmentView)
            }
        }
    }
}
