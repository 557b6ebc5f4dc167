package device.support

import android.text.TextUtils

/**
 * The ROM the app runs on, from the system properties as SystemUtils reads them.
 */
object PlatformUtil {

    /** MIUI, whose background pop-up permission is an app op. */
    @JvmStatic
    fun usesAppOpsAlert(): Boolean = !TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.miui.ui.version.name"))

    /** vivo, whose background activity permission is in its permission manager's provider. */
    @JvmStatic
    fun usesBgActivityAlert(): Boolean = !TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.vivo.os.version"))

    @JvmStatic
    fun getRomName(): String? = SystemUtils.getRomName()

    @JvmStatic
    fun getRomVersion(): String? = SystemUtils.getSystemProperty("ro.build.version.incremental")

    @JvmStatic
    fun getRomDetail(): String? = SystemUtils.getSystemProperty("ro.build.display.id")
}
