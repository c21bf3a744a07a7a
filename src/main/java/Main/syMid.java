/*
 * Starts the game as a MIDlet. Construction stores the instance for static access and builds the
 * canvas, which starts the game thread, and startApp shows that canvas. openUrl hands a link to
 * the platform and prints whether the app must exit first.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet 生命周期入口，创建画布并负责打开外部链接。
 */
public class syMid extends MIDlet {
    public static GameScreen game; /* 游戏屏幕对象 */
    public static GameCanvas canvas; /* 画布对象 */
    public static Display display;

    public static syMid instance; /* MIDlet类本身 */

    // 保存当前实例并创建画布
    public syMid() {
        instance = this;
        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void openUrl(String url) {
        try {
            System.out.println(platformRequest(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
