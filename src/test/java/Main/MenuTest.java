/*
 * Tests the main menu (screen -4) and the pages reached from it, reading MenuScreen and GameUtil
 * statics and fields of the current menu object. The cursor runs over rows 0 to 4 but skips row 1
 * in both directions, and UP and DOWN wrap at the ends. Help scrolls only while a direction key is
 * held; About opens on the left soft key and returns with the cursor reset to 0; row 4 asks for
 * confirmation before the MIDlet ends. The last test samples the menu's bubbles and fish to check
 * that some appear and that their number stays under a ceiling.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 to 5: the main menu rows, the help and about pages, the exit prompt, and the menu's bubbles and fish. */
public class MenuTest {

    private static int cursor(Suite s) throws Exception {
        return s.num("MenuScreen", "mainMenuCursor");
    }

    @Test
    public void upAndDownMoveTheRowAndSkipRowOne() throws Exception {
        Suite s = Suite.start(240, 320);
        s.awaitMainMenu();
        assertEquals(0, cursor(s));
        s.key(Suite.DOWN);
        // Row 1 is skipped: DOWN from row 0 lands on 2, and the two UPs below go from 3 to 2 and
        // from 2 to 0.
        assertEquals(2, cursor(s));
        s.key(Suite.DOWN);
        assertEquals(3, cursor(s));
        s.key(Suite.UP);
        s.key(Suite.UP);
        assertEquals(0, cursor(s));
        // UP from row 0 wraps to row 4, and DOWN from row 4 goes back to 0.
        s.key(Suite.UP);
        assertEquals(4, cursor(s));
        s.key(Suite.DOWN);
        assertEquals(0, cursor(s));
        // Key 8 moves the cursor just as DOWN does.
        s.key('8');
        assertEquals(2, cursor(s));
    }

    @Test
    public void helpScrollsWhileHeldAndReturns() throws Exception {
        Suite s = Suite.start(240, 320);
        s.awaitMainMenu();
        // Row 2 opens the help page, screen -6.
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        assertEquals(-6, s.screen());
        Object menu = s.menu();
        // Holding DOWN for four frames scrolls the page, and the offset goes negative as the page
        // moves up.
        s.press(Suite.DOWN);
        Suite.frames(4);
        s.release(Suite.DOWN);
        Suite.frames(2);
        int stopped = s.numOf(menu, "scrollOffset");
        assertTrue("scrolled up the page: " + stopped, stopped < 0);
        // Once DOWN is released, the offset stays where it stopped.
        Suite.frames(4);
        assertEquals(stopped, s.numOf(menu, "scrollOffset"));
        // Holding UP scrolls the other way and raises the offset.
        s.press(Suite.UP);
        Suite.frames(2);
        s.release(Suite.UP);
        Suite.frames(2);
        assertTrue(s.numOf(menu, "scrollOffset") > stopped);
        s.key(Suite.SOFT_RIGHT);
        assertEquals(-4, s.screen());
    }

    @Test
    public void aboutShowsTheConfiguredTextAndReturns() throws Exception {
        Suite s = Suite.start(240, 320);
        s.awaitMainMenu();
        s.key(Suite.UP);
        s.key(Suite.UP);
        assertEquals(3, cursor(s));
        s.key(Suite.SOFT_LEFT);
        assertEquals(-5, s.screen());
        // The about text comes from AppConfig.serverUrl, which has to begin with the heading line
        // shown in the test.
        assertTrue((String) s.get("AppConfig", "serverUrl"), ((String) s.get("AppConfig", "serverUrl")).startsWith("关于\n"));
        s.key(Suite.SOFT_RIGHT);
        assertEquals(-4, s.screen());
        assertEquals(0, cursor(s));
    }

    @Test
    public void exitAsksFirstThenEndsTheMidlet() throws Exception {
        Suite s = Suite.start(240, 320);
        s.awaitMainMenu();
        s.key(Suite.UP);
        s.key(Suite.FIRE);
        assertEquals(-15, s.screen());
        s.key(Suite.SOFT_RIGHT);
        assertEquals(-4, s.screen());
        // The running MIDlet is kept so that its end can be told apart through MicroEmulator's
        // MIDletBridge.
        Object midlet = s.get("syMid", "instance");
        assertEquals(midlet, MIDletBridge.getCurrentMIDlet());
        // The cursor is still on row 4: FIRE opens the exit prompt again and the second FIRE
        // confirms it.
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void bubblesAndFishComeAtTheirCadenceAndStayBounded() throws Exception {
        Suite s = Suite.start(240, 320);
        s.awaitMainMenu();
        Object menu = s.menu();
        int before = s.num("GameUtil", "menuTick");
        int most = 0;
        // Forty samples, two frames apart, each adding bubbleList to particleList (which may be
        // null) and keeping the largest total.
        for (int i = 0; i < 40; i++) {
            Suite.frames(2);
            Vector<?> fish = (Vector<?>) s.of(menu, "particleList");
            most = Math.max(most, ((Vector<?>) s.of(menu, "bubbleList")).size() + (fish == null ? 0 : fish.size()));
        }
        // Eighty frames pass in the loop, so menuTick must have grown by more than 40.
        assertTrue("the menu frame counter runs", s.num("GameUtil", "menuTick") > before + 40);
        assertTrue("bubbles and fish on screen: " + most, most > 0 && most < 120);
    }
}
