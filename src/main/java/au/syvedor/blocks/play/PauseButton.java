package au.syvedor.blocks.play;

import au.syvedor.blocks.screen2.ScreenManager;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The pause game button
 */

public class PauseButton extends BlockActor {

	/**
	 * Initialise the button from existing assets
	 *
	 * @param x the horizontal position
	 * @param y the vertical position
	 */

	public PauseButton(float x, float y) {
		super(x, y, ScreenManager.getInstance().getGame().getRegion("pause"), 0);
		// Drawn at half size; the click handler sets the same scale again.
		setScale(0.5f);
		addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Message 9 is dispatched with no payload to whatever listens for it through
				// MessageManager.
				MessageManager.getInstance().dispatchMessage(9);
				setScale(0.5f);
			}
		});
	}
}
