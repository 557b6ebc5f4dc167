package app.remote;

import android.content.Context;

import app.http.UserInfo;

public class StatsApi extends UserInfo {
    public static StatsApi instance;
    public Context appContext;

    public StatsApi(Context appContext,String serverUrl) {
        super(serverUrl);
        this.appContext = appContext.getApplicationContext();
    }


    /**
     * Each call replaces the shared instance. Only the application context is kept.
     */
    public static void init(Context ctx){
        instance=new StatsApi(ctx,"http://203.0.113.10:12884");
    }
}
