/*
 * Keeps the last few ints pushed, up to the given size, with unused slots holding -1, so
 * contains(-1) is true until the buffer fills.
 */
package au.syvedor.blocks.screen2;

import java.util.Arrays;

public class RecentIntBuffer {
    private final int[] values;

    private int count;

    public RecentIntBuffer(int size) {
        values = new int[size];

        initialize();
    }

    private void initialize() {
        count = 0;
        Arrays.fill(values, -1);
    }

    public void push(int i) {
        // When full, every value shifts left, dropping the oldest: [1, 2, 3] plus 4 gives [2, 3,
        // 4].
        if (count >= values.length) {
            for (int x = 1; x < values.length; ++x) {
                values[x -1] = values[x];
            }
            count -= 1;
        }
        values[count] = i;
        count += 1;
    }

    public boolean contains(int i) {
        for (int val : values) {
            if (val == i) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        initialize();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int val : values) {
            sb.append(val);
            sb.append(", ");
        }
        return sb.toString();
    }
}
