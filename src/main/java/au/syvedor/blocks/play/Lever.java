/*
 * Builds a lever from a dynamic Box2D body resting above a static base. A second sprite follows
 * the dynamic body's height each frame and plays a clink through message 30 as it moves down.
 * dispose also removes the base body from its world.
 */
package au.syvedor.blocks.play;

import au.syvedor.blocks.screen2.ScreenManager;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

public class Lever extends BlockActor {

    private final Sprite indicator;
    private float lastStepY;
    private final Body baseBody;

    public Lever(float startX, float startY, World world) {
        super(startX, startY, ScreenManager.getInstance().getGame().getRegion("switch1"), 0);
        indicator = new Sprite(ScreenManager.getInstance().getGame().getRegion("switch2"));
        indicator.setPosition(startX, startY + getHeight());
        lastStepY = indicator.getY();
        // The moving part is a thin dynamic box above the base; friction 1 and damping 2 slow it.
        body = createDynamicBody(new Vector2(startX + 14, startY + 34), new Vector2(14, 2), world);
        body.getFixtureList().get(0).setFriction(1);
        body.setLinearDamping(2);
        baseBody = createBody(new Vector2(startX + 14, startY + 9), new Vector2(14, 9), BodyDef.BodyType.StaticBody, world);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The body's y is scaled by 50 and shifted down 15 to give the sprite's y.
        float currentY = body.getPosition().y * 50 - 15;
        indicator.setPosition(indicator.getX(), currentY);
        // Truncated to whole pixels, the clink plays only when the sprite is a positive, even
        // number of pixels below the last step. For example, 200 to 196 gives 4 and plays, while
        // 200 to 196.5 gives 3 and waits. Upward moves never reset lastStepY.
        int movedDownBy = (int) (lastStepY - currentY);
        if (movedDownBy > 0 && movedDownBy % 2f == 0) {
            MessageManager.getInstance().dispatchMessage(30, "682152__pat_example__metallic-clink-1");
            lastStepY = currentY;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (baseBody != null) {
            baseBody.getWorld().destroyBody(baseBody);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The indicator is drawn first so the lever texture covers it.
        indicator.draw(batch);
        super.draw(batch, parentAlpha);
    }

    @Override
    public int spawnRandomBlocks(int percentage) {
        int spawned = super.spawnRandomBlocks(percentage);
        // Resets the step height so the next clink counts from where the body is after the call.
        lastStepY = body.getPosition().y * 50 - 15;
        return spawned;
    }
}
