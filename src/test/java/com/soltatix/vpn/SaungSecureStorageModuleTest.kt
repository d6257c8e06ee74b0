/*
 * Drives the storage module through its promise methods. One key is set, read, overwritten, read
 * again and removed; then a key never set is read; and finally a check shows that neither the key
 * nor the value text appears in the com.soltatix.securestorage preferences file.
 */
package com.soltatix.vpn

import android.content.Context
import com.soltatix.call
import com.soltatix.launchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaungSecureStorageModuleTest {
    /**
     * Both are lazy, so each test instance launches the app once, on first use, and looks the
     * module up in that same context.
     */
    private val context by lazy { launchApp() }
    private val storage by lazy { context.getNativeModule("SaungSecureStorage") as SaungSecureStorageModule }

    @Test
    fun setGetReplaceAndRemoveItem() {
        assertEquals(true, call { storage.setItem("token", "first-secret", it) })
        assertEquals("first-secret", call { storage.getItem("token", it) })
        call { storage.setItem("token", "second-secret", it) }
        assertEquals("second-secret", call { storage.getItem("token", it) })
        assertEquals(true, call { storage.removeItem("token", it) })
        assertNull(call { storage.getItem("token", it) })
    }

    @Test
    fun missingKeyReadsNullAndValuesAreNotStoredInPlainText() {
        assertNull(call { storage.getItem("never-set", it) })
        assertEquals(true, call { storage.setItem("token", "plain-secret", it) })
        val file = context.getSharedPreferences("com.soltatix.securestorage", Context.MODE_PRIVATE).all.toString()
        assertFalse(file.contains("plain-secret") || file.contains("token"))
    }
}
