package app.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    public static final MediaType octetStreamMediaType = MediaType.parse("application/octet-stream");

    public DeviceInfo deviceInfo;

    public OkHttpClient httpClient;

    public String baseUrl;

    public String token;

    public long startTime = 0L;

    public String getToken() {
        return token;
    }

    public BaseHttpClient(String baseUrl, Interceptor authenticator, OkHttpClient.Builder b, DeviceInfo deviceInfo) {
        // A null DeviceInfo is replaced with an empty anonymous subclass, so later calls such as
        // getUid() always have an object to call.
        this.deviceInfo = deviceInfo != null ? deviceInfo
                : new DeviceInfo() {
        };

        // A fresh builder is used when none is given. The authenticator is applied only when it is
        // non-null.
        if (b == null) {
            b = new OkHttpClient.Builder();
        }

        if (authenticator != null) {
            b.addInterceptor(authenticator);
        }

        this.httpClient = b.build();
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
     * When the response is not successful, the body must parse as JSON, with a "msg" field unless
     * the code is 401 or 403, which take their fixed message. Any failure in that step ends in
     * HttpException with the code and the status message.
     */
    public final void handleResponse(Response response, CompletableFuture<Response> future) {
        if (response.isSuccessful()) {
            future.complete(response);
        } else {
            String url = response.request().url().toString();
            String method = response.request().method();
            try {
                String body = response.body().string();
                JSONObject json = new JSONObject(body);
                String error = errorMessage(response.code());
                if (null == error) {
                    error = json.getString("msg");
                }
                Log.e("BASHttpClient", "BASHttpException when " + method + " " + url + " " + json.optString("msg"));
                future.completeExceptionally(new BASHttpException(response.code(), error));
            } catch (Exception e) {
                Log.e("BASHttpClient", "HttpException " + method + " " + url + " " + response.message());
                future.completeExceptionally(new HttpException(response.code(), response.message()));
            }
        }
    }

    public void addCommonHeaders(Request.Builder builder) {
        // Until a token is set, the uid is stored as the token, so Authorization carries the uid.
        if (TextUtils.isEmpty(token)) {
            setToken(deviceInfo.getUid());
        }
        String uid = deviceInfo.getUid();
        // The uid header is always sent, as an empty string when the uid is null.
        if (uid == null) uid = "";
        builder.addHeader("uid", uid);

        String cid = deviceInfo.getCid();
        // cid and cid_hash are sent together, and only when cid is non-empty.
        if (!TextUtils.isEmpty(cid)) {
            builder.addHeader("cid", cid);
            builder.addHeader("cid_hash", deviceInfo.getCidHash());
        }

        String deviceId = deviceInfo.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            builder.addHeader("device_id", deviceId);
        }

        builder.addHeader("Authorization", "Bearer " + getToken());

        builder.addHeader("v_c", "" + deviceInfo.getVersionCode());

        builder.addHeader("v_n", deviceInfo.getVersionName());
    }

    /**
     * Keeps at most two File values and one NamedBytes value. Map iteration order decides which
     * ones are kept: a third File overwrites the second, and a later NamedBytes replaces an
     * earlier one. Null plain values become empty fields. Plain fields are added first, then the
     * file parts, and caller headers go before the common headers.
     */
    public final Request buildMultipartRequest(String path,
                                            Map<String, Object> data,
                                            Map<String, String> header) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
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
                    multipartBuilder.addFormDataPart(key, value != null ? value.toString() : "");
                }
            }
            if (fileKey != null) {
                RequestBody body = RequestBody.create(fileHolder, octetStreamMediaType);
                multipartBuilder.addFormDataPart(fileKey, fileHolder.getName(), body);
            }
            if (fileKey2 != null) {
                RequestBody body = RequestBody.create(fileHolder2, octetStreamMediaType);
                multipartBuilder.addFormDataPart(fileKey2, fileHolder2.getName(), body);
            }
            if (namedBytesKey != null) {
                RequestBody body = RequestBody.create(namedBytesHolder.getBytes(), octetStreamMediaType);
                multipartBuilder.addFormDataPart(namedBytesKey, namedBytesHolder.getName(), body);
            }
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(path);
        requestBuilder.post(multipartBuilder.build());
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                requestBuilder.addHeader(e.getKey(), e.getValue());
            }
        }
        addCommonHeaders(requestBuilder);
        return requestBuilder.build();
    }

    public final Request buildJsonRequest(String path, String json, Map<String, String> header) {
        RequestBody body = RequestBody.create(json, jsonMediaType);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(path);
        requestBuilder.post(body);
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                requestBuilder.addHeader(e.getKey(), e.getValue());
            }
        }
        addCommonHeaders(requestBuilder);
        return requestBuilder.build();
    }

    public final String currentTimestamp() {
        // Used only in debug logs. Gives year-month-day-hour:minute:second.millis, with a new
        // formatter on each call.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
        return fmt.format(new Date());
    }

    public CompletableFuture<Response> postJson(
            final String path,
            String json,
            Map<String, String> header) {
        // A path starting with "http" (which includes "https") is used as is. Any other path is
        // appended to baseUrl.
        Request req = buildJsonRequest(!path.startsWith("http") ? baseUrl + path : path, json, header);
        CompletableFuture<Response> future = new CompletableFuture<>();
        Log.d("BASHttpClient", "HTTP POST " + currentTimestamp() + " -> " + path);
        httpClient.newCall(req).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("BASHttpClient", "IOException when post " + baseUrl + path + " " + e.getMessage(), e);
                                    future.completeExceptionally(e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    handleResponse(response, future);
                                }


                            }
        );
        return future;
    }

    public CompletableFuture<Response> postMultipart(
            final String path,
            Map<String, Object> data,
            Map<String, String> header) {
        Request req = buildMultipartRequest(!path.startsWith("http") ? baseUrl + path : path, data, header);
        CompletableFuture<Response> future = new CompletableFuture<>();
        Log.d("BASHttpClient", "HTTP POST " + currentTimestamp() + " -> " + path);
        httpClient.newCall(req).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("BASHttpClient", "IOException when post " + baseUrl + path + " " + e.getMessage(), e);
                                    future.completeExceptionally(e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    // Repeats handleResponse with different log text, so a change
                                    // to error handling has to be made in both places.
                                    if (response.isSuccessful()) {
                                        future.complete(response);
                                    } else {
                                        try {
                                            String body = response.body().string();
                                            JSONObject json = new JSONObject(body);
                                            String error = errorMessage(response.code());
                                            if (null == error) {
                                                error = json.getString("msg");
                                            }
                                            Log.e("BASHttpClient", "BASHttpException when post " + baseUrl + path + " " + json.optString("msg"));
                                            future.completeExceptionally(new BASHttpException(response.code(), error));
                                        } catch (Exception e) {
                                            Log.e("BASHttpClient", "HttpException post " + baseUrl + path + " " + response.message());
                                            future.completeExceptionally(new HttpException(response.code(), response.message()));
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
