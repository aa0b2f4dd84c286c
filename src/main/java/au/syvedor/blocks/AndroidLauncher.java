/*
 * Hosts the libGDX game in an Android activity and places a banner ad above it in a relative
 * layout. onCreate starts the mobile ads SDK, makes the window full screen, builds the game view
 * from AssetGame with this activity as its Callback, and puts the hidden ad view at the top with
 * the game view below it. The game then toggles the banner through showAds and hideAds, and
 * showAds loads a fresh ad request each time. The lifecycle methods pause, resume and destroy the
 * ad view along with the activity.
 */
package au.syvedor.blocks;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import au.syvedor.blocks.screen.AssetGame;
import au.syvedor.blocks.screen2.Callback;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AndroidLauncher extends AndroidApplication implements Callback {

	/**
	 * The advertising view
	 */

	private AdView adView = null;

	/**
	 * Create the size of the advertising view
	 */

	private AdSize createAdSize() {
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// Adaptive banner widths are in density-independent pixels, so the pixel width is divided
		// by density; for example, 1080 px at density 3.0 gives 360 dp.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Show ads
	 */

	@Override
	public void showAds() {
		// View changes must run on the Android UI thread, so the work is posted there instead of
		// running on the calling thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(View.VISIBLE);
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				AdRequest adRequest = adRequestBuilder.build();
				adView.loadAd(adRequest);
			}
		});
	}

	/**
	 * Hide ads
	 */

	@Override
	public void hideAds() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Lay out the advertising and game views
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// requestWindowFeature below must come before setContentView, which is called last.
		RelativeLayout layout = new RelativeLayout(this);
		// Create the game view with user interface
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		View gameView = initializeForView(new AssetGame(this), config);
		adView = new AdView(this);
		AdSize adSize = createAdSize();
		adView.setAdSize(adSize);
		// With a minimum height and INVISIBLE rather than GONE, the banner keeps its space, so the
		// game view below it stays put when ads are shown or hidden.
		adView.setMinimumHeight(adSize.getHeightInPixels(this));
		// A generated id lets the game view's BELOW rule refer to the ad view.
		adView.setId(View.generateViewId());
		adView.setVisibility(View.INVISIBLE);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		RelativeLayout.LayoutParams androidViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		androidViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		androidViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(adView, androidViewLayoutParams);
		RelativeLayout.LayoutParams gameViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		gameViewParams.addRule( RelativeLayout.BELOW, adView.getId());
		gameViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(gameView, gameViewParams);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and resuming the ad view with the activity stops its work while the game is in
		// the background.
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
