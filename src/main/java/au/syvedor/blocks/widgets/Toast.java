/*
 * Shows a timed message box as a scene2d actor: a padded table holding the wrapped message on a
 * nine-patch background, centred with the same 480 and 860 constants as the dialogs. act counts
 * the remaining time down each frame. Once it reaches zero or below, the toast removes itself and
 * dispatches message id 17 through the MessageManager. A tap ends it early by zeroing the time, so
 * the removal and dispatch happen on the next act call.
 */
package au.syvedor.blocks.widgets;

import au.syvedor.blocks.screen2.ScreenManager;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class Toast extends Actor {

	private final Table	table;
	private float timeLeft;
	private final ArrayList<ImageTextButton> buttons = new ArrayList<ImageTextButton>();

	public Toast(String message, float time) {
		timeLeft = time;
		LabelStyle ls = new LabelStyle();
		ls.font = FontHolder.getDefaultFont();

		table = new Table();
		table.pad(28);
		Label label = new Label("",ls);
		// A null message leaves the table with only its padding and background.
		if (message != null) {
			label.setText(message);
			label.setWrap(true);
			label.setAlignment(Align.center);
			table.add(label).width(304).align(Align.center);
			table.row();
		}
		NinePatchDrawable np = new NinePatchDrawable(loadBackground("toast_background"));
		table.setBackground(np);
		table.setWidth(450 * 0.8f);
		table.pack();

		setWidth(table.getWidth());
		setHeight(table.getHeight());

		// A table 120 high gets y = (860 - 120) * 0.5 = 370.
		final float tableY = (860 - table.getHeight()) * 0.5f;
		table.setPosition((480 - table.getWidth()) * 0.5f, tableY);
		setX((480 - table.getWidth()) * 0.5f);
		setY(tableY);

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true is what makes scene2d deliver the later touchUp that ends the
				// toast.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				timeLeft = 0;
			}

		});
	}

	private NinePatch loadBackground(String name) {
		Texture texture = ScreenManager.getInstance().getGame().getTexture("gfx/" + name + ".9.png");
		return new NinePatch(new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()), 12, 12, 12, 12);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// A time of 2 at a delta of 0.016 reaches zero after about 125 frames.
		timeLeft = timeLeft - delta;
		if (timeLeft <= 0) {
			remove();
			MessageManager.getInstance().dispatchMessage(17);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		table.draw(batch, parentAlpha);
	}
}
