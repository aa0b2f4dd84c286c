package au.syvedor.blocks.screen2;

/**
 * Start and stop hooks given by the game context.
 */
public interface Callback {
    void onStart();
    void onStop();
}
