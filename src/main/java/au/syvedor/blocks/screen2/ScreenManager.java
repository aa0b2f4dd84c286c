/*
 * Lazily created singleton that holds the Game; setGame must run before the other methods, and
 * getGame and getController cast it to AssetGame.
 */
package au.syvedor.blocks.screen2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

import au.syvedor.blocks.screen.AssetGame;

public class ScreenManager {

    private static ScreenManager instance;
    private Game game;

    private ScreenManager() {

    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public AssetGame getGame() {
        return (AssetGame) game;
    }

    /**
     * Returns the AssetGame's context as the banner callback.
     */
    public Callback getController() {
        return ((AssetGame) game).getContext();
    }

    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * Shows a new screen.
     * @param screenType the type of screen
     */
    public void showScreen(ScreenType screenType, Object... args) {
        // get current screen
        Screen currentScreen = game.getScreen();
        if (currentScreen != null) {
            currentScreen.dispose();
        }

        // create new screen
        BaseScreen newScreen = screenType.create(args);
        // load runs before setScreen, so the screen is ready when Game.setScreen calls its show
        // and resize.
        newScreen.load();
        game.setScreen(newScreen);
    }
}
