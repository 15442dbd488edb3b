/*
 * Draws the source through a darken colour filter into a new bitmap of the same size, which
 * Picasso uses in place of the source.
 */
package it.bradatix.buddyfit.utilities.layouts.userClass

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import com.squareup.picasso.Transformation

/**
 * Picasso transformation that darkens the image with the given colour (its alpha sets how much).
 */
class ColorFilterDarkenTransformation(private val color: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.DARKEN) }
        Canvas(result).drawBitmap(source, 0f, 0f, paint)
        // Picasso requires the input bitmap to be recycled when a new one is returned.
        source.recycle()
        return result
    }

    /**
     * The key includes the colour, so each colour gets its own cache entry.
     */
    override fun key(): String = "ColorFilterDarkenTransformation($color)"
}
