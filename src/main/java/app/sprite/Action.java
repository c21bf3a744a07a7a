/*
 * Holds one pose as parallel per-piece arrays, all sized by the constructor and read together by
 * index, plus a body box created here and an attack box read only when flagged.
 */
package app.sprite;

public final class Action {
    public int frameCount;
    public short[] imageIndex;
    public short[] rectIndex;
    public byte[] transform;
    public short[] offsetX;
    public short[] offsetY;

    public boolean hasAttackBox;
    public Rect bodyBox;
    public Rect attackBox;

    public Action(int n) {
        frameCount = n;
        transform = new byte[n];
        rectIndex = new short[n];
        imageIndex = new short[n];
        offsetX = new short[n];
        offsetY = new short[n];
        hasAttackBox = false;
        bodyBox = new Rect();
    }
}
