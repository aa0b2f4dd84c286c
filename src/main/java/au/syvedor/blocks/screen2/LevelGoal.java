package au.syvedor.blocks.screen2;

/**
 * A campaign level: the lines to clear (-1 where there is no target), the drop speed, the number
 * of starting blocks in the left (vertical) and right (horizontal) bucket, and its description.
 */
public class LevelGoal {

    /**
     * Fields are public and mutable, so copy a shared goal before changing it.
     */
    public int level;
    public int totalLines;
    public int verticalLines;
    public int horizontalLines;
    public float speed;
    public int verticalDifficulty;
    public int horizontalDifficulty;
    public String description;

    public LevelGoal(int level, int totalLines, int verticalLines, int horizontalLines, float speed,
                     int verticalDifficulty, int horizontalDifficulty, String description) {
        this.level = level;
        this.totalLines = totalLines;
        this.verticalLines = verticalLines;
        this.horizontalLines = horizontalLines;
        this.speed = speed;
        this.verticalDifficulty = verticalDifficulty;
        this.horizontalDifficulty = horizontalDifficulty;
        this.description = description;
    }

    /**
     * Copies every field, so changing the copy leaves the source level as it was. The description
     * is shared, which is harmless for an immutable String.
     */
    public LevelGoal(LevelGoal other) {
        this(other.level, other.totalLines, other.verticalLines, other.horizontalLines, other.speed,
             other.verticalDifficulty, other.horizontalDifficulty, other.description);
    }
}
