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
     * font is assigned inside this initializer, so it is set before fontHeight and cjkCharWidth
     * read it.
     */
    public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    public static int cjkCharWidth = font.charWidth('\u65e0');// 汉字宽度

    public static ActorSprite hero;
    public static int worldX;
    public static int worldY;
    public static int chosenLevel;
    public static int tick;
    public static int growth;
    /**
     * Parallel to offsets, with the same index and ten entries.
     */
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
    private static Random seedRandom = new Random();

    public static Image extraImage;
    public static Image overlayImage;
    public static int worldRangeX;
    public static int worldRangeY;
    public static boolean heroChanging;

    public static SpritePlayer menuAnim;

    static {
        int[] largeSizes = { 24, 24, 24, 32, 32, 32, 40, 40, 40, 40 };
    }

    // 工具方法
    public static Image loadImage(String pathStr) {
        try {
            return Image.createImage(pathStr);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(pathStr + "==============有问题");
            return null;
        }
    }

    /**
     * Breaks at '\n' and when the summed width exceeds width. A width of 0 turns off width breaks.
     * The added '\n' flushes the last line. With 8-pixel characters and width 20, "abcd" gives
     * "ab" and "cd". The overflowing character opens the next line but its width is not counted
     * there.
     */
    public static String[] wrapText(String t, int width) {
        int CUT = width;
        String pStr = t;
        int x = 0;
        int j = 0;
        int temp = 0;
        String ss = null;
        Vector vt1 = new Vector();
        pStr = new StringBuffer().append(pStr).append('\n').toString();
        for (int i = 0; i < pStr.length(); ++i) {
            if (CUT != 0)
                temp += font.charWidth(pStr.charAt(i));
            if ((pStr.charAt(i) == '\n') || (temp > CUT)) {
                ss = new String(pStr.substring(j, i));
                vt1.addElement(ss);
                j = i;
                if (pStr.charAt(i) == '\n')
                    j++;
                temp = 0;
            }
        }
        x = 0;

        String[] dt = new String[vt1.size()];
        while (x < vt1.size()) {
            dt[x] = ((String) vt1.elementAt(x++));
        }

        return dt;
    }

    public static ActorSprite newActor(int argIndex) {
        ActorSprite val = new ActorSprite(argIndex);
        objects.addElement(val);
        return val;
    }

    /**
     * Draws the absolute value of argInt2 digit by digit from a strip of argInt5 cells, where cell
     * n shows '0'+n. A one-character String's hashCode equals its char code, so '7' gives 55 and
     * cell 7.
     */
    public static void drawNumber(Graphics g, Image argImage2, int argInt2, int argInt3, int argInt4, int argInt5) {
        if ((argImage2 == null)) {
            return;
        }
        String val = new StringBuffer().append("").append(Math.abs(argInt2)).toString();
        int var6 = 0;
        int varW = 0;
        int varX = 0;
        int varY = 0;
        int temp = 0;
        varW = (argImage2.getWidth() / argInt5);
        for (var6 = 0; var6 < val.length(); ++var6) {
            String tmp = val.substring(var6, var6 + 1);
            // '*' 使用数字图中 '9' 之后的一格
            switch (tmp.hashCode()) {
                case 42:
                    temp = 58;
                    break;

                default:
                    temp = tmp.hashCode();
            }

            varX = argInt3 + varW * var6;
            varY = argInt4;
            g.setClip(varX, varY, varW, argImage2.getHeight());
            g.drawImage(argImage2, varX - (temp - 48) * varW, varY, 0);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * For max > min the result is in [min, max), so 3 and 7 give 3 to 6. It returns 0 whenever max
     * is 0 or equals min.
     */
    public static int randomRange(int min, int max) {
        if ((max == 0) || ((max - min) == 0))
            return 0;
        else {
            return Math.abs(seedRandom.nextInt() % (max - min)) + min;
        }
    }

    /**
     * Draws an outline in color argInt4 from four one-pixel offsets around (argInt2, 5), then the
     * text in black on top. Anchor 17 is TOP | HCENTER.
     */
    public static void drawOutlinedText(Graphics g, String argStr, int argInt2, int argInt3, int argInt4, int argInt5,
            int argInt6) {
        g.setColor(argInt4);
        g.drawString(argStr, argInt2 - 1, 5, 17);
        g.drawString(argStr, argInt2 + 1, 5, 17);
        g.drawString(argStr, argInt2, 4, 17);
        g.drawString(argStr, argInt2, 6, 17);

        g.setColor(0);
        g.drawString(argStr, argInt2, 5, 17);
    }

}
