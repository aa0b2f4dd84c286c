/*
 * Checks, under Robolectric on a desktop JVM, that the package's launch intent opens
 * AndroidLauncher, that its layout puts an AdView banner at the top with the game view below it,
 * and that the banner follows both the Callback calls and the activity's lifecycle. The activity
 * is driven through create, start and resume, then showAds and hideAds, then pause, resume and a
 * full teardown, with the banner checked after each step.
 */
package au.syvedor.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shadow is registered here, and AndroidGraphics is listed as instrumented so Robolectric can
 * swap the shadow's method into a class that lies outside the Android framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android.AndroidGraphics")
public class AndroidLauncherTest {

    /** No EGL on a desktop JVM: the GL check answers as a phone with GL ES 2 would. */
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        /**
         * Answering true lets the backend's GL ES 2.0 check pass, so the activity can build its
         * game view without a GL driver.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    @Test
    public void bannerSitsAboveTheGameAndFollowsTheActivity() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("au.syvedor.blocks");
        // The activity is built from this same intent, so the test starts it the way the launcher
        // would.
        assertEquals(AndroidLauncher.class.getName(), launch.getComponent().getClassName());
        ActivityController<AndroidLauncher> controller =
                Robolectric.buildActivity(AndroidLauncher.class, launch).create().start().resume();
        AndroidLauncher activity = controller.get();

        // android.R.id.content is the frame that holds the activity's content view, so its first
        // child is the RelativeLayout the launcher sets.
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
        AdView banner = (AdView) layout.getChildAt(0);
        View game = layout.getChildAt(1);
        // getRules() is indexed by rule verb: ALIGN_PARENT_TOP holds TRUE when it is set, and
        // BELOW holds the anchor view's id, so the game view must be anchored under the banner.
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(banner.getId(),
                ((RelativeLayout.LayoutParams) game.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        // Before any showAds call, the banner is already in the layout but hidden, and it is not
        // paused after resume.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertFalse(banner.paused);

        activity.showAds();
        // Runs any work the call posted to the main looper, so the visibility check sees its
        // effect.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A non-null request shows that showing the banner also asked it to load.
        assertNotNull(banner.request);

        activity.hideAds();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // Pause and resume on the activity must reach the banner, and destroy must mark it
        // destroyed.
        controller.pause();
        assertTrue(banner.paused);
        controller.resume();
        assertFalse(banner.paused);
        controller.pause().stop().destroy();
        assertTrue(banner.destroyed);
    }
}
