package au.syvedor.blocks.play;

import au.syvedor.blocks.screen2.ScreenManager;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SoundButton extends BlockActor {

    public SoundButton(float startX, float startY, boolean currentlyPlaying) {
        super(startX, startY, ScreenManager.getInstance().getGame().getRegion("sound_on"), 0);
        // The button is drawn at half scale. The scale is set again after each click.
        setScale(0.5f);
        setPlaying(currentlyPlaying);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Message 7 is sent on each click; GameScreen sets the playing state after the
                // settings are saved.
                MessageManager.getInstance().dispatchMessage(7);
                setScale(0.5f);
            }
        });
    }

    public void setPlaying(boolean playing) {
        // The icon is dimmed while the sound is not playing at full volume.
        setColor(playing ? Color.WHITE : Color.GRAY);
    }

}
