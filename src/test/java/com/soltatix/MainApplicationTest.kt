/*
 * Launches the app and checks MainActivity, its MainApplication, its app-name title and both
 * native modules, then checks that an activity result reaches a listener on the React context. The
 * result passes from the activity through its delegate and the host to the context's listeners, so
 * the recorded 42 shows that the whole chain works.
 */
package com.soltatix

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @Test
    fun startRegistersBothModulesAndForwardsActivityResults() {
        val context = launchApp()
        // currentActivity is set only when the activity resumes, which launchApp does by default.
        val activity = context.currentActivity as MainActivity
        assertTrue(activity.application is MainApplication)
        assertEquals(activity.getString(R.string.app_name), activity.title)
        assertNotNull(context.getNativeModule("WireGuardVpnModule"))
        assertNotNull(context.getNativeModule("SaungSecureStorage"))

        val results = mutableListOf<Int>()
        context.addActivityEventListener(object : ActivityEventListener {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                results.add(requestCode)
            }
            override fun onNewIntent(intent: Intent) {}
        })
        activity.onActivityResult(42, Activity.RESULT_OK, null)
        assertEquals(listOf(42), results)
    }
}
