/*
 * Launches the app under Robolectric and plays the JavaScript caller of module methods. launchApp
 * runs MainActivity's lifecycle so the host builds the React context, and call hands a fresh
 * TestPromise to a method and blocks until it settles.
 */
package com.soltatix

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Launches the app as Android does (resumed unless told otherwise) and gives its React context. */
fun launchApp(resume: Boolean = true): ReactApplicationContext {
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    // create alone starts the host but sets no current activity; that happens only on resume.
    if (resume) controller.setup() else controller.create()
    return (RuntimeEnvironment.getApplication() as MainApplication).reactHost.currentReactContext!!
}

/** The JavaScript caller's promise: resolves to the value, or to a [Rejection] with its code. */
class TestPromise : Promise {
    data class Rejection(val code: String)

    private val result = CompletableFuture<Any?>()

    val isSettled: Boolean get() = result.isDone

    override fun resolve(value: Any?) { result.complete(value) }
    override fun reject(code: String, message: String?) = reject(code, message, null)
    override fun reject(code: String, throwable: Throwable?) = reject(code, null, throwable)
    override fun reject(code: String, message: String?, throwable: Throwable?) {
        result.complete(Rejection(code))
    }

    /**
     * A promise left unsettled fails the test with a TimeoutException after ten seconds rather
     * than hanging.
     */
    fun await(): Any? = result.get(10, TimeUnit.SECONDS)
}

/** Calls a module method as the JavaScript side does and waits for its promise. */
fun call(method: (Promise) -> Unit): Any? = TestPromise().also(method).await()
