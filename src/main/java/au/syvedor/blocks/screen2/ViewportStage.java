package au.syvedor.blocks.screen2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A Stage created with a given Viewport.
 */
public class ViewportStage extends Stage {

    /**
     * Package-private, so only classes in this package can create it directly.
     */
    ViewportStage(Viewport viewport) {
        super(viewport);
    }
}
