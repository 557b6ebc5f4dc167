/*
 * Stores one config row per known app under the fixed "group_app" group, using the package name to
 * find each app's display label. importApps inserts either every entry of a built-in
 * package-to-label table or only the entry for one given package. Each insert goes through
 * addGroupItem, which first asks the store for an existing row with that group and label. New rows
 * start with state 0.
 */
package app.account

import android.content.Context
import com.velsatro.replyassistant.db.model.ChatSuggestConfig
import com.google.common.collect.Maps
import store.ChatSuggestStore

class AppGroupSuggester(context: Context) {

    private val store: ChatSuggestStore = ChatSuggestStore(context)

    fun addGroupItem(appName: String, appPackageName: String) {
        // The lookup matches on group and label, not package, so repeated imports add no
        // duplicates, and a second package with the same label is skipped.
        val existingItem = store.findItem(APP_GROUP_NAME, appName)
        if (existingItem == null) {
            val chatSuggestConfig = ChatSuggestConfig().apply {
                this.group_name = APP_GROUP_NAME
                this.config_item_name = appName
                // The id joins group and label with a hyphen, so the label "QQ" gives
                // "group_app-QQ".
                this.config_item_id = "$APP_GROUP_NAME-$appName"
                this.config_item_state = 0
                this.app_package_name = appPackageName
            }
            store.insert(chatSuggestConfig)
        }
    }

    fun importDefaults() = importApps(null)

    fun importApps(packageName: String?) {

        val defaults = Maps.newHashMap<String, String>().apply {
            put("com.tencent.mm", "微信")
            put("com.tencent.mobileqq", "QQ")
            put("com.tantan.x", "牵手")
            put("cn.soulapp.android", "Soul")
            put("me.yidui", "伊对")
            put("com.intelcupid.shesay", "她说")
            put("com.p1.mobile.putong", "探探")
            put("com.fenzotech.jimu", "积目")
            put("com.ms.dsal", "XEva")
            put("com.wepie.ivy", "青藤之恋")
            put("com.tencent.wework", "企业微信")
            put("com.xingin.xhs", "小红书")
            put("com.ss.android.ugc.aweme", "抖音")
            put("com.f101.android", "幸福客")
        }

        if (packageName == null) {
            defaults.entries.forEach {
                addGroupItem(it.value, it.key)
            }
        } else {
            // A package missing from the table is ignored without error.
            if (defaults.containsKey(packageName)) {
                addGroupItem(defaults[packageName]!!, packageName)
            }
        }
    }

    companion object {
        private const val APP_GROUP_NAME = "group_app"
    }
}
