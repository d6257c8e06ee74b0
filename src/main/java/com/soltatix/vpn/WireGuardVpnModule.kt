/*
 * Bridges a single WireGuard tunnel to JavaScript. JS first calls requestPermission, which shows
 * the system VPN consent dialog and settles in onActivityResult. connect then turns the JSON
 * config into a Config and asks the lazily created GoBackend to bring the shared tunnel up.
 * connect, disconnect, getStatus and resolveHost run on one worker thread, so they execute one at
 * a time, in call order. Status strings reach JS through emitStatus, from these methods and from
 * the tunnel's state callback.
 */
package com.soltatix.vpn

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.wireguard.crypto.KeyPair
import org.json.JSONObject
import java.io.BufferedReader
import java.io.StringReader
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * WireGuard bridge for React Native.
 *
 * Emits `vpnStatusChange` events to JS via DeviceEventEmitter, exposes a promise-based
 * permission flow, and brings the tunnel up and down on a background thread.
 * AllowedIPs defaults to 0.0.0.0/0, ::/0.
 */
class WireGuardVpnModule(private val reactCtx: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactCtx), ActivityEventListener {

    /**
     * With only one worker thread, a slow resolveHost delays any connect or disconnect queued
     * behind it.
     */
    private val io: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Null until the first connect. getBackend fills it on the worker thread, and later calls
     * reuse it.
     */
    private var backend: Backend? = null
    /**
     * Holds the single outstanding permission request. It is cleared before being settled so that
     * a new request can start.
     */
    private var permissionPromise: Promise? = null
    private var lastStatus = "disconnected"

    /**
     * The same Tunnel instance is passed to every setState and getState call, so the backend sees
     * one tunnel for the module's lifetime.
     */
    private val tunnel: Tunnel = object : Tunnel {
        override fun getName(): String = TUNNEL_NAME
        override fun onStateChange(newState: Tunnel.State) {
            when (newState) {
                Tunnel.State.UP -> emitStatus("connected")
                Tunnel.State.DOWN -> emitStatus("disconnected")
                else -> { /* TOGGLE has no fixed target */ }
            }
        }
    }

    /**
     * Registering here lets onActivityResult receive the consent dialog's result; invalidate
     * removes the listener.
     */
    init {
        reactCtx.addActivityEventListener(this)
    }

    override fun getName(): String = NAME

    private fun getBackend(): Backend {
        val b = backend ?: GoBackend(reactCtx.applicationContext)
        backend = b
        return b
    }

    // Records the status and emits it to JS; dropped when there is no active React instance.
    private fun emitStatus(status: String) {
        lastStatus = status
        if (!reactCtx.hasActiveReactInstance()) return
        reactCtx
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT, status)
    }

    // Required by RN NativeEventEmitter; no-op bookkeeping (we don't track listener counts).
    @ReactMethod
    fun addListener(eventName: String) {}

    @ReactMethod
    fun removeListeners(count: Double) {}

    @ReactMethod
    fun requestPermission(promise: Promise) {
        // prepare returns null when the app already holds VPN permission, so no dialog is needed
        // and the promise resolves true at once.
        val intent: Intent? = VpnService.prepare(reactCtx)
        if (intent == null) {
            promise.resolve(true)
            return
        }
        val activity = reactCtx.currentActivity
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "No foreground activity to show the VPN consent dialog")
            return
        }
        // Only one dialog may be outstanding. A second call is rejected instead of replacing the
        // first promise, which would then never settle.
        if (permissionPromise != null) {
            promise.reject("ALREADY_PENDING", "A VPN permission request is already in progress")
            return
        }
        permissionPromise = promise
        try {
            activity.startActivityForResult(intent, VPN_REQUEST_CODE)
        } catch (e: Exception) {
            // Cleared so that a failed launch does not block later requests with ALREADY_PENDING.
            permissionPromise = null
            promise.reject("PERMISSION_REQUEST_FAILED", e)
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored.
        if (requestCode == VPN_REQUEST_CODE) {
            val promise = permissionPromise
            if (promise != null) {
                permissionPromise = null
                // Resolves true only when the user granted the VPN permission.
                promise.resolve(resultCode == Activity.RESULT_OK)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {}

    @ReactMethod
    fun generateKeyPair(promise: Promise) {
        try {
            // Runs on the calling thread, not the worker. Each call makes a fresh key pair, and
            // nothing is stored.
            val kp = KeyPair()
            val map = Arguments.createMap()
            map.putString("privateKey", kp.privateKey.toBase64())
            map.putString("publicKey", kp.publicKey.toBase64())
            promise.resolve(map)
        } catch (e: Exception) {
            promise.reject("KEYGEN_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun connect(configJson: String, promise: Promise) {
        io.execute {
            try {
                // Parsing happens before "connecting" is emitted, so a malformed or incomplete
                // config goes straight to "error" with CONNECT_FAILED.
                val config = buildConfig(configJson)
                emitStatus("connecting")
                getBackend().setState(tunnel, Tunnel.State.UP, config)
                emitStatus("connected")
                promise.resolve(true)
            } catch (e: Exception) {
                emitStatus("error")
                promise.reject("CONNECT_FAILED", e.message, e)
            }
        }
    }

    @ReactMethod
    fun disconnect(promise: Promise) {
        io.execute {
            try {
                // If connect never ran, backend is null and nothing is torn down, yet the call
                // still emits "disconnected" and resolves true.
                backend?.setState(tunnel, Tunnel.State.DOWN, null)
                emitStatus("disconnected")
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("DISCONNECT_FAILED", e.message, e)
            }
        }
    }

    @ReactMethod
    fun getStatus(promise: Promise) {
        io.execute {
            val state = try {
                // Asks the backend instead of using the last emitted status. No backend yet, or an
                // error, counts as DOWN, and any state other than UP maps to "disconnected".
                backend?.getState(tunnel) ?: Tunnel.State.DOWN
            } catch (_: Exception) {
                Tunnel.State.DOWN
            }
            promise.resolve(if (state == Tunnel.State.UP) "connected" else "disconnected")
        }
    }

    // Resolve a hostname with the system resolver (InetAddress.getAllByName).
    // An unknown host resolves to an empty array; other errors reject.
    @ReactMethod
    fun resolveHost(hostname: String, promise: Promise) {
        io.execute {
            try {
                val arr = Arguments.createArray()
                for (addr in InetAddress.getAllByName(hostname)) {
                    arr.pushString(addr.hostAddress)
                }
                promise.resolve(arr)
            } catch (_: UnknownHostException) {
                promise.resolve(Arguments.createArray())
            } catch (e: Exception) {
                promise.reject("RESOLVE_FAILED", e.message, e)
            }
        }
    }

    override fun invalidate() {
        super.invalidate()
        reactCtx.removeActivityEventListener(this)
        // Tasks already queued still run, but the executor accepts no new ones.
        io.shutdown()
    }

    /**
     * Builds wg-quick style text and lets Config.parse validate it. For example, hostname a.b and
     * port 51820 give "Endpoint = a.b:51820"; an IPv6 address such as ::1 gives "[::1]:51820".
     */
    private fun buildConfig(configJson: String): Config {
        // getJSONObject, getString and getInt throw when a required field is absent, which connect
        // reports as CONNECT_FAILED.
        val cfg = JSONObject(configJson)
        val server = cfg.getJSONObject("server")
        val host = server.getString("hostname")
        val sb = StringBuilder()
        sb.append("[Interface]\n")
        sb.append("PrivateKey = ").append(cfg.getString("clientPrivateKey")).append('\n')
        sb.append("Address = ").append(cfg.getString("clientAddress")).append('\n')
        // A missing or blank dns value means no DNS line is written.
        val dns = cfg.optString("dns", "")
        if (dns.isNotBlank()) sb.append("DNS = ").append(dns).append('\n')
        sb.append("[Peer]\n")
        sb.append("PublicKey = ").append(server.getString("publicKey")).append('\n')
        // A colon in an unbracketed host marks an IPv6 literal, which must be wrapped in brackets
        // before the port. A host that is already bracketed passes through unchanged.
        sb
            .append("Endpoint = ")
            .append(if (':' in host && !host.startsWith("[")) "[$host]" else host)
            .append(':')
            .append(server.getInt("port"))
            .append('\n')
        // allowedIPs replaces the default list as a whole. The default routes all IPv4 and IPv6
        // traffic through the tunnel.
        sb.append("AllowedIPs = ").append(cfg.optString("allowedIPs", "0.0.0.0/0, ::/0")).append('\n')
        return Config.parse(BufferedReader(StringReader(sb.toString())))
    }

    companion object {
        const val NAME = "WireGuardVpnModule"
        private const val TUNNEL_NAME = "soltatix"
        private const val EVENT = "vpnStatusChange"
        private const val VPN_REQUEST_CODE = 0x0F0F
    }
}
