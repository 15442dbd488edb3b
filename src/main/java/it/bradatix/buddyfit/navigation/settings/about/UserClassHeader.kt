/*
 * Collapsing header view that shows a title, intro text and a background picture, and morphs
 * between a full and a compact form as the caller reports a scroll offset. The caller fills it
 * with layoutWith or addImage, which both load the same picture twice: sharp into one image view,
 * and blurred and darkened into a stacked second view. updateLayout turns the offset into an
 * expansion fraction between 1 and 0. That fraction fades in the blurred copy and slides and fades
 * the regular header. Once the fraction crosses 0.65, setCompactHeaderVisible fades the compact
 * header in or out with an animation.
 */
package it.bradatix.buddyfit.navigation.settings.about

import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.toPx
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.layouts.userClass.ColorFilterDarkenTransformation
import jp.wasabeef.picasso.transformations.BlurTransformation

class UserClassHeader : ConstraintLayout {
    private var animator: ObjectAnimator? = null
    private var isCompactHeaderVisible: Boolean = false
    /**
     * Heights in pixels between which the header collapses; their difference (228dp) is the range
     * over which updateLayout's fraction runs from 1 down to 0.
     */
    private var compactSize = 64.toPx
    private var fullSize = 292.toPx

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_user_class_header, this, true)
        findViewById<TextView>(R.id.regularSizeCategory)?.visibility = View.GONE
        findViewById<TextView>(R.id.regularSizeSubTitle)?.visibility = View.GONE
        // Starts hidden so the compact header appears only once updateLayout reports enough
        // collapse; changeCompactHeaderAlpha later animates from this current alpha.
        findViewById<ConstraintLayout>(R.id.header_compact).alpha = 0f
    }

    private fun setCompactHeaderVisible(value: Boolean) {
        // Animates only on a real change, so repeated scroll updates on the same side of the
        // threshold don't restart the fade.
        if (value != isCompactHeaderVisible) {
            isCompactHeaderVisible = value
            changeCompactHeaderAlpha()
        }
    }

    fun layoutWith(imageUrl: String?, smallIntroText: String?, viewTitle: String?) {
        if(!imageUrl.isNullOrEmpty()) {
            Picasso.get().load(imageUrl)
                .fit()
                .centerCrop()
                .into(findViewById<ImageView>(R.id.header_image))
            // The second load blurs the same picture and darkens it with black at alpha 150 of
            // 255; updateLayout fades this copy in as the header collapses.
            Picasso.get().load(imageUrl)
                .transform(
                    listOf(
                        BlurTransformation(context, 25, 1),
                        ColorFilterDarkenTransformation(
                            ColorUtils.setAlphaComponent(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black
                                ), 150
                            )
                        )
                    )
                )
                .fit()
                .centerCrop()
                .into(findViewById<ImageView>(R.id.header_image_blurred))
        }

        findViewById<TextView>(R.id.regularSizeTitle).text = viewTitle
        findViewById<TextView>(R.id.compactSizeTitle).text = viewTitle
        findViewById<TextView>(R.id.regularSizeIntroTextView).text = smallIntroText
        findViewById<RelativeLayout>(R.id.trainerLayout)?.visibility = View.GONE
    }

    /**
     * Same double load as layoutWith, but from a drawable resource id, and without touching the
     * texts.
     */
    fun addImage(drawable: Int) {
        Picasso.get().load(drawable)
            .fit()
            .centerCrop()
            .into(findViewById<ImageView>(R.id.header_image))
        Picasso.get().load(drawable)
            .transform(
                listOf(
                    BlurTransformation(context, 25, 1),
                    ColorFilterDarkenTransformation(
                        ColorUtils.setAlphaComponent(
                            ContextCompat.getColor(
                                context,
                                R.color.black
                            ), 150
                        )
                    )
                )
            )
            .fit()
            .centerCrop()
            .into(findViewById<ImageView>(R.id.header_image_blurred))
    }

    fun updateLayout(value: Int) {
        // Remaining header height, never below compactSize. With sizes in dp, value 114 gives
        // 292-114 = 178, and any value from 228 up gives 64; the fraction below then is
        // (178-64)/228 = 0.5, and value 0 is taken directly as fully expanded.
        val finalValue = (fullSize - value).coerceAtLeast(compactSize)
        // 1 when fully expanded, 0 when collapsed to the compact size
        val translationY: Float =
            if (value != 0) {
                (finalValue - compactSize).toFloat() / (fullSize - compactSize)
            } else {
                1f
            }

        // The compact header shows below 0.65, so at 0.5 it is visible; it hides again once the
        // fraction is 0.65 or more.
        setCompactHeaderVisible(translationY < 0.65)

        log(translationY.toString())

        // At 0.5 the blurred copy has alpha 0.5, the regular header moves up by 80dp, and its
        // alpha is 2*0.5-1 = 0, so the regular header is fully faded by the halfway point.
        findViewById<ImageView>(R.id.header_image_blurred).alpha = 1f - translationY
        findViewById<ConstraintLayout>(R.id.header_regular).translationY =
            (-160).toPx * (1f - translationY)
        findViewById<ConstraintLayout>(R.id.header_regular).alpha = translationY * 2 - 1

    }

    private fun changeCompactHeaderAlpha() {
        // Starting from the current alpha lets a reversal in mid-fade continue from where it is
        // instead of jumping to 0 or 1.
        val alpha = findViewById<ConstraintLayout>(R.id.header_compact).alpha
        val finalAlpha = if (isCompactHeaderVisible) 1f else 0f
        animator = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.header_compact),
            "alpha",
            alpha,
            finalAlpha
        )

        // The fade lasts 200 ms and decelerates toward its end value.
        animator?.duration = 200

        animator?.setEvaluator(FloatEvaluator())

        animator?.interpolator = DecelerateInterpolator(2.0f)

        animator?.addUpdateListener { valueAnimator ->
            findViewById<ConstraintLayout>(R.id.header_compact).alpha =
                valueAnimator.animatedValue as Float
        }

        animator?.start()
    }
}
