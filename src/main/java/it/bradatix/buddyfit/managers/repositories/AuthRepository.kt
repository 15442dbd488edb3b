/*
 * Stores and reads the sign-in token through the keychain and the signed-in user through
 * preferences, and starts password recovery over the auth API. Login and registration write both;
 * logout clears the token. Whatever form is stored, the getter hands out the token with the
 * "Bearer " prefix.
 */
package it.bradatix.buddyfit.managers.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.bradatix.buddyfit.models.requests.PasswordRecoveryRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.LoginData
import it.bradatix.buddyfit.models.responses.PasswordRecoveryData
import it.bradatix.buddyfit.models.responses.RegisterData

import java.security.GeneralSecurityException

class AuthRepository(repository: Repository) {

	private val newApi = repository.apis.auth
	private val keychain = repository.keychain
	val preferences = repository.preferences

	fun loginProcedure(loginData: LoginData?) {
		token = loginData?.token
		preferences.user = loginData?.user
	}

	fun registerProcedure(registerData: RegisterData?) {
		token = registerData?.token
		preferences.user = registerData?.user
	}

	fun resetPassword(passwordRecoveryRequest: PasswordRecoveryRequest?): Observable<ApiBody<PasswordRecoveryData>> {
		return newApi.resetPassword(passwordRecoveryRequest)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
	}

	fun isLoggedIn(): Boolean {
		return token != null
	}

	/**
	 * The getter reads the keychain on every access, so other repositories see login and logout at
	 * once. Example: stored "abc" reads as "Bearer abc"; stored "Bearer abc" is rewritten as "abc"
	 * and still reads as "Bearer abc".
	 */
	var token: String?
		get() {
			// If the keychain read throws, the token reads as null, so isLoggedIn returns false.
			val authTokenKey = try {
				keychain.getAuthTokenKey()
			} catch (e: Exception) {
				null
			}

			return if (authTokenKey != null) {
				if (!authTokenKey.startsWith("Bearer ", ignoreCase = false)) {
					"Bearer $authTokenKey"
				} else {
					// Stored value had the prefix: keep only the raw token in the keychain
					token = authTokenKey.substring(7)
					authTokenKey
				}

			} else null
		}
		set(value) {
			// Only GeneralSecurityException is caught and printed; any other keychain exception
			// reaches the caller.
			if (value == null) {
				try {
					keychain.removeAuthTokenKey()
				} catch (e: GeneralSecurityException) {
					e.printStackTrace()
				}
			} else {
				try {
					keychain.saveAuthTokenKey(value)
				} catch (e: GeneralSecurityException) {
					e.printStackTrace()
				}
			}
		}
	fun logout() {
		token = null
	}
}
