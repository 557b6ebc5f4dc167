package app.overlay2;

/**
 * Something whose events are tracked under a track id.
 */
public interface Trackable {
    default String getTrackId() {
        return "";
    }

    String getIcon();
}
