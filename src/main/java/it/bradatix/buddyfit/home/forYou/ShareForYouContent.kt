package it.bradatix.buddyfit.home.forYou

import androidx.core.os.bundleOf

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.navigation.sharing.ShareObject

/**
 * Shares a daily goal as a card: a guide as a guide card, anything else as a workout card, with
 * its title, tags and picture.
 */
fun ForYouFragment.shareForYouContent(item: ForYouContent) {
    val subtitle = item.tags?.filterNotNull()?.joinToString(" · ")
    val shareMessage = getString(R.string.for_you_share_message, item.title ?: "")
    val shareObject = if (item.type == "mindfulness_audioguide") {
        ShareObject.Guide(item.title, subtitle, item.backgroundUrl?.list, shareMessage)
    } else {
        ShareObject.Workout(item.title, subtitle, item.backgroundUrl?.list, shareMessage)
    }
    navController?.navigate(R.id.action_to_shareFragment, bundleOf("SHARE_OBJECT" to shareObject))
}
