/*
 * Bottom sheet shown after a mood entry, with a first-time variant selected by the constructor
 * flag. It applies a transparent dialog style, inflates its layout, then sets the sheet to
 * expanded shortly after the view is created. Both close controls only dismiss, while the main
 * button runs the optional onButtonClick callback first and then dismisses. Title, subtitle and
 * background image are switched together depending on firstTime.
 */
package it.bradatix.buddyfit.navigation.mindfulness.mood

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(BottomSheetDialogFragment::class)
class MoodInsertedBottomSheet(private val firstTime: Boolean = false) : Hilt_MoodInsertedBottomSheet() {

    /**
     * Set by the caller; if it is still null when the main button is pressed, the button only
     * dismisses the sheet.
     */
    var onButtonClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_mood_inserted, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs 100 ms later on the main thread; if the dialog or its sheet container is not found,
        // the sheet keeps its default state.
        Handler(Looper.getMainLooper()).postDelayed({
            // design_bottom_sheet is the Material library's id for the FrameLayout that holds the
            // sheet content.
            val parent = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            parent?.let { bottomSheet ->
                val bs = BottomSheetBehavior.from(bottomSheet)
                bs.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener { dismiss() }
        requireView().findViewById<MaterialButton>(R.id.closeText).setSafeOnClickListener { dismiss() }
        requireView().findViewById<MaterialButton>(R.id.button).setSafeOnClickListener {
            // The callback runs before dismiss, so it is invoked while the fragment is still
            // attached.
            onButtonClick?.invoke()
            dismiss()
        }

        // firstTime comes from the constructor and defaults to false, which selects the regular
        // title, subtitle and bg_mood.
        if (firstTime) {
            requireView().findViewById<TextView>(R.id.title).text = resources.getString(R.string.meditation_bs_first_time_mood_title)
            requireView().findViewById<TextView>(R.id.subtitle).text = resources.getString(R.string.meditation_bs_first_time_mood_subtitle)
            requireView().findViewById<ImageView>(R.id.background).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_mood_first, null))
        } else {
            requireView().findViewById<TextView>(R.id.title).text = resources.getString(R.string.meditation_bs_mood_title)
            requireView().findViewById<TextView>(R.id.subtitle).text = resources.getString(R.string.meditation_bs_mood_subtitle)
            requireView().findViewById<ImageView>(R.id.background).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_mood, null))
        }
    }
}
