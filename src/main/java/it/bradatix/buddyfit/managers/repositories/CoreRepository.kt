/*
 * Fetches the core configuration with the current token and exposes locally kept app settings as
 * properties. Each property reads and writes straight through to preferences with no copy held
 * here, so a value set through this class and one set on preferences directly are the same.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.models.Dismisses
import it.bradatix.buddyfit.models.LiveFilters
import it.bradatix.buddyfit.models.RedirectPage
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.CoreConfData

import retrofit2.Response

class CoreRepository(repository: Repository) {

    private val newApi = repository.apis.core
    private val preferences = repository.preferences
    private val authRepository = repository.auth

    /**
     * The token comes from AuthRepository at call time and is null when signed out; the raw
     * Response is returned, so the caller checks the status and body, for example through
     * safeApiCall.
     */
    suspend fun getCoreConf(): Response<ApiNewBody<CoreConfData>> = newApi.getCoreConf(authRepository.token)

    var coreConfData: CoreConfData?
    get() = preferences.coreConf
    set(coreConf) {
        preferences.coreConf = coreConf
    }

    var redirectPage: RedirectPage?
    get() = preferences.redirectPage
    set(redirectPage) {
        preferences.redirectPage = redirectPage
    }

    var liveFilters: LiveFilters?
    get() = preferences.liveFilters
    set(liveFilters) {
        preferences.liveFilters = liveFilters
    }

    var dismisses: Dismisses?
    get() = preferences.dismisses
    set(dismisses) {
        preferences.dismisses = dismisses
    }

    var appReview: Boolean
    get() = preferences.appReview
    set(appReview) {
        preferences.appReview = appReview
    }

    var shouldShowPaywall: Boolean
    get() = preferences.shouldShowPaywall
    set(value) {
        preferences.shouldShowPaywall = value
    }

    var locale: String?
    get() = preferences.locale
    set(locale) {
        preferences.locale = locale
    }
}
