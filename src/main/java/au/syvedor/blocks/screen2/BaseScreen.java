/*
 * Serves as the base of each game screen: one scene2d Stage that is also the libGDX Screen and the
 * gesture listener. render clears, draws an optional background stage, then this stage, then
 * applies any fling to the camera. Pan, fling, zoom and scroll move the camera only when a
 * subclass makes canMoveCamera return true, and pan and pinch scale from the zoom field, which
 * touchDown captures.
 */
package au.syvedor.blocks.screen2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import au.syvedor.blocks.screen.BackgroundStage;

import java.util.Random;

public abstract class BaseScreen extends ViewportStage implements Screen, GestureDetector.GestureListener {

    /**
     * Base zoom for a gesture; zoom() adds to it instead of to the live camera zoom, since a pinch
     * reports distances measured from its start on every call.
     */
    protected float zoom = 1;
    protected float minZoom;
    protected float maxZoom;

    private float flingTimer = 0;
    private float flingVelocityX;
    private float flingVelocityY;

    private final Random random = new Random();
    protected BackgroundStage stage;
    protected Color backgroundColor;

    private float shakeStrength;
    private float shakeDuration;
    private float shakeElapsed;

    private boolean shaking = false;

    protected BaseScreen() {
        // ExtendViewport keeps at least 480 by 860 world units visible and extends the longer axis
        // to fill the screen.
        super(new ExtendViewport(480, 860, new OrthographicCamera()));

        // Catching BACK hands the Android back key to the input processors instead of closing the
        // app.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    public abstract void load();

    public boolean canMoveCamera() {
        return false;
    }

    /**
     * Shifts the camera left by half the width added beyond 480; a 600-unit viewport moves it back
     * 60.
     */
    public void recenterCamera() {
        getCamera().position.x -= (getCamera().viewportWidth - 480) * 0.5f;
    }

    private void afterRender() {

    }

    private void shake(float delta, OrthographicCamera camera) {
        if (shakeElapsed < shakeDuration) {
            final float t = (shakeDuration - shakeElapsed) / shakeDuration;

            final float strength = shakeStrength * camera.zoom * t;
            camera.translate(-(random.nextFloat() - 0.5f) * strength, -(random.nextFloat() - 0.5f) * strength);

            shakeElapsed += delta;
        }
        else {
            shaking = false;
        }
    }

    public void onFrameUpdate() {

    }

    @Override
    public void dispose() {
        super.dispose();
        clear();
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (!canMoveCamera()) {
            return false;
        }

        flingTimer = 2;

        // The pixel-per-second velocity becomes a per-frame step using the current frame time,
        // negated on x so the camera moves against the finger; 1000 px/s at 1/60 s gives an x step
        // of about -4.17.
        flingVelocityY = velocityY * 0.25f * Gdx.graphics.getDeltaTime();
        flingVelocityX = -velocityX * 0.25f * Gdx.graphics.getDeltaTime();

        return true;
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (!canMoveCamera()) {
            return false;
        }

        OrthographicCamera cam = (OrthographicCamera) this.getCamera();
        // Pixel deltas are scaled by zoom; y keeps its sign because screen y runs down while world
        // y runs up.
        cam.translate(-deltaX * zoom, deltaY * zoom);
        getCamera().update();

        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        zoom = ((OrthographicCamera) this.getCamera()).zoom;
        flingVelocityX = 0;
        flingVelocityY = 0;
        return true;
    }

    @Override
    public void pause() {

    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return true;
    }

    @Override
    public void pinchStop() {
        // Pan scales by zoom, so it takes the zoom the pinch ended on.
        zoom = ((OrthographicCamera) getCamera()).zoom;
    }

    @Override
    public void render(float delta) {

        // Without a background stage the clear is black; with one but no backgroundColor, the
        // previous clear color stays.
        if (stage == null) {
            Gdx.gl.glClearColor(0, 0, 0, 1f);
        }
        else {
            if (backgroundColor != null) {
                Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
            }
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        final Batch batch = getBatch();

        float oldX = 0;
        float oldY = 0;
        if (shaking) {
            OrthographicCamera gameCam = (OrthographicCamera) getCamera();
            Vector3 pos = gameCam.position;
            oldX = pos.x;
            oldY = pos.y;
            shake(delta, gameCam);
            batch.setProjectionMatrix(gameCam.combined);
            gameCam.update();
        }

        // Drawn first so this stage's actors appear on top.
        if (stage != null) {
            stage.act(delta);
            stage.draw();
        }

        super.act(delta);
        super.draw();

        if (shaking) {
            // Move camera back to where it was
            ((OrthographicCamera) getCamera()).position.x = oldX;
            ((OrthographicCamera) getCamera()).position.y = oldY;
        }

        if (flingTimer > 0) {

            flingTimer -= delta;

            // Each frame removes the fraction delta of the velocity, about 1.7% at 60 fps, until
            // the two-second timer runs out.
            flingVelocityX -= flingVelocityX * delta;
            flingVelocityY -= flingVelocityY * delta;

            OrthographicCamera cam = (OrthographicCamera) getCamera();
            cam.position.x += flingVelocityX;
            cam.position.y += flingVelocityY;

            onFrameUpdate();

            cam.update();
        }

        afterRender();
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            stage.getViewport().update(width, height, true);
        }
        getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
        recenterCamera();
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (!canMoveCamera()) {
            return false;
        }
        return super.scrolled(amountX, amountY);
    }

    @Override
    public void show() {
        GestureDetector gestureDetector = new GestureDetector(20, 0.5f, 2, 0.15f, this);
        // The stage comes first, so a touch an actor handles never reaches the gesture detector.
        InputMultiplexer im = new InputMultiplexer(this, gestureDetector);
        Gdx.input.setInputProcessor(im);
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        zoom = ((OrthographicCamera) getCamera()).zoom;
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (!canMoveCamera()) {
            return false;
        }

        // Spreading fingers from 200 to 600 px gives 1 + (200 - 600) / 20000 = 0.98, a slight zoom
        // in, before clamping to minZoom..maxZoom.
        float newZoom = zoom + ((initialDistance - distance) / 20000);
        newZoom = MathUtils.clamp(newZoom, minZoom, maxZoom);

        ((OrthographicCamera) getCamera()).zoom = newZoom;

        return true;
    }
}
