/*
 * Shows a message box as a scene2d actor: a padded table with an optional title, a wrapped message
 * and one row of buttons built from ButtonSpec entries, over a nine-patch background. The actor
 * copies the table's packed size and position, so the touch points it receives line up with the
 * buttons' positions inside the table. Releasing a touch over a button dispatches that button's
 * message id through the shared MessageManager and removes the dialog from its parent.
 */
package au.syvedor.blocks.widgets;

import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.screen2.ButtonSpec;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class MessageDialog extends Actor {

	private final ArrayList<ImageTextButton>	buttons						= new ArrayList<ImageTextButton>();

	private Table								table;

	private final Rectangle						hitBounds					= new Rectangle(0, 0, 0, 0);

	public MessageDialog(float screenWidth, String title, String message,
			ButtonSpec[] buttonSpecs) {
		buildLayout(screenWidth, title, message, buttonSpecs);
	}

	/**
	 * Centres horizontally against a width of 480.
	 */
	public MessageDialog(String title, String message, ButtonSpec[] buttonSpecs) {
		buildLayout(480, title, message, buttonSpecs);
	}

	/**
	 * The up and over states share one nine-patch, so hovering does not change the background.
	 * When imageName is given, the same region serves as both the up and the down image. The
	 * message id is stored as the actor name so the touch handler can parse it back.
	 */
	private ImageTextButton createButton(ButtonSpec buttonSpec, Color buttonColor,
			Color fontColor, String imageName) {
		ImageTextButtonStyle itbStyle = new ImageTextButtonStyle();
		itbStyle.up = new NinePatchDrawable(
				loadNinePatch("button_background"));
		itbStyle.over = new NinePatchDrawable(
				loadNinePatch("button_background"));
		itbStyle.font = FontHolder.getDefaultFont();
		itbStyle.fontColor = fontColor;

		if (imageName != null) {
			itbStyle.imageDown = new TextureRegionDrawable(
					ScreenManager.getInstance().getGame()
							.getRegion(imageName));
			itbStyle.imageUp = new TextureRegionDrawable(ScreenManager
					.getInstance().getGame().getRegion(imageName));
		}
		ImageTextButton itb = new ImageTextButton(buttonSpec.label,
				itbStyle);
		itb.setBounds(0, 0, itb.getPrefWidth(),
				itb.getPrefHeight());
		itb.setColor(buttonColor);
		itb.setName(buttonSpec.messageId + "");
		return itb;
	}

	private void buildLayout(float screenWidth, String title, String message,
			final ButtonSpec[] buttonSpecs) {
		// The column count equals the number of buttons, so the title and message rows can span
		// every button column. With three buttons, colspan(3) centres the text across all three.
		// With no buttons it stays 1.
		int width = 1;
		if (buttonSpecs != null) {
			width = buttonSpecs.length;
		}
		LabelStyle ls = new LabelStyle();
		ls.font = FontHolder.getDefaultFont();

		table = new Table();
		table.pad(28);
		if (title.length() > 0) {
			Label label = new Label(title, ls);
			table.add(label).colspan(width).align(Align.center);
			table.row();
			// A blank row 5 pixels high separates the title from the message.
			table.add(new Label(" ", ls)).width(304).colspan(width)
					.align(Align.center).height(5);
			table.row();
		}
		if (message != null && message.length() > 0) {
			Label label2 = new Label(message, ls);
			label2.setWrap(true);
			label2.setAlignment(Align.center);
			table.add(label2).width(304).colspan(width)
					.align(Align.center);
		} else {
			// An empty or null message still adds a blank 5-pixel row in the 304-wide column.
			table.add(new Label(" ", ls)).width(304).colspan(width)
					.align(Align.center).height(5);
		}
		table.row();

		if (buttonSpecs != null) {
			// A blank row 20 pixels high spaces the buttons from the text above.
			Label label = new Label(" ", ls);
			table.add(label).colspan(width).align(Align.center).height(20);
			table.row();
			for (ButtonSpec buttonSpec : buttonSpecs) {
				ImageTextButton itb = createButton(buttonSpec, Color.WHITE,
						Color.BLACK, buttonSpec.imageName);
				buttons.add(itb);
				table.add(itb);
			}
			
			table.row();
		}
		NinePatchDrawable np = new NinePatchDrawable(
				loadNinePatch("dialog_background"));
		table.setBackground(np);
		table.setWidth(450 * 0.8f);
		// pack lays the table out at its preferred size. The actor then takes that size so its
		// touch area covers the drawn dialog.
		table.pack();

		setWidth(table.getWidth());
		setHeight(table.getHeight());

		// Centres vertically against 860: a table 300 high gets y = (860 - 300) * 0.5 = 280.
		// Horizontally, a table 360 wide on a screenWidth of 480 gets x = 60.
		final float tableY = (860 - table.getHeight()) * 0.5f;
		table.setPosition((screenWidth - table.getWidth()) * 0.5f, tableY);
		// The actor sits exactly where the table sits, so points in the actor's space match the
		// table's space, and the button hit test depends on this.
		setX((screenWidth - table.getWidth()) * 0.5f);
		setY(tableY);

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning true claims the touch. scene2d only sends touchUp to a listener that
				// accepted touchDown.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Each button's bounds, relative to the table, are tested against the release
				// point. Every button containing the point dispatches its parsed id, and the
				// dialog removes itself from its parent.
				if (buttonSpecs != null) {
					for (int i = 0; i < buttons.size(); i++) {
						hitBounds.set(buttons.get(i).getX(), buttons.get(i)
								.getY(), buttons.get(i).getWidth(),
								buttons.get(i).getHeight());
						if (hitBounds.contains(x, y)) {
							int id = Integer.parseInt(buttons.get(i).getName());
							MessageManager.getInstance().dispatchMessage(id);
							remove();
						}
					}
				}
			}
		});
	}

	/**
	 * Wraps the whole texture at gfx/<name>.9.png in a nine-patch with 12-pixel borders on every
	 * side, so the corners keep their size while the middle stretches to fit the table.
	 */
	private NinePatch loadNinePatch(String name) {
		// The texture is the game's, shared and loaded once.
		Texture texture = ScreenManager.getInstance().getGame().getTexture("gfx/" + name + ".9.png");
		return new NinePatch(new TextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight()), 12, 12, 12, 12);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The table is never added to a group here, so the dialog draws it itself after the
		// actor's own drawing.
		table.draw(batch, parentAlpha);
	}
}
