/*
 * Runs the player-controlled falling shape for a two-board puzzle. A piece waits at its home spot,
 * the player drags it over either GameBoard where it snaps to cells, and on release a landing
 * height is found. act() then lowers the piece a few pixels per frame until it lands and is
 * placed. Placement scores and column matches between the two boards have delayed effects, driven
 * by pendingTimers and matchTimer, which act() counts down each frame. Messages 2, 13 and 14 force
 * a drop or cycle the shape within its group, and setBoards must be called before any drag or drop
 * because boards starts null.
 */
package au.syvedor.blocks.play;

import au.syvedor.blocks.screen2.Piece;
import au.syvedor.blocks.screen2.RecentIntBuffer;
import au.syvedor.blocks.screen2.ScreenManager;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import java.util.HashMap;
import java.util.Random;

public class DraggablePiece extends BlockActor implements Telegraph {

    /**
     * Every shape, keyed by its slot id. The cycling code looks up slot plus or minus one here, so
     * each Piece's slot must equal its key and its firstSlot..lastSlot range must only contain
     * keys that exist.
     */
    private final HashMap<Integer, Piece> shapes = new HashMap<Integer, Piece>();
    private Piece currentShape;
    private boolean active;
    private GameBoard[] boards;
    /**
     * Held so the anonymous InputListener below can pass the piece itself to the board checks,
     * since this inside the listener means the listener.
     */
    private final BlockActor selfActor = this;
    private final Random random = new Random();
    /**
     * Ids the random draw in spawnShape picks from, filled by initShapes.
     */
    private int[] shapeIds;
    /**
     * Per column, the height that last scored in scoreMatches; an equal height is not scored again
     * until a scoring placement clears the array.
     */
    private final int[] matchedCounts = new int[7];
    private final Vector2 minBounds = new Vector2(0, 0);
    /**
     * Drag limits: x is clamped between minBounds.x and maxBounds.x minus the piece width, and y
     * between minBounds.y and maxBounds.y; setBoards replaces both x limits.
     */
    private final Vector2 maxBounds = new Vector2(480, 760);
    /**
     * Holds the touchCount value of the press that started the drag. Drag and release events act
     * only while it matches, and spawnShape sets it to -1, so a touch held across a new shape is
     * ignored until the next press.
     */
    private int dragToken = -1;
    private int touchCount = 0;
    /**
     * Set once a drag passes over a board's arena; touchUp uses it to choose between going home
     * and landing.
     */
    private boolean overBoard;
    private int lastSide; // side that last placed a block
    private final RecentIntBuffer usedIndices = new RecentIntBuffer(5);

    private final Vector2 homePosition;
    /**
     * Passed to the boards' snapToGrid calls, and reset to (-1, -1) whenever the piece goes home
     * or a shape is spawned.
     */
    private final Vector2 snapOrigin;
    private final Vector2 touchStart;
    private final Vector2 touchCurrent;
    private Vector2 dragPosition;
    private Vector2 targetPosition;

    /**
     * Y the piece is falling to, or -1 when no fall is pending.
     */
    private float targetY;
    /**
     * One countdown per board; act() sets 0.1 seconds after a scoring placement on that board.
     */
    private final float[] pendingTimers;
    /**
     * Countdown for the match effect started by scoreMatches, -1 when idle.
     */
    private float matchTimer;
    private boolean locked;

    public DraggablePiece(float startX, float startY, TextureRegion image,
                          final BlockActor dropArea, int[] shapeIds) {
        super(startX, startY, null, 0);
        // initShapes and the two vectors below come first because spawnShape(-1) reads shapes,
        // homePosition and snapOrigin.
        initShapes();
        homePosition = new Vector2(startX, startY);
        snapOrigin = new Vector2(-1, -1);
        spawnShape(-1);
        touchStart = new Vector2();
        touchCurrent = new Vector2();
        dragPosition = new Vector2(startX, startY);
        targetPosition = new Vector2(startX, startY);
        targetY = -1;
        pendingTimers = new float[2];
        matchTimer = -1;
        setVisible(false);
        clearMatchCounts();
        locked = false;
        // Registers for the three message ids handled in handleMessage.
        MessageManager.getInstance().addListeners(this, 2, 13, 14);

        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false refuses the touch, so scene2d sends this listener no drag or up
                // events for it.
                if (!active || locked) {
                    return false;
                }
                overBoard = false;
                touchStart.set(x, y);
                touchCurrent.set(x, y);
                targetY = -1;
                // Each press gets a new number, which becomes the dragToken.
                touchCount++;
                dragToken = touchCount;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!active || locked) {
                    return;
                }
                if (dragToken != touchCount) {
                    return;
                }
                touchCurrent.set(x, y);
                // x and y arrive in the piece's local coordinates, so touchCurrent minus
                // touchStart is how far the finger moved relative to the piece; adding that to the
                // current position keeps the grab point under the finger.
                float newX = getX() + touchCurrent.x - touchStart.x;
                float newY = getY() + touchCurrent.y - touchStart.y;

                if (newX <= minBounds.x) {
                    newX = minBounds.x;
                }
                // The right limit subtracts the width so the whole piece stays inside. For
                // example, with maxBounds.x 468 and width 60, newX is capped at 408. The top limit
                // does not subtract the height.
                if (newX >= maxBounds.x - getWidth()) {
                    newX = maxBounds.x - getWidth();
                }

                if (newY <= minBounds.y) {
                    newY = minBounds.y;
                }
                if (newY >= maxBounds.y) {
                    newY = maxBounds.y;
                }
                dragPosition.set(newX, newY);
                setPosition(dragPosition.x, dragPosition.y);

                // keep the piece on the board's cells while it is over a board
                if (boards[0].fitsInArena(selfActor)) {
                    overBoard = true;
                    dragPosition = boards[0].snapToCellCenter(newX, newY);
                    setPosition(dragPosition.x, dragPosition.y);
                } else if (boards[1].fitsInArena(selfActor)) {
                    overBoard = true;
                    dragPosition = boards[1].snapToCellCenter(newX, newY);
                    setPosition(dragPosition.x, dragPosition.y);
                }

                // Below a board's ceiling the preview is the grid position from snapToGrid;
                // elsewhere it is just the drag position.
                if (boards[0].isBelowCeiling(selfActor)) {
                    targetPosition.set(boards[0].snapToGrid(dragPosition, snapOrigin, currentShape));
                } else if (boards[1].isBelowCeiling(selfActor)) {
                    targetPosition.set(boards[1].snapToGrid(dragPosition, snapOrigin, currentShape));
                } else {
                    targetPosition.set(dragPosition);
                }
                // A component of -1 or -2 from snapToGrid is treated as no valid snap.
                if (targetPosition.x == -1 || targetPosition.y == -1 ||
                    targetPosition.x == -2 || targetPosition.y == -2) {
                    // no valid snap, stay at the drag position
                    setPosition(dragPosition.x, dragPosition.y);
                    targetPosition.set(dragPosition);
                } else {
                    // snap to cell position for preview
                    setPosition(targetPosition.x, targetPosition.y);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!active || locked) {
                    return;
                }
                if (dragToken != touchCount) {
                    return;
                }
                // A release that is neither below a ceiling nor ever over a board sends the piece
                // home, after cycling its shape if it was dropped on dropArea.
                boolean overCeiling = boards[0].isBelowCeiling(selfActor) || boards[1].isBelowCeiling(selfActor);
                if (!overCeiling && !overBoard) {
                    // check if over drop shelf
                    if (dropArea.isInside(selfActor)) {
                        // Dropping on the shelf cycles to the next shape in the range
                        // firstSlot..lastSlot, wrapping back to firstSlot. For example, with slot
                        // 8 and range 5..8 the next shape is 5.
                        int nextShape = currentShape.slot + 1;
                        if (nextShape > currentShape.lastSlot) {
                            nextShape = currentShape.firstSlot;
                        }
                        spawnShape(nextShape);
                    }
                    // Home position plus the shape's offset, the same spot spawnShape uses.
                    setPosition(homePosition.x + currentShape.offsetX, homePosition.y + currentShape.offsetY);
                    snapOrigin.set(-1, -1);
                    targetY = -1;
                    return;
                }
                // The landing height comes from the board whose ceiling the piece is below; any
                // value other than -1 starts the fall in act().
                if (boards[0].isBelowCeiling(selfActor)) {
                    targetY = boards[0].findLandingY(targetPosition, currentShape);
                } else if (boards[1].isBelowCeiling(selfActor)) {
                    targetY = boards[1].findLandingY(targetPosition, currentShape);
                }
                // Covers both a failed landing search and a piece that was over a board but below
                // neither ceiling: targetY stays -1 from touchDown and the piece goes home.
                if (targetY == -1) {
                    setPosition(homePosition.x + currentShape.offsetX, homePosition.y + currentShape.offsetY);
                    snapOrigin.set(-1, -1);
                }
            }

        });
    }

    /**
     * True when the piece is within 5 pixels on both axes of home plus offset. For example, with
     * that spot at (110, 40), a piece at (112, 43) counts. Messages 13 and 14 cycle the shape only
     * while this holds.
     */
    private boolean isNearHome() {
        float homeX = homePosition.x + currentShape.offsetX;
        float homeY = homePosition.y + currentShape.offsetY;
        return Math.abs(homeX - getX()) < 5 && Math.abs(homeY - getY()) < 5;
    }

    /**
     * A column scores when both boards have the same height there, the height is above 3, and it
     * differs from the height that last scored in that column. For example, heights 5 and 5 with
     * matchedCounts 0 add 5 to columnsCompleted and record 5; the same 5 and 5 on the next call
     * score nothing.
     */
    private void scoreMatches() {
        int[] blueTop = boards[0].countColumns();
        int[] pinkTop = boards[1].countColumns();
        int[] scoredCounts = new int[7];
        boolean scored = false;
        int columnsCompleted = 0;
        for (int col = 0; col < blueTop.length; col++) {
            scoredCounts[col] = 0;
            if (blueTop[col] == pinkTop[col]) {
                if (blueTop[col] > 3 && matchedCounts[col] != blueTop[col]) {
                    columnsCompleted += blueTop[col];
                    scored = true;
                    matchedCounts[col] = blueTop[col];
                    scoredCounts[col] = blueTop[col];
                }
            }
        }
        // Any earlier match effect is cancelled; a new one starts only if something scored.
        matchTimer = -1;
        if (scored) {
            matchTimer = 0.2f; // animate over this time
            // Both boards get the scored columns with true now; updateMatchTimer calls
            // swapSnapshot again with matchedCounts and false when the 0.2 second timer runs out.
            boards[0].swapSnapshot(scoredCounts, true);
            boards[1].swapSnapshot(scoredCounts, true);
            // Message 12 carries the summed heights of the scored columns as text.
            MessageManager.getInstance().dispatchMessage(12, "" + columnsCompleted);
            MessageManager.getInstance().dispatchMessage(30, "325805__sam_example__collect,0.9");
        }
    }

    private void updateMatchTimer(float delta) {
        if (matchTimer == -1) {
            return;
        }
        // Counts down by frame time; at zero both boards get the recorded matched heights with
        // false, and the timer returns to -1.
        matchTimer -= delta;
        if (matchTimer <= 0) {
            matchTimer = -1;
            boards[0].swapSnapshot(matchedCounts, false);
            boards[1].swapSnapshot(matchedCounts, false);
        }
    }

    /**
     * Idle at -1. A positive countdown falls by delta each frame and, once it reaches zero, calls
     * addLabelScore on that board and goes idle.
     */
    private void updateSideTimer(int side, float delta) {
        if (pendingTimers[side] > -1) {
            pendingTimers[side] -= delta;
            if (pendingTimers[side] <= 0) {
                boards[side].addLabelScore();
                pendingTimers[side] = -1;
            }
        }
    }

    /**
     * Finds a landing without player input. It prefers the side that did not place last, starts
     * from the spawn position of a random column 0..6, and falls back to the other side. If
     * neither side gives a snap, message 3 is dispatched and no fall starts.
     */
    private void chooseLanding() {
        int preferredSide = lastSide == 0 ? 1 : 0;
        int column = random.nextInt(7);
        dragPosition = boards[preferredSide].getSpawnPosition(column, currentShape);
        findLanding(preferredSide);
        int landSide = preferredSide;
        if (targetPosition.x == -1 && targetPosition.y == -1) {
            landSide = 1 - preferredSide;
            findLanding(landSide);
            if (targetPosition.x == -1 && targetPosition.y == -1) {
                MessageManager.getInstance().dispatchMessage(3);
            }
        }
        if (targetPosition.x != -1 && targetPosition.y != -1) {
            setPosition(targetPosition.x, targetPosition.y);
            targetY = boards[landSide].findLandingY(targetPosition, currentShape);
        }
    }

    /**
     * Tries snapToGrid from dragPosition first, then from each column's spawn position in order
     * 0..6, stopping at the first result that is not (-1, -1).
     */
    private void findLanding(int side) {
        targetPosition.set(boards[side].snapToGrid(dragPosition, snapOrigin, currentShape));
        if (targetPosition.x != -1 || targetPosition.y != -1) {
            return;
        }
        for (int tryColumn = 0; tryColumn < 7; tryColumn++) {
            // Checked before each attempt, so the column that worked is not overwritten.
            if (targetPosition.x != -1 || targetPosition.y != -1) {
                break;
            }
            Vector2 tempPosition = boards[side].getSpawnPosition(tryColumn, currentShape);
            dragPosition = tempPosition;
            targetPosition.set(boards[side].snapToGrid(tempPosition, snapOrigin, currentShape));
        }
    }

    private void initShapes() {
        // Each 3x3 grid uses 1 for a filled cell and -1 for an empty one. The Piece arguments here
        // are slot, firstSlot, lastSlot, name, cells and colour. firstSlot..lastSlot is the id
        // range that shape cycles through.
        int[] piece1 = {
            -1, -1, -1,
            -1, -1, 1,
            1, 1, 1
        };
        shapes.put(1, new Piece(1, 1, 4, "shape1", piece1, Color.RED));
        int[] piece2 = {
            1, -1, -1,
            1, -1, -1,
            1, 1, -1
        };
        shapes.put(2, new Piece(2, 1, 4, "shape2", piece2, Color.RED));
        int[] piece3 = {
            -1, -1, -1,
            1, 1, 1,
            1, -1, -1,
        };
        shapes.put(3, new Piece(3, 1, 4, "shape3", piece3, Color.RED));
        int[] piece4 = {
            1, 1, -1,
            -1, 1, -1,
            -1, 1, -1
        };
        shapes.put(4, new Piece(4, 1, 4, "shape4", piece4, Color.RED));
        int[] piece5 = {
            -1, -1, -1,
            1, 1, 1,
            -1, 1, -1
        };
        shapes.put(5, new Piece(5, 5, 8, "shape5", piece5, Color.BLUE));
        int[] piece6 = {
            -1, 1, -1,
            1, 1, -1,
            -1, 1, -1,
        };
        shapes.put(6, new Piece(6, 5, 8, "shape6", piece6, Color.BLUE));
        int[] piece7 = {
            -1, -1, -1,
            -1, 1, -1,
            1, 1, 1
        };
        shapes.put(7, new Piece(7, 5, 8, "shape7", piece7, Color.BLUE));
        int[] piece8 = {
            1, -1, -1,
            1, 1, -1,
            1, -1, -1,
        };
        shapes.put(8, new Piece(8, 5, 8, "shape8", piece8, Color.BLUE));

        int[] piece9 = {
            1, -1, -1,
            1, -1, -1,
            1, -1, -1
        };
        shapes.put(9, new Piece(9, 9, 10, "shape9", piece9, Color.GREEN));
        int[] piece10 = {
            -1, -1, -1,
            -1, -1, -1,
            1, 1, 1
        };
        shapes.put(10, new Piece(10, 9, 10, "shape10", piece10, Color.GREEN));

        int[] piece11 = {
            -1, -1, -1,
            1, 1, -1,
            -1, 1, 1
        };
        shapes.put(11, new Piece(11, 11, 12, "shape11", piece11, Color.YELLOW));

        int[] piece12 = {
            -1, 1, -1,
            1, 1, -1,
            1, -1, -1,
        };
        shapes.put(12, new Piece(12, 11, 12, "shape12", piece12, Color.YELLOW));

        int[] piece13 = {
            -1, -1, -1,
            1, 1, -1,
            1, 1, -1
        };
        // firstSlot and lastSlot are both 13, so cycling from this shape gives 13 again; 20 below
        // works the same way.
        shapes.put(13, new Piece(13, 13, 13, "shape13", piece13, Color.SKY));

        int[] piece14 = {
            -1, -1, -1,
            -1, 1, 1,
            1, 1, -1
        };
        shapes.put(14, new Piece(14, 14, 15, "shape14", piece14, Color.YELLOW));

        int[] piece15 = {
            1, -1, -1,
            1, 1, -1,
            -1, 1, -1
        };
        shapes.put(15, new Piece(15, 14, 15, "shape15", piece15, Color.YELLOW));

        int[] piece16 = {
            -1, -1, -1,
            1, -1, -1,
            1, 1, 1
        };
        shapes.put(16, new Piece(16, 16, 19, "shape16", piece16, Color.RED));

        int[] piece17 = {
            1, 1, -1,
            1, -1, -1,
            1, -1, -1
        };
        shapes.put(17, new Piece(17, 16, 19, "shape17", piece17, Color.RED));

        int[] piece18 = {
            -1, -1, -1,
            1, 1, 1,
            -1, -1, 1
        };
        shapes.put(18, new Piece(18, 16, 19, "shape18", piece18, Color.RED));

        int[] piece19 = {
            -1, 1, -1,
            -1, 1, -1,
            1, 1, -1
        };
        shapes.put(19, new Piece(19, 16, 19, "shape19", piece19, Color.RED));


        int[] piece20 = {
            -1, 1, -1,
            1, 1, 1,
            -1, 1, -1
        };
        shapes.put(20, new Piece(20, 20, 20, "shape20", piece20, Color.PURPLE));

        int[] piece21 = {
            1, 1, 1,
            -1, -1, 1,
            -1, -1, 1
        };
        shapes.put(21, new Piece(21, 21, 24, "shape21", piece21, Color.PINK));

        int[] piece22 = {
            -1, -1, 1,
            -1, -1, 1,
            1, 1, 1
        };
        shapes.put(22, new Piece(22, 21, 24, "shape22", piece22, Color.PINK));

        int[] piece23 = {
            1, -1, -1,
            1, -1, -1,
            1, 1, 1
        };
        shapes.put(23, new Piece(23, 21, 24, "shape23", piece23, Color.PINK));

        int[] piece24 = {
            1, 1, 1,
            1, -1, -1,
            1, -1, -1
        };
        shapes.put(24, new Piece(24, 21, 24, "shape24", piece24, Color.PINK));

        int[] piece25 = {
            -1, -1, -1,
            1, 1, 1,
            1, -1, 1
        };
        shapes.put(25, new Piece(25, 25, 28, "shape25", piece25, Color.ORANGE));

        int[] piece26 = {
            1, 1, -1,
            -1, 1, -1,
            1, 1, -1
        };
        shapes.put(26, new Piece(26, 25, 28, "shape26", piece26, Color.ORANGE));

        int[] piece27 = {
            -1, -1, -1,
            1, -1, 1,
            1, 1, 1
        };
        shapes.put(27, new Piece(27, 25, 28, "shape27", piece27, Color.ORANGE));

        int[] piece28 = {
            1, 1, -1,
            1, -1, -1,
            1, 1, -1
        };
        shapes.put(28, new Piece(28, 25, 28, "shape28", piece28, Color.ORANGE));

        // The first id of each shape group. 9 takes two of the eleven entries, so its group is
        // drawn with double weight.
        shapeIds = new int[] {1, 5, 9, 11, 13, 14, 16, 20, 21, 25, 9};
    }

    /**
     * With -1, a group is drawn at random, redrawing while usedIndices already contains the id,
     * and message 1 is dispatched; any other id is shown directly. Either way the piece goes home,
     * becomes active, and takes its region and colour from the shape.
     */
    private void spawnShape(int shapeId) {
        if (shapeId == -1) {
            do {
                shapeId = shapeIds[random.nextInt(shapeIds.length)];
            } while (usedIndices.contains(shapeId));
            // The group's first id is recorded, not the member picked below.
            usedIndices.push(shapeId);
            currentShape = shapes.get(shapeId);
            // For a group with a range, a random member of firstSlot..lastSlot is used instead of
            // the group's first id. For example, id 16 gives one of 16..19.
            int groupSpan = currentShape.lastSlot - currentShape.firstSlot;
            if (groupSpan > 0) {
                shapeId = currentShape.firstSlot + random.nextInt(groupSpan + 1);
            }
            MessageManager.getInstance().dispatchMessage(1);
        }
        snapOrigin.set(-1, -1);
        currentShape = shapes.get(shapeId);
        setPosition(homePosition.x + currentShape.offsetX, homePosition.y + currentShape.offsetY);
        targetY = -1;
        active = true;
        dragToken = -1;
        setRegion(ScreenManager.getInstance().getGame().getRegion(currentShape.name));
        setColor(currentShape.color);
    }

    private void clearMatchCounts() {
        for (int i = 0; i < matchedCounts.length; i++) {
            matchedCounts[i] = 0;
        }
    }

    /**
     * Stores the lock and then shows shape 7 whatever the value; while locked, touch input is
     * refused.
     */
    public void setLocked(boolean lock) {
        locked = lock;
        spawnShape(7);
    }

    public void setHidden(boolean hidden) {
        this.setVisible(!hidden);
    }

    /**
     * Narrows the horizontal drag limits to 12 pixels inside the left edge of board 0 and the
     * right edge of board 1. For example, board 1 at x 240 with width 240 gives maxBounds.x 468.
     */
    public void setBoards(GameBoard[] newBoards) {
        boards = newBoards;
        minBounds.x = boards[0].getX() + 12;
        maxBounds.x = boards[1].getX() + boards[1].getWidth() - 12;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A pending fall moves 2 pixels per frame while the player controls the piece and 4 once
        // message 2 has deactivated it; the step does not depend on delta.
        if (targetY != -1) {
            if (getY() > targetY) {
                setY(getY() - (active ? 2 : 4));
            } else if (getY() <= targetY) {
                // On landing, snap to the exact height, then place the shape on the board whose
                // ceiling the piece is below.
                setY(targetY);
                targetY = -1;
                // reset the per-board timers
                pendingTimers[0] = -1;
                pendingTimers[1] = -1;
                if (boards[0].isBelowCeiling(selfActor)) {
                    lastSide = 0;
                    Vector2 cellPosition = boards[0].cellAt(getX(), getY());
                    // cellAt turns the landing point into cell indices, which placePiece takes as
                    // ints.
                    float placeScore = boards[0].placePiece((int) cellPosition.x, (int) cellPosition.y, currentShape);
                    if (placeScore > 0) {
                        pendingTimers[0] = 0.1f;
                        // The message text is the side and the score, for example "0-3" for a
                        // score of 3 on board 0. A scoring placement also clears matchedCounts, so
                        // equal column heights can score again.
                        MessageManager.getInstance().dispatchMessage(11, "0-" + ((int) placeScore));
                        clearMatchCounts();
                    }
                } else if (boards[1].isBelowCeiling(selfActor)) {
                    lastSide = 1;
                    Vector2 cellPosition = boards[1].cellAt(getX(), getY());
                    float placeScore = boards[1].placePiece((int) cellPosition.x, (int) cellPosition.y, currentShape);
                    if (placeScore > 0) {
                        pendingTimers[1] = 0.1f;
                        MessageManager.getInstance().dispatchMessage(11, "1-" + ((int) placeScore));
                        clearMatchCounts();
                    }
                }
                // Column matches are checked only when no placement score is pending on either
                // board.
                if (pendingTimers[0] == -1 && pendingTimers[1] == -1) {
                    scoreMatches();
                }
                // A new random shape follows every landing.
                spawnShape(-1);
            }
        }

        updateSideTimer(0, delta);
        updateSideTimer(1, delta);
        updateMatchTimer(delta);
    }

    @Override
    public boolean handleMessage(Telegram telegram) {
        // Message 2 ends player control. A piece below a ceiling lands from its preview position,
        // and one elsewhere gets a landing from chooseLanding unless a fall is already pending.
        switch (telegram.message) {
            case 2:
                // lock piece
                active = false;
                if (boards[0].isBelowCeiling(this)) {
                    targetY = boards[0].findLandingY(targetPosition, currentShape);
                } else if (boards[1].isBelowCeiling(this)) {
                    targetY = boards[1].findLandingY(targetPosition, currentShape);
                } else if (targetY == -1) {
                    chooseLanding();
                }
                return true;
            case 14:
                // Returning false leaves the message unhandled while the piece is away from home.
                if (!isNearHome()) {
                    return false;
                }
                // Message 14 cycles backwards through firstSlot..lastSlot, wrapping to lastSlot.
                int prevShape = currentShape.slot - 1;
                if (prevShape < currentShape.firstSlot) {
                    prevShape = currentShape.lastSlot;
                }
                spawnShape(prevShape);
                return true;
            // Message 13 cycles forward through the group, by the same rule as dropping on
            // dropArea.
            case 13:
                if (!isNearHome()) {
                    return false;
                }
                int nextShape = currentShape.slot + 1;
                if (nextShape > currentShape.lastSlot) {
                    nextShape = currentShape.firstSlot;
                }
                spawnShape(nextShape);
                return true;
        }

        return false;
    }

    @Override
    public void reset() {
        setVisible(true);
        // The history is cleared first so the new draw is not limited by the previous game.
        usedIndices.reset();
        spawnShape(-1);
        matchTimer = -1;
        pendingTimers[0] = -1;
        pendingTimers[1] = -1;
        clearMatchCounts();
        locked = false;
        touchCount = 0;
        dragToken = -1;
        // With lastSide 0, the first automatic landing prefers board 1.
        lastSide = 0;
    }
}
