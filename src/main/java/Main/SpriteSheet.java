/*
 * Cuts an image into equal frames and draws one by number. Frame n sits at column n modulo the
 * column count and row n divided by it, and drawing clips to that cell.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 把一张图片按等大的格子切分，并绘制其中的某一帧。
 */
public final class SpriteSheet {

    /** 整张精灵图。 */
    private Image image;

    /** 单帧宽度。 */
    public int cellWidth;

    /** 单帧高度。 */
    public int cellHeight;

    public SpriteSheet(GameUtil util, Image image, int type, int count) {
        this.image = image;
        // With type 1 the image is one row of count frames; otherwise type is the row count of a
        // single column and count is unused. A 64x32 image with type 1 and count 4 gives 16x32
        // frames.
        if (type == 1) { // 单行：按列数切分宽度
            cellWidth = image.getWidth() / count;
            cellHeight = image.getHeight();
        } else {
            cellWidth = image.getWidth();
            cellHeight = image.getHeight() / type;
        }
    }

    public final int getCellW() {
        return cellWidth;
    }

    public final int getCellH() {
        return cellHeight;
    }

    /** 绘制指定编号的帧。 */
    public final void drawFrame(Graphics g, int x, int y, int frameIndex) {
        g.setClip(x, y, cellWidth, cellHeight);
        g.drawImage(image,
                x - frameIndex % (image.getWidth() / cellWidth) * cellWidth,
                y - frameIndex / (image.getWidth() / cellWidth) * cellHeight,
                0);
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }
}
