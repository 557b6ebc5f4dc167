/*
 * OkHttp interceptor that passes each request on unchanged. When the response status is 401, it
 * logs the session out through AccountManager and writes a warning. The response is still returned
 * to the caller in every case.
 */
package app.remote;

import okhttp3.Interceptor;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import app.account.AccountManager;
import util.Logger;

public class AuthInterceptor implements Interceptor {
    public Context context;
    public AccountManager sessionStore;
    public Handler mainHandler;

    public AuthInterceptor(Context context) {
        this.context=context;
        this.sessionStore=new AccountManager(context);
        this.mainHandler=new Handler(Looper.getMainLooper());
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Response originalResponse=chain.proceed(chain.request());
        // 如果收到 401，说明 Token 失效
        if (originalResponse.code()==401) {
            // The logout runs on whatever thread is running intercept, before the caller receives
            // the 401 response.
            sessionStore.logout();
            Logger.warn("BasApiInterceptor","登录过期 ");
        }
        return originalResponse;
    }
}
