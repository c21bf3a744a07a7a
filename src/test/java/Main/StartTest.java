package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;

/** Job 1: the loading screen, then the main menu with its title, rows, bubbles and fish, at each width. */
public class StartTest {

    @Test
    public void loadsAndReachesTheMainMenuAtEachWidth() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            int[][] screens = {{240, 320}, {176, 220}, {128, 160}};
            for (int[] s : screens) {
                Suite suite = Suite.start(s[0], s[1]);
                assertEquals(s[0], suite.num("GameUtil", "screenWidth"));
                suite.await("the loading screen", () -> suite.state() == 12);
                suite.awaitMainMenu();
                Object menu = suite.menu();
                if (s[0] > 128) {
                    assertNotNull(suite.of(menu, "titleSprite"));
                    suite.await("bubbles and fish", () -> ((Vector<?>) suite.of(menu, "bubbleList")).size() > 0
                            && suite.of(menu, "particleList") != null
                            && ((Vector<?>) suite.of(menu, "particleList")).size() > 0);
                } else {
                    assertNotNull(suite.of(menu, "titleImage"));
                    suite.await("bubbles", () -> ((Vector<?>) suite.of(menu, "bubbleList")).size() > 0);
                }
            }
        } finally {
            System.setOut(out);
        }
        String log = printed.toString("UTF-8");
        assertFalse(log, log.contains("有问题") || log.contains("找不到"));
    }
}
