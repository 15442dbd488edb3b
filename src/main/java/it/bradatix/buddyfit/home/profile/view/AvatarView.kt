/*
 * Shows a user's profile picture cropped to a circle, or a placeholder image, together with a
 * badge chosen from the user's level. with loads the picture and then delegates to setLevel, which
 * can also be called alone to update only the badge.
 */
package it.bradatix.buddyfit.home.profile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.LevelV2
import it.bradatix.buddyfit.models.User

import jp.wasabeef.picasso.transformations.CropCircleTransformation

class AvatarView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

	init {
		// Inflated with attachToRoot true, so the layout's views become children here and
		// findViewById can reach them.
		LayoutInflater.from(context).inflate(R.layout.home_item_profile_avatar, this, true)
	}

	fun with(user: User?,level: LevelV2.Companion.LevelName? = null) {
		// A null user, null attributes or blank URL all take the placeholder path, which isn't
		// circle-cropped.
		if(user?.attributes?.profilePictureUrl.isNullOrBlank()) {
			Picasso.get().load(R.drawable.avatar_empty).fit().centerCrop().into(findViewById<ImageView>(R.id.userPhoto))
		} else {
			user?.attributes?.profilePictureUrl?.let {
				Picasso.get().load(it).fit().centerCrop()
					.transform(CropCircleTransformation()).into(findViewById<ImageView>(R.id.userPhoto))
			}
		}

		setLevel(level)
	}

	fun setLevel(level: LevelV2.Companion.LevelName? = null) {
		// A null or unlisted level shows a transparent color resource, replacing any earlier
		// badge; the safe call skips layouts without userLevelPhoto.
		findViewById<ImageView>(R.id.userLevelPhoto)?.setImageResource(
			when(level) {
				LevelV2.Companion.LevelName.explorer -> R.drawable.level1
				LevelV2.Companion.LevelName.adventurer -> R.drawable.level2
				LevelV2.Companion.LevelName.athlete -> R.drawable.level3
				LevelV2.Companion.LevelName.champion -> R.drawable.level4
				LevelV2.Companion.LevelName.superstar -> R.drawable.level5
				else -> R.color.transparent
			}
		)
	}
}
