/*
 * Keeps one authentication token in a private SharedPreferences file, encrypting it with AESCrypt
 * under a fixed passphrase before it is written and decrypting it when read. Saving and removing
 * both go through saveAuthToken under the same key, and getAuthTokenKey reads that key back.
 * Encryption and decryption failures reach callers as GeneralSecurityException.
 */
package it.bradatix.buddyfit.managers.prefs

import android.content.Context
import android.content.SharedPreferences

import com.scottyab.aescrypt.AESCrypt

import java.security.GeneralSecurityException

class Keychain (context: Context) {
    companion object {
        private const val PASSWORD = "password"
        private const val PREFERENCES_KEY = "Keychain2Preferences"
        private const val AUTH_TOKEN_KEY = "AuthenticationToken"
    }

    /**
     * Opened once per instance from the name in PREFERENCES_KEY, so the token is read from and
     * written to that file only.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)

    @Throws(GeneralSecurityException::class)
    fun saveAuthTokenKey(token: String) {
        saveAuthToken(token)
    }
    @Throws(GeneralSecurityException::class)
    fun removeAuthTokenKey() {
        saveAuthToken(null)
    }

    @Throws(GeneralSecurityException::class)
    private fun saveAuthToken(token: String?) {
        // Writing null with putString removes the entry, so getAuthTokenKey returns null
        // afterwards.
        if (token == null) {
            writeToSharedPreferences(AUTH_TOKEN_KEY, null)

        } else {
            val encryptedToken = encrypt(token)
            writeToSharedPreferences(AUTH_TOKEN_KEY, encryptedToken)
        }
    }

    @Throws(GeneralSecurityException::class)
    fun getAuthTokenKey(): String? {
        // A missing entry returns null without calling decrypt; only a stored value is decrypted,
        // and stored text that does not decrypt throws.
        return if (preferences.getString(AUTH_TOKEN_KEY, null) == null) {
            null
        } else decrypt(preferences.getString(AUTH_TOKEN_KEY, null))
    }

    @Throws(GeneralSecurityException::class)
    private fun encrypt(message: String?): String {
        return AESCrypt.encrypt(PASSWORD, message)
    }

    @Throws(GeneralSecurityException::class)
    private fun decrypt(encryptedPreference: String?): String {
        return AESCrypt.decrypt(PASSWORD, encryptedPreference)
    }

    private fun writeToSharedPreferences(key: String, encryptedValue: String?) {
        val editor = preferences.edit()
        editor.putString(key, encryptedValue)
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply()
    }
}
