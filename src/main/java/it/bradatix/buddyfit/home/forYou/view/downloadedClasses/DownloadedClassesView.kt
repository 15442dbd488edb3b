/*
 * Rebuilds the list of downloaded classes on each with call. It clears the container, drops null
 * entries, inflates one row per class, and shows the empty message only when no class remains.
 * Each row has two tap targets: the name, which goes to onClick, and a delete button, which goes
 * to onDelete.
 */
package it.bradatix.buddyfit.home.forYou.view.downloadedClasses

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The classes downloaded for offline use: tapping one hands it to onClick (play), its delete
 * button hands it to onDelete. With none, an empty card hands null to onClick (find classes).
 */
class DownloadedClassesView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_downloaded_classes, this, true)
    }

    fun with(workouts: List<BuddyfitClass?>, onClick: (BuddyfitClass?) -> Unit, onDelete: (BuddyfitClass) -> Unit) {
        val container = findViewById<LinearLayout>(R.id.downloadedClassesContainer)
        container.removeAllViews()
        // Nulls are removed before the empty check, so a list holding only nulls shows the empty
        // message.
        val saved = workouts.filterNotNull()
        findViewById<TextView>(R.id.noDownloadedClasses).apply {
            visibility = if (saved.isEmpty()) View.VISIBLE else View.GONE
            // This listener is attached even while the message is hidden. onClick receives null
            // here, which the receiver has to tell apart from a real class.
            setSafeOnClickListener { onClick(null) }
        }
        saved.forEach { workout ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_for_you_downloaded_class, container, false)
            row.findViewById<TextView>(R.id.downloadedClassName).apply {
                text = workout.attributes?.name
                setSafeOnClickListener { onClick(workout) }
            }
            row.findViewById<MaterialButton>(R.id.downloadedClassDelete).setSafeOnClickListener { onDelete(workout) }
            container.addView(row)
        }
    }
}
