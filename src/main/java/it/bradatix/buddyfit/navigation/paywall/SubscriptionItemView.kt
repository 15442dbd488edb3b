/*
 * Shows one paywall subscription option as a row inflated into this ConstraintLayout, filled in
 * from a PaywallProduct and the bottom sheet's style. A tap sets isItemSelected to true. The
 * setter then restyles the row through updateStatus and reports the change through onStateChanged.
 * The callback only fires once layoutWith has stored a product, so layoutWith should run before
 * selection can change.
 */
package it.bradatix.buddyfit.navigation.paywall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.PaywallProduct
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class SubscriptionItemView @JvmOverloads constructor(
    context: Context,
) : ConstraintLayout(context) {
    /**
     * Stays null until layoutWith runs; while it is null, selection changes still restyle the row
     * but skip onStateChanged.
     */
    private var product: PaywallProduct? = null

    var isItemSelected: Boolean = false
        set(value) {
            // Assigning the current value is a no-op, so tapping an already selected row neither
            // restyles it nor calls the callback again.
            if (field != value) {
                field = value
                updateStatus()
                product?.let { product ->
                    onStateChanged?.invoke(value, product)
                }
            }
        }

    /**
     * Receives the new flag and the bound product, and only after an actual change.
     */
    var onStateChanged: ((selected: Boolean, product: PaywallProduct) -> Unit)? = null

    init {
        // Attaching to this view is what lets the later findViewById calls find the row's
        // children.
        LayoutInflater.from(context).inflate(R.layout.item_subscription, this, true)
        // Taps can only select the row; clearing it requires outside code to assign false.
        this.setSafeOnClickListener {
            this.isItemSelected = true
        }
    }

    fun layoutWith(
        product: PaywallProduct,
        style: PaywallBottomSheet.Style,
    ) {
        this.product = product
        // Mindfulness style tints the discount badge with the meditation green; every other style
        // uses primaryRed.
        val primaryColor =
            when (style) {
                PaywallBottomSheet.Style.Mindfulness -> R.color.greenMeditation
                else -> R.color.primaryRed
            }
        if (product.getDiscountString(context).isNotBlank()) {
            findViewById<TextView>(R.id.topView)?.visibility = VISIBLE
            findViewById<TextView>(R.id.topView)?.text = product.getDiscountString(context)
            findViewById<TextView>(R.id.topView)?.background?.setTint(
                ResourcesCompat.getColor(
                    resources,
                    primaryColor,
                    null,
                ),
            )
        } else {
            // INVISIBLE rather than GONE, so a row without a discount keeps the badge's space and
            // stays aligned with rows that have one.
            findViewById<TextView>(R.id.topView)?.visibility = INVISIBLE
        }
        // Only 12, 6, 3 and 1 months have their own label; any other count, such as 24, falls back
        // to the generic subscription string.
        val monthsString =
            resources.getString(
                when (product.months) {
                    12 -> R.string.paywall_item_1_year
                    6 -> R.string.paywall_item_6_months
                    3 -> R.string.paywall_item_3_months
                    1 -> R.string.paywall_item_1_month
                    else -> R.string.subscription_generic
                },
            )

        // With a positive trial, such as 7 days, the first row shows the HTML trial text and the
        // duration moves to secondRowFirstItem with a separator. With zero, a negative value or
        // null, the duration goes in the first row and secondRowFirstItem is not written here.
        product.trialDays?.let { tDays ->
            if (tDays > 0) {
                val trialDaysText =
                    resources.getString(
                        if (style == PaywallBottomSheet.Style.Mindfulness) {
                            R.string.paywall_item_trial_period_mindfulness
                        } else {
                            R.string.paywall_item_trial_period
                        },
                        tDays.toString(),
                    )

                findViewById<TextView>(R.id.firstRow).setHtmlText(trialDaysText)
                findViewById<TextView>(R.id.secondRowFirstItem).text = "$monthsString · "
            } else {
                findViewById<TextView>(R.id.firstRow).text = monthsString
            }
        } ?: run {
            findViewById<TextView>(R.id.firstRow).text = monthsString
        }
        // The monthly price is written in every case, trial or not.
        findViewById<TextView>(R.id.secondRowSecondItem).run {
            text = product.getPriceForMonthString(context)
        }
    }

    /**
     * Only the isItemSelected setter calls this, so a freshly laid out row keeps the layout's own
     * background and colors until its first selection change.
     */
    private fun updateStatus() {
        findViewById<ConstraintLayout>(R.id.item)?.background =
            ContextCompat.getDrawable(
                context,
                if (isItemSelected) {
                    R.drawable.subscription_item2_background_selected
                } else {
                    R.drawable.subscription_item2_background
                },
            )
        val textColor =
            if (isItemSelected) {
                R.color.primary
            } else {
                R.color.lightWhite
            }
        // Only the first row and secondRowFirstItem change color; the price and the badge keep
        // theirs.
        findViewById<TextView>(R.id.firstRow).setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        findViewById<TextView>(R.id.secondRowFirstItem).setTextColor(ResourcesCompat.getColor(resources, textColor, null))
    }
}
