/*
 * Creates one asset manager on first use and loads textures, atlas regions, music and sounds from
 * it on demand. Each getter blocks until its asset is loaded, so it returns a ready object, and
 * repeated requests for the same path get the same loaded instance. On start it registers itself
 * with the screen manager and shows the first screen. The batch and unload methods and resume use
 * the manager without creating it, so create or a getter must run before them.
 */
package au.syvedor.blocks.screen;

import au.syvedor.blocks.screen2.Callback;
import au.syvedor.blocks.screen2.Log;
import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.screen2.ScreenType;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AssetGame extends Game {

	private AssetManager assets;
	private final Callback context;

	public AssetGame(Callback context) {
		this.context = context;
	}


	/**
	 * Every getter calls this first, so the manager exists even if create has not run yet.
	 */
	private void ensureAssets() {
		if (assets == null) {
			assets = new AssetManager();
		}
	}

	public TextureRegion getRegion(String filename) {
		return getAtlasRegion("assets", filename);
	}

	public TextureRegion getAtlasRegion(String atlas, String filename) {
		ensureAssets();
		if (!assets.isLoaded("gfx/" + atlas + ".atlas", TextureAtlas.class)) {
			assets.load("gfx/" + atlas + ".atlas", TextureAtlas.class);
			// Blocks until this one atlas has loaded, so the get below finds it.
			assets.finishLoadingAsset("gfx/" + atlas + ".atlas");
		}
		TextureAtlas a = assets.get("gfx/" + atlas + ".atlas", TextureAtlas.class);
		TextureRegion f = a.findRegion(filename);
		if (f == null) {
			Log.error("Atlas: " + atlas + ", cannot find: " + filename);
		}
		// The filter is set on the whole atlas page texture, so it affects every region on that
		// page. A missing region is logged and returned as null.
		if (null != f) {
			f.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return f;
	}

	public Texture getTexture(String filename) {
		ensureAssets();
		// Each file is loaded once and then shared by every caller.
		if (!assets.isLoaded(filename, Texture.class)) {
			assets.load(filename, Texture.class);
			assets.finishLoadingAsset(filename);
		}
		return assets.get(filename, Texture.class);
	}

	public Music getMusic(String filename) {
		ensureAssets();
		if (!assets.isLoaded(filename, Music.class)) {
			assets.load(filename, Music.class);
			assets.finishLoadingAsset(filename);
		}
		Music m = assets.get(filename, Music.class);
		if (m == null) {
			Log.error("cannot find: " + filename);
		}
		return m;
	}

	@Override
	public void create() {
		ensureAssets();

		ScreenManager sm = ScreenManager.getInstance();
		sm.setGame(this);
		sm.showScreen(ScreenType.POPPY_GAMES);
	}

	public Sound getSound(String filename) {
		ensureAssets();
		if (!assets.isLoaded(filename, Sound.class)) {
			Log.debug("Loading " + filename);
			assets.load(filename, Sound.class);
			assets.finishLoadingAsset(filename);
		}
		Sound sound = assets.get(filename, Sound.class);
		if (sound == null) {
			Log.error("cannot find: " + filename);
		}
		return sound;
	}

	public Callback getContext() {
		return context;
	}

	/**
	 * Queues every sound that is not yet loaded, then waits once for all of them together.
	 */
	public void loadSounds(String[] sounds) {
		for (String sound : sounds) {
			if (!assets.isLoaded(sound)) {
				assets.load(sound, Sound.class);
			}
		}
		assets.finishLoading();
	}

	public void unloadMusic(String music) {
		if (assets.isLoaded(music, Music.class)) {
			assets.unload(music);
		}
	}

	public void unloadSounds(String[] sounds) {
		for (String sound : sounds) {
			if (assets.isLoaded(sound)) {
				assets.unload(sound);
			}
		}
		assets.finishLoading();
	}

	@Override
	public void resume() {
		super.resume();
		// Blocks until any loads still queued have completed.
		assets.finishLoading();
	}
}
