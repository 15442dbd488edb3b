package it.bradatix.buddyfit.navigation.streaming

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.JsonObject

import it.bradatix.buddyfit.BuildConfig
import it.bradatix.buddyfit.models.Reaction
import it.bradatix.buddyfit.models.StreamingMessage
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.utilities.extensions.log

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The live class chat: one channel per class on the chat service (the chat routes of the backend,
 * chat/{classId}/...), where the user is known by id. After init it delivers the channel's history
 * and reactions once, then polls every [POLL_MILLIS]: messages not seen before arrive one by one,
 * messages that disappeared are reported deleted (by their time token), new reactions arrive one
 * by one. Requests run one at a time, in order, on a worker thread; callbacks run on the main
 * thread. Failures go to the log only: the class goes on without chat.
 */
class ChatHelper {

    companion object {
        private const val POLL_MILLIS = 2000L
        private const val LOG_TAG = "chat"
    }

    private val baseUrl: String = System.getProperty("buddyfit.api.url") ?: BuildConfig.API_URL
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var worker: ExecutorService? = null

    private var channel: String? = null
    private var uuid: String? = null
    private val knownTokens = linkedSetOf<Long>()
    private var reactionsSeen = 0

    private var onAllMessageReceived: ((List<StreamingMessage>) -> Unit)? = null
    private var onMessageReceived: ((StreamingMessage) -> Unit)? = null
    private var onAllReactionReceived: ((List<Reaction>) -> Unit)? = null
    private var onReactionReceived: ((Reaction) -> Unit)? = null
    private var onMessageCount: ((Long?) -> Unit)? = null
    private var onMessageDelete: ((Long) -> Unit)? = null

    private val poll = object : Runnable {
        override fun run() {
            request { fetchNew() }
            mainHandler.postDelayed(this, POLL_MILLIS)
        }
    }

    fun setOnAllMessageReceived(listener: (List<StreamingMessage>) -> Unit) { onAllMessageReceived = listener }
    fun setOnMessageReceived(listener: (StreamingMessage) -> Unit) { onMessageReceived = listener }
    fun setOnAllReactionReceived(listener: (List<Reaction>) -> Unit) { onAllReactionReceived = listener }
    fun setOnReactionReceived(listener: (Reaction) -> Unit) { onReactionReceived = listener }
    fun setOnMessageCount(listener: (Long?) -> Unit) { onMessageCount = listener }
    fun setOnMessageDelete(listener: (Long) -> Unit) { onMessageDelete = listener }

    /**
     * Joins the class channel as [user]. With [readUntil] (a time token) the messages up to it are
     * marked read first; null keeps the read mark the chat service has for the user.
     */
    fun init(buddyfitClass: BuddyfitClass, user: User, readUntil: Long?) {
        close()
        channel = buddyfitClass._id ?: return
        uuid = user._id ?: return
        worker = Executors.newSingleThreadExecutor()
        readUntil?.let { token -> request { post("read", obj("timeToken" to token)) } }
        request {
            val messages = messages()
            val reactions = reactions()
            knownTokens.clear()
            knownTokens.addAll(messages.mapNotNull { it.timeToken })
            reactionsSeen = reactions.size
            main {
                onAllMessageReceived?.invoke(messages)
                onAllReactionReceived?.invoke(reactions)
            }
        }
        countMessage()
        mainHandler.postDelayed(poll, POLL_MILLIS)
    }

    fun sendMessage(message: String) {
        request {
            post("messages", obj("message" to message))
            // the channel echoes the message back, as it does to every member
            fetchNew()
        }
    }

    fun sendReaction(reaction: Reaction) {
        request {
            post("reactions", obj("icon" to reaction.icon, "index" to reaction.index))
            fetchNew()
        }
    }

    /** Marks every message received so far as read. */
    fun setRead() {
        request { knownTokens.maxOrNull()?.let { post("read", obj("timeToken" to it)) } }
    }

    /** Asks the chat service how many messages of others came after the read mark. */
    fun countMessage() {
        request {
            val count = get("unread").get("count")?.asLong
            main { onMessageCount?.invoke(count) }
        }
    }

    fun close() {
        mainHandler.removeCallbacks(poll)
        worker?.shutdownNow()
        worker = null
    }

    // ---- service calls (worker thread) ----

    private fun fetchNew() {
        val messages = messages()
        val tokens = messages.mapNotNull { it.timeToken }.toSet()
        val deleted = knownTokens.filter { it !in tokens }
        val fresh = messages.filter { it.timeToken != null && it.timeToken !in knownTokens }
        knownTokens.removeAll(deleted.toSet())
        knownTokens.addAll(fresh.mapNotNull { it.timeToken })
        val reactions = reactions()
        val newReactions = reactions.drop(reactionsSeen)
        reactionsSeen = reactions.size
        main {
            deleted.forEach { onMessageDelete?.invoke(it) }
            fresh.forEach { onMessageReceived?.invoke(it) }
            newReactions.forEach { onReactionReceived?.invoke(it) }
        }
    }

    private fun messages(): List<StreamingMessage> =
        get("messages").getAsJsonArray("data")?.map { gson.fromJson(it, StreamingMessage::class.java) }.orEmpty()

    private fun reactions(): List<Reaction> =
        get("reactions").getAsJsonArray("data")?.map { gson.fromJson(it, Reaction::class.java) }.orEmpty()

    private fun url(path: String) = "${baseUrl}chat/$channel/$path".toHttpUrl().newBuilder().addQueryParameter("uuid", uuid).build()

    private fun get(path: String): JsonObject = call(Request.Builder().url(url(path)).build())

    private fun post(path: String, body: JsonObject): JsonObject =
        call(Request.Builder().url(url(path)).post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build())

    private fun call(request: Request): JsonObject = client.newCall(request).execute().use { response ->
        val text = response.body?.string().orEmpty()
        if (!response.isSuccessful) throw IllegalStateException("${request.method} ${request.url.encodedPath}: ${response.code} $text")
        gson.fromJson(text, JsonObject::class.java) ?: JsonObject()
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun request(block: () -> Unit) {
        try {
            worker?.execute {
                try {
                    block()
                } catch (e: Exception) {
                    log(e.message, LOG_TAG)
                }
            }
        } catch (e: java.util.concurrent.RejectedExecutionException) {
            // closed meanwhile
        }
    }

    private fun main(block: () -> Unit) {
        // nothing reaches the screen once the chat is closed
        mainHandler.post { if (worker != null) block() }
    }
}
