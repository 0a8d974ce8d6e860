/*
 * Holds a rectangle's four integer edges as public, mutable fields.
 */
package app.bridge.unity.api;

/**
 * A rectangle handed back to Unity (GameUtils.nAo), in the order left, top, right, bottom.
 */
public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
