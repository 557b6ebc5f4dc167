/*
 * Callback that receives the new screen rotation value after it changes.
 */
package accessibility.proxy;

public interface RotationListener {
    void onRotationChanged(int rotation);
}
