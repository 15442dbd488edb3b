/*
 * Offers two card designs for a paywall plan under one sealed base class. The base holds the
 * laid-out product, the selection flag and the onStateChanged listener. Each subclass inflates its
 * own layout, fills it in layoutWith from a PaywallProduct and a PaywallBottomSheet.Style, and
 * repaints it in updateStatus. A tap sets the card selected; the base setter then calls the
 * subclass's updateStatus and reports the change with the product. No event is sent before
 * layoutWith has stored a product.
 */
package it.bradatix.buddyfit.navigation.paywall

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.PaywallProduct
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

sealed class OldSubscriptionItemView(context: Context) : ConstraintLayout(context) {

    /**
     * Set by each layoutWith; while it is null, selection changes still repaint the card but are
     * not reported.
     */
    protected var product: PaywallProduct? = null

    /**
     * Only real changes count: setting the same value twice does nothing, so the listener sees
     * each transition once.
     */
    var isItemSelected: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateStatus()
                product?.let {
                    onStateChanged?.invoke(value, it)
                }
            }
        }

    var onStateChanged: ((selected: Boolean, product: PaywallProduct) -> Unit)? = null

    /**
     * Fills the card's views from the product; the style only picks the badge tint.
     */
    abstract fun layoutWith(product: PaywallProduct, style: PaywallBottomSheet.Style)
    /**
     * Applies the selected or unselected look; the isItemSelected setter calls it after the field
     * has changed.
     */
    abstract fun updateStatus()

    class ClassicView(context: Context) : OldSubscriptionItemView(context) {

        init {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.item_old_subscription, this, true)

            // Tapping only ever selects; deselecting is done by setting isItemSelected from
            // outside.
            this.setSafeOnClickListener {
                this.isItemSelected = true
            }
        }

        override fun layoutWith(product: PaywallProduct,  style: PaywallBottomSheet.Style) {
            this.product = product

            // The badge text is set even when it is blank; its visibility is decided a few lines
            // below.
            this.findViewById<TextView>(R.id.topView)?.text = product.freeTrialStringComplete(context)

            // Workouts tints the badge red and Mindfulness tints it green; any other style keeps
            // the drawable's existing tint.
            when (style) {
                PaywallBottomSheet.Style.Workouts -> {
                    findViewById<TextView>(R.id.topView)?.background?.setTint(ResourcesCompat.getColor(resources, R.color.primaryRed, null))
                }
                PaywallBottomSheet.Style.Mindfulness -> {
                    findViewById<TextView>(R.id.topView)?.background?.setTint(ResourcesCompat.getColor(resources, R.color.greenMeditation, null))
                }
                else -> { }
            }

            // top view
            this.findViewById<TextView>(R.id.topView)?.visibility =
                if (!product.freeTrialStringComplete(context).isNullOrBlank()) VISIBLE else INVISIBLE

            // price view
            this.findViewById<TextView>(R.id.priceView)?.text = product.totalString()
            // A product without a price removes the price view entirely with GONE, while a blank
            // badge only becomes INVISIBLE.
            this.findViewById<TextView>(R.id.priceView)?.visibility =
                product.price?.let { VISIBLE } ?: run { GONE }

            // month view
            this.findViewById<TextView>(R.id.monthView)?.text = product.monthString(context)

            // rate view
            val months = product.months
            // A one-month plan shows neither rate nor discount, so both views go; a null month
            // count takes the other branch. For example, months = 12 shows rateString if it is
            // non-blank and always shows monthlyDiscountString.
            if (months != null && months == 1) {
                this.findViewById<TextView>(R.id.rateView)?.visibility = GONE
                this.findViewById<TextView>(R.id.discountView)?.visibility = GONE

            } else {
                this.findViewById<TextView>(R.id.rateView)?.text = product.rateString(context)
                this.findViewById<TextView>(R.id.rateView)?.visibility =
                    if (product.rateString(context).isNullOrBlank()) GONE else VISIBLE

                // discount view
                this.findViewById<TextView>(R.id.discountView)?.visibility = VISIBLE
                this.findViewById<TextView>(R.id.discountView)?.text = product.monthlyDiscountString(context)
            }
        }

        // Recolors the background and all four text views together, using primary when selected
        // and lightWhite otherwise.
        override fun updateStatus() {
            // item background
            findViewById<ConstraintLayout>(R.id.item)?.background = ContextCompat.getDrawable(
                context, if (isItemSelected) R.drawable.subscription_item2_background_selected else R.drawable.subscription_item2_background
            )

            // discount view
            this.findViewById<TextView>(R.id.discountView)?.setTextColor(
                ContextCompat.getColor(context, if (isItemSelected) R.color.primary else R.color.lightWhite)
            )

            // rate view
            this.findViewById<TextView>(R.id.rateView)?.setTextColor(
                ContextCompat.getColor(context, if (isItemSelected) R.color.primary else R.color.lightWhite)
            )

            // price view
            this.findViewById<TextView>(R.id.priceView)?.setTextColor(
                ContextCompat.getColor(context, if (isItemSelected) R.color.primary else R.color.lightWhite)
            )

            // month view
            this.findViewById<TextView>(R.id.monthView)?.setTextColor(
                ContextCompat.getColor(context, if (isItemSelected) R.color.primary else R.color.lightWhite)
            )
        }
    }

    class AlternativeView(context: Context) : OldSubscriptionItemView(context) {

        init {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.item_old_subscription_alternative, this, true)

            this.setSafeOnClickListener {
                this.isItemSelected = true
            }
        }

        override fun layoutWith(product: PaywallProduct, style: PaywallBottomSheet.Style) {
            this.product = product

            // Read once and reused; when it is blank the badge is hidden and its tint is left
            // untouched.
            val topAlternativeText = product.freeTrialStringComplete(context)
            if (topAlternativeText.isNullOrBlank()) {
                this.findViewById<TextView>(R.id.topViewAlternative)?.visibility = INVISIBLE

            } else {
                this.findViewById<TextView>(R.id.topViewAlternative)?.text = topAlternativeText
                this.findViewById<TextView>(R.id.topViewAlternative)?.visibility = VISIBLE

                when (style) {
                    PaywallBottomSheet.Style.Workouts -> {
                        findViewById<TextView>(R.id.topViewAlternative)?.background?.setTint(ResourcesCompat.getColor(resources, R.color.primaryRed, null))
                    }
                    PaywallBottomSheet.Style.Mindfulness -> {
                        findViewById<TextView>(R.id.topViewAlternative)?.background?.setTint(ResourcesCompat.getColor(resources, R.color.greenMeditation, null))
                    }
                    else -> { }
                }
            }

            // price view
            val months = product.months
            // Everything goes into one price line. For one month it is the total followed by the
            // month string, for example "9.99 <month>". Otherwise the rate comes first with the
            // total in brackets, as "<rate> (<total> <month>)".
            if (months != null && months == 1) {
                val total = "${product.totalString()} ${product.monthString(context)}"
                this.findViewById<TextView>(R.id.priceAlternative)?.text = total
                this.findViewById<TextView>(R.id.discountViewAlternative)?.visibility = GONE

            } else {
                val price = "${product.rateString(context)} (${product.totalString()} ${product.monthString(context)})"
                this.findViewById<TextView>(R.id.priceAlternative)?.text = price

                // discount view
                this.findViewById<TextView>(R.id.discountViewAlternative)?.visibility = VISIBLE
                this.findViewById<TextView>(R.id.discountViewAlternative)?.text = product.monthlyDiscountStringAlternative(context)
            }
        }

        /**
         * Repaints only the background and this layout's two text views; the badge keeps its tint.
         */
        override fun updateStatus() {
            // item background
            findViewById<ConstraintLayout>(R.id.itemAlternative)?.background = ContextCompat.getDrawable(
                context, if (isItemSelected) R.drawable.subscription_item2_background_selected else R.drawable.subscription_item2_background
            )

            // discount view
            this.findViewById<TextView>(R.id.discountViewAlternative)?.setTextColor(
                ContextCompat.getColor(context, if (isItemSelected) R.color.primary else R.color.lightWhite)
            )

            // price view
            this.findViewById<TextView>(R.id.priceAlternative)?.setTextColor(
                ContextCompat.getColor(context, if (isItemSelected) R.color.primary else R.color.lightWhite)
            )
        }
    }
}
