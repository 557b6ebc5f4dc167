/*
 * Builds the main-looper coroutine dispatcher once, when the object is first used, on top of an
 * asynchronous Handler where possible. If building it throws, main is null rather than failing
 * initialization. createHandler picks how to get an async Handler based on API level.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainHandlers {

    @JvmField
    val main: HandlerDispatcher? =
        runCatching {
            HandlerDispatcherImpl(
                createHandler(
                    Looper.getMainLooper(),
                    true
                )
            )
        }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (!async) {
            Handler(looper)
        } else if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and later, the static createAsync factory is called reflectively with a
            // null receiver.
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            try {
                // Earlier releases try the (Looper, Callback, Boolean) constructor with async set
                // to true. Only a missing constructor falls back to a synchronous Handler; any
                // other failure reaches the runCatching above.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                ).newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
