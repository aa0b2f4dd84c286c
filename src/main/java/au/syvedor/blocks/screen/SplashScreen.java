/*
 * Shows a fading logo and then switches to the title screen. The logo texture is loaded and
 * filtered in the constructor and freed in dispose(). load() starts a 2.5 second fade-in, hold and
 * fade-out, and a timer makes the switch at 3 seconds.
 */
package au.syvedor.blocks.screen;

import au.syvedor.blocks.screen2.BaseScreen;
import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.screen2.ScreenType;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;

public class SplashScreen extends BaseScreen {
	private final Texture logo;

	public SplashScreen() {
		logo = new Texture(Gdx.files.internal("gfx/syvedor.png"));
		logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	@Override
	public void load() {

		Image image = new Image(logo);
		// Centred horizontally. Vertically it sits at 0.6 of the free space, a little above the
		// middle.
		image.setPosition((getCamera().viewportWidth-image.getWidth())*.5f, (getCamera().viewportHeight-image.getHeight())*.6f);
		// Starts fully transparent so that fadeIn has something to fade in from.
		image.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 0f);
		// The sequence takes 1 s to fade in, 1 s to hold and 0.5 s to fade out, 2.5 s in all, just
		// under the 3 s timer.
		SequenceAction seq = Actions.sequence(Actions.fadeIn(1f), Actions.delay(1f, Actions.fadeOut(.5f)));
		image.addAction(seq);
		addActor(image);

		// move on to the title screen once the logo has faded out
		Timer.schedule(new Timer.Task() {

			@Override
			public void run() {
				ScreenManager.getInstance().showScreen(ScreenType.TITLE, "new");
			}
		}, 3);

	}

	@Override
	public void onFrameUpdate() {

	}

	@Override
	public void dispose() {
		super.dispose();
		logo.dispose();
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}
}
