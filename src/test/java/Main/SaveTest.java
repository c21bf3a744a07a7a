/*
 * Checks that the game's saved data survives a restart. Suite.start wipes the record store and
 * Suite.restart reopens the same store, so the values written before a restart are read back from
 * the store. The first test fixes the starting values of a fresh store. The others drive the game
 * by keys and by setting fields, restart, and compare what comes back.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: item counts, coins, each mode's progress and activation are kept in the record store "finish". */
public class SaveTest {

    @Test
    public void aFreshStoreStartsWithOneOfEachItemAndTenThousandCoins() throws Exception {
        // Suite.start deletes the emulator's home store first, so these are the values the game
        // writes when nothing is saved yet.
        Suite s = Suite.start(240, 320);
        s.awaitMainMenu();
        assertArrayEquals(new int[]{1, 1, 1, 1, 1}, ItemShopTest.items(s));
        assertEquals(10000, s.numOf(s.game(), "coins"));
        assertEquals(0, s.numOf(s.game(), "progressMode0"));
        assertFalse((Boolean) s.of(s.game(), "reviveGranted"));
    }

    @Test
    public void usedAndBoughtItemsSpentCoinsProgressAndActivationComeBackAfterARestart() throws Exception {
        // The keys below are expected to use and buy items and spend coins. Compared with the
        // fresh values, the assertions after the restart mean item 0 rose by two, item 2 fell by
        // one, and 3000 coins were spent.
        Suite s = PlayTest.startClassic();
        PlayTest.stopTime(s);
        s.key('7');
        s.key(Suite.SOFT_LEFT);
        s.key(Suite.FIRE);
        s.key(Suite.RIGHT);
        s.key(Suite.RIGHT);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        assertFalse("the dialog closed", (Boolean) s.of(s.game(), "purchaseOpen"));
        s.key(Suite.SOFT_RIGHT);
        // The progress fields are set directly rather than earned. The restart then shows whether
        // the game writes these in-memory values to the store.
        s.setOf(s.game(), "progressMode0", 4);
        s.setOf(s.game(), "progressMode2", 2);
        s.key(Suite.SOFT_RIGHT);
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.awaitMainMenu();
        s.key(Suite.FIRE);
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        GameOverTest.pay(s);

        // restart leaves the record store in place, unlike start, so everything asserted below
        // must come back from what was saved.
        Suite again = Suite.restart(240, 320);
        again.awaitMainMenu();
        assertArrayEquals(new int[]{3, 1, 0, 1, 1}, ItemShopTest.items(again));
        assertEquals(7000, again.numOf(again.game(), "coins"));
        assertEquals(4, again.numOf(again.game(), "progressMode0"));
        assertEquals(2, again.numOf(again.game(), "progressMode2"));
        assertTrue((Boolean) again.of(again.game(), "reviveGranted"));
        ModeTest.openModeSelect(again);
        again.key(Suite.FIRE);
        again.key(Suite.UP);
        // The reachable level index is tied to the progressMode0 value of 4 set before the
        // restart.
        assertEquals("the level list runs up to the saved progress", 4, again.num("GameUtil", "level"));
    }

    @Test
    public void aClearedLevelsProgressComesBackAfterARestart() throws Exception {
        Suite s = PlayTest.startClassic();
        s.setOf(s.game(), "reviveGranted", true);
        PlayTest.stopTime(s);
        // Growth is set one short of the first level target, so eating the single fish below is
        // expected to clear level 1 and lead to the statistics screen (state 3).
        s.set("GameUtil", "growth", ((int[]) s.of(s.game(), "levelTargets"))[0] - 1);
        PlayTest.eat(s, 0);
        s.await("the statistics", () -> s.state() == 3);
        s.await("the counts", () -> (Boolean) s.of(s.of(s.game(), "statsAnim"), "animEnded"));
        s.key(Suite.FIRE);
        s.await("the level list", () -> s.state() < 0 && s.screen() == -9);

        Suite again = Suite.restart(240, 320);
        ModeTest.openModeSelect(again);
        again.key(Suite.FIRE);
        assertEquals("classic mode offers level 2", 1, again.num("GameUtil", "level"));
        again.key(Suite.SOFT_RIGHT);
        again.key(Suite.UP);
        again.key(Suite.FIRE);
        again.key(Suite.FIRE);
        again.await("the challenge", () -> again.state() == 11);
        again.key('0');
        PlayTest.stopTime(again);
        // The elapsed time is set one tick short of the first entry of modeTwoTimes, so the next
        // frame is expected to finish the mode 2 level.
        again.setOf(again.game(), "elapsedTicks", ((int[]) again.of(again.game(), "modeTwoTimes"))[0] - 1);
        again.await("the next level", () -> again.num("GameUtil", "level") == 1);
        // Three frames are about 240 ms. This lets the game run past the level change before the
        // suite is closed.
        Suite.frames(3);

        Suite third = Suite.restart(240, 320);
        third.awaitMainMenu();
        assertEquals(1, third.numOf(third.game(), "progressMode2"));
        // After the clear, item 0 is expected to be back at zero rather than its fresh count of
        // one.
        assertEquals("the clear empties the item bar", 0, ItemShopTest.items(third)[0]);
    }
}
