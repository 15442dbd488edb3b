package it.bradatix.buddyfit.home.forYou.customizations

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.material.checkbox.MaterialCheckBox

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.responses.CoreConfData
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.util.Locale

/**
 * One class language of the customize sheet: its name in the device language and a check. A tap
 * hands the language and its state before the tap to the onSelected callback, which decides
 * whether the check changes (setLanguageSelected).
 */
class LanguageView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    private var language: CoreConfData.Language? = null
    private var selected = false
    private var onSelected: ((CoreConfData.Language, Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_customize_language, this, true)
        setSafeOnClickListener {
            language?.let { onSelected?.invoke(it, selected) }
        }
    }

    fun layout(data: CoreConfData.Language, isSelected: Boolean) {
        language = data
        findViewById<TextView>(R.id.languageName).text = data.code?.let { code ->
            Locale(code).getDisplayLanguage(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }
        setLanguageSelected(isSelected)
    }

    fun setOnSelected(onSelected: (CoreConfData.Language, Boolean) -> Unit) {
        this.onSelected = onSelected
    }

    fun setLanguageSelected(isSelected: Boolean) {
        selected = isSelected
        findViewById<MaterialCheckBox>(R.id.languageCheck).isChecked = isSelected
    }
}
