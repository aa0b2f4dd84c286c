package au.syvedor.blocks.screen;

import au.syvedor.blocks.screen2.LevelGoal;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

public class LevelProgress {

	private final ArrayList<LevelGoal> goals = new ArrayList<LevelGoal>();
	private int goalIndex;
	private LevelGoal currentGoal;
	private boolean stopped = false;

	public LevelProgress() {
		Preferences prefs = Gdx.app.getPreferences("blocks_properties");
		// The saved level is used as a zero-based index into goals, and this class never writes it
		// back.
		goalIndex = prefs.getInteger("level", 0);

		// Construct improving levels
		goals.add(new LevelGoal(1, 5, -1, -1, 0.75f, 0, 0, "Clear 5 lines in total"));
		goals.add(new LevelGoal(2, -1, 5, 5, 0.75f, 0, 0, "Clear 5 lines in each bucket"));
		goals.add(new LevelGoal(3, 10, -1, -1, 0.75f, 0, 0, "Clear 10 lines in total"));
		goals.add(new LevelGoal(4, -1, 10, 10, 0.75f, 0, 0, "Clear 10 lines in each bucket"));

		goals.add(new LevelGoal(5, 15, -1, -1, 1f, 0, 0, "Clear 15 lines in total"));
		goals.add(new LevelGoal(6, -1, 15, 15, 1f, 0, 0, "Clear 15 lines in each bucket"));
		goals.add(new LevelGoal(7, -1, 20, 20, 1f, 0, 0, "Clear 20 lines in each bucket"));

		goals.add(new LevelGoal(8, 10, -1, -1, 1f, 3, 3, "Clear 10 lines in total"));
		goals.add(new LevelGoal(9, -1, 10, 10, 1f, 3, 3, "Clear 10 lines in each bucket"));
		goals.add(new LevelGoal(10, -1, 15, 15, 1f, 3, 3, "Clear 15 lines in each bucket"));
		goals.add(new LevelGoal(11, -1, 20, 20, 1f, 3, 3, "Clear 20 lines in each bucket"));

		int base = 10;
		int difficulty = 4;
		// This adds levels 12 to 29 with bucket targets cycling 10, 15, 20. After each 20,
		// difficulty rises by one, so 12 to 14 use 4 and 15 to 17 use 5.
		for (int i = 12; i < 30; i++) {
			goals.add(new LevelGoal(i, -1, base, base, 1.25f, difficulty, difficulty, "Clear " + base + " lines in each bucket"));
			base += 5;
			if (base > 20) {
				base = 10;
				difficulty++;
			}
		}
	}

	/**
	 * Report a number of cleared lines
	 *
	 * @param verticalLines number of vertical lines cleared
	 * @param horizontalLines number of horizontal lines cleared
	 * @return true if a goal was just completed
	 */
	public boolean recordClear(int verticalLines, int horizontalLines) {
		// After stop(), clears are ignored and no goal can complete.
		if (stopped) {
			return false;
		}
		// prepareGoal() must have run first, or currentGoal is null here.
		currentGoal.totalLines += verticalLines + horizontalLines;
		currentGoal.verticalLines += verticalLines;
		currentGoal.horizontalLines += horizontalLines;

		// A goal with -1 total is met only when both vertical and horizontal targets are reached.
		LevelGoal goal = goals.get(goalIndex);
		if (goal.totalLines != -1 && currentGoal.totalLines >= goal.totalLines) {
			// Hit total
		} else {
			if (goal.verticalLines == -1) {
				// No requirement for verticals
				return false;
			} else if (currentGoal.verticalLines >= goal.verticalLines) {
				// Hit verticals
				if (goal.horizontalLines != -1 && currentGoal.horizontalLines >= goal.horizontalLines) {
					// Hit horizontals
				} else {
					// Missed or no horizontals requirement
					return false;
				}
			} else {
				// Missed vertical
				return false;
			}
		}

		// Level complete
		goalIndex++;

		return true;
	}

	public LevelGoal prepareGoal() {
		// The counters restart at zero, so progress never carries over between attempts.
		currentGoal = new LevelGoal(goalIndex + 1, 0, 0, 0, 1, 0, 0, "");
		// Beyond the table, the previous goal is copied as level goalIndex + 1, like the table's
		// goals, with each difficulty raised by one. This needs goalIndex to be at least 1, which
		// it always is once the table is non-empty.
		if (goalIndex >= goals.size()) {
			LevelGoal temp = new LevelGoal(goals.get(goalIndex - 1));
			temp.level = goalIndex + 1;
			temp.verticalDifficulty++;
			temp.horizontalDifficulty++;
			goals.add(temp);
		}

		return goals.get(goalIndex);
	}

	public void stop() {
		stopped = true;
	}
}
