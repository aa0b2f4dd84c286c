package au.syvedor.blocks.play;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A filled rectangle
 */

public class FilledRect extends Actor {

	/**
	 * The shape renderer
	 */

	private final ShapeRenderer renderer = new ShapeRenderer();

	/**
	 * The width of the rectangle
	 */

	private final float width;

	/**
	 * The height of the rectangle
	 */

	private float height;

	/**
	 * The position of the rectangle
	 */

	private final Vector2 origin;

	/**
	 * Initialise
	 * <p>
	 * X and Y are the bottom left corner
	 *
	 * @param x the horizontal position
	 * @param y the vertical position
	 * @param wide the width
	 * @param tall the height
	 */

	public FilledRect(float x, float y, float wide, float tall) {
		// Drawing uses this fixed origin, not the actor's position, so moving the actor does not
		// move the rectangle.
		origin = new Vector2(x, y);
		height = tall;
		width = wide;
	}

	public void setRectHeight(float tall) {
		height = tall;
	}

	/**
	 * Release the shape renderer
	 */

	public void dispose() {
		renderer.dispose();
	}

	/**
	 * Draw the rectangle
	 * <p>
	 * @param batch the global sprite batch
	 * @param parentAlpha if its translucent
	 */

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Flush and then reset the batch after the renderer calls begin/end
		batch.end();
		// Uses the batch's projection so the rectangle lines up with the sprites.
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		renderer.setColor(Color.WHITE);
		renderer.rect(origin.x, origin.y, width, height);
		renderer.end();
		// The caller expects the batch to be open again after draw returns.
		batch.begin();
	}
}
