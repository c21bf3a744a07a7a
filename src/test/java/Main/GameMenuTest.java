/*
 * Checks the in-game menu that the right soft key opens during classic play. openMenu asserts that
 * the menu screen (-11) is up with its confirm sprite and background loaded. The test then walks
 * every row: resume keeps the very same hero object, help returns to the menu, and leaving through
 * the confirm releases the hero, after which a fresh game starts with 3 lives and 0 growth.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the in-game menu: resume, help, and back to the main menu with a confirm. */
public class GameMenuTest {

    private static int row(Suite s) throws Exception {
        return s.numOf(s.menu(), "menuSelection");
    }

    private static void openMenu(Suite s) throws Exception {
        s.key(Suite.SOFT_RIGHT);
        assertTrue(s.state() < 0);
        assertEquals(-11, s.screen());
        assertNotNull(s.of(s.menu(), "confirmSprite"));
        assertNotNull(s.get("GameUtil", "menuBackground"));
    }

    @Test
    public void theGameMenuResumesShowsHelpAndLeavesForTheMainMenu() throws Exception {
        Suite s = PlayTest.startClassic();
        Object hero = PlayTest.hero(s);
        openMenu(s);
        // UP keeps row 0, and three DOWNs from row 0 stop at row 2 instead of wrapping.
        s.key(Suite.UP);
        assertEquals(0, row(s));
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        assertEquals(2, row(s));
        s.key(Suite.UP);
        s.key(Suite.UP);
        s.key(Suite.FIRE);
        assertEquals("resume", 0, s.state());
        assertNotNull(s.get("GameUtil", "playBackground"));
        assertEquals(hero, PlayTest.hero(s));

        openMenu(s);
        // Pressing the right soft key again closes the menu just as resume does.
        s.key(Suite.SOFT_RIGHT);
        assertEquals(0, s.state());
        assertNotNull(s.get("GameUtil", "playBackground"));

        openMenu(s);
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        assertEquals("help", -6, s.screen());
        s.key(Suite.SOFT_RIGHT);
        assertEquals(-11, s.screen());

        // Help returns with the cursor on row 1, so two DOWNs reach row 2, the exit row, which
        // shows the confirm screen -15 first.
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        assertEquals(-15, s.screen());
        s.key(Suite.SOFT_RIGHT);
        assertEquals(-11, s.screen());
        // Two DOWNs make sure of row 2 again, since the rows do not wrap; the first FIRE opens the
        // confirm and the second accepts it.
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.awaitMainMenu();
        assertNull("play is released", s.get("GameUtil", "hero"));

        // Three FIREs: mode select, the level list, then the first level.
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.await("a new game", () -> s.state() == 11);
        assertEquals(3, s.num("GameUtil", "lives"));
        assertEquals(0, s.num("GameUtil", "growth"));
    }
}
