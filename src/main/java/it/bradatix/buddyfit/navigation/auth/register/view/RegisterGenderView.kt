/*
 * Renders three choice buttons whose labels come from Gender.getString for the codes "m", "f" and
 * "". A click stores its code in gender, whose setter restyles the buttons, and then passes the
 * code to onChanged. Assigning gender from outside restyles the buttons the same way but does not
 * call onChanged, so a preset value is not reported as a user choice. Each select method styles
 * all three buttons, so the latest selection fully replaces the previous look.
 */
package it.bradatix.buddyfit.navigation.auth.register.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Gender
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.android.synthetic.main.item_register_gender.view.*

class RegisterGenderView(ctx: Context, attrs: AttributeSet? = null) : FrameLayout(ctx, attrs) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.item_register_gender, this, true)

        maleGender.text = Gender.getString("m", context)
        femaleGender.text = Gender.getString("f", context)
        noneGender.text = Gender.getString("", context)


        maleGender.setSafeOnClickListener {
            // Stored before notifying, so a listener that reads gender already sees the new code.
            gender = "m"
            onChanged?.invoke(gender)
        }

        femaleGender.setSafeOnClickListener {
            gender = "f"
            onChanged?.invoke(gender)
        }

        noneGender.setSafeOnClickListener {
            gender = ""
            onChanged?.invoke(gender)
        }
    }

    // Receives a code only from button clicks; unlike the text views, assigning a listener does
    // not replay the current value.
    var onChanged: ((String?) -> Unit)? = null

    // Holds null until a click or an assignment. Null, or any code other than the three handled,
    // is still stored but leaves the buttons styled as they were.
    var gender: String? = null
        set(gender) {
            field = gender
            when (gender) {
                "" -> {
                    selectNone()
                }
                "m" -> {
                    selectMale()
                }
                "f" -> {
                    selectFemale()
                }
            }
        }

    // The chosen button gets a lightWhite background with primary text, and the other two get
    // gray2a with lightWhite text; the colors are swapped between the two states.
    private fun selectMale() {
        maleGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.lightWhite)
        femaleGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.gray2a)
        noneGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.gray2a)

        maleGender.setTextColor(ContextCompat.getColor(context, R.color.primary))
        femaleGender.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
        noneGender.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
    }

    // Same pairing as selectMale, with the female button highlighted.
    private fun selectFemale() {
        maleGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.gray2a)
        femaleGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.lightWhite)
        noneGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.gray2a)

        maleGender.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
        femaleGender.setTextColor(ContextCompat.getColor(context, R.color.primary))
        noneGender.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
    }

    // Same pairing again, highlighting the button for the "" code.
    private fun selectNone() {
        maleGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.gray2a)
        femaleGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.gray2a)
        noneGender.backgroundTintList =
            ContextCompat.getColorStateList(context, R.color.lightWhite)

        maleGender.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
        femaleGender.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
        noneGender.setTextColor(ContextCompat.getColor(context, R.color.primary))
    }
}
