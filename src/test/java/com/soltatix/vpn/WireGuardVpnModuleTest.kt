/*
 * Drives the VPN module as JavaScript would, on an app launched fresh by each test. It covers
 * consent requests, key generation, connect and disconnect against the shadowed GoBackend, host
 * lookup, and teardown when the host is destroyed. Emitted events are read back from the context's
 * jsEvents queue, and promise results are compared as values or as Rejection codes.
 */
package com.soltatix.vpn

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.soltatix.MainApplication
import com.soltatix.TestPromise
import com.soltatix.TestPromise.Rejection
import com.soltatix.call
import com.soltatix.launchApp
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import java.util.concurrent.RejectedExecutionException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class WireGuardVpnModuleTest {
    private lateinit var context: ReactApplicationContext
    private lateinit var vpn: WireGuardVpnModule

    private fun launch(resume: Boolean = true) {
        context = launchApp(resume)
        vpn = context.getNativeModule("WireGuardVpnModule") as WireGuardVpnModule
    }

    /**
     * Drains every event queued so far and keeps only its data, so each call sees just the events
     * since the previous call.
     */
    private fun events(): List<Any?> = generateSequence { context.jsEvents.poll() }.map { it.second }.toList()

    /**
     * The client key comes from the module's own generateKeyPair and the server key from a fresh
     * pair, so both are valid base64 keys.
     */
    private fun validConfig(): String {
        val keys = call(vpn::generateKeyPair) as WritableMap
        return JSONObject()
            .put("clientPrivateKey", keys.getString("privateKey"))
            .put("clientAddress", "10.8.0.2/32")
            .put("server", JSONObject().put("publicKey", KeyPair().publicKey.toBase64()).put("hostname", "vpn.example.com").put("port", 51820))
            .toString()
    }

    @Test
    fun requestPermissionResolvesTrueWhenConsentIsHeld() {
        launch()
        // A null prepare result means consent is already held, so no dialog is needed.
        ShadowVpnService.setPrepareResult(null)
        assertEquals(true, call(vpn::requestPermission))
    }

    @Test
    fun requestPermissionShowsConsentDialogAndResolvesWithTheAnswer() {
        launch()
        for ((answer, granted) in listOf(Activity.RESULT_OK to true, Activity.RESULT_CANCELED to false)) {
            // The first promise stays open while the dialog shows and is what the result settles.
            // The second round shows that a finished request lets a new one start.
            val first = TestPromise().also(vpn::requestPermission)
            val dialog = shadowOf(context.currentActivity).nextStartedActivityForResult
            assertEquals(0x0F0F, dialog.requestCode)
            assertEquals(Rejection("ALREADY_PENDING"), call(vpn::requestPermission))

            shadowOf(context.currentActivity).receiveResult(dialog.intent, answer, null)
            assertEquals(granted, first.await())
        }
    }

    @Test
    fun requestPermissionRejectsWithoutActivity() {
        launch(resume = false)
        assertEquals(Rejection("NO_ACTIVITY"), call(vpn::requestPermission))
    }

    @Test
    fun generateKeyPairGivesPrivateKeyAndItsPublicKey() {
        launch()
        val keys = call(vpn::generateKeyPair) as WritableMap
        val privateKey = Key.fromBase64(keys.getString("privateKey")!!)
        assertEquals(KeyPair(privateKey).publicKey.toBase64(), keys.getString("publicKey"))
    }

    @Test
    fun connectBringsTunnelUpAndReportsConnected() {
        launch()
        assertEquals(true, call { vpn.connect(validConfig(), it) })
        assertEquals(listOf("connecting", "connected"), events().take(2))
        assertEquals("connected", call(vpn::getStatus))
    }

    @Test
    fun connectAcceptsIpv6ServerAddress() {
        launch()
        val config = JSONObject(validConfig())
        config.getJSONObject("server").put("hostname", "2001:db8::1")
        assertEquals(true, call { vpn.connect(config.toString(), it) })
    }

    @Test
    fun connectRejectsBadConfigWithError() {
        launch()
        // Text that is not JSON, a missing clientAddress and an undecodable key must each reject,
        // emit exactly one error event, and leave the status disconnected.
        val bad = listOf(
            "{not json",
            JSONObject(validConfig()).apply { remove("clientAddress") }.toString(),
            JSONObject(validConfig()).put("clientPrivateKey", "not-a-key").toString(),
        )
        for (config in bad) {
            assertEquals(Rejection("CONNECT_FAILED"), call { vpn.connect(config, it) })
            assertEquals(listOf("error"), events())
        }
        assertEquals("disconnected", call(vpn::getStatus))
    }

    @Test
    fun disconnectBringsTunnelDownAlsoBeforeConnect() {
        launch()
        assertEquals("disconnected", call(vpn::getStatus))
        // Disconnecting with no tunnel up still resolves true and emits disconnected.
        assertEquals(true, call(vpn::disconnect))
        assertEquals(listOf("disconnected"), events())

        call { vpn.connect(validConfig(), it) }
        assertEquals(true, call(vpn::disconnect))
        assertEquals("disconnected", call(vpn::getStatus))
        // last is used because the events from connect are still queued ahead of the disconnect
        // event.
        assertEquals("disconnected", events().last())
    }

    @Test
    fun resolveHostGivesAddressesOrEmptyForUnknownHost() {
        launch()
        val local = call { vpn.resolveHost("localhost", it) } as WritableArray
        assertTrue("127.0.0.1" in local.toArrayList())
        // The .invalid domain never resolves, so the lookup must give an empty array, not a
        // rejection.
        val unknown = call { vpn.resolveHost("no-such-host.invalid", it) } as WritableArray
        assertEquals(emptyList<Any?>(), unknown.toArrayList())
    }

    @Test
    fun hostDestroyInvalidatesModule() {
        launch()
        val activity = context.currentActivity!!
        // The request stays open while the host is destroyed; the later result for 0x0F0F must not
        // settle it.
        val pending = TestPromise().also(vpn::requestPermission)
        (activity.application as MainApplication).reactHost.destroy()

        context.onActivityResult(activity, 0x0F0F, Activity.RESULT_OK, null)
        assertFalse(pending.isSettled)
        // After invalidation the module refuses new work, so even getStatus throws instead of
        // settling.
        assertThrows(RejectedExecutionException::class.java) { vpn.getStatus(TestPromise()) }
    }
}
