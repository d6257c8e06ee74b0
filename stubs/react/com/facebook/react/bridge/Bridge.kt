// Stand-in for React Native's bridge (com.facebook.react.bridge), which needs the JNI libraries of
// the JavaScript host: the context the native modules live in, with the members this app calls.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, throwable: Throwable?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

interface NativeModule {
    fun getName(): String
    fun invalidate() {}
}

interface ActivityEventListener {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    fun onNewIntent(intent: Intent)
    fun onUserLeaveHint(activity: Activity) {}
}

/**
 * The context argument is dropped; React Native's class keeps it for getReactApplicationContext,
 * which this stub lacks.
 */
abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

class WritableMap {
    private val values = LinkedHashMap<String, Any?>()
    fun putString(key: String, value: String?) { values[key] = value }
    fun getString(key: String): String? = values[key] as String?
}

class WritableArray {
    private val values = ArrayList<Any?>()
    fun pushString(value: String?) { values.add(value) }
    fun toArrayList(): ArrayList<Any?> = ArrayList(values)
}

object Arguments {
    fun createMap() = WritableMap()
    fun createArray() = WritableArray()
}

open class ReactContext(base: Context) : ContextWrapper(base) {
    private val activityEventListeners = CopyOnWriteArrayList<ActivityEventListener>()
    /** The modules by name while the host runs, null before and after. */
    @Volatile private var nativeModules: Map<String, NativeModule>? = null

    /** The JavaScript side: every emitted event, in order, as (event name, data). */
    val jsEvents = LinkedBlockingQueue<Pair<String, Any?>>()

    var currentActivity: Activity? = null
        internal set

    fun addActivityEventListener(listener: ActivityEventListener) { activityEventListeners.add(listener) }
    fun removeActivityEventListener(listener: ActivityEventListener) { activityEventListeners.remove(listener) }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in activityEventListeners) listener.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun hasActiveReactInstance(): Boolean = nativeModules != null

    fun getNativeModule(moduleName: String): NativeModule? = nativeModules?.get(moduleName)

    internal fun initializeModules(modules: List<NativeModule>) {
        nativeModules = modules.associateBy { it.getName() }
    }

    internal fun invalidateModules() {
        val modules = nativeModules ?: return
        nativeModules = null
        modules.values.forEach { it.invalidate() }
        currentActivity = null
    }

    /**
     * Hands out an emitter that queues each event in jsEvents, where React Native sends it to
     * JavaScript; any class but RCTDeviceEventEmitter fails the cast.
     */
    fun <T> getJSModule(jsInterface: Class<T>): T =
        jsInterface.cast(DeviceEventManagerModule.RCTDeviceEventEmitter { name, data -> jsEvents.put(name to data) })
}

class ReactApplicationContext(context: Context) : ReactContext(context)
