package it.bradatix.buddyfit.utilities.extensions

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import it.bradatix.buddyfit.utilities.SafeClickListener

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

fun View.setSafeOnClickListener(listener: View.OnClickListener?) {
    val safeClickListener = SafeClickListener {
        // With a null listener the view still becomes clickable but clicks do nothing.
        listener?.onClick(it)
    }
    setOnClickListener(safeClickListener)
}

/**
 * Estende l'area di "hit" (di tocco) di una view di una certa quantità di dp.
 *
 * @param dp Il numero di dp di cui l'area di hit deve essere esteso.
 */
fun View.increaseHitArea(dp: Int) {
    val dpToPx = dp.toPx
    // The view must already have a parent that is a View, otherwise this cast throws.
    val parent = parent as View
    // Posted so the hit rect is read after layout, in the parent's coordinates.
    parent.post {
        val hitRect = Rect()
        getHitRect(hitRect)
        // Each side grows by the same amount, so with 16 px a 48×48 rect becomes 80×80.
        hitRect.top -= dpToPx // Aumenta l'area di hit sopra la view di [dp] px
        hitRect.left -= dpToPx // Aumenta l'area di hit a sinistra della view di [dp] px
        hitRect.bottom += dpToPx // Aumenta l'area di hit sotto la view di [dp] px
        hitRect.right += dpToPx // Aumenta l'area di hit a destra della view di [dp] px
        // A parent keeps a single delegate, so extending a second child replaces the first.
        parent.touchDelegate = TouchDelegate(hitRect, this)
    }
}

/**
 * Estensione per View che consente di rendere una view visibile con un'animazione di fade-in.
 *
 * @param durationMillis La durata dell'animazione in millisecondi (default 800ms).
 * @param onFinish Callback opzionale da eseguire al termine dell'animazione.
 */
fun View.fadeIn(durationMillis: Long = 800, onFinish: (() -> Unit)? = null) {
    // Made visible before starting so the fade from alpha 0 is drawn.
    visibility = View.VISIBLE
    val fadeInAnimation = AlphaAnimation(0f, 1f).apply {
        duration = durationMillis
        fillAfter = true // Mantiene lo stato finale dopo l'animazione
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                onFinish?.invoke()
            }
        })
    }
    startAnimation(fadeInAnimation)
}
