/*
 * Exposes a promise-based string key-value store to JavaScript under the name SaungSecureStorage.
 * Each call opens the encrypted preferences file through prefs(), then reads, writes or removes
 * one key and settles the promise.
 */
package com.soltatix.vpn

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Secure key-value store backed by EncryptedSharedPreferences.
 *
 * Values are encrypted with an AES256-GCM master key held in the Android Keystore.
 */
class SaungSecureStorageModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = NAME

    /**
     * Runs on every call: the master key is fetched or created and the file is reopened each time.
     * Key names are encrypted deterministically with AES256-SIV so they can be looked up.
     */
    private fun prefs(): SharedPreferences {
        val masterKey = MasterKey.Builder(reactContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            reactContext,
            PREFS_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    @ReactMethod
    fun setItem(key: String, value: String, promise: Promise) {
        try {
            // apply() writes asynchronously, so the promise resolves true before the write
            // completes. Only a failure to open the store rejects with KEYSTORE_ERROR.
            prefs().edit().putString(key, value).apply()
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("KEYSTORE_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getItem(key: String, promise: Promise) {
        try {
            // A missing key resolves null, the same value a read failure gives, so callers cannot
            // tell the two apart.
            promise.resolve(prefs().getString(key, null))
        } catch (e: Exception) {
            // Treat read failures as absent.
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun removeItem(key: String, promise: Promise) {
        try {
            prefs().edit().remove(key).apply()
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("KEYSTORE_ERROR", e.message, e)
        }
    }

    companion object {
        const val NAME = "SaungSecureStorage"
        private const val PREFS_FILE = "com.soltatix.securestorage"
    }
}
