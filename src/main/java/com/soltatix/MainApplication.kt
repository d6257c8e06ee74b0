/*
 * Sets up the app's React Native host. The host is built lazily from the autolinked package list
 * plus WireGuardVpnPackage, and onCreate loads React Native when the process starts.
 */
package com.soltatix

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultReactHost
import com.soltatix.vpn.WireGuardVpnPackage

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    DefaultReactHost.getDefaultReactHost(
        context = applicationContext,
        packageList =
            PackageList(this).packages.apply {
              // Appending to the autolinked list puts these hand-registered modules in the same
              // host. The list is built once, on the first access of reactHost.
              add(WireGuardVpnPackage())
            },
    )
  }

  override fun onCreate() {
    super.onCreate()
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    // Our native modules (WireGuardVpnModule, SaungSecureStorageModule) are
    // registered through the WireGuardVpnPackage added to the package list above.
  }
}
