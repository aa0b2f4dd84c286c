/*
 * Measures 9-cell shapes read as a 3x3 grid in row order, where a cell counts as filled when it
 * holds 1.
 */
package au.syvedor.blocks.screen2;

public class ShapeUtils {

    /**
     * Counts rows holding any filled cell, so rows 0 and 2 with an empty middle give 2.
     */
    public static int countRows(int[] shape) {
        int row = 0;
        int rows =0;

        for (int i = 0; i < 3; i++) {
            if (shape[i] == 1) {
                row++;
            }
        }
        if (row >= 1) {
            rows += 1;
        }

        row = 0;

        for (int i = 3; i < 6; i++) {
            if (shape[i] == 1) {
                row++;
            }
        }
        if (row >= 1) {
            rows += 1;
        }
        row = 0;

        for (int i = 6; i < 9; i++) {
            if (shape[i] == 1) {
                row++;
            }
        }
        if (row >= 1) {
            rows += 1;
        }

        return rows;
    }

    public static int countFilled(int[] shape) {
        int filled = 0;

        for (int cell : shape) {
            if (cell == 1) {
                filled ++;
            }
        }
        return filled;
    }

    public static int countColumns(int[] shape) {
        int columns = 1;

        // Gives the rightmost filled column plus one, and 1 even for an empty shape: only the
        // right column filled gives 3.
        if (shape[1] == 1 || shape[4] == 1 || shape[7] == 1) {
            columns = 2;
        }

        if (shape[2] == 1 || shape[5] == 1 || shape[8] == 1) {
            columns = 3;
        }

        return columns;
    }
}
