package utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Writes target as a zip with one entry per file, named by the file's name. False on failure.
     */
    public static boolean zipFiles(List<File> files, File target) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e("ZipUtils", "zip files fail", e);
            return false;
        }
    }
}
