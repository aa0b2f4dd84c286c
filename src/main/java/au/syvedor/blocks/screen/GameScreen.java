/*
 * Runs the play screen of a block-balancing game: two buckets hang from a Box2D pulley joint, and
 * the screen also holds a draggable piece, levers, a countdown dial and score labels. The
 * constructor only registers the screen for integer message codes and picks the mode. load then
 * posts buildScene to the render thread, which creates the world and actors, sends the mode's
 * start message and only then sets ready. From there handleMessage turns messages into changes of
 * the shared state field and opens dialogs, and render acts on that state each frame. preSolve
 * turns any contact with a static body into the game-over message.
 */
package au.syvedor.blocks.screen;

import au.syvedor.blocks.play.BlockActor;
import au.syvedor.blocks.play.DraggablePiece;
import au.syvedor.blocks.play.FilledRect;
import au.syvedor.blocks.play.GameBoard;
import au.syvedor.blocks.play.Lever;
import au.syvedor.blocks.play.PauseButton;
import au.syvedor.blocks.play.SoundButton;
import au.syvedor.blocks.play.TouchZone;
import au.syvedor.blocks.screen2.BaseScreen;
import au.syvedor.blocks.screen2.ButtonSpec;
import au.syvedor.blocks.screen2.DialView;
import au.syvedor.blocks.screen2.LevelGoal;
import au.syvedor.blocks.screen2.Log;
import au.syvedor.blocks.screen2.Platform;
import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.screen2.ScreenType;
import au.syvedor.blocks.widgets.FontHolder;
import au.syvedor.blocks.widgets.MessageDialog;
import au.syvedor.blocks.widgets.SettingsDialog;
import au.syvedor.blocks.widgets.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PulleyJointDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the contact listener of its own physics world and as a message telegraph, so
 * handleMessage, keyDown, preSolve and render all read and write the same state field.
 */
public class GameScreen extends BaseScreen implements ContactListener, Telegraph {

    /**
     * The INIT_ states last one frame: render does their setup and moves to PLAY or HELP_MODE. In
     * EXIT, render resets the board and calls keyDown with Escape, which leaves for the title
     * screen.
     */
    private enum GameState {
        IDLE,
        DIALOG,
        INIT_HELP,
        INIT_LEVEL,
        INIT_MARATHON,
        PLAY,
        PAUSE,
        GAME_OVER,
        HELP_MODE,
        EXIT
    }

    /**
     * Chosen once in the constructor. It decides which start message buildScene sends, and whether
     * a game over exits or opens the game-over dialog.
     */
    private enum GameMode {
        HELP,
        CAMPAIGN,
        MARATHON
    }

    private final GameMode  mode;
    /**
     * Written by handleMessage and keyDown, and switched on every frame by render.
     */
    private GameState       state;
    private Label           levelLabel;
    private Label           scoreLabel;
    private Label           highScoreLabel;
    private LevelProgress   levelSequence;
    private DialView        clock;
    private BlockActor      hintDot;
    private Lever[]         levers;
    private GameBoard[]     boards;
    private DraggablePiece  piece;
    private BlockActor[]    pulleys;
    private FilledRect[]    ropes;
    /**
     * Subtracted from both pulley rotations each frame. It takes the board's fall direction while
     * that is nonzero, then eases toward zero.
     */
    private float           rotationSpeed;
    private float           soundVolume;
    private float           musicVolume;
    private SoundButton     soundButton;
    /**
     * score is the true value. displayedScore climbs by one every 0.025 s until it matches, so a
     * 10-point gain appears over about 0.25 s.
     */
    private int             score = 0;
    private int             displayedScore = 0;
    private float           scoreTimer = 0.0f;
    private int             highScore;
    private World           world;
    /**
     * Kept so that dispose can destroy the joint.
     */
    private Joint           pulleyJoint;
    /**
     * Set only after buildScene finishes on the render thread. Until then render returns early, so
     * no field built there is read before it exists.
     */
    private boolean         ready = false;
    private Music           music;
    /**
     * Dial progress from 0 to just over 1. The value -1 freezes the timer until message 1 sets it
     * back to 0.
     */
    private float           dropProgress = 0.0f;
    private float           frameTimer = 0.0f;
    /**
     * Scales the drop timer step: 1 after resetLevel, the goal's speed in a level, and 2 after
     * message 19.
     */
    private float           speedFactor = 1.0f;
    /**
     * Toasts shown one per message 17, in the order they were added.
     */
    private final List<Toast> helpQueue = new LinkedList<Toast>();

    /**
     * Only the stage and the message wiring are set up here; load builds the world and the actors
     * later.
     */
    public GameScreen(String type) {
        Log.info("Screen dimensions: " + Gdx.graphics.getWidth() + " x " + Gdx.graphics.getHeight());
        stage = new BackgroundStage(new FitViewport(480, 860, new OrthographicCamera()), "background", (SpriteBatch)getBatch());
        FontHolder.recreate();
        // Emptying the shared manager and its queue keeps listeners or delayed telegrams left by
        // an earlier screen from reaching this one.
        MessageManager.getInstance().clear();
        MessageManager.getInstance().addListeners(this, 1, 3, 4, 5, 7, 9, 10, 12, 11, 15,
                16, 17, 18, 19, 30, 29, 100);
        MessageManager.getInstance().clearQueue();
        state = GameState.IDLE;
        // Any type other than "help" or "campaign" gives MARATHON. A null type throws, because
        // equals is called on it.
        mode = type.equals("help") ? GameMode.HELP : type.equals("campaign") ? GameMode.CAMPAIGN : GameMode.MARATHON;
    }

    /**
     * The order matters: computeRopeY reads the board positions, and piece.setBoards needs both
     * boards. The start message dispatched at the end has no delay, so its handler sets the state
     * before ready is set in load.
     */
    private void buildScene() {
        Preferences prefs = Gdx.app.getPreferences("blocks_properties");
        soundVolume = prefs.getFloat("sound", 1f);
        musicVolume = prefs.getFloat("music", 0.3f);
        highScore = prefs.getInteger("highscore", 0);
        // Zero gravity, and the second argument lets bodies sleep.
        world = new World(new Vector2(0, 0), true);
        world.setContinuousPhysics(true);
        world.setContactListener(this);

        levelSequence = new LevelProgress();

        AssetGame game = ScreenManager.getInstance().getGame();
        BlockActor box = new BlockActor(136, 728, game.getRegion("box"), 0);
        addActor(box);

        boards = new GameBoard[2];
        boards[0] = new GameBoard(15, 100, world);
        addActor(boards[0]);

        boards[1] = new GameBoard(245, 100, world);
        addActor(boards[1]);

        // Both ground anchors sit at height 14, at x 2.5 and 7.1, with ropes 4 long attached 4
        // units above each body's origin. A pulley joint keeps lengthA + ratio × lengthB constant,
        // so when one board rises the other sinks.
        float pulleyY = 14.0f;
        float ropeLength = 4.0f;

        PulleyJointDef jd = new PulleyJointDef();
        jd.bodyA = boards[0].getBody();
        jd.bodyB = boards[1].getBody();
        // Keeps the two joined boards from colliding with each other.
        jd.collideConnected = false;
        jd.localAnchorA.set(0, 4);
        jd.localAnchorB.set(0, 4);
        jd.groundAnchorA.set(2.5f,pulleyY);
        jd.groundAnchorB.set(7.1f, pulleyY);
        jd.lengthA = ropeLength;
        jd.lengthB = ropeLength;
        pulleyJoint = world.createJoint(jd);

        addActor(new BlockActor(141, 700, game.getRegion("rope"), 0));

        ropes = new FilledRect[2];
        // Each rope starts at y 690, and computeRopeY gives its height. render updates it whenever
        // the pulleys turn.
        ropes[1] = new FilledRect(353, 690, 2, computeRopeY(1));
        addActor(ropes[1]);
        ropes[0] = new FilledRect(124, 690, 2, computeRopeY(0));
        addActor(ropes[0]);

        pulleys = new BlockActor[2];
        pulleys[0] = new BlockActor(122, 660, game.getRegion("pulley"), 0);
        addActor(pulleys[0]);

        pulleys[1] = new BlockActor(311, 660, game.getRegion("pulley"), 0);
        addActor(pulleys[1]);

        piece = new DraggablePiece(198, 742, null, box, new int[] {-1, -1, 1, 1, 1, 1});
        addActor(piece);
        piece.setBoards(boards);

        levers = new Lever[2];
        levers[0] = new Lever(110, 0, world);
        addActor(levers[0]);

        levers[1] = new Lever(342, 0, world);
        addActor(levers[1]);

        addActor(new BlockActor(214.5f, 609, game.getRegion("clock_base"), 0));
        clock = new DialView(true);
        clock.setSize(50, 50);
        clock.setPosition(215, 610);
        clock.setColor(Color.GREEN);
        addActor(clock);
        addActor(new BlockActor(210, 605, game.getRegion("clock_rim"), 0));

        BitmapFont labelFont = FontHolder.getFont(24);
        Label highScoreTitleLabel = new Label("High Score", new Label.LabelStyle(labelFont, Color.WHITE));
        highScoreTitleLabel.setPosition(20, 775);
        addActor(highScoreTitleLabel);

        levelLabel = new Label("Level 1", new Label.LabelStyle(labelFont, Color.WHITE));
        levelLabel.setPosition(box.getX() + 214, 775);
        addActor(levelLabel);

        BitmapFont scoreFont = FontHolder.createFont(32);
        highScoreLabel = new Label("" + highScore, new Label.LabelStyle(scoreFont, Color.WHITE));
        highScoreLabel.setPosition(20, 735);
        addActor(highScoreLabel);

        scoreLabel = new Label("" + score, new Label.LabelStyle(scoreFont, Color.WHITE));
        scoreLabel.setPosition(box.getX() + 214, 735);
        addActor(scoreLabel);

        soundButton = new SoundButton(410, 800, soundVolume == 1f);
        addActor(soundButton);
        addActor(new PauseButton(6, 800));
        // Two touch zones at the left and right of the box, given codes 13 and 14. Cases 18 and 19
        // forward these same codes.
        addActor(new TouchZone(box.getX(), box.getY() + 24, 13));
        addActor(new TouchZone(box.getX() + 158, box.getY() + 24, 14));

        // Stays hidden until help mode flashes it over a touch zone.
        hintDot = new BlockActor(200, 200, game.getRegion("dot"), 0);
        hintDot.setVisible(false);
        addActor(hintDot);

        if (!Platform.isDesktop) {
            ScreenManager.getInstance().getController().showAds();
        }
        // Resetting first means the boards start with spawnRandomBlocks(0) before the mode's start
        // message runs.
        resetLevel();
        if (mode == GameMode.HELP) {
            MessageManager.getInstance().dispatchMessage(16);
        } else if (mode == GameMode.MARATHON) {
            MessageManager.getInstance().dispatchMessage(15);
        } else {
            MessageManager.getInstance().dispatchMessage(4);
        }
        // The music may be null; setMusicPlaying returns early in that case.
        music = ScreenManager.getInstance().getGame().getMusic("mfx/577603__sample_user__wonky-ska.wav");
        setMusicPlaying(true);
    }

    /**
     * Used by render's EXIT case before leaving. It hides the piece and clears the boards, but
     * keeps the timers and speed factor.
     */
    private void resetBoard() {
        piece.reset();
        piece.setHidden(true);
        for (int i=0; i<2; i++) {
            boards[i].spawnRandomBlocks(0);
            levers[i].spawnRandomBlocks(0);
        }
    }

    /**
     * Returns a height, not a y: the distance from y 690 down to one pixel below the board top.
     * For example, a board at y 100 with height 300 gives 100 + 300 - 690 - 1 = -291.
     */
    private float computeRopeY(int index) {
        return boards[index].getY() + boards[index].getHeight() - 690 - 1;
    }

    /**
     * Unlike resetBoard, this also clears the timers and speed factor, and leaves the piece's
     * visibility as it is.
     */
    private void resetLevel() {
        frameTimer = 0.0f;
        dropProgress = 0.0f;
        speedFactor = 1.0f;
        piece.reset();
        // The count that spawnRandomBlocks returns is ignored here, unlike in render's INIT_LEVEL
        // case.
        for (int i=0; i<2; i++) {
            boards[i].spawnRandomBlocks(0);
            levers[i].spawnRandomBlocks(0);
        }
    }

    /**
     * The argument is passed to the piece's hidden flag as given, so setActive(true) turns board
     * drawing on and also hides the piece. Callers pass true when pausing or opening a dialog.
     */
    private void setActive(boolean active) {
        boards[0].setDrawingEnabled(active);
        boards[1].setDrawingEnabled(active);
        piece.setHidden(active);
    }

    /**
     * The volume is a quarter of the saved music volume, so the default 0.3 plays at 0.075. It is
     * set on every call, so a changed setting takes effect when play resumes.
     */
    private void setMusicPlaying(boolean playing) {
        if (music == null) {
            return;
        }
        if (playing) {
            music.setVolume(musicVolume * 0.25f);
            // Calling play only when not already playing keeps a resume from restarting the track.
            // stop rewinds, so the next play starts from the beginning.
            if (!music.isPlaying()) {
                music.setLooping(true);
                music.play();
            }
        } else {
            music.stop();
        }
    }

    /**
     * Expects at least two numeric strings, from the "sound:music" extra info of message 29.
     * parseFloat throws on text that isn't a number. Music below 0.1 is snapped to 0, so 0.05
     * becomes 0, and both values are flushed at once.
     */
    private void loadSettings(String[] settings) {
        Preferences prefs = Gdx.app.getPreferences("blocks_properties");
        soundVolume = Float.parseFloat(settings[0]);
        musicVolume = Float.parseFloat(settings[1]);
        if (musicVolume < 0.1) {
            musicVolume = 0;
        }
        prefs.putFloat("sound", soundVolume);
        prefs.putFloat("music", musicVolume);
        prefs.flush();
    }

    /**
     * The ButtonSpec numbers are message codes handled below: Cancel sends 10, which resumes only
     * a paused game, and Ok sends 100, which exits.
     */
    private void showExitDialog() {
        ButtonSpec[] buttons = {
                new ButtonSpec("Cancel", 10, "close"),
                new ButtonSpec("Ok", 100, "check")
        };
        MessageDialog dialog = new MessageDialog("", "Are you sure you want to exit?", buttons);
        addActor(dialog);
    }

    /**
     * Menu sends 100 to exit and Retry sends 4 to start a new game. achieveText is empty when no
     * record was set.
     */
    private void showGameOver(String achieveText) {
        ButtonSpec[] buttons = {
                new ButtonSpec("Menu", 100, "exit"),
                new ButtonSpec("Retry", 4, "play")
        };
        MessageDialog dialog = new MessageDialog("Game Over!", achieveText, buttons);
        addActor(dialog);
    }

    /**
     * The first toast appears at once for 8 s. The rest wait in helpQueue and appear one per
     * message 17.
     */
    private void showHelpTexts() {
        Toast toast = new Toast("Rotate bricks using the clockwise or anti-clockwise touch points. Tap the brick to rotate clockwise.", 8f);
        addActor(toast);

        toast = new Toast("Drag the brick to your bucket of choice before the timer expires. If it expires a bucket and position will be chosen for you.", 7f);
        helpQueue.add(toast);

        toast = new Toast("Each brick weighs down the bucket and can trigger the safety switch to end the game.", 5f);
        helpQueue.add(toast);

        toast = new Toast("Clear lines to score points. Get bonus points by matching patterns in each bucket.", 5f);
        helpQueue.add(toast);

        toast = new Toast("Remember, its a balancing act.\nGood luck!", 5f);
        helpQueue.add(toast);

    }

    /**
     * Play sends 5, which moves render to INIT_LEVEL.
     */
    private void showLevelStart() {
        LevelGoal goal = levelSequence.prepareGoal();
        ButtonSpec[] buttons = {
                new ButtonSpec("Menu", 100, "exit"),
                new ButtonSpec("Play", 5, "play")
        };
        MessageDialog dialog = new MessageDialog("Level " + goal.level, goal.description, buttons);
        addActor(dialog);
    }

    /**
     * Uses the same buttons as showLevelStart, so Play (5) starts whichever goal prepareGoal
     * returns next.
     */
    private void showLevelComplete() {
        LevelGoal goal = levelSequence.prepareGoal();
        ButtonSpec[] buttons = {
                new ButtonSpec("Menu", 100, "exit"),
                new ButtonSpec("Play", 5, "play")
        };
        MessageDialog dialog = new MessageDialog("Level Complete!", goal.description, buttons);
        addActor(dialog);
    }

    /**
     * Play sends 10 to resume. Only campaign mode adds the goal description, and a null goal
     * leaves the plain message.
     */
    private void showPauseDialog() {
        ButtonSpec[] buttons = {
                new ButtonSpec("Play", 10, "play")
        };
        String message = "Game paused";
        if (mode == GameMode.CAMPAIGN) {
            LevelGoal goal =  levelSequence.prepareGoal();
            if (goal != null) {
                message += "\n(" + goal.description + ")";
            }
        }
        MessageDialog dialog = new MessageDialog("", message, buttons);
        addActor(dialog);
    }

    /**
     * Ok sends 29, whose extra info goes to loadSettings before play resumes; Cancel sends 10.
     */
    private void showAudioSettings() {
        Preferences prefs = Gdx.app.getPreferences("blocks_properties");
        ButtonSpec[] buttons = {
                new ButtonSpec("Cancel", 10, "close"),
                new ButtonSpec("Ok", 29, "check")
        };
        SettingsDialog dialog = new SettingsDialog("Audio Settings", prefs, buttons);
        addActor(dialog);
    }

    /**
     * Writes the in-memory highScore, already raised by case 12, and compares it with the stored
     * value read beforehand. For example, stored 500 and highScore 620 returns true, while equal
     * values return false. It also stores the level as the goal level minus one.
     */
    private boolean saveHighScore() {
        Preferences prefs = Gdx.app.getPreferences("blocks_properties");
        int high = prefs.getInteger("highscore", 0);
        prefs.putInteger("highscore", highScore);
        prefs.putInteger("level", levelSequence.prepareGoal().level - 1);
        prefs.flush();
        return highScore > high;
    }

    private void saveLevel(int level) {
        Preferences prefs = Gdx.app.getPreferences("blocks_properties");
        prefs.putInteger("level", level);
        prefs.flush();
    }

    /**
     * The background loads at once. The scene is built on a later frame through postRunnable, and
     * ready is set last.
     */
    @Override
    public void load() {
        stage.loadBackground();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                buildScene();
                recenterCamera();
                ready = true;
            }
        });
    }

    @Override
    public void beginContact(Contact contact) {
        contact.setEnabled(true);
    }

    @Override
    public void dispose() {
        // The joint is destroyed through the world before world.dispose. The font created in
        // buildScene is shared by both score labels, so it is disposed once, through
        // highScoreLabel.
        super.dispose();
        levers[0].dispose();
        levers[1].dispose();
        world.destroyJoint(pulleyJoint);
        boards[0].dispose();
        boards[1].dispose();
        clock.dispose();
        ropes[0].dispose();
        ropes[1].dispose();
        highScoreLabel.getStyle().font.dispose();
        if (world != null) {
            world.dispose();
        }
    }

    @Override
    public void endContact(Contact contact) {
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        switch (msg.message) {
            case 1: // Restart the drop timer
                dropProgress = 0;
                break;
            case 3: // Game over
                Log.debug("Game over");
                // -1 stops render from advancing the drop timer.
                dropProgress = -1.0f;
                piece.setHidden(true);
                // In help mode a game over saves no high score and shows no dialog; EXIT makes
                // render leave.
                if (mode == GameMode.HELP) { // Exit if in help mode
                    state = GameState.EXIT;
                    break;
                }
                state = GameState.GAME_OVER;
                setMusicPlaying(false);
                String newHighscore = "";
                if (saveHighScore()) {
                    MessageManager.getInstance().dispatchMessage(30, "achieve,0.4");
                    newHighscore = "You have a new highscore!";
                } else {
                    MessageManager.getInstance().dispatchMessage(30, "457294__chris_example__air-or-steam-pressure-release,0.5");
                }
                showGameOver(newHighscore);
                break;
            case 4: // New game
                setMusicPlaying(true);
                piece.setHidden(true);
                score = 0;
                // Starting at -1 makes render's count-up step to 0 and redraw the label, even
                // though score is already 0.
                displayedScore = -1;
                if (mode == GameMode.MARATHON) {
                    state = GameState.INIT_MARATHON;
                } else {
                    state = GameState.DIALOG;
                    showLevelStart();
                }
                break;
            case 5: // Start the current level
                setMusicPlaying(true);
                state = GameState.INIT_LEVEL;
                break;
            case 7: // Open audio settings
                // Settings and pause act only during PLAY; help mode and dialog states ignore
                // them.
                if (state == GameState.HELP_MODE) {
                    break;
                }
                if (state == GameState.PLAY) {
                    state = GameState.PAUSE;
                    setActive(true);
                    setMusicPlaying(false);
                    showAudioSettings();
                }
                break;
            case 9: // Pause
                if (state == GameState.HELP_MODE) {
                    break;
                }
                if (state == GameState.PLAY) {
                    state = GameState.PAUSE;
                    setActive(true);
                    setMusicPlaying(false);
                    showPauseDialog();
                }
                break;
            case 29: // Save audio settings, then resume
                // No break: the case falls through into 10, so saving the settings also resumes
                // paused play. The sound button shows as on only when the volume is exactly 1.
                String[] opts = ((String)msg.extraInfo).split(":");
                loadSettings(opts);
                soundButton.setPlaying(soundVolume == 1f);
            case 10: // Resume
                // Only paused play resumes; a game over or level dialog stays as it was.
                if (state != GameState.PAUSE) {
                    break;
                }
                setActive(false);
                setMusicPlaying(true);
                state = GameState.PLAY;
                break;
            case 11: // Level progress; extra info is "<bucket>-<count>"
                int verticalLines;
                int horizontalLines;
                String[] result = ((String)msg.extraInfo).split("-");
                // Bucket "0" counts toward the vertical lines and any other bucket toward the
                // horizontal ones. For example, "1-3" records 0 vertical and 3 horizontal lines.
                if (result[0].equals("0")) {
                    verticalLines = Integer.parseInt(result[1]);
                    horizontalLines = 0;
                } else {
                    verticalLines = 0;
                    horizontalLines = Integer.parseInt(result[1]);
                }
                // recordClear reports when the level goal is met. The level is then saved as the
                // next goal's level minus one.
                if (levelSequence.recordClear(verticalLines, horizontalLines)) {
                    setMusicPlaying(false);
                    MessageManager.getInstance().dispatchMessage(30, "487436__alex_sample__game-win");
                    saveLevel(levelSequence.prepareGoal().level - 1);
                    state = GameState.DIALOG;
                    showLevelComplete();
                }
                break;
            case 12: // Add to score
                if (state == GameState.HELP_MODE) {
                    break;
                }
                // Extra info is a decimal string. highScore and its label change at once, while
                // scoreLabel counts up in render.
                score += Integer.parseInt((String)msg.extraInfo);
                if (score > highScore) {
                    highScore = score;
                    highScoreLabel.setText("" + highScore);
                }
                break;
            case 15: // Start marathon
                state = GameState.INIT_MARATHON;
                break;
            case 16: // Start in help mode
                state = GameState.INIT_HELP;
                break;
            case 17: // Show the next help text
                // Takes and removes the head of the queue, and does nothing when it is empty.
                Iterator<Toast> it = helpQueue.iterator();
                if (it.hasNext()) {
                    addActor(it.next());
                    it.remove();
                }
                break;
            case 18:
                // In help mode, flashes the hint dot at 147, 764 for 0.75 s. In every state it
                // forwards code 13, the code given to the left touch zone.
                if (state == GameState.HELP_MODE) {
                    hintDot.setPosition(147, 764);
                    hintDot.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.0f),
                            Actions.fadeOut(0.75f), Actions.visible(false)));
                }
                MessageManager.getInstance().dispatchMessage(13);
                break;
            case 19:
                // Like case 18, but at 293, 764 with code 14. It also doubles speedFactor in every
                // state, until resetLevel or INIT_LEVEL sets it again.
                if (state == GameState.HELP_MODE) {
                    hintDot.setPosition(293, 764);
                    hintDot.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.0f),
                            Actions.fadeOut(0.75f), Actions.visible(false)));
                }
                MessageManager.getInstance().dispatchMessage(14);
                speedFactor = 2.0f;
                break;
            case 30: // Play a sound effect; extra info is "name[,volume]"
                // For example, "achieve,0.4" plays mfx/achieve.wav at soundVolume × 0.4. A sound
                // that isn't found is skipped without error, and any count of parts other than two
                // uses factor 1.
                String[] fx = ((String)msg.extraInfo).split(",");
                String name = "mfx/" + fx[0] + ".wav";
                Sound sound = ScreenManager.getInstance().getGame().getSound(name);
                if (sound != null) {
                    float factor = fx.length == 2 ? Float.parseFloat(fx[1]) : 1.0f;
                    sound.play(soundVolume * factor);
                }
                break;
            case 100: // Exit
                state = GameState.EXIT;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            // In EXIT or help mode, Back or Escape leaves for the title screen. In any other state
            // it asks for confirmation, and pauses play.
            if (state == GameState.EXIT || state == GameState.HELP_MODE) {
                if (!Platform.isDesktop) {
                    ScreenManager.getInstance().getController().hideAds();
                }
                setMusicPlaying(false);
                // The music is unloaded before the screen switch.
                ScreenManager.getInstance().getGame().unloadMusic("mfx/577603__sample_user__wonky-ska.wav");
                ScreenManager.getInstance().showScreen(ScreenType.TITLE, "");
            } else {
                // Only PLAY moves to PAUSE here, and unlike message 9 the music keeps playing
                // behind the exit dialog.
                if (state == GameState.PLAY) {
                    setActive(true);
                    state = GameState.PAUSE;
                }
                showExitDialog();
            }
        }
        return false;
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {
        if ((contact.getFixtureA().getBody().getType() == BodyDef.BodyType.StaticBody ||
            contact.getFixtureB().getBody().getType() == BodyDef.BodyType.StaticBody) &&
            state != GameState.GAME_OVER) {
            MessageManager.getInstance().dispatchMessage(3);
        }
    }

    @Override
    public void render(float delta) {
        // super.render runs first, then everything else waits for ready. The timepiece is updated
        // before MessageManager.update so that delayed telegrams due by now are sent this frame.
        super.render(delta);
        if (!ready) {
            return;
        }
        GdxAI.getTimepiece().update(delta);
        MessageManager.getInstance().update();
        int fallDirection;
        switch (state) {
            case INIT_HELP:
                levelSequence.stop();
                levelLabel.setText("Demo");
                piece.setLocked(true);
                piece.setHidden(false);
                state = GameState.HELP_MODE;
                // Queues two 18 messages, at 1 s and 2 s, and one 19 at 3 s; each flashes the hint
                // dot and forwards a touch-zone code.
                MessageManager.getInstance().dispatchMessage(1.0f, 18);
                MessageManager.getInstance().dispatchMessage(2.0f, 18);
                MessageManager.getInstance().dispatchMessage(3.0f, 19);
                showHelpTexts();

                break;
            case INIT_MARATHON:
                resetLevel();
                levelSequence.stop();
                levelLabel.setText("Marathon");
                state = GameState.PLAY;
                break;
            case INIT_LEVEL:
                resetLevel();
                state = GameState.PLAY;
                LevelGoal goal = levelSequence.prepareGoal();
                levelLabel.setText("Level " + goal.level);

                speedFactor = goal.speed;
                // The starting blocks are added, and whatever count spawnRandomBlocks returns is
                // passed to kick, so each side starts already moving.
                int kicked = boards[0].spawnRandomBlocks(goal.verticalDifficulty);
                boards[0].kick(kicked);
                kicked = boards[1].spawnRandomBlocks(goal.horizontalDifficulty);
                boards[1].kick(kicked);
                break;
            case HELP_MODE:
            case PLAY:
                if (world == null) {
                    break;
                }
                // One physics step with 6 velocity and 2 position iterations.
                world.step(delta, 6, 2);
                frameTimer += delta;
                // Every 0.125 s the dial shows the current progress, which then grows by 0.025 ×
                // speedFactor. At speed 1 it passes 1.025 after about 42 ticks, roughly 5.25 s,
                // and then message 2 is sent. At speed 2 this takes about half as long.
                if (frameTimer >= 0.125f && dropProgress != -1) {
                    frameTimer = 0;
                    clock.setValue(dropProgress);
                    dropProgress += 0.025f * speedFactor;
                    if (dropProgress > 1.025f) {
                        dropProgress = -1;
                        MessageManager.getInstance().dispatchMessage(2);
                    }
                }

                fallDirection = boards[0].getFallDirection();
                // While the board falls, rotationSpeed equals the nonzero direction. Once the
                // direction is 0 it keeps 80% of its value each frame, so 1 becomes 0.8, then
                // 0.64.
                rotationSpeed = fallDirection != 0 ? fallDirection : MathUtils.lerp(rotationSpeed, fallDirection, 0.2f);
                if (rotationSpeed != 0) {
                    pulleys[0].setRotation(pulleys[0].getRotation() - rotationSpeed);
                    pulleys[1].setRotation(pulleys[1].getRotation() - rotationSpeed);
                    ropes[0].setRectHeight(computeRopeY(0));
                    ropes[1].setRectHeight(computeRopeY(1));
                }
                // The same count-up as in DIALOG, so the score also keeps rising while play
                // continues.
                scoreTimer += delta;
                if (scoreTimer > 0.025f && displayedScore != score) {
                    scoreTimer = 0;
                    displayedScore++;
                    scoreLabel.setText("" + displayedScore);
                }
                break;
            case EXIT:
                // keyDown with Escape in the EXIT state goes straight to the title screen.
                resetBoard();
                keyDown(Input.Keys.ESCAPE);
                break;
            case DIALOG:
                // Keeps the displayed score counting up behind level and game-over dialogs.
                scoreTimer += delta;
                if (scoreTimer <= 0.025f || displayedScore == score) {
                    break;
                }
                scoreTimer = 0;
                displayedScore++;
                scoreLabel.setText("" + displayedScore);
                break;
            // GAME_OVER, and IDLE and PAUSE through default, do nothing here; they wait for a
            // dialog message.
            case GAME_OVER:
            default:
                break;
        }
    }

}
