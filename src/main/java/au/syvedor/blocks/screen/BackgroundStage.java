package au.syvedor.blocks.screen;

import au.syvedor.blocks.play.BlockActor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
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
		// Each call builds a new Texture and adds one more actor at (0, 0), so a second call
		// stacks a second copy of the image.
		TextureRegion region = new TextureRegion(new Texture(Gdx.files.internal("gfx/" + imageName + ".png")));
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
