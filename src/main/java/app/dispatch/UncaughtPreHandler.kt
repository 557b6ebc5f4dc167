/*
 * A coroutine exception handler that, below API 28, passes an exception to the thread pre-handler.
 * That handler comes from a static Thread method found once by reflection. The lookup result is
 * cached in a volatile field that starts out holding the instance itself.
 */
package app.dispatch

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler

internal class UncaughtPreHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {

    // Holds `this` until the reflective lookup has run; afterwards the found method or null.
    @Volatile
    private var _preHandler: Any? = this

    fun getPreHandler(): Method? {
        val current = _preHandler
        // Any value other than the sentinel means the lookup has already run, so a cached null
        // stops reflection from being tried again.
        if (current !== this) return current as Method?
        return try {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler").let {
                // The method is invoked with a null receiver, so only a public static method is
                // accepted.
                if (Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)) it else null
            }
        } catch (t: Throwable) {
            null
        }.also {
            _preHandler = it
        }
    }

    /**
     * On API 28 and above, and whenever the invoked method returns something other than an
     * UncaughtExceptionHandler, the exception is not forwarded here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        (if (Build.VERSION.SDK_INT < 28) {
            (getPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler)
        } else {
            null
        })?.uncaughtException(Thread.currentThread(), exception)
    }
}
