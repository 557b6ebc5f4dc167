/*
 * Reacts to screen, unlock and app lifecycle events by closing or showing the DirectiveSideBar
 * overlay. The enabled flag gates showSidebar: the foreground and pause handlers show the sidebar
 * and then clear the flag. Only onScreenOff while locked, or onUnlocked while still locked, sets
 * it again. showDirectiveSidebar does the actual work. It reports status codes to an optional
 * listener and replaces a stale sidebar instance with a new one.
 */
package com.velsatro.replyassistant.overlay.sidebar

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.velsatro.base.overlay.OverlayResult
import com.velsatro.base.overlay.OverlayResultListener
import com.velsatro.replyassistant.ReplyApplication
import app.accessibility.RpaManager

class SideBarManager(context: Context) {
    var context: Context = context
    /**
     * When false, showSidebar does nothing. showDirectiveSidebar does not check this flag, so
     * onUnlocked can show the sidebar even while it is false.
     */
    var enabled = true

    fun sendEvent(reason: String) {
        if (RpaManager.isServiceEnabled(context)) {
            DirectiveSideBar.getInstance()?.run {
                if (isShowing()) {
                    closeWithReason(reason)
                }
            }
        }
    }

    fun onUnlocked() {
        ReplyApplication.getInstance()?.run {
            // If the device is fully unlocked, the sidebar is shown right away. Otherwise the flag
            // is re-armed so a later foreground or pause event can show it.
            if (!isKeyguardLocked() && isUserUnlocked()) {
                showDirectiveSidebar(context)
            } else {
                enabled = true
            }
        }
    }

    fun onScreenOff() {
        ReplyApplication.getInstance()?.run {
            if (isKeyguardLocked()) {
                enabled = true
                // 熄屏时发送 screen_off 事件
                sendEvent("screen_off")
            }
        }
    }

    fun onAppForeground() {
        ReplyApplication.getInstance()?.run {
            if (isUserUnlocked()) {
                showSidebar()
                enabled = false
            }
        }
    }

    fun showSidebar() {
        if (!enabled) return
        val activity = ReplyApplication.getInstance()?.getCurrentActivity()
        activity?.let {
            // No sidebar is shown over an activity whose class name contains SidebarSetting,
            // matched case-sensitively.
            if (activity.localClassName.contains("SidebarSetting", false)) {
                return
            }
        }
        if (RpaManager.isServiceEnabled(context)) {
            showDirectiveSidebar(context)
        }
    }

    fun onAppPaused() {
        showSidebar()
        enabled = false
    }

    fun showDirectiveSidebar(
        context: Context,
        params: Bundle? = null, listener: OverlayResultListener? = null
    ) {
        try {
            // Result codes sent to the listener: -4 means switched off, -2 means already showing
            // on a live service, and -3 means the service is not enabled.
            if (!SideBarConfigService.isSidebarEnabled()) {
                // sidebar switched off
                listener?.onResult(OverlayResult(-4, Intent()))
                return
            }
            if (RpaManager.isServiceEnabled(context)) {
                DirectiveSideBar.getInstance()?.run {
                    // A sidebar that is showing counts as live only if its context is an
                    // AccessibilityService with non-null serviceInfo. One that fails this check is
                    // closed with reason "disabled" before a fresh one is created.
                    if (isShowing() && getContext() is AccessibilityService) {
                        if ((getContext() as AccessibilityService).serviceInfo != null) {
                            // already showing
                            listener?.onResult(OverlayResult(-2, Intent()))
                            return
                        }
                        closeWithReason("disabled")
                    }
                }
                // The new sidebar is built on the current service and forwards its results to the
                // caller's listener through notifyResult.
                DirectiveSideBar(RpaManager.getService().service).run {
                    addListener { notifyResult(listener, it) }
                    show()
                }
                Log.e("SideBarManager", "SIDEBAR SHOW")
            } else {
                // accessibility service not enabled
                listener?.onResult(OverlayResult(-3, Intent()))
            }
        } catch (e: Exception) {
            // An exception here is only logged, so the listener receives no result in that case.
            Log.e("SideBarManager", "showDirectiveLaunchSidebar fail", e)
        }
    }

    companion object {
        private fun notifyResult(listener: OverlayResultListener?, result: OverlayResult) {
            try {
                listener?.onResult(result)
            } catch (e: Exception) {
                Log.e("SideBarManager", "notify sidebar result fail", e)
            }
        }
    }
}
