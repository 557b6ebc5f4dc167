package app.resources;

import android.os.Bundle;

import com.velsatro.base.overlay.OverlayResultListener;

/**
 * A request for the part of the app that serves its type; ActionDispatcher hands it on with its
 * extras.
 */
public class ActionRequest {
    public long type;
    public int priority;
    public ActionRequest parent;
    public Bundle extras;
    public OverlayResultListener listener;

    public ActionRequest setType(long type) {
        this.type = type;
        return this;
    }

    public ActionRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
