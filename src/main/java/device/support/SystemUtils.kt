/*
 * Reports device descriptors: brand plus model, the Android release, and a ROM name picked from
 * vendor system properties that are read by reflection on android.os.SystemProperties. It also
 * converts dp to pixels. getRomName relies on getSystemProperty turning any reflection failure
 * into an empty string, so a missing property falls through to the next candidate.
 */
package device.support

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log

class SystemUtils {

    companion object {

        private val TAG = "SystemUtils"

        @JvmStatic
        fun getDeviceModel(): String =
            try {
                "${Build.BRAND} ${Build.MODEL}"
            } catch (e: Exception) {
                "未知"
            }

        @JvmStatic
        fun getAndroidVersion(): String = "Android${Build.VERSION.RELEASE}"

        @JvmStatic
        fun getRomName(): String? =
            try {
                val miUIVersion = getSystemProperty("ro.miui.ui.version.name")
                val incremental = getSystemProperty("ro.build.version.incremental")
                val eMUI = getSystemProperty("ro.build.version.emui")
                val oppo = getSystemProperty("ro.build.version.opporom")
                val systemVersion = getSystemProperty("ro.build.display.id")
                // Properties are checked in order: MIUI name, EMUI, opporom, then display id. The
                // MIUI branch appends the incremental, so "V12" with "21.3" gives "MIUI V12 21.3",
                // and an empty incremental leaves a trailing space.
                if (!TextUtils.isEmpty(miUIVersion)) "MIUI $miUIVersion ${if (TextUtils.isEmpty(incremental)) "" else incremental}"
                else if (!TextUtils.isEmpty(eMUI)) eMUI
                else if (!TextUtils.isEmpty(oppo)) oppo
                else if (!TextUtils.isEmpty(systemVersion)) systemVersion
                else "其它"
            } catch (e: Exception) {
                Log.e(TAG, "获取rom异常", e)
                "未知"
            }

        fun getSystemProperty(propName: String): String? {
            var line: String?
            try {
                val c: Class<*> = Class.forName("android.os.SystemProperties")
                val get: java.lang.reflect.Method = c.getDeclaredMethod("get", String::class.java)
                // A null from get fails the String cast, is caught, and also becomes "".
                line = get.invoke(c, propName) as String
            } catch (e: Exception) {
                e.printStackTrace()
                line = ""
            }
            return line
        }

        @JvmStatic
        fun dp2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncation rounds to the nearest pixel; for example, 10dp at
            // density 2.75 gives 27.5 + 0.5 = 28.
            return (dpValue * scale + 0.5f).toInt()
        }

    }


}
