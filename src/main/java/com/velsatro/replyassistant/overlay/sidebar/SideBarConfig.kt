/*
 * Holds sidebar position, height, status, colors and show time; load reads them through
 * SideBarConfigService, which substitutes defaults when reading fails.
 */
package com.velsatro.replyassistant.overlay.sidebar

import android.content.Context
import com.velsatro.base.ReflectModel

@ReflectModel
class SideBarConfig {
    var top = 0
    var barStatus = 0
    var height = 0

    var busycolor = 0
    var activeColor = 0
    var showTime: Long = 0

    companion object {
        fun load(context: Context): SideBarConfig {
            return SideBarConfigService(context).loadConfig()
        }
    }
}
