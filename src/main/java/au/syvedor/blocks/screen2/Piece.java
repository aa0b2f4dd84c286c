/*
 * Holds one piece: its 3x3 shape, colour and slot numbers, plus size, score and centring offsets
 * that the constructor derives once from the shape.
 */
package au.syvedor.blocks.screen2;

import com.badlogic.gdx.graphics.Color;

public class Piece {

    public int slot;
    public int lastSlot;
    public int firstSlot;

    public String name;

    public int[] shape;
    public Color color;

    public int width;
    public int height;
    public float offsetX;
    public float offsetY;
    public int points;

    public Piece(int slot, int firstSlot, int lastSlot, String name, int[] shape, Color color) {
        this.slot = slot;
        this.lastSlot = lastSlot;
        this.firstSlot = firstSlot;
        this.name = name;
        this.shape = shape;
        this.color = color;
        this.width = ShapeUtils.countColumns(shape);
        this.height = ShapeUtils.countRows(shape);
        this.points = ShapeUtils.countFilled(shape) * 5;
        // Centres the shape in an 84-unit box of 28-unit cells; width 2 gives (84 - 56) / 2 = 14.
        this.offsetX = (84 - width * 28) * 0.5f;
        this.offsetY = (84 - height * 28) * 0.5f;
    }
}
