/*
 * Drives the game through simulated keys and reflection via Suite to check the activation choice
 * and the task mode, challenge mode and ending behind it. openActivation and startMode are the
 * shared ways in, and both expect mode select (screen -8) to be on screen already. startMode sets
 * reviveGranted on the game object before choosing a mode, so the locked modes open without any
 * payment. Only GameOverTest.pay, by calling onPurchaseResult, completes a payment; dismissing the
 * payment screen by command leaves everything locked. The play tests freeze time and set counters
 * one short of a goal, then let one real event in play cross the line.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Jobs 12 to 15: the activation choice, and behind it (paid by test code only, or activation set
 * on the game as a saved record would) task mode, challenge mode and the ending.
 */
public class ActivationTest {

    /** From mode select, the locked mode 1 leads through its prompt to the activation choice. */
    private static void openActivation(Suite s) throws Exception {
        // Expects mode 1 to be highlighted already: the first FIRE opens its locked prompt (state
        // 17, as ModeTest checks) and the second moves on to the activation choice, state 14.
        assertEquals(-8, s.screen());
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        assertEquals(14, s.state());
    }

    /** Mode select, with activation granted, then the first level of the mode. */
    private static Suite startMode(int mode) throws Exception {
        Suite s = Suite.start(240, 320);
        ModeTest.openModeSelect(s);
        // Granted before FIRE, so that the locked modes 1 and 2 skip the prompt at state 17 and
        // open their level list at screen -9.
        s.setOf(s.game(), "reviveGranted", true);
        // Each DOWN moves one row on mode select, so mode 2 takes two presses from mode 0.
        for (int i = 0; i < mode; i++) {
            s.key(Suite.DOWN);
        }
        s.key(Suite.FIRE);
        assertEquals(-9, s.screen());
        s.key(Suite.FIRE);
        // The briefing, state 11, appears only after loading, hence a wait rather than a direct
        // assert.
        s.await("the briefing", () -> s.state() == 11);
        assertEquals(mode, s.num("GameUtil", "gameMode"));
        return s;
    }

    @Test
    public void everyTierGoesToPaymentAndUnpaidUnlocksNothing() throws Exception {
        Suite s = Suite.start(240, 320);
        ModeTest.openModeSelect(s);
        s.key(Suite.DOWN);
        openActivation(s);
        s.key(Suite.UP);
        // UP from tier 0 wraps to the last of the three tiers, index 2, and RIGHT then steps
        // forward and wraps from 2 back to 0.
        assertEquals("the tiers wrap", 2, s.numOf(s.game(), "activateIndex"));
        s.key(Suite.RIGHT);
        assertEquals(0, s.numOf(s.game(), "activateIndex"));
        for (int tier = 0; tier < 3; tier++) {
            if (tier > 0) {
                openActivation(s);
            }
            // Steps DOWN until the wanted tier is highlighted, whatever index the choice reopened
            // at.
            while (s.numOf(s.game(), "activateIndex") != tier) {
                s.key(Suite.DOWN);
            }
            s.key(Suite.FIRE);
            Object payment = GameOverTest.awaitPayment(s);
            // The command leaves the payment screen without onPurchaseResult ever being called, so
            // the purchase stays unpaid; the wait accepts any menu screen (negative state) once
            // the payment screen is no longer current.
            s.command("确定");
            s.await("the menu", () -> s.current() != payment && s.state() < 0);
            assertFalse((Boolean) s.of(s.game(), "reviveGranted"));
        }
        // After three unpaid rounds, FIRE on mode 1 still lands on the locked prompt.
        s.key(Suite.FIRE);
        assertEquals("mode 1 is still locked", 17, s.state());
    }

    @Test
    public void eachPaidTierAddsWhatItSays() throws Exception {
        Suite s = Suite.start(240, 320);
        ModeTest.openModeSelect(s);
        s.key(Suite.DOWN);
        for (int tier = 0; tier < 3; tier++) {
            // Cleared each round so that every tier has to grant activation on its own; items and
            // coins are not reset, so the asserts below add up across tiers: items go from 1 each
            // to 21 each at tier 1, and coins go from 10000 to 110000 at tier 2.
            s.setOf(s.game(), "reviveGranted", false);
            openActivation(s);
            while (s.numOf(s.game(), "activateIndex") != tier) {
                s.key(Suite.DOWN);
            }
            s.key(Suite.FIRE);
            GameOverTest.pay(s);
            assertTrue((Boolean) s.of(s.game(), "reviveGranted"));
            assertTrue(s.state() < 0);
            if (tier == 0) {
                assertArrayEquals(new int[]{1, 1, 1, 1, 1}, ItemShopTest.items(s));
            } else if (tier == 1) {
                assertArrayEquals(new int[]{21, 21, 21, 21, 21}, ItemShopTest.items(s));
                assertEquals(10000, s.numOf(s.game(), "coins"));
            } else {
                assertEquals(110000, s.numOf(s.game(), "coins"));
                assertTrue((Boolean) s.of(s.game(), "unlimitedLives"));
            }
        }
        s.key(Suite.FIRE);
        assertEquals("mode 1 opens", -9, s.screen());
    }

    @Test
    public void taskModeClearsAtTheFishGoalAndFailsWhenTimeRunsOut() throws Exception {
        Suite s = startMode(1);
        int[] goals = (int[]) s.of(s.game(), "fishGoals");
        int[] limits = (int[]) s.of(s.game(), "timeLimits");
        // Task mode leaves its briefing on any key, whereas classic mode needs key 0 (see
        // PlayTest.startClassic).
        s.key(Suite.FIRE);
        assertEquals("any key starts the task", 0, s.state());
        PlayTest.stopTime(s);
        // The level clears once eatenSmall reaches fishGoals[0], so setting it one short means a
        // single small fish ends level 0.
        s.set("GameUtil", "eatenSmall", goals[0] - 1);
        PlayTest.eat(s, 0);
        s.await("the clear", () -> s.state() == 20);
        s.await("the next level", () -> s.state() == 11);
        assertEquals(1, s.num("GameUtil", "level"));
        // Clearing level 0 saves a progress of 1 for mode 1, and play goes straight on to level
        // index 1.
        assertEquals(1, s.numOf(s.game(), "progressMode1"));

        s.key(Suite.FIRE);
        // One tick short of timeLimits[1], the limit for level index 1, so the next tick runs out
        // the time and plays the fail clip, state 5.
        s.setOf(s.game(), "elapsedTicks", limits[1] - 1);
        s.await("the fail clip", () -> s.state() == 5);
        s.awaitMainMenu();
    }

    @Test
    public void challengeModeBombsCostALifeAndSurvivingClears() throws Exception {
        Suite s = startMode(2);
        int[] times = (int[]) s.of(s.game(), "modeTwoTimes");
        // Key 0 leaves the challenge briefing straight into play.
        s.key('0');
        assertEquals(0, s.state());
        PlayTest.stopTime(s);
        Vector<?> bombs = (Vector<?>) s.get("GameScreen", "bombs");
        s.await("a bomb", () -> bombs.size() > 0);
        Object bomb = bombs.elementAt(0);
        // y divided by 100 is 0, so the new bomb starts within the first 100 units of y.
        assertEquals(0, s.numOf(bomb, "y") / 100);
        // Time is stopped, so the bomb is moved onto the hero on every poll until its animation
        // reaches sequence index 1, the blast.
        s.await("the blast", () -> {
            PlayTest.meet(s, bomb);
            return s.numOf(bomb, "seqIndex") == 1;
        });
        s.await("the life lost to the bomb", () -> s.state() == 8);
        // The blast takes one of the three lives, and the bomb is removed from the bombs vector.
        assertEquals(2, s.num("GameUtil", "lives"));
        assertFalse(bombs.contains(bomb));
        s.await("play again", () -> s.state() == 0);

        // modeTwoTimes holds each challenge level's survival time; one tick short of level 0's
        // time, the next tick clears the level.
        s.setOf(s.game(), "elapsedTicks", times[0] - 1);
        s.await("the clear", () -> s.state() == 20);
        s.await("the next level", () -> s.state() == 0 && s.num("GameUtil", "level") == 1);
        // elapsedTicks restarts near zero for level index 1 instead of carrying over from level 0.
        assertTrue("the clock starts again", s.numOf(s.game(), "elapsedTicks") < 2);
    }

    @Test
    public void clearingTheTenthClassicLevelShowsTheEnding() throws Exception {
        Suite s = Suite.start(240, 320);
        ModeTest.openModeSelect(s);
        s.setOf(s.game(), "reviveGranted", true);
        // A saved progress of 9 opens the level list at level index 9, the tenth level.
        s.setOf(s.game(), "progressMode0", 9);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.await("the tenth level", () -> s.state() == 11);
        assertEquals(9, s.num("GameUtil", "level"));
        s.key('0');
        PlayTest.stopTime(s);
        int[] targets = (int[]) s.of(s.game(), "levelTargets");
        // One short of targets[9]; a small fish adds 20 growth (see PlayTest), so eating one
        // crosses the target.
        s.set("GameUtil", "growth", targets[9] - 1);
        PlayTest.eat(s, 0);
        s.await("the statistics", () -> s.state() == 3);
        // FIRE is pressed only after the statistics count-up in statsAnim has ended.
        s.await("the counts", () -> (Boolean) s.of(s.of(s.game(), "statsAnim"), "animEnded"));
        s.key(Suite.FIRE);
        s.await("the ending", () -> s.state() == 7);
        // Key 5 leaves the ending and returns to the main menu.
        s.key('5');
        s.awaitMainMenu();
    }
}
