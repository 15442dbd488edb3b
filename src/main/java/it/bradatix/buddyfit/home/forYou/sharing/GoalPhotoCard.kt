/*
 * A photo version of the goal card: it inflates its own layout, fills in the same day fraction and
 * percentage as the plain card, and shows a picture loaded from a URI that the caller supplies.
 */
package it.bradatix.buddyfit.home.forYou.sharing

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.sharing.ShareObject

class GoalPhotoCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_share_goal_photo_card, this, true)
    }

    fun with(shareObject: ShareObject.Goal) {
        // Null counts fall back to 0, so a goal with no data reads 0/0 and 0%.
        val completed = shareObject.dayCompleted ?: 0
        val scheduled = shareObject.dayScheduled ?: 0
        findViewById<TextView>(R.id.activeDays).text = "$completed/$scheduled"
        findViewById<TextView>(R.id.percent).text = "${if (scheduled != 0) completed * 100 / scheduled else 0}%"
    }

    /**
     * Each call replaces the previous picture. The host passes the URI of a camera capture or a
     * gallery pick.
     */
    fun setImageWithUri(uri: Uri) {
        findViewById<ImageView>(R.id.photoImage).setImageURI(uri)
    }
}
