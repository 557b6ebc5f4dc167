/*
 * Holds one process-wide manager that delegates to whatever contract the last init call supplied;
 * get returns null until init has run. launchSimple is a shortcut for the contract's
 * three-argument launch.
 */
package app.overlay2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.velsatro.base.overlay.OverlayResultListener

/**
 * Process-wide instance that forwards every [AppInfoProvider] call to the contract passed to [init].
 */
class OverlayManager2(context: Context, private val iContract: AppInfoProvider) : AppInfoProvider by iContract {

    /**
     * Only the application context is kept, so the static instance does not hold on to an
     * activity.
     */
    private val appContext = context.applicationContext

    fun launchSimple(intent: Intent, resultListener: OverlayResultListener?) {
        // The third launch argument is always null in this shortcut.
        iContract.launch(intent, resultListener, null)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: OverlayManager2? = null

        @JvmStatic
        fun get(): OverlayManager2? = instance

        fun init(context: Context, contract: AppInfoProvider) {
            // Each call replaces the previous instance.
            instance = OverlayManager2(context, contract)
        }
    }
}
