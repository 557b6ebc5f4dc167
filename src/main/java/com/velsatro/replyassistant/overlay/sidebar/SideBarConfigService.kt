/*
 * Persists SideBarConfig to a per-key data file through the inherited readObject and writeObject.
 * Loading never throws: any read exception is logged and, like a null result, replaced by
 * createDefaultConfig. Saving also logs and swallows failures. The on/off switch is stored
 * separately in LocalConfigStore, not in the config file.
 */
package com.velsatro.replyassistant.overlay.sidebar

import android.content.Context
import android.graphics.Color
import android.util.Log
import storage.FileConfigStore
import device.support.LocalConfigStore
import device.support.SystemUtils
import java.io.File

class SideBarConfigService(context: Context) : FileConfigStore(context) {

    fun createDefaultConfig(): SideBarConfig {
        val defaultConfig = SideBarConfig()
        defaultConfig.height = 300
        defaultConfig.activeColor = Color.parseColor("#27C393")
        defaultConfig.barStatus = 2
        defaultConfig.showTime = 0
        // The top offset starts at 220dp, so its pixel value depends on the device's screen
        // density.
        defaultConfig.top = SystemUtils.dp2px(context, 220f)
        return defaultConfig
    }

    /**
     * Uses filesDir/reply_cfs. Only when filesDir is null does it fall back to the external
     * reply_cfs dir, and it returns null if that is also unavailable.
     */
    override fun getConfigFile(key: String): File? {
        var dir = context.filesDir
        if (dir == null) {
            dir = context.getExternalFilesDir("reply_cfs")
        } else {
            dir = File(dir, "reply_cfs")
        }
        if (dir == null) return null
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "$key.data")
    }

    fun loadConfig(): SideBarConfig {
        var config: SideBarConfig? = null
        try {
            config = readObject(SideBarConfig::class.java, getConfigFile("sidebar_config"))
        } catch (e: Exception) {
            Log.e("SideBarConfigService", "get sidebar config fail", e)
        }
        return config ?: createDefaultConfig()
    }

    fun saveConfig(config: SideBarConfig) {
        try {
            writeObject(config, getConfigFile("sidebar_config"))
        } catch (e: Exception) {
            Log.e("SideBarConfigService", "save sidebar config fail", e)
        }
    }

    companion object {
        fun setSidebarEnabled(value: Boolean) {
            LocalConfigStore.putBoolean("preference_open_sidebar", value)
        }
        fun isSidebarEnabled(): Boolean {
            // Defaults to true, so the sidebar counts as enabled until it is explicitly switched
            // off.
            return LocalConfigStore.getBoolean("preference_open_sidebar", true)
        }
    }
}
