package it.bradatix.buddyfit.models

import android.content.Context
import it.bradatix.buddyfit.R
import java.util.Currency
import java.util.Locale

/**
 * A subscription plan offered on the paywall. productId is the store's product id; the other
 * fields describe the plan. The text helpers return an empty or null string when the data they
 * need is missing.
 */
class PaywallProduct {
    var productId: String? = null
    var planLabel: String? = null
    var months: Int? = null
    var trialDays: Int? = null
    var price: Double? = null
    /**
     * ISO 4217 code of the price; euro when missing.
     */
    var currency: String? = null
    /**
     * Discount in percent compared with the monthly plan.
     */
    var discount: Int? = null

    private fun formatPrice(value: Double): String {
        val symbol = try {
            Currency.getInstance(currency ?: "EUR").getSymbol(Locale.getDefault())
        } catch (e: IllegalArgumentException) {
            currency ?: ""
        }
        return String.format(Locale.getDefault(), "%.2f %s", value, symbol).trim()
    }

    /**
     * Price of the whole period, e.g. "59.99 €".
     */
    fun totalString(): String? = price?.let { formatPrice(it) }

    /**
     * Label of the period, e.g. "1 year".
     */
    fun monthString(context: Context): String? {
        return context.getString(
            when (months) {
                12 -> R.string.paywall_item_1_year
                6 -> R.string.paywall_item_6_months
                3 -> R.string.paywall_item_3_months
                1 -> R.string.paywall_item_1_month
                else -> R.string.subscription_generic
            }
        )
    }

    /**
     * Price per month, e.g. "4.99 €/month". Null without a price or a positive number of months.
     */
    fun rateString(context: Context): String? {
        val p = price ?: return null
        val m = months?.takeIf { it > 0 } ?: return null
        return context.getString(R.string.paywall_product_rate_month, formatPrice(p / m))
    }

    fun getPriceForMonthString(context: Context): String = rateString(context) ?: ""

    /**
     * Discount badge, e.g. "-30%", or an empty string when there is no discount.
     */
    fun getDiscountString(context: Context): String {
        val d = discount?.takeIf { it > 0 } ?: return ""
        return context.getString(R.string.paywall_product_discount, d.toString())
    }

    fun monthlyDiscountString(context: Context): String? {
        val d = discount?.takeIf { it > 0 } ?: return null
        return context.getString(R.string.paywall_product_monthly_discount, d.toString())
    }

    fun monthlyDiscountStringAlternative(context: Context): String? = getDiscountString(context).ifBlank { null }

    /**
     * Free trial text, or null without a positive number of trial days.
     */
    fun freeTrialStringComplete(context: Context): String? {
        val days = trialDays?.takeIf { it > 0 } ?: return null
        return context.getString(R.string.paywall_item_trial_period, days.toString())
    }
}
