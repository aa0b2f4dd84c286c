/*
 * Stands up AssetGame on libGDX's headless backend and lets tests act on it from their own thread.
 * The constructor installs a GL proxy that counts live textures and reports each shader compile
 * and program link as successful. It also installs a fixed 480 x 860 graphics view, an audio proxy
 * and a logger, which record what the game does into the public fields. Most queries and inputs go
 * through call, which posts the work to the application thread and blocks for up to ten seconds,
 * so stage state is read on the thread that updates it. Tests poll with waitFor, then tap, drag or
 * press keys in world coordinates, with y flipped because the stage takes touches from the top.
 */
package au.syvedor.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.syvedor.blocks.screen.AssetGame;
import au.syvedor.blocks.screen2.Callback;
import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.widgets.MessageDialog;
import au.syvedor.blocks.widgets.SettingsDialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs AssetGame on libGDX's headless backend with a 480 x 860 window, a GL that compiles every
 * shader, preferences in a temporary folder, an audio device that records what plays, and a
 * Callback that records the banner calls.
 */
public class GameHarness {

    /** Banner calls in order. */
    public final List<String> banner = Collections.synchronizedList(new ArrayList<>());
    /** Effects played, as "file@volume". */
    public final List<String> played = Collections.synchronizedList(new ArrayList<>());
    /** The music's volume, and whether it plays and loops. */
    public volatile float musicVolume = -1;
    /**
     * The audio proxy writes these on the application thread while tests read them on their own
     * thread, hence volatile.
     */
    public volatile boolean musicPlaying;
    public volatile boolean musicLooping;
    /**
     * Messages logged at error level, with the exception's text appended when there is one.
     */
    public final List<String> errors = Collections.synchronizedList(new ArrayList<>());
    /** Textures made and not yet deleted. */
    public final AtomicInteger textures = new AtomicInteger();

    /**
     * Handed on by the copy constructor, so a later run reads what an earlier run flushed.
     */
    private final FileHandle prefsDir;
    public final AssetGame game;
    private final HeadlessApplication app;

    public GameHarness() throws Exception {
        this(null);
    }

    /** Starts a new run; a previous run's preferences folder keeps the settings between runs. */
    public GameHarness(GameHarness previous) throws Exception {
        // A fresh temporary folder per first run keeps one test's saved settings out of another's.
        prefsDir = previous != null ? previous.prefsDir
                : new FileHandle(Files.createTempDirectory("blocks-prefs").toFile());
        // Every GL call goes through this handler; besides the cases below, it only returns a
        // default for the method's return type.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] {GL20.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // Each glGenTexture adds one and each glDeleteTexture takes one away, so the
                    // counter is the number of textures still alive.
                    if (name.equals("glGenTexture") || name.equals("glDeleteTexture")) {
                        textures.addAndGet(name.equals("glGenTexture") ? 1 : -1);
                    }
                    // Writes 1 into the status buffer for compile and link status queries, so
                    // shaders read as compiled and programs as linked; other queries leave their
                    // buffers untouched.
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                            && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    Class<?> type = method.getReturnType();
                    // glCreate and glGen calls return handle 1, so created objects get a nonzero
                    // id; any other int query returns 0. For example, glCreateShader gives 1, and
                    // glGetError gives 0, which reads as GL_NO_ERROR.
                    if (type == int.class) {
                        return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                    }
                    // Boolean queries answer false, string queries answer an empty string, and
                    // void calls return null.
                    return type == boolean.class ? false : type == String.class ? "" : null;
                });
        // Banner calls are recorded in order, so tests can compare the whole sequence, for example
        // "[show, hide]".
        Callback callback = new Callback() {
            @Override
            public void showAds() {
                banner.add("show");
            }

            @Override
            public void hideAds() {
                banner.add("hide");
            }
        };
        game = new AssetGame(callback);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The headless loop steps the game sixty times per second; the waits' time limits are in
        // wall-clock seconds.
        config.updatesPerSecond = 60;
        // Each preferences name maps to a file of that name inside prefsDir instead of the
        // backend's default location.
        app = new HeadlessApplication(game, config) {
            @Override
            public Preferences getPreferences(String name) {
                return new HeadlessPreferences(prefsDir.child(name));
            }
        };
        // The backend's own MockGraphics is kept only for its frame delta; the replacement reports
        // the same 480 x 860 size that the desktop launcher opens.
        final MockGraphics real = (MockGraphics) app.getGraphics();
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 480;
            }

            @Override
            public int getHeight() {
                return 860;
            }

            @Override
            public float getDeltaTime() {
                return real.getDeltaTime();
            }
        };
        // Only error-level messages pass the log level, and the logger below records only those.
        Gdx.audio = audio();
        app.setApplicationLogger(logger());
        app.setLogLevel(Application.LOG_ERROR);
    }

    /**
     * A newSound call gets a Sound proxy, and other calls get a Music proxy; both are tied to the
     * name of the file passed as the first argument.
     */
    private Audio audio() {
        return (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class},
                (proxy, method, args) -> {
                    final String file = ((FileHandle) args[0]).name();
                    if (method.getName().equals("newSound")) {
                        return Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                                (p, m, a) -> {
                                    if (m.getName().equals("play") && a != null && a.length == 1) {
                                        played.add(file + "@" + a[0]);
                                    }
                                    // Methods that return a sound id get 1; the rest get null.
                                    return m.getReturnType() == long.class ? 1L : null;
                                });
                    }
                    return Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] {Music.class},
                            (p, m, a) -> {
                                // The music's volume, looping and play state are mirrored into the
                                // harness fields.
                                switch (m.getName()) {
                                    case "setVolume": musicVolume = (float) a[0]; break;
                                    case "setLooping": musicLooping = (boolean) a[0]; break;
                                    case "play": musicPlaying = true; break;
                                    case "stop": musicPlaying = false; break;
                                    // isPlaying answers from the mirrored flag, so the game sees
                                    // the effect of its own play and stop calls.
                                    case "isPlaying": return musicPlaying;
                                    default: break;
                                }
                                // Float getters give 0 and boolean getters give false.
                                return m.getReturnType() == float.class ? 0f
                                        : m.getReturnType() == boolean.class ? false : null;
                            });
                });
    }

    /**
     * Plain log and debug calls are dropped; only the two error methods add to errors.
     */
    private ApplicationLogger logger() {
        return new ApplicationLogger() {
            public void log(String tag, String message) { }
            public void log(String tag, String message, Throwable exception) { }
            public void error(String tag, String message) {
                errors.add(message);
            }
            public void error(String tag, String message, Throwable exception) {
                errors.add(message + " " + exception);
            }
            public void debug(String tag, String message) { }
            public void debug(String tag, String message, Throwable exception) { }
        };
    }

    /** Runs the call on the application's thread and waits for its result. */
    public <T> T call(Callable<T> callable) {
        // Already on the application thread, the callable runs inline: posting it and then waiting
        // would block the very thread that has to run it, until the ten-second timeout.
        if (Thread.currentThread().getName().equals("HeadlessApplication")) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        // The posted runnable runs during a later frame of the headless loop, and its result or
        // exception completes the future.
        app.postRunnable(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            // A timeout, or an exception thrown by the callable (which arrives wrapped in an
            // ExecutionException), becomes an AssertionError on the test thread.
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The void form of call, with the same threading and timeout.
     */
    public void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * The condition is polled on the application thread about every 20 ms. It is checked before
     * the deadline is, so a condition that holds at the last poll still passes. For example, 2
     * seconds sets the deadline 2e9 ns ahead.
     */
    public void waitFor(String what, double seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        // Each poll is a separate call, so the game runs frames between checks.
        while (!call(condition::getAsBoolean)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(0.02);
        }
    }

    public static void sleep(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the current screen directly, without call; the cast requires the shown screen to be a
     * Stage.
     */
    public Stage screen() {
        return (Stage) ScreenManager.getInstance().getGame().getScreen();
    }

    /** Waits for a screen of this type to be shown and built. */
    @SuppressWarnings("unchecked")
    public <T extends Stage> T screen(Class<T> type) {
        // Asking for more than one actor waits until the new screen has filled its stage, not just
        // until it has been set.
        waitFor(type.getSimpleName(), 10, () -> type.isInstance(screen()) && screen().getActors().size > 1);
        return (T) screen();
    }

    public <T> List<T> actors(Class<T> type) {
        return call(() -> {
            List<T> found = new ArrayList<>();
            // The stage is walked on the application thread; the list returned is a snapshot of
            // that moment.
            for (Actor actor : screen().getActors()) {
                if (type.isInstance(actor)) {
                    found.add(type.cast(actor));
                }
            }
            return found;
        });
    }

    public <T> T actor(Class<T> type) {
        List<T> found = actors(type);
        // Requires exactly one matching actor, and the failure message is the type's name.
        assertEquals(type.getSimpleName(), 1, found.size());
        return found.get(0);
    }

    /** The stage actor showing this text: a label, or a button's label. */
    public Actor labelled(String text) {
        return call(() -> {
            for (Actor actor : screen().getActors()) {
                // Label text must match exactly, while button text is compared after trimming; the
                // first match in stage order is returned, or null when there is none.
                if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)
                        || actor instanceof ImageTextButton && ((ImageTextButton) actor).getText().toString().trim().equals(text)) {
                    return actor;
                }
            }
            return null;
        });
    }

    /** A touch down and up at a point of the 480 x 860 world. */
    public void tap(float x, float y) {
        run(() -> {
            // The stage's touch input takes y from the top, so world y is flipped against the 860
            // height: tap(100, 300) touches the screen at (100, 560).
            screen().touchDown((int) x, (int) (860 - y), 0, 0);
            screen().touchUp((int) x, (int) (860 - y), 0, 0);
        });
    }

    public void tap(Actor actor) {
        // Taps the centre of the actor's bounds as given in its parent's coordinates, which match
        // world coordinates for actors added straight to the stage.
        tap(actor.getX() + actor.getWidth() * 0.5f, actor.getY() + actor.getHeight() * 0.5f);
    }

    /** A drag from one point to another in a few steps. */
    public void drag(float x0, float y0, float x1, float y1) {
        run(() -> screen().touchDown((int) x0, (int) (860 - y0), 0, 0));
        // Five touchDragged steps, each posted separately, so the game handles every intermediate
        // position: from x 0 to x 100 the steps go to 20, 40, 60, 80 and 100.
        for (int i = 1; i <= 5; i++) {
            final float x = x0 + (x1 - x0) * i / 5;
            final float y = y0 + (y1 - y0) * i / 5;
            run(() -> screen().touchDragged((int) x, (int) (860 - y), 0));
        }
        run(() -> screen().touchUp((int) x1, (int) (860 - y1), 0, 0));
    }

    public void key(int keycode) {
        run(() -> screen().keyDown(keycode));
    }

    /** The text of the open dialog (its labels, joined by newlines), or null when none is open. */
    public String dialog() {
        return call(() -> {
            // Labels are read straight from the dialog's private table, in the table's child
            // order.
            Actor dialog = openDialog();
            if (dialog == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (Actor child : table(dialog).getChildren()) {
                // Blank labels are skipped, and the final trim drops the trailing newline.
                if (child instanceof Label && !((Label) child).getText().toString().trim().isEmpty()) {
                    text.append(((Label) child).getText()).append('\n');
                }
            }
            return text.toString().trim();
        });
    }

    /** The top open message or settings dialog, or null. */
    public Actor openDialog() {
        return call(() -> {
            Actor top = null;
            // Later stage actors are drawn over earlier ones, so the last dialog found is taken as
            // the top one.
            for (Actor actor : screen().getActors()) {
                if (actor instanceof MessageDialog || actor instanceof SettingsDialog) {
                    top = actor;
                }
            }
            return top;
        });
    }

    /** Taps the open dialog's button with this label, where the player would. */
    public void answer(String label) {
        float[] point = call(() -> {
            Actor dialog = openDialog();
            assertTrue("no dialog", dialog != null);
            for (Actor child : table(dialog).getChildren()) {
                if (child instanceof ImageTextButton && ((ImageTextButton) child).getText().toString().trim().equals(label)) {
                    // The button's centre in world coordinates is the dialog's position plus the
                    // button's position, with the table taken to start at the dialog's origin.
                    return new float[] {dialog.getX() + child.getX() + child.getWidth() / 2,
                            dialog.getY() + child.getY() + child.getHeight() / 2};
                }
            }
            return null;
        });
        // The point is read in one posted step and tapped in later ones, so the dialog must stay
        // where it is in between.
        assertTrue("no button " + label, point != null);
        tap(point[0], point[1]);
    }

    /**
     * The dialog's private table field holds the labels and buttons the helpers read.
     */
    public static Table table(Actor dialog) {
        return (Table) field(dialog, "table");
    }

    /** A private field of the game's own objects, read as the screen would see it. */
    public static Object field(Object owner, String name) {
        // Walks up the superclasses because getDeclaredField sees only a class's own fields; the
        // first match wins, so a subclass field hides a parent's field of the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public Preferences prefs() {
        // The game's own preferences name, served from prefsDir by the override in the
        // constructor.
        return call(() -> Gdx.app.getPreferences("blocks_properties"));
    }

    public boolean ended() {
        try {
            // HeadlessApplication keeps its loop thread in a private field. join waits up to five
            // seconds for it to finish, and the result tells whether it has.
            Field thread = HeadlessApplication.class.getDeclaredField("mainLoopThread");
            thread.setAccessible(true);
            ((Thread) thread.get(app)).join(5000);
            return !((Thread) thread.get(app)).isAlive();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public void stop() {
        // exit asks the loop to stop, and ended then waits, so the next harness does not start
        // while this run's thread is still going.
        app.exit();
        ended();
    }
}
