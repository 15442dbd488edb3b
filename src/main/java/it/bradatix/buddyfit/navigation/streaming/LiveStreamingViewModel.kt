package it.bradatix.buddyfit.navigation.streaming

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.Reaction
import it.bradatix.buddyfit.models.StreamingMessage
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.streaming.view.LiveStreamingVideoView

import javax.inject.Inject

/**
 * State of the live screen that outlives a rotation: the class and its stream, cast and collapse
 * flags, the video state, and the chat (messages, unread count) and reactions. The chat helper
 * calls the add functions on the main thread, one message or reaction at a time, so each is set
 * at once and none is lost to a later one.
 */
@HiltViewModel
class LiveStreamingViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    val videoUri = MutableLiveData<String?>()
    val buddyfitClass = MutableLiveData<BuddyfitClass>()
    val isCast = MutableLiveData<Boolean>()
    val isCollapsed = MutableLiveData<Boolean>()
    val state = MutableLiveData<LiveStreamingVideoView.Companion.State>()

    val messages = MutableLiveData<List<StreamingMessage>>()
    val lastMessage = MutableLiveData<StreamingMessage>()
    val messagesCount = MutableLiveData<Long?>()

    val reactions = MutableLiveData<List<Reaction>>()
    val lastReaction = MutableLiveData<Reaction>()

    /** Set by onDestroy on a rotation, so the recreated screen does not track a second start. */
    var isChangingConfiguration = false

    fun addAllMessages(messages: List<StreamingMessage>) {
        this.messages.postValue(messages)
    }

    fun addMessage(message: StreamingMessage) {
        lastMessage.value = message
    }

    fun addAllReactions(reactions: List<Reaction>) {
        this.reactions.postValue(reactions)
    }

    fun addReaction(reaction: Reaction) {
        lastReaction.value = reaction
    }
}
