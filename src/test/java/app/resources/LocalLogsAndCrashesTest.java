/*
 * Tests local file logging and crash reporting on disk and over the network. LocalFileLog writes
 * one file per category per day and removes old files. CrashReporter uploads encrypted reports to
 * the application's log server, and when the upload fails it writes the report to the crash log
 * file instead. CrashEnvironment builds the device description, and the crash callback taken from
 * the crash module reports permission states. setUp clears the server's received uploads and sets
 * the log key, device id and external storage that these paths read.
 */
package app.resources;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.tencent.bugly.CrashModule;
import com.velsatro.replyassistant.ReplyAccessibilityService;
import com.velsatro.replyassistant.TestReplyApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.http.HttpClientsTest;
import crypto.EncryptedZipper;
import device.support.LocalConfigStore;
import logserver.LogServer;

@RunWith(RobolectricTestRunner.class)
public class LocalLogsAndCrashesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Log files are named by this date in LocalFileLog's own format, so read() finds the file that
     * the code under test writes today.
     */
    private final String today = LocalFileLog.DATE_FORMAT.format(new Date());

    @Before
    public void setUp() {
        TestReplyApplication.logServer.received.clear();
        // A key is stored under the zipper's setting name before any report is made, because
        // uploads are decrypted in the test with HttpClientsTest.decrypt.
        LocalConfigStore.putString(EncryptedZipper.KEY_SETTING, "log key");
        // The report's "cid" field is expected to equal this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        ShadowEnvironment.addExternalDir("storage");
    }

    @Test
    public void writeLogFilesEachCategoryUnderTodayOnlyAfterInit() throws IOException {
        // Clearing appContext makes writeLog return false, and the later read shows that nothing
        // was written for the refused line.
        LocalFileLog.appContext = null;
        assertFalse(LocalFileLog.writeLog("crashLog", "too early"));

        LocalFileLog.init(app);
        // A category with no file of its own, such as "other", goes to the "default" file;
        // "crashLog" has its own file. Lines take the form "I/<category>: <message>".
        assertTrue(LocalFileLog.writeLog("other", "line b"));
        assertTrue(LocalFileLog.writeLog("crashLog", "line a"));

        String crashLog = read("crashLog");
        String defaultLog = read("default");
        assertTrue(crashLog.contains("I/crashLog: line a"));
        assertFalse(crashLog.contains("line b"));
        assertTrue(defaultLog.contains("I/other: line b"));
        assertFalse(defaultLog.contains("too early"));
    }

    @Test
    public void cleanExpiredLogsDeletesFilesOlderThanSevenDays() throws IOException {
        File dir = new File(LocalFileLog.getLogDir(), "voiceLog");
        dir.mkdirs();
        // 8 * 86400000 ms is eight days back, one past the seven-day limit, so this file is
        // deleted. Today's file and a name that does not parse as a date both survive.
        File old = new File(dir, LocalFileLog.DATE_FORMAT.format(new Date(System.currentTimeMillis() - 8 * 86400000L)) + ".txt");
        File current = new File(dir, today + ".txt");
        File notADate = new File(dir, "notes.txt");
        for (File file : new File[]{old, current, notADate}) {
            assertTrue(file.createNewFile());
        }

        LocalFileLog.cleanExpiredLogs();

        assertFalse(old.exists());
        assertTrue(current.exists());
        assertTrue(notADate.exists());
    }

    @Test
    public void reportExceptionUploadsTheErrorOrKeepsItLocally() throws Exception {
        // Extra map entries such as "screen" become top-level keys in the uploaded content, next
        // to the stack, message and custom message.
        CrashReporter.reportException("crash", "cid1", "on start", new IllegalStateException("boom"), null,
                Collections.singletonMap("screen", "home")).get(10, TimeUnit.SECONDS);

        LogServer.Upload upload = TestReplyApplication.logServer.received.get(0);
        assertEquals("cid1", upload.json.getString("tag"));
        JSONObject content = new JSONObject(HttpClientsTest.decrypt(upload.json.getString("content")));
        assertTrue(content.getString("error_stack").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("boom", content.getString("error_message"));
        assertEquals("on start", content.getString("custom_message"));
        assertEquals("home", content.getString("screen"));

        // Port 0 binds a free loopback port, and try-with-resources closes the socket again, so
        // LOG_BASE_URL ends up pointing at a port with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            LocalConfigStore.putString("LOG_BASE_URL", "http://127.0.0.1:" + socket.getLocalPort());
        }
        CompletableFuture<Void> failed = CrashReporter.reportException("crash", "cid2", "later", null, null, null);
        try {
            // The returned future completes exceptionally with an IOException as the cause, and
            // the report is then kept in the local crash log.
            failed.get(10, TimeUnit.SECONDS);
            throw new AssertionError("the upload should fail");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        // The stored line is "I/crashLog: {json}", so splitting once on ": " leaves the JSON
        // report.
        JSONObject kept = new JSONObject(read("crashLog").split(": ", 2)[1].trim());
        assertEquals("cid2", kept.getString("cid"));
        assertEquals("later", kept.getString("custom_message"));
        assertEquals(6, kept.getInt("level"));
    }

    @Test
    public void buildCrashReportDescribesTheDeviceAndWritesTheCrashLog() throws Exception {
        // The arguments are the level, the type (which lands under "type", not "cid"), the message
        // and the stack; "cid" takes the device id instead.
        Map<String, Object> report = new CrashEnvironment().buildCrashReport(6, "cid1", "boom", "stack");

        assertEquals("android-1", report.get("cid"));
        assertEquals("cid1", report.get("type"));
        // The language string joins the language, the locale and the country with semicolons; the
        // runner's default locale gives "en;en_US;US".
        assertEquals("en;en_US;US", report.get("lang"));
        assertEquals(-1, new JSONObject((String) report.get("perm")).getInt("acc"));
        assertTrue(((String) report.get("rom")).startsWith("n:"));
        assertTrue(read("crashLog").contains("\"type\":\"cid1\""));
    }

    @Test
    public void crashCallbackReportsThePermissions() throws Exception {
        // The callback as Bugly reads it from the strategy the app builds.
        PermissionReporter reporter = (PermissionReporter) ReflectionHelpers.getField(CrashModule.getInstance(), "b");
        // With nothing granted, acc, camera and overlay are each -1, and the "bk_alert" key is
        // left out.
        JSONObject perm = new JSONObject(reporter.onCrashHandleStart(0, "t", "m", "s").get("perm"));
        assertEquals(-1, perm.getInt("acc"));
        assertEquals(-1, perm.getInt("camera"));
        assertEquals(-1, perm.getInt("overlay"));
        assertFalse(perm.has("bk_alert"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabled(true);
        // With the accessibility manager enabled but this app's service not yet listed, acc turns
        // -2.
        assertEquals(-2, new JSONObject(reporter.onCrashHandleStart(0, "t", "m", "s").get("perm")).getInt("acc"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ReplyAccessibilityService.class.getName());
        // Once this package's ReplyAccessibilityService is listed among the enabled services, acc
        // becomes 0; the camera grant made earlier turns camera to 0.
        perm = new JSONObject(reporter.onCrashHandleStart(0, "t", "m", "s").get("perm"));
        assertEquals(0, perm.getInt("acc"));
        assertEquals(0, perm.getInt("camera"));
    }

    /**
     * Reads today's file for the category from <log dir>/<category>/<date>.txt as UTF-8, and
     * throws if the file was never written.
     */
    private String read(String category) throws IOException {
        File file = new File(LocalFileLog.getLogDir(), category + "/" + today + ".txt");
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }
}
