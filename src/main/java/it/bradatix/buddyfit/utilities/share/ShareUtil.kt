package it.bradatix.buddyfit.utilities.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import it.bradatix.buddyfit.R

import java.io.File
import java.io.FileOutputStream

/**
 * Shares what a screen shows: a view is drawn into a PNG in the cache dir, handed out through the
 * app's FileProvider ("<package>.provider") and given to the system share sheet or to Instagram stories.
 */
object ShareUtil {

    /** Draws [view] into a cache file named after it; [withBackground] paints the app's background behind it first. */
    fun getImageUriFromView(view: View, context: Context, withBackground: Boolean = false): Uri {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (withBackground) canvas.drawColor(ContextCompat.getColor(context, R.color.gray1d))
        view.draw(canvas)
        val file = File(context.cacheDir, "share_${view.id}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file)
    }

    /** The card as an image in the share sheet; with [withBackground] false it goes exactly as displayed. */
    fun shareNative(view: View, fragment: Fragment, withBackground: Boolean = true) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, getImageUriFromView(view, fragment.requireContext(), withBackground))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(Intent.createChooser(intent, null))
    }

    fun shareNative(text: String, fragment: Fragment) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        fragment.startActivity(Intent.createChooser(intent, null))
    }

    /** The background as the story's image and the card as its sticker; nothing starts without Instagram. */
    fun shareInstagramStories(background: View, content: View, fragment: Fragment) {
        val context = fragment.requireContext()
        val sticker = getImageUriFromView(content, context)
        val intent = Intent("com.instagram.share.ADD_TO_STORY")
            .putExtra("source_application", context.getString(R.string.facebook_app_id))
            .setDataAndType(getImageUriFromView(background, context), "image/png")
            .putExtra("interactive_asset_uri", sticker)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.grantUriPermission("com.instagram.android", sticker, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (context.packageManager.resolveActivity(intent, 0) != null) fragment.startActivity(intent)
    }
}
