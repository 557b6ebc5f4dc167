package mlkit;

import androidx.annotation.NonNull;

/**
 * Ml机能枚举类
 */
public enum MlFeature {
    @NonNull FACE_DETECTION,
    @NonNull SMART_REPLY,
    @NonNull TRANSLATE,
    @NonNull ENTITY_EXTRACTION,
    @NonNull TOXICITY_DETECTION,
    @NonNull IMAGE_CAPTIONING;

    /**
     * Enum constants are the only instances.
     */
    private MlFeature() {
    }
}
