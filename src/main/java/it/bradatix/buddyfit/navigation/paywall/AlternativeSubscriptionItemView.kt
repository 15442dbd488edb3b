/*
 * Shows one selectable paywall plan as a card. It inflates its layout, then fills a discount badge
 * and an HTML plan label from a PaywallProduct, and restyles itself whenever its selection flag
 * changes. Tapping the card can only set it selected, so clearing the flag is left to the code
 * that holds the card. Each real change of the flag is reported through onStateChanged, together
 * with the product passed to layoutWith.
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
import it.bradatix.buddyfit.utilities.extensions.setTextHtml

class AlternativeSubscriptionItemView(context: Context) : ConstraintLayout(context) {

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.item_subscription_alternative, this, true)

        // A tap can only select the card; deselecting it requires setting isItemSelected from
        // outside.
        this.setSafeOnClickListener {
            this.isItemSelected = true
        }
    }

    private var product: PaywallProduct? = null

    /**
     * Acts only on an actual change: it repaints through updateStatus and then notifies the
     * listener, but the listener is skipped while no product has been laid out yet.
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
     * Keeps the product so that later selection changes can be reported with it.
     */
    fun layoutWith(product: PaywallProduct) {
        this.product = product

        // A blank discount hides the badge with INVISIBLE rather than GONE, so the card keeps the
        // space for it.
        if (product.getDiscountString(context).isNotBlank()) {
            findViewById<TextView>(R.id.topView)?.visibility = VISIBLE
            findViewById<TextView>(R.id.topView)?.text = product.getDiscountString(context)
            findViewById<TextView>(R.id.topView)?.background?.setTint(ResourcesCompat.getColor(resources, R.color.primaryRed, null))
        } else {
            findViewById<TextView>(R.id.topView)?.visibility = INVISIBLE
        }

        // plan label
        findViewById<TextView>(R.id.planLabelTv).setTextHtml(
            convertToHtmlText(product.planLabel ?: "")
        )
    }

    /**
     * Maps the label's own tags to markup that setTextHtml is given; for example "<strong>12
     * months</strong>" becomes "<b>12 months</b>", and <strong-red> becomes a bold colored font
     * tag.
     */
    private fun convertToHtmlText(htmlText: String): String {

        return htmlText
            // Sostituisci i tag personalizzati con tag HTML
            .replace("<strong-red>", "<b><font color=#FF5D66>")
            .replace("</strong-red>", "</font></b>")
            .replace("<strong>", "<b>")
            .replace("</strong>", "</b>")
    }

    /**
     * Called only from the isItemSelected setter, so the look of the inflated layout stays until
     * the selection first changes.
     */
    private fun updateStatus() {
        // item background
        findViewById<ConstraintLayout>(R.id.item)?.background = ContextCompat.getDrawable(
            context, if (isItemSelected) R.drawable.subscription_item2_background_selected else R.drawable.subscription_item2_background
        )

        // plan label color
        val color = if (isItemSelected) R.color.primary else R.color.lightWhite
        findViewById<TextView>(R.id.planLabelTv).setTextColor(ResourcesCompat.getColor(resources, color, null))
    }
}
