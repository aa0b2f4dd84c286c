/*
 * Presents sound and music volume sliders, plus optional buttons, in a scene2d actor laid out like
 * the message dialog: a padded table on a nine-patch background, centred using fixed 480 and 860
 * constants. The initial slider values come from the "sound" and "music" preferences, scaled from
 * 0–1 to 0–100. The actor's listener moves the sliders by hand from touch positions. Releasing
 * over a button dispatches that button's message id with both volumes attached, removes the dialog
 * and disposes the skin.
 */
package au.syvedor.blocks.widgets;

import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.screen2.ButtonSpec;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.io.File;
import java.util.ArrayList;

public class SettingsDialog extends Actor {

	private final ArrayList<ImageTextButton>	buttons		= new ArrayList<ImageTextButton>();

	private final Table							table;

	private final Rectangle						hitBounds	= new Rectangle(0, 0, 0, 0);

	public SettingsDialog(String title, Preferences prefs,
			final ButtonSpec[] buttonSpecs) {

		// The skin is only used for the slider style, and is disposed when a button closes the
		// dialog.
		final Skin skin = new Skin(Gdx.files.internal("skin" + File.separator
				+ "uiskin.json"));
		// Linear filtering smooths the skin's font texture when it is drawn scaled.
		skin.getFont("default-font").getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		// The column count equals the number of buttons so the title can span them all. It stays 1
		// when there are none.
		int width = 1;
		if (buttonSpecs != null) {
			width = buttonSpecs.length;
		}

		// The sliders run from 0 to 100 in steps of 1, while the preferences hold 0 to 1. A
		// missing "sound" key gives 1, so 100; a missing "music" key gives 0.5, so 50.
		final Slider soundSlider = new Slider(0, 100, 1, false, skin);
		soundSlider.setValue(prefs.getFloat("sound", 1) * 100);
		final Slider musicSlider = new Slider(0, 100, 1, false, skin);
		musicSlider.setValue(prefs.getFloat("music", 0.5f) * 100);

		LabelStyle ls = new LabelStyle();
		ls.font = FontHolder.getDefaultFont();

		table = new Table();
		table.pad(28);
		if (title.length() > 0) {
			Label label = new Label(title, ls);
			table.add(label).colspan(width).align(Align.center);
			table.row();
		}

		table.row();
		table.add(new Label("Sound:", ls));
		table.add(soundSlider).width(210);
		table.row();

		table.row();
		table.add(new Label("Music:", ls));
		table.add(musicSlider).width(210);
		table.row();

		if (buttonSpecs != null) {
			Label label = new Label(" ", ls);
			table.add(label).colspan(width).align(Align.center).height(20);
			table.row();
			for (int i = 0; i < buttonSpecs.length; i++) {
				ButtonSpec buttonSpec = buttonSpecs[i];
				// Buttons get black text and no tint, and each is right-aligned in its own cell.
				ImageTextButton itb = createButton(buttonSpec, Color.BLACK);
				buttons.add(itb);
				table.add(itb).align(Align.right);
			}
			table.row();
		}
		NinePatchDrawable np = new NinePatchDrawable(
				loadNinePatch("dialog_background"));
		table.setBackground(np);
		table.setWidth(450 * 0.8f);
		// pack sets the table to its preferred layout size, and the actor copies it so touches
		// anywhere on the drawn dialog reach the listener.
		table.pack();

		setWidth(table.getWidth());
		setHeight(table.getHeight());

		// With a table 240 high, y = (860 - 240) * 0.5 = 310. A table 360 wide gets x = (480 -
		// 360) * 0.5 = 60.
		final float tableY = (860 - table.getHeight()) * 0.5f;
		table.setPosition((480 - table.getWidth()) * 0.5f, tableY);
		// Matching the actor and table positions makes slider and button coordinates, which are
		// relative to the table, comparable with the touch point the listener receives.
		setX((480 - table.getWidth()) * 0.5f);
		setY(tableY);

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// All three touch phases update both sliders, so a press sets a value, a drag
				// follows the finger and the release settles it. updateSlider leaves alone any
				// slider the point is outside.
				updateSlider(musicSlider, x, y);
				updateSlider(soundSlider, x, y);
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				updateSlider(musicSlider, x, y);
				updateSlider(soundSlider, x, y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				updateSlider(musicSlider, x, y);
				updateSlider(soundSlider, x, y);
				if (buttonSpecs != null) {
					for (int i = 0; i < buttons.size(); i++) {
						hitBounds.set(buttons.get(i).getX(), buttons.get(i)
								.getY(), buttons.get(i).getWidth(),
								buttons.get(i).getHeight());
						if (hitBounds.contains(x, y)) {
							int id = Integer.parseInt(buttons.get(i).getName());
							// The extra info is "sound:music" on the 0–1 scale, so slider values
							// 80 and 50 give "0.8:0.5".
							MessageManager.getInstance().dispatchMessage(
									id,
									soundSlider.getValue() / 100.0f + ":"
											+ musicSlider.getValue() / 100.0f);
							remove();
							skin.dispose();
							// Stopping at the first matching button means only one message is sent
							// and the skin is disposed once.
							break;
						}
					}
				}
			}
		});
	}

	private ImageTextButton createButton(ButtonSpec buttonSpec, Color fontColor) {
		ImageTextButtonStyle itbStyle = new ImageTextButtonStyle();
		itbStyle.up = new NinePatchDrawable(
				loadNinePatch("button_background"));
		itbStyle.over = new NinePatchDrawable(
				loadNinePatch("button_background"));
		itbStyle.font = FontHolder.getDefaultFont();
		itbStyle.fontColor = fontColor;

		if (buttonSpec.imageName != null) {
			itbStyle.imageDown = new TextureRegionDrawable(
					ScreenManager.getInstance().getGame()
							.getRegion(buttonSpec.imageName));
			itbStyle.imageUp = new TextureRegionDrawable(ScreenManager
					.getInstance().getGame().getRegion(buttonSpec.imageName));
		}
		ImageTextButton itb = new ImageTextButton(buttonSpec.label,
				itbStyle);
		itb.setBounds(0, 0, itb.getPrefWidth(),
				itb.getPrefHeight());
		// The message id is stored as the actor name, and the touch handler parses it back.
		itb.setName(buttonSpec.messageId + "");

		return itb;
	}

	private NinePatch loadNinePatch(String name) {
		Texture texture = ScreenManager.getInstance().getGame().getTexture("gfx/" + name + ".9.png");
		// Uses the whole texture with 12-pixel borders on every side, so the corners keep their
		// size as the table stretches the middle.
		return new NinePatch(new TextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight()), 12, 12, 12, 12);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The table belongs to no group, so the dialog draws it itself.
		table.draw(batch, parentAlpha);
	}

	// Moves the slider to the touched position when the touch falls inside it
	private void updateSlider(Slider slider, float x, float y) {
		hitBounds.set(slider.getX(), slider.getY(), slider.getWidth(),
				slider.getHeight());
		if (hitBounds.contains(x, y)) {
			// The mapping assumes a minimum of 0: the offset from the slider's left edge, divided
			// by its width, times the maximum, truncated to an int. A slider at x 100 that is 210
			// wide, touched at x 205, gives 105 / 210 = 0.5, so a value of 50.
			float sliderValue = x - slider.getX();
			float sliderRatio = sliderValue / slider.getWidth();
			slider.setValue((int) (sliderRatio * slider.getMaxValue()));
		}
	}
}
