/*
 * Draws a filled pie dial for a value from 0 to 1: setValue renders a wedge into a Pixmap sized to
 * the table, uploads it to a texture made on the first call and reused after, and shows it as an
 * Image. The wedge covers the part of the circle the value leaves, starting at the top and turning
 * one way or the other by the clockwise flag.
 */
package au.syvedor.blocks.screen2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class DialView extends Table {
    private final Table content;
    private final boolean clockwise;
    private TextureRegionDrawable drawable;
    private float alpha = 1f;

    public DialView(boolean clockwise) {
        this.clockwise = clockwise;

        this.content = new Table();
        content.setPosition(0, 0);
        addActor(content);
    }

    private float computeAngle(float value) {
        // A value of 0.25 gives 270 clockwise or -270 otherwise; the sign sets the sweep direction
        // and the size is the unfilled share.
        value *= 360;
        return clockwise ? 360 - value : value - 360;
    }

    private int countSegments(float angle) {
        float fuzzFactor = (float) Math.cbrt(Math.abs(angle));
        // More triangles for larger arcs, at least one: 90 degrees gives 6, 180 gives 16 and 360
        // gives 42.
        return Math.max(1, (int) (6f * fuzzFactor * (Math.abs(angle) / 360)));
    }

    private Drawable buildDrawable(float value) {
        // Out-of-range values yield a null drawable, so the Image shows nothing.
        if (value > 1 || value < 0) {
            return null;
        }

        final float width = getWidth();
        final float height = getHeight();
        float radius = Math.min(width / 2, height / 2);
        final float angle = computeAngle(value);
        final int segments = countSegments(angle);

        Pixmap pixmap = new Pixmap((int) width, (int) height, Pixmap.Format.RGBA8888);
        try {
            final float segAngle = ((angle / 360f) * MathUtils.PI2) / segments;

            final float c = MathUtils.cos(segAngle);
            final float s = MathUtils.sin(segAngle);

            final float offset = MathUtils.PI / 2;
            // Starts at (0, -radius), the top of the Pixmap, since its y grows downward.
            float x = MathUtils.cos(offset) * radius;
            float y = MathUtils.sin(-offset) * radius;

            // Short arcs warn by colour: under 7 segments red, under 19 yellow, otherwise the
            // actor's colour; 180 degrees (16 segments) is yellow.
            pixmap.setColor(segments >= 19 ? getColor() : segments >= 7 ? Color.YELLOW : Color.RED);
            for (int i = 0; i < segments; i++) {
                final float dx = x;
                final float dy = y;
                // Rotates the rim point by segAngle; the previous point is the triangle's other
                // corner.
                x = c * x - s * y;
                y = s * dx + c * y;

                pixmap.fillTriangle((int) width / 2,
                                    (int) height / 2,
                                    (int) (width / 2 + dx),
                                    (int) (height / 2 + dy),
                                    (int) (width / 2 + x),
                                    (int) (height / 2 + y));
            }
            pixmap.setBlending(Pixmap.Blending.None);

            if (drawable == null) {
                drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            }
            else {
                drawable.getRegion().getTexture().draw(pixmap, 0, 0);
            }
        }
        finally {
            pixmap.dispose();
        }

        return drawable;
    }

    public void dispose() {
        // The texture is only made on the first draw.
        if (drawable != null) {
            drawable.getRegion().getTexture().dispose();
        }
    }

    public void setValue(float value) {
        content.clear();
        final Image dial = new Image(buildDrawable(value));
        dial.setColor(1, 1, 1, alpha);
        content.addActor(dial);
    }
}
