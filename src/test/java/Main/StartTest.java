/*
 * Runs the game at three screen widths and captures everything printed to standard output and
 * standard error. The tests fail if the log shows a missing-resource message or an exception.
 * setUp redirects both streams into one UTF-8 buffer and tearDown puts the originals back. Each
 * test drives a fresh suite per width and checks the log once at the end, so output from every
 * width counts.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 1 at each width: the loading screen, then the main menu; and the smaller layouts play. */
public class StartTest {
    /**
     * The real streams are kept so release can restore them. Otherwise later tests in the same JVM
     * would print into this buffer.
     */
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    /**
     * One buffer collects the output of all widths within a test, because a fresh instance is made
     * per test.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() throws Exception {
        // UTF-8 with autoflush, so the Chinese marker strings are encoded the same way they are
        // searched for in assertNothingWentWrong.
        PrintStream both = new PrintStream(printed, true, "UTF-8");
        System.setOut(both);
        System.setErr(both);
    }

    @After
    public void release() {
        System.setOut(out);
        System.setErr(err);
    }

    /** Nothing printed about a missing pack, image or animation, and no exception while drawing. */
    private void assertNothingWentWrong() throws Exception {
        String log = printed.toString("UTF-8");
        // The whole log is the failure message, so a failing run shows what was printed.
        assertFalse(log, log.contains("有问题") || log.contains("找不到") || log.contains("Exception"));
    }

    @Test
    public void loadsAndReachesTheMainMenuAtEachWidth() throws Exception {
        // The first value is passed as the width and checked against GameUtil.screenWidth. The
        // height goes only to the emulator.
        int[][] screens = {{240, 320}, {176, 220}, {128, 160}};
        for (int[] s : screens) {
            Suite suite = Suite.start(s[0], s[1]);
            assertEquals(s[0], suite.num("GameUtil", "screenWidth"));
            suite.await("the loading screen", () -> suite.state() == 12);
            suite.awaitMainMenu();
            Object menu = suite.menu();
            // Widths above 128 expect an animated title and fish particles. The 128 layout expects
            // a plain title image and only bubbles.
            if (s[0] > 128) {
                assertNotNull(suite.of(menu, "titleSprite"));
                // particleList is checked for null before its size, since it may not exist yet
                // when the bubbles already do.
                suite.await("bubbles and fish", () -> ((Vector<?>) suite.of(menu, "bubbleList")).size() > 0
                        && suite.of(menu, "particleList") != null
                        && ((Vector<?>) suite.of(menu, "particleList")).size() > 0);
            } else {
                assertNotNull(suite.of(menu, "titleImage"));
                suite.await("bubbles", () -> ((Vector<?>) suite.of(menu, "bubbleList")).size() > 0);
            }
        }
        // Checked after the loop, so output from all three widths is covered.
        assertNothingWentWrong();
    }

    @Test
    public void theSmallerLayoutsPlay() throws Exception {
        int[][] screens = {{176, 220}, {128, 160}};
        for (int[] d : screens) {
            Suite s = Suite.start(d[0], d[1]);
            ModeTest.openModeSelect(s);
            s.key(Suite.FIRE);
            s.key(Suite.FIRE);
            s.await("the help overlay", () -> s.state() == 11);
            // The help overlay is left with FIRE at width 176 but with the '0' key at 128. The
            // next assertion expects state 0 right after.
            s.key(d[0] == 176 ? Suite.FIRE : '0');
            assertEquals(0, s.state());
            PlayTest.stopTime(s);
            PlayTest.eat(s, 0);
            Suite.frames(20);
            // After eating one fish and 20 frames (about 1.6 s), the score is expected to be 20.
            assertEquals(20, s.numOf(s.game(), "score"));
        }
        assertNothingWentWrong();
    }
}
