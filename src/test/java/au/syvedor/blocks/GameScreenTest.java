/*
 * Plays the game screen end to end through GameHarness. Each test starts a fresh run, optionally
 * seeds saved settings, and opens the play screen in "help", "campaign" or "marathon" mode. It
 * then drives the screen with taps, drags, keys, direct placePiece calls and dispatched messages,
 * and checks dialogs, labels, board cells, played sounds and saved preferences. Board and piece
 * state is read through private fields with GameHarness.field. After every test, tearDown stops
 * the run and requires that nothing was logged at error level.
 */
package au.syvedor.blocks;

import static au.syvedor.blocks.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.syvedor.blocks.play.DraggablePiece;
import au.syvedor.blocks.play.FilledRect;
import au.syvedor.blocks.play.GameBoard;
import au.syvedor.blocks.play.PauseButton;
import au.syvedor.blocks.play.SoundButton;
import au.syvedor.blocks.play.TouchZone;
import au.syvedor.blocks.screen.GameScreen;
import au.syvedor.blocks.screen.MenuScreen;
import au.syvedor.blocks.screen2.DialView;
import au.syvedor.blocks.screen2.Piece;
import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.screen2.ScreenType;
import au.syvedor.blocks.widgets.Toast;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class GameScreenTest {

    private static final String MUSIC = "577603__sample_user__wonky-ska.wav";

    /**
     * Set by start; boards come in stage order, and the tests use index 0 as the left bucket and 1
     * as the right.
     */
    private GameHarness game;
    private DraggablePiece piece;
    private List<GameBoard> boards;

    @After
    public void tearDown() {
        game.stop();
        // Comparing the list's text with "[]" puts every logged error into the failure message.
        assertEquals("errors logged", "[]", game.errors.toString());
    }

    /** Starts a game in this mode, after the given settings were saved by an earlier run. */
    private void start(String mode, Object... settings) throws Exception {
        // Settings are written after the menu is up, and the play screen is opened in the same
        // posted step, so the new screen starts with them saved.
        game = new GameHarness();
        game.screen(MenuScreen.class);
        game.run(() -> {
            Preferences prefs = game.prefs();
            for (int i = 0; i < settings.length; i += 2) {
                // Settings come as key and value pairs: ("level", 1) is stored as an integer and
                // ("sound", 0.6f) as a float, and any value that is not an Integer is cast to
                // Float.
                if (settings[i + 1] instanceof Integer) {
                    prefs.putInteger((String) settings[i], (Integer) settings[i + 1]);
                } else {
                    prefs.putFloat((String) settings[i], (Float) settings[i + 1]);
                }
            }
            prefs.flush();
            ScreenManager.getInstance().showScreen(ScreenType.PLAY, mode);
        });
        game.screen(GameScreen.class);
        // Exactly one DraggablePiece is required; the same piece and boards are reused for the
        // rest of the test.
        piece = game.actor(DraggablePiece.class);
        boards = game.actors(GameBoard.class);
    }

    private void send(int message, String extra) {
        // Dispatched on the application thread through the game's MessageManager, with the string
        // as the message's extra info.
        game.run(() -> MessageManager.getInstance().dispatchMessage(message, extra));
    }

    private Piece shape() {
        return game.call(() -> (Piece) field(piece, "currentShape"));
    }

    private int blocks(GameBoard board) {
        return game.call(() -> {
            int count = 0;
            // The cells array is indexed [column][row], and a cell counts as a block when it is
            // any color other than Color.BLACK, compared by reference.
            for (Color[] column : (Color[][]) field(board, "cells")) {
                for (Color cell : column) {
                    count += cell != Color.BLACK ? 1 : 0;
                }
            }
            return count;
        });
    }

    private long labels(String text) {
        // Labels are matched on exact text, so a score shown both as the score and as the high
        // score counts twice.
        return game.actors(Label.class).stream().filter(l -> l.getText().toString().equals(text)).count();
    }

    /**
     * Only the cell layout and the color matter to these tests; the other constructor arguments
     * are left at zero or empty.
     */
    private Piece piece(int... cells) {
        return new Piece(0, 0, 0, "", cells, Color.BLUE);
    }

    /**
     * Both shapes are 3 x 3 layouts with -1 for empty and 1 for filled: BAR fills only the last
     * three entries, and POLE fills the first of each group of three.
     */
    private static final int[] BAR = {-1, -1, -1, -1, -1, -1, 1, 1, 1};
    private static final int[] POLE = {1, -1, -1, 1, -1, -1, 1, -1, -1};

    @Test
    public void helpDemoLocksThePieceShowsHintsAndFiveToastsThenEscapeLeaves() throws Exception {
        // In help mode the piece is locked: dragging it leaves its x exactly where it was.
        start("help");
        game.waitFor("demo", 2, () -> game.labelled("Demo") != null);
        assertEquals("shape7", shape().name);
        float x = piece.getX();
        game.drag(x + 20, piece.getY() + 20, 100, 300);
        assertEquals(x, piece.getX(), 0);

        // The hint dot is found by its exact stage position and its visibility.
        game.waitFor("hint dot", 3, () -> game.actors(Actor.class).stream()
                .anyMatch(a -> a.isVisible() && a.getX() == 147 && a.getY() == 764));
        // The hints are followed through the shape's name changing from shape7 to shape5 and then
        // to shape8.
        game.waitFor("hints turn the piece", 3, () -> shape().name.equals("shape5"));
        game.waitFor("the last hint turns it back", 3, () -> shape().name.equals("shape8"));

        Toast shown = game.actor(Toast.class);
        // Four taps go through toasts two to five. Each wait needs exactly one toast, and one that
        // is a different object from the last, so a toast that is merely still showing does not
        // count.
        for (int i = 1; i < 5; i++) {
            game.tap(shown);
            final Toast last = shown;
            game.waitFor("toast " + (i + 1), 2, () -> game.actors(Toast.class).size() == 1
                    && game.actors(Toast.class).get(0) != last);
            shown = game.actor(Toast.class);
        }
        // The fifth toast's labels, printed without their "Label: " prefix, must be the closing
        // lines.
        assertEquals("[Remember, its a balancing act.\nGood luck!]",
                GameHarness.table(shown).getChildren().toString().replace("Label: ", ""));
        game.tap(shown);
        game.waitFor("no more toasts", 2, () -> game.actors(Toast.class).isEmpty());

        // Escape leaves the demo with no confirmation dialog, straight back to the menu.
        game.key(Input.Keys.ESCAPE);
        game.screen(MenuScreen.class);
        // One visit to the play screen produced one show followed by one hide.
        assertEquals("[show, hide]", game.banner.toString());
    }

    @Test
    public void campaignLevelStartsWithItsGoalAndCompletingItSavesTheNextLevel() throws Exception {
        // The saved level is one behind the level shown: a saved 1 opens Level 2, and completing
        // it saves 2 and moves on to Level 3.
        start("campaign", "level", 1);
        assertEquals("Level 2\nClear 5 lines in each bucket", game.dialog());
        game.answer("Play");
        assertNotNull(game.labelled("Level 2"));
        // The goal is met only after both buckets have reported, so no dialog appears after the
        // first message.
        send(11, "0-5");
        assertNull(game.dialog());
        send(11, "1-5");
        assertEquals("Level Complete!\nClear 10 lines in total", game.dialog());
        // The level is saved as soon as the completion dialog shows, before Play is tapped, and
        // the win sound plays at volume 1.0.
        assertEquals(2, game.prefs().getInteger("level"));
        assertTrue(game.played.contains("487436__alex_sample__game-win.wav@1.0"));
        game.answer("Play");
        game.waitFor("level 3", 2, () -> game.labelled("Level 3") != null);

        // A second run on the same preferences folder opens the campaign at Level 3, using the
        // level saved by the first run.
        GameHarness first = game;
        first.stop();
        game = new GameHarness(first);
        game.screen(MenuScreen.class);
        game.run(() -> ScreenManager.getInstance().showScreen(ScreenType.PLAY, "campaign"));
        game.screen(GameScreen.class);
        assertEquals("Level 3\nClear 10 lines in total", game.dialog());
    }

    @Test
    public void levelsPastTheTableCountOnAndStartWithBlocksInBothBuckets() throws Exception {
        // A saved 29 opens Level 30, past the table, whose goal is 20 lines per bucket. Each
        // bucket starts with at most ten blocks and at least one block in total.
        start("campaign", "level", 29);
        assertEquals("Level 30\nClear 20 lines in each bucket", game.dialog());
        game.answer("Play");
        game.waitFor("level 30", 2, () -> game.labelled("Level 30") != null);
        int left = blocks(boards.get(0));
        int right = blocks(boards.get(1));
        assertTrue(left + right > 0 && left <= 10 && right <= 10);
        // a piece held over the top starting block of a column does not fit there
        Piece dot = piece(-1, -1, -1, -1, -1, -1, 1, -1, -1);
        // For each column, rows 8 down to 3 are scanned for the topmost yellow starting block, and
        // only that block is tested before the break.
        for (GameBoard board : boards) {
            game.run(() -> {
                Color[][] cells = (Color[][]) field(board, "cells");
                for (int col = 0; col < 7; col++) {
                    for (int row = 8; row >= 3; row--) {
                        if (cells[col][row] == Color.YELLOW) {
                            // The block's centre in stage coordinates is the board origin plus
                            // (12, 5) plus 28 per column and row step: column 2, row 5 gives (x +
                            // 68, y + 145).
                            Vector2 at = new Vector2(board.getX() + 12 + col * 28, board.getY() + 5 + row * 28);
                            assertEquals(col + "," + row, -1, board.snapToGrid(at, new Vector2(-1, -1), dot).x, 0);
                            // A returned x of -1 means the single-cell piece has no place there.
                            break;
                        }
                    }
                }
            });
        }
        // Both buckets report 20 lines, so level 30 is saved and Level 31 follows.
        send(11, "0-20");
        send(11, "1-20");
        assertEquals(30, game.prefs().getInteger("level"));
        game.answer("Play");
        game.waitFor("level 31", 2, () -> game.labelled("Level 31") != null);
    }

    @Test
    public void marathonCountsScoreAndHighScore() throws Exception {
        // With a saved high score of 40, two payloads of 35 bring the score to 70. Because that
        // beats 40, both the score label and the high-score label read 70.
        start("marathon", "highscore", 40);
        game.waitFor("marathon", 2, () -> game.labelled("Marathon") != null);
        assertNotNull(game.labelled("40"));
        send(12, "35");
        game.waitFor("score counts up", 3, () -> game.labelled("35") != null);
        send(12, "35");
        game.waitFor("score and high score", 4, () -> labels("70") == 2);
    }

    @Test
    public void aDraggedPieceSnapsAndLowersOntoTheBucket() throws Exception {
        start("marathon");
        game.waitFor("piece shown", 2, piece::isVisible);
        Piece dragged = shape();
        // The test takes points as five per cell, so a 20-point shape lands as 4 blocks.
        int cells = dragged.points / 5;
        // The drag starts 14 px inside the piece's corner and ends over the left bucket at (60,
        // 300).
        game.drag(piece.getX() + 14, piece.getY() + 14, 60, 300);
        // The piece must be under the bucket's ceiling right after the release, before it has
        // landed.
        assertTrue(game.call(() -> boards.get(0).isBelowCeiling(piece)));
        game.waitFor("landed", 5, () -> blocks(boards.get(0)) == cells);
        assertTrue(game.call(() -> java.util.Arrays.stream(boards.get(0).countColumns()).sum() > 0));
        // Once the piece lands, a different shape is dealt.
        assertNotEquals(dragged, shape());

        // held straight over a stack, the piece stays in reach and then lowers onto the stack
        GameBoard right = boards.get(1);
        game.run(() -> {
            // Three POLEs at rows 0, 3 and 6 in columns 1 and 2 make two columns nine blocks high
            // in the right bucket.
            for (int row = 0; row < 9; row += 3) {
                right.placePiece(1, row, piece(POLE));
                right.placePiece(2, row, piece(POLE));
            }
        });
        // When the piece lands on the stack, the right bucket's count grows by exactly the held
        // piece's cells.
        int stacked = blocks(right) + shape().points / 5;
        float x = piece.getX() + 14;
        float y = piece.getY() + 14;
        // The touch is driven by hand so that the piece's height can be checked between drag
        // steps.
        game.run(() -> game.screen().touchDown((int) x, (int) (860 - y), 0, 0));
        for (int up = 0; up < 20; up += 10) {
            final int dy = up;
            game.run(() -> game.screen().touchDragged(300, 860 - 200 - dy, 0));
            // At screen y 660 and then 650 (world 200 and 210), the piece must stay below world y
            // 300, within reach over the stack.
            assertTrue(piece.getY() < 300);
        }
        // The release is at world (300, 210), over the right bucket.
        game.run(() -> game.screen().touchUp(300, 860 - 210, 0, 0));
        game.waitFor("landed on the stack", 5, () -> blocks(right) == stacked);
    }

    @Test
    public void whenTheClockRunsOutThePieceIsDroppedForThePlayer() throws Exception {
        start("marathon");
        game.waitFor("piece shown", 2, piece::isVisible);
        int cells = shape().points / 5;
        // Message 2 with no payload makes the game drop the current piece itself, and its cells
        // appear in one of the two buckets.
        send(2, null);
        game.waitFor("dropped", 10, () -> blocks(boards.get(0)) + blocks(boards.get(1)) == cells);
    }

    @Test
    public void touchZonesAndTheShelfTurnThePiece() throws Exception {
        start("marathon");
        game.waitFor("piece shown", 2, piece::isVisible);
        // Slots 9 to 15 and 20 fall in groups of fewer than four (9-10, 11-12, 13, 14-15, 20), so
        // such pieces are dropped until another shape is dealt.
        while (shape().slot >= 9 && shape().slot <= 15 || shape().slot == 20) {
            Piece small = shape();
            send(2, null);
            game.waitFor("a piece with four turns", 10, () -> shape() != small);
        }
        Piece first = shape();
        // The next slot is the following one in the same group, wrapping to the group's start.
        // Slot 2 gives 3, while slot 4 gives 5, which begins the next group, and since 4 is at
        // least 1 it wraps to 1.
        int next = first.slot + 1;
        // the shape groups: 1-4, 5-8, 9-10, 11-12, 13, 14-15, 16-19, 20, 21-24, 25-28
        int[] groups = {1, 5, 9, 11, 13, 14, 16, 20, 21, 25, 29};
        for (int i = 0; i < groups.length - 1; i++) {
            if (next == groups[i + 1] && first.slot >= groups[i]) {
                next = groups[i];
            }
        }
        // The first touch zone turns the piece forward and the second turns it back.
        List<TouchZone> zones = game.actors(TouchZone.class);
        game.tap(zones.get(0));
        assertEquals(next, shape().slot);
        game.tap(zones.get(1));
        assertEquals(first.slot, shape().slot);
        // A 6 px sideways drag on the piece turns it forward again instead of moving it.
        game.drag(piece.getX() + 14, piece.getY() + 14, piece.getX() + 20, piece.getY() + 14);
        assertEquals(next, shape().slot);
    }

    @Test
    public void fullRowsClearAndScoreAndEqualColumnsGiveABonus() throws Exception {
        start("marathon");
        GameBoard left = boards.get(0);
        GameBoard right = boards.get(1);
        // Two pieces go in first; the BAR placed at column 3 then returns 0, and only the POLE at
        // column 6 returns 1.
        game.run(() -> {
            left.placePiece(0, 0, piece(BAR));
            left.placePiece(0, 1, piece(POLE));
        });
        assertEquals(0, game.call(() -> left.placePiece(3, 0, piece(BAR))), 0);
        assertEquals(1, game.call(() -> left.placePiece(6, 0, piece(POLE))), 0);
        // The score of 35 shows in two labels at once.
        game.waitFor("score", 3, () -> labels("35") == 2);
        game.run(left::addLabelScore);
        // Four pieces of three blocks make 12; the full row's 7 blocks go, leaving 5, with 3
        // blocks counted in column 0 and the board's own label reading 1.
        assertEquals(12 - 7, blocks(left));
        assertEquals(3, (int) game.call(() -> left.countColumns()[0]));
        assertEquals("1", game.call(() -> ((Label) field(left, "score")).getText().toString()));

        // six blocks high in column 0 of both buckets
        game.run(() -> {
            for (GameBoard board : boards) {
                // After spawnRandomBlocks(0), two POLEs at rows 0 and 3 give column 0 six blocks
                // in both buckets.
                board.spawnRandomBlocks(0);
                board.placePiece(0, 0, piece(POLE));
                board.placePiece(0, 3, piece(POLE));
            }
        });
        // Dropping the current piece over the right bucket at (340, 300) must play the collect
        // sound at 0.9 and raise both score labels to 41.
        game.drag(piece.getX() + 14, piece.getY() + 14, 340, 300);
        game.waitFor("bonus", 5, () -> game.played.contains("325805__sam_example__collect.wav@0.9"));
        game.waitFor("bonus score", 3, () -> labels("41") == 2);
    }

    @Test
    public void weightPullsOneBucketDownAndTheOtherUpWithRopesAndWheels() throws Exception {
        start("marathon");
        // The buckets' starting heights and the second rope's height are recorded before any
        // weight is added.
        float left = boards.get(0).getY();
        float right = boards.get(1).getY();
        List<FilledRect> ropes = game.actors(FilledRect.class);
        // Ropes are taken in stage order, and index 1 is the rope whose height is watched.
        float rope = (float) game.call(() -> field(ropes.get(1), "height"));
        game.run(() -> {
            boards.get(0).placePiece(0, 0, piece(POLE));
            boards.get(0).placePiece(6, 0, piece(POLE));
        });
        // Two POLEs in the left bucket must lower it, and raise the right bucket, by more than 10
        // each.
        game.waitFor("moving", 3, () -> boards.get(0).getY() < left - 10 && boards.get(1).getY() > right + 10);
        assertNotEquals(rope, (float) game.call(() -> field(ropes.get(1), "height")), 1);
        // Some actor must have turned, which stands for the wheels.
        assertTrue(game.actors(Actor.class).stream().anyMatch(a -> a.getRotation() != 0));
    }

    @Test
    public void aBucketOnItsSwitchEndsTheGameWithRetryAndMenu() throws Exception {
        // With a saved high score of 20, a score of 35 counts as new. Twelve BARs at rows 0 to 11
        // in column 0 then end the game.
        start("marathon", "highscore", 20);
        send(12, "35");
        game.run(() -> {
            for (int row = 0; row < 12; row++) {
                // The placements happen in one posted step; the game-over check then runs over
                // later frames.
                boards.get(0).placePiece(0, row, piece(BAR));
            }
        });
        game.waitFor("game over", 10, () -> game.dialog() != null);
        assertEquals("Game Over!\nYou have a new highscore!", game.dialog());
        assertEquals(35, game.prefs().getInteger("highscore"));
        assertTrue(game.played.contains("achieve.wav@0.4"));
        // Escape during game over raises a second dialog. Cancelling it returns to the game-over
        // dialog rather than to play, with the piece still hidden.
        game.key(Input.Keys.ESCAPE);
        game.answer("Cancel");
        assertEquals("Game Over!\nYou have a new highscore!", game.dialog());
        assertFalse(piece.isVisible());

        // Retry empties the left bucket and shows the piece again. Since a score of 0 does not
        // beat 35, the next game over has no high-score line and plays the other sound.
        game.answer("Retry");
        game.waitFor("piece back", 2, piece::isVisible);
        assertEquals(0, blocks(boards.get(0)));
        game.run(() -> {
            for (int row = 0; row < 12; row++) {
                boards.get(0).placePiece(0, row, piece(BAR));
            }
        });
        game.waitFor("game over again", 10, () -> game.dialog() != null);
        assertEquals("Game Over!", game.dialog());
        assertTrue(game.played.contains("457294__chris_example__air-or-steam-pressure-release.wav@0.5"));
        game.answer("Menu");
        game.screen(MenuScreen.class);
    }

    @Test
    public void pauseShowsTheGoalAndPlayResumes() throws Exception {
        // A campaign run with no saved level opens with a goal dialog, which has to be answered
        // before play.
        start("campaign");
        game.answer("Play");
        game.waitFor("piece shown", 2, piece::isVisible);
        game.tap(game.actor(PauseButton.class));
        // Pausing shows the current goal in parentheses, hides the piece and stops the music; Play
        // restores both.
        assertEquals("Game paused\n(Clear 5 lines in total)", game.dialog());
        assertFalse(piece.isVisible());
        assertFalse(game.musicPlaying);
        game.answer("Play");
        assertTrue(piece.isVisible());
        assertTrue(game.musicPlaying);
    }

    @Test
    public void audioSettingsSaveOnOkAndOnlyResumeOnCancel() throws Exception {
        // Cancel resumes the game without writing a "sound" setting.
        start("marathon");
        game.waitFor("piece shown", 2, piece::isVisible);
        game.tap(game.actor(SoundButton.class));
        assertTrue(game.dialog().startsWith("Audio Settings"));
        game.answer("Cancel");
        assertTrue(piece.isVisible());
        assertFalse(game.prefs().contains("sound"));

        game.tap(game.actor(SoundButton.class));
        Actor dialog = game.openDialog();
        List<Actor> sliders = game.call(() -> {
            List<Actor> found = new java.util.ArrayList<>();
            for (Actor child : GameHarness.table(dialog).getChildren()) {
                if (child instanceof Slider) {
                    found.add(child);
                }
            }
            return found;
        });
        // The first slider is tapped at half its width and the second at 5 %; after Ok, the sound
        // setting is saved near 0.5, and the music setting and the music's volume are exactly 0.
        for (int i = 0; i < 2; i++) {
            Actor slider = sliders.get(i);
            game.tap(dialog.getX() + slider.getX() + slider.getWidth() * (i == 0 ? 0.5f : 0.05f),
                    dialog.getY() + slider.getY() + slider.getHeight() / 2);
        }
        game.answer("Ok");
        assertEquals(0.5f, game.prefs().getFloat("sound"), 0.02f);
        assertEquals(0f, game.prefs().getFloat("music"), 0f);
        assertEquals(0f, game.musicVolume, 0f);
        assertTrue(piece.isVisible());
    }

    @Test
    public void escapeAsksBeforeLeavingTheGame() throws Exception {
        start("marathon");
        game.waitFor("piece shown", 2, piece::isVisible);
        game.key(Input.Keys.ESCAPE);
        assertEquals("Are you sure you want to exit?", game.dialog());
        assertFalse(piece.isVisible());
        game.answer("Cancel");
        assertTrue(piece.isVisible());
        game.key(Input.Keys.ESCAPE);
        game.answer("Ok");
        game.screen(MenuScreen.class);
        assertEquals("[show, hide]", game.banner.toString());
        assertFalse(game.musicPlaying);
    }

    @Test
    public void screensDialogsAndToastsGiveBackTheirTextures() throws Exception {
        start("help");
        // Each pass goes through help, the menu, marathon with the audio and exit dialogs, and the
        // menu again, then reopens help for the next pass.
        int[] live = new int[3];
        for (int i = 0; i < 3; i++) {
            game.waitFor("toast", 3, () -> !game.actors(Toast.class).isEmpty());
            game.key(Input.Keys.ESCAPE);
            game.screen(MenuScreen.class);
            game.run(() -> ScreenManager.getInstance().showScreen(ScreenType.PLAY, "marathon"));
            game.screen(GameScreen.class);
            DialView clock = game.actor(DialView.class);
            game.waitFor("clock drawn", 2, () -> field(clock, "drawable") != null);
            game.tap(game.actor(SoundButton.class));
            game.answer("Cancel");
            game.key(Input.Keys.ESCAPE);
            game.answer("Ok");
            game.screen(MenuScreen.class);
            // The live texture count is taken each time the menu is back, after a full pass.
            live[i] = game.textures.get();
            game.run(() -> ScreenManager.getInstance().showScreen(ScreenType.PLAY, "help"));
            game.screen(GameScreen.class);
        }
        // The second and third passes must end with the same number of live textures, so each
        // visit gives back what it made; the first pass is left out of the comparison.
        assertEquals(live[1], live[2]);
    }

    @Test
    public void musicLoopsAtAQuarterAndEffectsPlayAtTheSavedVolume() throws Exception {
        // The saved settings of 0.6 for sound and 0.8 for music are read when the screen opens.
        start("marathon", "sound", 0.6f, "music", 0.8f);
        game.waitFor("music", 2, () -> game.musicPlaying);
        assertTrue(game.musicLooping);
        // The music loops at a quarter of the saved level: 0.8 / 4 = 0.2.
        assertEquals(0.2f, game.musicVolume, 1e-6f);
        game.run(() -> boards.get(0).placePiece(0, 0, piece(POLE)));
        // A single POLE placed in a bucket plays its click at the saved sound volume of 0.6.
        assertTrue(game.played.contains("399934__soundsmith__perc-short-clicksnap-perc.wav@0.6"));
    }
}
