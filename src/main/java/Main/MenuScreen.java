/*
 * Runs the game's front-end screens: loading, the sound and music prompts, the main menu, the help
 * and info text, mode and level choice, the in-game pause menu, settings, and the exit and channel
 * prompts. The static screenState selects the screen. Each render call increments menuTick and
 * draws the screen for that state. handleKey reacts to a key by changing screenState, the cursors
 * and previousState, and previousState tells later back and confirm keys where to return. Images
 * and sprites come from packs chosen by screen width and channel code, are kept only while their
 * screen needs them, and are set to null on leaving so they can be reclaimed. Bubbles and drifting
 * particles are spawned on shared lists as decoration, timed by multiples of menuTick.
 */
package Main;

import java.util.Vector;

import app.sprite.ResourcePack;
import app.sprite.SpritePlayer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Fields such as screenWidth, screenHeight, menuTick, sheet, font, fontHeight, gameMode, level and
 * game are used unqualified and are not declared here, so they come from GameUtil. This class adds
 * the menu screens on top of that shared state.
 */
public final class MenuScreen extends GameUtil {

    /**
     * Code of the screen being shown. For example, -2 loads resources, -4 is the main menu, -8 the
     * mode choice, -9 the level choice, -11 the pause menu and -15 a yes/no confirmation. Because
     * it is static, it is shared by every instance and is visible outside the class.
     */
    public static byte screenState;
    /**
     * Screen that opened the current one. The -5, -6, -15 and -114 handlers read it to pick their
     * return target, and render reads it to pick the question shown by -15. It therefore has to be
     * set before switching into those screens.
     */
    private byte previousState;
    /**
     * Logo used by -113 and -114. It is loaded on first use, then dropped when -114 is left with
     * the back key or when the -110 sequence ends.
     */
    private Image logoImage2;
    private Image[] introFrames;
    /**
     * Step counter for state -110. render adds one per call and sets it back to 0 at 45.
     */
    private int introFrame;
    /**
     * Mode (0..2) whose level list was last confirmed. startLevelSelect compares gameMode against it
     * to decide whether chosenLevel is kept.
     */
    private int lastLevelMode;
    /**
     * Image drawn centred by state -10 whenever it is non-null. It is fetched from
     * GameScreen.resourcePack while that state is drawn.
     */
    private Image powerupImage;
    /**
     * Scroll flags for the -5 and -6 text screens. handleKey only ever sets them to true. Each
     * render of those screens moves scrollOffset while one is set, and up is checked before down.
     */
    public boolean scrollUp;
    public boolean scrollDown;
    /**
     * Help text for state -6. It is wrapped again on every render to the screen width minus two
     * CJK character widths, so its length decides how far the screen can scroll.
     */
    private String helpText = "操作：\n2键或导航上键：向上移动\n4键或导航左键：向左移动\n6键或导航右键：向右移动\n8键或导航下键：向下移动\n左软键：确定，游戏中为打开商店\n右软键：返回，游戏中为打开游戏菜单\n导航中键：确定\n[道具介绍]\n第一种道具:10秒钟内所有鱼都不动，快捷键1\n第二种道具:主角鱼除了鲨鱼不被任何鱼吃掉，有效10秒,快捷键3\n第三种道具:主角鱼游速度加快，有效10秒,快捷键7\n第四种道具:屏幕被遮挡状态中使用，立刻去掉遮挡物,快捷键9\n第五种道具:可直接杀死所有生物,快捷键*\n[游戏规则]\n避开比自己大的鱼,吃掉比自己小的鱼,使自己成长。成长度满了进入下一关。\n此游戏无存档.";
    /**
     * Main menu item index, kept in 0..4 by the wrap check in handleKey. On wide screens it picks
     * the menuSprite sequence, and on narrow ones it picks the visible row of titleTextImage.
     * Being static, it keeps its value across MenuScreen instances.
     */
    private static int mainMenuCursor;
    /**
     * Sheet cut from the bubble image. drawBubbles picks a frame from it using each bubble's type
     * value.
     */
    private SpriteSheet bubbleEffect;
    /**
     * Vertical text offset in pixels, shared by -5 and -6. It returns to 0 when it leaves its
     * range or when those screens are left.
     */
    private int scrollOffset;
    /**
     * Selection for state -7. The left and right keys move it within 0..2 with wrap, and it starts
     * at 2.
     */
    public int difficultyCursor = 2;
    /**
     * Pause menu labels. They are drawn as text only on screens 128 px wide or less, because wider
     * screens show confirmSprite instead.
     */
    private String[] gameMenuItems = {"返回游戏", "游戏帮助", "更多游戏", "回主菜单"};
    
    // Mode selection option labels
    private String[] modeItems = {"经典模式", "任务模式", "挑战模式"};
    /**
     * Pack holding the menu graphics. It is opened on demand from a file chosen by width and
     * channel code, then set to null right after its images or sprites are taken, so every use
     * opens it again.
     */
    public static ResourcePack levelBank;
    /**
     * Level sprites for gameMode 0, 1 and 2, one field each. startLevelSelect loads each only
     * while it is null, and they are dropped when a level is confirmed or when -9 is left.
     */
    private SpritePlayer stageSpriteEasy;
    /**
     * Pause menu cursor. It is clamped to 0..2 without wrap and is set back to 0 after any
     * confirm.
     */
    private int menuSelection;
    /**
     * Main menu animation, created by update on screens wider than 128 px. Its sequence follows
     * mainMenuCursor.
     */
    private SpritePlayer menuSprite;
    /**
     * Title animation that plays before the main menu appears on wide screens.
     */
    private SpritePlayer titleSprite;
    private SpritePlayer levelsSpriteHard;
    private SpritePlayer levelsSpriteMid;
    /**
     * Mode chooser for -8 on screens wider than 176 px, with one sequence per gameMode. It is
     * created on entering -8 and dropped on leaving.
     */
    private SpritePlayer modeSprite;
    private Image titleImage;
    private Image titleTextImage;
    public static AppConfig deviceInfo;

    /**
     * Live bubbles, each stored as an int[4] of {x, y, rise per frame, sheet frame}. The list is
     * created in the constructor, so drawBubbles can run in any state.
     */
    private Vector bubbleList;
    /**
     * Live particles stored as ActorSprite objects. It stays null until spawnParticle first runs,
     * and startLevelSelect sets it back to null.
     */
    private Vector particleList;

    /**
     * Pause menu animation for wide screens. drawGameMenu dereferences it whenever the width
     * exceeds 128, so it must be non-null before -11 is shown there. Confirming a return to the
     * main menu sets it back to null.
     */
    SpritePlayer confirmSprite;

    /**
     * Only prepares the bubble list and the help text. All images wait for update, which the first
     * render runs because of the -2 state set below.
     */
    public MenuScreen() {
        String[] terrains = {"江河地形", "湖泊地形", "深海地形"};
        
        bubbleList = new Vector();
        
        // One channel code gets a shorter variant of the help text.
        if (AppConfig.channelCode.equals("N97")) {
            helpText = "操作：\n2键或导航上键：向上移动\n4键或导航左键：向左移动\n6键或导航右键：向右移动\n8键或导航下键：向下移动\n左软键：确定，游戏中为打开商店\n右软键：返回，游戏中为打开游戏菜单\n导航中键：确定\n[道具介绍]\n第一种道具:10秒钟内所有鱼都不动\n第二种道具:主角鱼除了鲨鱼不被任何鱼吃掉，有效10秒\n第三种道具:主角鱼游速度加快，有效10秒\n第四种道具:屏幕被遮挡状态中使用，立刻去掉遮挡物\n第五种道具:可直接杀死所有生物\n[游戏规则]\n避开比自己大的鱼,吃掉比自己小的鱼,使自己成长。成长度满了进入下一关。\n此游戏无存档.";
        }
        
        screenState = -2;
        
    }

    /**
     * Loads the main menu assets and enters -4. It takes menuAnim, the background and the title
     * and menu animations from the level bank, or two plain images on screens 128 px wide or less.
     * It then builds the bubble sheet from the act pack and sets both packs to null. Every path
     * back to the main menu from a screen that released those assets calls this again to rebuild
     * them.
     */
    public final void update() {
        if (levelBank == null) {
            // Pack choice used wherever levelBank or actPack is opened: 240 px and wider uses a
            // file per channel code, 176..239 uses the 176 file, and here anything narrower uses
            // the 128 file.
            if (screenWidth >= 240) {
                if (AppConfig.channelCode.equals("N97")) {
                    levelBank = new ResourcePack("/1_N97.b");
                } else {
                    if (AppConfig.channelCode.equals("E62")) {
                        levelBank = new ResourcePack("/1_E62.b");
                    } else {
                        levelBank = new ResourcePack("/1.b");
                    }
                }
            } else {
                if (screenWidth >= 176 && screenWidth < 240) {
                    levelBank = new ResourcePack("/1_176.b");
                } else {
                    levelBank = new ResourcePack("/1_128.b");
                }
            }
        }
        // menuAnim is rebuilt on every call. Its sequences 0 and 1 are the left and right
        // selection arrows painted by the -7, -8, -9 and -11 screens.
        GameUtil.menuAnim = new SpritePlayer();
        GameUtil.menuAnim.loadNoCache("/choice.a", levelBank);
        if (screenWidth > 128) {
            GameUtil.menuBackground = levelBank.getImage("/bg.png");
        }
        if (screenWidth > 128) {
            titleSprite = new SpritePlayer();
            titleSprite.loadWith("/biaoti.a", levelBank);
            menuSprite = new SpritePlayer();
            menuSprite.loadNoCache("/menu.a", levelBank);
        } else {
            titleImage = levelBank.getImage("/biaoti.png");
            titleTextImage = levelBank.getImage("/zi2.png");
        }
        // The bank is released at once, so later screens that need levelBank open it again.
        levelBank = null;
        if (GameScreen.actPack == null) {
            if (screenWidth >= 240) {
                if (AppConfig.channelCode.equals("N97")) {
                    GameScreen.actPack = new ResourcePack("/act_N97.b");
                } else {
                    if (AppConfig.channelCode.equals("E62")) {
                        GameScreen.actPack = new ResourcePack("/act_E62.b");
                    } else {
                        GameScreen.actPack = new ResourcePack("/act.b");
                    }
                }
            } else {
                if (screenWidth >= 176 && screenWidth < 240) {
                    GameScreen.actPack = new ResourcePack("/act_176.b");
                } else {
                    GameScreen.actPack = new ResourcePack("/act_128.b");
                }
            }
        }
        Image image;
        image = GameScreen.actPack.getImage("/qipao.png");
        
        // Only the bubble image is needed from the act pack, so the pack is released on the next
        // line.
        bubbleEffect = new SpriteSheet(this, image, 1, 2);
        GameScreen.actPack = null;
        
        // Assets are ready, so the next render draws the main menu.
        screenState = -4;
    }

    public final void render(Graphics g) {
        // Counts render calls. Bubble and particle spawning depend on its multiples, and -10 uses
        // it as a timeout.
        menuTick++;
        switch (screenState) {
            case -2:
                // Loading runs inside a render call and switches to -4, so nothing is drawn in
                // that call.
                update();
                break;
            case -1:
                // Sound prompt. The soft key images come from sheet frame 0 at the bottom left and
                // rightButtonFrame at the bottom right, 2 px from the sides and 4 px above the
                // bottom.
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString("是否开启声音", screenWidth >> 1, screenHeight >> 1, 17);
                sheet.drawFrame(g, 2, screenHeight - sheet.getCellH() - 4, 0);
                sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                break;
            case -4:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (screenWidth > 128) {
                    // The background is centred horizontally. Narrow screens draw a tiled frame
                    // over the whole screen instead.
                    g.drawImage(GameUtil.menuBackground, (screenWidth - GameUtil.menuBackground.getWidth()) / 2, 0, 0);
                } else {
                    GameScreen.drawFrame(g, 0, 0, screenWidth, screenHeight);
                }
                if (screenWidth > 128) {
                    drawParticles(g);
                }
                if (screenWidth > 128) {
                    if (AppConfig.channelCode.equals("E62")) {
                        titleSprite.paintAnimation(g, screenWidth / 2, screenHeight / 2);
                    } else {
                        titleSprite.paintAnimation(g, screenWidth / 2, screenHeight / 2);
                    }
                    // Bubbles and the menu animation appear only once titleSprite reports its
                    // animation has ended, so the title plays first. From then on, looping is
                    // turned off on every frame.
                    if (titleSprite.isEnded()) {
                        titleSprite.setLooping(false);
                        drawBubbles(g);
                        if (AppConfig.channelCode.equals("E62")) {
                            menuSprite.paintAnimation(g, screenWidth / 2, screenHeight / 2);
                        } else {
                            menuSprite.paintAnimation(g, screenWidth / 2, screenHeight / 2);
                        }
                    }
                } else {
                    g.drawImage(titleImage, screenWidth / 2, 30, 3);
                    // titleTextImage is read as five equal rows. The clip shows one row 10 px
                    // above the bottom, and the image is shifted up by mainMenuCursor rows. With a
                    // 100 px tall image and cursor 3, each row is 20 px and the image moves up 60
                    // px, so the fourth row fills the clip.
                    g.setClip((screenWidth - titleTextImage.getWidth()) / 2, screenHeight - (titleTextImage.getHeight() / 5) - 10, titleTextImage.getWidth(), titleTextImage.getHeight() / 5);
                    g.drawImage(titleTextImage, (screenWidth - titleTextImage.getWidth()) / 2, screenHeight - (titleTextImage.getHeight() / 5) - 10 - mainMenuCursor * titleTextImage.getHeight() / 5, 20);
                    drawBubbles(g);
                }
                break;
            case -5:
                
                // Info screen: the wrapped text of AppConfig.serverUrl scrolls inside a frame on a
                // solid blue fill.
                g.setColor(0x1175AB);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (screenWidth > 128) {
                    g.drawImage(GameUtil.menuBackground, 0, 0, 0);
                } else {
                    GameScreen.drawFrame(g, 0, 0, screenWidth, screenHeight);
                }
                String[] lines;
                // The wrap width leaves one CJK character of margin on each side.
                lines = GameUtil.wrapText(AppConfig.serverUrl, screenWidth - (cjkCharWidth << 1));
                
                GameScreen.drawFrame(g, 0, fontHeight, screenWidth, screenHeight - (fontHeight << 1));
                // Clips to the inside of the frame, inset by one border tile on each side and a
                // font height at top and bottom, so scrolled lines are cut at the border.
                g.setClip(GameScreen.frameTiles[0].getWidth(), GameScreen.frameTiles[0].getHeight() + fontHeight, screenWidth - (GameScreen.frameTiles[0].getWidth() << 1), (screenHeight - (GameScreen.frameTiles[0].getHeight() << 1)) - (fontHeight << 1));
                for (int i = 0; i < lines.length; i++) {
                    // Each line is centred horizontally. The block starts two font heights above
                    // mid-screen and moves with scrollOffset.
                    g.drawString(lines[i], (screenWidth - font.stringWidth(lines[i])) / 2, screenHeight / 2 - (fontHeight << 1) + i * fontHeight + scrollOffset, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                if (screenWidth > 128) {
                    sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                } else {
                    g.setColor(0xFFFF00);
                    g.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - fontHeight, 20);
                }
                // Moves 4 px per frame while a flag is set. The flags are not cleared here.
                if (scrollUp) {
                    scrollOffset += 4;
                } else if (scrollDown) {
                    scrollOffset -= 4;
                }
                if (screenWidth > 128) {
                    // Resets to 0 once the text moves below the lower frame edge or has scrolled
                    // up past its own height plus a sixth of the screen. With 10 lines of 16 px on
                    // a 320 px high screen, the upper limit is -(160 + 53) = -213.
                    if (scrollOffset > screenHeight - GameScreen.frameTiles[0].getHeight() - sheet.getCellH() - 4 || scrollOffset < -((lines.length * fontHeight) + (screenHeight / 6))) {
                        scrollOffset = 0;
                    }
                } else {
                    if (scrollOffset > (screenHeight - GameScreen.frameTiles[0].getHeight() - fontHeight - 4) || scrollOffset < -((lines.length * fontHeight) + (screenHeight / 6))) {
                        scrollOffset = 0;
                    }
                }
                break;
            case -6:
                // Help screen, laid out like the info screen but left aligned, scrolling 10 px per
                // frame, with its frame starting a sixth of the way down.
                g.setColor(0x1175AB);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (screenWidth > 128) {
                    g.drawImage(GameUtil.menuBackground, 0, 0, 0);
                } else {
                    GameScreen.drawFrame(g, 0, 0, screenWidth, screenHeight);
                }
                g.setColor(0xFFFFFF);
                String[] wrappedMenuLines = GameUtil.wrapText(helpText, screenWidth - (cjkCharWidth << 1));
                if (screenWidth > 128) {
                    // On a 320 px high screen the frame starts at y 53 and is 265 px high minus
                    // one soft key cell, which keeps it clear of the back key image.
                    GameScreen.drawFrame(g, 0, screenHeight / 6, screenWidth, (screenHeight / 6 * 5) - sheet.getCellH());
                    g.setClip(GameScreen.frameTiles[0].getWidth(), (screenHeight / 6) + GameScreen.frameTiles[0].getHeight(), screenWidth, (screenHeight / 6 * 5) - sheet.getCellH() - 4 - (GameScreen.frameTiles[0].getHeight() << 1));
                } else {
                    GameScreen.drawFrame(g, 0, screenHeight / 6, screenWidth, (screenHeight / 6 * 5) - fontHeight);
                    g.setClip(GameScreen.frameTiles[0].getWidth(), (screenHeight / 6) + GameScreen.frameTiles[0].getHeight(), screenWidth, (screenHeight / 6 * 5) - fontHeight - 4 - (GameScreen.frameTiles[0].getHeight() << 1));
                }
                
                // Lines are drawn at anchor 20 (top, left), one fontHeight apart, starting just
                // inside the top border tile.
                for (int i = 0; i < wrappedMenuLines.length; i++) {
                    g.drawString(wrappedMenuLines[i], GameScreen.frameTiles[0].getWidth(), ((screenHeight / 6) + GameScreen.frameTiles[0].getHeight() + (fontHeight * i) + scrollOffset), 20);
                }
                if (scrollUp) {
                    scrollOffset += 10;
                } else if (scrollDown) {
                    scrollOffset -= 10;
                }
                if (screenWidth > 128) {
                    // Same reset rule as the info screen, counted with the help text's own number
                    // of lines.
                    if (scrollOffset > screenHeight - GameScreen.frameTiles[0].getHeight() - sheet.getCellH() - 4 || scrollOffset < -((wrappedMenuLines.length * fontHeight) + (screenHeight / 6))) {
                        scrollOffset = 0;
                    }
                } else {
                    if (scrollOffset > (screenHeight - GameScreen.frameTiles[0].getHeight() - fontHeight - 4) || scrollOffset < -((wrappedMenuLines.length * fontHeight) + (screenHeight / 6))) {
                        scrollOffset = 0;
                    }
                }
                // The clip is restored before the back key is drawn, otherwise the text clip would
                // cut it off.
                g.setClip(0, 0, screenWidth, screenHeight);
                if (screenWidth > 128) {
                    sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                } else {
                    // Narrow screens show the back label as red text instead of a sheet frame.
                    g.setColor(0xFF0000);
                    g.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - fontHeight, 20);
                }
                break;
            case -7:
                if (screenWidth > 128) {
                    g.drawImage(GameUtil.menuBackground, 0, 0, 0);
                } else {
                    GameScreen.drawFrame(g, 0, 0, screenWidth, screenHeight);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                int dialogW = ((Image) null).getWidth();
                int dialogH = ((Image) null).getHeight();
                int dialogY = ((screenHeight - ((Image) null).getHeight()) / 2) - 10;
                g.fillRect(4, dialogY - 10, screenWidth - 8, dialogH + 20);
                g.drawImage(null, (screenWidth - dialogW) / 2, dialogY, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                GameUtil.menuAnim.setSequence(0);
                GameUtil.menuAnim.paintAnimation(g, 28, screenHeight / 2);
                GameUtil.menuAnim.setSequence(1);
                GameUtil.menuAnim.paintAnimation(g, screenWidth - 29, screenHeight / 2);
                sheet.drawFrame(g, 2, screenHeight - sheet.getCellH() - 4, 0);
                sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                break;
            case -8:
                if (screenWidth > 128) {
                    g.drawImage(GameUtil.menuBackground, 0, 0, 0);
                } else {
                    GameScreen.drawFrame(g, 0, 0, screenWidth, screenHeight);
                }
                
                // 绘制气泡效果
                drawBubbles(g);
                
                // 绘制粒子效果
                if (screenWidth > 128) {
                    drawParticles(g);
                }
                
                if (screenWidth > 176) {
                    // Channel-specific layout for the E62 channel
                    if (AppConfig.channelCode.equals("E62")) {
                        // Wide screens get a frame around the middle half of the screen, made
                        // taller for one channel code.
                        GameScreen.drawFrame(g, screenWidth / 4, screenHeight / 4 - 50, screenWidth / 2, screenHeight / 2 + 100);
                    } else {
                        GameScreen.drawFrame(g, screenWidth / 4 + 6, screenHeight / 4 - 30, screenWidth / 2 - 12, (screenHeight / 2) + 60);
                    }
                    
                    // 绘制模式精灵
                    modeSprite.setPosition(screenWidth / 2, screenHeight / 2);
                    // The position is stored on the sprite first and then read back for painting.
                    modeSprite.paintAnimation(g, modeSprite.getX(), modeSprite.getY());
                    
                    // 绘制左右选择箭头 (使用choice.a中的精灵)
                    int[] actorPos = modeSprite.getFramePosition(0, gameMode);
                    
                    menuAnim.setSequence(0);
                    // The left arrow sits at x 60 and the right arrow 60 px from the right edge.
                    menuAnim.paintAnimation(g, 60, actorPos[1] + 20);
                    menuAnim.setSequence(1);
                    menuAnim.paintAnimation(g, screenWidth - 60, actorPos[1] + 20);
                    
                    sheet.drawFrame(g, 2, screenHeight - sheet.getCellH() - 4, 0);
                    sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                } else if (screenWidth == 176) {
                    // At exactly 176 px the arrow rows are fixed values: 30 px below the top tile
                    // plus 45 px per mode, so mode 2 sits 120 px below the tile.
                    GameScreen.drawFrame(g, screenWidth / 6, GameScreen.frameTiles[0].getHeight(), (screenWidth / 3) << 1, screenHeight - GameScreen.frameTiles[0].getHeight() - sheet.getCellH());
                    modeSprite.paintAnimation(g, screenWidth / 2, ((screenHeight - GameScreen.frameTiles[0].getHeight() - sheet.getCellH()) / 2) + 10);
                    menuAnim.setSequence(0);
                    menuAnim.paintAnimation(g, screenWidth / 6, GameScreen.frameTiles[0].getHeight() + 30 + gameMode * 45);
                    menuAnim.setSequence(1);
                    menuAnim.paintAnimation(g, screenWidth / 6 * 5, GameScreen.frameTiles[0].getHeight() + 30 + gameMode * 45);
                    sheet.drawFrame(g, 2, screenHeight - sheet.getCellH() - 4, 0);
                    sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                } else {
                    // Narrow screens draw the three mode labels as text. The frame width comes
                    // from one label plus a border tile on each side, and each row is fontHeight +
                    // 5 high. With a 12 px font, rows are 17 px and the block is 51 px.
                    GameScreen.drawFrame(g, (screenWidth - font.stringWidth("任务模式")) / 2 - GameScreen.frameTiles[0].getWidth(),
                                         (screenHeight - (fontHeight + 5) * 3 - GameScreen.frameTiles[0].getHeight()) / 2,
                                         font.stringWidth("任务模式") + (GameScreen.frameTiles[0].getWidth() << 1),
                                         (fontHeight + 5) * 3 + GameScreen.frameTiles[0].getHeight());
                    for (int i = 0; i < modeItems.length; i++) {
                        g.drawString(modeItems[i], (screenWidth - font.stringWidth(modeItems[i])) / 2, (screenHeight - (fontHeight + 5) * 3) / 2 + i * (fontHeight + 5), 20);
                    }
                    menuAnim.setSequence(0);
                    // The arrows flank the label block at the row of gameMode, half a font height
                    // down.
                    menuAnim.paintAnimation(g, (screenWidth - font.stringWidth("任务模式")) / 2 - GameScreen.frameTiles[0].getWidth(),
                                            (screenHeight - (fontHeight + 5) * 3) / 2 + gameMode * (fontHeight + 5) + fontHeight / 2);
                    menuAnim.setSequence(1);
                    menuAnim.paintAnimation(g, (screenWidth + font.stringWidth("任务模式")) / 2 + GameScreen.frameTiles[0].getWidth(),
                                            (screenHeight - (fontHeight + 5) * 3) / 2 + gameMode * (fontHeight + 5) + fontHeight / 2);
                    g.drawString("确定", 3, screenHeight - 3 - fontHeight, 20);
                    g.drawString("返回", screenWidth - 3 - (cjkCharWidth << 1), screenHeight - 3 - fontHeight, 20);
                }
                break;
            case -9:
                if (screenWidth > 128) {
                    // Each mode has its own level sprite. Its sequence is reset to
                    // level only when the two differ, so the animation is not
                    // restarted every frame.
                    if (gameMode == 0) {
                        if (stageSpriteEasy.getSequenceIndex() != level) {
                            stageSpriteEasy.setSequence(level);
                        }
                        stageSpriteEasy.paintAnimation(g, screenWidth / 2, screenHeight / 2);
                    } else if (gameMode == 1) {
                        if (levelsSpriteMid.getSequenceIndex() != level) {
                            levelsSpriteMid.setSequence(level);
                        }
                        levelsSpriteMid.paintAnimation(g, screenWidth / 2, screenHeight / 2);
                    } else {
                        if (levelsSpriteHard.getSequenceIndex() != level) {
                            levelsSpriteHard.setSequence(level);
                        }
                        levelsSpriteHard.paintAnimation(g, screenWidth / 2, screenHeight / 2);
                    }
                    // Soft key images for confirm and back, placed as on the other wide screens.
                    sheet.drawFrame(g, 2, screenHeight - sheet.getCellH() - 4, 0);
                    sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                } else {
                    // 非大屏幕处理 - 分两边显示关卡
                    GameScreen.drawFrame(g, -5, -5, screenWidth + 10, screenHeight + 10);
                    g.drawString("关卡选择", (screenWidth - font.stringWidth("关卡选择")) / 2, GameScreen.frameTiles[0].getHeight() / 2, 20);
                    
                    for (int i = 0; i < 5; i++) {
                        g.drawString("第" + (i + 1) + "关", GameScreen.frameTiles[0].getWidth() / 2 + 16, fontHeight + GameScreen.frameTiles[0].getHeight() / 2 + i * fontHeight, 20);
                        // Since i stays below 5, i % 5 equals i and both columns share the same
                        // row heights. The right column is aligned using the width of a sample
                        // label.
                        g.drawString("第" + (i + 6) + "关", screenWidth - 16 - GameScreen.frameTiles[0].getWidth() / 2 - font.stringWidth("第3关"), fontHeight + GameScreen.frameTiles[0].getHeight() / 2 + (i % 5) * fontHeight, 20);
                    }
                    
                    // 绘制选择箭头
                    menuAnim.setSequence(0);
                    // The arrow column is level / 5 and the row is level % 5. For example,
                    // level 7 puts the arrows in the right column, third row.
                    menuAnim.paintAnimation(g, 16 + (level / 5) * ((screenWidth / 2) - 7), fontHeight + GameScreen.frameTiles[0].getHeight() / 2 + cjkCharWidth / 2 + 2 + (level % 5) * fontHeight);
                    menuAnim.setSequence(1);
                    // The right arrow sits one sample label width to the right of the left arrow,
                    // in the same column.
                    menuAnim.paintAnimation(g, font.stringWidth("第3关") + GameScreen.frameTiles[0].getWidth() / 2 + 16 + (level / 5) * ((screenWidth / 2) - 7), fontHeight + GameScreen.frameTiles[0].getHeight() / 2 + cjkCharWidth / 2 + 2 + (level % 5) * fontHeight);
                    g.setColor(0xFF1111);
                    g.drawString("确定", 3, screenHeight - 3 - fontHeight, 20);
                    g.drawString("返回", screenWidth - 3 - (cjkCharWidth << 1), screenHeight - 3 - fontHeight, 20);
                }
                break;
            case -10:
                
                // White splash screen that shows powerupImage centred when one is set.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (menuTick > 0 && menuTick < 0) {
                    if (AppConfig.count > 1) {
                        powerupImage = GameScreen.resourcePack.getImage("/sp2.png");
                    }
                } else if (menuTick > 0) {
                    if (AppConfig.count > 2) {
                        powerupImage = GameScreen.resourcePack.getImage("/sp3.png");
                    }
                }
                
                // The image stays up until menuTick passes 15 times AppConfig.count, then the -1
                // prompt follows.
                if (menuTick > (15 * AppConfig.count)) {
                    screenState = -1;
                    
                }
                if (powerupImage != null) {
                    
                    g.drawImage(powerupImage, (screenWidth - powerupImage.getWidth()) >> 1, (screenHeight - (powerupImage.getHeight())) >> 1, 0);
                }
                break;
            case -11:
                drawGameMenu(g);
                break;
            case -12:
            case -14:
                // Settings screen. The background is centred at the top with anchor 17 (horizontal
                // centre, top).
                g.drawImage(menuBackground, screenWidth / 2, 0, 17);
                g.setColor(0);
                drawOutlinedText(g, "设置", screenWidth / 2, 0 + 5, 0xFFFF00, 0x0, 17);
                g.setColor(0xFFFF00);
                // Shows game.soundOn as one of two labels. This screen only displays the value and
                // does not change it.
                String volumeState = "关";
                if (game.soundOn) {
                    volumeState = "开";
                }
                g.drawString("声音: " + volumeState + "", screenWidth / 2, screenHeight / 2, 17);
                // The back key image sits flush with the right edge here, while the other screens
                // leave 2 px.
                sheet.drawFrame(g, screenWidth - sheet.getCellW(), screenHeight - sheet.getCellH() - 4, rightButtonFrame);
                break;
            case -13:
                // Blank black screen. handleKey has no case for -13, so keys do nothing while it
                // is shown.
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                
                break;
            case -15:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffff00);
                // The question depends on the screen that opened the prompt: -11 asks about
                // returning to the main menu and -4 about quitting. Any other previousState leaves
                // only the black fill.
                if (previousState == -11) {
                    g.drawString("确定返回主菜单？", screenWidth / 2, screenHeight / 2, 17);
                    g.drawString("是", 0, screenHeight - fontHeight, 20);
                    g.drawString("否", screenWidth - cjkCharWidth, screenHeight - fontHeight, 20);
                } else if (previousState == -4) {
                    g.setColor(0xffffff);
                    g.drawString("是否退出游戏", screenWidth / 2, screenHeight / 2, 17);
                    g.drawString("是", 0, screenHeight - fontHeight, 20);
                    g.drawString("否", screenWidth - cjkCharWidth, screenHeight - fontHeight, 20);
                }
                break;
            case -16:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffff00);
                // Music prompt. handleKey answers it with the confirm or back key and then moves
                // on to -2.
                g.drawString("是否开启音乐", screenWidth / 2, screenHeight / 2, 17);
                g.drawString("是", 0, screenHeight - fontHeight, 20);
                g.drawString("否", screenWidth - cjkCharWidth, screenHeight - fontHeight, 20);
                break;

            case -112:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);

                {
                    String q = "是否进入更多游戏";

                    g.drawString(q, screenWidth / 2, screenHeight / 2, 17);
                }

                // Yes and no labels go to the left and right soft key corners.
                drawSoftKeys(g, "是", "否");
                break;

            case -110:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int aboutX = (screenWidth - ((Image) null).getWidth()) / 2;
                int aboutY = (screenHeight - ((Image) null).getHeight()) / 2;

                g.drawImage((Image) null, aboutX, aboutY, 0);
                if (introFrame >= 0 && introFrame < 3) {
                    g.drawImage(null, aboutX + 13, aboutY + 77, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83, 0);
                    g.drawImage(null, aboutX + 13 + 103, aboutY + 83, 0);
                }
                if (introFrame == 3) {
                    g.drawImage(null, aboutX + 13, aboutY + 77 + 5, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83 + 5, 0);
                    g.drawImage(null, aboutX + 13 + 103, aboutY + 83 + 5, 0);
                }
                if (introFrame == 4) {
                    g.drawImage(null, aboutX + 13, aboutY + 77 + 10, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83 + 10, 0);
                    g.drawImage(null, aboutX + 13 + 103, aboutY + 83 + 10, 0);
                }
                if (introFrame >= 5 && introFrame < 20) {
                    g.drawImage(null, aboutX + 10, aboutY + 73, 0);
                    g.drawImage(null, aboutX + 10 + 52, aboutY + 73, 0);
                    g.drawImage(null, aboutX + 10 + 104, aboutY + 73, 0);
                }
                if (introFrame == 21) {
                    g.drawImage(null, aboutX + 10, aboutY + 73, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83 - 10, 0);
                    g.drawImage(null, aboutX + 10 + 104, aboutY + 73, 0);
                }
                if (introFrame == 22) {
                    g.drawImage(null, aboutX + 13, aboutY + 77 - 10, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83 - 5, 0);
                    g.drawImage(null, aboutX + 10 + 104, aboutY + 73, 0);
                }
                if (introFrame == 23) {
                    g.drawImage(null, aboutX + 13, aboutY + 77, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83, 0);
                    g.drawImage(null, aboutX + 13 + 103 + 5, aboutY + 83 - 10, 0);
                }
                if (introFrame == 24) {
                    g.drawImage(null, aboutX + 13, aboutY + 77, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83, 0);
                    g.drawImage(null, aboutX + 13 + 103 + 5, aboutY + 83 - 5, 0);

                }
                if (introFrame >= 25) {
                    g.drawImage(null, aboutX + 13, aboutY + 87, 0);
                    g.drawImage(null, aboutX + 13 + 50, aboutY + 83, 0);
                    g.drawImage(null, aboutX + 13 + 103 + 5, aboutY + 88, 0);
                }
                
                // Advances one step per render call. After 45 calls the images are released and
                // the screen returns to -2, which reloads the menu.
                introFrame++;
                if (introFrame == 45) {
                    introFrame = 0;
                    introFrames = null;
                    screenState = -2;
                    logoImage2 = null;
                    introFrames = null;
                }
                break;
            case -111:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                // Exit prompt with yes and no labels drawn by drawSoftKeys.
                g.drawString("是否退出游戏", screenWidth / 2, screenHeight / 2, 17);

                drawSoftKeys(g, "是", "否");
                break;
            case -113:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (screenWidth > 128) {
                    // The logo is loaded once and kept across render calls. -114's back key
                    // releases it.
                    if (logoImage2 == null) {
                        logoImage2 = GameUtil.loadImage("/logo8.png");
                    }
                    g.drawImage(logoImage2, (screenWidth - logoImage2.getWidth()) / 2, (screenHeight - logoImage2.getHeight()) / 2, 0);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                g.setColor(0xffffff);
                {
                    String t1 = "更多精彩游戏";
                    String t2 = "尽在游戏频道";
                    String t3 = "wap.gamechannel.example";
                    // Three lines are centred horizontally and stacked upward from mid-screen,
                    // with the first one two font heights above it.
                    g.drawString(t1, (screenWidth - font.stringWidth(t1)) / 2, (screenHeight / 2) - (fontHeight << 1), 0);
                    g.drawString(t2, (screenWidth - font.stringWidth(t2)) / 2, (screenHeight / 2) - fontHeight, 0);
                    g.drawString(t3, (screenWidth - font.stringWidth(t3)) / 2, (screenHeight / 2), 0);
                }
                drawSoftKeys(g, "确定", "退出");
                break;

            case -114:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (screenWidth > 128) {
                    if (logoImage2 == null) {
                        logoImage2 = GameUtil.loadImage("/logo8.png");
                    }
                    g.drawImage(logoImage2, (screenWidth - logoImage2.getWidth()) / 2, (screenHeight - logoImage2.getHeight()) / 2, 0);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                g.setColor(0xffffff);
                {
                    String q = "你确定访问游戏频道并退出游戏吗？";
                    // The question is wrapped like the other texts. Each line is centred with
                    // anchor 17, starting one font height above mid-screen.
                    String[] lines2 = GameUtil.wrapText(q, screenWidth - (cjkCharWidth << 1));
                    for (int i = 0; i < lines2.length; i++) {
                        g.drawString(lines2[i], screenWidth / 2, (screenHeight / 2) - fontHeight + i * fontHeight, 17);
                    }
                }

                drawSoftKeys(g, "是", "否");
                break;
        }
    }

    /**
     * Opens the level list for the mode in gameMode (0..2), loading that mode's level sprite on widths
     * above 128. It also clears menuBackground and the particles, so the back key of -9 has to reload
     * the background.
     */
    public final void startLevelSelect() {
        // Mode 0 takes its level sprite from the act pack, while modes 1 and 2 take theirs from
        // the level bank. Each sprite is built only while it is null, so re-entering -9 after a
        // confirm or a back key loads it again.
        if (gameMode == 0) {
            if (screenWidth > 128) {
                if (stageSpriteEasy == null) {
                    if (GameScreen.actPack == null) {
                        if (screenWidth >= 240) {
                            if (AppConfig.channelCode.equals("N97")) {
                                GameScreen.actPack = new ResourcePack("/act_N97.b");
                            } else {
                                if (AppConfig.channelCode.equals("E62")) {
                                    GameScreen.actPack = new ResourcePack("/act_E62.b");
                                } else {
                                    GameScreen.actPack = new ResourcePack("/act.b");
                                }
                            }
                        } else {
                            if (screenWidth >= 176 && screenWidth < 240) {
                                GameScreen.actPack = new ResourcePack("/act_176.b");
                            }
                        }
                    }
                    stageSpriteEasy = new SpritePlayer();
                    stageSpriteEasy.loadNoCache("/gait.a", GameScreen.actPack);
                    // The act pack is released as soon as the sprite is built.
                    GameScreen.actPack = null;
                }
                // chosenLevel keeps the last confirmed level only when the same mode is entered again.
                // Any other mode starts from sequence 0.
                if (lastLevelMode != 0) {
                    chosenLevel = 0;
                }
                stageSpriteEasy.setSequence(chosenLevel);
            }
        } else {
            if (screenWidth > 128) {
                if (levelBank == null) {
                    if (screenWidth >= 240) {
                        if (AppConfig.channelCode.equals("N97")) {
                            levelBank = new ResourcePack("/1_N97.b");
                        } else {
                            if (AppConfig.channelCode.equals("E62")) {
                                levelBank = new ResourcePack("/1_E62.b");
                            } else {
                                levelBank = new ResourcePack("/1.b");
                            }
                        }
                    } else {
                        if (screenWidth >= 176 && screenWidth < 240) {
                            levelBank = new ResourcePack("/1_176.b");
                        }
                    }
                }
                // Mode 1 loads levels3.a and mode 2 loads levels.a, both from the same bank.
                if (gameMode == 1) {
                    if (levelsSpriteMid == null) {
                        levelsSpriteMid = new SpritePlayer();
                        levelsSpriteMid.loadWith("/levels3.a", levelBank);
                    }
                    if (lastLevelMode != 1) {
                        chosenLevel = 0;
                    }
                    levelsSpriteMid.setSequence(chosenLevel);
                } else {
                    if (levelsSpriteHard == null) {
                        levelsSpriteHard = new SpritePlayer();
                        levelsSpriteHard.loadWith("/levels.a", levelBank);
                    }
                    if (lastLevelMode != 2) {
                        chosenLevel = 0;
                    }
                    levelsSpriteHard.setSequence(chosenLevel);
                }
                // The bank is released once the sprite for this mode exists.
                levelBank = null;
            }
        }
        // The state changes at every width, so narrow screens, which load nothing here, still
        // reach the text level list.
        screenState = -9;
        menuBackground = null;
        // Particles are dropped together with the background. drawParticles copes with the null
        // list, and spawnParticle creates a new one.
        if (particleList != null) {
            particleList.removeAllElements();
            particleList = null;
        }
    }

    // Key codes: 1/50 up, 2/56 down, 3/52 left, 4/54 right, 5/6/53 confirm, 7 back
    public final void handleKey(int key) {
        switch (screenState) {
            case -2:
                break;
            case -1:
                switch (key) {
                    // Either soft key sets the sound as answered and leaves this prompt for the
                    // loading state.
                    case 6:
                        GameUtil.soundOn = true;
                        screenState = -2;
                        break;
                    case 7:
                        GameUtil.soundOn = false;
                        screenState = -2;
                        break;
                }
                break;
            case -4:
                switch (key) {
                    // Up moves the cursor back one, except that 2 jumps to 0. Down moves it
                    // forward one, except that 0 jumps to 2.
                    case 1:
                    case 50:
                        if (mainMenuCursor == 2) {
                            mainMenuCursor = 0;
                        } else {
                            mainMenuCursor--;
                        }
                        break;
                    case 2:
                    case 56:
                        if (mainMenuCursor == 0) {
                            mainMenuCursor = 2;
                        } else {
                            mainMenuCursor++;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // Confirm dispatch: item 0 opens mode choice, 1 the channel prompt -114, 2
                        // the help screen, 3 the info screen and 4 the exit confirmation. Every
                        // item except 4 releases the title and menu assets below, and the back
                        // keys of those screens call update to rebuild them. Item 4 keeps them
                        // because -15 returns to -4 without reloading.
                        switch (mainMenuCursor) {
                            case 0:
                                if (GameScreen.actPack == null) {
                                    if (screenWidth >= 240) {
                                        if (AppConfig.channelCode.equals("N97")) {
                                            GameScreen.actPack = new ResourcePack("/act_N97.b");
                                        } else {
                                            if (AppConfig.channelCode.equals("E62")) {
                                                GameScreen.actPack = new ResourcePack("/act_E62.b");
                                            } else {
                                                GameScreen.actPack = new ResourcePack("/act.b");
                                            }
                                        }
                                    } else {
                                        if (screenWidth >= 176 && screenWidth < 240) {
                                            GameScreen.actPack = new ResourcePack("/act_176.b");
                                        }
                                    }
                                }
                                // modeSprite exists only on screens wider than 128 px. Narrower
                                // ones draw the modes as text.
                                if (screenWidth > 128) {
                                    modeSprite = new SpritePlayer();
                                    modeSprite.loadWith("/mode.a", GameScreen.actPack);
                                }
                                screenState = -8;
                                GameScreen.actPack = null;
                                break;
                            case 1:
                                previousState = -4;
                                screenState = -114;
                                break;
                            case 2:
                                previousState = screenState;

                                screenState = -6;
                                break;
                            case 3:
                                previousState = screenState;
                                screenState = -5;
                                break;
                            case 4:
                                previousState = screenState;
                                screenState = -15;
                                break;
                            
                        }
                        if (mainMenuCursor != 4) {
                            titleSprite = null;
                            menuSprite = null;
                            titleImage = null;
                            titleTextImage = null;
                            
                            System.gc();
                        }
                        // Returning here skips the wrap check and the menuSprite reset below,
                        // which would otherwise touch the sprite just set to null.
                        return;

                }
                // A cursor that steps past either end of 0..4 wraps to the other end, so 0 moving
                // up becomes 4.
                if (mainMenuCursor < 0) {
                    mainMenuCursor = 4;
                }
                if (mainMenuCursor > 4) {
                    mainMenuCursor = 0;
                }
                if (screenWidth > 128) {
                    // Restarts the newly chosen item's animation from its first frame, with
                    // looping on.
                    menuSprite.resetFrameIndex(0);
                    menuSprite.setLooping(true);
                    menuSprite.setSequence(mainMenuCursor);
                }
                break;
            case -5:
                switch (key) {
                    case 1:
                    case 50:
                        scrollUp = true;
                        break;
                    case 2:
                    case 56:
                        scrollDown = true;
                        break;
                    case 7:

                        // Coming from the main menu, the assets released on entry are rebuilt and
                        // the cursor and scroll reset. Coming from the pause menu, the previous
                        // state is simply restored.
                        if (previousState == -4) {
                            update();
                            mainMenuCursor = 0;
                            scrollOffset = 0;
                        }
                        screenState = previousState;
                        break;
                }
                break;
                case -6:
                switch (key) {
                    case 1:
                    case 50:
                        scrollUp = true;
                        break;
                    case 2:
                    case 56:
                        scrollDown = true;
                        break;
                    case 7:

                        // Same as the info screen, except that scrollOffset is reset whatever the
                        // origin.
                        if (previousState == -4) {
                            update();
                            mainMenuCursor = 0;
                        }
                        screenState = previousState;
                        scrollOffset = 0;
                        break;
                }
                break;
            case -7:
                switch (key) {
                    case 3:
                    case 52:
                        // Left and right move the selection with wrap inside 0..2. For example,
                        // left from 0 gives 2.
                        --difficultyCursor;
                        if (difficultyCursor < 0) {
                            difficultyCursor = 2;
                        }
                        break;
                    case 4:
                    case 54:
                        ++difficultyCursor;
                        if (difficultyCursor > 2) {
                            difficultyCursor = 0;
                        }
                        break;
                    case 7:
                        previousState = screenState;
                        screenState = -4;
                        break;
                }
                break;
            case -8:
                switch (key) {
                    case 2:
                    case 56:
                        // gameMode is the chosen mode and wraps within 0..2.
                        gameMode++;
                        if (gameMode > 2) {
                            gameMode = 0;
                        }

                        // Only layouts wider than 176 px show modeSprite, so narrower widths skip
                        // the sequence change.
                        if(screenWidth>176)
                        modeSprite.setSequence(gameMode);
                        break;
                    case 1:
                    case 50:
                        gameMode--;
                        if (gameMode < 0) {
                            gameMode = 2;
                        }

                        if(screenWidth>176)
                        modeSprite.setSequence(gameMode);
                        break;
                    case 5:
                    case 6:
                    case 53:
                        
                        // The level list opens at the progress saved for the chosen mode.
                        switch(gameMode)
                        {
                            case 0:
                                level = game.progressMode0;
                            break;
                            case 1:
                                level = game.progressMode1;
                            break;
                            case 2:
                                level = game.progressMode2;
                            break;
                        }

                        // Modes 1 and 2 need game.reviveGranted. Without it, the game state is set
                        // to 17 and screenState stays at -8.
                        if (!game.reviveGranted && gameMode != 0) {
                            
                            state = 17;
                        } else {
                            // modeSprite is dropped once the level list is open. The -9 back key
                            // rebuilds it.
                            startLevelSelect();
                            modeSprite = null;
                            System.gc();
                        }
                        break;
                    case 7:
                        // Back to the main menu: update rebuilds its assets, and gameMode returns
                        // to 0.
                        screenState = -4;
                        update();
                        previousState = -4;
                        mainMenuCursor = 0;

                        gameMode = 0;
                        modeSprite = null;
                        System.gc();
                        break;
                }
                break;
            case -9:
                switch (key) {
                    case 1:
                    case 50:
                        // On wide screens, up raises level toward the mode's saved progress and
                        // shows that level's sequence. On narrow screens it lowers level instead,
                        // which moves the arrows up the text list.
                        if (screenWidth > 128) {
                            switch (gameMode) {
                                case 0:
                                    if (level < game.progressMode0) {
                                        level++;
                                        stageSpriteEasy.setSequence(level);
                                    }
                                    break;
                                case 1:
                                    if (level < game.progressMode1) {
                                        level++;
                                        levelsSpriteMid.setSequence(level);
                                    }
                                    break;
                                case 2:
                                    if (level < game.progressMode2) {
                                        level++;
                                        levelsSpriteHard.setSequence(level);
                                    }
                                    break;
                            }
                        } else {
                            if (level > 0) {
                                level--;
                            }
                        }
                        break;
                    case 2:
                    case 56:
                        // On wide screens, down lowers level but not below 0. On narrow screens it
                        // raises level up to 9, the last of the ten listed levels, without
                        // checking progress.
                        if (screenWidth > 128) {
                            if (level > 0) {
                                level--;
                            }
                            switch (gameMode) {
                                case 0:
                                    stageSpriteEasy.setSequence(level);
                                    break;
                                case 1:
                                    levelsSpriteMid.setSequence(level);
                                    break;
                                case 2:
                                    levelsSpriteHard.setSequence(level);
                                    break;
                            }
                        } else {
                            if (level < 9) {
                                level++;
                            }
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // Stores the mode and level so that startLevelSelect restores the same
                        // entry next time. restartGame then starts play, and all three level
                        // sprites are released.
                        lastLevelMode = gameMode;
                        chosenLevel = level;
                        
                        game.restartGame();
                        stageSpriteEasy = null;
                        levelsSpriteHard = null;
                        levelsSpriteMid = null;
                        break;
                    case 7:
                        // Rebuilds what entering -9 released: modeSprite, which was dropped when
                        // -8 was confirmed, and the menu background.
                        if (modeSprite == null) {
                            if (GameScreen.actPack == null) {
                                if (screenWidth >= 240) {
                                    if (AppConfig.channelCode.equals("N97")) {
                                        GameScreen.actPack = new ResourcePack("/act_N97.b");
                                    } else {
                                        if (AppConfig.channelCode.equals("E62")) {
                                            GameScreen.actPack = new ResourcePack("/act_E62.b");
                                        } else {
                                            GameScreen.actPack = new ResourcePack("/act.b");
                                        }
                                    }
                                } else {
                                    if (screenWidth >= 176 && screenWidth < 240) {
                                        GameScreen.actPack = new ResourcePack("/act_176.b");
                                    }
                                }
                            }
                            if (screenWidth > 128) {
                                modeSprite = new SpritePlayer();
                                modeSprite.loadWith("/mode.a", GameScreen.actPack);
                                GameScreen.actPack = null;
                            }
                        }
                        if (levelBank == null) {
                            if (screenWidth >= 240) {
                                if (AppConfig.channelCode.equals("N97")) {
                                    levelBank = new ResourcePack("/1_N97.b");
                                } else {
                                    if (AppConfig.channelCode.equals("E62")) {
                                        levelBank = new ResourcePack("/1_E62.b");
                                    } else {
                                        levelBank = new ResourcePack("/1.b");
                                    }
                                }
                            } else {
                                if (screenWidth >= 176 && screenWidth < 240) {
                                    levelBank = new ResourcePack("/1_176.b");
                                } else {
                                    levelBank = new ResourcePack("/1_128.b");
                                }
                            }
                        }
                        if (screenWidth > 128) {
                            menuBackground = levelBank.getImage("/bg.png");
                        }
                        
                        levelBank = null;
                        // Drops the current mode's level sprite. startLevelSelect reloads it on
                        // the next visit.
                        switch (gameMode) {
                            case 0:
                                stageSpriteEasy = null;
                                break;
                            case 1:
                                levelsSpriteMid = null;
                                break;
                            case 2:
                                levelsSpriteHard = null;
                                break;
                        }
                        screenState = -8;
                        break;
                }
                break;
            case -11:
                switch (key) {
                    case 1:
                    case 50:
                        // Up and down clamp menuSelection to 0..2 without wrapping.
                        if (menuSelection > 0) {
                            menuSelection--;
                        }
                        break;
                    case 2:
                    case 56:
                        if (menuSelection < 2) {
                            menuSelection++;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        switch (menuSelection) {
                            // Resuming loads the background for the screen width into playBackground
                            // before state 0 takes over.
                            case 0:
                                // On this path GameScreen.resourcePack is left open. The back key
                                // path below releases it after fetching the same image.
                                previousState = state;
                                if (GameScreen.resourcePack == null) {
                                    if (screenWidth >= 240) {
                                        GameScreen.resourcePack = new ResourcePack("/png240.b");
                                    } else {
                                        if (screenWidth >= 176 && screenWidth < 240) {
                                            GameScreen.resourcePack = new ResourcePack("/png176.b");
                                        } else {
                                            GameScreen.resourcePack = new ResourcePack("/png128.b");
                                        }
                                    }
                                }
                                playBackground = GameScreen.resourcePack.getImage("/bg1_2.png");
                                state = 0;
                                break;
                            
                            case 1:
                                // Help returns here. Because previousState is -11, its back key
                                // restores -11 without calling update.
                                previousState = screenState;
                                screenState = -6;
                                break;
                            
                            case 2:
                                previousState = screenState;
                                // The confirmation reads previousState -11 to ask about returning
                                // to the main menu.
                                screenState = -15;
                                break;
                                
                        }
                        menuSelection = 0;
                        break;
                    case 7:
                        // The back key resumes play in the same way as item 0.
                        previousState = state;
                        if (GameScreen.resourcePack == null) {
                            if (screenWidth >= 240) {
                                GameScreen.resourcePack = new ResourcePack("/png240.b");
                            } else {
                                if (screenWidth >= 176 && screenWidth < 240) {
                                    GameScreen.resourcePack = new ResourcePack("/png176.b");
                                } else {
                                    GameScreen.resourcePack = new ResourcePack("/png128.b");
                                }
                            }
                        }
                        playBackground = GameScreen.resourcePack.getImage("/bg1_2.png");
                        GameScreen.resourcePack = null;
                        state = 0;
                        break;
                }
                break;
            case -15:
                if (previousState == -11) {
                    switch (key) {
                        case 5:
                        case 6:
                        case 53:
                            // Returning to the main menu: update reloads the menu assets,
                            // game.releaseResources is called, and confirmSprite is cleared.
                            menuSelection = 0;
                            update();
                            screenState = -4;
                            game.releaseResources();
                            confirmSprite = null;
                            break;
                        case 7:
                            screenState = -11;
                            break;
                    }
                } else if (previousState == -4) {
                    switch (key) {
                        case 5:
                        case 6:
                        case 53:

                            // 退出游戏
                            syMid.instance.destroyApp(true);
                            ((MIDlet) syMid.instance).notifyDestroyed();
                          
                            screenState = -113;
                            break;
                        case 7:

                            // Declining the exit question returns to the main menu, whose assets
                            // were kept when item 4 was chosen.
                            screenState = -4;
                            break;
                    }
                }
                break;
                case -16:
                switch (key) {
                    case 5:
                    case 6:
                    case 53:

                        GameUtil.soundOn = true;
                        break;
                    case 7:

                        GameUtil.soundOn = false;
                        break;
                }

                // Either answer moves on to -2. Keys other than confirm and back leave soundOn
                // unchanged but still leave the prompt.
                screenState = -2;
                break;

            case -113:
                switch (key) {
                    case 5:
                    case 6:
                    case 53:

                        // Only sets GameScreen.channelRequested. The screen state does not change
                        // here.
                        GameScreen.channelRequested = true;
                        break;
                    case 7:
                        // 退出游戏

                        syMid.instance.destroyApp(true);
                        ((MIDlet) syMid.instance).notifyDestroyed();
                        break;
                }
                break;

            case -114:
                switch (key) {
                    case 5:
                    case 6:
                    case 53:

                        GameScreen.channelRequested = true;
                        break;
                    case 7:
                        // Back returns to whichever menu opened the prompt, rebuilding the main
                        // menu if needed, and frees the logo.
                        if (previousState == -4) {
                            update();
                            screenState = -4;
                            mainMenuCursor = 0;
                        } else if (previousState == -11) {
                            screenState = -11;
                        }
                        logoImage2 = null;
                        break;
                }
                break;
        }
    }

    /**
     * Spawns new bubbles on multiples of menuTick, then draws and lifts every bubble. The width is
     * split into five equal columns. The two outer columns and the middle one spawn every 20
     * ticks, the second and fourth every 5 ticks. A width of 240 gives 48 px columns.
     */
    private void drawBubbles(Graphics g) {
        // While score is not a multiple of 3, spawnBubble adds a bubble only on multiples of 3.
        // Bubbles therefore appear in the second and fourth columns at multiples of 15, and in the
        // other three at multiples of 60.
        if (menuTick % 20 == 0) {
            spawnBubble(0, screenWidth / 5, screenHeight);
            spawnBubble(screenWidth / 5 << 2, screenWidth, screenHeight);
        }
        if (menuTick % 5 == 0) {
            spawnBubble(screenWidth / 5, screenWidth / 5 << 1, screenHeight);
            spawnBubble(screenWidth / 5 * 3, screenWidth / 5 << 2, screenHeight);
        }
        if (menuTick % 20 == 0) {
            spawnBubble(screenWidth / 5 << 1, screenWidth / 5 * 3, screenHeight);
        }
        if (bubbleList.size() > 0) {
            for (int i = 0; i < bubbleList.size(); i++) {
                int[] bubbleData = (int[]) bubbleList.elementAt(i);
                // When score is a multiple of 3, each bubble is drawn with a random horizontal
                // shake: (r >>> 1) % 5 is 0..4, minus 2 gives -2..2 px. The offset is not stored,
                // so x itself never drifts.
                int speed = 0;
                if (score % 3 == 0) {
                    speed = (((random.nextInt() >>> 1) % (5)) + -2) + 0;
                }
                bubbleEffect.drawFrame(g, bubbleData[0] + speed, bubbleData[1], bubbleData[3]);
                // Each bubble rises by its own speed. Once it passes the top edge it is removed,
                // and i is stepped back so the next element is not skipped.
                bubbleData[1] -= bubbleData[2];
                if (bubbleData[1] < 0) {
                    bubbleList.removeElementAt(i--);
                }
            }
        }
    }

    /**
     * Adds one bubble at startY, at a random x from randomRange(minX, maxX), with a random frame
     * from randomRange(0, 2) and a rise speed from randomRange(3, 5). Whether a bubble is added on
     * this call depends on menuTick and a random divisor.
     */
    private void spawnBubble(int minX, int maxX, int startY) {
        int speed = 1;
        if (score % 3 == 0) {
            // (r >>> 1) % 5 is 0..4, and the -1 and +1 cancel, so speed is 0..4 before the cap.
            speed = (((random.nextInt() >>> 1) % 5) + -1) + 1;
        }
        // Capped at 3 so the divisor 4 - speed below stays in 1..4 and is never zero. With the
        // default speed of 1, a bubble spawns only when menuTick is a multiple of 3.
        if (speed == 4) {
            speed = 3;
        }
        // Speed 0 gives a divisor of 4 and speed 3 a divisor of 1, so a higher random speed lets
        // the bubble be added on more ticks.
        if (menuTick % (4 - speed) == 0) {
            int bubbleX = randomRange(minX, maxX);
            int bubbleY = startY;
            int bubbleType = randomRange(0, 2);
            randomRange(1, 3);
            int randomAmplitude = randomRange(3, 5);
            int[] bubble = new int[]{bubbleX, bubbleY, randomAmplitude, bubbleType};
            bubbleList.addElement(bubble);
        }
    }

    /**
     * Spawn calls happen on multiples of 35, 28 and 20. spawnParticle only adds on multiples of 5,
     * so the calls at multiples of 28 add something only when menuTick is also a multiple of 140.
     */
    private void drawParticles(Graphics g) {
        if (menuTick % 35 == 0) {
            spawnParticle();
            spawnParticle();
        }
        if (menuTick % 28 == 0) {
            spawnParticle();
            spawnParticle();
        }
        if (menuTick % 20 == 0) {
            spawnParticle();
        }
        // particleList can still be null here, because startLevelSelect clears it and the spawn
        // calls above do not run on other ticks.
        if (particleList != null && particleList.size() > 0) {
            for (int i = 0; i < particleList.size(); i++) {
                ActorSprite actor = (ActorSprite) particleList.elementAt(i);
                // Each particle is painted at its current position, then advanced. It is removed
                // once it is more than 80 px beyond either side edge, with i stepped back as in
                // drawBubbles.
                actor.paint(g);
                actor.move();
                if (actor.x < -80 || actor.x > screenWidth + 80) {
                    particleList.removeElementAt(i--);
                }
            }
        }
    }

    /**
     * Creates the list on first call, then adds one ActorSprite only on multiples of 5 of
     * menuTick. speedRange is drawn from 0..2 and passed to configure along with a random value
     * from 2 to 10. The sprite's speed comes from randomRange(4, 9) when speedRange is 0, and from
     * randomRange(2, 5) otherwise.
     */
    private void spawnParticle() {
        int side;
        if (particleList == null) {
            particleList = new Vector();
        }
        if (menuTick % 5 == 0) {
            int speedRange = 0;
            ActorSprite actor = new ActorSprite(2);
            speedRange = randomRange(0, 2);
            if (speedRange == 0) {
                side = randomRange(4, 9);
            } else {
                side = randomRange(2, 5);
            }
            actor.configure(randomRange(2, 10), speedRange);
            actor.speed = side;
            particleList.addElement(actor);
        }
    }

    /**
     * Draws pause menu -11 over the menu background, with bubbles and, on wide screens, particles.
     * Wide screens paint confirmSprite at the centre with arrows at the selected row, while narrow
     * screens draw a framed text list. In both cases menuSelection picks the arrow row.
     */
    private void drawGameMenu(Graphics g) {
        if (screenWidth > 128) {
            g.drawImage(GameUtil.menuBackground, 0, 0, 0);
        } else {
            GameScreen.drawFrame(g, 0, 0, screenWidth, screenHeight);
        }
        drawBubbles(g);
        if (screenWidth > 128) {
            drawParticles(g);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (screenWidth > 128) {
            confirmSprite.setPosition(screenWidth / 2, screenHeight / 2);
            confirmSprite.paintAnimation(g, confirmSprite.getX(), confirmSprite.getY());
            // Above 176 px the arrows wait until confirmSprite's animation has ended.
            if(screenWidth>176){
                if (confirmSprite.isEnded()) {
                    confirmSprite.setLooping(false);
                    
                    int verticalOffset = 0;
                    // Channel-specific menu positioning for game menu
                    if (AppConfig.channelCode.equals("E62")) {
                        // E62 specific menu positioning
                        menuAnim.setSequence(0);
                        // For one channel code the rows start at screenHeight/4 + 30 and are 44 px
                        // apart; otherwise they start at screenHeight/4 + 48 and are 47 px apart.
                        // On a 320 px high screen, the default second row sits at 80 + 48 + 47 =
                        // 175.
                        menuAnim.paintAnimation(g, screenWidth / 4 + 24, screenHeight / 4 + verticalOffset + 30 + 44 * menuSelection);
                        menuAnim.setSequence(1);
                        menuAnim.paintAnimation(g, screenWidth / 4 + screenWidth / 2 - 20, screenHeight / 4 + verticalOffset + 30 + 44 * menuSelection);
                    } else {
                        // Default menu positioning
                        menuAnim.setSequence(0);
                        menuAnim.paintAnimation(g, screenWidth / 4 + 24, screenHeight / 4 + verticalOffset + 48 + 47 * menuSelection);
                        menuAnim.setSequence(1);
                        menuAnim.paintAnimation(g, screenWidth / 4 + screenWidth / 2 - 20, screenHeight / 4 + verticalOffset + 48 + 47 * menuSelection);
                    }
                }
            }
            else{
                // From 129 to 176 px the arrows are drawn at once, 47 px per row from a quarter of
                // the height, at a quarter and three quarters of the width.
                menuAnim.setSequence(0);
                menuAnim.paintAnimation(g, screenWidth / 4 , screenHeight / 4 + 47 * menuSelection);
                menuAnim.setSequence(1);
                menuAnim.paintAnimation(g, screenWidth / 4 + screenWidth / 2 , screenHeight / 4 + 47 * menuSelection);
                
            }
            if(screenWidth > 176) {
                sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() - 4, rightButtonFrame);
            } else {
                // At 176 px or less the back key image sits 39 px lower than on wider screens,
                // where it is 4 px above the bottom.
                sheet.drawFrame(g, screenWidth - sheet.getCellW() - 2, screenHeight - sheet.getCellH() + 35, rightButtonFrame);
            }
        } else {
            // The narrow frame is sized from one label width plus border tiles on each side, and
            // four rows of fontHeight + 3.
            GameScreen.drawFrame(g, (screenWidth - font.stringWidth("游戏菜单")) / 2 - GameScreen.frameTiles[0].getWidth(),
                                 (screenHeight - ((fontHeight + 3) << 2)) / 2 - GameScreen.frameTiles[0].getWidth(),
                                 font.stringWidth("游戏菜单") + (GameScreen.frameTiles[0].getWidth() << 1),
                                 ((fontHeight + 3) << 2) + (GameScreen.frameTiles[0].getHeight() << 1));
            g.setColor(0xFFFF00);
            for (int i = 0; i < gameMenuItems.length; i++) {
                g.drawString(gameMenuItems[i], (screenWidth - font.stringWidth(gameMenuItems[i])) / 2, (screenHeight - ((fontHeight + 3) << 2)) / 2 + i * (fontHeight + 3), 20);
            }
            menuAnim.setSequence(0);
            // Both arrows use the width of the first label to set their x and step fontHeight + 3
            // per menuSelection.
            menuAnim.paintAnimation(g, (screenWidth - font.stringWidth(gameMenuItems[0])) / 2 - GameScreen.frameTiles[0].getWidth(),
                                    (screenHeight - ((fontHeight + 3) << 2)) / 2 + GameScreen.frameTiles[0].getHeight() + menuSelection * (fontHeight + 3));
            menuAnim.setSequence(1);
            menuAnim.paintAnimation(g, (screenWidth + font.stringWidth(gameMenuItems[0])) / 2 + GameScreen.frameTiles[0].getWidth(),
                                    (screenHeight - ((fontHeight + 3) << 2)) / 2 + GameScreen.frameTiles[0].getHeight() + menuSelection * (fontHeight + 3));

        }

    }

    /**
     * Draws a left and a right soft key label one font height above the bottom. Anchor 0 counts as
     * top-left in MIDP, and the right label is measured so that it ends 5 px from the edge.
     */
    private static void drawSoftKeys(Graphics g, String left, String right) {
        g.drawString(left, 5, screenHeight - fontHeight, 0);
        g.drawString(right, screenWidth - 5 - font.stringWidth(right), screenHeight - fontHeight, 0);
    }

}
