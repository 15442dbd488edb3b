package it.bradatix.buddyfit.utilities.extensions

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.BlurTransformation

/**
 * Each loader clears the image when the url is null or blank, so a recycled view does not keep the
 * previous picture.
 */
fun ImageView.setImageWithUrl(url: String?) {
    if (url.isNullOrBlank()) {
        Picasso.get().cancelRequest(this)
        setImageDrawable(null)
        return
    }
    Picasso.get().load(url).into(this)
}

/**
 * Scaled to fill the view, cropping what overflows.
 */
fun ImageView.setCroppedImageWithUrl(url: String?) {
    if (url.isNullOrBlank()) {
        Picasso.get().cancelRequest(this)
        setImageDrawable(null)
        return
    }
    Picasso.get().load(url).fit().centerCrop().into(this)
}

/**
 * Scaled to fit inside the view, whole (for logos).
 */
fun ImageView.setImage(url: String?) {
    if (url.isNullOrBlank()) {
        Picasso.get().cancelRequest(this)
        setImageDrawable(null)
        return
    }
    Picasso.get().load(url).fit().centerInside().into(this)
}

/**
 * Cropped to fill the view and blurred (radius up to 25 with RenderScript, sampling shrinks the
 * picture first).
 */
fun ImageView.setBlurredImageWithUrl(url: String?, radius: Int = 25, sampling: Int = 1) {
    if (url.isNullOrBlank()) {
        Picasso.get().cancelRequest(this)
        setImageDrawable(null)
        return
    }
    Picasso.get()
        .load(url)
        .fit()
        .centerCrop()
        .transform(BlurTransformation(context, radius, sampling))
        .into(this)
}

/**
 * Blurs the picture the view shows now (a bitmap set with setImageURI or setImageBitmap); other
 * drawables are left as they are.
 */
fun ImageView.blur() {
    val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return
    // The transformation recycles its source, so it gets a copy.
    val source = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true) ?: return
    setImageBitmap(BlurTransformation(context, 25, 1).transform(source))
}
