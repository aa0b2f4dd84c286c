package au.syvedor.blocks.play;

import au.syvedor.blocks.screen2.Piece;
import au.syvedor.blocks.screen2.ScreenManager;
import au.syvedor.blocks.widgets.FontHolder;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Random;

/**
 * The playing area
 */

public class GameBoard extends BlockActor {

	/**
	 * A 2D grid of board cells
	 */
	private final Color[][] cells = new Color[7][14];

	/**
	 * A backup of the cells for preview
	 */
	private final Color[][] saveCells = new Color[7][14];

	/**
	 * The heights of each column
	 */
	private final int[] heights = new int[7];

	/**
	 * Physics impulse
	 */
	private final Vector2 impulse = new Vector2();

	/**
	 * The rows/cols that were snapped to when the last snap
	 * Gets reused!
	 */
	private final Vector2 snapPosition = new Vector2(-1, -1);

	/**
	 * A drop position
	 * Gets reused!
	 */
	private final Vector2 dropPosition = new Vector2(0, 0);

	/**
	 * Flashing row animation
	 */
	private float scaleBlocks = 1f;

	/**
	 * Number of filled blocks in each column
	 */
	private final int[] columnCounts = new int[7];

	/**
	 * The block drawing actor
	 */
	private final Sprite sprite;

	/**
	 * Shall we render blocks
	 */

	private boolean render;

	/**
	 * The y position without jitter
	 */

	private final float startY;

	/**
	 * The score label
	 */

	private final Label score;

	/**
	 * The horizontal shift of the score label
	 */

	private float scoreSide;

	/**
	 * Initialise the board
	 *
	 * @param x the x position of the board
	 * @param y the y position of the board
	 * @param world the physics world
	 */

	public GameBoard(float x, float y, World world) {
		super(x, y, ScreenManager.getInstance().getGame().getRegion("bucket"), 0);
		sprite = new Sprite(ScreenManager.getInstance().getGame().getRegion("block"));
		// Position and size are in pixels; createBody divides them by 50 to get metres. The second
		// vector gives the box half-extents.
		body = createDynamicBody(new Vector2(x + 110, y + 200), new Vector2(100, 198), world);
		// Damping makes the bucket settle after impulses from placed pieces.
		body.setLinearDamping(1.75f);
		clearGrid();
		render = true;
		startY = halfHeight - 34;
		BitmapFont font = FontHolder.createFont(20);
		score = new Label("0", new Label.LabelStyle(font, Color.DARK_GRAY));
		scoreSide = score.getPrefWidth() * 0.5f + 1;
	}

	/**
	 * Which way is the board moving?
	 *
	 * @return 1 up, 0 not moving, -1 down
	 */

	public int getFallDirection() {
		Vector2 velocity = body.getLinearVelocity();
		// Speeds within 0.04 of zero count as not moving, so tiny drift does not flip the
		// direction.
		return velocity.y > 0.04? 1: velocity.y < -0.04? -1: 0;
	}

	/**
	 * Toggle the drawing state of the board
	 *
	 * @param draw true to switch off drawing
	 */

	public void setDrawingEnabled(boolean draw) {
		// The flag is inverted: passing true stops the blocks being drawn.
		render = !draw;
	}

	/**
	 * Destroy the physics body and release the score font
	 */

	@Override
	public void dispose() {
		super.dispose();
		score.getStyle().font.dispose();
	}

	/***
	 * Initialise the board
	 */

	private void clearGrid() {
		for (int x = 0;x < 7;x ++) {
			heights[x] = 0;
			for (int y = 0;y < 14;y ++) {
				cells[x][y] = Color.BLACK;
			}
		}
	}

	/**
	 * Update the board and physics body
	 *
	 * @param delta the elapsed frame time
	 */

	@Override
	public void act(float delta) {
		super.act(delta);
		// Converts the body's metres back to pixels at 50 per metre, then removes the offset
		// measured at construction.
		setY(body.getPosition().y * 50f - startY);
		score.setPosition(getX() + halfWidth - scoreSide, getY() + getHeight() - 31f);
	}

	/**
	 * Draw the contents of the board
	 *
	 * @param batch the render batch
	 * @param parentAlpha the parent alpha
	 */

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		score.draw(batch, parentAlpha);
		if (render) {
			boolean inAnimation = false;
			for (int x = 0;x < 7;x ++) {
				for (int y = 0;y < 14;y ++) {
					// Cells are compared by reference to Color.BLACK (empty) and Color.WHITE
					// (flashing). A new Color with the same values counts as an ordinary filled
					// cell.
					if (cells[x][y] != Color.BLACK) {
						// Only scale up/down the animated white blocks
						if (cells[x][y] == Color.WHITE) {
							sprite.setScale(scaleBlocks);
							inAnimation = true;
						} else {
							sprite.setScale(1);
						}
						sprite.setPosition(getX() + 12f + x * 28f,
								getY() + 4f + y * 28f);
						sprite.setColor(cells[x][y]);
						sprite.draw(batch);
					}
				}
			}
			if (inAnimation) {
				// Flashing blocks shrink each frame they are drawn: 1, 0.7, 0.49 and so on, until
				// the rows are removed.
				scaleBlocks *= 0.7f;
			}
		}
	}

	/**
	 * Randomise the board
	 *
	 * @param percentage the maximum number of blocks
	 * @return the number of blocks placed
	 */

	@Override
	public int spawnRandomBlocks(int percentage) {
		super.reset();
		clearGrid();
		score.setText("0");
		scoreSide = score.getPrefWidth() * 0.5f + 1;
		int blockCount = 0;
		if (percentage > 0) {
			Random random = new Random();
			int count = 0;
			for (int x = 0;x < 7;x ++) {
				heights[x] = 0;
				// About half the columns are chosen. Rows 3 to 8 in a chosen column are each
				// filled with a one-in-three chance, and the total never exceeds the percentage
				// argument.
				if (random.nextInt(8) % 2 == 0) {
					for (int y = 3;y < 9;y ++) {
						if (random.nextInt(9) % 3 == 0 && count < percentage) {
							cells[x][y] = Color.YELLOW;
							// Like countColumns and placePiece, heights holds one above the top
							// cell.
							heights[x] = y + 1;
							count ++;
						}
					}
				}
			}
			blockCount = count;
		}
		return blockCount;
	}

	/**
	 * Check if the cells can fit into the board
	 *
	 * @param col the column on which to test the block
	 * @param row the row on which to test the block
	 * @param shape the shape to check
	 * @return true if the piece can be placed in the space
	 */

	private boolean canPlace(int col, int row, int[] shape) {
		if (row > 13) {
			return false;
		}
		for (int i = 0;i < 3;i ++) {
			// The shape is a 3x3 row-major array with the top row first, so shape[0..2] sits at
			// row+2. The piece counts as overlapping if any filled cell is below its column's
			// height. col+i must stay under 7, which snapToGrid ensures by clamping.
			if (shape[i] == 1 && row + 2 < heights[col + i]) {

				return true;
			}
		}
		for (int i = 3;i < 6;i ++) {
			if (shape[i] == 1 && row + 1 < heights[col + i - 3]) {
				return true;
			}
		}
		for (int i = 6;i < 9;i ++) {
			if (shape[i] == 1 && row < heights[col + i - 6]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clear the max number of completely filled rows
	 *
	 * @param transform which option to use
	 * @return true if any rows could be cleared
	 */

	private boolean clearCompletedRows(boolean transform) {
		int highestRow = -1;
		boolean foundRow = false;
		for (int y = 0;y < 14;y ++) {
			int count = 0;
			// Check each column is the same color
			for (int x = 0;x < 7;x ++) {
				// With transform true, a row counts as complete when every cell is filled and not
				// already flashing. With false, only all-white rows count.
				if (transform? cells[x][y] != Color.BLACK && cells[x][y] != Color.WHITE: cells[x][y] == Color.WHITE) {
					count ++;
				}
			}
			if (count == 7) {
				scaleBlocks = 1;
				// Mark the completed row for the flashing animation
				if (transform) {
					for (int x = 0;x < 7;x ++) {
						cells[x][y] = Color.WHITE;
					}
				}
				foundRow = true;
				highestRow = y;
				// Only the lowest completed row is handled per call, which is why callers repeat
				// the call up to three times.
				break;
			}
		}
		// Remove the completed rows
		if (highestRow != -1 && !transform) {
			// Move above lines down
			for (int y = highestRow;y < 13;y ++) {
				for (int x = 0;x < 7;x ++) {
					cells[x][y] = cells[x][y + 1];
				}
			}
			// Move empty lines to the top
			for (int x = 0;x < 7;x ++) {
				cells[x][13] = Color.BLACK;
				// Move the heights down
				if (heights[x] >= 1) {
					heights[x] --;
				}
			}
		}
		return foundRow;
	}

	/**
	 * Set the height of a column and make sure we never decrease it
	 *
	 * @param x the column to change
	 * @param height the new height
	 */

	private void updateColumnHeight(int x, int height) {
		if (height > heights[x]) {
			heights[x] = height;
		}
	}

	/**
	 * Add a full landing block to the board
	 *
	 * @param col the left column to add the block at
	 * @param row the bottom row to add
	 * @param block the actor we're checking for
	 * @return the number of rows completed
	 */

	public float placePiece(int col, int row, Piece block) {
		for (int i = 0;i < 3;i ++) {
			if (block.shape[i] == 1) {
				// The shape's top row lands at row+2, and heights become one above each placed
				// cell.
				cells[col + i][row + 2] = block.color;
				updateColumnHeight(col + i, row + 2 + 1);
			}
		}
		for (int i = 3;i < 6;i ++) {
			if (block.shape[i] == 1) {
				cells[col + i - 3][row + 1] = block.color;
				updateColumnHeight(col + i - 3, row + 1 + 1);
			}
		}
		for (int i = 6;i < 9;i ++) {
			if (block.shape[i] == 1) {
				cells[col + i - 6][row] = block.color;
				updateColumnHeight(col + i - 6, row + 1);
			}
		}
		int scoreDelta = awardPoints();
		if (scoreDelta == 0) {
			// A sound is played only when the placement completes no row.
			MessageManager.getInstance().dispatchMessage(30, "399934__soundsmith__perc-short-clicksnap-perc");
		}
		// A downward impulse equal to the piece's points, reduced by 35 for each completed row.
		impulse.set(0, -block.points + scoreDelta);
		body.applyLinearImpulse(impulse, body.getWorldCenter(), true);
		// Gives the number of rows completed by this placement: for example, 70 points gives 2.
		return scoreDelta / 35f;
	}

	/**
	 * Update the user score
	 */

	public void addLabelScore() {
		int clearedRows = 0;
		// Removes up to three flashing rows, matching the three marking passes in awardPoints.
		if (clearCompletedRows(false)) {
			clearedRows ++;
		}
		if (clearCompletedRows(false)) {
			clearedRows ++;
		}
		if (clearCompletedRows(false)) {
			clearedRows ++;
		}
		// The label text is read back as the running total, so it must only ever hold a plain
		// integer.
		int num = Integer.parseInt(score.getText().toString()) + clearedRows;
		score.setText("" + num);
		scoreSide = score.getPrefWidth() * 0.5f + 1;
	}

	/**
	 * Clear all completed rows and award points
	 *
	 * @return the user's score
	 */

	private int awardPoints() {
		int points = 0;
		// Award points for each completed row
		points += clearCompletedRows(true)?35:0;
		points += clearCompletedRows(true)?35:0;
		points += clearCompletedRows(true)?35:0;
		if (points > 0) {
			MessageManager.getInstance().dispatchMessage(12, "" + points);
			MessageManager.getInstance().dispatchMessage(30, "457547__john_doe__success");
		}
		return points;
	}

	/**
	 * Get the number of blocks in each column
	 *
	 * @return an array of blocks
	 */

	public int[] countColumns() {
		for (int x = 0;x < 7;x ++) {
			columnCounts[x] = 0;
			heights[x] = 0;
			for (int y = 0;y < 14;y ++) {
				// columnCounts counts only the unbroken run of cells from the bottom up to the
				// first gap.
				if (cells[x][y] == Color.BLACK) {
					break;
				} else {
					columnCounts[x] ++;
				}
			}
			for (int y = 13;y >= 0;y --) {
				if (cells[x][y] != Color.BLACK) {
					// heights is recomputed as one above the highest filled cell, even across
					// gaps.
					heights[x] = y + 1;
					break;
				}
			}
		}
		return columnCounts;
	}

	/**
	 * Save or restore the board state
	 *
	 * @param colCounts the number of cells to fill in each column when saving
	 * @param save true to save, false to restore
	 */

	public void swapSnapshot(int[] colCounts, boolean save) {
		if (save) {
			for (int x = 0; x < 7; x++) {
				System.arraycopy(cells[x], 0, saveCells[x], 0, 14);
			}
			// Fill in the blank segments
			for (int x = 0;x < colCounts.length;x ++) {
				if (colCounts[x] != 0) {
					for (int y = 0; y < colCounts[x]; y++) {
						// A fresh near-white Color fills the gaps. It is neither BLACK nor WHITE,
						// so it counts as filled and is not animated.
						cells[x][y] = new Color(0.99f, 1, 1, 1);
					}
				}
			}
		} else {
			for (int x = 0; x < 7; x++) {
				// Restoring copies the saved references back, undoing the preview fill.
				System.arraycopy(saveCells[x], 0, cells[x], 0, 14);
			}
		}
	}

	/**
	 * See how far the cells can fall
	 *
	 * @param pos the position on which to test the piece
	 * @param piece the shape in the current column position
	 * @return a suitable y-coordinate to show the landing preview or the same coordinate if there is no spot to land
	 */

	public float findLandingY(Vector2 pos, Piece piece) {
		// Uses the same pixel-to-column conversion as cellAt and snapToGrid.
		int col =  (int)((pos.x - getX() + 12f) / 28f);
		boolean search = true;
		float y = getY();
		// Scans from the top row down and stops at the first row where a filled piece cell meets a
		// filled board cell. If none is found, y stays at the board's bottom.
		for (int yi = 13;yi >= piece.height - 1;yi --) {
			if (piece.height == 3) {
				for (int i = 0;i < 3;i ++) {
					if (piece.shape[i] == 1 && cells[col + i][yi] != Color.BLACK) {
						y += (yi - 1) * 28f;
						search = false;
						break;
					}
				}
				if (!search) {
					break;
				}
				for (int i = 3;i < 6;i ++) {
					if (piece.shape[i] == 1 && cells[col + i - 3][yi - 1] != Color.BLACK) {
						y += (yi - 1) * 28f;
						search = false;
						break;
					}
				}
				if (!search) {
					break;
				}
				for (int i = 6;i < 9;i ++) {
					if (piece.shape[i] == 1 && cells[col + i - 6][yi - 2] != Color.BLACK) {
						y += (yi - 1) * 28f;
						search = false;
						break;
					}
				}
			} else if (piece.height == 2) {
				for (int i = 3;i < 6;i ++) {
					if (piece.shape[i] == 1 && cells[col + i - 3][yi] != Color.BLACK) {
						y += yi * 28f;
						search = false;
						break;
					}
				}
				if (!search) {
					break;
				}
				for (int i = 6;i < 9;i ++) {
					if (piece.shape[i] == 1 && cells[col + i - 6][yi - 1] != Color.BLACK) {
						y += yi * 28f;
						search = false;
						break;
					}
				}
			} else {
				for (int i = 6;i < 9;i ++) {
					if (piece.shape[i] == 1 && cells[col + i - 6][yi] != Color.BLACK) {
						y += (yi + 1) * 28f;
						search = false;
						break;
					}
				}
			}
			if (!search) {
				break;
			}
		}
		return y + 5f;
	}

	/**
	 * Add some kick
	 *
	 * @param value the amount of kick
	 */

	public void kick(int value) {
		// Zero or negative values give no kick.
		if (value > 0) {
			impulse.set(0, -value * 5);
			body.applyLinearImpulse(impulse, body.getWorldCenter(), true);
		}
	}

	/**
	 * See if the block is inside this board
	 *
	 * @param piece a piece to test
	 * @return true if the piece completely fits inside the board grid
	 */

	public boolean fitsInArena (BlockActor piece) {
		return piece.getX() >= getX() && piece.getX() + piece.getWidth() <= getX() + getWidth() &&
				piece.getY() <= getY() + getHeight() - 50f;
	}

	/**
	 * See if the whole piece is inside the board and below its top edge
	 *
	 * @param piece a piece to test
	 * @return true if the piece is below the ceiling
	 */

	public boolean isBelowCeiling(BlockActor piece) {
		return piece.getX() >= getX() && piece.getX() + piece.getWidth() <= getX() + getWidth() &&
				piece.getY() + piece.getHeight() <= getY() + getHeight() - 50f;
	}

	/**
	 * Convert a coordinate to a grid position
	 *
	 * @param x the horizontal position
	 * @param y the vertical position
	 * @return the column and row
	 */

	public Vector2 cellAt(float x, float y) {
		int col =  (int)((x - getX() + 12f) / 28f);
		int row =  (int)((y - getY() + 5f) / 28f);
		return snapPosition.set(col, row);
	}

	/**
	 * See if a piece of a specified shape and grid position fits in the current column position
	 *
	 * @param currentPos the current grid position to test
	 * @param snapPos the current snapped position
	 * @param block the shape in the current column position
	 * @return the snapped position
	 */

	public Vector2 snapToGrid(Vector2 currentPos, Vector2 snapPos, Piece block) {
		int col =  (int)((currentPos.x - getX() + 12f) / 28f);
		int row =  (int)((currentPos.y - getY() + 5f) / 28f);
		// Rejects rows where the piece would extend above row 13, for example row 12 for a piece
		// of height 3. The result is (-1, -1).
		if (row > 14 - block.height) {
			return snapPosition.set(-1, -1);
		}
		// Clamps so the piece's columns stay inside 0 to 6.
		if (col > 7 - block.width) {
			col = 7 - block.width;
		}
		if (col <= 0) {
			col = 0;
		}
		if (row < 0) {
			row = 0;
		}
		// If there are already blocks here extend the height
		if (canPlace(col, row, block.shape)) {
			// See if the grid has changed, i.e. the level of the blocks
			if (snapPos.x == -1 && snapPos.y == -1) {
				return snapPos;
			} else {
				snapPosition.set(getX() + 12f + snapPos.x * 28f, getY() + 5f + snapPos.y * 28f);
			}
		} else {
			snapPosition.set(getX() + 12f + col * 28f, getY() + 5f + row * 28f);
			// The new cell is stored in the caller's vector, so the next call can fall back to it.
			snapPos.set(col, row);
		}
		if (snapPosition.x <= getX() + 12f) {
			snapPosition.x = getX() + 12f;
		}
		if (snapPosition.x >= getX() + getWidth() - block.width - 12f) {
			snapPosition.x = getX() + getWidth() - block.width - 12f;
		}
		if (snapPosition.y <= getY() + 5f) {
			snapPosition.y = getY() + 5f;
		}
		return snapPosition;
	}

	/**
	 * Tap down centres on a cell
	 *
	 * @param x the horizontal position
	 * @param y the vertical position
	 * @return the position
	 */

	public Vector2 snapToCellCenter(float x, float y) {
		int col =  (int)((x - getX() + 12f) / 28f);
		int row =  (int)((y - getY() + 5f) / 28f);
		snapPosition.set(col * 28f + getX() + 12f, row * 28f + getY() + 5f);
		return snapPosition;
	}

	/**
	 * Calculate where the piece should spawn from
	 *
	 * @param col the column to test
	 * @param piece the type of piece to spawn
	 * @return the top spawning position of the piece, allowing for size
	 */

	public Vector2 getSpawnPosition (float col, Piece piece) {
		// Keeps the piece inside seven columns. For example, column 6 with width 2 becomes column
		// 5.
		if (col + piece.width >= 7f) {
			col = 7 - piece.width;
		}
		// Place the piece at the top of the board
		dropPosition.set(getX() + 12f + col * 28f, getY() + 5f + 392f - piece.height * 28f);
		return dropPosition;
	}
}
