/*
 * HTTP client for the main server URL whose requests pass through AuthInterceptor, so any 401
 * reply logs the user out. init creates and stores the one shared instance.
 */
package app.remote;

import android.content.Context;

import app.account.ServerConfig;
import app.http.BaseHttpClient;

public class StatsApi extends BaseHttpClient {
    public static StatsApi instance;
    public Context appContext;

    public StatsApi(Context appContext,String serverUrl) {
        super(serverUrl, new AuthInterceptor(appContext), null, null);
        this.appContext = appContext.getApplicationContext();
    }


    public static void init(Context ctx){
        instance=new StatsApi(ctx,new ServerConfig(ctx).getServerUrl());
    }
}
