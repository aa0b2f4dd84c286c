/*
 * Forwards debug, error and info messages to the libGDX application logger, all under the tag
 * "Blocks".
 */
package au.syvedor.blocks.screen2;

import com.badlogic.gdx.Gdx;

public class Log {

    public static void debug(String s) {
        Gdx.app.debug("Blocks", s);
    }

    public static void error(String s) {
        Gdx.app.error("Blocks", s);
    }

    public static void info(String s) {
        Gdx.app.log("Blocks", s);
    }
}
