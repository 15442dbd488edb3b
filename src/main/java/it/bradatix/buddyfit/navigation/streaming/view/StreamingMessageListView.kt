/*
 * Hosts the live chat panel: a RecyclerView driven by StreamingMessageAdapter, a short-lived
 * preview of the newest message, a message-count badge and an icon that asks to leave fullscreen.
 * Messages, phase and language go straight through to the adapter. onSendMessage must be assigned
 * before addAllMessages, because that is the only place it is handed to the adapter. Each new
 * message shows the preview card and schedules it to be hidden one second later on the main
 * thread.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.StreamingMessage
import it.bradatix.buddyfit.navigation.streaming.LiveStreamingActivity
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class StreamingMessageListView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    var onSendMessage: ((String) -> Unit)? = null
    var onSetFullscreen: ((Boolean) -> Unit)? = null
    /**
     * Bound to the main looper, so the hiding runnable changes views on the UI thread.
     */
    private val lastMessageHandler = Handler(Looper.getMainLooper())
    private val lastMessageRunnable = Runnable {
        findViewById<CardView>(R.id.streamingLastMessageCard)?.visibility = View.GONE
        findViewById<StreamingMessageView>(R.id.streamingLastMessage)?.visibility = View.GONE
    }
    private val adapter = StreamingMessageAdapter()
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    init {
        LayoutInflater.from(context).inflate(R.layout.item_streaming_message_list, this, true)

        findViewById<RecyclerView>(R.id.messagesRecycler)?.adapter = adapter
        findViewById<RecyclerView>(R.id.messagesRecycler)?.layoutManager = layoutManager
        // Overscroll is set up only when the recycler exists in the inflated layout.
        if (findViewById<RecyclerView>(R.id.messagesRecycler)?.layoutManager != null)
            OverScrollDecoratorHelper.setUpOverScroll(findViewById(R.id.messagesRecycler), OverScrollDecoratorHelper.ORIENTATION_VERTICAL)

        findViewById<ImageView>(R.id.streamingMessageIcon)?.setSafeOnClickListener {
            // The icon always reports false, meaning it only ever requests leaving fullscreen.
            onSetFullscreen?.let { it(false) }
        }
    }

    fun addAllMessages(messages: List<StreamingMessage>) {
        // Captures onSendMessage as it is now, so a later assignment is not seen until the next
        // addAllMessages.
        adapter.setOnSendMessage(onSendMessage)
        adapter.addAllMessages(messages)
        scrollToEnd()
    }

    fun addMessage(message: StreamingMessage) {
        adapter.addMessage(message)
        scrollToEnd()
        findViewById<CardView>(R.id.streamingLastMessageCard)?.visibility = View.VISIBLE
        findViewById<StreamingMessageView>(R.id.streamingLastMessage)?.visibility = View.VISIBLE
        // A tap hides the preview before the timer does.
        findViewById<CardView>(R.id.streamingLastMessageCard)?.setSafeOnClickListener {
            findViewById<CardView>(R.id.streamingLastMessageCard)?.visibility = View.GONE
            findViewById<StreamingMessageView>(R.id.streamingLastMessage)?.visibility = View.GONE
        }

        // Clears any pending hide so that each message restarts the 1000 ms timer. For example,
        // with two messages 600 ms apart, the preview hides 1000 ms after the second one.
        lastMessageHandler.removeCallbacksAndMessages(null)
        lastMessageHandler.postDelayed(lastMessageRunnable, 1_000)
        // Sets the preview to leave out the date before the message is assigned to it.
        findViewById<StreamingMessageView>(R.id.streamingLastMessage)?.hasDate = false
        findViewById<StreamingMessageView>(R.id.streamingLastMessage)?.streamingMessage = message
    }

    fun removeMessage(timeToken: Long) {
        adapter.removeMessage(timeToken)
    }

    fun setStreamingPhase(streamingPhase: LiveStreamingActivity.StreamingPhase?) {
        adapter.setStreamingPhase(streamingPhase)
    }

    fun setLang(lang: String) {
        adapter.setLang(lang)
    }

    fun updateCount(count: Long?) {
        // A null or zero count hides the badge.
        findViewById<TextView>(R.id.streamingMessageCount)?.visibility = if (count != null && count > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.streamingMessageCount)?.text = count?.toString()
    }

    fun updateKeyboardState(isOpen: Boolean) {
        // Uses 8 dp of vertical padding while the keyboard is open and 24 dp while it is closed,
        // and hides the gradient while the keyboard is open.
        findViewById<RecyclerView>(R.id.messagesRecycler)?.setPadding(0, if (isOpen) 8.toPx else 24.toPx, 0, if (isOpen) 8.toPx else 24.toPx)
        findViewById<ImageView>(R.id.messagesGradient)?.visibility = if (isOpen) View.GONE else View.VISIBLE
        scrollToEnd()
    }

    private fun scrollToEnd() {
        // The count includes the suggestion row, so 3 messages give a size of 4.
        val size = adapter.itemCount
        // For example, 4 messages give a size of 5, so the list scrolls to position 4 (the
        // suggestion row) and stackFromEnd is false. With 3 messages the size is 4, so the list
        // does not scroll and stackFromEnd keeps the few rows anchored at the bottom.
        if (size > 4)
            findViewById<RecyclerView>(R.id.messagesRecycler)?.smoothScrollToPosition(if (size > 0) size - 1 else 0)
        layoutManager.stackFromEnd = size <= 4
    }

}
