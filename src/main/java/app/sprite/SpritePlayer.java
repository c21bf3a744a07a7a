/*
 * Loads a binary animation description, from a resource pack or from class resources, into images,
 * source rectangles, grouped frame sequences and multi-piece actions, then plays and draws it. A
 * load method must run first: it parses the data, then initAction selects group 0 and action 0.
 * Each paintAnimation call draws the current sequence entry through drawAction and advances a
 * per-tick timer, while setGroup and setSequence choose what plays. Image and data lookups go
 * through static 40-slot caches shared by every player, which clearCaches replaces. hitTest reads
 * the action that drawAction last selected.
 */
package app.sprite;

import Main.AppConfig;
import Main.GameScreen;
import Main.GameUtil;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpritePlayer extends GameUtil {
    /**
     * Next free slots in the static image and data caches; they grow only while cacheEnabled is 0.
     */
    private static byte imageCount;
    private static byte dataCount;

    /** 图片策略*/
    private static String[] imageNames = new String[40];
    private static Image[] imageCache = new Image[40];

    /** 数据策略*/
    private static byte[][] dataCache = new byte[40][];
    /**
     * Name for each dataCache slot; a lookup matches a slot only when its data is non-null.
     */
    private static String[] dataNames = new String[40];

    // 文件以及数组
    private Image[] images;
    /**
     * Indexed first by image index, then by rectangle index within that image.
     */
    private Rect[][] rects;
    /**
     * Groups read from the data; each holds sequences of encoded frame entries.
     */
    private TrackSet[] groups;
    private Action[] actions;

    /** 这个文件中使用的图片数*/
    private short imageTotal;
    // 当前动作的当前序列
    private TrackSet currentGroup;
    private Track currentSeq;

    /**
     * Action chosen by the last drawAction call; hitTest and the body size getters read it, so
     * they reflect what was last drawn.
     */
    private Action currentAction;
    private byte seqIndex = 0;
    /**
     * Calls spent on the current entry, compared with the entry's delay to decide when to advance.
     */
    private byte frameTimer = 0;

    /** 帧*/
    public int frameIndex;
    private int frameTick = 0;

    private static boolean loadedFlag = false;

    private static boolean pauseFlag = false;

    /** 坐标*/
    public int x;
    public int y;

    /** 绘制的方法*/
    private static boolean directDraw = false;

    /** 上一帧*/
    private int lastFrame = 0;
    /** 是否结束*/
    private boolean animEnded = false;

    /**
     * Put before a name read from class resources instead of a pack, so "/a.png" becomes
     * "/bys/a.png".
     */
    private static String resourcePrefix = "/bys";
    /**
     * The caches store entries only when this is 0; each load entry point sets it to 1.
     */
    private static byte cacheEnabled = 1;

    /** 是否推进帧*/
    private boolean looping = true;

    /** 不为0时不推进帧*/
    private int holdTicks;
    /**
     * Like holdTicks, advancing waits until this reaches 0; paintAnimation counts both down by one
     * per call.
     */
    private int waitTicks;

    /** 使用资源包初始化动画*/
    public final void loadWith(String str, ResourcePack pack) {
        load(str, pack, true);
        initAction();
    }

    public final void loadNoCache(String str, ResourcePack pack) {
        cacheEnabled = 1;
        load(str, pack, true);
        initAction();
    }

    public final void loadDefault(String str) {

        //如果为空就创建一个
        cacheEnabled = 1;
        // Chooses the pack file by screen width (240 and up, 176 to 239, below 176) and, at 240
        // and up, by channel code.
        if (GameScreen.actPack == null) {
            if (screenWidth >= 240) {
                if (AppConfig.channelCode.equals("N97"))
                    GameScreen.actPack = new ResourcePack("/act_N97.b");
                else if (AppConfig.channelCode.equals("E62"))
                    GameScreen.actPack = new ResourcePack("/act_E62.b");
                else
                    GameScreen.actPack = new ResourcePack("/act.b");
            } else if (screenWidth >= 176 && screenWidth < 240)
                GameScreen.actPack = new ResourcePack("/act_176.b");
            else
                GameScreen.actPack = new ResourcePack("/act_128.b");
        }
        //主要加载包
        load(str, GameScreen.actPack, true);
        // Clearing the shared pack after parsing means the next loadDefault call builds it and
        // reads the pack file again.
        GameScreen.actPack = null;
        initAction();
    }


    /**
     * Must follow a load: with no groups setGroup does nothing, and a missing or empty actions
     * array is swallowed, leaving currentAction null.
     */
    private void initAction() {
        setGroup(0);
        try {
            currentAction = this.actions[0];
        } catch (Exception ignored) {

        }
    }

    public static void setDirectDraw(boolean on) {
        directDraw = on;
    }

    public final void setLooping(boolean on) {
        looping = on;
    }

    public final boolean isEnded() {
        return animEnded;
    }

    //画动画
    public final void paintAnimation(Graphics g, int x, int y) {

        if (lastFrame != frameIndex) {
            lastFrame = frameIndex;
        }
        if (currentSeq != null) {
            /*
             * 容错处理
             */
            if (frameIndex > currentSeq.frameIndices.length - 1 || frameIndex < 0) {
                // An index out of range, e.g. after a sequence switch or after stepping past the
                // last entry, restarts the sequence at 0; this is how a finished sequence loops.
                frameIndex = 0;
            }
            // Each entry packs two values: entry/100 is the action to draw and entry%10 is the
            // delay, so 305 draws action 3 and advances once the timer reaches 5.
            drawAction(g, currentSeq.frameIndices[frameIndex] / 100, x, y);
            // 推进帧计时
            if (looping) {
                animEnded = false;
                // Advancing needs the timer to reach the delay and both holdTicks and waitTicks to
                // be 0; after an advance the timer restarts at 1, so a later entry with delay 2 is
                // drawn on 2 calls.
                if ((frameTimer >= currentSeq.frameIndices[frameIndex] % 10 && holdTicks == 0 && waitTicks == 0)) {
                    frameTimer = 0;
                    frameIndex++;
                    // Set as the index reaches the last entry, before that entry is drawn; the
                    // next looping call sets it back to false.
                    if (frameIndex == currentSeq.frameIndices.length - 1) {
                        animEnded = true;
                    }
                }
                frameTimer++;
            }
        }
        // Both counters drop by one per call, even when not looping or with no sequence, and stop
        // at 0.
        holdTicks--;
        waitTicks--;
        if (holdTicks < 0) {
            holdTicks = 0;
        }
        if (waitTicks < 0) {
            waitTicks = 0;
        }
    }

    /**
     * Requires a selected sequence, since its length is read.
     */
    public final void resetFrameIndex(int n) {
        frameIndex = 0;
        if (frameIndex > this.currentSeq.frameIndices.length - 1) {
            frameIndex = 0;
        }
    }
    //画判断出来的动画
    public final void drawAction(Graphics graphics, int actionIndex, int baseX, int baseY) {
        // Stores the drawn action as currentAction, which hitTest and the body size getters read
        // afterwards.
        this.currentAction = this.actions[actionIndex];
        if ((this.currentAction == null) || (this.images == null)) {
            return;
        }
        // Pieces are drawn in order, so later pieces paint over earlier ones.
        for (short pixID = 0; pixID < this.currentAction.frameCount; pixID = (short) (pixID + 1)) {
            short pngID = this.currentAction.imageIndex[pixID]; //图片索引中取
            short rectID = this.currentAction.rectIndex[pixID]; //矩形索引中取
            byte transform = this.currentAction.transform[pixID]; //转换中取
            int x = baseX + this.currentAction.offsetX[pixID]; //偏移X值
            int y = baseY + this.currentAction.offsetY[pixID]; //偏移y值
            // rectID indexes within the rectangle list of image pngID.
            Rect rect = this.rects[pngID][rectID];
            try {
                Image image = this.images[pngID];
                int srcX = rect.srcX;
                int srcY = rect.srcY;
                int width = rect.width; //宽度
                int height = rect.height; //高度
                // Skips a piece whose image is missing, whose rectangle fails this check against
                // the image size, or whose origin is negative.
                if (image == null || width - srcX > image.getWidth() || height - srcY > image.getHeight() || srcX < 0 || srcY < 0) {
                    continue;
                }
                // Transforms 4 to 7 include a quarter turn in the MIDP Sprite numbering, so the
                // drawn area is height wide and width tall and the clip swaps the two.
                if (transform < 4) {
                    graphics.setClip(x, y, width, height);
                    graphics.clipRect(x, y, width, height);
                } else {
                    graphics.setClip(x, y, height, width);
                    graphics.clipRect(x, y, height, width);
                }
                // drawRegion copies only the source rectangle; the DirectGraphics path draws the
                // whole image shifted so the rectangle lands at x,y and relies on the clip to hide
                // the rest.
                if (!directDraw) {
                    graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0); //DrawImage的重要函数/为所有动作的基础
                } else {
                    DirectGraphics dr = DirectUtils.getDirectGraphics(graphics);
                    // Each case maps the MIDP transform to a Nokia manipulation value (8192
                    // horizontal flip, 16384 vertical flip, plus rotation degrees) and shifts the
                    // image so the transformed rectangle still starts at x,y. Case 2 example:
                    // image width 100, srcX 10, width 20 puts the mirrored rectangle at column 70,
                    // so the image is drawn at x-70.
                    switch (transform) {
                        case 0:
                            dr.drawImage(image, x - srcX, y - srcY, 0, 0);
                            break;
                        case 1:
                            dr.drawImage(image, x - srcX, y - (image.getHeight() - height - srcY), 0, 16384);
                            break;
                        case 2:
                            dr.drawImage(image, x - (image.getWidth() - width - srcX), y - srcY, 0, 8192);
                            break;
                        case 3:
                            dr.drawImage(image, x - (image.getWidth() - width - srcX), y - (image.getHeight() - height - srcY), 0, 180);
                            break;
                        case 4:
                            dr.drawImage(image, x - srcY, y - srcX, 0, 8462);
                            break;
                        case 5:
                            dr.drawImage(image, x - (image.getHeight() - height - srcY), y - srcX, 0, 270);
                            break;
                        case 6:
                            dr.drawImage(image, x - srcY, y - (image.getWidth() - width - srcX), 0, 90);
                            break;
                        case 7:
                            dr.drawImage(image, x - (image.getHeight() - height - srcY), y - (image.getWidth() - width - srcX), 0, 8282);
                            break;
                        default:
                            dr.drawImage(image, x - srcX, y - srcY, 0, 0);
                    }
                }
                // Resets the clip to a fixed 400 by 400 area after each piece.
                graphics.setClip(0, 0, 400, 400);
            } catch (Exception e) {
                System.out.println("pngID====>>" + pngID);
                System.out.println("rectID====>>" + rectID);
            }
        }
    }

    //获得第一个动作中某一块的坐标

    public final int[] getFramePosition(int unused, int pieceIndex) {
        int[] position = new int[2];
        position[0] = (this.x + this.actions[0].offsetX[pieceIndex]);
        position[1] = (this.y + this.actions[0].offsetY[pieceIndex]);
        return position;
    }
    //设置Group
    public final void setGroup(int groupIndex) {
        // Does nothing before groups are loaded. The index is clamped, e.g. 7 with 3 groups picks
        // group 2, and the current sequence index is reapplied to the new group and clamped to its
        // size.
        if (this.groups == null) {
            return;
        }
        if (groupIndex > this.groups.length - 1) {
            groupIndex = this.groups.length - 1;
        }
        if (groupIndex < 0) {
            groupIndex = 0;
        }
        this.currentGroup = this.groups[groupIndex];
        setSequence(this.seqIndex);
    }
    //设置Group和序列
    public final void setGroupAndSeq(int groupIndex, int sequenceIndex) {
        // setGroup first reselects the old sequence index in the new group; setSequence then
        // replaces it.
        setGroup(groupIndex);
        setSequence(sequenceIndex);
    }
    //获得当前序列的索引
    public final int getSequenceIndex() {
        return this.seqIndex;
    }

    public final void setSequence(int sequenceIndex) {
        // Clamps into the group's sequences, so -1 picks 0; a group must already be set.
        // frameIndex and the timer are left as they are.
        if (sequenceIndex > this.currentGroup.sequences.length - 1) {
            sequenceIndex = this.currentGroup.sequences.length - 1;
        }
        if (sequenceIndex < 0) {
            sequenceIndex = 0;
        }
        this.seqIndex = (byte) sequenceIndex;
        this.currentSeq = this.currentGroup.sequences[this.seqIndex];
    }

    /**
     * Tests only this player's attack box against the other's body box, using x and y
     * as origins.
     */
    public final boolean hitTest(SpritePlayer other) {
        if ((other == null) || (other.currentAction == null) || (this.currentAction == null)) {
            return false;
        }
        if (this.currentAction.hasAttackBox) {
            int curBoxRangeX = this.x + this.currentAction.attackBox.srcX;
            int curBoxRangeY = this.y + this.currentAction.attackBox.srcY;
            int curBoxRangeW = this.currentAction.attackBox.width;
            int curBoxRangeH = this.currentAction.attackBox.height;
            int entryBoxRangeX = other.x + other.currentAction.bodyBox.srcX;
            int entryBoxRangeY = other.y + other.currentAction.bodyBox.srcY;
            int entryBoxRangeW = other.currentAction.bodyBox.width;
            int entryBoxRangeH = other.currentAction.bodyBox.height;
            // Edges are inclusive: an attack box spanning x 0 to 10 and a body box starting at x
            // 10 count as touching.
            if ((entryBoxRangeY + entryBoxRangeH >= curBoxRangeY) && (entryBoxRangeY <= curBoxRangeY + curBoxRangeH) && (entryBoxRangeX + entryBoxRangeW >= curBoxRangeX) && (entryBoxRangeX <= curBoxRangeX + curBoxRangeW)) {
                return true;
            }
        }
        return false;
    }

    //清空所有数据
    public static void clearCaches() {
        // Fresh 40-slot arrays with counts at 0 mean later loads read data and images again; old
        // dataNames entries stay but match nothing, because lookups need a non-null dataCache
        // slot.
        imageNames = null;
        imageCache = null;
        dataCache = null;
        System.gc();
        imageNames = new String[40];
        imageCache = new Image[40];
        dataCache = new byte[40][];
        imageCount = 0;
        dataCount = 0;
    }


    //加载byte策略,缓存
    private static byte[] loadBytesCached(String name, ResourcePack pack) {
        try {
            //检索数据
            for (int i = 0; i < dataCache.length; i++) {
                if ((dataCache[i] != null) && (name.compareTo(dataNames[i]) == 0)) {
                    return dataCache[i];
                }
            }
            byte[] data = null;

            // Tries the pack first, then class resources under resourcePrefix.
            if (pack != null) {
                data = pack.getBytes(name);
            }
            if (data == null) {
                data = readResource(resourcePrefix + name);
            }
            if (data != null) {
                // Slots fill in order, and dataCount counts them.
                if (cacheEnabled == 0) {
                    dataCache[dataCount] = data;
                    dataNames[dataCount] = name;
                    dataCount = (byte) (dataCount + 1);
                }
                // Prints a notice once the count reaches the 40-slot capacity.
                if (dataCount >= 40) {
                    System.out.println("当前地图npc的数量种类已经上线了40");
                }
                return data; //取出数据
            } else {
                return null;
            }
        } catch (Exception e) {
            System.out.println(name + "--里的数据有问题");
            e.printStackTrace();
        }
        return null;
    }

    //加载文件
    private static byte[] readResource(String path) {
        try {
            // Reads the stream once only to count bytes, then opens it again to fill an array of
            // exactly that size; a missing resource ends in the catch and gives null.
            InputStream input = "o".getClass().getResourceAsStream(path);
            int i = 0;
            while (input.read() != -1) {
                i++;
            }
            byte[] data = new byte[i];
            input.close();
            input = "o".getClass().getResourceAsStream(path);
            new DataInputStream(input).readFully(data);
            input.close();
            return data;
        } catch (Exception e) {
            System.out.println(path + "有问题(act)");
        }
        return null;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Body box of the action last selected; one must have been set, or this throws.
     */
    public final int getBodyWidth() {
        return this.currentAction.bodyBox.width;
    }

    public final int getBodyHeight() {
        return this.currentAction.bodyBox.height;
    }

    //加载图片策略,缓存
    private static Image loadImageCached(String name, ResourcePack pack) {
        //检索数据
        for (int i = 0; i < imageCount; i++) {
            if (name.compareTo(imageNames[i]) == 0) {
                return imageCache[i];
            }
        }
        // The name goes into slot imageCount before loading, but the count advances only when the
        // image is stored, so the next load overwrites an uncached name.
        imageNames[imageCount] = name;
        Image image = null;
        // Pack first, then class resources under resourcePrefix; if both fail, null is returned,
        // and drawAction skips pieces with a null image.
        if (pack != null) {
            image = pack.getImage(name);
        }
        if (image == null) {
            try {
                image = Image.createImage(resourcePrefix + name);
            } catch (Exception e) {
                System.out.println(resourcePrefix + name + ":有问题(图片)");
            }
        }
        if (cacheEnabled == 0) {
            imageCache[imageCount] = image;
            imageCount = (byte) (imageCount + 1);
        }
        return image;
    }

    //导入帧文件
    private void load(String name, ResourcePack pack, boolean unused) {
        // Big-endian layout: short image count and that many UTF names; short group count, then
        // per group a short sequence count, and per sequence a short entry count and its entries;
        // per image a short rectangle count and its rectangles; short action count, then per
        // action its pieces, an attack-box flag with an optional box, and the body box.
        byte[] data = loadBytesCached(name, pack);
        if (data != null) {
            try {
                ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(byteInput);
                this.imageTotal = input.readShort();
                this.images = new Image[this.imageTotal];
                int i = 0;
                //读取   /string 导入图片
                while (i < this.images.length) {
                    // Names are stored without the leading slash; adding it lets both ResourcePack
                    // and class-resource lookups match.
                    String str = "/" + input.readUTF();
                    if (this.images[i] == null) {
                        this.images[i] = loadImageCached(str, pack);
                    }
                    i++;
                }
                int groupCount = input.readShort();
                this.groups = new TrackSet[groupCount];
                int groupIdx = 0;
                while (groupIdx < groupCount) {
                    int seqCount = input.readShort();
                    this.groups[groupIdx] = new TrackSet();
                    this.groups[groupIdx].sequences = new Track[seqCount];
                    int seqIdx = 0;
                    while (seqIdx < seqCount) {
                        int frameCount = input.readShort();
                        this.groups[groupIdx].sequences[seqIdx] = new Track(frameCount);
                        Track track = this.groups[groupIdx].sequences[seqIdx];
                        int frameIdx = 0;
                        while (frameIdx < track.frameIndices.length) {
                            track.frameIndices[frameIdx] = input.readShort();
                            frameIdx++;
                        }
                        seqIdx++;
                    }
                    groupIdx++;
                }
                int[] rectCounts = new int[this.imageTotal];
                this.rects = new Rect[this.imageTotal][];
                int imageIdx = 0;
                while (imageIdx < this.imageTotal) {
                    //读取矩形
                    rectCounts[imageIdx] = input.readShort();
                    this.rects[imageIdx] = new Rect[rectCounts[imageIdx]];
                    int rectIdx = 0;
                    while (rectIdx < rectCounts[imageIdx]) {
                        this.rects[imageIdx][rectIdx] = new Rect();
                        // One int packs three fields in decimal groups: 48032016 gives srcX 16,
                        // srcY 32 and width 48, so srcX and srcY stay within 0 to 999; height
                        // follows as a separate short.
                        int packed = input.readInt();
                        this.rects[imageIdx][rectIdx].srcX = (short) (packed % 1000);
                        this.rects[imageIdx][rectIdx].srcY = (short) (packed / 1000 % 1000);
                        this.rects[imageIdx][rectIdx].width = (short) (packed / 1000000);
                        this.rects[imageIdx][rectIdx].height = input.readShort();
                        rectIdx++;
                    }
                    imageIdx++;
                }
                int actionCount = input.readShort();
                this.actions = new Action[actionCount];
                int actionIdx = 0;
                while (actionIdx < actionCount) {
                    int pieceCount = input.readShort();
                    this.actions[actionIdx] = new Action(pieceCount);
                    Action action = this.actions[actionIdx];
                    int pieceIdx = 0;
                    // Piece record order is x offset, y offset, transform byte, rectangle index,
                    // image index, and reads must follow it.
                    while (pieceIdx < action.frameCount) {
                        action.offsetX[pieceIdx] = input.readShort(); //偏移X值
                        action.offsetY[pieceIdx] = input.readShort(); //偏移Y值
                        action.transform[pieceIdx] = input.readByte(); //导入转换
                        action.rectIndex[pieceIdx] = input.readShort(); //矩阵索引
                        action.imageIndex[pieceIdx] = input.readShort(); //导入图片
                        pieceIdx++;
                    }
                    // The attack box is present only when this flag is true; the body box always
                    // follows.
                    action.hasAttackBox = input.readBoolean();
                    if (action.hasAttackBox) {
                        action.attackBox = new Rect();
                        action.attackBox.srcX = input.readShort();
                        action.attackBox.srcY = input.readShort();
                        action.attackBox.width = input.readShort();
                        action.attackBox.height = input.readShort();
                    }
                    action.bodyBox.srcX = input.readShort();
                    action.bodyBox.srcY = input.readShort();
                    action.bodyBox.width = input.readShort();
                    action.bodyBox.height = input.readShort();
                    actionIdx++;
                }
                input.close();
                byteInput.close();
            } catch (Exception e) {
                System.out.println(name + "动作文件有问题");
            }
        } else {
            System.out.println(name + "找不到文件");
        }
    }
}
