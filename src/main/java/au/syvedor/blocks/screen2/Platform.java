/*
 * Records once, when the class loads, whether the app runs on desktop.
 */
package au.syvedor.blocks.screen2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class Platform {
    public static final boolean isDesktop = Gdx.app.getType() == Application.ApplicationType.Desktop;
}
