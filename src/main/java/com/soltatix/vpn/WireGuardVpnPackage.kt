/*
 * Registers both native modules with React Native. Each call creates a fresh WireGuardVpnModule
 * and SaungSecureStorageModule for the given context, and no view managers are provided.
 */
package com.soltatix.vpn

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class WireGuardVpnPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            WireGuardVpnModule(reactContext),
            SaungSecureStorageModule(reactContext)
        )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
