/*
 * Holds one process-wide LocalConfigDao and offers static put and get helpers that store booleans
 * and strings as text under string keys. init must run first because the DAO is lateinit. Before
 * init, a put throws, while the getters' catch blocks turn that failure into the default.
 */
package device.support

import android.content.Context
import app.dao.LocalConfigDao
import java.lang.ref.WeakReference

open class LocalConfigStore {

    companion object {

        private lateinit var sLocalConfigDao: LocalConfigDao

        private var appContextRef: WeakReference<Context>? = null

        fun init(context: Context) {
            // Only the application context is kept, not the caller's context.
            appContextRef = WeakReference(context.applicationContext)
            sLocalConfigDao = LocalConfigDao(context.applicationContext)
        }

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) {
            // Booleans are stored as the text "true" or "false", which getBoolean parses back.
            sLocalConfigDao.putValue(key, value.toString())
        }

        @JvmStatic
        fun putString(key: String, value: String?) {
            sLocalConfigDao.putValue(key, value)
        }

        fun getBoolean(key: String, defValue: Boolean): Boolean = try {
            // defValue comes back for a missing key or when the lookup throws. Any stored text
            // other than "true" (ignoring case) reads as false.
            sLocalConfigDao.getValue(key, null)?.toBoolean() ?: defValue
        } catch (e: Exception) {
            defValue
        }

        @JvmStatic
        fun getString(key: String, defValue: String?): String? = try {
            // A null from the DAO still falls back to defValue through the elvis operator,
            // whatever the DAO does with its own default argument.
            sLocalConfigDao.getValue(key, defValue) ?: defValue
        } catch (e: Exception) {
            defValue
        }

    }

}
