/*
 * Shows a bottom sheet that announces new features, with a red tag, an image picked by locale, and
 * two buttons. The caller sets `action` before showing the sheet. The action button runs that
 * callback and then dismisses, while the close button only dismisses. Once the view exists, a
 * delayed post forces the sheet open to full height.
 */
package it.bradatix.buddyfit.home.commons.whatsnew

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.getLocaleLang
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.view.TagView

class WhatsnewBottomSheet : BaseBottomSheet() {

  /**
   * Plain field, not saved in the bundle, so after the fragment is recreated it is null and the
   * action button only dismisses.
   */
  var action : (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.bottom_sheet_whatsnew, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Expand the sheet fully once the dialog has been laid out
    Handler(Looper.getMainLooper()).postDelayed(
      {
        // Looks up the Material dialog's own sheet container; if the dialog or view is missing
        // after the 100 ms delay, the expand step is skipped.
        val bottomInset = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet) as? FrameLayout
        bottomInset?.let {
          BottomSheetBehavior.from(bottomInset).state = BottomSheetBehavior.STATE_EXPANDED
        }
      },100
    )

    requireView().findViewById<TagView>(R.id.newTag).with(resources.getString(R.string.news_tag),R.color.primaryRed)
    requireView().findViewById<TagView>(R.id.newTag).isAllCaps = true

    // A null context or any language other than "it" or "es" falls back to the English image.
    when(context?.getLocaleLang()) {
      "it" -> requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.whatsnew_image_it)
      "es" -> requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.whatsnew_image_es)
      else -> requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.whatsnew_image_en)
    }
    requireView().findViewById<MaterialButton>(R.id.closeButton).setSafeOnClickListener {
      dismiss()
    }
    requireView().findViewById<MaterialButton>(R.id.actionButton).setSafeOnClickListener {
      // Runs the callback before dismissing, so it executes while the sheet is still attached.
      action?.invoke()
      dismiss()
    }
  }
}
