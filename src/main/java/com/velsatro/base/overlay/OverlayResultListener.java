/*
 * Callback that receives an overlay's OverlayResult.
 */
package com.velsatro.base.overlay;

public interface OverlayResultListener {
    void onResult(OverlayResult result);
}
