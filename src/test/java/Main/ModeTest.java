/*
 * Checks mode select (screen -8), the level list (screen -9) and how a choice leads into play.
 * openModeSelect is the shared way in for the other test classes: FIRE on row 0 of the main menu.
 * Modes 1 and 2 stay locked until reviveGranted is set, and the level list opens at the mode's
 * saved progress and never goes past it. arrowRow renders the menu into an offscreen image and
 * scans it for the first pure yellow pixel, which locates the selection arrows.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 6: mode select, the activation prompt of the locked modes, and the level list bounded by progress. */
public class ModeTest {

    static void openModeSelect(Suite s) throws Exception {
        s.awaitMainMenu();
        // FIRE with the cursor on row 0 of the main menu opens mode select.
        s.key(Suite.FIRE);
        assertEquals(-8, s.screen());
    }

    private static int mode(Suite s) throws Exception {
        return s.num("GameUtil", "gameMode");
    }

    /** The fish of one size class (sizeClass) in play. */
    static int fishOfType(Suite s, int type, int size) throws Exception {
        int n = 0;
        for (Object o : s.objects()) {
            if (s.numOf(o, "typeLabel") == type && s.numOf(o, "sizeClass") == size) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theChosenLevelStartsInTheChosenMode() throws Exception {
        Suite s = Suite.start(240, 320);
        openModeSelect(s);
        // Frames pass with no key pressed, to show the highlighted mode does not drift.
        Suite.frames(5);
        assertEquals("the mode stays put between key presses", 0, mode(s));
        // Three DOWNs from mode 0 come back round to mode 0, so the three modes wrap.
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        assertEquals(0, mode(s));
        // Progress is set while mode select is showing, so FIRE opens the list at level 3.
        s.setOf(s.game(), "progressMode0", 3);
        s.key(Suite.FIRE);
        assertEquals(-9, s.screen());
        assertEquals("the list opens at the saved progress", 3, s.num("GameUtil", "level"));
        // DOWN lowers the level: two presses take it from 3 to 1.
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        assertEquals(1, s.num("GameUtil", "level"));
        s.key(Suite.FIRE);
        s.await("the level", () -> s.state() == 11);
        assertEquals(1, s.num("GameUtil", "level"));
        assertEquals(0, mode(s));
        // firstSpawnCounts entries are compared as typeLabels here: level 1 starts with one small
        // fish of type sizes[1] and none of type sizes[0].
        int[] sizes = (int[]) s.of(s.game(), "firstSpawnCounts");
        assertEquals(1, fishOfType(s, sizes[1], 0));
        assertEquals(0, fishOfType(s, sizes[0], 0));
    }

    @Test
    public void theLevelListRunsUpToTheModesProgress() throws Exception {
        Suite s = Suite.start(240, 320);
        openModeSelect(s);
        s.setOf(s.game(), "progressMode0", 2);
        s.setOf(s.game(), "progressMode2", 5);
        s.setOf(s.game(), "reviveGranted", true);
        s.key(Suite.FIRE);
        // UP cannot pass a progress of 2: four presses leave the level at 2.
        for (int i = 0; i < 4; i++) {
            s.key(Suite.UP);
        }
        assertEquals(2, s.num("GameUtil", "level"));
        s.key(Suite.SOFT_RIGHT);
        assertEquals(-8, s.screen());
        // UP from mode 0 wraps to mode 2, which reviveGranted lets open the list at its progress
        // of 5.
        s.key(Suite.UP);
        assertEquals(2, mode(s));
        s.key(Suite.FIRE);
        assertEquals(-9, s.screen());
        assertEquals(5, s.num("GameUtil", "level"));
        s.key(Suite.UP);
        assertEquals(5, s.num("GameUtil", "level"));
        // Five DOWNs take level 5 down to 0, and one more keeps it at 0, so the list does not
        // wrap.
        for (int i = 0; i < 5; i++) {
            s.key(Suite.DOWN);
        }
        s.key(Suite.DOWN);
        assertEquals(0, s.num("GameUtil", "level"));
        s.key(Suite.FIRE);
        s.await("the challenge", () -> s.state() == 11);
        assertEquals(2, mode(s));
        // The challenge opens with one actor of typeLabel 10 and sizeClass 3.
        assertEquals("a hazard opens the challenge", 1, fishOfType(s, 10, 3));
    }

    /** The top row of the yellow selection arrows in a frame the menu draws. */
    private static int arrowRow(Suite s) throws Exception {
        // The frame is sized to the game's own screen so the scan covers the whole menu.
        int w = s.num("GameUtil", "screenWidth"), h = s.num("GameUtil", "screenHeight");
        Image frame = Image.createImage(w, h);
        s.call(s.menu(), "render", frame.getGraphics());
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            frame.getRGB(row, 0, w, 0, y, w, 1);
            for (int p : row) {
                // Alpha is masked off so that only the colour is compared.
                if ((p & 0xFFFFFF) == 0xFFFF00) {
                    return y;
                }
            }
        }
        // -1 means no yellow pixel was drawn.
        return -1;
    }

    @Test
    public void theNarrowListsArrowsFollowTheChosenLevel() throws Exception {
        // A 128x160 screen gives the narrow list.
        Suite s = Suite.start(128, 160);
        openModeSelect(s);
        s.key(Suite.FIRE);
        assertEquals(-9, s.screen());
        int first = arrowRow(s);
        assertTrue("arrows on the list", first >= 0);
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        assertEquals(2, s.num("GameUtil", "level"));
        // Each level step moves the arrows down by one fontHeight, so two steps move them two font
        // heights.
        assertEquals(first + 2 * s.num("GameUtil", "fontHeight"), arrowRow(s));
    }

    @Test
    public void aLockedModeAsksForActivation() throws Exception {
        Suite s = Suite.start(240, 320);
        openModeSelect(s);
        s.key(Suite.DOWN);
        assertEquals(1, mode(s));
        // FIRE on the locked mode 1 gives the prompt, state 17; the right soft key goes back to
        // mode select and keeps mode 1 highlighted.
        s.key(Suite.FIRE);
        assertEquals(17, s.state());
        s.key(Suite.SOFT_RIGHT);
        assertTrue(s.state() < 0);
        assertEquals(-8, s.screen());
        assertEquals(1, mode(s));
        s.key(Suite.FIRE);
        assertEquals(17, s.state());
        // A second FIRE on the prompt opens the activation choice, state 14, which the right soft
        // key also leaves.
        s.key(Suite.FIRE);
        assertEquals(14, s.state());
        s.key(Suite.SOFT_RIGHT);
        assertTrue(s.state() < 0);
        assertEquals(-8, s.screen());
        s.key(Suite.SOFT_RIGHT);
        s.awaitMainMenu();
    }
}
