/*
 * Binds the title and cropped hero image of a ForYouContent, and makes both views pass its
 * programId with false to onClick. With a null content, null values are shown, and a tap still
 * fires with a null id.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The latest program card; tapping it hands the program id (not enrolled) to onClick.
 */
class NewProgramView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_new_program, this, true)
    }

    fun with(latestProgram: ForYouContent?, onClick: (String?, Boolean) -> Unit) {
        findViewById<TextView>(R.id.newProgramTitle).text = latestProgram?.title
        findViewById<ImageView>(R.id.newProgramImage).setCroppedImageWithUrl(latestProgram?.backgroundUrl?.hero)
        // The title and the image share the same action, so each is a tap target. The Boolean
        // argument is false on every tap.
        findViewById<TextView>(R.id.newProgramTitle).setSafeOnClickListener { onClick(latestProgram?.programId, false) }
        findViewById<ImageView>(R.id.newProgramImage).setSafeOnClickListener { onClick(latestProgram?.programId, false) }
    }
}
