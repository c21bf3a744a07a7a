/*
 * Runs the in-level part of a fish-growing game for MIDP phones. An integer state picks what
 * render draws and how onKeyPressed reacts: play (0), briefings, statistics, the item shop,
 * payment offers, and the loading and transition screens. Any negative state passes keys to the
 * MenuScreen held in scene. update advances the shared tick, opens a queued PaymentScreen and
 * spawns actors and bombs, while render in state 0 calls updateTimers, so movement and mode clocks
 * advance once per painted play frame. Collisions arrive through onCollide, which credits points
 * via addScore and addEffect; reaching the level goal sets state 20, whose clear and statistics
 * screens move the per-mode progress on and store it with saveProgress.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import app.payment.PaymentScreen;
import app.sprite.ResourcePack;
import app.sprite.SpritePlayer;

/**
 * Most of what this class reads and writes, such as state, level, gameMode, hero, objects, tick,
 * lives, growth and the item timers, is inherited from GameUtil rather than declared here. The
 * constructor also stores this instance in the inherited game field.
 */
public final class GameScreen extends GameUtil {
    /**
     * Menu screen that receives keys while state is negative. loadGameImages replaces it with a
     * new MenuScreen, and the clear, statistics and failure screens call its startLevelSelect and
     * update.
     */
    MenuScreen scene;
    /**
     * Row index for the item timer bars in the current frame. Each running timer draws its bar
     * barTick * 6 pixels below the hero and then increments it, and render sets it back to 0 once
     * the loop ends.
     */
    private byte barTick;
    private Image[] bonusIcons;
    /**
     * Cooldown for the rare newActor(3) event rolled in drawHud. It is set to 250 when the event
     * fires and lowered by one per HUD frame, so no second event can start for 250 frames.
     * startLevel resets it to 0.
     */
    private int spawnTimer;
    /**
     * Direction flags set by key presses and touches and cleared by key and touch releases.
     * updateTimers reads them on every play frame and moves the hero once for each flag that is
     * set.
     */
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    /**
     * Shop dialog flags. purchaseOpen shows the quantity dialog for the highlighted row,
     * purchaseDone shows the result popup over it, and purchaseOk chooses between the success
     * image and the not-enough-coins image for that popup.
     */
    private boolean purchaseOpen;
    private boolean purchaseDone;
    private boolean purchaseOk;
    public static boolean channelRequested;
    private Image digitSheet;
    private Image titleBadge;
    private Image blotImage;
    private Image leftPanel;
    /**
     * Nine pieces cut by splitImage from frameSource in a 3 by 3 grid, in row order. drawFrame
     * uses 0, 2, 6 and 8 as the corners, 1 and 7 as the top and bottom edges, 3 and 5 as the sides
     * and 4 as the centre fill. The field is static so the static drawFrame can reach it.
     */
    public static Image[] frameTiles;
    private Image frameSource;
    private Image heartIcon;
    private Image starIcon;
    private Image fontSheet;
    private Image successImage;
    private Image failImage;
    private Image scoreIcon;
    private Image bonusBar;
    private Image progressImage;
    private Image continueImage;
    private Image timeIcon;
    private Image colonImage;
    private Image surplusIcon;
    // 商店中各项的说明文字
    private String[] hintTexts = {"10秒钟内所有鱼都不动，快捷键1",
            "主角鱼除了鲨鱼不被任何鱼吃掉,有效10秒,快捷键3",
            "主角鱼游速度加快,有效10秒,快捷键7",
            "立刻杀死所有的鱼类,快捷键*",
            "屏幕被遮挡状态中使用,立刻去掉遮挡物,快捷键9",
            "金币充值,从此不再为没钱而烦恼!",
            "道具礼包包含每种道具各20个,还免费赠送1万金币和3条生命哦"};
    // 激活模式说明
    private String[] modeTexts = {"激活之后，所有关卡均可通过闯关来解锁",
            "激活之后，所有关卡均可通过闯关来解锁，还会获得每种道具各20个",
            "激活之后，所有关卡均可通过闯关来解锁，还可直接开启无限复活功能以及100000金币"};
    /**
     * Points shown in the mode 0 HUD. addScore adds to it and restartGame zeroes it, but it is not
     * part of the saved record.
     */
    private int score = 0;
    /**
     * Coin balance, starting at 10000 and replaced by the saved value when loadProgress finds a
     * record. The shop spends it, addScore and coin purchases add to it, and every saveProgress
     * writes it.
     */
    private int coins = 10000;
    /**
     * Point multiplier for addScore, set to 2 by the constructor and by restartGame. Outside the
     * double-score timer addScore halves it, so points count at face value normally and double
     * while the timer runs.
     */
    private int scoreMultiplier;
    /**
     * Snapshots of eatenSmall, eatenMedium and eatenLarge taken when a level ends. The statistics
     * screen shows eaten minus base, and update lowers these by one on every third call in state
     * 3, so the shown counts climb from 0 up to the eaten totals.
     */
    private int baseStatA;
    private int baseStatB;
    private int baseStatC;
    /**
     * Set to 100 on entering the ending state 7 and counted down in update while that state lasts.
     * restartGame clears it.
     */
    private int transitionTimer;
    /**
     * Horizontal offset of the scrolling shop hint. It drops by 5 per shop frame, wraps to 0 once
     * the text has moved past its clip window, and is reset whenever a shop key is pressed with
     * the quantity dialog closed.
     */
    private int scrollOffset;
    /**
     * Frames spent in transition state 21. Once it reaches 30, the next frame calls
     * loadGameImages.
     */
    private int fadeTimer;
    /**
     * Size argument passed to spawnObject for the first, second and third fish waves and for mode
     * 2 hazards, indexed by level 0 to 9. Screens 128 or fewer pixels wide overwrite the first
     * three arrays with 2, 3 and 4 for every level.
     */
    private int[] firstSpawnCounts = {2, 3, 4, 5, 6, 7, 8, 9, 10, 2};
    private int[] secondSpawnCounts = {4, 4, 5, 6, 7, 8, 9, 10, 2, 3};
    private int[] thirdSpawnCounts = {5, 5, 6, 7, 8, 9, 10, 2, 3, 4};
    private int[] hazardSpawnCounts = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * How many extra spawns each wave may make per level after the opening ones; update adds at
     * most one per wave every 15 ticks. Example for level 0: five first-wave, two second-wave and
     * one third-wave spawn. Narrow screens force the third limit to 1.
     */
    private int[] firstSpawnLimits = {5, 5, 5, 5, 5, 5, 7, 7, 7, 7};
    private int[] secondSpawnLimits = {2, 2, 3, 3, 4, 4, 4, 5, 5, 5};
    private int[] thirdSpawnLimits = {1, 1, 2, 3, 3, 3, 4, 4, 4, 5};
    /**
     * Per-level switches for the random events in drawHud. Only whether an entry is above 0 is
     * tested: eventChances enables newActor(3) on that level and eventChances2 enables
     * newActor(4). The size of the value has no effect.
     */
    private int[] eventChances = {2, 0, 1, 0, 0, 1, 1, 1, 2, 2};
    private int[] eventChances2 = {0, 0, 0, 0, 1, 1, 0, 1, 0, 1};
    //模式0,所有关卡的成长目标
    private int[] levelTargets = {2000, 5000, 7000, 9000, 11000, 13000, 16000, 19000, 22000, 25000};
    //模式1,所有关卡的目标数量
    private int[] fishGoals = {30, 40, 50, 60, 70, 80, 90, 100, 110, 120};
    //模式1,所有关卡时限
    private int[] timeLimits = {60, 60, 70, 80, 90, 100, 110, 140, 160, 190};
    //模式2,所有关卡时限
    private int[] modeTwoTimes = {30, 50, 70, 90, 110, 130, 150, 170, 200, 230};
    //模式2,所有关卡生成数量
    private int[] hazardLimits = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
    /**
     * Counter that updateTimers raises whenever the play frame sees a tick that is a multiple of
     * 15, in modes 1 and 2. It is compared with timeLimits or modeTwoTimes to end the level and
     * subtracted from them for the time-left display. startLevel zeroes it.
     */
    private int elapsedTicks;
    private Image backgroundA;
    private Image healthBarImage;
    private SpritePlayer statsAnim;
    private SpritePlayer progressAnim;
    Image shopIcon;
    /**
     * Highlighted shop row, 0 to 6. Rows 0 to 4 are items bought with coins, row 5 opens the coin
     * offers and row 6 buys the item pack. Up and down stop at the ends instead of wrapping.
     */
    private int menuIndex;
    /**
     * Held counts of the five items in bar order, matching toolNames. Item 0 is used by key code
     * 49 ('1'), 1 by 51 ('3'), 2 by 55 ('7'), 3 by 57 ('9') and 4 by 42 ('*'). They are saved and
     * loaded as the first five ints of the record.
     */
    private int[] itemCounts;
    /**
     * Scratch array that render refills every frame from boostTimer, doubleScoreTimer, freezeTimer
     * and invincibleTimer, in that order, so one bar loop can treat all four timers alike.
     */
    private int[] activeItems;
    //物品价格
    private int[] itemPrices;
    /**
     * Fifty fixed slots of floating score popups, shared by the static addEffect and drawEffects.
     * effectIds holds the number to show (0 marks a free slot), effectPositions holds x and y, and
     * effectOffsets holds how far the popup has risen so far.
     */
    public static int[] effectIds;
    public static int[][] effectPositions;
    private static int[] effectOffsets;
    /**
     * Frame counter shared by the narrow-screen retry, clear, failure and statistics screens. Each
     * counts it up to 30 or just past and sets it back to 0 when it moves on.
     */
    private int pauseTimer;
    /**
     * Quantity chosen in the shop dialog. Left stops at 0 and right has no upper bound; a
     * successful buy, or closing the dialog with back, resets it to 0.
     */
    private int purchaseCount;
    private int loadTimer;
    /**
     * Highlighted activation offer, 0 to 2, wrapping at both ends. It is passed unchanged to
     * setPurchaseType as types 0 to 2.
     */
    private int activateIndex;
    public int progressCurrent;
    /**
     * Highest unlocked level for modes 0, 1 and 2, each kept at 9 or below by the progress < 9
     * checks. Clearing a level increments the entry for the current mode and copies it into level,
     * and saveProgress stores all three.
     */
    public int progressMode0;
    public int progressMode1;
    public int progressMode2;
    private SpritePlayer shadowAnim;
    private SpritePlayer zicdAnim;
    private SpritePlayer changeAnim;
    private SpritePlayer loadingAnim;
    private Image[] toolImages;
    private Image helpImage;
    private Image buttonFrame;
    private Image chargeIconA;
    private Image chargeIconB;
    /**
     * Set once startLevel has shown the help briefing; after that the briefing is forced again
     * only for level 0.
     */
    private boolean helpShown;
    /**
     * Set by loseLife when lives run out. render then draws the revive prompt over play, key
     * presses stop setting direction flags, and state 0 keys answer the prompt. restartGame and a
     * successful life purchase clear it.
     */
    private boolean gameOver;
    /**
     * Set by a successful activation purchase (types 0 to 2) and saved. On wider screens it
     * decides, after the statistics screen, whether progress moves on or the activation offer in
     * state 14 is shown.
     */
    public boolean reviveGranted;
    /**
     * setPurchaseType fills purchaseType and purchasePrice and sets this flag. The next update
     * call then builds and shows the PaymentScreen for them.
     */
    private boolean purchasePending;
    private int purchaseType;
    private int purchasePrice;
    /**
     * When set, loseLife no longer subtracts lives and the HUD hides the lives counter. It is
     * granted by activation type 2 or life purchase type 8 and is not saved.
     */
    private boolean unlimitedLives;
    private String appId;
    private String channelId;
    private String serviceNumber;
    /**
     * Highlighted coin offer, 0 to 3 (state 15), and revive offer, 0 or 1 (state 16); both wrap.
     */
    private int coinChoice;
    private int reviveChoice;
    private PaymentScreen paymentDialog;
    private String[] toolNames;
    private Image transitionImage;
    private Image digitSheetSmall;
    /**
     * Falling bombs of mode 2, held as SpritePlayer elements. render moves each one down 2 pixels
     * whenever it is drawn, and update adds, explodes and removes them. loadGameImages creates the
     * vector and startLevel empties it.
     */
    public static Vector bombs;
    /**
     * Shared pack handles. Each user opens the pack for the current width, reads what it needs and
     * sets the field back to null; several readers open it only when it is null.
     */
    public static ResourcePack resourcePack;
    public static ResourcePack actPack;
    /**
     * Bomb count kept in step with the vector by update's adds and removals and reset together
     * with it by startLevel. update also uses it as the index of the bomb it has just added.
     */
    private int bombCount;
    /**
     * Extra spawns made so far in this level for each wave. update compares them with the spawn
     * limits and startLevel zeroes them.
     */
    private int firstSpawned;
    private int secondSpawned;
    private int thirdSpawned;
    private int hazardSpawned;
    /**
     * Mode 1 total of fish eaten this level, recomputed every play frame. The HUD shows fishGoals
     * minus this value.
     */
    private int currentScore;
    /**
     * Size stage the hero is rebuilt with. addScore sets it to 1 or 2 when a transformation starts
     * and startLevel sets it back to 0; loseLife passes it to hero.initHero, so a revived hero
     * keeps its stage.
     */
    private int changeType;
    private int changeTimer;
    private SpritePlayer passAnim;
    /**
     * Screen positions of up to four ink blots. drawHud fills them while blotTimer runs and sets
     * both arrays to null when it ends; onCollide and the constructor allocate fresh arrays of
     * zeros.
     */
    private int[] blotXs;
    private int[] blotYs;
    private int blotCount;
    private int boostTimer;
    /**
     * Count of update calls. In state 3 only every third call lowers a statistics base, which sets
     * the pace of the count-up.
     */
    private int updateCount;
    /**
     * Static because the static drawEffects uses them: the digit sheet, and the sign drawn in
     * front of each popup number.
     */
    private static Image scoreDigits;
    private static Image scoreSignImage;

    /**
     * Sets a minimum screen height and key remapping, loads the loading animation and the button
     * frame, then calls loadGameImages before loadProgress. The order matters: loadGameImages sets
     * every item count to 1, and loadProgress then replaces the counts with saved ones when a
     * record exists.
     */
    public GameScreen() {
        menuIndex = 0;
        itemPrices = new int[]{1500, 2000, 1000, 2000, 300};
        appId = "APP_ID";
        channelId = "CHANNEL_ID";
        serviceNumber = "000-000000";
        // Item names in bar order, drawn beside the icons in the narrow-screen briefing.
        toolNames = new String[]{"时间静止", "无敌药剂", "加快速度", "抗乌贼素", "抗毒药剂"};
        blotXs = new int[4];
        blotYs = new int[4];
        // 保证屏幕最小高度
        int minHeight = 0;
        // Each band sets a height floor, and every band except 176 by 144 also asks KeyCodeMapper
        // to remap the arrows. Example: a 176-pixel-tall screen falls in the 160 to 208 band, so
        // screenHeight is raised to 205. Heights of 127 or 128, 151 to 160, or 208 and above keep
        // minHeight at 0 and are left alone.
        if (screenWidth == 176 && screenHeight == 144) {
            minHeight = 208;
        } else if (screenHeight > 160 && screenHeight < 208) {
            minHeight = 205;
            KeyCodeMapper.remapArrows = true;
        } else if (screenHeight > 128 && screenHeight <= 150) {
            minHeight = 149;
            KeyCodeMapper.remapArrows = true;
        } else if (screenHeight < 127) {
            minHeight = 116;
            KeyCodeMapper.remapArrows = true;
        }
        if (screenHeight < minHeight) {
            screenHeight = minHeight;
        }
        // The channel checks below read AppConfig.channelCode; one channel turns on SpritePlayer
        // direct drawing.
        MenuScreen.deviceInfo = new AppConfig(syMid.instance, "003");
        if (AppConfig.channelCode.equals("N7610")) {
            SpritePlayer.setDirectDraw(true);
        }
        //小屏幕时降低敌人出现数量
        if (screenWidth <= 128) {
            // Example: on a 128-wide screen every level spawns sizes 2, 3 and 4 in its three
            // waves, whatever the level.
            for (int idx = 0; idx < 10; idx++) {
                firstSpawnCounts[idx] = 2;
                secondSpawnCounts[idx] = 3;
                thirdSpawnCounts[idx] = 4;
            }
        }
        // Picks the animation pack by width: 240 and wider get a channel-specific or default pack,
        // 176 to 239 the 176 pack, and anything narrower the 128 pack. Here it only feeds the
        // loading animation and is dropped right after.
        if (screenWidth >= 240) {
            if (AppConfig.channelCode.equals("N97")) {
                actPack = new ResourcePack("/act_N97.b");
            } else if (AppConfig.channelCode.equals("E62")) {
                actPack = new ResourcePack("/act_E62.b");
            } else {
                actPack = new ResourcePack("/act.b");
            }
        } else if (screenWidth >= 176 && screenWidth < 240) {
            actPack = new ResourcePack("/act_176.b");
        } else {
            actPack = new ResourcePack("/act_128.b");
        }
        // Stores this instance in the inherited game field, starts at level 0 and sets
        // scoreMultiplier to 2.
        game = this;
        level = 0;
        scoreMultiplier = 2;
        random = new Random();
        // Only screens wider than 128 get the loading animation. On narrower screens the loading
        // state waits a fixed number of frames counted by loadTimer instead.
        if (screenWidth > 128) {
            loadingAnim = new SpritePlayer();
            loadingAnim.loadWith("/jindu.a", actPack);
            loadingAnim.x = screenWidth / 2;
            loadingAnim.y = screenHeight / 2;
        }
        actPack = null;
        // Narrow screens allow one third-wave spawn per level and use lower growth targets.
        // Example: level 0 needs 1000 growth instead of 2000, so the first transformation comes
        // once growth is above 333.
        if (screenWidth <= 128) {
            for (int idx = 0; idx < thirdSpawnLimits.length; idx++) {
                thirdSpawnLimits[idx] = 1;
            }
            levelTargets[0] = 1000;
            levelTargets[1] = 3000;
            levelTargets[2] = 5000;
            levelTargets[3] = 6500;
            levelTargets[4] = 9000;
            levelTargets[5] = 11000;
            levelTargets[6] = 14000;
            levelTargets[7] = 17000;
            levelTargets[8] = 20000;
            levelTargets[9] = 23000;
        }
        // Fifty popup slots; addEffect drops a popup when all of them are busy.
        effectIds = new int[50];
        effectPositions = new int[50][2];
        effectOffsets = new int[50];
        // buttonFrame always comes from the 240 pack, whatever the width. It brackets the
        // highlighted row on the activation, coin and revive offer screens.
        resourcePack = new ResourcePack("/png240.b");
        buttonFrame = resourcePack.getImage("/rect.png");
        resourcePack = null;
        // loadGameImages sets state 12, so the game opens on the loading screen.
        loadGameImages();
        loadProgress();
    }

    //  ----------- 渲染绘图函数 ---------------------------------------

    public final void render(Graphics graphics) {
        // Draws one frame for the current state, and several states also advance logic here: state
        // 0 runs updateTimers, the shop scrolls its hint, and the timed screens count frames and
        // change state.
        switch (state) {
            // --------------------------------------------
            // 游戏进行中
            case 0:
                // Timers, random events, hero movement and the mode 1 and 2 end checks run here
                // before drawing, so they advance once per painted play frame rather than once per
                // update call.
                updateTimers();
                drawHud(graphics);
                drawEffects(graphics);
                // Bombs move 2 pixels down each time they are drawn. update removes one once its y
                // reaches screenHeight - worldY.
                if (gameMode == 2) {
                    for (int idx = 0; idx < bombs.size(); idx++) {
                        ((SpritePlayer) bombs.elementAt(idx)).paintAnimation(graphics, ((SpritePlayer) bombs.elementAt(idx)).x, ((SpritePlayer) bombs.elementAt(idx)).y);
                        ((SpritePlayer) bombs.elementAt(idx)).y += 2;
                    }
                }
                // 道具剩余时间条
                activeItems[0] = boostTimer;
                activeItems[1] = doubleScoreTimer;
                activeItems[2] = freezeTimer;
                activeItems[3] = invincibleTimer;
                // Draws one bar per running timer. The first clip and draw show the top part of
                // bonusBar (a sixth of its height plus 2 pixels); the second clip limits the fill
                // to width * timer / 100. Example: a 40-pixel bar with a timer of 50 gives 40 *
                // 1000 / 100 * 50 / 1000 = 20 pixels, and a fresh timer of 100 fills it.
                for (int idx = 0; idx < activeItems.length; idx++) {
                    if (activeItems[idx] == 0) {
                        continue;
                    }
                    graphics.setClip(hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2 + barTick * 6, bonusBar.getWidth(), bonusBar.getHeight() / 6 + 2);
                    graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2 + barTick * 6, 0x14);

                    graphics.setClip(hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2 + 1 + barTick * 6, bonusBar.getWidth() * 1000 / 100 * activeItems[idx] / 1000, 4);
                    // Each timer shifts the image up by a different amount (16, 21, 6 or 26
                    // pixels, counting the -6), so a different band of bonusBar falls inside the
                    // 4-pixel fill clip.
                    switch (idx) {
                        case 0:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6 - 10,
                                    0x14);
                            break;

                        case 1:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6 - 15,
                                    0x14);
                            break;

                        case 2:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6,
                                    0x14);
                            break;

                        case 3:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6 - 20,
                                    0x14);
                            break;

                        default:
                            break;
                    }
                    // Only running timers take a row, so bars stack without gaps; with two timers
                    // running, the second bar sits 6 pixels below the first.
                    barTick++;
                }
                // Reset so the next frame, or the briefing state that runs the same loop, starts
                // again at the first row.
                barTick = 0;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The lives counter appears only on screens wider than 176 and only without
                // unlimited lives. Mode 0 draws it at y 10 and 30 pixels right of centre; modes 1
                // and 2 draw it at y 2 and 55 pixels right of centre.
                if (gameMode == 0) {
                    if (screenWidth > 176 && !unlimitedLives) {
                        graphics.drawImage(heartIcon, screenWidth / 2 + 30, 10, 0x14);
                        graphics.setColor(16777215);
                        graphics.drawString("X" + lives, screenWidth / 2 + 30 + heartIcon.getWidth(), 10, 0x14);
                    }
                } else if (screenWidth > 176 && !unlimitedLives) {
                    graphics.drawImage(heartIcon, screenWidth / 2 + 55, 2, 0x14);
                    graphics.setColor(16777215);
                    graphics.drawString("X" + lives, screenWidth / 2 + 55 + heartIcon.getWidth(), 2, 0x14);
                }

                // The bottom bar is hidden while the hero is within 30 pixels of the bottom edge.
                // Touch hit-testing in onPointerPressed still uses the same bottom region.
                if (hero.y < screenHeight - 30) {
                    if (screenWidth > 128) {
                        graphics.drawImage(leftPanel, screenWidth - leftPanel.getWidth(), screenHeight - leftPanel.getHeight(), 0);
                        graphics.drawImage(shopIcon, 0, screenHeight - shopIcon.getHeight(), 0);
                    } else {
                        graphics.setColor(16711680);
                        graphics.drawString("淘宝", 0, screenHeight - fontHeight, 0x14);
                        graphics.drawString("系统", screenWidth - (cjkCharWidth << 1), screenHeight - fontHeight, 0x14);
                    }
                    if (screenWidth > 128) {
                        // Above 176 pixels, the five icons start at x 54 and step by the icon
                        // width, each with its count drawn from scoreIcon as ten digit cells. The
                        // labels below them are cut from digitSheetSmall, a sheet of eleven cells.
                        if (screenWidth > 176) {
                            for (int idx = 0; idx < toolImages.length; idx++) {
                                graphics.drawImage(toolImages[idx], 54 + idx * toolImages[idx].getWidth(), screenHeight - toolImages[0].getHeight() - 6, 0);
                                drawNumber(graphics, scoreIcon, itemCounts[idx], 45 + idx * toolImages[idx].getWidth() + toolImages[idx].getWidth() - scoreIcon.getWidth() / 10, screenHeight - toolImages[0].getHeight()
                                        - 6 + toolImages[0].getHeight() - scoreIcon.getHeight(), 10);
                            }
                            drawNumber(graphics, digitSheetSmall, 0, 58, screenHeight - toolImages[0].getHeight() - 5, 11);
                            drawNumber(graphics, digitSheetSmall, 2, 58 + toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, 11);
                            // Each of the last three labels clips a window one cell wide (sheet
                            // width / 11) and shifts the whole sheet left so that a chosen cell
                            // lands inside it. The extra -4, -6 and -8 pull the sheet two more
                            // pixels left at each step.
                            graphics.setClip(58 + 2 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                            graphics.drawImage(digitSheetSmall, 58 + 2 * toolImages[0].getWidth() - digitSheetSmall.getWidth() / 11 * 6 - 4, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                            graphics.setClip(58 + 3 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                            graphics.drawImage(digitSheetSmall, 58 + 3 * toolImages[0].getWidth() - (digitSheetSmall.getWidth() / 11 << 3) - 6, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                            graphics.setClip(58 + 4 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                            graphics.drawImage(digitSheetSmall, 58 + 4 * toolImages[0].getWidth() - digitSheetSmall.getWidth() / 11 * 10 - 8, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                        } else {
                            // Widths from 129 to 176 centre the icons, starting at (screenWidth -
                            // 5 * icon width) / 2. Items 0 to 3 are labelled 1, 3, 7 and 9 and
                            // item 4 is labelled *, matching the key codes 49, 51, 55, 57 and 42
                            // that use them in onKeyPressed.
                            int hotkey = 0;
                            for (int idx3 = 0; idx3 < toolImages.length; idx3++) {
                                graphics.drawImage(toolImages[idx3], (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + toolImages[0].getWidth() * idx3, screenHeight - toolImages[0].getHeight(), 0x14);
                                if (idx3 == 0) {
                                    hotkey = 1;
                                } else if (idx3 == 1) {
                                    hotkey = 3;
                                } else if (idx3 == 2) {
                                    hotkey = 7;
                                } else if (idx3 == 3) {
                                    hotkey = 9;
                                }
                                graphics.setColor(16711680);
                                if (idx3 <= 3) {
                                    graphics.drawString(hotkey + "", (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + toolImages[0].getWidth() * idx3, screenHeight - toolImages[0].getHeight() - 2, 0x14);
                                } else {
                                    graphics.drawString("*", (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + toolImages[0].getWidth() * idx3, screenHeight - toolImages[0].getHeight() - 2, 0x14);
                                }
                                graphics.drawString(itemCounts[idx3] + "", (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + toolImages[0].getWidth() * idx3 + 10, screenHeight - toolImages[0].getHeight() + 5, 0x14);
                            }
                        }

                    } else {
                        // Screens 128 pixels or narrower draw the centred icons without labels or
                        // counts.
                        for (int idx = 0; idx < toolImages.length; idx++) {
                            graphics.drawImage(toolImages[idx], (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + idx * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 2, 0x14);
                        }
                    }
                }

                // 生命耗尽,询问是否复活
                if (gameOver) {
                    // The prompt returns before the rest of the frame, so nothing is drawn over
                    // it. Confirm (actions 5, 6 or 53) leads to the revive offers in state 16, and
                    // action 7 leads to the failure screen in state 5.
                    String reviveText = "你已经死亡了，是否要原地复活？";
                    String[] reviveLines = wrapText("你已经死亡了，是否要原地复活？", screenWidth - cjkCharWidth * 3);
                    // The frame is centred vertically around the wrapped lines plus one row for
                    // the two answers, padded by one frame tile above and below.
                    drawFrame(graphics, 0, (screenHeight - (reviveLines.length + 1) * fontHeight) / 2 - frameTiles[0].getHeight(), screenWidth, (reviveLines.length + 1) * fontHeight
                            + (frameTiles[0].getHeight() << 1));
                    for (int idx = 0; idx < reviveLines.length; idx++) {
                        drawOutlinedText2(graphics, reviveLines[idx], cjkCharWidth, (screenHeight - (reviveLines.length + 1) * fontHeight) / 2 + fontHeight * idx, 0x14, 16771678,
                                11030028);
                    }
                    drawOutlinedText2(graphics, "确定", cjkCharWidth, (screenHeight - (reviveLines.length + 1) * fontHeight) / 2 + fontHeight * reviveLines.length, 0x14, -1, 255);
                    drawOutlinedText2(graphics, "取消", screenWidth - cjkCharWidth * 3, (screenHeight - (reviveLines.length + 1) * fontHeight) / 2 + fontHeight * reviveLines.length, 0x14, -1,
                            255);
                    return;
                }
                break;

            // --------------------------------------------
            // 显示关卡说明
            case 1:
                // The hint screen only draws here; action 6 in onKeyPressed starts play from it.
                drawHintScreen(graphics);
                return;

            // --------------------------------------------
            // 关卡统计
            case 3:
                drawStatsScreen(graphics);
                return;

            // --------------------------------------------
            // 闯关失败
            case 5:
                // In the failure state the play scene is redrawn through drawHud without
                // updateTimers, so held keys no longer move the hero and the mode clocks stop.
                // drawLevelFail then overlays the result and later leaves the state.
                drawHud(graphics);
                if (gameMode == 0) {
                    if (screenWidth > 176 && !unlimitedLives) {
                        graphics.drawImage(heartIcon, screenWidth / 2 + 30, 10, 0x14);
                        graphics.setColor(16777215);
                        graphics.drawString("X" + lives, screenWidth / 2 + 30 + heartIcon.getWidth(), 10, 0x14);
                    }
                } else if (screenWidth > 176 && !unlimitedLives) {
                    graphics.drawImage(heartIcon, screenWidth / 2 + 55, 2, 0x14);
                    graphics.setColor(16777215);
                    graphics.drawString("X" + lives, screenWidth / 2 + 55 + heartIcon.getWidth(), 2, 0x14);
                }
                if (gameMode == 2) {
                    for (int idx = 0; idx < bombs.size(); idx++) {
                        ((SpritePlayer) bombs.elementAt(idx)).paintAnimation(graphics, ((SpritePlayer) bombs.elementAt(idx)).x, ((SpritePlayer) bombs.elementAt(idx)).y);
                        ((SpritePlayer) bombs.elementAt(idx)).y += 2;
                    }
                }
                if (screenWidth > 176) {
                    for (int idx = 0; idx < toolImages.length; idx++) {
                        graphics.drawImage(toolImages[idx], 54 + idx * toolImages[idx].getWidth(), screenHeight - toolImages[0].getHeight() - 6, 0);
                        drawNumber(graphics, scoreIcon, itemCounts[idx], 45 + idx * toolImages[idx].getWidth() + toolImages[idx].getWidth() - scoreIcon.getWidth() / 10, screenHeight - toolImages[0].getHeight() - 6
                                + toolImages[0].getHeight() - scoreIcon.getHeight(), 10);
                    }
                    drawNumber(graphics, digitSheetSmall, 0, 58, screenHeight - toolImages[0].getHeight() - 5, 11);
                    drawNumber(graphics, digitSheetSmall, 2, 58 + toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, 11);
                    graphics.setClip(58 + 2 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                    graphics.drawImage(digitSheetSmall, 58 + 2 * toolImages[0].getWidth() - digitSheetSmall.getWidth() / 11 * 6 - 4, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                    graphics.setClip(58 + 3 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                    graphics.drawImage(digitSheetSmall, 58 + 3 * toolImages[0].getWidth() - (digitSheetSmall.getWidth() / 11 << 3) - 6, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                    graphics.setClip(58 + 4 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                    graphics.drawImage(digitSheetSmall, 58 + 4 * toolImages[0].getWidth() - digitSheetSmall.getWidth() / 11 * 10 - 8, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                } else {
                    for (int idx = 0; idx < toolImages.length; idx++) {
                        graphics.drawImage(toolImages[idx], (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + idx * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 2,
                                0x14);
                    }
                }
                drawLevelFail(graphics);
                return;

            // --------------------------------------------
            // 通关场景
            case 7:
                // Ending state after the last level; any key press in onKeyPressed returns to the
                // menu.
                drawEndingScreen(graphics);
                break;

            // --------------------------------------------
            // 死亡后复活
            case 8:
                // Life-lost state entered from loseLife. The scene is drawn the same way as in the
                // failure state, then drawRetryScreen shows the notice and returns to play.
                drawHud(graphics);
                if (gameMode == 0) {
                    if (screenWidth > 176 && !unlimitedLives) {
                        graphics.drawImage(heartIcon, screenWidth / 2 + 30, 10, 0x14);
                        graphics.setColor(16777215);
                        graphics.drawString("X" + lives, screenWidth / 2 + 30 + heartIcon.getWidth(), 10, 0x14);
                    }
                } else if (screenWidth > 176 && !unlimitedLives) {
                    graphics.drawImage(heartIcon, screenWidth / 2 + 55, 2, 0x14);
                    graphics.setColor(16777215);
                    graphics.drawString("X" + lives, screenWidth / 2 + 55 + heartIcon.getWidth(), 2, 0x14);
                }
                if (gameMode == 2) {
                    for (int idx = 0; idx < bombs.size(); idx++) {
                        ((SpritePlayer) bombs.elementAt(idx)).paintAnimation(graphics, ((SpritePlayer) bombs.elementAt(idx)).x, ((SpritePlayer) bombs.elementAt(idx)).y);
                        ((SpritePlayer) bombs.elementAt(idx)).y += 2;
                    }
                }
                if (screenWidth > 176) {
                    for (int idx = 0; idx < toolImages.length; idx++) {
                        graphics.drawImage(toolImages[idx], 54 + idx * toolImages[idx].getWidth(), screenHeight - toolImages[0].getHeight() - 6, 0);
                        drawNumber(graphics, scoreIcon, itemCounts[idx], 45 + idx * toolImages[idx].getWidth() + toolImages[idx].getWidth() - scoreIcon.getWidth() / 10, screenHeight - toolImages[0].getHeight() - 6
                                + toolImages[0].getHeight() - scoreIcon.getHeight(), 10);
                    }
                    drawNumber(graphics, digitSheetSmall, 0, 58, screenHeight - toolImages[0].getHeight() - 5, 11);
                    drawNumber(graphics, digitSheetSmall, 2, 58 + toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, 11);
                    graphics.setClip(58 + 2 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                    graphics.drawImage(digitSheetSmall, 58 + 2 * toolImages[0].getWidth() - digitSheetSmall.getWidth() / 11 * 6 - 4, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                    graphics.setClip(58 + 3 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                    graphics.drawImage(digitSheetSmall, 58 + 3 * toolImages[0].getWidth() - (digitSheetSmall.getWidth() / 11 << 3) - 6, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                    graphics.setClip(58 + 4 * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 5, digitSheetSmall.getWidth() / 11, digitSheetSmall.getHeight());
                    graphics.drawImage(digitSheetSmall, 58 + 4 * toolImages[0].getWidth() - digitSheetSmall.getWidth() / 11 * 10 - 8, screenHeight - toolImages[0].getHeight() - 5, 0x14);
                } else {
                    for (int idx = 0; idx < toolImages.length; idx++) {
                        graphics.drawImage(toolImages[idx], (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + idx * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 2,
                                0x14);
                    }
                }
                drawRetryScreen(graphics);
                return;

            // --------------------------------------------
            // 商店
            case 9:
                // The shop has three layouts: 240 pixels and wider, exactly 176, and a plain text
                // layout for every other width. The first two draw the shop backdrop animation and
                // lay the hint, cursor, soft keys and dialogs over it.
                if (screenWidth >= 240) {
                    shadowAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);
                    if (AppConfig.channelCode.equals("E62")) {
                        drawFrame(graphics, screenWidth / 2 - 20, screenHeight / 5 - 30 + 30 * menuIndex, screenWidth / 2 + 20, fontHeight + (frameTiles[0].getHeight() << 1));
                        graphics.setClip(screenWidth / 2 - 12, screenHeight / 5 - 30 + frameTiles[0].getHeight() + 30 * menuIndex, screenWidth / 2 + 4, fontHeight);
                        graphics.setColor(16777215);
                        graphics.drawString(hintTexts[menuIndex], screenWidth + scrollOffset - 40, screenHeight / 5 - 30 + frameTiles[0].getHeight() + 30 * menuIndex, 0x14);
                    } else {
                        drawFrame(graphics, screenWidth / 2 - 20, screenHeight / 5 - 20 + 35 * menuIndex, screenWidth / 2 + 20, fontHeight + (frameTiles[0].getHeight() << 1));
                        graphics.setClip(screenWidth / 2 - 12, screenHeight / 5 - 12 + 35 * menuIndex, screenWidth / 2 + 4, fontHeight);
                        graphics.setColor(16777215);
                        graphics.drawString(hintTexts[menuIndex], screenWidth + scrollOffset - 40, screenHeight / 5 - 12 + 35 * menuIndex, 0x14);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // Marquee: the hint starts near the right edge and moves left 5 pixels per
                        // frame inside a clip window that begins at screenWidth / 2 - 12. Example
                        // on a 240-pixel screen with a 200-pixel hint: the reset threshold is
                        // -(200 + 120 + 20) = -340, which the offset passes after 69 frames.
                        scrollOffset -= 5;
                        if (scrollOffset < -(font.stringWidth(hintTexts[menuIndex]) + screenWidth / 2 + 20)) {
                            scrollOffset = 0;
                        }
                    }
                    if (AppConfig.channelCode.equals("E62")) {
                        // The star cursor moves one or two pixels on alternate ticks, giving a
                        // small jitter.
                        if (tick % 2 == 0) {
                            graphics.drawImage(starIcon, screenWidth / 6 - 10, screenHeight / 5 + 10 + 30 * menuIndex, 0x14);
                        } else {
                            graphics.drawImage(starIcon, screenWidth / 6 - 9, screenHeight / 5 + 11 + 30 * menuIndex, 0x14);
                        }
                    } else {
                        if (tick % 2 == 0) {
                            graphics.drawImage(starIcon, screenWidth / 6 - 12, screenHeight / 8 + 8 + 40 * menuIndex, 0x14);
                        } else {
                            graphics.drawImage(starIcon, screenWidth / 6 - 10, screenHeight / 8 + 10 + 40 * menuIndex, 0x14);
                        }
                    }
                    // The recharge and item pack rows blink an extra icon, which shows on two of
                    // every three ticks.
                    if (menuIndex == 5 && tick % 3 != 0) {
                        graphics.drawImage(chargeIconA, 12, (screenHeight / 3 << 1) + 13, 0x14);
                    }
                    if (menuIndex == 6 && tick % 3 != 0) {
                        graphics.drawImage(chargeIconB, 10, screenHeight / 6 * 5 + 3, 0x14);
                    }
                    // Soft key icons come from sheet: frame 0 on the left and rightButtonFrame on
                    // the right.
                    sheet.drawFrame(graphics, 2, screenHeight - sheet.cellHeight + 4 + 30, 0);
                    sheet.drawFrame(graphics, screenWidth - sheet.cellWidth - 2, screenHeight - sheet.cellHeight + 4 + 30, rightButtonFrame);
                    // The dialog shows the chosen quantity, its total price and the current
                    // balance; coins only change when the purchase is confirmed.
                    if (purchaseOpen) {
                        zicdAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);
                        drawNumber(graphics, fontSheet, purchaseCount, screenWidth / 2 + 7, screenHeight / 2 - 23, 10);
                        drawNumber(graphics, fontSheet, purchaseCount * itemPrices[menuIndex], screenWidth / 2 - 15, screenHeight / 2 + 10, 10);
                        if (AppConfig.channelCode.equals("E62")) {
                            drawNumber(graphics, fontSheet, coins, screenWidth / 2 - 30, (screenHeight / 3 << 1) + 10, 10);
                        } else {
                            drawNumber(graphics, fontSheet, coins, screenWidth / 2 - 30, screenHeight / 3 << 1, 10);
                        }
                    }

                    // The result popup covers the dialog until the next confirm or back key clears
                    // purchaseDone.
                    if (purchaseDone) {
                        if (purchaseOk) {
                            drawFrame(graphics, screenWidth / 2 - successImage.getWidth() / 2 - 12, screenHeight / 2 - successImage.getHeight() / 2 - 12, successImage.getWidth() + 24, successImage.getHeight() + 24);
                            graphics.drawImage(successImage, (screenWidth - successImage.getWidth()) / 2, (screenHeight - successImage.getHeight()) / 2, 0x14);
                        } else {
                            drawFrame(graphics, (screenWidth - failImage.getWidth()) / 2 - 12, (screenHeight - failImage.getHeight()) / 2 - 12, failImage.getWidth() + 24, failImage.getHeight() + 24);
                            graphics.drawImage(failImage, (screenWidth - failImage.getWidth()) / 2, (screenHeight - failImage.getHeight()) / 2, 0x14);
                        }
                    }
                } else if (screenWidth == 176) {
                    shadowAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);
                    drawFrame(graphics, screenWidth / 2 - 20, screenHeight / 5 - 23 + 30 * menuIndex, screenWidth / 2 + 20, fontHeight + (frameTiles[0].getHeight() << 1));
                    graphics.setClip(screenWidth / 2 - 12, screenHeight / 5 - 15 + 30 * menuIndex, screenWidth / 2 + 4, fontHeight);
                    graphics.setColor(16777215);
                    graphics.drawString(hintTexts[menuIndex], screenWidth + scrollOffset - 40, screenHeight / 5 - 15 + 30 * menuIndex, 0x14);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    scrollOffset -= 5;
                    if (scrollOffset < -(font.stringWidth(hintTexts[menuIndex]) + screenWidth / 2 + 20)) {
                        scrollOffset = 0;
                    }
                    if (tick % 2 == 0) {
                        graphics.drawImage(starIcon, screenWidth / 6, screenHeight / 5 + 30 * menuIndex, 0x14);
                    } else {
                        graphics.drawImage(starIcon, screenWidth / 6 + 1, screenHeight / 5 + 1 + 30 * menuIndex, 0x14);
                    }
                    sheet.drawFrame(graphics, 2, screenHeight - sheet.cellHeight + 4 + 30, 0);
                    sheet.drawFrame(graphics, screenWidth - sheet.cellWidth - 2, screenHeight - sheet.cellHeight + 4 + 30, rightButtonFrame);
                    if (purchaseOpen) {
                        zicdAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);
                        drawNumber(graphics, fontSheet, purchaseCount, screenWidth / 2 + 7, screenHeight / 2 - 23, 10);
                        drawNumber(graphics, fontSheet, purchaseCount * itemPrices[menuIndex], screenWidth / 2 - 15, screenHeight / 2 + 10, 10);
                        drawNumber(graphics, fontSheet, coins, screenWidth / 2 + 10, screenHeight / 3 << 1, 10);
                    }

                    if (purchaseDone) {
                        if (purchaseOk) {
                            drawFrame(graphics, screenWidth / 2 - successImage.getWidth() / 2 - 12, screenHeight / 2 - successImage.getHeight() / 2 - 12, successImage.getWidth() + 24, successImage.getHeight() + 24);
                            graphics.drawImage(successImage, (screenWidth - successImage.getWidth()) / 2, (screenHeight - successImage.getHeight()) / 2, 0x14);
                        } else {
                            drawFrame(graphics, (screenWidth - failImage.getWidth()) / 2 - 12, (screenHeight - failImage.getHeight()) / 2 - 12, failImage.getWidth() + 24, failImage.getHeight() + 24);
                            graphics.drawImage(failImage, (screenWidth - failImage.getWidth()) / 2, (screenHeight - failImage.getHeight()) / 2, 0x14);
                        }
                    }
                } else {
                    // Text layout: a full-screen frame, a column of item icons 5 pixels apart, and
                    // the same scrolling hint drawn at a row height of 15 pixels per shop row.
                    drawFrame(graphics, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < toolImages.length; idx++) {
                        graphics.drawImage(toolImages[idx], 8, 16 + (toolImages[0].getHeight() + 5) * idx, 0x14);
                    }
                    drawFrame(graphics, screenWidth / 2 - 20, 20 + 15 * menuIndex, screenWidth / 2 + 20, fontHeight + (frameTiles[0].getHeight() << 1));
                    graphics.setClip(screenWidth / 2 - 12, 20 + 15 * menuIndex + frameTiles[0].getWidth(), screenWidth / 2 + 4, fontHeight);
                    graphics.setColor(16777215);
                    graphics.drawString(hintTexts[menuIndex], screenWidth + scrollOffset - 40, 20 + 15 * menuIndex + frameTiles[0].getWidth(), 0x14);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    scrollOffset -= 5;
                    if (scrollOffset < -(font.stringWidth(hintTexts[menuIndex]) + screenWidth / 2 + 20)) {
                        scrollOffset = 0;
                    }
                    if (tick % 2 == 0) {
                        graphics.drawImage(starIcon, screenWidth / 6, 20 + (toolImages[0].getHeight() + 5) * menuIndex, 0x14);
                    } else {
                        graphics.drawImage(starIcon, screenWidth / 6 + 1, 20 + (toolImages[0].getHeight() + 5) * menuIndex, 0x14);
                    }
                    graphics.setColor(16776960);
                    graphics.drawString("确定", frameTiles[0].getWidth(), screenHeight - fontHeight - 3, 0x14);
                    graphics.drawString("返回", screenWidth - (cjkCharWidth << 1) - frameTiles[0].getWidth(), screenHeight - fontHeight - 3, 0x14);

                    // The text dialog covers the whole screen, with a frame reaching 5 pixels past
                    // each edge, and lists the quantity, the price and the remaining coins.
                    if (purchaseOpen) {
                        drawFrame(graphics, -5, -5, screenWidth + 10, screenHeight + 10);

                        graphics.setColor(16776960);
                        graphics.drawString("确定", 0, screenHeight - fontHeight, 0x14);
                        graphics.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - fontHeight, 0x14);
                        graphics.setColor(16776960);
                        graphics.drawString("购买清单", (screenWidth - font.stringWidth("购买清单")) / 2, frameTiles[0].getHeight(), 0x14);
                        graphics.drawString("数量:", frameTiles[0].getWidth(), frameTiles[0].getHeight() + fontHeight, 0x14);
                        graphics.drawString(purchaseCount + "", frameTiles[0].getWidth() + font.stringWidth("数量:"), frameTiles[0].getHeight() + fontHeight, 0x14);
                        graphics.drawString("价格:", frameTiles[0].getWidth(), frameTiles[0].getHeight() + (fontHeight << 1) + 5, 0x14);
                        graphics.drawString(purchaseCount * itemPrices[menuIndex] + "", frameTiles[0].getWidth() + font.stringWidth("价格:"), frameTiles[0].getHeight() + (fontHeight << 1) + 5, 0x14);
                        graphics.drawString("剩余金币:", frameTiles[0].getWidth(), frameTiles[0].getHeight() + fontHeight * 3 + 10, 0x14);
                        graphics.drawString(coins + "", frameTiles[0].getWidth() + font.stringWidth("剩余金币:"), frameTiles[0].getHeight() + fontHeight * 3 + 10, 0x14);
                    }
                    // The result box is sized around the success text for both outcomes.
                    if (purchaseDone) {
                        drawFrame(graphics, (screenWidth - font.stringWidth("购买成功")) / 2 - frameTiles[0].getWidth(), (screenHeight - fontHeight) / 2 - frameTiles[0].getHeight(), font.stringWidth("购买成功") + (frameTiles[0].getWidth() << 1), fontHeight + (frameTiles[0].getHeight() << 1));

                        graphics.setColor(16711680);
                        if (purchaseOk) {
                            graphics.drawString("购买成功", (screenWidth - font.stringWidth("购买成功")) / 2, (screenHeight - fontHeight) / 2, 0x14);
                        } else {
                            graphics.drawString("金币不足", (screenWidth - font.stringWidth("购买成功")) / 2, (screenHeight - fontHeight) / 2, 0x14);
                        }
                    }
                }
                break;

            // --------------------------------------------
            // 关卡开始说明
            case 11:
                // Level briefing state: the play scene is drawn underneath through drawHud without
                // updateTimers, and a help or goal panel goes on top.
                drawBackground(graphics);
                // graceTimer is pinned at 20 while the briefing is shown, so the bomb grace period
                // starts only once play resumes.
                graceTimer = 20;
                drawHud(graphics);
                if (gameMode == 2) {
                    for (int idx = 0; idx < bombs.size(); idx++) {
                        ((SpritePlayer) bombs.elementAt(idx)).paintAnimation(graphics, ((SpritePlayer) bombs.elementAt(idx)).x, ((SpritePlayer) bombs.elementAt(idx)).y);
                        ((SpritePlayer) bombs.elementAt(idx)).y += 2;
                    }
                }
                // 道具剩余时间条
                activeItems[0] = boostTimer;
                activeItems[1] = doubleScoreTimer;
                activeItems[2] = freezeTimer;
                activeItems[3] = invincibleTimer;
                for (int idx = 0; idx < activeItems.length; idx++) {
                    if (activeItems[idx] == 0) {
                        continue;
                    }
                    graphics.setClip(hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2 + barTick * 6, bonusBar.getWidth(), bonusBar.getHeight() / 6 + 2);
                    graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2 + barTick * 6, 0x14);

                    graphics.setClip(hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2 + 1 + barTick * 6, bonusBar.getWidth() * 1000 / 100 * activeItems[idx] / 1000, 4);
                    switch (idx) {
                        case 0:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6 - 10,
                                    0x14);
                            break;

                        case 1:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6 - 15,
                                    0x14);
                            break;

                        case 2:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6,
                                    0x14);
                            break;

                        case 3:
                            graphics.drawImage(bonusBar, hero.x - hero.getBodyWidth() / 2, hero.y + hero.getBodyHeight() / 2
                                    - 6 + barTick * 6 - 20,
                                    0x14);
                            break;

                        default:
                            break;
                    }
                    barTick++;
                }
                barTick = 0;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (gameMode == 0) {
                    if (screenWidth > 176 && !unlimitedLives) {
                        graphics.drawImage(heartIcon, screenWidth / 2 + 30, 10, 0x14);
                        graphics.setColor(16777215);
                        graphics.drawString("X" + lives, screenWidth / 2 + 30 + heartIcon.getWidth(), 10, 0x14);
                    }
                } else if (screenWidth > 176 && !unlimitedLives) {
                    graphics.drawImage(heartIcon, screenWidth / 2 + 55, 2, 0x14);
                    graphics.setColor(16777215);
                    graphics.drawString("X" + lives, screenWidth / 2 + 55 + heartIcon.getWidth(), 2, 0x14);
                }

                if (hero.y < screenHeight - 30) {
                    if (screenWidth > 128) {
                        graphics.drawImage(leftPanel, screenWidth - leftPanel.getWidth(), screenHeight - leftPanel.getHeight(), 0);
                        graphics.drawImage(shopIcon, 0, screenHeight - shopIcon.getHeight(), 0);
                    } else {
                        graphics.setColor(16711680);
                        graphics.drawString("淘宝", 0, screenHeight - fontHeight, 0x14);
                        graphics.drawString("系统", screenWidth - font.stringWidth("系统"), screenHeight - fontHeight, 0x14);
                    }
                    // The briefing's bottom bar omits the hotkey labels and draws each count at x
                    // 45 + idx * icon width, on the icon's top edge.
                    if (screenWidth > 128) {
                        for (int idx = 0; idx < toolImages.length; idx++) {
                            graphics.drawImage(toolImages[idx], 54 + idx * toolImages[idx].getWidth(), screenHeight - toolImages[0].getHeight() - 6, 0);
                            drawNumber(graphics, scoreIcon, itemCounts[idx], 45 + idx * toolImages[idx].getWidth(), screenHeight - toolImages[0].getHeight() - 6, 10);
                        }
                    } else {
                        for (int idx = 0; idx < toolImages.length; idx++) {
                            graphics.drawImage(toolImages[idx], (screenWidth - toolImages[0].getWidth() * toolImages.length) / 2 + idx * toolImages[0].getWidth(), screenHeight - toolImages[0].getHeight() - 2,
                                    0x14);
                        }
                    }
                }

                // Modes 0 and 2 show help: the help image on screens wider than 128, or a framed
                // list of the five items with their names on narrower ones, closed with key code
                // 48 ('0'). Mode 1 shows the level's time limit and fish goal instead.
                if (gameMode != 1) {
                    if (screenWidth > 128) {
                        graphics.drawImage(helpImage, screenWidth / 2 - helpImage.getWidth() / 2, screenHeight / 2 - helpImage.getHeight() / 2, 0);
                        return;
                    }
                    drawFrame(graphics, screenWidth / 3 - toolImages[0].getWidth() - frameTiles[0].getWidth(), 10 - frameTiles[0].getHeight(), (screenWidth / 3 << 1)
                            + (frameTiles[0].getWidth() << 1), (toolImages[0].getHeight() + 5) * 5 + (frameTiles[0].getHeight() << 1) + fontHeight);
                    for (int idx = 0; idx < toolImages.length; idx++) {
                        graphics.drawImage(toolImages[idx], screenWidth / 3 - toolImages[0].getWidth(), 10 + idx * (toolImages[idx].getHeight() + 5), 0x14);
                        graphics.drawString(toolNames[idx], screenWidth / 3 + 2, 10 + idx * (toolImages[idx].getHeight() + 5) - 2, 0x14);
                    }
                    graphics.drawString("按0键继续", (screenWidth - font.stringWidth("按0键继续")) / 2, 10 + (toolImages[0].getHeight() + 5) * 5, 0x14);
                    return;
                }
                // Goal panel: clipped parts of timeIcon sit beside each number, and the level's
                // timeLimits and fishGoals values are drawn in fontSheet digits after a colon
                // image.
                if (screenWidth > 128) {
                    drawFrame(graphics, screenWidth / 4 - 30, screenHeight / 4, screenWidth / 2 + 60, screenHeight / 2 + continueImage.getHeight() + frameTiles[0].getHeight());
                    graphics.setClip(screenWidth / 4, screenHeight / 4 + frameTiles[0].getHeight() + 30, timeIcon.getWidth() / 2, timeIcon.getHeight());
                    graphics.drawImage(timeIcon, screenWidth / 4, screenHeight / 4 + frameTiles[0].getHeight() + 30, 0x14);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(colonImage, screenWidth / 4 + 5 + timeIcon.getWidth() / 2, screenHeight / 4 + 13 + 30, 0x14);
                    drawNumber(graphics, fontSheet, timeLimits[level], screenWidth / 4 + 13 + timeIcon.getWidth() / 2 + colonImage.getWidth(), screenHeight / 4 + 13 + 30, 10);
                    graphics.setClip(screenWidth / 2 + timeIcon.getWidth() / 2, screenHeight / 4 + frameTiles[0].getHeight() + 30, timeIcon.getWidth() / 4, timeIcon.getHeight());
                    graphics.drawImage(timeIcon, screenWidth / 2, screenHeight / 4 + frameTiles[0].getHeight() + 30, 0x14);

                    smallFishAnim.setSequence(0);
                    smallFishAnim.paintAnimation(graphics, screenWidth / 4 + 15, screenHeight / 2 + 30);
                    graphics.drawImage(colonImage, screenWidth / 4 + 5 + timeIcon.getWidth() / 2, screenHeight / 2 + 12, 0x14);
                    drawNumber(graphics, fontSheet, fishGoals[level], screenWidth / 4 + 13 + timeIcon.getWidth() / 2 + colonImage.getWidth(), screenHeight / 2 + 12, 10);

                    graphics.setClip(screenWidth / 2 + timeIcon.getWidth() / 2, screenHeight / 2 + 8, timeIcon.getWidth() / 4, timeIcon.getHeight());
                    graphics.drawImage(timeIcon, screenWidth / 2 - timeIcon.getWidth() / 4, screenHeight / 2 + 8, 0x14);

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(continueImage, (screenWidth - continueImage.getWidth()) / 2, screenHeight / 4 * 3, 0x14);
                    return;
                }
                // Narrow screens spell out the same goal as text. Both lines are centred on the
                // width of the time line, so they share a left edge.
                drawFrame(graphics, 0, 0, screenWidth, screenHeight - fontHeight);
                graphics.setColor(16776960);
                graphics.drawString("时间:", (screenWidth - font.stringWidth("时间:" + timeLimits[level] + "秒")) / 2, fontHeight, 0x14);
                graphics.drawString(timeLimits[level] + "", (screenWidth - font.stringWidth("时间:" + timeLimits[level] + "秒")) / 2 + font.stringWidth("时间:"), fontHeight, 0x14);
                graphics.drawString("秒", (screenWidth + font.stringWidth("时间:" + timeLimits[level] + "秒")) / 2 - font.stringWidth("秒"), fontHeight, 0x14);
                graphics.drawString("目标:", (screenWidth - font.stringWidth("时间:" + timeLimits[level] + "秒")) / 2, (fontHeight << 1) + 5, 0x14);
                graphics.drawString(fishGoals[level] + "", (screenWidth - font.stringWidth("时间:" + timeLimits[level] + "秒")) / 2 + font.stringWidth("时间:"), (fontHeight << 1) + 5, 0x14);
                graphics.drawString("条", (screenWidth + font.stringWidth("时间:" + timeLimits[level] + "秒")) / 2 - font.stringWidth("秒"), (fontHeight << 1) + 5, 0x14);
                graphics.drawString("按任意键继续", (screenWidth - font.stringWidth("按任意键继续")) / 2, fontHeight * 3 + 10, 0x14);
                return;

            // --------------------------------------------
            // 关卡加载中
            case 12:
                // Loading state entered from loadGameImages. Wider screens wait for loadingAnim to
                // end, then switch to the menu state -1 and drop the animation; narrow screens
                // switch once loadTimer passes 20.
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                wrapText(AppConfig.serverUrl, screenWidth - (cjkCharWidth << 1));
                graphics.setColor(16776960);
                graphics.drawString("正在加载游戏资源...", (screenWidth - font.stringWidth("正在加载游戏资源...")) / 2, screenHeight
                        - 35 - fontHeight,
                        0x14);
                if (screenWidth > 128) {
                    loadingAnim.paintAnimation(graphics, screenWidth / 2, screenHeight - 30);
                    if (loadingAnim.isEnded()) {
                        state = -1;
                        loadingAnim = null;
                        return;
                    }
                    break;
                }
                loadTimer++;
                if (loadTimer > 20) {
                    state = -1;
                    return;
                }
                break;

            // --------------------------------------------
            // 按任意键返回
            case 13:
                // A plain prompt, centred with anchor 17 (top and horizontal centre); any key
                // leaves it.
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("按任意键返回", screenWidth / 2, screenHeight / 2, 17);
                return;

            // --------------------------------------------
            // 激活模式选择
            case 14:
                // Activation offers. The prices shown, 2, 4 and 6, match what setPurchaseType
                // charges for types 0, 1 and 2.
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("请选择激活模式", screenWidth / 2, fontHeight, 17);
                graphics.drawString("正版激活(2元)", screenWidth / 2, fontHeight << 1, 17);
                graphics.drawString("超值激活(4元)", screenWidth / 2, fontHeight * 3, 17);
                graphics.drawString("豪华激活(6元)", screenWidth / 2, fontHeight << 2, 17);
                // The highlighted row is bracketed by buttonFrame. Anchor 0x18 (top, right) puts
                // one copy's right edge at the text's left, and drawRegion with transform 2
                // (mirror) puts a flipped copy at the text's right. On every third tick the pair
                // sits 2 pixels closer, so it pulses.
                if (tick % 3 == 0) {
                    graphics.drawImage(buttonFrame,
                            (screenWidth - font.stringWidth("正版激活(2元)")) / 2, (fontHeight << 1) + (fontHeight
                                    - buttonFrame.getHeight()) / 2 + activateIndex * fontHeight, 0x18);
                    graphics.drawRegion(buttonFrame, 0, 0, buttonFrame.getWidth(), buttonFrame.getHeight()
                            , 2, (screenWidth + font.stringWidth("正版激活(2元)")) / 2,
                            (fontHeight << 1) + (fontHeight - buttonFrame.getHeight())
                                    / 2 + activateIndex * fontHeight, 0x14);
                } else {
                    graphics.drawImage(buttonFrame,
                            (screenWidth - font.stringWidth("正版激活(2元)")) / 2
                                    - 2, (fontHeight << 1) + (fontHeight - buttonFrame.getHeight())
                                    / 2 + activateIndex * fontHeight, 0x18);
                    graphics.drawRegion(buttonFrame, 0, 0, buttonFrame.getWidth(), buttonFrame.getHeight()
                            , 2, (screenWidth + font.stringWidth("正版激活(2元)")) / 2
                            + 2, (fontHeight << 1) + (fontHeight - buttonFrame.getHeight()) / 2
                            + activateIndex * fontHeight, 0x14);
                }
                graphics.drawString("确定", 0, screenHeight - fontHeight, 0x14);
                graphics.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - fontHeight, 0x14);
                graphics.setColor(16777215);
                // The description of the highlighted offer is wrapped to the screen width less two
                // characters and drawn downward from the middle of the screen.
                String[] modeLines = wrapText(modeTexts[activateIndex],
                        screenWidth - (cjkCharWidth << 1));
                for (int idx = 0; idx < modeLines.length; idx++) {
                    graphics.drawString(modeLines[idx], cjkCharWidth,
                            screenHeight / 2 + fontHeight * idx, 0x14);
                }
                return;

            // --------------------------------------------
            // 金币充值页面
            case 15:
                // Coin offers. Their prices, 2, 4, 6 and 8, match setPurchaseType types 3 to 6,
                // priced at 2 * (type - 2).
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("请选择购买金币数量", screenWidth / 2, fontHeight, 17);
                for (int idx = 0; idx < 4; idx++) {
                    String coinText;
                    switch (idx) {
                        case 0:
                            coinText = "2万金币(2元)";
                            break;

                        case 1:
                            coinText = "6万金币(4元)";
                            break;

                        case 2:
                            coinText = "20万金币(6元)";
                            break;

                        default:
                            coinText = "60万金币(8元)";
                            break;
                    }
                    graphics.drawString(coinText, screenWidth / 2, (screenHeight - (fontHeight << 2)) / 2 + fontHeight * idx, 17);
                    graphics.drawString("确定", 0, screenHeight - fontHeight, 0x14);
                    graphics.drawString("返回", screenWidth, screenHeight - fontHeight, 24);
                }
                // The brackets are placed from the widest label, so every row uses the same two x
                // positions.
                if (tick % 3 == 0) {
                    graphics.drawImage(buttonFrame, (screenWidth - font.stringWidth("60万金币(8元)")) / 2,
                            (screenHeight - (fontHeight << 2)) / 2 + (fontHeight - buttonFrame.getHeight()) / 2
                                    + coinChoice * fontHeight, 0x18);
                    graphics.drawRegion(buttonFrame, 0, 0, buttonFrame.getWidth(), buttonFrame.getHeight(), 2
                            , (screenWidth + font.stringWidth("60万金币(8元)")) / 2,
                            (screenHeight - (fontHeight << 2)) / 2 + (fontHeight - buttonFrame.getHeight()
                            ) / 2 + coinChoice * fontHeight, 0x14);
                    return;
                }
                graphics.drawImage(buttonFrame, (screenWidth - font.stringWidth("60万金币(8元)")) / 2
                        - 2, (screenHeight - (fontHeight << 2)) / 2 + (fontHeight - buttonFrame.getHeight())
                        / 2 + coinChoice * fontHeight, 0x18);
                graphics.drawRegion(buttonFrame, 0, 0, buttonFrame.getWidth(), buttonFrame.getHeight(), 2
                        , (screenWidth + font.stringWidth("60万金币(8元)")) / 2 + 2, (screenHeight
                        - (fontHeight << 2)) / 2 + (fontHeight - buttonFrame.getHeight()) / 2 + coinChoice
                        * fontHeight, 0x14);
                return;

            // --------------------------------------------
            // 复活充值页面
            case 16:
                // Revive offers: 10 lives for 2 and unlimited lives for 4, matching types 7 and 8
                // priced at 2 * (type - 6). The two rows are three lines apart, so the brackets
                // move by reviveChoice * 3 lines.
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("请选择复活模式", screenWidth / 2, fontHeight, 17);
                graphics.drawString("10条生命=2元", screenWidth / 2, screenHeight / 3, 17);
                graphics.drawString("无限生命=4元", screenWidth / 2, screenHeight / 3 + fontHeight * 3, 17);
                if (tick % 3 == 0) {
                    graphics.drawImage(buttonFrame, (screenWidth - font.stringWidth("10条生命=2元")) / 2
                            , screenHeight / 3 + fontHeight * 3 * reviveChoice + (fontHeight - buttonFrame.getHeight())
                                    / 2, 0x18);
                    graphics.drawRegion(buttonFrame, 0, 0, buttonFrame.getWidth(), buttonFrame.getHeight(), 2
                            , (screenWidth + font.stringWidth("10条生命=2元")) / 2, screenHeight / 3
                            + fontHeight * 3 * reviveChoice + (fontHeight - buttonFrame.getHeight()) / 2, 0x14);
                } else {
                    graphics.drawImage(buttonFrame, (screenWidth - font.stringWidth("10条生命=2元")) / 2
                                    - 2, screenHeight / 3 + fontHeight * 3 * reviveChoice + (fontHeight - buttonFrame.getHeight())
                                    / 2,
                            0x18);
                    graphics.drawRegion(buttonFrame, 0, 0, buttonFrame.getWidth(), buttonFrame.getHeight(), 2,
                            (screenWidth + font.stringWidth("10条生命=2元")) / 2 + 2, screenHeight
                                    / 3
                                    + fontHeight * 3 * reviveChoice + (fontHeight - buttonFrame.getHeight())
                                    / 2,
                            0x14);
                }
                graphics.drawString("确定", 0, screenHeight - fontHeight, 0x14);
                graphics.drawString("返回", screenWidth, screenHeight - fontHeight, 24);
                return;

            // --------------------------------------------
            // 需要激活才能进入的模式
            case 17:
                // Prompt for a mode that needs activation. The left soft key goes to the offers in
                // state 14 and back returns to the menu.
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                String activateText = "该模式需要激活游戏才能进入，是否立即激活游戏？";
                String[] activateLines = wrapText("该模式需要激活游戏才能进入，是否立即激活游戏？",
                        screenWidth - (cjkCharWidth << 1));
                for (int idx = 0; idx < activateLines.length; idx++) {
                    graphics.drawString(activateLines[idx], cjkCharWidth, (screenHeight - activateLines.length * fontHeight) / 2 + fontHeight * idx, 0x14);
                }
                graphics.drawString("立即激活", 0, screenHeight - fontHeight, 0x14);
                graphics.drawString("稍候再说", screenWidth - font.stringWidth("稍后再说"), screenHeight - fontHeight, 0x14);
                return;

            // --------------------------------------------
            // 过关
            case 20:
                drawLevelClear(graphics);
                return;

            // --------------------------------------------
            // 转场
            case 21:
                // Transition: a black screen with transitionImage centred (anchor 3, both
                // centres). Once fadeTimer reaches 30, the next frame calls loadGameImages, which
                // moves on to the loading state 12.
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (transitionImage != null) {
                    graphics.drawImage(transitionImage, screenWidth / 2, screenHeight / 2, 0x03);
                }
                if (fadeTimer < 30) {
                    fadeTimer++;
                    return;
                }
                loadGameImages();
                transitionImage = null;
                return;

            default:
                break;
        }
    }

    /**
     * Level tip screen: the level number, then the tip for this level in the small plain system
     * font (size constant 8), wrapped to the width less eight characters. Only nine tips exist, so
     * Math.min makes level 9 reuse the last one.
     */
    private void drawHintScreen(Graphics graphics) {
        graphics.setColor(1144235);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("第 " + (level + 1) + " 关", screenWidth / 2, 15, 17);
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.drawString("提示：", 42, 70, 0);
        String[] tips;
        String[] ss1 = wrapText((tips = new String[]{"吃掉比自己小的鱼,使自己成长，长大了可以吃更大的鱼", "2X可以在一段时间内获得2倍积分。", "小心鲨鱼，1UP可以增加一次游戏机会", "进入新的海域探险小心敌人。", "注意水母，碰到会被麻痹一段时间", "定时可以使所有敌人麻痹一段时间", "进入新的海域探险小心敌人。", "小心鲨鱼，现在已经很接近胜利了", "注意避开大白鲨完成整个游戏吧。"})[Math.min(level, tips.length - 1)], screenWidth - 8 * cjkCharWidth);
        for (int idx = 0; idx < ss1.length; idx++) {
            graphics.drawString(ss1[idx], 30, 90 + fontHeight * idx, 0);
        }
        graphics.drawString("确定", 4, screenHeight - 22, 0);
    }

    private static void drawEndingScreen(Graphics graphics) {
        graphics.setColor(1144235);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("恭喜你完成游戏", screenWidth / 2, screenHeight / 2 - 8, 17);
    }

    /**
     * Statistics shown after a mode 0 clear. Wider screens play statsAnim: sequence 0 opens and
     * then shows the counts, confirm switches to sequence 1, and the end of that sequence moves
     * on. Narrow screens draw the counts as text and move on by themselves 31 frames after
     * baseStatB reaches 0.
     */
    private void drawStatsScreen(Graphics graphics) {
        drawBackground(graphics);
        if (screenWidth > 128) {
            // The animation is created once and kept for later levels. Its pack is opened only
            // when no other reader holds it and is dropped right away.
            if (statsAnim == null) {
                if (actPack == null) {
                    if (screenWidth >= 240) {
                        if (AppConfig.channelCode.equals("E62")) {
                            actPack = new ResourcePack("/act_E62.b");
                        } else if (AppConfig.channelCode.equals("N97")) {
                            actPack = new ResourcePack("/act_N97.b");
                        } else {
                            actPack = new ResourcePack("/act.b");
                        }
                    } else {
                        actPack = new ResourcePack("/act_176.b");
                    }
                }

                statsAnim = new SpritePlayer();
                statsAnim.loadWith("/tj.a", actPack);
                actPack = null;
            }
            statsAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);
            // Counts are drawn only after sequence 0 has ended, and looping is turned off at that
            // point.
            if (statsAnim.isEnded() && statsAnim.getSequenceIndex() == 0) {
                statsAnim.setLooping(false);
                if (AppConfig.channelCode.equals("N97")) {
                    graphics.setColor(16777215);
                    graphics.drawString("第 " + (level + 1) + " 关", screenWidth / 2, 50, 17);
                    graphics.setFont(Font.getFont(0, 0, 8));
                    graphics.drawString("统计：", 42 + cjkCharWidth * 5, 60, 0);
                    smallFishAnim.setSequence(0);
                    smallFishAnim.paintAnimation(graphics, 72 + cjkCharWidth * 5, 112);
                    graphics.drawImage(titleBadge, 96 + cjkCharWidth * 5, 92, 0);
                    graphics.setClip(105 + cjkCharWidth * 5, 92, 6, 10);
                    // Each count uses two clip windows 6 pixels wide, at x 105 and 111, and shifts
                    // digitSheet left by 6 pixels per digit value. Example: a count of 37 shifts
                    // the sheet 18 pixels for the tens window and 42 for the units, bringing cells
                    // 3 and 7 into view. One channel shifts the whole block right by five
                    // character widths.
                    graphics.drawImage(digitSheet, 105 - 6 * ((eatenSmall - baseStatA) / 10) + cjkCharWidth * 5, 92, 0);
                    graphics.setClip(111 + cjkCharWidth * 5, 92, 6, 10);
                    graphics.drawImage(digitSheet, 111 - 6 * ((eatenSmall - baseStatA) % 10) + cjkCharWidth * 5, 92, 0);
                    mediumFishAnim.setSequence(0);
                    mediumFishAnim.paintAnimation(graphics, 72 + cjkCharWidth * 5, 140);
                    graphics.drawImage(titleBadge, 96 + cjkCharWidth * 5, 124, 0);
                    graphics.setClip(105 + cjkCharWidth * 5, 124, 6, 10);
                    graphics.drawImage(digitSheet, 105 - 6 * ((eatenMedium - baseStatB) / 10) + cjkCharWidth * 5, 124, 0);
                    graphics.setClip(111 + cjkCharWidth * 5, 124, 6, 10);
                    graphics.drawImage(digitSheet, 111 - 6 * ((eatenMedium - baseStatB) % 10) + cjkCharWidth * 5, 124, 0);
                    largeFishAnim.setSequence(0);
                    largeFishAnim.paintAnimation(graphics, 72 + cjkCharWidth * 5, 176);
                    graphics.drawImage(titleBadge, 96 + cjkCharWidth * 5, 156, 0);
                    graphics.setClip(105 + cjkCharWidth * 5, 156, 6, 10);
                    graphics.drawImage(digitSheet, 105 - 6 * ((eatenLarge - baseStatC) / 10) + cjkCharWidth * 5, 156, 0);
                    graphics.setClip(111 + cjkCharWidth * 5, 156, 6, 10);
                    graphics.drawImage(digitSheet, 111 - 6 * ((eatenLarge - baseStatC) % 10) + cjkCharWidth * 5, 156, 0);
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString("第 " + (level + 1) + " 关", screenWidth / 2, 35, 17);
                    graphics.setFont(Font.getFont(0, 0, 8));
                    graphics.drawString("统计：", 42, 60, 0);
                    smallFishAnim.setSequence(0);
                    smallFishAnim.paintAnimation(graphics, 72, 112);
                    graphics.drawImage(titleBadge, 96, 92, 0);
                    graphics.setClip(105, 92, 6, 10);
                    graphics.drawImage(digitSheet, 105 - 6 * ((eatenSmall - baseStatA) / 10), 92, 0);
                    graphics.setClip(111, 92, 6, 10);
                    graphics.drawImage(digitSheet, 111 - 6 * ((eatenSmall - baseStatA) % 10), 92, 0);
                    mediumFishAnim.setSequence(0);
                    mediumFishAnim.paintAnimation(graphics, 72, 140);
                    graphics.drawImage(titleBadge, 96, 124, 0);
                    graphics.setClip(105, 124, 6, 10);
                    graphics.drawImage(digitSheet, 105 - 6 * ((eatenMedium - baseStatB) / 10), 124, 0);
                    graphics.setClip(111, 124, 6, 10);
                    graphics.drawImage(digitSheet, 111 - 6 * ((eatenMedium - baseStatB) % 10), 124, 0);
                    largeFishAnim.setSequence(0);
                    largeFishAnim.paintAnimation(graphics, 72, 176);
                    graphics.drawImage(titleBadge, 96, 156, 0);
                    graphics.setClip(105, 156, 6, 10);
                    graphics.drawImage(digitSheet, 105 - 6 * ((eatenLarge - baseStatC) / 10), 156, 0);
                    graphics.setClip(111, 156, 6, 10);
                    graphics.drawImage(digitSheet, 111 - 6 * ((eatenLarge - baseStatC) % 10), 156, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                sheet.drawFrame(graphics, 2, screenHeight - sheet.cellHeight - 4, 0);
            }

            // Sequence 1 starts when confirm is pressed in state 3. When it ends, levels 0 to 8
            // call scene.startLevelSelect, and level 9 goes to the ending state 7.
            if (statsAnim.getSequenceIndex() == 1 && statsAnim.isEnded()) {
                if (level < 9) {
                    // Activated games move this mode's progress on (capped at 9), make it the
                    // current level and save; otherwise the activation offer in state 14 is shown.
                    if (reviveGranted) {
                        state = -1;
                        switch (gameMode) {
                            case 0:
                                if (progressMode0 < 9) {
                                    progressMode0++;
                                    level = progressMode0;
                                }
                                break;
                            case 1:
                                if (progressMode1 < 9) {
                                    progressMode1++;
                                    level = progressMode1;
                                }
                                break;
                            case 2:
                                if (progressMode2 < 9) {
                                    progressMode2++;
                                    level = progressMode2;
                                }
                                break;
                            default:
                                break;
                        }
                        saveProgress();
                    } else {
                        state = 14;
                    }
                    scene.startLevelSelect();
                    return;
                }
                // After the last level, the ending state 7 is entered with transitionTimer at 100,
                // and a key press there returns to the menu.
                state = 7;
                transitionTimer = 100;
                return;
            }
        } else {
            // Narrow layout: counts for small and medium fish only, as plain text beside their
            // sprites.
            drawFrame(graphics, frameTiles[0].getWidth(), frameTiles[0].getHeight(), screenWidth - (frameTiles[0].getWidth() << 1), screenHeight - frameTiles[0].getHeight());
            graphics.setColor(16777215);
            graphics.drawString("第 " + (level + 1) + " 关", screenWidth / 2, (frameTiles[0].getHeight() << 1) + 3, 17);

            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.drawString("统计：", (screenWidth - font.stringWidth("统计：")) / 2, fontHeight + (frameTiles[0].getHeight() << 1) + 3, 0x14);

            smallFishAnim.setSequence(0);
            smallFishAnim.paintAnimation(graphics, (frameTiles[0].getWidth() << 1) + smallFishAnim.getBodyWidth() / 2, (fontHeight << 1) + (frameTiles[0].getHeight() << 1) + 3 + smallFishAnim.getBodyHeight());
            graphics.drawString("x", (frameTiles[0].getWidth() << 1) + 50, (fontHeight << 1) + (frameTiles[0].getHeight() << 1) + 3, 0x14);
            graphics.drawString((eatenSmall - baseStatA) + "", (frameTiles[0].getWidth() << 1) + 50 + font.stringWidth("x"), (fontHeight << 1) + (frameTiles[0].getHeight() << 1) + 3, 0x14);
            mediumFishAnim.setSequence(0);
            mediumFishAnim.paintAnimation(graphics, (frameTiles[0].getWidth() << 1) + mediumFishAnim.getBodyWidth() / 2, (fontHeight << 1) + (frameTiles[0].getHeight() << 1) + (smallFishAnim.getBodyHeight() << 1) + mediumFishAnim.getBodyHeight() / 2);
            graphics.drawString("x", (frameTiles[0].getWidth() << 1) + 50, (fontHeight << 1) + (frameTiles[0].getHeight() << 1) + (smallFishAnim.getBodyHeight() << 1), 0x14);
            graphics.drawString((eatenMedium - baseStatB) + "", (frameTiles[0].getWidth() << 1) + 50 + font.stringWidth("x"), (fontHeight << 1) + (frameTiles[0].getHeight() << 1) + (smallFishAnim.getBodyHeight() << 1), 0x14);
            if (baseStatB == 0) {
                pauseTimer++;
            }
            // Narrow screens skip the activation check: they move progress on, save and start the
            // next level directly.
            if (pauseTimer > 30) {
                pauseTimer = 0;
                if (level < 9) {
                    switch (gameMode) {
                        case 0:
                            if (progressMode0 < 9) {
                                progressMode0++;
                                level = progressMode0;
                            }
                            break;
                        case 1:
                            if (progressMode1 < 9) {
                                progressMode1++;
                                level = progressMode1;
                            }
                            break;
                        case 2:
                            if (progressMode2 < 9) {
                                progressMode2++;
                                level = progressMode2;
                            }
                            break;
                        default:
                            break;
                    }
                    saveProgress();
                    startLevel();
                    return;
                }
                state = 7;
                transitionTimer = 100;
            }
        }
    }

    /**
     * Fills the screen with one of three colours chosen by the menu's difficultyCursor modulo 3,
     * then draws the play background offset by the world position.
     */
    private void drawBackground(Graphics graphics) {
        if (scene.difficultyCursor % 3 == 0) {
            graphics.setColor(423577);
        } else if (scene.difficultyCursor % 3 == 1) {
            graphics.setColor(4634336);
        } else if (scene.difficultyCursor % 3 == 2) {
            graphics.setColor(1664695);
        }
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // worldRangeX and worldRangeY hold half the overflow of playBackground beyond the screen, so
        // it is centred. Example: a 300-pixel image on a 240 screen gives 30. They are recomputed
        // every frame.
        worldRangeX = (playBackground.getWidth() - screenWidth) / 2;
        worldRangeY = (playBackground.getHeight() - screenHeight) / 2;
        graphics.drawImage(playBackground, worldX - worldRangeX, 0 + worldY - worldRangeY / 2, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the whole play scene and also does per-frame work for it: actors, the hero and its
     * transformation, mode bars, counters, bonus icons, ink blots, the freeze and invincible
     * countdowns and the random events. It runs in every state that shows the play scene, so these
     * timers also tick during the briefing, life-lost and failure screens.
     */
    private void drawHud(Graphics graphics) {
        drawBackground(graphics);
        // Actors whose typeLabel is 1 are not drawn by this loop.
        for (int idx = 0; idx < objects.size(); idx++) {
            ActorSprite actor;
            if ((actor = (ActorSprite) objects.elementAt(idx)).typeLabel != 1) {
                actor.updateAndDraw(graphics);
            }
        }

        // 主角变身动画
        if (heroChanging) {
            // The transformation plays for 21 frames while changeTimer counts down from 20 past 0,
            // using the animation group that matches the hero's direction. At the end the hero is
            // rebuilt at changeType and heroMarkTimer is set to 50.
            changeTimer--;
            if (hero.dir == 1) {
                changeAnim.setGroup(1);
            } else {
                changeAnim.setGroup(0);
            }
            changeAnim.paintAnimation(graphics, hero.x, hero.y + 20);
            if (changeTimer < 0) {
                changeAnim.setLooping(false);
                heroMarkTimer = 50;
                hero.initHero(changeType);
                heroChanging = false;
            }
        }
        // The hero is drawn after all other actors, so it appears on top of them.
        hero.updateAndDraw(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Mode 0 shows the growth bar frame image; modes 1 and 2 show a shrinking time bar
        // instead.
        if (gameMode == 0) {
            if (screenWidth > 128) {
                graphics.drawImage(backgroundA, 0, 0, 0);
            }
        } else if (screenWidth > 128) {
            if (gameMode == 2) {
                // The time bar keeps width - width * 1000 / limit * elapsed / 1000 pixels.
                // Example: an 80-pixel bar with a limit of 60 and 30 elapsed gives 80000 / 60 =
                // 1333, times 30 is 39990, divided by 1000 is 39, leaving 41 pixels.
                graphics.setClip(5, 10, progressImage.getWidth() - progressImage.getWidth() * 1000 / modeTwoTimes[level] * elapsedTicks / 1000, 4);
            } else if (gameMode == 1) {
                graphics.setClip(5, 10, progressImage.getWidth() - progressImage.getWidth() * 1000 / timeLimits[level] * elapsedTicks / 1000, 4);
            }
            graphics.drawImage(progressImage, 5, -9, 0x14);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            progressAnim.paintAnimation(graphics, 85, 10);
        } else {
            if (gameMode == 2) {
                // Narrow screens use a fixed 60-pixel bar, drawn as a filled rectangle with three
                // 20-pixel boxes outlined over it. Example: a limit of 60 with 30 elapsed gives 60
                // - 1000 * 30 / 1000 = 30 pixels.
                graphics.setClip(1, 1, 60 - 60000 / modeTwoTimes[level] * elapsedTicks / 1000, 9);
            } else if (gameMode == 1) {
                graphics.setClip(1, 1, 60 - 60000 / timeLimits[level] * elapsedTicks / 1000, 9);
            }
            graphics.setColor(16729089);
            graphics.fillRect(1, 1, 60, 9);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawRect(0, 0, 20, 10);
            graphics.drawRect(20, 0, 20, 10);
            graphics.drawRect(40, 0, 20, 10);
        }
        // The growth bar spans the bar image on screens wider than 128 and 60 pixels on narrower
        // ones.
        int progressWidth;
        if (screenWidth > 128) {
            progressWidth = healthBarImage.getWidth();
        } else {
            progressWidth = 60;
        }
        int fillWidth;
        // Growth bar fill is proportional to growth against the level target and capped at the bar
        // width. Example: growth 1000, width 90, target 2000 gives 45; growth 2500 would give 112
        // and is clamped to 90.
        if ((fillWidth = growth * progressWidth / levelTargets[level]) > progressWidth) {
            fillWidth = progressWidth;
        }
        if (gameMode == 0) {
            if (screenWidth > 128) {
                if (screenWidth == 240) {
                    graphics.setClip(15, 9, fillWidth, 10);
                    graphics.drawImage(healthBarImage, 15, 9, 0);
                } else {
                    graphics.setClip(12, 8, fillWidth, 10);
                    graphics.drawImage(healthBarImage, 12, 8, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            } else {
                graphics.setClip(1, 1, fillWidth, 10);
                graphics.fillRect(1, 1, 60, 10);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawRect(0, 0, 20, 10);
                graphics.drawRect(20, 0, 20, 10);
                graphics.drawRect(40, 0, 20, 10);
            }
        }
        if (gameMode == 0) {
            if (screenWidth > 128) {
                // The mode 0 score uses scoreDigits image digits above 128 pixels and plain text
                // on narrower screens.
                drawNumber(graphics, scoreDigits, score, 15, 25, 10);
            } else {
                graphics.setColor(16776960);
                graphics.drawString(score + "", 2, 12, 0x14);
            }
        } else if (gameMode == 1) {
            // Mode 1 counters: fish still needed (fishGoals minus currentScore) and time left
            // (timeLimits minus elapsedTicks). Above 176 pixels they are image digits with clipped
            // parts of timeIcon beside them; exactly 176 uses text at y 19, and narrower screens
            // use text at y 12.
            if (screenWidth > 176) {
                graphics.drawImage(surplusIcon, 0, progressImage.getHeight() - 5, 0x14);
                drawNumber(graphics, fontSheet, fishGoals[level] - currentScore, 5 + surplusIcon.getWidth(), progressImage.getHeight(), 10);
                graphics.setClip(47 + surplusIcon.getWidth(), progressImage.getHeight() - 5, timeIcon.getWidth() / 4, timeIcon.getHeight());
                graphics.drawImage(timeIcon, 47 - timeIcon.getWidth() / 4 * 3 + surplusIcon.getWidth(), progressImage.getHeight() - 5, 0x14);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(surplusIcon, screenWidth / 2 + 25, progressImage.getHeight() - 5, 0x14);
                drawNumber(graphics, fontSheet, timeLimits[level] - elapsedTicks, screenWidth / 2 + surplusIcon.getWidth() + 25, progressImage.getHeight(), 10);
                graphics.setClip(screenWidth - timeIcon.getWidth() / 4, progressImage.getHeight() - 5, timeIcon.getWidth() / 4, timeIcon.getHeight());
                graphics.drawImage(timeIcon, screenWidth - timeIcon.getWidth() / 4 * 3, progressImage.getHeight() - 5, 0x14);
            } else if (screenWidth == 176) {
                graphics.setColor(16777215);
                graphics.drawString("剩余", 0, 19, 0x14);
                graphics.drawString((fishGoals[level] - currentScore) + "", font.stringWidth("剩余") + 2, 19, 0x14);
                graphics.drawString("条", font.stringWidth("剩余") + 2 + font.stringWidth((fishGoals[level] - currentScore) + ""), 19, 0x14);
                graphics.drawString("秒", screenWidth - font.stringWidth("秒"), 19, 0x14);
                graphics.drawString((timeLimits[level] - elapsedTicks) + "", screenWidth - font.stringWidth("秒") - font.stringWidth((timeLimits[level] - elapsedTicks) + ""), 19, 0x14);
                graphics.drawString("剩余", screenWidth - font.stringWidth("秒") - font.stringWidth((timeLimits[level] - elapsedTicks) + "") - font.stringWidth("剩余"), 19, 0x14);
            } else {
                graphics.setColor(16777215);
                graphics.drawString("剩余", 0, 12, 0x14);
                graphics.drawString((fishGoals[level] - currentScore) + "", font.stringWidth("剩余") + 2, 12, 0x14);
                graphics.drawString("条", font.stringWidth("剩余") + 2 + font.stringWidth((fishGoals[level] - currentScore) + ""), 12, 0x14);
                graphics.drawString("秒", screenWidth - font.stringWidth("秒"), 12, 0x14);
                graphics.drawString((timeLimits[level] - elapsedTicks) + "", screenWidth - font.stringWidth("秒") - font.stringWidth((timeLimits[level] - elapsedTicks) + ""), 12, 0x14);
                graphics.drawString("剩余", screenWidth - font.stringWidth("秒") - font.stringWidth((timeLimits[level] - elapsedTicks) + "") - font.stringWidth("剩余"), 12, 0x14);
            }
        } else if (gameMode == 2) {
            // Mode 2 shows only the time left before the level is won by surviving.
            if (screenWidth > 128) {
                graphics.drawImage(surplusIcon, 0, progressImage.getHeight() - 5, 0x14);
                drawNumber(graphics, fontSheet, modeTwoTimes[level] - elapsedTicks, 5 + surplusIcon.getWidth(), progressImage.getHeight(), 10);
                graphics.setClip(47 + surplusIcon.getWidth(), progressImage.getHeight() - 5, timeIcon.getWidth() / 4, timeIcon.getHeight());
                graphics.drawImage(timeIcon, 47 - (timeIcon.getWidth() / 4 << 1) + surplusIcon.getWidth(), progressImage.getHeight() - 5, 0x14);
            } else {
                graphics.setColor(16777215);
                graphics.drawString("剩余", 0, 12, 0x14);
                graphics.drawString((modeTwoTimes[level] - elapsedTicks) + "", font.stringWidth("剩余"), 12, 0x14);
                graphics.drawString("秒", font.stringWidth("秒") + font.stringWidth((modeTwoTimes[level] - elapsedTicks) + "" + "剩余"), 12, 0x14);
            }
        }
        // All three bonus icons share one position, so when several timers run the one drawn last
        // covers the others: freeze over speed over double score.
        if (doubleScoreTimer > 0) {
            graphics.drawImage(bonusIcons[0], screenWidth - 25, 50, 0);
        }
        if (boostTimer > 0) {
            graphics.drawImage(bonusIcons[1], screenWidth - 25, 50, 0);
        }
        if (freezeTimer > 0) {
            graphics.drawImage(bonusIcons[2], screenWidth - 25, 50, 0);
        }
        // 屏幕遮挡物
        if (blotTimer > 0) {
            blotTimer--;
            // While the blot is active, a new blot is added every third tick, up to the four slots
            // in blotXs. The blot image is loaded lazily the first time it is needed.
            if (tick % 3 == 0 && blotCount < 4) {
                // The pack is opened only if no other reader holds it. The image then stays loaded
                // until releaseResources.
                if (blotImage == null && resourcePack == null) {
                    if (screenWidth >= 240) {
                        resourcePack = new ResourcePack("/png240.b");
                    } else if (screenWidth >= 176 && screenWidth < 240) {
                        resourcePack = new ResourcePack("/png176.b");
                    } else {
                        resourcePack = new ResourcePack("/png128.b");
                    }
                    blotImage = resourcePack.getImage("/mo.png");
                    resourcePack = null;
                }
                // blotCount is reset to 0 only by onCollide when a new blot starts, so each blot
                // episode fills the slots from the first one.
                blotXs[blotCount] = randomRange(10, screenWidth - blotImage.getWidth());
                blotYs[blotCount] = randomRange(10, screenHeight - blotImage.getHeight());
                blotCount++;
            }
            // When the countdown ends, the arrays are set to null, and the loop below then draws
            // nothing. Using item 3 lowers blotTimer to 1, so it ends here on the very next frame.
            if (blotTimer < 1) {
                blotTimer = 0;
                blotXs = null;
                blotYs = null;
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Slots whose x is still 0 have not been placed yet and are skipped, so blots appear one
        // at a time.
        if (blotXs != null) {
            for (int idx = 0; idx < blotXs.length; idx++) {
                if (blotXs[idx] > 0) {
                    graphics.drawImage(blotImage, blotXs[idx], blotYs[idx], 0);
                }
            }
        }

        // freezeTimer and invincibleTimer count down once per HUD frame, so their value of 100 lasts
        // 100 drawn frames. boostTimer and doubleScoreTimer count down in updateTimers instead.
        if (freezeTimer > 0) {
            freezeTimer--;
        }
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        // The newActor(3) event rolls a 1 in 150 chance per frame on enabled levels; >>> 1 clears
        // the sign bit, so the remainder is 0 to 149. After it fires, spawnTimer blocks it for 250
        // frames.
        if (spawnTimer > 0) {
            spawnTimer--;
        } else if (spawnTimer == 0 && eventChances[level] > 0 && (random.nextInt() >>> 1) % 150 == 0) {
            spawnTimer = 250;
            newActor(3);
        }
        // newActor(4) has a 1 in 100 chance per frame (a remainder of 2 out of 0 to 99) on levels
        // where eventChances2 is set, with no cooldown.
        if (eventChances2[level] > 0 && (random.nextInt() >>> 1) % 100 == 2) {
            newActor(4);
        }
    }

    /**
     * Loads what a level needs and is called by startLevel every time: the play background, the
     * growth frame for mode 0 or the progress animation and bar for modes 1 and 2, the growth bar
     * image and the five item icons. All three pack references are nulled at the end, so each call
     * opens what it needs again.
     */
    private void loadImages() {
        // 载入主图片包
        if (resourcePack == null) {
            if (screenWidth >= 240) {
                resourcePack = new ResourcePack("/png240.b");
            } else if (screenWidth >= 176 && screenWidth < 240) {
                resourcePack = new ResourcePack("/png176.b");
            } else {
                resourcePack = new ResourcePack("/png128.b");
            }
        }
        playBackground = resourcePack.getImage("/bg1_2.png");
        if (gameMode == 0) {
            if (screenWidth > 128) {
                backgroundA = resourcePack.getImage("/grow1.png");
            }
        } else {
            // continueImage is needed only by the mode 1 goal panel on screens wider than 128.
            if (gameMode == 1 && screenWidth > 128) {
                continueImage = resourcePack.getImage("/continue.png");
            }
            if (actPack == null) {
                if (screenWidth >= 240) {
                    if (AppConfig.channelCode.equals("N97")) {
                        actPack = new ResourcePack("/act_N97.b");
                    } else if (AppConfig.channelCode.equals("E62")) {
                        actPack = new ResourcePack("/act_E62.b");
                    } else {
                        actPack = new ResourcePack("/act.b");
                    }
                } else if (screenWidth >= 176 && screenWidth < 240) {
                    actPack = new ResourcePack("/act_176.b");
                }
            }
            if (screenWidth > 128) {
                progressAnim = new SpritePlayer();
                progressAnim.loadWith("/jdt.a", actPack);
                progressImage = actPack.getImage("/jdt.png");
            }
        }

        if (screenWidth > 128) {
            healthBarImage = resourcePack.getImage("/grow2.png");
        }

        // The item icons come from the level bank, opened by width, with a channel-specific file
        // at 240 pixels and above.
        if (MenuScreen.levelBank == null) {
            if (screenWidth >= 240) {
                if (AppConfig.channelCode.equals("N97")) {
                    MenuScreen.levelBank = new ResourcePack("/1_N97.b");
                } else if (AppConfig.channelCode.equals("E62")) {
                    MenuScreen.levelBank = new ResourcePack("/1_E62.b");
                } else {
                    MenuScreen.levelBank = new ResourcePack("/1.b");
                }
            } else if (screenWidth >= 176 && screenWidth < 240) {
                MenuScreen.levelBank = new ResourcePack("/1_176.b");
            } else {
                MenuScreen.levelBank = new ResourcePack("/1_128.b");
            }
        }

        // Five item icons, tool0 to tool4, in the same order as itemCounts and toolNames.
        toolImages = new Image[5];
        for (int idx = 0; idx < toolImages.length; idx++) {
            toolImages[idx] = MenuScreen.levelBank.getImage("/tool" + idx + ".png");
        }

        resourcePack = null;
        actPack = null;
        MenuScreen.levelBank = null;
    }

    /**
     * Life-lost notice. Wider screens play passAnim, which loseLife set to sequence 2, and return
     * to play when it ends, dropping the animation so the next loss or result builds it again.
     * Narrow screens show a framed line of text instead.
     */
    private void drawRetryScreen(Graphics graphics) {
        if (screenWidth > 176) {
            passAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);
            if (passAnim.isEnded()) {
                state = 0;
                passAnim = null;
                return;
            }
        } else {
            // Narrow screens switch back to play once pauseTimer reaches 30, setting it back to 0
            // for the next timed screen.
            if (pauseTimer < 30) {
                pauseTimer++;
            } else {
                state = 0;
                pauseTimer = 0;
            }
            drawFrame(graphics, (screenWidth - font.stringWidth("闯关失败")) / 2 - frameTiles[0].getWidth(), screenHeight / 2, font.stringWidth("闯关失败") + (frameTiles[0].getWidth() << 1), fontHeight + (frameTiles[0].getHeight() << 1));
            graphics.drawString("丢条小命", (screenWidth - font.stringWidth("闯关失败")) / 2, screenHeight / 2 + frameTiles[0].getHeight(), 0x14);
        }
    }

    /**
     * Level clear screen (state 20). When the clear notice ends, mode 0 goes to the statistics
     * state 3, while modes 1 and 2 move progress on when the level is below 9 and start the next
     * level at once. Both paths then snapshot the eaten counts, empty the item bar and save.
     */
    private void drawLevelClear(Graphics graphics) {
        drawBackground(graphics);
        if (screenWidth > 176) {
            if (actPack == null && screenWidth >= 240) {
                if (AppConfig.channelCode.equals("N97")) {
                    actPack = new ResourcePack("/act_N97.b");
                } else if (AppConfig.channelCode.equals("E62")) {
                    actPack = new ResourcePack("/act_E62.b");
                } else {
                    actPack = new ResourcePack("/act.b");
                }
            }
            // Both animations are built on first use and kept; statsAnim is prepared here so the
            // statistics screen can use it.
            if (passAnim == null) {
                passAnim = new SpritePlayer();
                passAnim.loadWith("/pass.a", actPack);
            }
            if (statsAnim == null) {
                statsAnim = new SpritePlayer();
                statsAnim.loadWith("/tj.a", actPack);
            }
            actPack = null;

            passAnim.setSequence(0);
            passAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);

            if (passAnim.isEnded()) {
                if (gameMode == 0) {
                    state = 3;
                } else {
                    if (level < 9) {
                        switch (gameMode) {
                            case 0:
                                if (progressMode0 < 9) {
                                    progressMode0++;
                                    level = progressMode0;
                                }
                                break;
                            case 1:
                                if (progressMode1 < 9) {
                                    progressMode1++;
                                    level = progressMode1;
                                }
                                break;
                            case 2:
                                if (progressMode2 < 9) {
                                    progressMode2++;
                                    level = progressMode2;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    startLevel();
                }
                // Puts statsAnim back to sequence 0, frame 0, and passAnim back to frame 0, so the
                // next statistics and result screens start from the beginning.
                statsAnim.setSequence(0);
                statsAnim.frameIndex = 0;
                passAnim.resetFrameIndex(0);
                // Example: with 12 small fish eaten, baseStatA becomes 12, so the mode 0
                // statistics screen starts by showing 0 small fish.
                baseStatA = eatenSmall;
                baseStatB = eatenMedium;
                baseStatC = eatenLarge;
                // Every held item is zeroed when a level is cleared and saved, with the progress
                // that modes 1 and 2 moved on above. Mode 0 saves progress after the statistics.
                for (int idx = 0; idx < itemCounts.length; idx++) {
                    itemCounts[idx] = 0;
                }
                saveProgress();
            }
        } else {
            // Narrow screens show a framed text notice for 30 frames, then take the same path as
            // above without animations.
            if (pauseTimer < 30) {
                pauseTimer++;
                drawFrame(graphics, (screenWidth - font.stringWidth("闯关失败")) / 2 - frameTiles[0].getWidth(), screenHeight / 2, font.stringWidth("闯关失败") + (frameTiles[0].getWidth() << 1),
                        fontHeight + (frameTiles[0].getHeight() << 1));
                graphics.drawString("恭喜过关", (screenWidth - font.stringWidth("闯关失败")) / 2, screenHeight / 2 + frameTiles[0].getHeight(), 0x14);
                return;
            }
            pauseTimer = 0;
            if (gameMode == 0) {
                state = 3;
            } else {
                if (level < 9) {
                    switch (gameMode) {
                        case 0:
                            if (progressMode0 < 9) {
                                progressMode0++;
                                level = progressMode0;
                            }
                            break;
                        case 1:
                            if (progressMode1 < 9) {
                                progressMode1++;
                                level = progressMode1;
                            }
                            break;
                        case 2:
                            if (progressMode2 < 9) {
                                progressMode2++;
                                level = progressMode2;
                            }
                            break;
                        default:
                            break;
                    }
                }
                startLevel();
            }
            baseStatA = eatenSmall;
            baseStatB = eatenMedium;
            baseStatC = eatenLarge;
            // Same zeroing as on wide screens: clearing a level empties the item bar, and the
            // change is saved with the progress.
            for (int idx = 0; idx < itemCounts.length; idx++) {
                itemCounts[idx] = 0;
            }
            saveProgress();
        }
    }

    /**
     * Failure screen (state 5). Wider screens play sequence 1 of passAnim; when it ends they
     * switch to the menu state -1, call scene.update, release the level's actors and images and
     * snapshot the eaten counts. Narrow screens do the same after 30 frames of framed text.
     */
    private void drawLevelFail(Graphics graphics) {
        if (screenWidth > 176) {
            // passAnim may already exist from loseLife or from a clear. It is built here only when
            // missing, and then starts at frame 0 of sequence 1.
            if (passAnim == null) {
                if (actPack == null) {
                    if (screenWidth >= 240) {
                        if (AppConfig.channelCode.equals("E62")) {
                            actPack = new ResourcePack("/act_E62.b");
                        } else if (AppConfig.channelCode.equals("N97")) {
                            actPack = new ResourcePack("/act_N97.b");
                        } else {
                            actPack = new ResourcePack("/act.b");
                        }
                    } else {
                        actPack = new ResourcePack("/act_176.b");
                    }
                }
                passAnim = new SpritePlayer();
                passAnim.loadWith("/pass.a", actPack);
                passAnim.frameIndex = 0;
                passAnim.setSequence(1);
                actPack = null;
            }
            passAnim.paintAnimation(graphics, screenWidth / 2, screenHeight / 2);
            if (passAnim.isEnded()) {
                state = -1;
                scene.update();
                releaseResources();
                baseStatA = eatenSmall;
                baseStatB = eatenMedium;
                baseStatC = eatenLarge;
                passAnim.resetFrameIndex(0);
                return;
            }
        } else {
            if (pauseTimer < 30) {
                pauseTimer++;
            } else {
                state = -1;
                pauseTimer = 0;
                scene.update();
                releaseResources();
                baseStatA = eatenSmall;
                baseStatB = eatenMedium;
                baseStatC = eatenLarge;
            }
            drawFrame(graphics, (screenWidth - font.stringWidth("闯关失败")) / 2 - frameTiles[0].getWidth(), screenHeight / 2, font.stringWidth("闯关失败") + (frameTiles[0].getWidth() << 1), fontHeight + (frameTiles[0].getHeight() << 1));
            graphics.drawString("闯关失败", (screenWidth - font.stringWidth("闯关失败")) / 2, screenHeight / 2 + frameTiles[0].getHeight(), 0x14);
        }
    }

    // --------- 按键处理 ---------

    public final void onKeyPressed(int keyCode) {
        // Maps the raw key through KeyCodeMapper, then updates the held directions and either
        // hands the action to the menu, when state is negative, or handles it for the current
        // state. Values 42 and 48 to 57 are the standard MIDP key codes of * and the digits 0 to
        // 9.
        int action = KeyCodeMapper.mapKey(keyCode);
        // 方向键状态
        if (!gameOver) {
            // Directions are ignored while the revive prompt is up. In every other state, menus
            // and shop included, both the arrow actions 1 to 4 and the number keys 2, 8, 4 and 6
            // set the flags.
            switch (action) {
                case 1:
                case 50:
                    upHeld = true;
                    break;
                case 2:
                case 56:
                    downHeld = true;
                    break;
                case 3:
                case 52:
                    leftHeld = true;
                    break;
                case 4:
                case 54:
                    rightHeld = true;
                    break;
                default:
                    break;
            }
        }
        // Menu states hand the key entirely to MenuScreen.
        if (state < 0) {
            this.scene.handleKey(action);
            return;
        }

        switch (state) {
            // --------------------------------------------
            // 游戏进行中
            case 0:
                // While the revive prompt is shown only its two answers are handled; every other
                // key is swallowed.
                if (gameOver) {
                    switch (action) {
                        case 5:
                        case 6:
                        case 53:
                            state = 16;
                            break;

                        case 7:
                            // On wider screens the failure animation is rewound to frame 0 of
                            // sequence 1 before entering state 5.
                            if (screenWidth > 176) {
                                passAnim.frameIndex = 0;
                                passAnim.setSequence(1);
                            }
                            state = 5;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                switch (action) {
                    // 进入商店
                    case 6:
                        // Opening the shop loads its animations and images and drops the play
                        // background, which the back key in the shop reloads. Screens 128 pixels
                        // or narrower only drop the background.
                        if (screenWidth > 128) {
                            if (MenuScreen.levelBank == null) {
                                if (screenWidth >= 240) {
                                    if (AppConfig.channelCode.equals("N97")) {
                                        MenuScreen.levelBank = new ResourcePack("/1_N97.b");
                                    } else if (AppConfig.channelCode.equals("E62")) {
                                        MenuScreen.levelBank = new ResourcePack("/1_E62.b");
                                    } else {
                                        MenuScreen.levelBank = new ResourcePack("/1.b");
                                    }
                                } else if (screenWidth >= 176 && screenWidth < 240) {
                                    MenuScreen.levelBank = new ResourcePack("/1_176.b");
                                } else {
                                    MenuScreen.levelBank = new ResourcePack("/1_128.b");
                                }
                            }

                            zicdAnim = new SpritePlayer();
                            zicdAnim.loadWith("/zicd.a", MenuScreen.levelBank);
                            shadowAnim = new SpritePlayer();
                            shadowAnim.loadWith("/sd.a", MenuScreen.levelBank);
                            MenuScreen.levelBank = null;
                            if (resourcePack == null) {
                                if (screenWidth >= 240) {
                                    resourcePack = new ResourcePack("/png240.b");
                                } else if (screenWidth >= 176 && screenWidth < 240) {
                                    resourcePack = new ResourcePack("/png176.b");
                                } else {
                                    resourcePack = new ResourcePack("/png128.b");
                                }
                            }

                            failImage = resourcePack.getImage("/money.png");
                            successImage = resourcePack.getImage("/gmcg.png");
                            chargeIconA = resourcePack.getImage("/charge0.png");
                            chargeIconB = resourcePack.getImage("/charge1.png");
                            playBackground = null;
                            resourcePack = null;
                        } else {
                            playBackground = null;
                        }
                        state = 9;
                        break;
                    // 返回菜单
                    case 7:
                        // Pausing to the menu asks the level bank for the confirm sprite and the
                        // menu background on screens wider than 128, drops the play background and
                        // sets the menu's screenState to -11.
                        MenuScreen menu = scene;
                        state = -1;
                        if (MenuScreen.levelBank == null) {
                            if (screenWidth >= 240) {
                                if (AppConfig.channelCode.equals("N97")) {
                                    MenuScreen.levelBank = new ResourcePack("/1_N97.b");
                                } else if (AppConfig.channelCode.equals("E62")) {
                                    MenuScreen.levelBank = new ResourcePack("/1_E62.b");
                                } else {
                                    MenuScreen.levelBank = new ResourcePack("/1.b");
                                }
                            } else if (screenWidth >= 176 && screenWidth < 240) {
                                MenuScreen.levelBank = new ResourcePack("/1_176.b");
                            }
                        }
                        if (screenWidth > 128) {
                            menu.confirmSprite = new SpritePlayer();
                            menu.confirmSprite.loadWith("/stop.a", MenuScreen.levelBank);
                            menuBackground = MenuScreen.levelBank.getImage("/bg.png");
                        }
                        MenuScreen.levelBank = null;
                        playBackground = null;
                        MenuScreen.screenState = -11;
                        break;

                    case 42:
                        // Item shortcuts: each use needs a held count above 0, spends one and
                        // saves at once. Key * resets poisonTimer, 1 sets freezeTimer to 100, 3
                        // sets invincibleTimer, 7 sets boostTimer, and 9 shortens an active blot.
                        if (itemCounts[4] > 0) {
                            poisonTimer = 0;
                            itemCounts[4]--;
                            saveProgress();
                        }
                        break;
                    case 49:
                        if (itemCounts[0] > 0) {
                            freezeTimer = 100;
                            itemCounts[0]--;
                            saveProgress();
                        }
                        break;
                    case 51:
                        if (itemCounts[1] > 0) {
                            invincibleTimer = 100;
                            itemCounts[1]--;
                            saveProgress();
                        }
                        break;
                    case 55:
                        if (itemCounts[2] > 0) {
                            boostTimer = 100;
                            itemCounts[2]--;
                            saveProgress();
                        }
                        break;
                    case 57:
                        if (itemCounts[3] > 0) {
                            // Lowering the blot countdown to 1 ends a blot on the next HUD frame,
                            // which also clears the blot arrays. Without a blot it stays 0.
                            blotTimer = Math.min(blotTimer, 1);
                            itemCounts[3]--;
                            saveProgress();
                        }
                        break;
                    default:
                        break;
                }
                return;

            // --------------------------------------------
            // 关卡说明
            case 1:
                switch (action) {
                    case 6:
                        // Leaving the hint screen gives 50 frames of heroMarkTimer and 20 frames
                        // of graceTimer as play starts.
                        heroMarkTimer = 50;
                        graceTimer = 20;
                        state = 0;
                        break;
                    default:
                        break;
                }
                return;

            // --------------------------------------------
            // 关卡统计
            case 3:
                switch (action) {
                    case 5:
                    case 6:
                    case 53:
                        // Confirm on the statistics screen starts its closing sequence 1 on wider
                        // screens; narrow screens move on by themselves.
                        if (screenWidth > 128) {
                            statsAnim.setLooping(true);
                            statsAnim.setSequence(1);
                            statsAnim.frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;

            // --------------------------------------------
            // 闯关失败
            case 5:
                scene.update();
                return;

            // --------------------------------------------
            // 通关
            case 7:
                scene.update();
                state = -1;
                return;

            // --------------------------------------------
            // 商店
            case 9:
                if (!purchaseOpen) {
                    scrollOffset = 0;
                }
                switch (action) {
                    case 1:
                    case 50:
                        // Row moves are blocked while the quantity dialog is open, since left and
                        // right then change the quantity.
                        if (menuIndex > 0 && !purchaseOpen) {
                            menuIndex--;
                        }
                        break;
                    case 2:
                    case 56:
                        if (menuIndex < 6 && !purchaseOpen) {
                            menuIndex++;
                        }
                        break;
                    case 3:
                    case 52:
                        // 减少购买数量
                        if (!purchaseDone && purchaseOpen && purchaseCount > 0) {
                            purchaseCount--;
                        }
                        break;
                    case 4:
                    case 54:
                        // 增加购买数量
                        if (!purchaseDone && purchaseOpen) {
                            purchaseCount++;
                        }
                        break;

                    case 5:
                    case 6:
                    case 53:
                        // Confirm on an item row works in order: clear a result popup, else open
                        // the dialog, else buy if the quantity is above 0, else close the empty
                        // dialog. Example: row 1 (price 2000) with quantity 3 costs 6000; with
                        // 10000 coins the buy succeeds, leaving 4000 and adding 3 to
                        // itemCounts[1]; with 5000 coins it fails and only the popup changes.
                        if (menuIndex < 5) {
                            if (purchaseDone) {
                                purchaseDone = false;
                                return;
                            }
                            if (!purchaseOpen) {
                                purchaseOpen = true;
                                return;
                            }
                            if (purchaseOpen && purchaseCount != 0) {
                                if ((purchaseCount * itemPrices[menuIndex]) <= coins) {
                                    purchaseOk = true;
                                    coins = coins - (purchaseCount * itemPrices[menuIndex]);

                                    // 商店顺序与道具栏顺序在最后两项上互换
                                    if (menuIndex == 3) {
                                        itemCounts[4] += purchaseCount;
                                    } else if (menuIndex == 4) {
                                        itemCounts[3] += purchaseCount;
                                    } else {
                                        itemCounts[menuIndex] += purchaseCount;
                                    }
                                    purchaseCount = 0;
                                    saveProgress();
                                } else {
                                    purchaseOk = false;
                                }
                                purchaseDone = true;
                                return;
                            }
                            if (purchaseOpen && purchaseCount == 0) {
                                purchaseOpen = false;
                            }
                            // A buy saves in its branch above. Closing the dialog with a count of 0
                            // saves here.
                            saveProgress();
                        } else {
                            // Row 5 moves to the coin offers; row 6 queues the item pack purchase
                            // (type 9) and stays in the shop.
                            switch (menuIndex) {
                                case 5:
                                    state = 15;
                                    return;
                                case 6:
                                    setPurchaseType(9);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;

                    case 7:
                        // Back also works in layers: it closes the result popup first, then the
                        // dialog (dropping the quantity), and only then leaves the shop, freeing
                        // its images and reloading the play background.
                        if (purchaseDone) {
                            purchaseDone = false;
                            return;
                        }
                        if (purchaseOpen) {
                            purchaseOpen = false;
                            purchaseCount = 0;
                            return;
                        }
                        state = 0;
                        zicdAnim = null;
                        shadowAnim = null;
                        failImage = null;
                        successImage = null;
                        chargeIconA = null;
                        chargeIconB = null;
                        if (resourcePack == null) {
                            if (screenWidth >= 240) {
                                resourcePack = new ResourcePack("/png240.b");
                            } else if (screenWidth >= 176 && screenWidth < 240) {
                                resourcePack = new ResourcePack("/png176.b");
                            } else {
                                resourcePack = new ResourcePack("/png128.b");
                            }
                        }

                        playBackground = resourcePack.getImage("/bg1_2.png");

                        resourcePack = null;
                        break;
                    default:
                        break;
                }
                return;

            // --------------------------------------------
            // 关卡开始说明
            case 11:
                // Mode 1 leaves the briefing on any key. Modes 0 and 2 need key code 48 ('0'),
                // except on 176-pixel screens, where any key continues. The key 0 exit and the 176
                // path also drop helpImage.
                if (gameMode == 1) {
                    state = 0;
                }
                if (screenWidth != 176) {
                    if (action == 48 && gameMode != 1) {
                        state = 0;
                        helpImage = null;
                        return;
                    }
                    break;
                }
                state = 0;
                helpImage = null;
                return;

            // --------------------------------------------
            // 按任意键返回
            case 13:
                // Any key returns to play and clears all held directions.
                state = 0;
                leftHeld = false;
                rightHeld = false;
                upHeld = false;
                downHeld = false;
                return;

            // --------------------------------------------
            // 激活模式选择
            case 14:
                switch (action) {
                    case 1:
                    case 3:
                    case 50:
                    case 52:
                        // Up and left move to the previous offer and down and right to the next,
                        // wrapping between 0 and 2.
                        if (activateIndex > 0) {
                            activateIndex--;
                        } else {
                            activateIndex = 2;
                        }
                        break;
                    case 2:
                    case 4:
                    case 54:
                    case 56:
                        if (activateIndex < 2) {
                            activateIndex++;
                        } else {
                            activateIndex = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // Confirm queues payment type 0, 1 or 2. The dialog opens on the next
                        // update, and onPurchaseResult then switches to the menu state.
                        setPurchaseType(activateIndex);
                        break;
                    case 7:
                        // Back to the menu screen that led here: the level list after a clear,
                        // mode select after the locked-mode prompt.
                        state = -1;
                        break;
                    default:
                        break;
                }
                return;

            // --------------------------------------------
            // 金币充值
            case 15:
                switch (action) {
                    case 1:
                    case 3:
                    case 50:
                    case 52:
                        if (coinChoice > 0) {
                            coinChoice--;
                        } else {
                            coinChoice = 3;
                        }
                        break;
                    case 2:
                    case 4:
                    case 54:
                    case 56:
                        if (coinChoice < 3) {
                            coinChoice++;
                        } else {
                            coinChoice = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // Coin types 3 to 6; setPurchaseType also switches back to the shop state
                        // 9 as soon as the choice is made.
                        setPurchaseType(coinChoice + 3);
                        break;
                    case 7:
                        state = 9;
                        break;
                    default:
                        break;
                }
                return;

            // --------------------------------------------
            // 复活充值
            case 16:
                switch (action) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 50:
                    case 52:
                    case 54:
                    case 56:
                        // With two offers, every direction key toggles the choice.
                        reviveChoice = (reviveChoice == 0) ? 1 : 0;
                        break;

                    case 5:
                    case 6:
                    case 53:
                        // Types 7 and 8. onPurchaseResult returns to play, where the revive prompt
                        // shows again if no lives were restored.
                        setPurchaseType(reviveChoice + 7);
                        break;
                    case 7:
                        // Back returns to play with gameOver still set, so the revive prompt shows
                        // again.
                        state = 0;
                        break;
                    default:
                        break;
                }
                return;

            // --------------------------------------------
            // 需要激活才能进入的模式
            case 17:
                switch (action) {
                    case 5:
                    case 6:
                    case 53:
                        state = 14;
                        break;
                    case 7:
                        state = -1;
                        break;
                    default:
                        break;
                }
                return;

            // The clear screen ignores keys; it moves on by itself.
            case 20:
                return;

            default:
                break;
        }
    }

    /**
     * Turns a touch into a key code and passes it to onKeyPressed, which maps it through
     * KeyCodeMapper like a hardware key. During play it also steers the hero by setting the
     * direction flags.
     */
    public final void onPointerPressed(int x, int y) {
        // Sent for states without their own mapping and for touches that match no region.
        int keyCode = 5;

        switch (state) {
            case 0:
                // Touches on the bottom bar pick a shortcut by x: the shop icon at the left, five
                // icon-wide slots around the centre for the items, and the system key at the
                // right. Example with a 240-pixel width and 30-pixel icons: 49 up to x 75, 51 from
                // 75 to 105, 55 from 105 to 135, 57 from 135 to 165, and 42 from 165 to the right
                // icon. A touch exactly on a boundary matches none and sends 5.
                if (y > screenHeight - leftPanel.getHeight()) {
                    if (x < shopIcon.getWidth()) {
                        keyCode = 6;// 淘宝商城
                    } else if (x > shopIcon.getWidth() && x < screenWidth / 2 - (toolImages[0].getWidth() << 1) + toolImages[0].getWidth() / 2) {
                        keyCode = 49;
                    } else if (x > screenWidth / 2 - (toolImages[0].getWidth() << 1) + toolImages[0].getWidth() / 2 && x < screenWidth / 2 - toolImages[0].getWidth() + toolImages[0].getWidth() / 2) {
                        keyCode = 51;
                    } else if (x > screenWidth / 2 - toolImages[0].getWidth() / 2 && x < screenWidth / 2 + toolImages[0].getWidth() / 2) {
                        keyCode = 55;
                    } else if (x > screenWidth / 2 + toolImages[0].getWidth() / 2 && x < screenWidth / 2 + toolImages[0].getWidth() / 2 * 3) {
                        keyCode = 57;
                    } else if (x > screenWidth / 2 + toolImages[0].getWidth() / 2 * 3 && x < screenWidth - shopIcon.getWidth()) {
                        keyCode = 42;
                    } else if (x > screenWidth - shopIcon.getWidth()) {
                        keyCode = 7;// 系统
                    }
                    break;
                }
                // 按触点相对主角的位置判断方向
                if (x < hero.x) {
                    // Elsewhere the hero swims toward the touch: one horizontal and one vertical
                    // flag are set by comparing the touch with the hero's position, and
                    // onPointerReleased clears them.
                    leftHeld = true;
                    rightHeld = false;
                } else {
                    rightHeld = true;
                    leftHeld = false;
                }
                if (y < hero.y) {
                    downHeld = false;
                    upHeld = true;
                } else {
                    downHeld = true;
                    upHeld = false;
                }
                break;
            case 1:
                keyCode = 6;
                break;
            case 3:
                keyCode = 53;
                break;
            case 5:
                keyCode = 53;
                break;
            case 9:
                // With the dialog closed, touches left of x 44 pick rows 0 to 4 by fixed y bands
                // (below 54, 54 to 130, 130 to 177, 177 to 225, 225 to 269); rows 5 and 6 have no
                // band. Touches with y above 269 act as confirm in the left half and back in the
                // right half.
                if (!purchaseOpen) {
                    if (x < 44) {
                        if (y < 54) {
                            menuIndex = 0;
                        } else if (y > 54 && y < 130) {
                            menuIndex = 1;
                        } else if (y > 130 && y < 177) {
                            menuIndex = 2;
                        } else if (y > 177 && y < 225) {
                            menuIndex = 3;
                        } else if (y > 225 && y < 269) {
                            menuIndex = 4;
                        }
                    }

                    if (x < screenWidth / 2 && y > 269) {
                        keyCode = 6;
                    } else if (x > screenWidth / 2 && y > 269) {
                        keyCode = 7;
                    }
                } else {
                    // With the dialog open, the left and right halves above y 269 lower and raise
                    // the quantity.
                    if (x < screenWidth / 2 && y < 269) {
                        keyCode = 3;
                    } else if (x > screenWidth / 2 && y < 269) {
                        keyCode = 4;
                    } else if (x < screenWidth / 2 && y > 269) {
                        keyCode = 6;
                    } else if (x > screenWidth / 2 && y > 269) {
                        keyCode = 7;
                    }
                }
                break;
            case 11:
                // A touch on the briefing sends key code 48, which leaves it in every mode.
                keyCode = 48;
                break;
            case 13:
                keyCode = 5;
                break;
            default:
                break;
        }
        onKeyPressed(keyCode);
    }

    public final void onPointerReleased(int x, int y) {
        switch (state) {
            // 游戏进行中
            case 0:
                // Lifting the finger clears every direction flag, wherever the hero has swum.
                leftHeld = false;
                rightHeld = false;
                upHeld = false;
                downHeld = false;
                break;
            default:
                break;
        }
    }

    // --- 游戏中购买,进入支付界面的方法 ---
    private void setPurchaseType(int type) {
        // Records what to buy and its price; update sees purchasePending on its next call and
        // opens the payment dialog. Prices: types 0 to 2 cost 2, 4 and 6, coin types 3 to 6 cost 2
        // * (type - 2), life types 7 and 8 cost 2 * (type - 6), and the item pack, type 9, costs
        // 2. Example: type 5 costs 2 * 3 = 6.
        purchasePending = true;
        purchaseType = type;

        switch (type) {
            case 0:
                purchasePrice = 2;
                break;
            case 1:
                purchasePrice = 4;
                break;
            case 2:
                purchasePrice = 6;
                break;
            case 9:
                purchasePrice = 2;
                break;
            default:
                // Coin purchases also switch back to the shop state, so state 15 is left as soon
                // as an offer is chosen.
                if (type >= 3 && type <= 6) {
                    purchasePrice = 2 * (type - 2);
                    state = 9;
                } else if (type >= 7 && type <= 8) {
                    purchasePrice = 2 * (type - 6);
                }
                break;
        }
    }

    /**
     * Listener callback from the PaymentScreen that update registered. It applies what
     * purchaseType bought when success is true and sets the next state, and it always saves, so
     * the record is rewritten even when nothing changed.
     */
    public final void onPurchaseResult(boolean success) {
        switch (purchaseType) {
            // Activation types 0 to 2 set reviveGranted on success and switch to the menu state
            // whatever the outcome. Type 1 also adds 20 of each item, and type 2 adds 100000 coins
            // and unlimited lives.
            case 0:
                if (success) {
                    reviveGranted = true;
                }
                state = -1;
                break;
            case 1:
                if (success) {
                    reviveGranted = true;
                    for (int idx = 0; idx < itemCounts.length; idx++) {
                        itemCounts[idx] += 20;
                    }
                }
                state = -1;
                break;
            case 2:
                if (success) {
                    reviveGranted = true;
                    coins += 100000;
                    unlimitedLives = true;
                }
                state = -1;
                break;
            // Coin types add 20000, 60000, 200000 or 600000 coins and leave the state as it is,
            // since setPurchaseType already switched to the shop state 9.
            case 3:
                if (success) {
                    coins += 20000;
                }
                break;
            case 4:
                if (success) {
                    coins += 60000;
                }
                break;
            case 5:
                if (success) {
                    coins += 200000;
                }
                break;
            case 6:
                if (success) {
                    coins += 600000;
                }
                break;
            // Life types return to play. Type 7 adds ten lives and type 8 turns on unlimited lives
            // with one life; on success either clears gameOver, so the prompt goes away.
            case 7:
                if (success) {
                    lives += 10;
                    gameOver = false;
                }
                state = 0;
                break;
            case 8:
                if (success) {
                    unlimitedLives = true;
                    lives = 1;
                    gameOver = false;
                }
                state = 0;
                break;
            // The item pack adds 20 of every item and 10000 coins, plus three lives unless lives
            // are unlimited.
            case 9:
                if (success) {
                    for (int idx = 0; idx < itemCounts.length; idx++) {
                        itemCounts[idx] += 20;
                    }
                    coins += 10000;
                    if (!unlimitedLives) {
                        lives += 3;
                    }
                }
                break;
            default:
                break;
        }
        saveProgress();
    }

    /**
     * Draws text with a one-pixel outline: eight copies in outlineColor, offset to every
     * neighbouring pixel, then the text itself in color on top. Every draw uses anchor 20 (top,
     * left).
     */
    private static void drawOutlinedText2(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
        // 八方向描边
        graphics.setColor(outlineColor);
        graphics.drawString(text, x + 1, y - 1, 20);
        graphics.drawString(text, x - 1, y - 1, 20);
        graphics.drawString(text, x + 1, y + 1, 20);
        graphics.drawString(text, x - 1, y + 1, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x - 1, y, 20);

        // 绘制中心字体
        graphics.setColor(color);
        graphics.drawString(text, x, y, 20);
    }

    public final void onKeyReleased(int keyCode) {
        int action;
        // Clears the held direction for a released arrow or 2, 8, 4 or 6 key in every state. In
        // menu states it also clears the menu's scroll flag for up or down.
        switch (action = KeyCodeMapper.mapKey(keyCode)) {
            case 1:
            case 50:
                upHeld = false;
                break;
            case 2:
            case 56:
                downHeld = false;
                break;
            case 3:
            case 52:
                leftHeld = false;
                break;
            case 4:
            case 54:
                rightHeld = false;
                break;
            default:
                break;
        }
        // 菜单状态下转交给菜单
        if (state < 0) {
            MenuScreen menu = scene;
            switch (action) {
                case 1:
                case 50:
                    menu.scrollUp = false;
                    return;
                case 2:
                case 56:
                    menu.scrollDown = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the session's shared images, builds the frame tiles, a new MenuScreen and an empty
     * bomb vector, and gives every item a count of 1. Called from the constructor and from the
     * transition state.
     */
    private void loadGameImages() {
        // Entering state 12 first means the next frames show the loading screen, which then hands
        // over to the menu.
        state = 12;
        // 载入主图片包
        if (screenWidth >= 240) {
            resourcePack = new ResourcePack("/png240.b");
        } else if (screenWidth >= 176 && screenWidth < 240) {
            resourcePack = new ResourcePack("/png176.b");
        } else {
            resourcePack = new ResourcePack("/png128.b");
        }

        // The score popups (drawEffects) and the item timer bars draw these at every width.
        scoreDigits = resourcePack.getImage("/score2.png");
        scoreSignImage = resourcePack.getImage("/score1.png");
        bonusBar = resourcePack.getImage("/djt.png");
        if (screenWidth > 128) {
            surplusIcon = resourcePack.getImage("/surplus.png");
            Image commonMask = resourcePack.getImage("/ok.png");
            // sheet holds the soft key icons that the shop and statistics screens draw with frame
            // 0 and rightButtonFrame; it is built only on screens wider than 128.
            sheet = new SpriteSheet(this, commonMask, 1, 2);
            digitSheet = resourcePack.getImage("/shuzi.png");
            leftPanel = resourcePack.getImage("/gameL.png");
            shopIcon = resourcePack.getImage("/shop.png");
            fontSheet = resourcePack.getImage("/zi.png");
            scoreIcon = resourcePack.getImage("/score3.png");
            timeIcon = resourcePack.getImage("/time.png");
            colonImage = resourcePack.getImage("/colon.png");
            digitSheetSmall = resourcePack.getImage("/zt.png");
            new SpriteSheet(this, commonMask, 5, 1);
        }

        // Every item starts at 1; in the constructor, loadProgress then replaces these with saved
        // counts when a record exists.
        itemCounts = new int[5];
        for (int idx = 0; idx < itemCounts.length; idx++) {
            itemCounts[idx] = 1;
        }

        activeItems = new int[4];
        activeItems[0] = boostTimer;
        activeItems[1] = doubleScoreTimer;
        activeItems[2] = freezeTimer;
        activeItems[3] = invincibleTimer;
        // A new MenuScreen is made on every call, replacing any earlier one.
        scene = new MenuScreen();
        bonusIcons = new Image[3];
        for (int idx = 0; idx < bonusIcons.length; idx++) {
            bonusIcons[idx] = resourcePack.getImage("/bounus" + idx + ".png");
        }
        titleBadge = resourcePack.getImage("/chenghao.png");
        heartIcon = resourcePack.getImage("/xin.png");
        starIcon = resourcePack.getImage("/s.png");
        frameSource = resourcePack.getImage("/zixuankuang.png");
        // The frame source is cut into thirds each way, giving the nine tiles drawFrame uses.
        // Example: a 30 by 30 image gives nine 10 by 10 tiles.
        frameTiles = splitImage(frameSource, frameSource.getWidth() / 3, frameSource.getHeight() / 3);
        // A new empty vector replaces any earlier bombs; startLevel empties it again at each
        // level.
        bombs = new Vector<>();
        resourcePack = null;
    }

    // --------- 每帧逻辑 ---------

    public final void update() {
        // 打开支付界面
        if (purchasePending) {
            // Logic that runs apart from drawing: it opens a queued payment dialog, wraps tick at
            // 10000, spawns bombs, hazards and fish waves in play, paces the statistics count-up
            // and counts down the ending timer. For payments it picks a title, a text and a code
            // string per type, shows the dialog over the canvas and clears purchasePending so the
            // dialog opens only once.
            switch (purchaseType) {
                case 0:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "01", null, purchasePrice, "游戏激活",
                            "仅需" + purchasePrice + "元即可激活本游戏", serviceNumber);
                    break;
                case 1:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "01", null, purchasePrice, "游戏激活",
                            "仅需" + purchasePrice + "元即可激活本游戏", serviceNumber);
                    break;
                case 2:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "01", null, purchasePrice, "游戏激活",
                            "仅需" + purchasePrice + "元即可激活本游戏", serviceNumber);
                    break;
                case 3:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "04", null, purchasePrice, "购买金币",
                            "仅需" + purchasePrice + "元即可获得2万金币", serviceNumber);
                    break;
                case 4:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "04", null, purchasePrice, "购买金币",
                            "仅需" + purchasePrice + "元即可获得4万金币", serviceNumber);
                    break;
                case 5:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "04", null, purchasePrice, "购买金币",
                            "仅需" + purchasePrice + "元即可获得20万金币", serviceNumber);
                    break;
                case 6:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "04", null, purchasePrice, "购买金币",
                            "仅需" + purchasePrice + "元即可获得60万金币", serviceNumber);
                    break;
                case 7:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "06", null, purchasePrice, "购买生命",
                            "仅需" + purchasePrice + "元即可获得10条生命", serviceNumber);
                    break;
                case 8:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "07", null, purchasePrice, "购买生命",
                            "仅需" + purchasePrice + "元即可开启无限生命功能", serviceNumber);
                    break;
                case 9:
                    this.paymentDialog = new PaymentScreen(syMid.instance, syMid.canvas, appId, channelId, "02", null, purchasePrice, "购买道具大礼包",
                            "仅需" + purchasePrice + "元即可获得每种道具增加20个，还会增加3条生命和1万金币", serviceNumber);
                    break;
                default:
                    break;
            }
            // This game receives the outcome through onPurchaseResult.
            this.paymentDialog.setListener(this);
            syMid.display.setCurrent(paymentDialog);
            purchasePending = false;
        }
        if (++tick >= 10000) {
            tick = 0;
        }
        if (state == 0) {
            // 模式2: 定时掉落炸弹
            if (gameMode == 2 && tick % 40 == 0 && bombCount < 5) {
                // Mode 2 adds a bomb every 40 ticks while fewer than five exist. Each one is
                // loaded from a freshly opened act pack and placed at a random x at the top of the
                // screen.
                bombs.addElement(new SpritePlayer());
                if (screenWidth >= 240) {
                    if (AppConfig.channelCode.equals("N97")) {
                        actPack = new ResourcePack("/act_N97.b");
                    } else if (AppConfig.channelCode.equals("E62")) {
                        actPack = new ResourcePack("/act_E62.b");
                    } else {
                        actPack = new ResourcePack("/act.b");
                    }
                } else if (screenWidth >= 176 && screenWidth < 240) {
                    actPack = new ResourcePack("/act_176.b");
                } else {
                    actPack = new ResourcePack("/act_128.b");
                }
                ((SpritePlayer) bombs.elementAt(bombCount)).loadWith("/bomb.a", actPack);
                ((SpritePlayer) bombs.elementAt(bombCount)).x = randomRange(15, screenWidth - 15);
                ((SpritePlayer) bombs.elementAt(bombCount)).y = 0;
                actPack = null;
                bombCount++;
            }
            // Bomb collisions and removals only run once graceTimer is 0. startLevel, loseLife
            // and the mode 1 briefing set graceTimer to 20, so a fresh or revived hero gets 20 frames
            // before bombs can hit it.
            if (gameMode == 2 && graceTimer == 0) {
                for (int idx = 0; idx < bombs.size(); idx++) {
                    // A hit only starts the bomb's sequence 1; the life is lost, and the bomb
                    // removed, once that sequence has ended.
                    if (hero.hitTest((SpritePlayer) bombs.elementAt(idx))) {
                        ((SpritePlayer) bombs.elementAt(idx)).setSequence(1);
                    }
                    // A bomb that passes screenHeight - worldY is removed without costing a life.
                    // idx is stepped back so the element that shifts into this slot is still
                    // checked this pass.
                    if (((SpritePlayer) bombs.elementAt(idx)).y >= screenHeight - worldY) {
                        bombs.removeElementAt(idx);
                        bombCount--;
                        idx--;
                        continue;
                    }
                    if (((SpritePlayer) bombs.elementAt(idx)).getSequenceIndex() == 1 && ((SpritePlayer) bombs.elementAt(idx)).isEnded()) {
                        bombs.removeElementAt(idx);
                        loseLife();
                        bombCount--;
                    }
                }
            } else if (gameMode != 2 && tick % 15 == 0) {
                // Modes 0 and 1 add at most one spawn per wave every 15 ticks until each wave
                // reaches its limit for the level. Example for level 0 on a wider screen: five
                // first-wave spawns of size 2, then no more for that wave.
                if (firstSpawned < firstSpawnLimits[level]) {
                    spawnObject(firstSpawnCounts[level], 0);
                    firstSpawned++;
                }
                if (secondSpawned < secondSpawnLimits[level]) {
                    spawnObject(secondSpawnCounts[level], 1);
                    secondSpawned++;
                }
                if (thirdSpawned < thirdSpawnLimits[level]) {
                    spawnObject(thirdSpawnCounts[level], 2);
                    thirdSpawned++;
                }
            }
            // Mode 2 adds hazard spawns every 15 ticks, up to hazardLimits for the level, during
            // the grace period as well.
            if (gameMode == 2 && tick % 15 == 0 && hazardSpawned < hazardLimits[level]) {
                spawnObject(hazardSpawnCounts[level], 3);
                hazardSpawned++;
            }
        }
        updateCount++;
        if (state == 3) {
            // 统计画面逐个递减
            if (updateCount % 3 == 0) {
                // Example: with 12 small and 5 medium fish eaten, baseStatA falls from 12 to 0
                // over 36 updates, then baseStatB over 15 more. Each return ends the call after
                // one step.
                if (baseStatA > 0) {
                    baseStatA--;
                    return;
                }
                if (baseStatB > 0) {
                    baseStatB--;
                    return;
                }
                if (baseStatC > 0) {
                    baseStatC--;
                    return;
                }
            }
        } else if (state == 7 && transitionTimer > 0) {
            // Counts down only while the ending state lasts.
            transitionTimer--;
        }
    }

    /**
     * Per-play-frame logic run from render in state 0: random pickups, timer countdowns, hero
     * movement and the mode 1 and 2 end checks.
     */
    private void updateTimers() {
        // newActor(6) has a 1 in 50 chance and newActor(7) a 1 in 200 chance on each frame.
        if ((random.nextInt() >>> 1) % 50 == 0) {
            newActor(6);
        }
        if ((random.nextInt() >>> 1) % 200 == 0) {
            newActor(7);
        }
        if (heroMarkTimer > 0) {
            heroMarkTimer--;
        }
        // Once graceTimer reaches 0, update starts checking bombs against the hero.
        if (graceTimer > 0) {
            graceTimer--;
        }
        if (doubleScoreTimer > 0) {
            doubleScoreTimer--;
        }
        if (boostTimer > 0) {
            boostTimer--;
        }
        if (poisonTimer > 0) {
            poisonTimer--;
        }
        // While heroChanging is set the transform animation is playing, and held directions do not move
        // the hero.
        if (!heroChanging) {
            int step;
            // The hero moves 6 pixels per held direction per frame, or 10 while boostTimer runs;
            // while poisonTimer runs, every direction is reversed.
            if (boostTimer > 0) {
                step = 10;
            } else {
                step = 6;
            }
            // 中毒时方向相反
            if (upHeld) {
                if (poisonTimer == 0) {
                    hero.moveUp(step);
                } else {
                    hero.moveDown(step);
                }
            }
            if (downHeld) {
                if (poisonTimer == 0) {
                    hero.moveDown(step);
                } else {
                    hero.moveUp(step);
                }
            }
            if (leftHeld) {
                if (poisonTimer == 0) {
                    hero.moveLeft(step);
                } else {
                    hero.moveRight(step);
                }
            }
            if (rightHeld) {
                if (poisonTimer == 0) {
                    hero.moveRight(step);
                } else {
                    hero.moveLeft(step);
                }
            }
        }
        switch (gameMode) {
            case 1:
                if (tick % 15 == 0) {
                    elapsedTicks++;
                }
                currentScore = eatenSmall + eatenMedium + eatenLarge;
                // The goal is tested with ==. The time check runs after it, so when both hold on
                // the same frame, state 5 wins.
                if (currentScore == fishGoals[level]) {
                    state = 20;
                }
                if (elapsedTicks == timeLimits[level]) {
                    state = 5;
                    return;
                }
                break;
            // Mode 2 is won by surviving: the level clears when elapsedTicks reaches modeTwoTimes.
            // Example: level 0 clears after 30 increments.
            case 2:
                if (tick % 15 == 0) {
                    elapsedTicks++;
                    if (elapsedTicks == modeTwoTimes[level]) {
                        state = 20;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates an actor through newActor(2) and configures it with a size and a kind: 0 to 2 for
     * the fish waves and 3 for mode 2 hazards.
     */
    private static void spawnObject(int size, int kind) {
        ActorSprite actor;
        (actor = newActor(2)).configure(size, kind);
    }

    /**
     * Credits points to score, growth and coins, then checks growth against the level target. Past
     * one third the hero starts changing to stage 1 (not in mode 1), past two thirds to stage 2,
     * and at the full target modes 0 and 1 clear the level.
     */
    private void addScore(int points) {
        if (doubleScoreTimer > 0) {
            // Points are doubled while doubleScoreTimer runs. Coins get half of what score gets, and
            // integer division drops remainders. Example with scoreMultiplier 2 and 20 points: without
            // the timer score and growth get +20 and coins +10; with it, +40 and +20.
            score += points * scoreMultiplier;
            growth += points * scoreMultiplier;
            coins += points * scoreMultiplier / 2;
        } else {
            score += points * scoreMultiplier / 2;
            growth += points * scoreMultiplier / 2;
            coins += points * scoreMultiplier / 4;
        }
        // 成长到三分之一时变身
        if (growth > levelTargets[level] / 3 && hero.sizeClass == 0 && gameMode != 1) {
            // The transformation only starts here; drawHud plays it until changeTimer passes 0 and
            // then rebuilds the hero. changeAnim is loaded on first use and kept until
            // releaseResources.
            heroChanging = true;
            changeType = 1;
            if (changeAnim == null) {
                if (actPack == null) {
                    if (screenWidth >= 240) {
                        if (AppConfig.channelCode.equals("N97")) {
                            actPack = new ResourcePack("/act_N97.b");
                        } else if (AppConfig.channelCode.equals("E62")) {
                            actPack = new ResourcePack("/act_E62.b");
                        } else {
                            actPack = new ResourcePack("/act.b");
                        }
                    } else if (screenWidth >= 176 && screenWidth < 240) {
                        actPack = new ResourcePack("/act_176.b");
                    } else {
                        actPack = new ResourcePack("/act_128.b");
                    }
                }
                changeAnim = new SpritePlayer();
                changeAnim.loadWith("/change.a", actPack);
                actPack = null;
            }
            changeAnim.setSequence(1);
            changeAnim.frameIndex = 0;
            changeTimer = 20;
            changeAnim.setLooping(true);
        }
        // Second growth stage. With levelTargets 2000 the hero changes at growth > 666, again at
        // growth > 1333, and clears at 2000. changeAnim is only created in the first-stage branch
        // above, so this branch relies on it already existing for the level.
        if (growth > (levelTargets[level] << 1) / 3 && hero.sizeClass == 1) {
            heroChanging = true;
            changeType = 2;
            changeAnim.frameIndex = 0;
            changeAnim.setSequence(2);
            changeTimer = 20;
            changeAnim.setLooping(true);
        }
        // Mode 2 never clears from growth; updateTimers clears it by time.
        if (growth >= levelTargets[level] && gameMode != 2) {
            state = 20;
        }
    }

    // 重新开始游戏
    public final void restartGame() {
        // Starts a new session at the current level with three lives, a score of 0 and the
        // statistics bases cleared; coins, items and progress are kept.
        scoreMultiplier = 2;
        lives = 3;
        gameOver = false;
        score = 0;
        baseStatA = 0;
        baseStatB = 0;
        baseStatC = 0;
        transitionTimer = 0;
        startLevel();
    }

    // --------- 释放资源 ---------
    public final void releaseResources() {
        // Frees the level's actors and images after a failure. objects becomes null, which
        // startLevel checks before creating a new vector.
        objects.removeAllElements();
        objects = null;
        playBackground = null;
        backgroundA = null;
        healthBarImage = null;
        hero = null;
        changeAnim = null;
        blotImage = null;
    }

    // 关卡初始化
    private void startLevel() {
        // Resets every per-level counter and timer, clears bombs and actors, loads the level's
        // images, places the hero at the screen centre at stage 0 and spawns the opening actors.
        // The next state is play, or the briefing state 11 for mode 1, for level 0, and for the
        // first level of a session.
        growth = 0;
        boostTimer = 0;
        doubleScoreTimer = 0;
        spawnTimer = 0;
        freezeTimer = 0;
        blotTimer = 0;
        blotXs = null;
        blotYs = null;
        invincibleTimer = 0;
        freezeTimer = 0;
        doubleScoreTimer = 0;
        poisonTimer = 0;
        eatenSmall = 0;
        eatenMedium = 0;
        eatenLarge = 0;
        elapsedTicks = 0;
        bombCount = 0;
        firstSpawned = 0;
        secondSpawned = 0;
        thirdSpawned = 0;
        hazardSpawned = 0;
        bombs.removeAllElements();
        if (objects == null) {
            objects = new Vector<>();
        }
        objects.removeAllElements();
        loadImages();

        // 载入主角
        (hero = newActor(0)).x = screenWidth / 2;
        hero.y = screenHeight / 2;
        hero.initHero(0);
        SpritePlayer.clearCaches();
        worldRangeY = 0;
        worldRangeX = 0;
        SpritePlayer.clearCaches();
        // Modes 0 and 1 open with one spawn per wave (the third wave only above 128 pixels); mode
        // 2 opens with one hazard spawn.
        if (gameMode != 2) {
            spawnObject(firstSpawnCounts[level], 0);
            spawnObject(secondSpawnCounts[level], 1);
            if (screenWidth > 128) {
                spawnObject(thirdSpawnCounts[level], 2);
            }
        } else {
            spawnObject(hazardSpawnCounts[level], 3);
        }
        newActor(1);
        heroMarkTimer = 50;
        graceTimer = 20;
        if (gameMode != 1) {
            state = 0;
        } else {
            state = 11;
        }
        // Level 0 always shows the briefing; other levels show it only the first time in this
        // session. helpImage is loaded here if an earlier exit dropped it.
        if (level == 0 || !helpShown) {
            if (resourcePack == null) {
                if (screenWidth >= 240) {
                    resourcePack = new ResourcePack("/png240.b");
                } else if (screenWidth >= 176 && screenWidth < 240) {
                    resourcePack = new ResourcePack("/png176.b");
                } else {
                    resourcePack = new ResourcePack("/png128.b");
                }
            }
            if (helpImage == null) {
                helpImage = resourcePack.getImage("/help.png");
            }
            helpShown = true;
            state = 11;
            resourcePack = null;
        }
        // Stage 0 is what loseLife rebuilds the hero with until the first transformation in this
        // level.
        changeType = 0;
    }

    /**
     * Puts a score popup in the first free slot; if all fifty are taken, the popup is dropped.
     */
    private static void addEffect(int effectId, int x, int y) {
        if (doubleScoreTimer > 0) {
            // The popup shows the doubled value while doubleScoreTimer is active. It then matches what
            // addScore credits with scoreMultiplier 2. A value of 0 would mark the slot free, so
            // it cannot be shown.
            effectId = effectId << 1;
        }
        for (int idx = 0; idx < effectIds.length; idx++) {
            if (effectIds[idx] == 0) {
                effectIds[idx] = effectId;
                effectPositions[idx][0] = x;
                effectPositions[idx][1] = y;
                effectOffsets[idx] = 0;
                return;
            }
        }
    }

    // ========= 绘制加分效果 (每帧调用) =========

    private static void drawEffects(Graphics graphics) {
        // Draws each popup as the sign image ending at its x, followed by the digits starting at
        // x, raised by its offset, then moves it up one pixel. A popup lives 16 frames, at offsets
        // 0 down to -15, and its slot is freed on the frame drawn at -15.
        for (int idx = 0; idx < effectIds.length; idx++) {
            if (effectIds[idx] == 0) {
                continue;
            }
            graphics.drawImage(scoreSignImage, effectPositions[idx][0] - scoreSignImage.getWidth(), effectPositions[idx][1] + effectOffsets[idx], 0x14);
            drawNumber(graphics, scoreDigits, effectIds[idx],
                    effectPositions[idx][0] + scoreSignImage.getWidth() - scoreSignImage.getWidth(),
                    effectPositions[idx][1] + effectOffsets[idx], 10);

            if (effectOffsets[idx] > -15) {
                effectOffsets[idx]--;
            } else {
                effectIds[idx] = 0;
            }
        }
    }

    public final void onCollide(ActorSprite actor) {
        // Labels below 20: a replacement is spawned with this actor's typeLabel as size and its
        // sizeClass as kind, and the collision scores (sizeClass + 1) * 20, that is 20, 40 or 60
        // points.
        if (actor.typeLabel < 20) {
            spawnObject(actor.typeLabel, actor.sizeClass);
            addEffect((actor.sizeClass + 1) * 20, actor.x, actor.y);
            addScore((actor.sizeClass + 1) * 20);
        } else if (actor.typeLabel < 22) {
            // Labels 20 and 21 give a random multiple, 1 to 3, of 60 or 90 points. Example: a roll
            // of 2 on label 21 gives 180.
            if (actor.typeLabel == 20) {
                int bonus = ((random.nextInt() >>> 1) % 3) + 1;
                addScore(bonus * 60);
                addEffect(bonus * 60, actor.x, actor.y);
            } else if (actor.typeLabel == 21) {
                int bonus = ((random.nextInt() >>> 1) % 3) + 1;
                addScore(bonus * 90);
                addEffect(bonus * 90, actor.x, actor.y);
            } else if (hero.sizeClass < 2) {
                hero.sizeClass++;
                if (hero.sizeClass == 1) {
                    growth = levelTargets[level] / 3;
                } else {
                    growth = (levelTargets[level] << 1) / 3;
                }
            } else {
                growth = levelTargets[level];
                state = 20;
            }
        } else if (actor.typeLabel == 22) {// 加分
            addScore(60);
            addEffect(60, actor.x, actor.y);
        } else if (actor.typeLabel == 23) {// 双倍积分
            doubleScoreTimer = 100;
        } else if (actor.typeLabel == 24) {// 加命
            // Labels 22 to 26 give 60 points, 100 frames of double score, one life, 100 frames of
            // speed or 100 frames of freeze; label 9995 starts an 80-frame ink blot with fresh
            // empty slots.
            lives++;
        } else if (actor.typeLabel == 25) {// 加速
            boostTimer = 100;
        } else if (actor.typeLabel == 26) {// 时间静止
            freezeTimer = 100;
        } else if (actor.typeLabel == 9995) {// 屏幕遮挡
            blotTimer = 80;
            blotXs = new int[4];
            blotYs = new int[4];
            blotCount = 0;
        }
        // Every collision removes the actor from objects, whatever its label.
        objects.removeElement(actor);
    }

    // ========= RMS 持久化 =========

    private void saveProgress() {
        // Writes the progress record to the record store "finish": five item counts, coins, the
        // three mode progress values and reviveGranted, in that order. loadProgress reads the same
        // order, so the two must change together. Any failure is printed and otherwise ignored.
        try {
            RecordStore record = RecordStore.openRecordStore("finish", true);
            ByteArrayOutputStream pos = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(pos);
            for (int idx = 0; idx < itemCounts.length; idx++) {
                stream.writeInt(itemCounts[idx]);
            }
            stream.writeInt(coins);
            stream.writeInt(progressMode0);
            stream.writeInt(progressMode1);
            stream.writeInt(progressMode2);
            stream.writeBoolean(reviveGranted);
            byte[] data = pos.toByteArray();
            // getNumRecords is 0 only before the first save, when addRecord creates record 1;
            // later saves replace record 1 with setRecord.
            if (record.getNumRecords() > 0) {
                record.setRecord(1, data, 0, data.length);
            } else {
                record.addRecord(data, 0, data.length);
            }
            pos.close();
            record.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't save Role RMS");
        }
    }

    /**
     * Reads the record written by saveProgress when one exists; with an empty store every field
     * keeps its current value. If reading fails part way, the fields read before the failure keep
     * their new values.
     */
    private void loadProgress() {
        try {
            RecordStore record;
            // The store is created if missing (second argument true); an empty store means nothing
            // has been saved yet.
            if ((record = RecordStore.openRecordStore("finish", true)).getNumRecords() > 0) {
                ByteArrayInputStream pos = new ByteArrayInputStream(record.getRecord(1));
                DataInputStream stream = new DataInputStream(pos);
                for (int idx = 0; idx < itemCounts.length; idx++) {
                    itemCounts[idx] = stream.readInt();
                }
                coins = stream.readInt();
                progressMode0 = stream.readInt();
                progressMode1 = stream.readInt();
                progressMode2 = stream.readInt();
                reviveGranted = stream.readBoolean();
                stream.close();
                pos.close();
            }
            record.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }
    }

    /**
     * Takes a life unless lives are unlimited. At 0 lives it sets gameOver and stays in state 0 so
     * render shows the revive prompt; otherwise it starts the life-lost screen (state 8), gives 20
     * frames of bomb grace and rebuilds the hero at its current stage.
     */
    public final void loseLife() {
        if (!unlimitedLives) {
            lives--;
        }
        // On screens wider than 176, passAnim is built if needed so both the life-lost screen and
        // the failure screen can play it.
        if (screenWidth > 176 && passAnim == null) {
            passAnim = new SpritePlayer();
            if (actPack == null && screenWidth >= 240) {
                if (AppConfig.channelCode.equals("N97")) {
                    actPack = new ResourcePack("/act_N97.b");
                } else if (AppConfig.channelCode.equals("E62")) {
                    actPack = new ResourcePack("/act_E62.b");
                } else {
                    actPack = new ResourcePack("/act.b");
                }
            }
            passAnim.loadWith("/pass.a", actPack);
            actPack = null;
        }
        try {
            // With no lives left the revive prompt takes over: state stays 0 and the hero is not
            // rebuilt.
            if (lives <= 0) {
                gameOver = true;
                return;
            }
            if (screenWidth > 176) {
                passAnim.frameIndex = 0;
                passAnim.setSequence(2);
            }
            graceTimer = 20;
            state = 8;
            hero.initHero(changeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========= 静态工具方法 =========

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        // Draws a nine-piece frame: the centre tile repeated over the area inset by 5 pixels, the
        // top and bottom edges repeated across, the side edges repeated down, and then the four
        // corners. Each repeat loop draws one tile past the area and relies on the clip. Example:
        // a frame 100 pixels wide with 10-pixel tiles draws 11 columns.
        g.setClip(x + 5, y + 5, w - 10, h - 10);
        int tileW = frameTiles[0].getWidth();
        int tileH = frameTiles[0].getHeight();
        for (int col = 0; col < w / tileW + 1; col++) {
            for (int row = 0; row < h / tileH + 1; row++) {
                g.drawImage(frameTiles[4], x + col * frameTiles[0].getWidth(), y + row * frameTiles[0].getHeight(), 20);
            }
        }

        g.setClip(x - 3, y, w - 4, h);
        for (int col = 0; col < w / tileW + 1; col++) {
            g.drawImage(frameTiles[1], x + tileW * col + 4, y, 0);
            g.drawImage(frameTiles[7], x + tileW * col + 4, y + h - tileW, 0);
        }

        g.setClip(x, y + 3, w, h - 6);
        for (int col = 0; col < h / tileW + 1; col++) {
            g.drawImage(frameTiles[3], x, y + tileW * col, 0);
            g.drawImage(frameTiles[5], x + w - tileW, y + tileW * col, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        // Corners go on last with the full-screen clip, so they sit on top of the edge ends. The
        // method leaves the colour set to 16777215.
        g.drawImage(frameTiles[0], x, y, 0);
        g.drawImage(frameTiles[2], x + w - tileW, y, 0);
        g.drawImage(frameTiles[6], x, y + h - tileW, 0);
        g.drawImage(frameTiles[8], x + w - tileW, y + h - tileW, 0);
        g.setColor(16777215);
    }

    /**
     * Cuts source into pieces of the given size in row order, so piece i comes from column i %
     * cols and row i / cols. Pixels left over past whole pieces are ignored, and a null source
     * returns null. Example: a 30 by 30 image cut into 10 by 10 pieces gives nine, with piece 4
     * taken from (10, 10).
     */
    private static Image[] splitImage(Image source, int pieceWidth, int pieceHeight) {
        if (source == null) {
            return null;
        }
        int cols = source.getWidth() / pieceWidth;
        int rows = source.getHeight() / pieceHeight;
        Image[] pieces = new Image[cols * rows];

        for (int idx = 0; idx < cols * rows; idx++) {
            pieces[idx] = Image.createImage(source, (idx % cols) * pieceWidth, (idx / cols) * pieceHeight, pieceWidth, pieceHeight, 0);
        }

        return pieces;
    }
}
