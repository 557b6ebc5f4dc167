/*
 * Holds one automation configuration entry read from JSON: an os string, a ver string, and a
 * Config that carries a step graph and a list of page records. loadFromResource opens a raw
 * Android resource, parses it with Gson as a JSON array of these entries, and closes the stream
 * whether or not parsing succeeds.
 */
package com.velsatro.rpa.execute.automation;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.rpa.model.GNode;
import com.velsatro.rpa.model.ShortcutPageRecord;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import com.google.common.collect.ImmutableList;

@Keep
public class AutoConfig {
    public static final String TAG = "AutoConfig";
    private String os;
    private String ver;
    private Config data;

    @Keep
    public static class Config {
        private List<GNode> graph;
        private List<ShortcutPageRecord> pageRecordList;

        public List<GNode> getGraph() {
            return graph;
        }

        public List<ShortcutPageRecord> getPageRecordList() {
            return pageRecordList;
        }

        public void setGraph(List<GNode> graph) {
            this.graph = graph;
        }

        public void setPageRecordList(List<ShortcutPageRecord> pageRecordList) {
            this.pageRecordList = pageRecordList;
        }
    }

    public Config getData() {
        return data;
    }

    public String getOS() {
        return os;
    }

    public void setData(Config data) {
        this.data = data;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * The resource is opened before the try, so an unknown resource id throws to the caller
     * instead of giving an empty list. A resource holding the JSON literal null makes Gson return
     * null rather than the empty list.
     */
    public static List<AutoConfig> loadFromResource(Context context, int resId) {
        InputStream inputStream;
        inputStream = context.getResources().openRawResource(resId);
        try {
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            TypeToken<List<AutoConfig>> typeToken = new TypeToken<List<AutoConfig>>(){};
            // A plain Gson fills private fields by name through reflection and does not require
            // @Expose, so the JSON keys must be os, ver and data, and inside data they must be
            // graph and pageRecordList.
            return gson.fromJson(streamReader, typeToken.getType());
        } catch (Exception e) {
            Log.e(AutoConfig.TAG, "load resource fail", e);
            // Any parse or read failure is logged and turned into an empty immutable list, so
            // callers cannot add to the result.
            return ImmutableList.of();
        } finally {
            // The close runs after both the return and the fallback, and a failing close is
            // ignored so it cannot replace the result.
            try {
                inputStream.close();
            } catch (Exception ignored) {

            }
        }
    }
}
