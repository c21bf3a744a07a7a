/*
 * Runs the game on a full-screen canvas with its own thread. Construction records the screen size
 * in GameUtil, raises the height to a minimum for some sizes, creates the shared GameScreen in
 * syMid.game and starts run. run updates and repaints about every 80 ms. Painting and pointer
 * presses go to the menu scene while GameUtil.state is negative and to the GameScreen otherwise;
 * key events and pointer releases always go to the GameScreen. The loop ends once
 * GameScreen.channelRequested is set.
 */
package Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements Runnable {
    private Thread gameThread;

    public GameCanvas(syMid midlet) {
        setFullScreenMode(true);
        // 设置游戏屏幕的宽度和高度
        GameUtil.screenWidth = getWidth();
        GameUtil.screenHeight = getHeight();

        int ss = 0;
        // The stored height is only ever raised, never lowered. Heights 161 to 207 become at least
        // 205, heights 129 to 150 at least 149, and heights under 127 at least 116. A 176x144
        // screen is treated as 208 high, and other heights stay as reported. The stored height can
        // thus exceed the real canvas; for example, 180 becomes 205.
        if (GameUtil.screenWidth == 176 && GameUtil.screenHeight == 144) {
            ss = 208;
        } else if (GameUtil.screenHeight > 160 && GameUtil.screenHeight < 208) {
            ss = 205;
        } else if (GameUtil.screenHeight > 128 && GameUtil.screenHeight <= 150) {
            ss = 149;
        } else if (GameUtil.screenHeight < 127) {
            ss = 116;
        }
        if (GameUtil.screenHeight < ss) {
            GameUtil.screenHeight = ss;
        }
        // syMid.game must exist before the thread starts, because run and every event handler use
        // it.
        syMid.game = new GameScreen();
        gameThread = new Thread(this);
        this.gameThread.start();
    }

    protected final void paint(Graphics graphics) {
        Graphics g = graphics;
        GameScreen gs = syMid.game;
        g.setFont(GameUtil.font);

        // state is a byte; any negative value selects the menu scene.
        if (GameUtil.state < 0) { // 状态小于0 绘制菜单界面
            gs.scene.render(g);
        } else
            gs.render(g);
    }

    public final void keyPressed(int keyCode) {
        syMid.game.onKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        syMid.game.onKeyReleased(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        if (GameUtil.state < 0) {
            MenuScreen scene = syMid.game.scene;
            int y2 = y;
            int x2 = x;

            MenuScreen ms = scene;
            // 根据菜单状态把触点位置换算成按键编号
            int key = 5;
            switch (MenuScreen.screenState) {

                // The top half sends 1, and the band between the middle and a bottom strip as tall
                // as shopIcon sends 2. The bottom strip sends 6 on its left half and 7 on its
                // right. With height 208 and a 20-pixel icon, y 100 gives 1 and y 150 gives 2; y
                // 200 at x 30 on a 176-wide screen gives 6. GameUtil.game must be set here,
                // because shopIcon is read through it.
                case -11:
                    if (y2 < GameUtil.screenHeight / 2) {
                        key = 1;
                    } else if (y2 > GameUtil.screenHeight / 2
                            && y2 < GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight()) {
                        key = 2;
                    } else if (y2 > GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight() && x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else if (y2 > GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight() && x2 > GameUtil.screenWidth / 2) {
                        key = 7;
                    }
                    break;
                // Same regions and keys as state -11.
                case -9:
                    if (y2 < GameUtil.screenHeight / 2) {
                        key = 1;
                    } else if (y2 > GameUtil.screenHeight / 2
                            && y2 < GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight()) {
                        key = 2;
                    } else if (y2 > GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight() && x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else if (y2 > GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight() && x2 > GameUtil.screenWidth / 2) {
                        key = 7;
                    }
                    break;
                // Same regions and keys as state -11.
                case -8:
                    if (y2 < GameUtil.screenHeight / 2) {
                        key = 1;
                    } else if (y2 > GameUtil.screenHeight / 2
                            && y2 < GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight()) {
                        key = 2;
                    } else if (y2 > GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight() && x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else if (y2 > GameUtil.screenHeight - GameUtil.game.shopIcon.getHeight() && x2 > GameUtil.screenWidth / 2) {
                        key = 7;
                    }
                    break;
                // The top half sends 1; below it, touches left of shopIcon's width send 2 and the
                // rest send 7.
                case -6:
                    if (y2 < GameUtil.screenHeight / 2) {
                        key = 1;
                    } else if (x2 < GameUtil.game.shopIcon.getWidth()) {
                        key = 2;
                    } else {
                        key = 7;
                    }
                    break;
                // Same mapping as state -6.
                case -5:
                    if (y2 < GameUtil.screenHeight / 2) {
                        key = 1;
                    } else if (x2 < GameUtil.game.shopIcon.getWidth()) {
                        key = 2;
                    } else {
                        key = 7;
                    }
                    break;
                // The left third sends 1, the right third sends 2, and the middle stays 5. On a
                // 176-wide screen the thirds split at 58 and 116, so x 120 gives 2.
                case -4:
                    if (x2 < GameUtil.screenWidth / 3) {
                        key = 1;
                    } else if (x2 > (GameUtil.screenWidth / 3) << 1) {
                        key = 2;
                    }
                    break;
                // The left half sends 6 and the rest 7; states -111 to -114 below do the same.
                case -15:
                    if (x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else {
                        key = 7;
                    }
                    break;
                case -114:
                    if (x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else {
                        key = 7;
                    }
                    break;
                case -113:
                    if (x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else {
                        key = 7;
                    }
                    break;
                case -112:
                    if (x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else {
                        key = 7;
                    }
                    break;
                case -111:
                    if (x2 < GameUtil.screenWidth / 2) {
                        key = 6;
                    } else {
                        key = 7;
                    }
                    break;
            }
            ms.handleKey(key);
        } else {
            // Outside menus, the raw coordinates go to the GameScreen unchanged.
            syMid.game.onPointerPressed(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        syMid.game.onPointerReleased(x, y);
    }

    /**
     * Each pass updates, repaints and waits. serviceRepaints blocks until the pending paint has
     * run, so each frame is drawn before the next update starts.
     */
    public final void run() {
        while (true) {
            final long startTime = System.currentTimeMillis();
            syMid.game.update();
            repaint();
            serviceRepaints();
            // Once channelRequested is set, one of two fixed links is opened depending on
            // channelCode, then the app ends and the loop stops.
            if (GameScreen.channelRequested) {
                if (AppConfig.channelCode.equals("L7") ||
                        AppConfig.channelCode.equals("L6") ||
                        AppConfig.channelCode.equals("E398") ||
                        AppConfig.channelCode.equals("N6101") ||
                        AppConfig.channelCode.equals("K506C") ||
                        AppConfig.channelCode.equals("E258")) {
                    syMid.instance.openUrl("http://games.vendor.example/gamecms/go/jpgd");
                } else {
                    syMid.instance.openUrl("http://link.carrier.example/gcomm1/portal/spchannel.do?url=http://shop.carrier.example/wap/s.do?j=3channel");
                }
                // destroyApp is empty in syMid, so notifyDestroyed is what ends the MIDlet; break
                // stops this thread.
                syMid.instance.destroyApp(true);
                syMid.instance.notifyDestroyed();
                break;
            }
            // Busy-waits with yield until 80 ms have passed since the frame began, giving about 12
            // frames a second. A frame that already took longer starts the next one at once.
            while (System.currentTimeMillis() - startTime < 80L) {
                Thread.yield();
            }
        }
    }

    /**
     * Does nothing, so the game thread keeps running while the canvas is hidden.
     */
    public final void hideNotify() {
    }
}
