/*
 * A touch area that dispatches a given message id through MessageManager each time a touch on it
 * is released; an id of -1 gives an area with no listener.
 */
package au.syvedor.blocks.play;

import au.syvedor.blocks.screen2.ScreenManager;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class TouchZone extends BlockActor {

    public TouchZone(float startX, float startY, int message) {
        super(startX, startY, ScreenManager.getInstance().getGame().getRegion("touch_zone"), 0);

        if (message != -1) {
            this.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Claiming the touch makes scene2d deliver the matching touchUp here, which
                    // fires even if the finger has left the zone.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    MessageManager.getInstance().dispatchMessage(message);
                }
            });
        }
    }
}
