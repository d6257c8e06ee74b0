// Stand-in for React Native's DeviceEventManagerModule: only the JavaScript event emitter interface,
// which ReactContext.getJSModule hands out.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    /**
     * A fun interface here; React Native's extends JavaScriptModule.
     */
    fun interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
