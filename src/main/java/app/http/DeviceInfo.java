package app.http;

/**
 * What the HTTP clients send about this device and the user. Every value has a default, so an
 * empty implementation works; the defaults are empty rather than null because they become headers.
 */
public interface DeviceInfo {
    default String getUid() {
        return "";
    }

    default String getCid() {
        return "";
    }

    default String getCidHash() {
        return "";
    }

    default String getDeviceId() {
        return "";
    }

    default String getVersionName() {
        return "";
    }

    default int getVersionCode() {
        return 0;
    }

    default String getCommitHash() {
        return "";
    }
}
