/*
 * Exercises ShortcutLog's log archiving, upload and failure reporting against the test
 * application's LogServer, which records every upload it receives. Archiving zips the current-run
 * log directory and wraps that zip in a password-protected archive named by timestamp in the main
 * log directory. It also deletes archives older than a cutoff. Uploading sends the archives whose
 * names fall inside a time range and then removes its temporary zip. Uploads finish off the test
 * thread, so the tests poll the server with await.
 */
package com.velsatro.rpa.model;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velsatro.replyassistant.TestReplyApplication;

import net.lingala.zip4j.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.http.HttpClientsTest;
import crypto.EncryptedZipper;
import device.support.LocalConfigStore;
import logserver.LogServer;

@RunWith(RobolectricTestRunner.class)
public class ShortcutLogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LogServer logServer = TestReplyApplication.logServer;

    @Before
    public void setUp() {
        // The received list is shared across tests, so it is emptied first; the key setting is
        // stored for EncryptedZipper to read.
        logServer.received.clear();
        LocalConfigStore.putString(EncryptedZipper.KEY_SETTING, "log key");
    }

    @Test
    public void zipCurAutomationLogArchivesTmpUnderAPasswordAndPrunesOldArchives() throws Exception {
        File tmp = ShortcutLog.getCurAutomationLogDir(app);
        Files.write(new File(tmp, "a.txt").toPath(), "step a".getBytes(UTF_8));
        Files.write(new File(tmp, "b.txt").toPath(), "step b".getBytes(UTF_8));
        File main = ShortcutLog.getMainAutomationLogDir(app);
        long now = System.currentTimeMillis();
        // One archive is 15 days old and one is 1 day old; only the first is pruned, so the cutoff
        // lies between the two.
        File old = new File(main, "" + (now - 15 * 86400000L));
        File recent = new File(main, "" + (now - 86400000L));
        assertTrue(old.createNewFile() && recent.createNewFile());

        ShortcutLog.zipCurAutomationLog(app, now);

        // The outer archive is named by the timestamp passed in and opens with a fixed password.
        ZipFile archive = new ZipFile(new File(main, "" + now), "YOUR_LOG_ZIP_PASSWORD".toCharArray());
        assertTrue(archive.isEncrypted());
        File out = new File(app.getCacheDir(), "out");
        archive.extractAll(out.getPath());
        // The inner file now_tmp is itself a zip holding the two step files.
        try (InputStream inner = new FileInputStream(new File(out, now + "_tmp"))) {
            assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")), new HashSet<>(entries(inner)));
        }
        // The current-run directory is emptied and the intermediate now_tmp file is removed.
        assertEquals(0, tmp.listFiles().length);
        assertFalse(new File(main, now + "_tmp").exists());
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void uploadLocalLogSendsTheArchivesInRangeAndDeletesItsZip() throws Exception {
        File main = ShortcutLog.getMainAutomationLogDir(app);
        // Names are read as timestamps; "notes" is not numeric.
        for (String name : new String[]{"1000", "2000", "3000", "notes"}) {
            Files.write(new File(main, name).toPath(), name.getBytes(UTF_8));
        }

        // Only 2000 is sent: 1000 lies below 1500, 3000 sits on the upper bound and is left out,
        // and "notes" is skipped.
        ShortcutLog.uploadLocalLog(app, 1500, 3000);

        await(() -> !logServer.received.isEmpty());
        LogServer.Upload upload = logServer.received.get(0);
        assertEquals(LogServer.ZIP_PATH, upload.path);
        assertEquals(Arrays.asList("2000"), entries(new ByteArrayInputStream(upload.file)));
        // The temporary zip has a u_ prefix in the main directory and is deleted once it has been
        // sent.
        await(() -> main.list((dir, name) -> name.startsWith("u_")).length == 0);
    }

    @Test
    public void saveAutomationFailedInfoRecordsTheEvent() throws Exception {
        Shortcut shortcut = new Shortcut();
        shortcut.setPackageName("a.chat");

        ShortcutLog.saveAutomationFailedInfo(app, shortcut, new ArrayList<>(), 1234L);

        await(() -> !logServer.received.isEmpty());
        JSONObject json = logServer.received.get(0).json;
        assertEquals("TYPE_AUTOMATION_FAILED_INFO", json.getString("log_type"));
        assertEquals("ShortcutLog", json.getString("tag"));
        // The content field arrives encrypted, so the test helper decrypts it before parsing.
        JSONObject content = new JSONObject(HttpClientsTest.decrypt(json.getString("content")));
        assertEquals("跳转失败", content.getString("message"));
        JSONObject log = new JSONObject(content.getString("data"));
        // The cost time and the shortcut's package name are carried inside the data string as
        // nested JSON.
        assertEquals(1234L, log.getLong("costTime"));
        assertEquals("a.chat", log.getJSONObject("shortcut").getString("packageName"));
    }

    private static List<String> entries(InputStream in) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    /**
     * Polls every 50 ms up to 200 times, about 10 seconds, then asserts once more so that a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
