/*
 * Exercises the five item keys during classic play and the shop that the left soft key opens from
 * play. Item counts live in the game's itemCounts array, where index 3 is the item of key 9 and
 * index 4 the item of key *. Shop items are bought with coins inside shop state 9, from a starting
 * total of 10000. Coin packs and the gift pack go through the payment screen and add something
 * only when GameOverTest.pay reports success.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Jobs 9 and 10: the item keys in play, and the shop with its coin packs and gift pack. */
public class ItemShopTest {

    static int[] items(Suite s) throws Exception {
        // Cloned so that a snapshot keeps its values after later play changes itemCounts.
        return ((int[]) s.of(s.game(), "itemCounts")).clone();
    }

    private static int coins(Suite s) throws Exception {
        return s.numOf(s.game(), "coins");
    }

    @Test
    public void eachItemKeyUsesOneItemAndStartsItsEffect() throws Exception {
        Suite s = PlayTest.startClassic();
        assertArrayEquals(new int[]{1, 1, 1, 1, 1}, items(s));
        s.key('3');
        assertTrue("invincible", s.num("GameUtil", "invincibleTimer") > 0);
        // Grace is zeroed so that, without invincibility, the large fish's touch would cost a
        // life.
        s.set("GameUtil", "graceTimer", 0);
        PlayTest.meet(s, PlayTest.fish(s, 2));
        // Six frames give the collision time to happen, and lives must still be 3.
        Suite.frames(6);
        assertEquals("no bigger fish can hurt", 3, s.num("GameUtil", "lives"));
        s.key('1');
        assertTrue("time stop", s.num("GameUtil", "freezeTimer") > 0);
        s.key('7');
        assertTrue("speed", s.numOf(s.game(), "boostTimer") > 0);
        // A poison countdown is set by hand so that key * has something to cure.
        s.set("GameUtil", "poisonTimer", 500);
        s.key('*');
        assertEquals("poison cured", 0, s.num("GameUtil", "poisonTimer"));
        // Key 9 ends the blot countdown at once, even with no blot on screen.
        s.key('9');
        assertEquals("the blot countdown ends", 0, s.num("GameUtil", "blotTimer"));
        // Each key used up its single item, leaving all five counts at 0.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0}, items(s));

        // With no items left, key 1 must not start a freeze.
        s.set("GameUtil", "freezeTimer", 0);
        s.key('1');
        assertEquals("no item, no effect", 0, s.num("GameUtil", "freezeTimer"));
    }

    @Test
    public void theBlotKeyNeverThrowsAndEndsABlotOnTheNextFrame() throws Exception {
        Suite s = PlayTest.startClassic();
        PlayTest.stopTime(s);
        ((int[]) s.of(s.game(), "itemCounts"))[3] = 13;
        // stderr is captured because an exception inside the game loop may only be printed rather
        // than fail the test.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, "UTF-8"));
        try {
            // Twelve presses of key 9 with no blot active, one press per frame.
            for (int i = 0; i < 12; i++) {
                s.press('9');
                s.release('9');
                Suite.frames(1);
            }
            // An actor from newActor(7) labelled 9995 is moved onto the hero, and the wait expects
            // that touch to set blotXs and start blotTimer.
            Object blot = s.call(s.game(), "newActor", 7);
            s.setOf(blot, "typeLabel", 9995);
            PlayTest.meet(s, blot);
            s.await("the blot", () -> s.of(s.game(), "blotXs") != null && s.num("GameUtil", "blotTimer") < 70);
            s.key('9');
            assertEquals(0, s.num("GameUtil", "blotTimer"));
            assertNull(s.of(s.game(), "blotXs"));
        } finally {
            System.setErr(err);
        }
        // Any printed text containing Exception fails the test, and the captured output becomes
        // the failure message.
        assertFalse(printed.toString("UTF-8"), printed.toString("UTF-8").contains("Exception"));
    }

    @Test
    public void theShopSellsItemsForCoins() throws Exception {
        Suite s = PlayTest.startClassic();
        PlayTest.stopTime(s);
        // Opening the shop releases the play background, which has to come back when the shop
        // closes.
        s.key(Suite.SOFT_LEFT);
        assertEquals(9, s.state());
        assertNull(s.get("GameUtil", "playBackground"));
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        s.key(Suite.DOWN);
        assertEquals(3, s.numOf(s.game(), "menuIndex"));
        s.key(Suite.FIRE);
        assertTrue((Boolean) s.of(s.game(), "purchaseOpen"));
        // Three RIGHTs and one LEFT leave a count of 2; at 2000 coins each this takes 10000 down
        // to 6000 and adds two to the item of key *, from 1 to 3.
        s.key(Suite.RIGHT);
        s.key(Suite.RIGHT);
        s.key(Suite.RIGHT);
        s.key(Suite.LEFT);
        assertEquals(2, s.numOf(s.game(), "purchaseCount"));
        s.key(Suite.FIRE);
        assertTrue((Boolean) s.of(s.game(), "purchaseOk"));
        assertEquals("row 3 costs 2000", 6000, coins(s));
        assertArrayEquals("and fills the item of key *", new int[]{1, 1, 1, 1, 3}, items(s));

        s.key(Suite.FIRE);
        // Four RIGHTs raise the count past what 6000 coins can pay for, so purchaseDone is set but
        // purchaseOk is not, and no coins are taken.
        for (int i = 0; i < 4; i++) {
            s.key(Suite.RIGHT);
        }
        s.key(Suite.FIRE);
        assertTrue((Boolean) s.of(s.game(), "purchaseDone"));
        assertFalse("not enough coins", (Boolean) s.of(s.game(), "purchaseOk"));
        assertEquals(6000, coins(s));

        // Two right soft key presses close the result and then the purchase panel.
        s.key(Suite.SOFT_RIGHT);
        s.key(Suite.SOFT_RIGHT);
        assertFalse((Boolean) s.of(s.game(), "purchaseOpen"));
        // Row 4: one RIGHT sets a count of one, which costs 300 (6000 to 5700) and raises the item
        // of key 9 from 1 to 2.
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        s.key(Suite.RIGHT);
        s.key(Suite.FIRE);
        assertEquals("row 4 costs 300", 5700, coins(s));
        assertArrayEquals("and fills the item of key 9", new int[]{1, 1, 1, 2, 3}, items(s));

        // Three right soft key presses close the result, the panel and the shop itself.
        s.key(Suite.SOFT_RIGHT);
        s.key(Suite.SOFT_RIGHT);
        s.key(Suite.SOFT_RIGHT);
        assertEquals(0, s.state());
        assertNotNull("play resumes with its background", s.get("GameUtil", "playBackground"));
    }

    @Test
    public void coinPacksAndTheGiftPackGoThroughPayment() throws Exception {
        Suite s = PlayTest.startClassic();
        // Five DOWNs from row 0 reach row 5, the coin packs, which open the coin choice, state 15.
        s.key(Suite.SOFT_LEFT);
        for (int i = 0; i < 5; i++) {
            s.key(Suite.DOWN);
        }
        s.key(Suite.FIRE);
        assertEquals(15, s.state());
        // UP wraps the coin choice round to 3.
        s.key(Suite.UP);
        assertEquals(3, s.numOf(s.game(), "coinChoice"));
        s.key(Suite.FIRE);
        assertEquals(9, s.state());
        Object payment = GameOverTest.awaitPayment(s);
        // The payment screen is left by command with no onPurchaseResult, so coins stay at 10000.
        s.command("返回");
        s.await("the shop again", () -> s.current() != payment);
        assertEquals(10000, coins(s));

        // Each paid pack adds its coins: the first takes 10000 to 30000, the next takes 30000 to
        // 90000.
        s.key(Suite.FIRE);
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        GameOverTest.pay(s);
        assertEquals("the 2-yuan pack", 30000, coins(s));
        s.key(Suite.FIRE);
        s.key(Suite.DOWN);
        s.key(Suite.FIRE);
        GameOverTest.pay(s);
        assertEquals(90000, coins(s));

        assertEquals("payment returns to the shop", 9, s.state());
        // DOWN from row 5 moves the shop cursor to row 6, the gift pack.
        s.key(Suite.DOWN);
        assertEquals(6, s.numOf(s.game(), "menuIndex"));
        s.key(Suite.FIRE);
        GameOverTest.pay(s);
        assertEquals(100000, coins(s));
        // The gift pack adds 10000 coins and 20 of every item, and raises lives from 3 to 6.
        assertArrayEquals(new int[]{21, 21, 21, 21, 21}, items(s));
        assertEquals(6, s.num("GameUtil", "lives"));
    }
}
