/*
 * Method-free type that OverlayManager registers on new overlays through addCallback.
 */
package com.velsatro.base.overlay;

public interface OverlayStateListener {}
