package it.bradatix.buddyfit.utilities.video

import android.content.Context
import android.net.Uri

import java.io.File

/**
 * Where the player reads a video from: a copy kept in the app's cache (cache/video/<last path
 * segment>) when there is one, otherwise the remote address itself.
 */
class VideoProxy(private val context: Context) {

    fun getUri(url: String): Uri {
        val name = Uri.parse(url).lastPathSegment
        val cached = name?.let { File(File(context.cacheDir, "video"), it) }
        return if (cached?.isFile == true) Uri.fromFile(cached) else Uri.parse(url)
    }
}
