/*
 * Shows a promo campaign in a sheet and reports what happens to it. Once the view exists it
 * fetches the campaign, fills title, text and image, and readies the store purchase of its
 * product; the button then reports a click and starts buying, and the purchase callback reports
 * acceptance through the same event helper. Every event needs the campaign id kept in a field, so
 * no event goes out before the fetch returned one.
 */
package it.bradatix.buddyfit.home.forYou.campaigns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.SubscriptionRepository
import it.bradatix.buddyfit.managers.subscription.SubscriptionFacade
import it.bradatix.buddyfit.models.PaywallProduct
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.paywall.PaywallPurchase
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import javax.inject.Inject

import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * The current promo campaign: fetched from the backend and shown (marked viewed); its button
 * (marked clicked) starts the store purchase of the campaign's product, and a purchase the backend
 * accepts marks it accepted. Without a campaign the sheet closes.
 */
@AndroidEntryPoint(BaseBottomSheet::class)
class CampaignsBottomSheet : Hilt_CampaignsBottomSheet() {

    @Inject
    lateinit var subscription: SubscriptionFacade

    private var idCampaign: String? = null
    /**
     * Built on first use inside the fetch coroutine, when the facade is already injected; its
     * callback marks the campaign accepted.
     */
    private val purchase by lazy { PaywallPurchase(this, subscription) { send { campaignAccepted(it) } } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_campaigns, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.close)?.setSafeOnClickListener { dismiss() }
        val subscriptions = repository?.subscription ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val campaign = CoroutineResult.safeApiCall { subscriptions.getCampaign() }.data
            // No campaign or a failed fetch closes the sheet; dismiss returns Unit, which also
            // ends the coroutine.
            val id = campaign?._id ?: return@launch dismiss()
            idCampaign = id
            view.findViewById<TextView>(R.id.title)?.text = campaign.title
            view.findViewById<TextView>(R.id.text)?.text = campaign.description
            // Blank URLs are skipped, leaving the image view as the layout has it.
            campaign.imageUrl?.takeIf { it.isNotBlank() }?.let { Picasso.get().load(it).fit().centerCrop().into(view.findViewById<ImageView>(R.id.image)) }
            val product = PaywallProduct().apply { productId = campaign.productId }
            purchase.start(listOf(product))
            view.findViewById<MaterialButton>(R.id.button)?.setSafeOnClickListener {
                send { campaignClicked(it) }
                purchase.buy(product)
            }
            send { campaignViewed(it) }
        }
    }

    /** Tells the backend what the user did with the campaign; failures are only logged. */
    private fun send(event: suspend SubscriptionRepository.(String) -> Response<Unit>) {
        // Silently skipped until a campaign id is known, or when the repository is missing.
        val id = idCampaign ?: return
        val subscriptions = repository?.subscription ?: return
        // The fragment's scope rather than the view's, so an event sent just before the view goes
        // still runs while the fragment lives; the result is ignored.
        lifecycleScope.launch { CoroutineResult.safeApiCall { subscriptions.event(id) } }
    }

    override fun onDestroy() {
        // The injected facade is told first, even when no purchase was started.
        subscription.onDestroy()
        super.onDestroy()
    }
}
