package crypto;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import device.support.LocalConfigStore;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Encrypts what the app uploads: log text for the log server, and log archives.
 */
public class EncryptedZipper {
    /**
     * The setting that holds the log key.
     */
    public static final String KEY_SETTING = "LOG_ENCRYPT_KEY";

    /**
     * AES-GCM under the SHA-256 of the log key, as Base64 of the 12-byte IV followed by the
     * cipher text. Throws when no key is set.
     */
    public static String encrypt(String text) throws GeneralSecurityException {
        String key = LocalConfigStore.getString(KEY_SETTING, "");
        if (key == null || key.isEmpty()) {
            throw new GeneralSecurityException("no log key set");
        }
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Writes dst as a zip holding src, AES-encrypted with the password.
     */
    public static void encryptZip(File src, File dst, String password) throws IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zip = new ZipFile(dst, password.toCharArray())) {
            zip.addFile(src, parameters);
        }
    }
}
