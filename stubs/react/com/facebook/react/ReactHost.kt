// Stand-in for React Native's host (com.facebook.react), whose JavaScript engine and renderer are
// JNI libraries: it builds the context and the native modules from the packages, tracks the current
// activity, forwards activity results and, on destroy, invalidates every module.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

/** What autolinking generates when the app links no other native packages. */
class PackageList(application: Application) {
    val packages: MutableList<ReactPackage> = ArrayList()
}

object ReactNativeApplicationEntryPoint {
    /** No native libraries to load here. */
    fun loadReactNative(context: Context) {}
}

interface ReactApplication {
    val reactHost: ReactHost
}

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
    var currentReactContext: ReactApplicationContext? = null
        private set

    /**
     * Builds the context and every module at once on the caller's thread; React Native's start is
     * asynchronous and loads a JavaScript bundle.
     */
    fun start() {
        if (currentReactContext != null) return
        val reactContext = ReactApplicationContext(context)
        reactContext.initializeModules(packages.flatMap { it.createNativeModules(reactContext) })
        currentReactContext = reactContext
    }

    fun onHostResume(activity: Activity) {
        currentReactContext?.currentActivity = activity
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        currentReactContext?.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun destroy() {
        currentReactContext?.invalidateModules()
        currentReactContext = null
    }
}

open class ReactActivityDelegate(private val activity: Activity, val mainComponentName: String?) {
    private val reactHost: ReactHost
        get() = (activity.application as ReactApplication).reactHost

    fun onCreate() = reactHost.start()

    fun onResume() = reactHost.onHostResume(activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        reactHost.onActivityResult(activity, requestCode, resultCode, data)
}
