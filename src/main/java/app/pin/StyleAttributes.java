/*
 * Holds a fixed array of two styleable attribute ids for lookup.
 */
package app.pin;

/**
 * Styleable attribute ids
 */
public final class StyleAttributes {
    public static final int[] attributeIds = new int[]{2130969566, 2130969638};
}
