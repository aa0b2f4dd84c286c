/*
 * Drives the running game through GameHarness to check the title menu: the splash fading into it,
 * the help prompt before the first game, the help demo, the credits dialog, and both ways to quit.
 * Each test starts a new harness, and tearDown stops it and fails the test if any error was
 * logged. A later run sees an earlier one's choices only when its harness is built from the
 * stopped earlier harness.
 */
package au.syvedor.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.syvedor.blocks.screen.GameScreen;
import au.syvedor.blocks.screen.MenuScreen;
import au.syvedor.blocks.screen.SplashScreen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.After;
import org.junit.Test;

public class MenuScreenTest {

    private GameHarness game;

    @After
    public void tearDown() {
        // The field holds the latest harness, so in the two-run test only the second one is
        // stopped here.
        game.stop();
        // The logged errors are compared by their string form, so any logged error fails the test
        // even when its assertions passed.
        assertEquals("errors logged", "[]", game.errors.toString());
    }

    private MenuScreen openMenu() throws Exception {
        game = new GameHarness();
        return game.screen(MenuScreen.class);
    }

    @Test
    public void splashFadesIntoTheTitleMenu() throws Exception {
        game = new GameHarness();
        game.waitFor("splash", 5, () -> game.screen() instanceof SplashScreen);
        Actor logo = game.screen().getActors().first();
        // The waits run in order, so the logo must reach full alpha before it is checked for
        // fading to zero.
        game.waitFor("logo faded in", 2, () -> logo.getColor().a == 1);
        game.waitFor("logo faded out", 3, () -> logo.getColor().a == 0);
        game.screen(MenuScreen.class);
        for (String button : new String[] {"Campaign", "Marathon", "Help", "Exit"}) {
            assertNotNull(button, game.labelled(button));
        }
        assertNotNull(game.labelled("Icons from flaticons.com, sounds from freesound.org"));
    }

    @Test
    public void firstGameAsksForHelpAndNoGoesToTheChosenMode() throws Exception {
        openMenu();
        game.tap(game.labelled("Campaign"));
        assertEquals("Do you want to see the help first? It won't take long.", game.dialog());
        game.answer("No");
        game.screen(GameScreen.class);
        assertEquals("Level 1\nClear 5 lines in total", game.dialog());

        // asked only once, also in a later run
        GameHarness first = game;
        first.stop();
        // Built from the stopped first harness, so this run starts with what the first run
        // recorded.
        game = new GameHarness(first);
        game.screen(MenuScreen.class);
        game.tap(game.labelled("Marathon"));
        game.screen(GameScreen.class);
        assertNotNull(game.labelled("Marathon"));
        // Neither the help prompt nor a level dialog shows in Marathon mode here.
        assertNull(game.dialog());
    }

    @Test
    public void yesOpensTheHelpDemo() throws Exception {
        openMenu();
        game.tap(game.labelled("Marathon"));
        game.answer("Yes");
        game.screen(GameScreen.class);
        game.waitFor("demo", 2, () -> game.labelled("Demo") != null);
        // Answering Yes sets the helpread preference.
        assertTrue(game.prefs().getBoolean("helpread"));
    }

    @Test
    public void creditsOpenAndOkClosesThem() throws Exception {
        openMenu();
        game.tap(game.labelled("Icons from flaticons.com, sounds from freesound.org"));
        assertTrue(game.dialog().startsWith("Credits\nIcons from flaticon.com:"));
        game.answer("Ok");
        assertNull(game.dialog());
        assertTrue(game.screen() instanceof MenuScreen);
    }

    @Test
    public void exitButtonEndsTheApp() throws Exception {
        openMenu();
        game.tap(game.labelled("Exit"));
        assertTrue(game.ended());
    }

    @Test
    public void escapeEndsTheApp() throws Exception {
        openMenu();
        game.key(Input.Keys.ESCAPE);
        assertTrue(game.ended());
    }
}
