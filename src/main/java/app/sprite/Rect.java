/*
 * Source rectangle or hit box: origin, width and height.
 */
package app.sprite;

public final class Rect {
    public short srcX;
    public short srcY;
    public short width;
    public short height;
}
