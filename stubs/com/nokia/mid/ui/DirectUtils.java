/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: a small working
 * replacement that draws through the MIDP 2.0 Graphics.drawRegion of the host.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toTransform(manipulation), x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    /**
     * The manipulation rotates counter-clockwise, then flips horizontally; a vertical flip is a
     * horizontal one turned by 180. MIDP transforms mirror first, then rotate clockwise.
     */
    static int toTransform(int manipulation) {
        boolean mirror = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        int rotation = manipulation & ~(DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
        if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0) {
            mirror = !mirror;
            rotation += 180;
        }
        switch (rotation % 360) {
            case 90:
                return mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
            case 180:
                return mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
            case 270:
                return mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
            default:
                return mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }
}
