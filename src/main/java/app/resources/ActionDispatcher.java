package app.resources;

import android.content.Context;
import android.os.Bundle;

import com.velsatro.base.overlay.OverlayResultListener;

import org.greenrobot.eventbus.EventBus;

import event.EventMessage;

/**
 * Hands action requests on inside the app, on the event bus that carries its other events.
 */
public class ActionDispatcher {
    public static final String MESSAGE_ON_ACTION_REQUEST = "MESSAGE_ON_ACTION_REQUEST";

    public ActionDispatcher(Context context) {
    }

    /**
     * The request goes out with its parent, its extras and the listener for its result.
     */
    public void dispatch(Context context, ActionRequest parent, ActionRequest request, Bundle extras, OverlayResultListener listener) {
        request.parent = parent;
        request.extras = extras;
        request.listener = listener;
        EventBus.getDefault().post(new EventMessage<>(MESSAGE_ON_ACTION_REQUEST, request));
    }
}
