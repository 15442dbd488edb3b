package it.bradatix.buddyfit.navigation.classFeedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.base.KeyValue
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The reasons offered for a star rating, as chips: a tap selects or deselects one. [selected] holds
 * the keys of the selected reasons in tap order; new [data] keeps it (the screen clears it).
 */
class FeedbackReasonAdapter(private val context: Context) : RecyclerView.Adapter<FeedbackReasonAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val selected: MutableList<String> = mutableListOf()

    var data: List<KeyValue>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_class_feedback_reason, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reason = data?.getOrNull(position) ?: return
        val button = holder.itemView.findViewById<MaterialButton>(R.id.reason)
        button.text = reason.value
        paint(button, reason.key in selected)
        button.setSafeOnClickListener {
            // a reason without a key can't be sent, so it can't be selected
            val key = reason.key ?: return@setSafeOnClickListener
            if (key in selected) selected.remove(key) else selected.add(key)
            paint(button, key in selected)
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    private fun paint(button: MaterialButton, isSelected: Boolean) {
        button.isSelected = isSelected
        button.backgroundTintList = ContextCompat.getColorStateList(context, if (isSelected) R.color.lightWhite else R.color.gray2a)
        button.setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.gray2a else R.color.lightWhite))
    }
}
