/*
 * Plays classic mode through keys, touches and direct field changes, and supplies the helpers that
 * the other test classes share. startClassic is the common way into play. fish, meet and eat find
 * a fish by sizeClass, put it on the hero's position and wait for the game to take it out of play.
 * stopTime and stillWater freeze the water so that only the actors a test moves can reach the
 * hero. Tests set GameUtil statics such as growth, lives and graceTimer directly and then let the
 * game's own frames react, so each step depends on the state that the step before it left.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 7: classic play from the first level, and the rules it rests on. */
public class PlayTest {

    /** Main menu, mode 0, the first level, help overlay closed with key 0. */
    static Suite startClassic() throws Exception {
        Suite s = Suite.start(240, 320);
        ModeTest.openModeSelect(s);
        // FIRE on mode 0, then FIRE on the first level of the list.
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.await("the help overlay", () -> s.state() == 11);
        s.key(Suite.FIRE);
        assertEquals("only key 0 closes the help", 11, s.state());
        s.key('0');
        assertEquals(0, s.state());
        return s;
    }

    static Object hero(Suite s) throws Exception {
        return s.get("GameUtil", "hero");
    }

    /** The first fish in play of the given size class (sizeClass 0 small, 1 medium, 2 large). */
    static Object fish(Suite s, int size) throws Exception {
        for (Object o : s.objects()) {
            int type = s.numOf(o, "typeLabel");
            // typeLabel 2 to 19 counts as a fish; which one matches first depends on the order of
            // the objects list.
            if (type > 1 && type < 20 && s.numOf(o, "sizeClass") == size) {
                return o;
            }
        }
        throw new AssertionError("no fish of size " + size);
    }

    /** Swims the actor into the hero; the game's own collision takes it from there. */
    static void meet(Suite s, Object actor) throws Exception {
        s.setOf(actor, "x", s.numOf(hero(s), "x"));
        s.setOf(actor, "y", s.numOf(hero(s), "y"));
    }

    static boolean inPlay(Suite s, Object actor) throws Exception {
        // Being in GameUtil.objects is what counts as in play, and an eaten fish leaves that
        // vector.
        return ((Vector<?>) s.get("GameUtil", "objects")).contains(actor);
    }

    /** Stops time (the item of key 1) so that no fish swims into the hero by chance. */
    static void stopTime(Suite s) throws Exception {
        // A freeze of 100000 keeps time stopped for the rest of a test unless the test clears it.
        s.set("GameUtil", "freezeTimer", 100000);
        stillWater(s);
    }

    /**
     * While time stands still, a fish that was chasing (modes 3 and 4) goes on until its timer
     * ends, and the bonus items (mode 11) go on rising from below: this ends the chases and sends
     * the items off the top, so that nothing reaches the hero for a while.
     */
    static void stillWater(Suite s) throws Exception {
        s.await("still water", () -> {
            // The loop repeats until one pass finds nothing left to change, because a changed
            // actor needs frames to settle.
            boolean still = true;
            for (Object o : s.objects()) {
                int mode = s.numOf(o, "mode");
                if ((mode == 3 || mode == 4) && s.numOf(o, "timerA") > 0) {
                    s.setOf(o, "timerA", 0);
                    still = false;
                } else if (mode == 11 && s.numOf(o, "y") > -500) {
                    s.setOf(o, "y", -500);
                    still = false;
                }
            }
            return still;
        });
    }

    /** Eats one fish of the size and waits until it is gone. */
    static void eat(Suite s, int size) throws Exception {
        Object f = fish(s, size);
        meet(s, f);
        s.await("the fish to be eaten", () -> !inPlay(s, f));
    }

    private static int coins(Suite s) throws Exception {
        return s.numOf(s.game(), "coins");
    }

    private static int score(Suite s) throws Exception {
        return s.numOf(s.game(), "score");
    }

    @Test
    public void aClassicLevelPlaysFromStartToClear() throws Exception {
        Suite s = startClassic();
        Object game = s.game();
        int[] targets = (int[]) s.of(game, "levelTargets");

        // RIGHT is held until x passes 120; worldX below 0 then shows that the view scrolled.
        s.press(Suite.RIGHT);
        s.await("the hero to move on", () -> s.numOf(hero(s), "x") > 120);
        s.release(Suite.RIGHT);
        assertTrue("the world scrolls at the edge", s.num("GameUtil", "worldX") < 0);
        int x = s.numOf(hero(s), "x");
        // Key 4 moves the hero left, as the wait for a smaller x shows.
        s.press('4');
        s.await("the hero to swim back", () -> s.numOf(hero(s), "x") < x);
        s.release('4');

        stopTime(s);
        // The count of small fish of this kind is kept so that a replacement can be shown to
        // arrive.
        int type = s.numOf(fish(s, 0), "typeLabel");
        int smallFish = ModeTest.fishOfType(s, type, 0);
        int score = score(s);
        int coins = coins(s);
        int timer = s.num("GameUtil", "growth");
        int eaten = s.num("GameUtil", "eatenSmall");
        eat(s, 0);
        // A small fish gives 20 score, 10 coins and 20 growth, and adds one to eatenSmall.
        assertEquals(score + 20, score(s));
        assertEquals(coins + 10, coins(s));
        assertEquals(timer + 20, s.num("GameUtil", "growth"));
        assertEquals(eaten + 1, s.num("GameUtil", "eatenSmall"));
        assertEquals("a new fish of that kind comes in", smallFish, ModeTest.fishOfType(s, type, 0));

        // Growth at a third of targets[0]: the next small fish's 20 takes the hero past that mark
        // into form 1; two thirds likewise leads to form 2.
        s.set("GameUtil", "growth", targets[0] / 3);
        eat(s, 0);
        s.await("the second form", () -> s.numOf(hero(s), "sizeClass") == 1);
        eat(s, 1);
        assertEquals(1, s.num("GameUtil", "eatenMedium"));
        s.set("GameUtil", "growth", targets[0] * 2 / 3);
        eat(s, 0);
        s.await("the third form", () -> s.numOf(hero(s), "sizeClass") == 2);
        eat(s, 2);
        assertEquals(1, s.num("GameUtil", "eatenLarge"));

        // Growth one short of the target, so the next small fish clears the level (state 20),
        // followed by the statistics, state 3.
        s.set("GameUtil", "growth", targets[0] - 1);
        eat(s, 0);
        assertEquals(20, s.state());
        s.await("the statistics", () -> s.state() == 3);
        // The count-up is over once baseStatA and baseStatC have both reached 0.
        s.await("the count-up", () -> s.numOf(game, "baseStatA") == 0 && s.numOf(game, "baseStatC") == 0);
        assertTrue(s.num("GameUtil", "eatenSmall") >= 3);
        // With mode 1 still locked, FIRE after the statistics leads to the activation choice,
        // state 14, on the level list screen.
        s.key(Suite.FIRE);
        s.await("the activation choice", () -> s.state() == 14);
        assertEquals(-9, s.screen());
    }

    private static boolean anyHeld(Suite s) throws Exception {
        // These four flags are what touch steering sets, and none may stay on once the finger
        // lifts.
        for (String held : new String[]{"leftHeld", "rightHeld", "upHeld", "downHeld"}) {
            if ((Boolean) s.of(s.game(), held)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTouchSteersTheHeroUntilTheFingerLifts() throws Exception {
        Suite s = startClassic();
        stopTime(s);
        // The touch is 20 left of and 20 above the hero; inWater is the hero's x less worldX, so
        // scrolling cannot pass for movement.
        int x = s.numOf(hero(s), "x") - 20;
        int y = s.numOf(hero(s), "y") - 20;
        int inWater = x - s.num("GameUtil", "worldX");
        s.touch(x, y);
        Suite.frames(2);
        s.lift(x, y);
        assertTrue("a tap moves the hero toward it", s.numOf(hero(s), "x") - s.num("GameUtil", "worldX") < inWater);
        assertFalse(anyHeld(s));

        int x2 = s.numOf(hero(s), "x") - 20;
        int y2 = s.numOf(hero(s), "y") - 20;
        s.touch(x2, y2);
        // The hero keeps swimming while the finger is down, until it is past the touch point on
        // both axes.
        s.await("the hero to swim past the finger", () -> s.numOf(hero(s), "x") < x2 && s.numOf(hero(s), "y") < y2);
        s.lift(x2, y2);
        assertFalse("lifting the finger stops the hero", anyHeld(s));
        int hx = s.numOf(hero(s), "x");
        int hy = s.numOf(hero(s), "y");
        // Three frames with no touch must leave the hero exactly where it stopped.
        Suite.frames(3);
        assertEquals(hx, s.numOf(hero(s), "x"));
        assertEquals(hy, s.numOf(hero(s), "y"));
    }

    @Test
    public void biggerFishCostALifeAfterTheGraceAndPlayResumes() throws Exception {
        Suite s = startClassic();
        // A medium fish, bigger than the hero's first form.
        Object big = fish(s, 1);
        // graceTimer 20 gives frames in which a touch does no harm, and the three frames below
        // fall within them.
        s.set("GameUtil", "graceTimer", 20);
        meet(s, big);
        Suite.frames(3);
        assertEquals("no harm during the grace frames", 3, s.num("GameUtil", "lives"));
        // The fish is put back on the hero on every poll until the life-lost clip, state 8.
        s.await("the life-lost clip", () -> {
            meet(s, big);
            return s.state() == 8;
        });
        assertEquals(2, s.num("GameUtil", "lives"));
        s.await("play again", () -> s.state() == 0);
        // The fish that hit the hero stays in play.
        assertTrue(inPlay(s, big));
    }

    private static Object shell(Suite s) throws Exception {
        for (Object o : s.objects()) {
            if (s.numOf(o, "typeLabel") == 9998) {
                return o;
            }
        }
        throw new AssertionError("no shell");
    }

    /** Holds the hero against the pearl shell (typeLabel 9998) as it snaps shut, until it opens again. */
    private static void closeShellOnHero(Suite s, Object shell) throws Exception {
        s.await("the grace ticks to end", () -> s.num("GameUtil", "graceTimer") == 0);
        // Forcing mode 6 with timerA 1 brings the shell to its closed mode 7 without waiting for
        // its own cycle.
        s.setOf(shell, "mode", 6);
        s.setOf(shell, "timerA", 1);
        s.await("the shell to close", () -> s.numOf(shell, "mode") == 7);
        // The hero is held on the shell for as long as it is closed so that the bite lands.
        s.await("the shell to open", () -> {
            meet(s, shell);
            return s.numOf(shell, "mode") != 7;
        });
    }

    @Test
    public void theClosingShellTakesOneLifePerBiteAndNoneBelowZero() throws Exception {
        Suite s = startClassic();
        stopTime(s);
        Object shell = shell(s);
        closeShellOnHero(s, shell);
        assertEquals(2, s.num("GameUtil", "lives"));
        s.await("play again", () -> s.state() == 0);
        // From one life, a bite must stop at 0 and set gameOver.
        s.set("GameUtil", "lives", 1);
        closeShellOnHero(s, shell);
        assertEquals(0, s.num("GameUtil", "lives"));
        assertTrue((Boolean) s.of(s.game(), "gameOver"));
    }

    @Test
    public void doubleScoreDoublesPointsCoinsAndPopup() throws Exception {
        Suite s = startClassic();
        stopTime(s);
        // While doubleScoreTimer runs, a small fish gives 40 score and 20 coins (10000 to 10020)
        // and a popup id of 40 in effectIds.
        s.set("GameUtil", "doubleScoreTimer", 1000);
        eat(s, 0);
        assertEquals(40, score(s));
        assertEquals(10020, coins(s));
        int[] popups = (int[]) s.get("GameScreen", "effectIds");
        boolean shown = false;
        for (int p : popups) {
            shown |= p == 40;
        }
        assertTrue(shown);
        // With the timer cleared, the next fish gives 20 and 10 again: 60 score and 10030 coins.
        s.set("GameUtil", "doubleScoreTimer", 0);
        eat(s, 0);
        assertEquals(60, score(s));
        assertEquals(10030, coins(s));
    }

    @Test
    public void bonusItemsAndTheShellsPearlsDoWhatTheySay() throws Exception {
        Suite s = startClassic();
        // newActor(7) makes an actor whose typeLabel selects the bonus: 26 stops time, 24 adds a
        // life and 22 adds 60 points, as the waits below check.
        Object stop = s.call(s.game(), "newActor", 7);
        s.setOf(stop, "typeLabel", 26);
        meet(s, stop);
        s.await("time to stop", () -> s.num("GameUtil", "freezeTimer") > 0);
        stillWater(s);
        // While frozen, a small fish has to keep its x over three frames.
        Object f = fish(s, 0);
        int fx = s.numOf(f, "x");
        Suite.frames(3);
        assertEquals("the fish stand still", fx, s.numOf(f, "x"));

        Object life = s.call(s.game(), "newActor", 7);
        s.setOf(life, "typeLabel", 24);
        meet(s, life);
        s.await("the extra life", () -> s.num("GameUtil", "lives") == 4);
        assertFalse(inPlay(s, life));

        int score = score(s);
        Object points = s.call(s.game(), "newActor", 7);
        s.setOf(points, "typeLabel", 22);
        meet(s, points);
        s.await("the points", () -> score(s) == score + 60);

        // The shell makes a pearl at the end of its cycle, and not every time: it is brought
        // there until one comes.
        Object shell = shell(s);
        // A pearl has typeLabel 20 or 21; until one appears, every poll forces the shell into mode
        // 8 with timerA 1, the end of its cycle.
        s.await("a pearl from the shell", () -> {
            for (Object o : s.objects()) {
                if (s.numOf(o, "typeLabel") == 20 || s.numOf(o, "typeLabel") == 21) {
                    meet(s, o);
                    return true;
                }
            }
            if (s.numOf(shell, "mode") != 8) {
                s.setOf(shell, "timerA", 1);
                s.setOf(shell, "mode", 8);
            }
            return false;
        });
        s.await("the pearl's points", () -> score(s) > score + 60);
        // Pearl points arrive in steps of 30 on top of the earlier 60.
        assertEquals(0, (score(s) - score - 60) % 30);
    }
}
