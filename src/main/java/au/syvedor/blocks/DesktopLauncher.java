package au.syvedor.blocks;

import au.syvedor.blocks.screen.AssetGame;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start. The game calls its Callback only off desktop, so none is handed in.
 */
public class DesktopLauncher {

	/**
	 * Desktop has no banner to drive, so AssetGame gets no Callback here.
	 */
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		// Portrait window of 480 x 860, the same size the headless tests report and convert taps
		// with.
		config.setWindowedMode(480, 860);
		new Lwjgl3Application(new AssetGame(null), config);
	}
}
