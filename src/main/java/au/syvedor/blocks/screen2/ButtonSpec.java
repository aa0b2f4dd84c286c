package au.syvedor.blocks.screen2;

/**
 * A dialog button: its label, the message it dispatches when tapped, and its icon region.
 */
public class ButtonSpec {

    /**
     * All fields are final, so a spec stays as built.
     */
    public final String label;
    public final int messageId;
    public final String imageName;

    public ButtonSpec(String label, int messageId, String imageName) {
        this.label = label;
        this.messageId = messageId;
        this.imageName = imageName;
    }
}
