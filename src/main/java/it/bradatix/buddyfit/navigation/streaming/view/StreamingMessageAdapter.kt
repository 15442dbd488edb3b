/*
 * Feeds a RecyclerView with chat messages followed by one extra trailing row of three suggested
 * replies. Positions below messages.size bind a StreamingMessage into a StreamingMessageView,
 * while the position equal to messages.size fills three buttons with random suggestion strings for
 * the current streaming phase and language. Tapping a suggestion sends its text through the
 * callback built by setOnSendMessage, which also rebinds the suggestion row so a new random set
 * appears. Changing the phase rebinds that row, while setLang only takes effect at its next bind.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.StreamingMessage
import it.bradatix.buddyfit.navigation.streaming.LiveStreamingActivity
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class StreamingMessageAdapter: RecyclerView.Adapter<StreamingMessageAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * The suggestion row sits after these entries, so its adapter position is always
     * messages.size.
     */
    private val messages: MutableList<StreamingMessage> = mutableListOf()
    private var onSendMessage: ((String) -> Unit)? = null
    /**
     * When this is null, the suggestion row is bound as GONE.
     */
    private var streamingPhase: LiveStreamingActivity.StreamingPhase? = null
    /**
     * Stores the raw language code, which onBindViewHolder maps to a resource suffix; setting it
     * does not trigger a rebind.
     */
    private var lang: String? = null

    /**
     * The viewType is a layout resource id returned by getItemViewType, so it can be inflated
     * directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    // The last position holds the row of chat suggestions
    override fun getItemViewType(position: Int): Int =
        if (position < messages.size) R.layout.item_streaming_message_component else R.layout.item_streaming_message_suggestions

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == messages.size) {
            // The three suggestion numbers come from the first three entries of a shuffle of 1..8,
            // so they are always distinct. For example, [5, 2, 7, ...] during Workout gives
            // workout_5, workout_2 and workout_7.
            val randomList = (1..8).toList().shuffled()
            val string1 = when (streamingPhase) {
                LiveStreamingActivity.StreamingPhase.WarmUp -> "chat_suggestions_warm_up_${randomList[0]}"
                LiveStreamingActivity.StreamingPhase.Workout -> "chat_suggestions_workout_${randomList[0]}"
                LiveStreamingActivity.StreamingPhase.CoolDown -> "chat_suggestions_cool_down_${randomList[0]}"
                else -> null
            }
            if (string1 == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE
            // Maps "pt_BR" to "_br", and any other or null code to "_en". For example, Workout,
            // number 3 and language "es" give the resource name chat_suggestions_workout_3_es.
            val lang = when(lang) {
                "it" -> "_it"
                "es" -> "_es"
                "pt_BR" -> "_br"
                else -> "_en"
            }
            // Looks up the string resource id by the composed name at runtime, in the app's own
            // package.
            val resourceId1 = holder.itemView.resources.getIdentifier(string1 + lang, "string", holder.itemView.context.packageName)
            holder.itemView.findViewById<MaterialButton>(R.id.suggestions1).text = holder.itemView.resources.getString(resourceId1)
            holder.itemView.findViewById<MaterialButton>(R.id.suggestions1).setSafeOnClickListener {
                // Reads the button's text when it is clicked, so the message sent is exactly the
                // text shown.
                onSendMessage?.let { it(holder.itemView.findViewById<MaterialButton>(R.id.suggestions1).text.toString()) }
            }

            val string2 = when (streamingPhase) {
                LiveStreamingActivity.StreamingPhase.WarmUp -> "chat_suggestions_warm_up_${randomList[1]}"
                LiveStreamingActivity.StreamingPhase.Workout -> "chat_suggestions_workout_${randomList[1]}"
                LiveStreamingActivity.StreamingPhase.CoolDown -> "chat_suggestions_cool_down_${randomList[1]}"
                else -> null
            }
            if (string2 == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            val resourceId2 = holder.itemView.resources.getIdentifier(string2 + lang, "string", holder.itemView.context.packageName)
            holder.itemView.findViewById<MaterialButton>(R.id.suggestions2).text = holder.itemView.resources.getString(resourceId2)
            holder.itemView.findViewById<MaterialButton>(R.id.suggestions2).setSafeOnClickListener {
                onSendMessage?.let { it(holder.itemView.findViewById<MaterialButton>(R.id.suggestions2).text.toString()) }
            }

            val string3 = when (streamingPhase) {
                LiveStreamingActivity.StreamingPhase.WarmUp -> "chat_suggestions_warm_up_${randomList[2]}"
                LiveStreamingActivity.StreamingPhase.Workout -> "chat_suggestions_workout_${randomList[2]}"
                LiveStreamingActivity.StreamingPhase.CoolDown -> "chat_suggestions_cool_down_${randomList[2]}"
                else -> null
            }
            if (string3 == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            val resourceId3 = holder.itemView.resources.getIdentifier(string3 + lang, "string", holder.itemView.context.packageName)
            holder.itemView.findViewById<MaterialButton>(R.id.suggestions3).text = holder.itemView.resources.getString(resourceId3)
            holder.itemView.findViewById<MaterialButton>(R.id.suggestions3).setSafeOnClickListener {
                onSendMessage?.let { it(holder.itemView.findViewById<MaterialButton>(R.id.suggestions3).text.toString()) }
            }
        } else {
            (holder.itemView as? StreamingMessageView)?.streamingMessage = messages[position]
        }
    }

    /**
     * Adds one for the suggestion row, so an empty message list still gives one item.
     */
    override fun getItemCount(): Int = messages.size + 1

    /**
     * Replaces the whole list and rebinds every row, including the suggestion row.
     */
    fun addAllMessages(messages: List<StreamingMessage>) {
        this.messages.clear()
        this.messages.addAll(messages)
        notifyDataSetChanged()
    }

    fun setOnSendMessage(onSendMessage: ((String) -> Unit)?) {
        // The stored wrapper first rebinds the suggestion row, which reshuffles the suggestions,
        // and then forwards the text. Even a null argument installs this wrapper, so the refresh
        // still happens.
        this.onSendMessage = { string ->
            notifyItemChanged(messages.size)
            onSendMessage?.let { it(string) }
        }
    }

    fun setStreamingPhase(streamingPhase: LiveStreamingActivity.StreamingPhase?) {
        this.streamingPhase = streamingPhase
        // Rebinds only the suggestion row, because only that row depends on the phase.
        notifyItemChanged(messages.size)
    }

    fun setLang(lang: String) {
        this.lang = lang
    }

    fun addMessage(message: StreamingMessage) {
        messages.add(message)
        // The new message takes the old suggestion-row position, and the suggestion row moves down
        // one place.
        notifyItemInserted(messages.lastIndex)
    }

    fun removeMessage(timeToken: Long) {
        // The index is found on the calling thread, and the removal then runs through
        // runOnUiThread. A timeToken with no match gives -1, and nothing happens.
        val index = messages.indexOfFirst { it.timeToken == timeToken }
        if (index >= 0) {
            ThreadUtils.runOnUiThread {
                messages.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }
}
