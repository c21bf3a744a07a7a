/*
 * Covers losing the last life in classic play and what the revive prompt offers afterwards.
 * loseTheLastLife unfreezes time, sets lives to 1 and holds a large fish on the hero until
 * gameOver turns true, then parks that fish off screen and freezes time again, so the steps after
 * it start calm. awaitPayment and pay are shared with the activation and shop tests. pay completes
 * a purchase by calling onPurchaseResult(true) and then making the game canvas current again, so
 * that key input reaches the game.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the revive prompt, the revive choice through the payment stand-in, and the fail clip back to the menu. */
public class GameOverTest {

    static void loseTheLastLife(Suite s) throws Exception {
        // Clears any freeze left by stopTime so that the large fish's hit is processed before
        // gameOver is awaited.
        s.set("GameUtil", "freezeTimer", 0);
        s.set("GameUtil", "lives", 1);
        Object big = PlayTest.fish(s, 2);
        s.await("the revive prompt", () -> {
            PlayTest.meet(s, big);
            return (Boolean) s.of(s.game(), "gameOver");
        });
        assertEquals(0, s.state());
        // The large fish goes to y -500 so it cannot strike again once play resumes.
        s.setOf(big, "y", -500);
        PlayTest.stopTime(s);
    }

    /** Waits for the payment stand-in to be shown. */
    static Object awaitPayment(Suite s) throws Exception {
        // Matches the payment screen by its class name, app.payment.PaymentScreen, rather than by
        // type.
        s.await("the payment screen", () -> s.current() != null && s.current().getClass().getName().equals("app.payment.PaymentScreen"));
        return s.current();
    }

    /** Pays, as a billing service that answered yes would: test code only, the stand-in never does. */
    static void pay(Suite s) throws Exception {
        awaitPayment(s);
        s.call(s.game(), "onPurchaseResult", true);
        // The canvas is made current again here, so that the tests after pay send their keys to
        // the game.
        s.call(s.get("syMid", "display"), "setCurrent", s.get("syMid", "canvas"));
    }

    @Test
    public void anUnpaidReviveReturnsToThePromptAndBackEndsTheRun() throws Exception {
        Suite s = PlayTest.startClassic();
        loseTheLastLife(s);
        // FIRE on the prompt opens the revive choice, state 16; option 0, the default, revives
        // with ten lives and option 1 with unlimited lives.
        s.key(Suite.FIRE);
        assertEquals(16, s.state());
        s.key(Suite.DOWN);
        assertEquals(1, s.numOf(s.game(), "reviveChoice"));
        s.key(Suite.LEFT);
        assertEquals(0, s.numOf(s.game(), "reviveChoice"));
        s.key(Suite.RIGHT);
        s.key(Suite.FIRE);
        Object payment = awaitPayment(s);
        s.command("确定");
        s.await("the game again", () -> s.current() != payment);
        // An unpaid revive goes back to play with lives 0 and gameOver still set.
        assertEquals(0, s.state());
        assertEquals(0, s.num("GameUtil", "lives"));
        assertTrue((Boolean) s.of(s.game(), "gameOver"));
        assertFalse("unlimited lives stay unpaid", (Boolean) s.of(s.game(), "unlimitedLives"));

        // The right soft key ends the run: the fail clip (state 5), then the main menu with the
        // hero released.
        s.key(Suite.SOFT_RIGHT);
        assertEquals(5, s.state());
        s.awaitMainMenu();
        assertNull(s.get("GameUtil", "hero"));

        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.key(Suite.FIRE);
        s.await("a new game", () -> s.state() == 11);
        assertEquals(3, s.num("GameUtil", "lives"));
        assertFalse((Boolean) s.of(s.game(), "gameOver"));
    }

    @Test
    public void aPaidReviveAddsTenLivesOrUnlimitedLives() throws Exception {
        Suite s = PlayTest.startClassic();
        loseTheLastLife(s);
        s.key(Suite.FIRE);
        // The second FIRE takes the default option 0, the ten-lives revive.
        s.key(Suite.FIRE);
        pay(s);
        assertEquals(10, s.num("GameUtil", "lives"));
        assertFalse((Boolean) s.of(s.game(), "gameOver"));
        assertEquals(0, s.state());

        loseTheLastLife(s);
        s.key(Suite.FIRE);
        // UP moves the choice to option 1, unlimited lives.
        s.key(Suite.UP);
        s.key(Suite.FIRE);
        pay(s);
        assertTrue((Boolean) s.of(s.game(), "unlimitedLives"));
        assertFalse((Boolean) s.of(s.game(), "gameOver"));
        assertTrue("the revived hero is in play", s.num("GameUtil", "lives") > 0);
        PlayTest.eat(s, 0);
        // With unlimitedLives set, a hit still plays the life-lost clip (state 8), but play
        // resumes with the same number of lives.
        int lives = s.num("GameUtil", "lives");
        s.set("GameUtil", "freezeTimer", 0);
        Object big = PlayTest.fish(s, 2);
        s.await("the hit", () -> {
            PlayTest.meet(s, big);
            return s.state() == 8;
        });
        s.await("play again", () -> s.state() == 0);
        assertEquals(lives, s.num("GameUtil", "lives"));
        assertFalse((Boolean) s.of(s.game(), "gameOver"));
    }
}
