/*
 * Holds an ML Kit context plus the model folder names for translate, custom and base models. The
 * static block builds each name as com.google.mlkit.kind.models. An instance only keeps the
 * context it was given.
 */
package mlkit;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * 模型存储
 */
public class ModelStorage {
    public static final GmsLogger LOGGER = new GmsLogger("ModelFileHelper", "");
    public final MlKitContext modelSource;
    @NonNull
    public static final String TRANSLATE_MODEL_DIR;
    @NonNull
    public static final String CUSTOM_MODEL_DIR;
    public static final String BASE_MODEL_DIR;


    public ModelStorage(@NonNull MlKitContext source) {
        this.modelSource = source;
    }

    static {
        TRANSLATE_MODEL_DIR = String.format("com.google.mlkit.%s.models", "translate");
        CUSTOM_MODEL_DIR = String.format("com.google.mlkit.%s.models", "custom");
        BASE_MODEL_DIR = String.format("com.google.mlkit.%s.models", "base");
    }
}
