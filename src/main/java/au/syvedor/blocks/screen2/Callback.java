package au.syvedor.blocks.screen2;

/**
 * Banner hooks given by the game context.
 */
public interface Callback {
    void showAds();
    void hideAds();
}
