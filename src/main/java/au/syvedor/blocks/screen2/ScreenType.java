package au.syvedor.blocks.screen2;

import au.syvedor.blocks.screen.GameScreen;
import au.syvedor.blocks.screen.MenuScreen;
import au.syvedor.blocks.screen.SplashScreen;

/**
 * Represents different screens within the game.
 */
public enum ScreenType {
    POPPY_GAMES {
        @Override
        public BaseScreen create(Object... args) {
            return new SplashScreen();
        }
    },
    TITLE {
        @Override
        public BaseScreen create(Object... args) {
            return new MenuScreen();
        }
    },
    PLAY {
        @Override
        public BaseScreen create(Object... args) {
            // PLAY needs a String as its first argument; missing or wrong types throw at run time.
            return new GameScreen((String) args[0]);
        }
    };

    /**
     * Creates a new instance of the screen.
     * @param args custom arguments used to create the screen
     * @return the new screen
     */
    public abstract BaseScreen create(Object... args);
}
