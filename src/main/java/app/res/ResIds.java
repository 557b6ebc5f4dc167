/*
 * Holds two fixed integer resource ids as compile-time constants.
 */
package app.res;

public final class ResIds {
    public static final int resIdPrimary = 2131624032;
    public static final int resIdSecondary = 2131624033;
}
