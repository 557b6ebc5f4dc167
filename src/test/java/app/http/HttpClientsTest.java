package app.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.velsatro.replyassistant.TestReplyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.account.AccountManager;
import app.remote.LogApi;
import app.remote.StatsApi;
import crypto.EncryptedZipper;
import device.support.LocalConfigStore;
import event.EventMessage;
import exceptions.BASHttpException;
import exceptions.HttpException;
import logserver.LogServer;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LogServer logServer = TestReplyApplication.logServer;
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        logServer.received.clear();
        LocalConfigStore.putString("uid", "u1");
        LocalConfigStore.putString(EncryptedZipper.KEY_SETTING, "log key");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Subscribe
    public void onEvent(EventMessage<?> message) {
        events.add(message.message);
    }

    @Test
    public void uploadLogSendsTheRecordWithHeadersAndEncryptedContent() throws Exception {
        Map<String, Object> content = new HashMap<>();
        content.put("text", "<hello>");
        LogUploader.getInstance().uploadLog("serial", "prod", 4, 11, 12L, "tag", "crash", 1000L, content)
                .get(10, TimeUnit.SECONDS);

        LogServer.Upload upload = logServer.received.get(0);
        assertEquals(LogServer.LOG_PATH, upload.path);
        assertEquals("serial", upload.json.getString("dev_serial"));
        assertEquals(4, upload.json.getInt("level"));
        assertEquals(1, upload.json.getInt("encrypt"));
        assertEquals("u1", upload.json.getString("uid"));
        assertEquals("2f7d1c4", upload.json.getString("commit_hash"));
        assertEquals("<hello>", new JSONObject(decrypt(upload.json.getString("content"))).getString("text"));
        assertEquals("u1", upload.headers.getFirst("uid"));
        assertEquals("android-1", upload.headers.getFirst("device_id"));
        assertEquals("Bearer u1", upload.headers.getFirst("Authorization"));
        assertEquals("1", upload.headers.getFirst("v_c"));
        assertEquals("1.1.3", upload.headers.getFirst("v_n"));
        assertNull(upload.headers.getFirst("cid"));
    }

    @Test
    public void uploadLogWithoutAKeyLeavesOutOnlyTheContent() throws Exception {
        LocalConfigStore.putString(EncryptedZipper.KEY_SETTING, "");
        LogUploader.getInstance().uploadLog("serial", "prod", 4, 11, 12L, "tag", "crash", 1000L, new HashMap<>())
                .get(10, TimeUnit.SECONDS);

        JSONObject json = logServer.received.get(0).json;
        assertEquals("tag", json.getString("tag"));
        assertFalse(json.has("content"));
    }

    @Test
    public void uploadZipSendsTheFileAsPartFile() throws Exception {
        File file = new File(app.getCacheDir(), "1700000000");
        Files.write(file.toPath(), new byte[]{'P', 'K', 0, 1, (byte) 0xff});
        DeviceInfo withCid = new DeviceInfo() {
            @Override
            public String getCid() {
                return "c9";
            }

            @Override
            public String getCidHash() {
                return "h9";
            }
        };
        new LogUploader(app, logServer.url(), withCid).uploadZip(file).get(10, TimeUnit.SECONDS);

        LogServer.Upload upload = logServer.received.get(0);
        assertEquals(LogServer.ZIP_PATH, upload.path);
        assertEquals("1700000000", upload.fileName);
        assertArrayEquals(new byte[]{'P', 'K', 0, 1, (byte) 0xff}, upload.file);
        assertEquals("c9", upload.headers.getFirst("cid"));
        assertEquals("h9", upload.headers.getFirst("cid_hash"));
    }

    @Test
    public void errorsReachTheCaller() throws Exception {
        LogUploader uploader = LogUploader.getInstance();
        BASHttpException unauthorized = (BASHttpException) failure(
                uploader.postJson(serve(401, "{\"msg\":\"token expired\"}") + "/a", "{}", null));
        assertEquals(401, unauthorized.code);
        assertEquals("用户未登录", unauthorized.getMessage());
        assertEquals("u1", AccountManager.getUid());

        assertEquals("x", failure(uploader.postJson(serve(500, "{\"msg\":\"x\"}") + "/a", "{}", null)).getMessage());
        HttpException notJson = (HttpException) failure(uploader.postMultipart(serve(502, "<html/>") + "/a", Collections.singletonMap("k", "v"), null));
        assertEquals(502, notJson.code);
        assertEquals("Bad Gateway", notJson.getMessage());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        LogUploader refused = new LogUploader(app, "http://127.0.0.1:" + closedPort, null);
        assertTrue(failure(refused.uploadLog("s", "e", 1, 1, 1L, "t", "l", 1L, new HashMap<>())) instanceof IOException);
    }

    @Test
    public void logApiUploadsToTheLogBaseUrl() throws Exception {
        LogApi.getInstance().uploadLog("serial", "prod", 2, 1, 1L, "tag", "event", 5L, new HashMap<>())
                .get(10, TimeUnit.SECONDS);

        LogServer.Upload upload = logServer.received.get(0);
        assertEquals(LogServer.LOG_PATH, upload.path);
        assertEquals("u1", upload.json.getString("uid"));
        assertNotNull(upload.json.getString("content"));
    }

    @Test
    public void expiredLoginOnTheAppServerLogsOut() throws Exception {
        LocalConfigStore.putString("my_account", "{\"name\":\"a\"}");
        assertNotNull(SessionManager.getInstance());

        Throwable failure = failure(StatsApi.instance.postJson(serve(401, "{\"msg\":\"expired\"}") + "/stats", "{}", null));

        assertEquals(401, ((BASHttpException) failure).code);
        assertEquals("", AccountManager.getUid());
        assertEquals("", LocalConfigStore.getString("my_account", null));
        assertNull(SessionManager.getInstance());
        assertEquals(Collections.singletonList("MESSAGE_ON_LOGOUT"), events);
    }

    private String serve(int status, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Throwable failure(CompletableFuture<?> future) throws Exception {
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("the request did not fail");
    }

    public static String decrypt(String text) throws Exception {
        byte[] sealed = Base64.decode(text, Base64.NO_WRAP);
        byte[] key = MessageDigest.getInstance("SHA-256").digest("log key".getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        return new String(cipher.doFinal(sealed, 12, sealed.length - 12), UTF_8);
    }
}
