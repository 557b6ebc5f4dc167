/*
 * Settings model marked @ReflectModel that holds an excluded-apps list, a maximum display count, a
 * nested ServerConfig and a string-to-string map. Getters return the stored references directly,
 * so changing the returned list or map changes this object. Setters return this, so calls can be
 * chained.
 */
package com.velsatro.replyassistant.model;

import com.velsatro.base.ReflectModel;

import java.util.List;
import java.util.Map;

@ReflectModel
public class AppSetting {
    public List<String> exclusion_apps;
    public int max_display_code_num;
    public ServerConfig server_config;
    public Map<String, String> title_display_code_add_btn;

    public List<String> getExclusion_apps() {
        return exclusion_apps;
    }

    public int getMax_display_code_num() {
        return max_display_code_num;
    }

    public ServerConfig getServerConfig() {
        return server_config;
    }

    public Map<String, String> getTitle_display_code_add_btn() {
        return title_display_code_add_btn;
    }

    /**
     * Stores the given list reference as it is, and accepts null.
     */
    public AppSetting setExclusion_apps(List<String> Exclusion_Apps) {
        this.exclusion_apps = Exclusion_Apps;
        return this;
    }
    
    public AppSetting setMax_display_code_num(int Max_Display_Code_Num) {
        this.max_display_code_num = Max_Display_Code_Num;
        return this;
    }
    
    public AppSetting setServerConfig(ServerConfig ServerConfig) {
        this.server_config = ServerConfig;
        return this;
    }

    public AppSetting setTitle_display_code_add_btn(Map<String, String> Title_Display_Code_Add_Btn) {
        this.title_display_code_add_btn = Title_Display_Code_Add_Btn;
        return this;
    }
}
