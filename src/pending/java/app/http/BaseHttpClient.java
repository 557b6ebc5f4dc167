package app.http;

import ac.a0_2;
import ac.b0_2;
import ac.c0_2;
import ac.e_2;
import ac.v_2;
import ac.w_2;
import ac.x_2;
import ac.y_2;

import android.icu.text.SimpleDateFormat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

import exceptions.BASHttpException;
import exceptions.HttpException;

/**
 * Holds the base URL, the bearer token and the device info, and builds requests that all carry the
 * same common headers. Results come back as futures that complete with the response, or complete
 * exceptionally on an I/O or HTTP failure.
 */
public class BaseHttpClient {
    public static final w_2 jsonMediaType = w_2.e("application/json; charset=utf-8");
    public static final w_2 octetStreamMediaType = w_2.g("application/octet-stream");

    public DeviceInfo deviceInfo;

    public y_2 httpClient;

    public String baseUrl;

    public String token;

    public long startTime = 0L;

    public String getToken() {
        return token;
    }

    public BaseHttpClient(String baseUrl, v_2 authenticator, y_2.a_2 b, DeviceInfo deviceInfo) {
        // A null DeviceInfo is replaced with an empty anonymous subclass, so later calls such as
        // getUid() always have an object to call.
        this.deviceInfo = deviceInfo != null ? deviceInfo
                : new DeviceInfo() {
        };

        // A fresh builder is used when none is given. The authenticator is applied only when it is
        // non-null.
        if (b == null) {
            b = new y_2.a_2();
        }

        if (authenticator != null) {
            b.a(authenticator);
        }

        this.httpClient = b.b();
        this.baseUrl = baseUrl;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Only 401 and 403 have fixed messages. Every other code returns null, so the caller falls
     * back to the server's "msg" field.
     */
    public final String errorMessage(int code) {
        switch (code) {
            case 401:
                return "用户未登录";
            case 403:
                return "无权限访问";
            default:
                return null;
        }
    }

    /**
     * When the response does not pass O(), the body must parse as JSON with a "msg" field. Any
     * failure in that step ends in HttpException with the code and Q(). Because the log line also
     * reads "msg", a 401 or 403 whose body has no "msg" also ends in HttpException rather than
     * BASHttpException.
     */
    public final void handleResponse(c0_2 response, CompletableFuture<c0_2> future) {
        if (response.O()) {
            future.complete(response);
        } else {
            String url = response.g0().i().toString();
            String method = response.g0().g();
            try {
                String body = response.a().p();
                JSONObject json = new JSONObject(body);
                String error = errorMessage(response.p());
                if (null == error) {
                    error = json.getString("msg");
                }
                Log.e("BASHttpClient", "BASHttpException when " + method + " " + url + " " + json.getString("msg"));
                future.completeExceptionally(new BASHttpException(response.p(), error));
            } catch (Exception e) {
                Log.e("BASHttpClient", "HttpException " + method + " " + url + " " + response.Q());
                future.completeExceptionally(new HttpException(response.p(), response.Q()));
            }
        }
    }

    public void addCommonHeaders(a0_2.a_2 builder) {
        // Until a token is set, the uid is stored as the token, so Authorization carries the uid.
        if (TextUtils.isEmpty(token)) {
            setToken(deviceInfo.getUid());
        }
        String s = deviceInfo.getUid();
        // The uid header is always sent, as an empty string when the uid is null.
        if (s == null) s = "";
        builder.c("uid", s);

        String cid = deviceInfo.getCid();
        // cid and cid_hash are sent together, and only when cid is non-empty.
        if (!TextUtils.isEmpty(cid)) {
            builder.c("cid", cid);
            builder.c("cid_hash", deviceInfo.getCidHash());
        }

        String deviceId = deviceInfo.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            builder.c("device_id", deviceId);
        }

        builder.c("Authorization", "Bearer " + getToken());

        builder.c("v_c", "" + deviceInfo.getVersionCode());

        builder.c("v_n", deviceInfo.getVersionName());
    }

    /**
     * Keeps at most two File values and one NamedBytes value. Map iteration order decides which
     * ones are kept: a third File overwrites the second, and a later NamedBytes replaces an
     * earlier one. Null plain values become empty fields. Plain fields are added first, then the
     * file parts, and caller headers go before the common headers.
     */
    public final a0_2 buildMultipartRequest(String path,
                                            Map<String, Object> data,
                                            Map<String, String> header) {
        x_2.a_2 multipartBuilder = new x_2.a_2().e(x_2.l);
        if (data != null) {
            File fileHolder = null;
            String fileKey = null;
            File fileHolder2 = null;
            String fileKey2 = null;
            NamedBytes namedBytesHolder = null;
            String namedBytesKey = null;
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                if (value instanceof File) {
                    if (fileKey == null) {
                        fileKey = key;
                        fileHolder = (File) value;
                    } else {
                        fileKey2 = key;
                        fileHolder2 = (File) value;
                    }
                } else if (value instanceof NamedBytes) {
                    namedBytesKey = key;
                    namedBytesHolder = (NamedBytes) value;
                } else {
                    multipartBuilder.a(key, value != null ? value.toString() : "");
                }
            }
            if (fileKey != null) {
                b0_2 body = b0_2.c(fileHolder, octetStreamMediaType);
                multipartBuilder.b(fileKey, fileHolder.getName(), body);
            }
            if (fileKey2 != null) {
                b0_2 body = b0_2.c(fileHolder2, octetStreamMediaType);
                multipartBuilder.b(fileKey2, fileHolder2.getName(), body);
            }
            if (namedBytesKey != null) {
                b0_2 body = b0_2.e(namedBytesHolder.getBytes(), octetStreamMediaType);
                multipartBuilder.b(namedBytesKey, namedBytesHolder.getName(), body);
            }
        }
        a0_2.a_2 requestBuilder = new a0_2.a_2();
        requestBuilder.m(path);
        requestBuilder.f(multipartBuilder.d());
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                requestBuilder.c(e.getKey(), e.getValue());
            }
        }
        addCommonHeaders(requestBuilder);
        return requestBuilder.a();
    }

    public final a0_2 buildJsonRequest(String path, String json, Map<String, String> header) {
        b0_2 body = b0_2.d(json, jsonMediaType);
        a0_2.a_2 requestBuilder = new a0_2.a_2();
        requestBuilder.m(path);
        requestBuilder.f(body);
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                requestBuilder.c(e.getKey(), e.getValue());
            }
        }
        addCommonHeaders(requestBuilder);
        return requestBuilder.a();
    }

    public final String currentTimestamp() {
        // Used only in debug logs. Gives year-month-day-hour:minute:second.millis, with a new
        // formatter on each call.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
        return fmt.format(new Date());
    }

    public CompletableFuture<c0_2> postJson(
            final String path,
            String json,
            Map<String, String> header) {
        // A path starting with "http" (which includes "https") is used as is. Any other path is
        // appended to baseUrl.
        a0_2 req = buildJsonRequest(!path.startsWith("http") ? baseUrl + path : path, json, header);
        CompletableFuture<c0_2> future = new CompletableFuture<>();
        Log.d("BASHttpClient", "HTTP POST " + currentTimestamp() + " -> " + path);
        httpClient.y(req).g(new ac.f_2() {
                                @Override
                                public void a(e_2 call, IOException e) {
                                    Log.e("BASHttpClient", "IOException when post " + baseUrl + path + " " + e.getMessage(), e);
                                    future.completeExceptionally(e);
                                }

                                @Override
                                public void b(e_2 call, c0_2 response) {
                                    handleResponse(response, future);
                                }


                            }
        );
        return future;
    }

    public CompletableFuture<c0_2> postMultipart(
            final String path,
            Map<String, Object> data,
            Map<String, String> header) {
        a0_2 req = buildMultipartRequest(!path.startsWith("http") ? baseUrl + path : path, data, header);
        CompletableFuture<c0_2> future = new CompletableFuture<>();
        Log.d("BASHttpClient", "HTTP POST " + currentTimestamp() + " -> " + path);
        httpClient.y(req).g(new ac.f_2() {
                                @Override
                                public void a(e_2 call, IOException e) {
                                    Log.e("BASHttpClient", "IOException when post " + baseUrl + path + " " + e.getMessage(), e);
                                    future.completeExceptionally(e);
                                }

                                @Override
                                public void b(e_2 call, c0_2 response) {
                                    // Repeats handleResponse with different log text, so a change
                                    // to error handling has to be made in both places.
                                    if (response.O()) {
                                        future.complete(response);
                                    } else {
                                        try {
                                            String body = response.a().p();
                                            JSONObject json = new JSONObject(body);
                                            String error = errorMessage(response.p());
                                            if (null == error) {
                                                error = json.getString("msg");
                                            }
                                            Log.e("BASHttpClient", "BASHttpException when post " + baseUrl + path + " " + json.getString("msg"));
                                            future.completeExceptionally(new BASHttpException(response.p(), error));
                                        } catch (Exception e) {
                                            Log.e("BASHttpClient", "HttpException post " + baseUrl + path + " " + response.Q());
                                            future.completeExceptionally(new HttpException(response.p(), response.Q()));
                                        }
                                    }
                                }

                            }
        );
        return future;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
