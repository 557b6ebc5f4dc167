package storage;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Settings objects kept one to a file, as JSON.
 */
public class FileConfigStore {
    public final Context context;

    public FileConfigStore(Context context) {
        this.context = context;
    }

    public File getConfigFile(String key) {
        return new File(context.getFilesDir(), key);
    }

    /**
     * Null when there is no file.
     */
    public <T> T readObject(Class<T> type, File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        }
    }

    public void writeObject(Object object, File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(object, writer);
        }
    }
}
