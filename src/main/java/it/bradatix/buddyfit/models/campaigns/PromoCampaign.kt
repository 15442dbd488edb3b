package it.bradatix.buddyfit.models.campaigns

/**
 * A promotional campaign: an offer on one store product, shown in the campaigns sheet.
 */
class PromoCampaign {
    var _id: String? = null
    var title: String? = null
    var description: String? = null
    var imageUrl: String? = null
    var productId: String? = null
}
