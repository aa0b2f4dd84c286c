package au.syvedor.blocks.play;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The main entity
 */

public class BlockActor extends Actor {

	protected Vector2 startPosition;
	private Color tint;
	private TextureRegion region;
	protected float halfWidth;
	protected float halfHeight;

	protected Body body;

	/**
	 * Set up the image
	 *
	 * @param x the horizontal position
	 * @param y the vertical position
	 * @param region the image
	 * @param angle to rotate
	 */

	public BlockActor(float x, float y, TextureRegion region, float angle) {
		if (region != null) {
			setRegion(region);
		}
		setPosition(x, y);
		setRotation(angle);
		setTouchable(Touchable.enabled);
	}

	/**
	 * See if the block is completely inside another block, used for detecting inside the game board
	 *
	 * @param other the block to test
	 * @return true if the other block lies completely inside this one
	 */

	public boolean isInside(BlockActor other) {
		return other.getX() >= getX() &&
				other.getX() + other.getWidth() <= getX() + getWidth() &&
				other.getY() + other.getHeight() <= getY() + getHeight() &&
				other.getY() >= getY()
				;
	}

	/**
	 * Create a movable body
	 *
	 * @param pos        the position of the body
	 * @param dimensions the dimensions of the body
	 * @param type       the type of the body
	 * @param world      the physics world
	 * @return the created body
	 */

	public Body createBody(Vector2 pos, Vector2 dimensions, BodyDef.BodyType type, World world) {
		BodyDef bodyDef = new BodyDef();
		// The world uses 50 pixels per metre.
		bodyDef.position.set(pos.x / 50f, pos.y / 50f);
		bodyDef.type = type;
		// Rotation is fixed so impulses only move the body, never spin it.
		bodyDef.fixedRotation = true;
		Body body = world.createBody(bodyDef);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(dimensions.x / 50f, dimensions.y / 50f);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = 0.5f;
		fixtureDef.isSensor = false;
		body.createFixture(fixtureDef);
		shape.dispose();
		body.getFixtureList().get(0).setFriction(0f); // Has to be set after adding the fixture above
		return body;
	}

	/**
	 * Create a dynamic body that can move
	 *
	 * @param pos        the position of the body
	 * @param dimensions the dimensions of the body
	 * @param world      the physics world
	 * @return the created body
	 */

	public Body createDynamicBody(Vector2 pos, Vector2 dimensions, World world) {
		// 0.02 is 1/50, so the start position is kept in metres for reset.
		startPosition = new Vector2(pos).scl(0.02f);
		return createBody(pos, dimensions, BodyDef.BodyType.DynamicBody, world);
	}

	/**
	 * Get the body as moved around by box2d
	 *
	 * @return the physics body
	 */

	public Body getBody() {
		return body;
	}

	/**
	 * Dispose method to destroy the physics bodies
	 */

	public void dispose() {
		if (body != null) {
			// The body field still refers to the destroyed body afterwards.
			getBody().getWorld().destroyBody(getBody());
		}
	}

	/**
	 * Place image parts in the right place
	 *
	 * @param batch the batch
	 * @param alpha the transparent setting
	 */

	@Override
	public void draw(Batch batch, float alpha) {
		// setColor below stores the tint here, so the tint overrides the actor's own color
		// whenever it is set. The parent's alpha fades it, and the batch is left white after.
		Color color = tint == null? getColor(): tint;
		batch.setColor(color.r, color.g, color.b, color.a * alpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		batch.setColor(Color.WHITE);
	}

	/**
	 * Set the renderer used
	 *
	 * @param region the image to draw
	 */

	public void setRegion(TextureRegion region) {
		this.region = region;
		setWidth(region.getRegionWidth());
		setHeight(region.getRegionHeight());
		setOrigin(region.getRegionWidth() * 0.5f, region.getRegionHeight() * 0.5f);
		halfHeight = getHeight() * 0.5f;
		halfWidth = getWidth() * 0.5f;
	}

	/**
	 * Randomise the board
	 *
	 * @param percentage the number of blocks
	 * @return the number of blocks placed
	 */

	public int spawnRandomBlocks(int percentage) {
		reset();
		return 0;
	}


	/**
	 * Return the body to its start position
	 */

	public void reset() {
		if (body != null) {
			body.setLinearVelocity(0, 0);
			// Puts the body back at its start position and stops it, so a new round starts from
			// rest.
			body.setTransform(startPosition, 0);
		}
	}

	/**
	 * Only the tint is stored; the actor's own color is left unchanged.
	 */
	@Override
	public void setColor(Color col) {
		tint = col;
	}
}
