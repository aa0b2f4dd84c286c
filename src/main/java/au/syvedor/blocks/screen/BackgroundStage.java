package au.syvedor.blocks.screen;

import au.syvedor.blocks.play.BlockActor;
import au.syvedor.blocks.screen2.ScreenManager;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

public class BackgroundStage extends Stage {

	private String imageName;

	public BackgroundStage(Viewport viewport, String imageName, SpriteBatch batch) {
		super(viewport, batch);
		this.imageName = imageName;
	}

	public void loadBackground() {
		// Each call adds one more actor at (0, 0), so a second call stacks a second copy of the
		// image. The texture is the game's, shared and loaded once.
		TextureRegion region = new TextureRegion(ScreenManager.getInstance().getGame().getTexture("gfx/" + imageName + ".png"));
		addActor(new BlockActor(0, 0, region, 0));
	}

	/**
	 * The override does nothing, so neither Stage's dispose nor any texture release happens
	 * through this method.
	 */
	@Override
	public void dispose() {
	}
}
