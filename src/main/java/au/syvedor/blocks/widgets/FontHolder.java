/*
 * Builds bitmap fonts from the bundled Calibri TrueType file and keeps one shared font in a lazily
 * created static instance. Both getDefaultFont and getFont create that instance on first use, so
 * whichever runs first fixes the cached height. Later calls return the same font whatever height
 * they pass, until recreate swaps in a new 24-pixel font.
 */
package au.syvedor.blocks.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import java.io.File;

public class FontHolder {
	private final BitmapFont	font;

	private static FontHolder	instance;

	private FontHolder(float height) {
		font = createFont(height);
	}

	/**
	 * Each call rasterizes a new font from the fixed character string, so glyphs outside it are
	 * absent. The generator is disposed right away because the returned font no longer needs it.
	 */
	public static BitmapFont createFont(float height) {
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		// The cast truncates, so a height of 24.7 gives size 24.
		parameter.size = (int) height;
		parameter.characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-:.!@#$%^&*()+, >?/_\u00a9";
		parameter.magFilter = parameter.minFilter = TextureFilter.Linear;
		FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(
				Gdx.files.internal("font" + File.separator + "Calibri.ttf"));
		BitmapFont font = fontGenerator.generateFont(parameter);
		fontGenerator.dispose();
		return font;
	}

	public static BitmapFont getDefaultFont() {
		if (instance == null) {
			instance = new FontHolder(24f);
		}
		return instance.font;
	}

	public static BitmapFont getFont(float height) {
		if (instance == null) {
			instance = new FontHolder(height);
		}
		return instance.font;
	}

	/**
	 * Replaces the cached font and disposes the old one.
	 */
	public static FontHolder recreate() {
		if (instance != null) {
			instance.font.dispose();
		}
		instance = new FontHolder(24f);
		return instance;
	}
}
