/*
 * Collects stateless permission and settings helpers: public mutable permission-name arrays and a
 * request code for callers, a reflective AppOps query, the overlay check, a vendor
 * content-provider read of the background-activity-start state, and an intent that opens
 * accessibility settings pointed at one service. No method reads the arrays or the request code;
 * they are there for callers to pass into permission requests.
 */
package device.support

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.provider.Settings
import android.util.Log

class PermissionUtils {
    companion object {

        @JvmField
        var storagePermissions = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        @JvmField
        var audioPermissions = arrayOf("android.permission.RECORD_AUDIO")

        @JvmField
        var requestCode = 0x155d

        /**
         * 获取权限状态
         *
         * @param context
         * @return 0：未允许 1：允许 -1：不支持
         */
        @JvmStatic
        fun getAppOpsState(context: Context): Int {
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            return try {
                // checkOpNoThrow is found by reflection and called with an op code, the calling
                // uid and the package name. A missing method, a failed invoke or a non-Int result
                // all land in the catch and give -1.
                val checkOpNoThrowMethod = appOpsManager.javaClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
                val mode = checkOpNoThrowMethod.invoke(appOpsManager, 10021, Binder.getCallingUid(), context.packageName) as Int
                // Mode 0 becomes 1 (allowed) and every other mode becomes 0; for example, a
                // returned mode of 1 yields 0.
                if (mode == 0) 1 else 0
            } catch (e: Exception) {
                Log.e("PermissionUtils", "not support")
                -1
            }
        }

        @JvmStatic
        fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

        // android.permission.SYSTEM_ALERT_WINDOW

        /**
         * 读取 vivo 后台启动界面权限状态，读取失败时返回 1
         *
         */
        @JvmStatic
        fun getBgActivityState(context: Context): Int {
            val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
            // Starting at 1 means that a null cursor, an empty result, a missing "currentstate"
            // column or any thrown exception all report 1.
            var state = 1
            val selection = "pkgname = ?"
            val selectionArgs = arrayOf(context.packageName)
            try {
                val cursor = context.contentResolver.query(uri, null, selection, selectionArgs, null) ?: return state
                cursor.use {
                    if (it.moveToFirst()) {
                        val index = it.getColumnIndex("currentstate")
                        // The column value is returned as stored, not mapped onto the 0/1/-1
                        // scheme of getAppOpsState.
                        if (index > -1) state = it.getInt(index)
                    }
                }
            } catch (e: Exception) {
            }
            return state
        }

        fun <T> openAccessibilitySettings(context: Context, serviceClass: Class<T>) {
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            // NEW_TASK lets a non-Activity context, such as an application context, start the
            // settings screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            val bundle = Bundle()
            // The flattened form is "package/className", built from the caller's package and the
            // service class name.
            val serviceComponent = ComponentName(context.packageName, serviceClass.name).flattenToString()
            bundle.putString(":settings:fragment_args_key", serviceComponent)
            intent.putExtra(":settings:fragment_args_key", serviceComponent)
            // The same component string is sent twice: once as a direct extra and once inside the
            // bundle passed under ":settings:show_fragment_args".
            intent.putExtra(":settings:show_fragment_args", bundle)
            context.startActivity(intent)
        }

    }
}
