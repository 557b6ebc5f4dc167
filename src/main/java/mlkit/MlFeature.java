/*
 * Lists the machine learning features the app can refer to.
 */
package mlkit;

/**
 * Ml机能枚举类
 */
public enum MlFeature {
    FACE_DETECTION,
    SMART_REPLY,
    TRANSLATE,
    ENTITY_EXTRACTION,
    TOXICITY_DETECTION,
    IMAGE_CAPTIONING
}
