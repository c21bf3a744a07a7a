/*
 * Holds the game's shared state as static fields, together with drawing and text helpers. The
 * state covers screen size, game state, score, lives, timers, images, animations and the list of
 * created actors. All members are static, so any class can read and change them without an
 * instance, and KeyCodeMapper extends this class. The helpers load images, wrap text to a pixel
 * width with the shared font, draw numbers from a digit strip and pick random numbers.
 */
package Main;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.sprite.SpritePlayer;

/**
 * 游戏共用的静态状态与绘制、文本、随机数等工具方法。
 */
public class GameUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static byte state; // 游戏状态
    public static boolean soundOn;
    public static Font font;
    /**
     * The font is assigned inside this initializer so that fontHeight and cjkCharWidth,
     * initialized in textual order, can measure it. Moving either declaration above this one would
     * leave font null. The arguments are the system face, plain style and small size.
     */
    public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    public static int cjkCharWidth = font.charWidth('\u65e0');// 汉字宽度

    public static ActorSprite hero;
    public static int worldX;
    public static int worldY;
    public static int chosenLevel;
    public static int tick;
    public static int growth;
    public static final int[] tileSizes = { 16, 16, 16, 24, 24, 24, 32, 32, 32, 32 };
    public static final int[] offsets = { -24, -24, -24, -32, -32, -32, -40, -40, -40, -40 };
    public static GameScreen game;
    public static Random random;
    public static int score;
    public static int lives;
    public static int level;
    public static int doubleScoreTimer;
    public static int freezeTimer;
    public static int poisonTimer;
    public static int blotTimer;
    public static int invincibleTimer = 0;
    public static int graceTimer;
    /**
     * newActor adds every actor it creates here.
     */
    public static Vector objects = new Vector();
    public static int eatenSmall;
    public static int eatenMedium;
    public static int eatenLarge;
    public static int spare;

    public static Image bgImage;
    public static Image menuBackground;
    public static Image playBackground;
    public static Image fgImage;
    public static SpritePlayer smallFishAnim;
    public static SpritePlayer mediumFishAnim;
    public static SpritePlayer largeFishAnim;

    public static int heroMarkTimer;
    public static int menuTick;
    public static SpriteSheet sheet;

    public static byte gameMode;
    public static byte rightButtonFrame = 1;
    /**
     * randomRange draws from this generator, not from random.
     */
    private static Random seedRandom = new Random();

    public static Image extraImage;
    public static Image overlayImage;
    public static int worldRangeX;
    public static int worldRangeY;
    public static boolean heroChanging;

    public static SpritePlayer menuAnim;

    // 工具方法
    public static Image loadImage(String pathStr) {
        // Returns null after printing the error when the image cannot be created, so callers must
        // handle a null result, as drawNumber does.
        try {
            return Image.createImage(pathStr);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(pathStr + "==============有问题");
            return null;
        }
    }

    /**
     * Splits t into lines no wider than width pixels and also breaks at each newline. A newline is
     * appended so the last line is always flushed; an empty t therefore yields one empty line.
     * When width is 0, widths are not summed and only newlines split. The character that overflows
     * starts the next line: with 6-pixel characters and width 20, "abcdef" gives "abc" and "def".
     */
    public static String[] wrapText(String t, int width) {
        int j = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        String text = new StringBuffer().append(t).append('\n').toString();
        for (int i = 0; i < text.length(); ++i) {
            if (width != 0)
                lineWidth += font.charWidth(text.charAt(i));
            if ((text.charAt(i) == '\n') || (lineWidth > width)) {
                lines.addElement(text.substring(j, i));
                j = i;
                // A newline is skipped, but an overflowing character is kept for the next line.
                if (text.charAt(i) == '\n')
                    j++;
                lineWidth = 0;
            }
        }

        int x = 0;
        String[] result = new String[lines.size()];
        while (x < lines.size()) {
            result[x] = (String) lines.elementAt(x++);
        }

        return result;
    }

    public static ActorSprite newActor(int type) {
        ActorSprite actor = new ActorSprite(type);
        // Because the actor is registered before it is returned, the caller and the shared list
        // hold the same instance.
        objects.addElement(actor);
        return actor;
    }

    /**
     * Draws the absolute value of value digit by digit from a strip of cellCount cells, where cell
     * n shows '0'+n. A one-character String's hashCode equals its char code, so '7' gives 55 and
     * cell 7.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int cellCount) {
        if ((digits == null)) {
            return;
        }
        // The sign is dropped, so -42 draws as 42.
        String text = "" + Math.abs(value);
        int cellWidth = digits.getWidth() / cellCount;
        for (int i = 0; i < text.length(); ++i) {
            String digit = text.substring(i, i + 1);
            int charCode;
            // '*' 使用数字图中 '9' 之后的一格
            switch (digit.hashCode()) {
                case 42:
                    charCode = 58;
                    break;

                default:
                    charCode = digit.hashCode();
            }

            int cellX = x + cellWidth * i;
            g.setClip(cellX, y, cellWidth, digits.getHeight());
            // Shifting the image left by the cell number times cellWidth lines that cell up with
            // the clip. With cellWidth 8, digit '3' at cellX 100 is drawn with the image at 76.
            g.drawImage(digits, cellX - (charCode - 48) * cellWidth, y, 0);
        }

        // Resets the clip to the full stored screen size for later drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Returns a value from min to max - 1, or 0 when max is 0 or equals min. For randomRange(3,
     * 8), nextInt % 5 lies in -4..4 and its absolute value in 0..4, so results run from 3 to 7.
     */
    public static int randomRange(int min, int max) {
        if ((max == 0) || ((max - min) == 0))
            return 0;
        else {
            return Math.abs(seedRandom.nextInt() % (max - min)) + min;
        }
    }

    /**
     * Draws an outline in color outlineColor from four one-pixel offsets around (x, 5), then the
     * text in black on top. y, color and anchor are not used; the anchor is always 17, TOP |
     * HCENTER.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color,
            int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, 5, 17);
        g.drawString(text, x + 1, 5, 17);
        g.drawString(text, x, 4, 17);
        g.drawString(text, x, 6, 17);

        g.setColor(0);
        g.drawString(text, x, 5, 17);
    }

}
