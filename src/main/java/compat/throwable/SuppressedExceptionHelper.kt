/*
 * Looks up Throwable's addSuppressed and getSuppressed once by reflection, when SuppressedMethods
 * is first touched, and sends addSuppressed calls through the cached Method. Subclasses can
 * override both the call and the SuppressionStrategy handed out.
 */
package compat.throwable

import arrays.ArrayUtils
import java.lang.reflect.Method
import strategy.DefaultSuppressionStrategy
import strategy.SuppressionStrategy

internal open class SuppressedExceptionHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching method was found, the safe call skips the invoke, so the exception is
        // not attached and nothing is thrown.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): SuppressionStrategy = DefaultSuppressionStrategy()

    object SuppressedMethods {

        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods
                .find { it.name == "addSuppressed" && ArrayUtils.singleOrNull(it.parameterTypes) == Throwable::class.java }
            getSuppressedMethod = throwableMethods
                .find { it.name == "getSuppressed" }
        }
    }
}
