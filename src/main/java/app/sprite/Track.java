/*
 * One sequence of encoded frame entries, sized at construction.
 */
package app.sprite;

public final class Track {
    public short[] frameIndices;

    public Track(int n) {
        frameIndices = new short[n];
    }
}
