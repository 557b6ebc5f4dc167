package device.support;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on one view into a drag: the press, each move as the raw distance since the
 * last one, and the release.
 */
public class DragHelper {
    private DragListener dragListener;
    private float lastX;
    private float lastY;

    /**
     * One listener for both kinds of callers: those that follow the press, moves and release, and
     * those that only follow the drag and its end.
     */
    public interface DragListener {
        default void onDown(MotionEvent event) {
        }

        default boolean onMove(float dx, float dy) {
            return false;
        }

        default boolean onDrag(float dx, float dy) {
            return false;
        }

        default void onUp() {
        }

        default void onDragEnd() {
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setTarget(View target) {
        target.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    dragListener.onDown(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    dragListener.onMove(dx, dy);
                    dragListener.onDrag(dx, dy);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragListener.onUp();
                    dragListener.onDragEnd();
                    return true;
                default:
                    return false;
            }
        });
    }
}
