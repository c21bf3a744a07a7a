/*
 * A group of sequences that the player selects by index.
 */
package app.sprite;

public final class TrackSet {
    public Track[] sequences;
}
