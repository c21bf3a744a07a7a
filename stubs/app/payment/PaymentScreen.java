/*
 * Stand-in for the SMS billing SDK (app.payment), a billing service that is not rebuilt here. It
 * shows what would be bought and always answers unpaid: confirm and back both report
 * onPurchaseResult(false) and hand the display back to the game canvas. No payment is ever made.
 */
package app.payment;

import Main.GameScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class PaymentScreen extends Form implements CommandListener {
    private final Display display;
    private final Displayable canvas;
    private GameScreen listener;

    public PaymentScreen(MIDlet midlet, Displayable canvas, String appId, String channelId, String feeCode,
            String extra, int price, String title, String text, String serviceNumber) {
        super(title);
        this.display = Display.getDisplay(midlet);
        this.canvas = canvas;
        append(text);
        append("\n" + price + "元");
        addCommand(new Command("确定", Command.OK, 1));
        addCommand(new Command("返回", Command.BACK, 1));
        setCommandListener(this);
    }

    public void setListener(GameScreen listener) {
        this.listener = listener;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (listener != null) {
            listener.onPurchaseResult(false);
        }
        display.setCurrent(canvas);
    }
}
