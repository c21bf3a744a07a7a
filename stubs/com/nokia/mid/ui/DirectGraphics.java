/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only the members the
 * game calls. Not the phone's implementation; see DirectUtils.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /**
     * Draws the whole image turned by manipulation: FLIP_HORIZONTAL, FLIP_VERTICAL and a
     * counter-clockwise rotation of 0, 90, 180 or 270 degrees, summed.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
