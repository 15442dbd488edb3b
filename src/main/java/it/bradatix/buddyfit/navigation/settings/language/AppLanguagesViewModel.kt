/*
 * Holds the language choice for the language sheet as LiveData and moves it to and from the
 * repository's stored locale string. It maps codes to the Languages enum on load and back to codes
 * on submit.
 */
package it.bradatix.buddyfit.navigation.settings.language

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.utilities.extensions.log
import javax.inject.Inject

@HiltViewModel
class AppLanguagesViewModel @Inject constructor(
    private val repository: Repository
) : ViewModel() {

    companion object {
        const val LOCALE_EN = "en"
        const val LOCALE_ES = "es"
        const val LOCALE_IT = "it"
        const val LOCALE_PT_BR = "pt_BR"

        /**
         * DEFAULT carries a null locale, meaning no explicit language is stored.
         */
        enum class Languages(val locale: String? = null) {
            DEFAULT, // USA ANDROID DI DEFAULT
            ITALIAN(locale = LOCALE_IT), // ITALIANO
            ENGLISH(locale = LOCALE_EN), // INGLESE
            SPANISH(locale = LOCALE_ES), // SPAGNOLO
            BRAZILIAN(locale = LOCALE_PT_BR) // PORTOGHESE BRASILIANO
        }

    }

    var selectedLanguage = MutableLiveData(Languages.DEFAULT)

    fun load() {
        selectedLanguage.postValue(
            when (repository.core.locale) {
                LOCALE_IT -> Languages.ITALIAN
                LOCALE_EN -> Languages.ENGLISH
                LOCALE_ES -> Languages.SPANISH
                LOCALE_PT_BR -> Languages.BRAZILIAN
                else -> Languages.DEFAULT
            }
        )
        log(loggableMessage = repository.core.locale)
    }

    fun submit() {
        // Stores null when DEFAULT is selected or when the value is unset.
        repository.core.locale = selectedLanguage.value?.locale
    }
}
