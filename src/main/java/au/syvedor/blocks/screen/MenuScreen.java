/*
 * Builds and runs the main menu: a title picture with a pulley and two buckets that swing on
 * ropes, four mode buttons and a credits line, all laid out in a 480 by 860 virtual space. Nothing
 * is built in the constructor; load() defers buildUi() to the render thread and only then sets
 * started, which render() checks before animating. A persisted "helpread" flag decides whether
 * Campaign and Marathon first open a Yes/No dialog. The dialog's answer comes back as telegram 31
 * or 32 through handleMessage(), which needs pendingMode set beforehand by askHelpFirst().
 */
package au.syvedor.blocks.screen;

import au.syvedor.blocks.play.BlockActor;
import au.syvedor.blocks.screen2.BaseScreen;
import au.syvedor.blocks.screen2.ButtonSpec;
import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.screen2.ScreenType;
import au.syvedor.blocks.widgets.FontHolder;
import au.syvedor.blocks.widgets.MessageDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class MenuScreen extends BaseScreen implements Telegraph {
	private boolean started = false;
	/**
	 * Loaded together in buildUi() and unloaded together when back or escape is pressed.
	 */
	private final String[] sounds = { "mfx/399934__soundsmith__perc-short-clicksnap-perc.wav", "mfx/457547__john_doe__success.wav",
		"mfx/487436__alex_sample__game-win.wav", "mfx/achieve.wav", "mfx/325805__sam_example__collect.wav", "mfx/682152__pat_example__metallic-clink-1.wav",
		"mfx/457294__chris_example__air-or-steam-pressure-release.wav" };
	private BlockActor pulley;
	private BlockActor[] buckets;
	/**
	 * Highest y either bucket may pass before the swing reverses; buildUi() sets it to the green
	 * bucket's starting y.
	 */
	private float limitY;
	private float elapsed;
	/**
	 * Signed step per animation tick. The buckets move by it in opposite directions, and the
	 * pulley turns by twice it in degrees.
	 */
	private float swingSpeed;
	private boolean helpRead;
	/**
	 * The mode ("campaign" or "marathon") chosen before the help dialog was shown, started if the
	 * user answers No.
	 */
	private String pendingMode;
	private BitmapFont creditsFont;

	public MenuScreen() {

		FontHolder.recreate();

		elapsed = 0;
		swingSpeed = -1;

		// The FitViewport keeps a 480 by 860 world, which is why the layout code centres elements
		// against the width 480.
		stage = new BackgroundStage(new FitViewport(480, 860, new OrthographicCamera()), "background", (SpriteBatch) getBatch());
	}

	private ImageTextButton createButton(String text, float y, Color color, String icon) {
		ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
		style.up = new NinePatchDrawable(createButtonBackground());
		style.font = FontHolder.getDefaultFont();
		style.fontColor = Color.BLACK;
		if (icon != null) {
			style.imageDown = new TextureRegionDrawable(ScreenManager.getInstance().getGame().getRegion(icon));
			style.imageUp = new TextureRegionDrawable(ScreenManager.getInstance().getGame().getRegion(icon));
		}

		ImageTextButton button = new ImageTextButton(text, style);
		button.setWidth(240);
		// Centres the button in the 480-wide world: (480 - 240) * 0.5 = 120 from the left edge,
		// using the height the style prefers.
		button.setBounds((480 - button.getWidth()) * .5f, y, button.getWidth(), button.getPrefHeight());

		return button;
	}

	private void buildUi() {

		Preferences props = Gdx.app.getPreferences("blocks_properties");
		helpRead = props.getBoolean("helpread", false);

		// Drops every listener and queued telegram left from earlier screens, so that only this
		// screen receives 31 and 32.
		MessageManager.getInstance().clear();
		MessageManager.getInstance().addListeners(this, 31, 32);
		MessageManager.getInstance().clearQueue();

		TextureRegion region = new TextureRegion(ScreenManager.getInstance().getGame().getTexture("gfx/title.png"));
		// Centred horizontally, 260 units below the top of the viewport.
		BlockActor title = new BlockActor((480 - region.getRegionWidth()) * .5f, getCamera().viewportHeight - 260, region, 0);
		addActor(title);

		BlockActor[] ropes = new BlockActor[2];
		ropes[0] = new BlockActor(title.getX() + 93, title.getY() - 80, ScreenManager.getInstance().getGame().getRegion("rope2"), 0);
		addActor(ropes[0]);

		ropes[1] = new BlockActor(title.getX() + 135, title.getY() - 80, ScreenManager.getInstance().getGame().getRegion("rope2"), 0);
		addActor(ropes[1]);

		pulley = new BlockActor(title.getX() + 91, title.getY() + 1, ScreenManager.getInstance().getGame().getRegion("pulley"), 0);
		addActor(pulley);

		buckets = new BlockActor[2];
		// The offset of -13 lines each bucket up under its rope (x + 93 and x + 135). The buckets
		// start 50 units apart vertically.
		buckets[0] = new BlockActor(title.getX() + 93 - 13, title.getY() - 100, ScreenManager.getInstance().getGame().getRegion("shape9"), 0);
		buckets[0].setColor(Color.GREEN);
		addActor(buckets[0]);

		buckets[1] = new BlockActor(title.getX() + 135 - 13, title.getY() - 150, ScreenManager.getInstance().getGame().getRegion("shape2"), 0);
		addActor(buckets[1]);
		buckets[1].setColor(Color.RED);

		limitY = title.getY() - 100;

		Color color = new Color(0.609375f, 0.5625f, 0.4140625f, 1f);
		// The four buttons are stacked at y 340, 260, 180 and 100, one every 80 units.
		Actor campButton = createButton(" Campaign", 340, color, "level-up");
		campButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!helpRead) {
					askHelpFirst("campaign");
				} else {
					ScreenManager.getInstance().showScreen(ScreenType.PLAY, "campaign");
				}
			}
		});
		addActor(campButton);

		Actor marathonButton = createButton(" Marathon", 260, color, "running");
		marathonButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!helpRead) {
					askHelpFirst("marathon");
				} else {
					ScreenManager.getInstance().showScreen(ScreenType.PLAY, "marathon");
				}
			}
		});
		addActor(marathonButton);

		Actor helpButton = createButton("Help", 180, color, "question-mark");
		helpButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				markHelpRead();
				ScreenManager.getInstance().showScreen(ScreenType.PLAY, "help");
			}
		});
		addActor(helpButton);

		Actor exitButton = createButton("Exit", 100, color, "exit");
		exitButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Gdx.app.exit();
			}
		});
		addActor(exitButton);

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		// Kept in a field because this screen creates the font and must dispose of it in
		// dispose().
		labelStyle.font = creditsFont = FontHolder.createFont(18);
		labelStyle.fontColor = Color.WHITE;

		Label cpLabel = new Label("© 2024 Example Studio", labelStyle);
		cpLabel.setPosition((480 - cpLabel.getPrefWidth()) * .5f, 45);
		addActor(cpLabel);

		Label creditsLabel = new Label("Icons from flaticons.com, sounds from freesound.org", labelStyle);
		creditsLabel.setPosition((480 - creditsLabel.getPrefWidth()) * .5f, 20);
		creditsLabel.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				showCredits();
			}
		});
		addActor(creditsLabel);

		ScreenManager.getInstance().getGame().loadSounds(sounds);
	}

	private NinePatch createButtonBackground() {
		Texture texture = ScreenManager.getInstance().getGame().getTexture("gfx/button_background.9.png");

		return new NinePatch(new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()), 12, 12, 12, 12);
	}

	private void showCredits() {
		String credits = "Icons from flaticon.com:\n";
		credits += "marathon ..... Smashicons\n";
		credits += "exit ..... Any Icon\n";
		credits += "play ..... Pixel perfect\n";
		credits += "ok ..... iconmaker\n";
		credits += "level ..... Jane_Doe\n";
		credits += "\nSounds and music from freesound.org:\n";
		credits += "level ... 487436__alex_sample\n";
		ButtonSpec[] buttons = new ButtonSpec[] { new ButtonSpec("Ok", 100, "check") };
		addActor(new MessageDialog(480, "Credits", credits, buttons));
	}

	/**
	 * Marks the help as read before the user answers, so the question is asked at most once, even
	 * if the user answers No.
	 */
	private void askHelpFirst(String mode) {
		pendingMode = mode;
		markHelpRead();
		// the dialog answers with message 31 (Yes) or 32 (No), handled in handleMessage
		ButtonSpec[] buttons = new ButtonSpec[] { new ButtonSpec("No", 32, "close"), new ButtonSpec("Yes", 31, "check") };
		addActor(new MessageDialog("", "Do you want to see the help first? It won't take long.", buttons));
	}

	private void markHelpRead() {
		// Writes and flushes the preference only the first time, so later calls cost nothing.
		if (!helpRead) {
			helpRead = true;
			Preferences props = Gdx.app.getPreferences("blocks_properties");
			props.putBoolean("helpread", helpRead);
			props.flush();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Frees the font made in buildUi(); the rest is left to super.dispose().
		creditsFont.dispose();
	}

	@Override
	public void load() {

		stage.loadBackground();
		// buildUi() runs on the next frame on the render thread. Until it finishes, started stays
		// false, so render() does not touch pulley or buckets while they are still null.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				buildUi();
				recenterCamera();
				started = true;
			}
		});
	}

	@Override
	public void onFrameUpdate() {

	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean handleMessage(Telegram msg) {
		// 31 means Yes and opens the help; 32 means No and starts the mode saved in pendingMode.
		// Other messages are reported as not handled.
		switch (msg.message) {
		case 31:
			markHelpRead();
			ScreenManager.getInstance().showScreen(ScreenType.PLAY, "help");
			return true;

		case 32:
			ScreenManager.getInstance().showScreen(ScreenType.PLAY, pendingMode);
			return true;
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			ScreenManager.getInstance().getGame().unloadSounds(sounds);
			Gdx.app.exit();
		}
		// Returns false even after exiting, so the key is never marked as consumed.
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		if (!started)
			return;

		// move the buckets up and down and turn the pulley every 25 ms
		elapsed += delta;
		if (elapsed < 0.025f)
			return;

		// The counter goes back to zero rather than keeping the leftover time, so a tick runs on
		// the first frame at or after 25 ms.
		elapsed = 0;
		buckets[1].setY(buckets[1].getY() + swingSpeed);
		buckets[0].setY(buckets[0].getY() - swingSpeed);
		pulley.setRotation(pulley.getRotation() + (swingSpeed * 2));

		// Example: swingSpeed starts at -1, and the green bucket starts at limitY, so the first
		// tick raises it to limitY + 1 and reverses the swing. The red bucket, now at limitY - 51,
		// then climbs until it passes limitY 52 ticks later, and the swing reverses again.
		if (buckets[0].getY() > limitY || buckets[1].getY() > limitY) {
			swingSpeed = -swingSpeed;
		}
	}
}
