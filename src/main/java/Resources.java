/*
 * Runs four small board puzzles on one shared set of fields, chosen by mode: swapping two kinds of
 * tiles along a row of seven cells (0), rotating coloured pieces around three overlapping rings of
 * six (1), a knight's tour of a 4x3 board (2), and a single path through a 5x5 grid over six
 * levels (3). loadData must fill the labels before start resets the chosen puzzle. The host then
 * calls update to read keys and paint to draw. paint also moves the game on: drawCursor advances
 * animation stages and commits moves, and the win checks set solved or load the next level.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One instance holds the state of whichever puzzle is active. board, phase and stage are reused by
 * every mode with a different shape or meaning, so switching mode is only safe through start,
 * which runs the matching init method.
 */
public final class Resources
{
    /**
     * Shared image table read by fixed slot numbers from 1 to 31. It must be filled before paint
     * runs, and also before initPieces, because placePieces reads the width of image 25 to centre
     * each piece.
     */
    public static Image[] images;
    public static boolean ready;
    /**
     * Five strings filled by loadData. Going by the init methods and start, index 0 is the mode 0
     * text, 3 the mode 1 text, 1 the mode 2 text, 2 the mode 3 text, and 4 the solved popup text.
     */
    private String[] labels;
    private String[] popupText;
    /**
     * Wrapped text of the active mode, set by its init method and drawn every frame by drawLines;
     * a mode whose init has not run leaves it null.
     */
    private String[] lines;
    /**
     * Sub-state whose meaning depends on the mode. In mode 1, 0 means choosing a ring and 1 means
     * a rotation is running. In mode 3, 0 is choosing a start cell, 1 choosing a direction, 2
     * sliding and 3 undoing.
     */
    private byte phase;
    private byte mode;
    /**
     * Grid reshaped by each init. Mode 0 uses 1x7 and mode 1 uses 4x7, both holding cell shading.
     * Mode 2 uses 4x3, with 0 or 1 for shade, 2 for the knight, 3 for a target and 4 for visited.
     * Mode 3 uses 25 rows of {blocked, path mark}, indexed by cell.
     */
    private byte[][] board;
    /**
     * Set by checkWin, isSolved, the mode 2 count in paint, or nextLevel, and cleared only by the
     * init methods. While it is true, update ignores every key except exit.
     */
    public boolean solved;
    /**
     * When true, a solved puzzle closes by itself after timer paints, and update no longer honours
     * the exit key.
     */
    private boolean replay;
    /**
     * Animation step for modes 0 and 2. Fire sets it to 1, and each later paint moves it 1 to 2 to
     * 3 to 0 through drawCursor, which commits the move at step 3. Cursor keys act only while it
     * is 0.
     */
    private byte stage;
    /**
     * Countdown of paints after a replay win. Each paint past the win decrements it, and at 0 the
     * scene switches to MENU. Each init method resets it to 12.
     */
    private byte timer;
    /**
     * One byte per slot of the mode 0 row: 0 is empty, 1 is a tile that only moves right, and 2 is
     * a tile that only moves left.
     */
    private byte[][] tiles;
    private int tileCursor;
    /**
     * Twelve rows of six bytes: [0] colour (1 or 2), [1] cell row, [2] cell column, [3] a flag set
     * for the members of the ring being turned, and [4] and [5] pixel offsets from the cell's
     * top-left, used for centring and for the rotation animation.
     */
    private byte[][] pieces;
    /**
     * Centre cell (row, column) of each of the three rings; the six ring positions are laid out
     * around it in placePieces.
     */
    private byte[][] slots;
    /**
     * Piece indices of each ring, listed by position around it. A rotation shifts one row right
     * and copies the shared entries into the other rows. initPieces does not reset it, so a
     * restart keeps the last ordering and places pieces from that ordering.
     */
    private byte[][] moveOrder;
    /**
     * Selected ring in mode 1, kept between 0 and 2 by update.
     */
    private byte orderIndex;
    /**
     * Frame counter of a mode 1 rotation: frames 1 to 4 animate and frame 5 commits the new order.
     */
    private byte moveCount;
    /**
     * Cell the knight stands on in mode 2; it changes only at drawCursor stage 3.
     */
    private int knightRow;
    private int knightCol;
    /**
     * Cell picked with the cursor keys in mode 2; fire accepts it only when the cell holds 3.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * Current mode 3 level, 0 to 5. It survives start and initLevel, rises in nextLevel, and is
     * set back to 0 only by the exit key in update.
     */
    private byte level;
    /**
     * Undo stack of cell indices for the mode 3 path, one entry per cell entered, so 25 entries
     * cover the whole grid.
     */
    private byte[] history;
    /**
     * Open directions from pos in mode 3 (0 up, 1 right, 2 down, 3 left), recomputed by
     * pushHistory at each new cell.
     */
    private byte[] neighborFlags;
    private byte direction;
    /**
     * Mode 3 cell index, row * 5 + column, so 0 to 24.
     */
    private byte pos;
    /**
     * Number of entries on history; it is 0 when no path has been started.
     */
    private byte depth;
    
    public Resources()
    	{
    		this.labels = null;
    		this.popupText = null;
    		this.lines = null;
    		this.phase = 0;
    		this.mode = 0;
    		this.board = null;
    		this.solved = false;
    		this.replay = false;
    		this.stage = 0;
    		this.timer = 12;
    		this.tiles = null;
    		// Slot 3 is the empty middle of the mode 0 row, where the cursor starts.
    		this.tileCursor = 3;
    		this.pieces = null;
    		this.slots = null;
    		// Three rings of six piece indices, 0 to 11 in all. Rings 0 and 1 share pieces 5 and
    		// 7, rings 0 and 2 share 8 and 1, and rings 1 and 2 share 9 and 4, so turning one ring
    		// also moves pieces of its neighbours.
    		this.moveOrder = new byte[][] { { 5, 8, 7, 3, 0, 1 }, { 9, 11, 10, 7, 4, 5 }, { 6, 9, 8, 4, 1, 2 } };
    		this.orderIndex = 0;
    		this.moveCount = 0;
    		this.knightRow = 0;
    		this.knightCol = 0;
    		this.cursorRow = 0;
    		this.cursorCol = 0;
    		this.level = 0;
    		this.history = null;
    		// Sized for the four directions; reused in place rather than reallocated.
    		this.neighborFlags = new byte[4];
    		this.direction = 0;
    		this.pos = 0;
    		this.depth = 0;
    	}
    
    /**
     * Reads the stream in a fixed order, one short and then five UTF strings, and must finish
     * before start, which reads labels[4] at once. A failure part way prints the stack trace and
     * leaves the remaining labels null.
     */
    public final void loadData(final DataInputStream dataInputStream) {
        try {
            // The leading short is read and discarded so that the strings line up.
            dataInputStream.readShort();
            this.labels = new String[5];
            this.labels[0] = dataInputStream.readUTF();
            this.labels[1] = dataInputStream.readUTF();
            this.labels[2] = dataInputStream.readUTF();
            this.labels[3] = dataInputStream.readUTF();
            this.labels[4] = dataInputStream.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * phase is reset first, but initKnight sets it to 1 for mode 2. The popup text is wrapped to
     * 180 px, the same width drawPopup uses for its box. A mode outside 0 to 3 leaves the puzzle
     * state unset.
     */
    public final void start(final byte mode, final boolean replay) {
        this.phase = 0;
        this.mode = mode;
        // Wrapped once per start and shared by every mode's solved popup.
        this.popupText = MenuScreen.wrapTextForDisplay(this.labels[4], 180, 320, (byte) 0, 12, 18);
        switch (this.mode) {
            case 0: {
                this.initTiles(replay);
                break;
            }
            case 1: {
                this.initPieces(replay);
                break;
            }
            case 2: {
                this.initKnight(replay);
                break;
            }
            case 3: {
                this.initLevel(replay);
                break;
            }
        }
    }
    
    /**
     * Each call redraws the active puzzle from scratch and also advances it: drawCursor steps the
     * animation and may move a tile or the knight, and the win checks may set solved or, in mode
     * 3, load the next level. Once solved in replay mode, each call also counts timer down.
     */
    public final void paint(final Graphics graphics) {
        switch (this.mode) {
            case 0: {
                // Full-screen clip and a black fill (colour 0) clear whatever the previous frame
                // or the popup left behind.
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.menu.drawScreen(graphics, GameCanvas.screenWidth, GameCanvas.screenHeight, (byte) 20);
                // Centres the seven columns horizontally; the shift binds after the subtraction.
                // With a 240 px wide screen, (240 - 7 * 24) >> 1 gives 36.
                final int n = GameCanvas.screenWidth - this.board[0].length * 24 >> 1;
                final int n2 = (GameCanvas.screenHeight >> 1) - 30;
                this.drawBoard(graphics, n, n2);
                // Tiles are drawn from the array before drawCursor runs, so at stages 1 to 3 the
                // moving tile still sits at tileCursor. Its drawn position follows the stage, and
                // the array changes only when drawCursor reaches stage 3.
                for (int i = 0; i < this.tiles.length; ++i) {
                    // Right-moving tiles use image 15 and are nudged right. Left-moving tiles use
                    // image 16 and the mirrored offsets.
                    if (this.tiles[i][0] == 1) {
                        if (i == this.tileCursor) {
                            switch (this.stage) {
                                case 0: {
                                    // At rest the sprite is centred in its 24 px cell with (24 -
                                    // width) >> 1 and raised 4 px.
                                    graphics.drawImage(Resources.images[15], n + i * 24 + (24 - Resources.images[15].getWidth() >> 1), n2 - 4, 20);
                                    break;
                                }
                                case 1: {
                                    if (i == this.tileCursor) {
                                        // Stage 1 lifts the tile 25 px and shifts it 5 px toward
                                        // its move.
                                        graphics.drawImage(Resources.images[15], n + i * 24 + (24 - Resources.images[15].getWidth() >> 1) + 5, n2 - 4 - 25, 20);
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (i == this.tileCursor) {
                                        // Stage 2 keeps it lifted over the target one or two cells
                                        // away, 5 px short of it. With distance 1 that is +24 - 5
                                        // = +19 px from the start cell.
                                        if (this.getMoveDistance() == 1) {
                                            graphics.drawImage(Resources.images[15], n + i * 24 + (24 - Resources.images[15].getWidth() >> 1) + 24 - 5, n2 - 4 - 25, 20);
                                            break;
                                        }
                                        graphics.drawImage(Resources.images[15], n + i * 24 + (24 - Resources.images[15].getWidth() >> 1) + 48 - 5, n2 - 4 - 25, 20);
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (i == this.tileCursor) {
                                        if (this.getMoveDistance() == 1) {
                                            // Stage 3 sets it down on the target cell. drawCursor
                                            // later in this frame commits the move, so the next
                                            // paint draws it from its new index.
                                            graphics.drawImage(Resources.images[15], n + i * 24 + (24 - Resources.images[15].getWidth() >> 1) + 24, n2 - 4, 20);
                                            break;
                                        }
                                        graphics.drawImage(Resources.images[15], n + i * 24 + (24 - Resources.images[15].getWidth() >> 1) + 48, n2 - 4, 20);
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            // Tiles other than the selected one stay in their own cells.
                            graphics.drawImage(Resources.images[15], n + i * 24 + (24 - Resources.images[15].getWidth() >> 1), n2 - 4, 20);
                        }
                    }
                    // Mirror of the block above for left-moving tiles: every horizontal offset has
                    // its sign reversed.
                    if (this.tiles[i][0] == 2) {
                        if (i == this.tileCursor) {
                            switch (this.stage) {
                                case 0: {
                                    graphics.drawImage(Resources.images[16], n + i * 24 + (24 - Resources.images[16].getWidth() >> 1), n2 - 4, 20);
                                    break;
                                }
                                case 1: {
                                    if (i == this.tileCursor) {
                                        graphics.drawImage(Resources.images[16], n + i * 24 + (24 - Resources.images[16].getWidth() >> 1) - 5, n2 - 4 - 25, 20);
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (i == this.tileCursor) {
                                        if (this.getMoveDistance() == 1) {
                                            graphics.drawImage(Resources.images[16], n + i * 24 + (24 - Resources.images[16].getWidth() >> 1) - 24 + 5, n2 - 4 - 25, 20);
                                            break;
                                        }
                                        graphics.drawImage(Resources.images[16], n + i * 24 + (24 - Resources.images[16].getWidth() >> 1) - 48 + 5, n2 - 4 - 25, 20);
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (i == this.tileCursor) {
                                        if (this.getMoveDistance() == 1) {
                                            graphics.drawImage(Resources.images[16], n + i * 24 + (24 - Resources.images[16].getWidth() >> 1) - 24, n2 - 4, 20);
                                            break;
                                        }
                                        graphics.drawImage(Resources.images[16], n + i * 24 + (24 - Resources.images[16].getWidth() >> 1) - 48, n2 - 4, 20);
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            graphics.drawImage(Resources.images[16], n + i * 24 + (24 - Resources.images[16].getWidth() >> 1), n2 - 4, 20);
                        }
                    }
                }
                // This must come after the tile loop. At stage 3 it rewrites tiles and tileCursor,
                // and the loop needs the pre-move array to draw the landing frame.
                this.drawCursor(graphics, n + this.tileCursor * 24 + 3, n2 - 30);
                this.drawLines(graphics);
                // checkWin also sets solved. In replay the popup stays for 12 paints and then the
                // scene switches to MENU.
                if (this.checkWin()) {
                    this.drawPopup(graphics);
                    if (this.replay && --this.timer == 0) {
                        GameCanvas.setScene(GameCanvas.MENU);
                        GameCanvas.refresh();
                        return;
                    }
                }
                // The closing overlays depend on the state. Unsolved draws the intro and the page.
                // Solved without replay draws only the intro, and the popup waits for the exit
                // key. Replay draws neither.
                if (!this.solved) {
                    GameCanvas.menu.paintIntro(graphics);
                    GameCanvas.menu.paintPage(graphics, true);
                    return;
                }
                if (!this.replay) {
                    GameCanvas.menu.paintIntro(graphics);
                    return;
                }
                break;
            }
            case 1: {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.menu.drawScreen(graphics, GameCanvas.screenWidth, GameCanvas.screenHeight, (byte)23);
                // Same centring as mode 0, since the board is also seven columns wide, but placed
                // 80 px above mid-screen to leave room for the pieces.
                final int n3 = GameCanvas.screenWidth - this.board[0].length * 24 >> 1;
                final int n4 = (GameCanvas.screenHeight >> 1) - 80;
                this.drawBoard(graphics, n3, n4);
                // Colour 1 pieces use image 25 and colour 2 pieces use image 24. Each is placed at
                // its cell plus its own pixel offsets, so mid-rotation pieces appear between
                // cells.
                for (int j = 0; j < this.pieces.length; ++j) {
                    if (this.pieces[j][0] == 1) {
                        graphics.drawImage(Resources.images[25], n3 + this.pieces[j][2] * 24 + this.pieces[j][4], n4 + this.pieces[j][1] * 24 + this.pieces[j][5], 20);
                    }
                    else {
                        graphics.drawImage(Resources.images[24], n3 + this.pieces[j][2] * 24 + this.pieces[j][4], n4 + this.pieces[j][1] * 24 + this.pieces[j][5], 20);
                    }
                }
                // The selection outline is drawn only while no rotation runs. n7 and n8 are the
                // pixel centre of the ring's centre cell. For slot 0 at (1, 2), they are 60 px
                // right of and 36 px below the board origin.
                if (this.phase == 0) {
                    final int n7 = n3 + this.slots[this.orderIndex][1] * 24 + 12;
                    final int n8 = n4 + this.slots[this.orderIndex][0] * 24 + 12;
                    final int width = Resources.images[7].getWidth();
                    final int height = Resources.images[7].getHeight();
                    final int width2 = Resources.images[8].getWidth();
                    final int height2 = Resources.images[8].getHeight();
                    final int n10 = (this.phase == 0) ? -27 : -37;
                    // Six pieces build the outline: image 7 at the four corners, mirrored or
                    // rotated to face each corner, and image 8 across the top and bottom.
                    graphics.drawImage(Resources.images[7], n7 - 45, n8 - 21 + n10, 20);
                    TextRenderer.drawImageRegion(graphics, Resources.images[8], 0, 0, width2, height2, n7 - 16, n8 - 26 + n10, Sprite.TRANS_MIRROR, 20);
                    TextRenderer.drawImageRegion(graphics, Resources.images[7], 0, 0, width, height, n7 + 27, n8 - 21 + n10, Sprite.TRANS_MIRROR_ROT180, 20);
                    TextRenderer.drawImageRegion(graphics, Resources.images[7], 0, 0, width, height, n7 + 27, n8 + 3 + n10, Sprite.TRANS_ROT180, 20);
                    graphics.drawImage(Resources.images[8], n7 - 16, n8 + 22 + n10, 20);
                    TextRenderer.drawImageRegion(graphics, Resources.images[7], 0, 0, width, height, n7 - 45, n8 + 3 + n10, Sprite.TRANS_MIRROR, 20);
                }
                this.drawLines(graphics);
                // isSolved sets solved once the six dark cells all hold colour 1. The popup and
                // replay countdown then follow as in mode 0.
                if (this.isSolved()) {
                    this.drawPopup(graphics);
                    if (this.replay && --this.timer == 0) {
                        GameCanvas.setScene(GameCanvas.MENU);
                        GameCanvas.refresh();
                        return;
                    }
                }
                if (!this.solved) {
                    GameCanvas.menu.paintIntro(graphics);
                    GameCanvas.menu.paintPage(graphics, true);
                    return;
                }
                if (!this.replay) {
                    GameCanvas.menu.paintIntro(graphics);
                    return;
                }
                break;
            }
            case 2: {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.menu.drawScreen(graphics, GameCanvas.screenWidth, GameCanvas.screenHeight, (byte)21);
                // Three columns give a 72 px board. With a 240 px screen the left edge is (240 -
                // 72) >> 1 = 84.
                final int n11 = GameCanvas.screenWidth - this.board[0].length * 24 >> 1;
                final int n12 = (GameCanvas.screenHeight >> 1) - 80;
                this.drawBoard(graphics, n11, n12);
                // The knight's drawn position does not depend on k or l, so it lands on the same
                // spot on each pass. Only the visited-cell mark (value 4, image 22) uses the loop
                // cell.
                for (int k = 0; k < this.board.length; ++k) {
                    for (int l = 0; l < this.board[0].length; ++l) {
                        // Stage 0 draws the knight at its cell and stage 1 lifts it 25 px. Stage 2
                        // shows it lifted over the chosen cell and stage 3 sets it down there,
                        // before drawCursor updates knightRow and knightCol.
                        switch (this.stage) {
                            case 0: {
                                graphics.drawImage(Resources.images[21], n11 + this.knightCol * 24 + (24 - Resources.images[21].getWidth() >> 1), n12 + this.knightRow * 24 - 4, 20);
                                break;
                            }
                            case 1: {
                                graphics.drawImage(Resources.images[21], n11 + this.knightCol * 24 + (24 - Resources.images[21].getWidth() >> 1), n12 + this.knightRow * 24 - 4 - 25, 20);
                                break;
                            }
                            case 2: {
                                graphics.drawImage(Resources.images[21], n11 + this.cursorCol * 24 + (24 - Resources.images[21].getWidth() >> 1), n12 + this.cursorRow * 24 - 4 - 25, 20);
                                break;
                            }
                            case 3: {
                                graphics.drawImage(Resources.images[21], n11 + this.cursorCol * 24 + (24 - Resources.images[21].getWidth() >> 1), n12 + this.cursorRow * 24 - 4, 20);
                                break;
                            }
                        }
                        if (this.board[k][l] == 4) {
                            graphics.drawImage(Resources.images[22], n11 + l * 24 + (24 - Resources.images[22].getWidth() >> 1), n12 + k * 24 - 4, 20);
                        }
                    }
                }
                // drawCursor gets the board origin and adds the cell offsets itself. At stage 3 it
                // moves the knight and marks new targets, which show on the next frame.
                this.drawCursor(graphics, n11, n12);
                final int n13 = n11 + this.cursorCol * 24;
                final int n14 = n12 + this.cursorRow * 24;
                // The cell highlight (image 1, 1 px outside the cell) is shown only while no move
                // is animating.
                if (this.stage <= 0) {
                    graphics.drawImage(Resources.images[1], n13 - 1, n14 - 1, 20);
                }
                this.drawLines(graphics);
                // n15 counts visited cells (value 4) during the scan below.
                int n15 = 0;
                // Solved only when no cell is left unvisited and all but the current cell are visited
                boolean allVisited = true;
                countLoop:
                for (int n17 = 0; n17 < this.board.length; ++n17) {
                    for (int n18 = 0; n18 < this.board[0].length; ++n18) {
                        if (this.board[n17][n18] < 2) {
                            allVisited = false;
                            break countLoop;
                        }
                        if (this.board[n17][n18] == 4) {
                            ++n15;
                        }
                    }
                }
                // The board has 4 * 3 = 12 cells, so it is solved when eleven are visited and the
                // scan found no cell below 2.
                if (allVisited && n15 == this.board.length * this.board[0].length - 1) {
                    this.solved = true;
                }
                if (this.solved) {
                    this.drawPopup(graphics);
                    if (this.replay && --this.timer == 0) {
                        GameCanvas.setScene(GameCanvas.MENU);
                        GameCanvas.refresh();
                        return;
                    }
                }
                if (!this.solved) {
                    GameCanvas.menu.paintIntro(graphics);
                    GameCanvas.menu.paintPage(graphics, true);
                    return;
                }
                if (!this.replay) {
                    GameCanvas.menu.paintIntro(graphics);
                    return;
                }
                break;
            }
            case 3: {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.menu.drawScreen(graphics, GameCanvas.screenWidth, GameCanvas.screenHeight, (byte)24);
                // Mode 3 always draws a 5x5 grid, 120 px wide, so the board's own shape (25 rows
                // of 2) is not used for sizing.
                final int n19 = GameCanvas.screenWidth - 120 >> 1;
                final int n20 = (GameCanvas.screenHeight >> 1) - 100;
                this.drawBoard(graphics, n19, n20);
                // pos is split into row pos / 5 and column pos % 5; pos 7 gives row 1, column 2.
                // Each open direction gets an image 8 arrow, rotated or mirrored to point up,
                // right, down or left.
                if (this.phase == 1) {
                    final int n25 = this.pos / 5;
                    final int n26 = this.pos % 5;
                    if (this.neighborFlags[0] > 0) {
                        TextRenderer.drawImageFlags(graphics, Resources.images[8], n19 + n26 * 24 + 8, n20 + n25 * 24 - 23, 20, Sprite.TRANS_ROT90);
                    }
                    if (this.neighborFlags[1] > 0) {
                        TextRenderer.drawImageFlags(graphics, Resources.images[8], n19 + n26 * 24 + 8, n20 + n25 * 24 + 8, 20, Sprite.TRANS_MIRROR);
                    }
                    if (this.neighborFlags[2] > 0) {
                        TextRenderer.drawImageFlags(graphics, Resources.images[8], n19 + n26 * 24 + 8, n20 + n25 * 24 + 8, 20, Sprite.TRANS_ROT270);
                    }
                    if (this.neighborFlags[3] > 0) {
                        graphics.drawImage(Resources.images[8], n19 + n26 * 24 - 17, n20 + n25 * 24 + 8, 20);
                    }
                }
                // Each pass redraws the path-head marker (image 18) at pos, raised 5 px more in
                // phase 0, and puts image 16 on the cell if it is blocked.
                for (int n27 = 0; n27 < this.board.length; ++n27) {
                    switch (this.phase) {
                        case 0: {
                            graphics.drawImage(Resources.images[18], n19 + this.pos % 5 * 24 + (24 - Resources.images[18].getWidth() >> 1), n20 + this.pos / 5 * 24 - 8 - 5, 20);
                            break;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            graphics.drawImage(Resources.images[18], n19 + this.pos % 5 * 24 + (24 - Resources.images[18].getWidth() >> 1), n20 + this.pos / 5 * 24 - 8, 20);
                            break;
                        }
                    }
                    if (this.board[n27][0] == 1) {
                        graphics.drawImage(Resources.images[16], n19 + n27 % 5 * 24 + (24 - Resources.images[16].getWidth() >> 1), n20 + n27 / 5 * 24 - 4, 20);
                    }
                }
                // In mode 3, drawCursor only draws the pointer while a start cell is being chosen.
                this.drawCursor(graphics, n19, n20);
                this.drawLines(graphics);
                graphics.setColor(65280);
                // Level progress is shown in green inside the text panel. x works out to 12 + 10 =
                // 22 px whatever the screen width.
                TextRenderer.drawText(graphics, "完成度：" + this.level + "/6", (GameCanvas.screenWidth - (GameCanvas.screenWidth - 24) >> 1) + 10, 256, 20);
                // nextLevel may raise level and call initLevel from inside paint, so the next
                // frame already shows the fresh board.
                if (this.nextLevel()) {
                    this.drawPopup(graphics);
                    if (this.replay && --this.timer == 0) {
                        GameCanvas.setScene(GameCanvas.MENU);
                        GameCanvas.refresh();
                        return;
                    }
                }
                if (!this.solved) {
                    GameCanvas.menu.paintIntro(graphics);
                    GameCanvas.menu.paintPage(graphics, true);
                    return;
                }
                if (!this.replay) {
                    GameCanvas.menu.paintIntro(graphics);
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Called once per tick to handle keys for the active mode. Keys are tested as bit masks
     * through GameCanvas.isKeyHeld. Most handled branches end with GameCanvas.refresh, but
     * restart, a rejected fire and mode 3's undo key return without it.
     */
    public final void update() {
        switch (this.mode) {
            case 0: {
                // After a win only the exit key (262144) acts, and only outside replay. Replay
                // exits through the paint countdown.
                if (this.solved) {
                    if (!this.replay && GameCanvas.isKeyHeld(262144)) {
                        GameCanvas.setScene((byte)24);
                        GameCanvas.refresh();
                        return;
                    }
                    return;
                }
                else {
                    // Key 131072 rebuilds the row at once, even mid-animation, and keeps the
                    // replay setting.
                    if (GameCanvas.isKeyHeld(131072)) {
                        this.initTiles(this.replay);
                        return;
                    }
                    if (GameCanvas.isKeyHeld(262144)) {
                        // Key 262144 leaves for scene 24 without resetting the puzzle.
                        GameCanvas.setScene((byte)24);
                    }
                    else if (!this.solved) {
                        // Either listed key moves the cursor one slot left, but only at stage 0,
                        // so a running animation cannot have its tile swapped out.
                        if (GameCanvas.isKeyHeld(16384) || GameCanvas.isKeyHeld(16)) {
                            if (this.tileCursor > 0 && this.stage == 0) {
                                --this.tileCursor;
                            }
                        }
                        else if (GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(64)) {
                            if (this.tileCursor < this.tiles.length - 1 && this.stage == 0) {
                                ++this.tileCursor;
                            }
                        }
                        else if (GameCanvas.isFirePressed()) {
                            // Fire starts the animation only if the selected tile can move. An
                            // empty slot or a blocked tile returns without refresh.
                            if (this.getMoveDistance() != 0) {
                                this.stage = 1;
                            }
                            else {
                                return;
                            }
                        }
                    }
                    GameCanvas.refresh();
                    return;
                }
            }
            case 1: {
                // The increment runs only while a rotation is active, because of the
                // short-circuit. Ticks 1 to 4 fall to the animation branch below, and tick 5
                // commits here.
                if (this.phase == 1 && ++this.moveCount > 4) {
                    byte b = 0;
                    // Rotates the selected ring's row one step right in place, with the last entry
                    // moving to the front. {5,8,7,3,0,1} becomes {1,5,8,7,3,0}, so each index
                    // again names the piece now at that position.
                    for (int i = this.moveOrder[0].length - 1; i >= 0; --i) {
                        if (i == this.moveOrder[0].length - 1) {
                            b = this.moveOrder[this.orderIndex][i];
                        }
                        if (i == 0) {
                            this.moveOrder[this.orderIndex][i] = b;
                            break;
                        }
                        this.moveOrder[this.orderIndex][i] = this.moveOrder[this.orderIndex][i - 1];
                    }
                    // Copies the updated shared positions into the other two rows so that every
                    // ring keeps naming the same pieces. For ring 0, its position 2 is ring 1's
                    // position 3 and its position 0 is ring 1's position 5.
                    switch (this.orderIndex) {
                        case 0: {
                            this.moveOrder[1][3] = this.moveOrder[this.orderIndex][2];
                            this.moveOrder[1][5] = this.moveOrder[this.orderIndex][0];
                            this.moveOrder[2][2] = this.moveOrder[this.orderIndex][1];
                            this.moveOrder[2][4] = this.moveOrder[this.orderIndex][5];
                            break;
                        }
                        case 1: {
                            this.moveOrder[0][0] = this.moveOrder[this.orderIndex][5];
                            this.moveOrder[0][2] = this.moveOrder[this.orderIndex][3];
                            this.moveOrder[2][1] = this.moveOrder[this.orderIndex][0];
                            this.moveOrder[2][3] = this.moveOrder[this.orderIndex][4];
                            break;
                        }
                        case 2: {
                            this.moveOrder[0][1] = this.moveOrder[this.orderIndex][2];
                            this.moveOrder[0][5] = this.moveOrder[this.orderIndex][4];
                            this.moveOrder[1][0] = this.moveOrder[this.orderIndex][1];
                            this.moveOrder[1][4] = this.moveOrder[this.orderIndex][3];
                            break;
                        }
                    }
                    // The ring becomes selectable again; the pieces already sit on their new cells
                    // from tick 4.
                    this.phase = 0;
                    return;
                }
                else if (this.phase == 1) {
                    // Saves the cell of the piece at position 0 before it moves, because the piece
                    // at position 5 must land there on tick 4, after position 0 has been
                    // overwritten.
                    byte b2 = 0;
                    byte b3 = 0;
                    for (int j = 0; j < this.moveOrder[0].length; ++j) {
                        if (j == 0) {
                            b2 = this.pieces[this.moveOrder[this.orderIndex][j]][1];
                            b3 = this.pieces[this.moveOrder[this.orderIndex][j]][2];
                        }
                        // Per position: tick 1 lifts the piece to -22, ticks 2 and 3 slide it 5
                        // then 10 px toward the next position, and tick 4 snaps it onto that
                        // position's cell with centring offsets. Position 0 heads down-left, so
                        // its y moves from -17 to -12.
                        switch (j) {
                            case 0: {
                                switch (this.moveCount) {
                                    case 1: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -22;
                                        break;
                                    }
                                    case 2: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) - 5);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                    case 3: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) - 10);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -12;
                                        break;
                                    }
                                    case 4: {
                                        // j rises, so the piece at j + 1 has not moved yet when
                                        // its cell is read.
                                        this.pieces[this.moveOrder[this.orderIndex][j]][1] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][1];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][2] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][2];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)(24 - Resources.images[25].getWidth() >> 1);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                }
                                break;
                            }
                            // Position 1 to 2 is a move two columns left on the same row, so only
                            // x changes.
                            case 1: {
                                switch (this.moveCount) {
                                    case 1: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -22;
                                        break;
                                    }
                                    case 2: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) - 5);
                                        break;
                                    }
                                    case 3: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) - 10);
                                        break;
                                    }
                                    case 4: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][1] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][1];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][2] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][2];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)(24 - Resources.images[25].getWidth() >> 1);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                }
                                break;
                            }
                            // Position 2 to 3 goes up and left: x decreases and y rises from -27
                            // to -32.
                            case 2: {
                                switch (this.moveCount) {
                                    case 1: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -22;
                                        break;
                                    }
                                    case 2: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) - 5);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -27;
                                        break;
                                    }
                                    case 3: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) - 10);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -32;
                                        break;
                                    }
                                    case 4: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][1] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][1];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][2] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][2];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)(24 - Resources.images[25].getWidth() >> 1);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                }
                                break;
                            }
                            // Position 3 to 4 goes up and right, so x grows while y rises.
                            case 3: {
                                switch (this.moveCount) {
                                    case 1: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -22;
                                        break;
                                    }
                                    case 2: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) + 5);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -27;
                                        break;
                                    }
                                    case 3: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) + 10);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -32;
                                        break;
                                    }
                                    case 4: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][1] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][1];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][2] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][2];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)(24 - Resources.images[25].getWidth() >> 1);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                }
                                break;
                            }
                            // Position 4 to 5 stays on its row, moving two columns right.
                            case 4: {
                                switch (this.moveCount) {
                                    case 1: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -22;
                                        break;
                                    }
                                    case 2: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) + 5);
                                        break;
                                    }
                                    case 3: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) + 10);
                                        break;
                                    }
                                    case 4: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][1] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][1];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][2] = this.pieces[this.moveOrder[this.orderIndex][j + 1]][2];
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)(24 - Resources.images[25].getWidth() >> 1);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                }
                                break;
                            }
                            // Position 5 closes the ring by moving down and right onto position
                            // 0's old cell.
                            case 5: {
                                switch (this.moveCount) {
                                    case 1: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -22;
                                        break;
                                    }
                                    case 2: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) + 5);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                    case 3: {
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)((24 - Resources.images[25].getWidth() >> 1) + 10);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -12;
                                        break;
                                    }
                                    case 4: {
                                        // Uses the cell saved in b2 and b3, because position 0's
                                        // piece already moved on this tick.
                                        this.pieces[this.moveOrder[this.orderIndex][j]][1] = b2;
                                        this.pieces[this.moveOrder[this.orderIndex][j]][2] = b3;
                                        this.pieces[this.moveOrder[this.orderIndex][j]][4] = (byte)(24 - Resources.images[25].getWidth() >> 1);
                                        this.pieces[this.moveOrder[this.orderIndex][j]][5] = -17;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                if (this.solved) {
                    if (!this.replay && GameCanvas.isKeyHeld(262144)) {
                        GameCanvas.setScene((byte)24);
                        GameCanvas.refresh();
                        return;
                    }
                    return;
                }
                else {
                    // The restart key works even while a rotation is animating, and rebuilds
                    // pieces with the current moveOrder.
                    if (GameCanvas.isKeyHeld(131072)) {
                        this.initPieces(this.replay);
                        return;
                    }
                    if (GameCanvas.isKeyHeld(262144)) {
                        GameCanvas.setScene((byte)24);
                    }
                    else if (this.phase == 0 && !this.solved) {
                        if (GameCanvas.isKeyHeld(16384) || GameCanvas.isKeyHeld(16)) {
                            // Clamps the ring index to 0 to 2 instead of wrapping.
                            if (this.orderIndex <= 0) {
                                this.orderIndex = 0;
                            }
                            else {
                                --this.orderIndex;
                            }
                        }
                        else if (GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(64)) {
                            if (this.orderIndex >= 2) {
                                this.orderIndex = 2;
                            }
                            else {
                                ++this.orderIndex;
                            }
                        }
                        else if (GameCanvas.isFirePressed()) {
                            // Starts a rotation: moveCount restarts at 0 and flag [3] is cleared
                            // for all pieces and then set for the six in the chosen ring.
                            this.phase = 1;
                            this.moveCount = 0;
                            for (int k = 0; k < this.pieces.length; ++k) {
                                this.pieces[k][3] = 0;
                            }
                            for (int l = 0; l < this.moveOrder[0].length; ++l) {
                                this.pieces[this.moveOrder[this.orderIndex][l]][3] = 1;
                            }
                        }
                    }
                    GameCanvas.refresh();
                    return;
                }
            }
            case 2: {
                if (this.solved) {
                    if (!this.replay && GameCanvas.isKeyHeld(262144)) {
                        GameCanvas.setScene((byte)24);
                        GameCanvas.refresh();
                        return;
                    }
                    return;
                }
                else {
                    if (GameCanvas.isKeyHeld(131072)) {
                        this.initKnight(this.replay);
                        return;
                    }
                    if (GameCanvas.isKeyHeld(262144)) {
                        GameCanvas.setScene((byte)24);
                    }
                    else if (!this.solved) {
                        if (GameCanvas.isKeyHeld(16384) || GameCanvas.isKeyHeld(16)) {
                            // Cursor moves are clamped to the 4x3 board and allowed only at stage
                            // 0.
                            if (this.cursorCol > 0 && this.stage == 0) {
                                --this.cursorCol;
                            }
                        }
                        else if (GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(64)) {
                            if (this.cursorCol < this.board[0].length - 1 && this.stage == 0) {
                                ++this.cursorCol;
                            }
                        }
                        else if (GameCanvas.isKeyHeld(4096) || GameCanvas.isKeyHeld(4)) {
                            if (this.cursorRow > 0 && this.stage == 0) {
                                --this.cursorRow;
                            }
                        }
                        else if (GameCanvas.isKeyHeld(8192) || GameCanvas.isKeyHeld(256)) {
                            if (this.cursorRow < this.board.length - 1 && this.stage == 0) {
                                ++this.cursorRow;
                            }
                        }
                        else if (GameCanvas.isFirePressed()) {
                            // Only a cell marked 3 (a knight move onto a free cell) is accepted;
                            // any other cell returns without refresh.
                            if (this.board[this.cursorRow][this.cursorCol] != 3) {
                                return;
                            }
                            // The departure cell becomes visited before the animation, so the
                            // solved count in paint sees it. drawCursor finishes the move over the
                            // next three paints.
                            this.board[this.knightRow][this.knightCol] = 4;
                            this.stage = 1;
                        }
                    }
                    GameCanvas.refresh();
                    return;
                }
            }
            case 3: {
                if (this.solved) {
                    if (!this.replay && GameCanvas.isKeyHeld(262144)) {
                        // Leaving resets the level, so the next mode 3 start begins at level 0.
                        this.level = 0;
                        GameCanvas.setScene((byte)24);
                        GameCanvas.refresh();
                        return;
                    }
                    return;
                }
                else {
                    if (GameCanvas.isKeyHeld(131072)) {
                        // The undo key only switches to phase 3 when a path exists. The unwinding
                        // happens over the next updates, one cell each.
                        if (this.depth != 0) {
                            this.phase = 3;
                            return;
                        }
                        return;
                    }
                    else if (GameCanvas.isKeyHeld(262144)) {
                        this.level = 0;
                        GameCanvas.setScene((byte)24);
                    }
                    else if (!this.solved) {
                        switch (this.phase) {
                            case 0: {
                                // A path can start only on an unblocked cell. depth is reset and
                                // pushHistory records the start with mark 1 and works out the open
                                // directions.
                                if (GameCanvas.isFirePressed()) {
                                    if (this.board[this.pos][0] == 0) {
                                        this.phase = 1;
                                        this.depth = 0;
                                        this.pushHistory(1);
                                    }
                                    break;
                                }
                                if (GameCanvas.isKeyHeld(4096) || GameCanvas.isKeyHeld(4)) {
                                    // In phase 0 the cursor steps one row up only when that cell
                                    // exists and is not blocked, so it can never rest on a blocked
                                    // cell.
                                    if (this.pos - 5 >= 0 && this.board[this.pos - 5][0] == 0) {
                                        if (this.pos < 5) {
                                            this.pos += 20;
                                        }
                                        else {
                                            this.pos -= 5;
                                        }
                                    }
                                    break;
                                }
                                if (GameCanvas.isKeyHeld(8192) || GameCanvas.isKeyHeld(256)) {
                                    if (this.pos + 5 < 25 && this.board[this.pos + 5][0] == 0) {
                                        if (this.pos > 19) {
                                            this.pos -= 20;
                                        }
                                        else {
                                            this.pos += 5;
                                        }
                                    }
                                    break;
                                }
                                if (GameCanvas.isKeyHeld(16384) || GameCanvas.isKeyHeld(16)) {
                                    // pos % 5 > 0 keeps a left step on the same row; from pos 5
                                    // (row 1, column 0) the key does nothing.
                                    if (this.pos % 5 > 0 && this.board[this.pos - 1][0] == 0) {
                                        if (this.pos % 5 == 0) {
                                            this.pos += 4;
                                        }
                                        else {
                                            --this.pos;
                                        }
                                    }
                                    break;
                                }
                                if ((GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(64)) && this.pos % 5 < 4 && this.board[this.pos + 1][0] == 0) {
                                    if (this.pos % 5 == 4) {
                                        this.pos -= 4;
                                    }
                                    else {
                                        ++this.pos;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                // Each direction key is accepted only if neighborFlags shows that
                                // way open, and then phase 2 starts sliding.
                                if (GameCanvas.isKeyHeld(4096) || GameCanvas.isKeyHeld(4)) {
                                    if (this.neighborFlags[0] > 0) {
                                        this.direction = 0;
                                        this.phase = 2;
                                    }
                                }
                                else if (GameCanvas.isKeyHeld(8192) || GameCanvas.isKeyHeld(256)) {
                                    if (this.neighborFlags[2] > 0) {
                                        this.direction = 2;
                                        this.phase = 2;
                                    }
                                }
                                else if (!GameCanvas.isKeyHeld(16384) && !GameCanvas.isKeyHeld(16)) {
                                    if ((GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(64)) && this.neighborFlags[1] > 0) {
                                        this.direction = 1;
                                        this.phase = 2;
                                    }
                                }
                                else if (this.neighborFlags[3] > 0) {
                                    this.direction = 3;
                                    this.phase = 2;
                                }
                                break;
                            }
                            case 2: {
                                // Slides one cell per update while the chosen way stays open.
                                // pushHistory marks each cell and recomputes the flags. From pos 0
                                // on an empty grid, moving right fills 1, 2, 3 and 4, then stops
                                // at the edge.
                                if (this.neighborFlags[this.direction] > 0) {
                                    switch (this.direction) {
                                        case 0: {
                                            this.pos -= 5;
                                            break;
                                        }
                                        case 1: {
                                            ++this.pos;
                                            break;
                                        }
                                        case 2: {
                                            this.pos += 5;
                                            break;
                                        }
                                        case 3: {
                                            --this.pos;
                                            break;
                                        }
                                    }
                                    this.pushHistory(2);
                                }
                                else if (this.neighborFlags[0] > 0 || this.neighborFlags[1] > 0 || this.neighborFlags[2] > 0 || this.neighborFlags[3] > 0) {
                                    this.phase = 1;
                                }
                                break;
                            }
                            case 3: {
                                // Pops one cell per update, moves pos onto it and clears its mark.
                                // At depth 0 the start cell is cleared too and phase 0 resumes
                                // with the cursor on that start cell.
                                --this.depth;
                                this.pos = this.history[this.depth];
                                if (this.depth < this.history.length) {
                                    this.board[this.history[this.depth]][1] = 0;
                                    this.history[this.depth] = 0;
                                }
                                if (this.depth <= 0) {
                                    this.depth = 0;
                                    this.phase = 0;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    GameCanvas.refresh();
                    return;
                }
            }
        }
    }
    
    /**
     * Resets mode 0 to its fixed layout, three right-movers, a gap, then three left-movers, and
     * keeps the given replay flag for the win handling.
     */
    private void initTiles(final boolean replay) {
        this.replay = replay;
        this.phase = 0;
        this.solved = false;
        this.timer = 12;
        (this.tiles = new byte[7][1])[0][0] = 1;
        this.tiles[1][0] = 1;
        this.tiles[2][0] = 1;
        this.tiles[3][0] = 0;
        this.tiles[4][0] = 2;
        this.tiles[5][0] = 2;
        this.tiles[6][0] = 2;
        this.tileCursor = 3;
        (this.board = new byte[1][7])[0][0] = 1;
        this.board[0][1] = 2;
        this.board[0][2] = 1;
        this.board[0][3] = 2;
        this.board[0][4] = 1;
        this.board[0][5] = 2;
        this.board[0][6] = 1;
        this.lines = MenuScreen.wrapTextForDisplay(this.labels[0], 192, 320, (byte)0, 12, 18);
    }
    
    /**
     * Returns how far the tile at tileCursor can move: 1 into an adjacent gap, 2 by jumping one
     * tile into the gap beyond, 0 otherwise. With tiles 1,1,1,0,2,2,2, cursor 2 gives 1, cursor 1
     * gives 2, and cursor 3 gives 0.
     */
    private int getMoveDistance() {
        int n = 0;
        if (this.tiles[this.tileCursor][0] == 2) {
            // A left-mover at slot 0 has nowhere to go, and returning here also avoids reading
            // index -1.
            if (this.tileCursor == 0) {
                return 0;
            }
            if (this.tiles[this.tileCursor - 1][0] == 0) {
                n = 1;
            }
            else if (this.tileCursor - 2 >= 0 && this.tiles[this.tileCursor - 2][0] == 0) {
                n = 2;
            }
        }
        // Separate if rather than else: the first block leaves a type 1 tile alone, so only one of
        // the two blocks applies.
        if (this.tiles[this.tileCursor][0] == 1) {
            if (this.tileCursor == this.tiles.length - 1) {
                return 0;
            }
            if (this.tiles[this.tileCursor + 1][0] == 0) {
                n = 1;
            }
            else if (this.tileCursor + 2 < this.tiles.length && this.tiles[this.tileCursor + 2][0] == 0) {
                n = 2;
            }
        }
        return n;
    }
    
    /**
     * Counts left-movers before the middle index (7 - 1) >> 1 = 3 and right-movers after it. Only
     * 2,2,2,0,1,1,1 reaches 6 = length - 1. A win is stored in solved and never cleared here.
     */
    private boolean checkWin() {
        int n = 0;
        for (int i = 0; i < this.tiles.length; ++i) {
            if (i < this.tiles.length - 1 >> 1 && this.tiles[i][0] == 2) {
                ++n;
            }
            if (i > this.tiles.length - 1 >> 1 && i < this.tiles.length && this.tiles[i][0] == 1) {
                ++n;
            }
        }
        if (n == this.tiles.length - 1) {
            this.solved = true;
        }
        return this.solved;
    }
    
    /**
     * Resets the 4x3 board, puts the knight at the top-left and marks its first targets, which are
     * (1, 2) and (2, 1).
     */
    private void initKnight(final boolean replay) {
        this.replay = replay;
        this.phase = 1;
        this.solved = false;
        this.timer = 12;
        this.stage = 0;
        (this.board = new byte[4][3])[0][0] = 0;
        this.board[0][1] = 1;
        this.board[0][2] = 0;
        this.board[1][0] = 1;
        this.board[1][1] = 0;
        this.board[1][2] = 1;
        this.board[2][0] = 0;
        this.board[2][1] = 1;
        this.board[2][2] = 0;
        this.board[3][0] = 1;
        this.board[3][1] = 0;
        this.board[3][2] = 1;
        this.cursorCol = 0;
        this.knightRow = 0;
        this.knightCol = 0;
        this.cursorRow = 0;
        // Must be set before markTargets, which skips cells above 1, so the knight's own cell is
        // never marked.
        this.board[this.knightRow][this.knightCol] = 2;
        this.markTargets();
        this.lines = MenuScreen.wrapTextForDisplay(this.labels[1], 192, 320, (byte)0, 12, 18);
    }
    
    /**
     * Base shade of a cell, repeating the checkerboard from initKnight: rows 0 and 2 are 0,1,0 and
     * rows 1 and 3 are 1,0,1. For example, (1,0) gives 1. Used to restore a cell once it stops
     * being a target and to shade the current and visited cells.
     */
    private static byte getCellType(final int row, final int col) {
        if (row % 4 == 0 || row % 4 == 2) {
            if (col % 3 == 0 || col % 3 == 2) {
                return 0;
            }
            return 1;
        }
        else {
            if (row % 4 == 1 || row % 4 == 3) {
                if (col % 3 == 0 || col % 3 == 2) {
                    return 1;
                }
                return 0;
            }
            return 0;
        }
    }
    
    /**
     * Marks as a target (3) every knight move from the current cell that lands on a free cell.
     * initKnight and drawCursor ignore the result. When nothing gets marked, fire has no effect, so
     * the position can only be left by restarting.
     */
    private boolean markTargets() {
        final boolean markCell = this.markCell(this.knightRow - 2, this.knightCol - 1);
        final boolean markCell2 = this.markCell(this.knightRow - 1, this.knightCol - 2);
        final boolean markCell3 = this.markCell(this.knightRow + 2, this.knightCol - 1);
        final boolean markCell4 = this.markCell(this.knightRow + 1, this.knightCol - 2);
        final boolean markCell5 = this.markCell(this.knightRow - 2, this.knightCol + 1);
        final boolean markCell6 = this.markCell(this.knightRow - 1, this.knightCol + 2);
        final boolean markCell7 = this.markCell(this.knightRow + 2, this.knightCol + 1);
        final boolean markCell8 = this.markCell(this.knightRow + 1, this.knightCol + 2);
        return markCell || markCell2 || markCell3 || markCell4 || markCell5 || markCell6 || markCell7 || markCell8;
    }
    
    /**
     * Marks an in-bounds cell holding 0 or 1 as a target (3) and returns true. Off-board cells and
     * cells already holding the knight, a target or a visit return false. For the start (0, 0),
     * the offsets (-2, -1) fall off the board.
     */
    private boolean markCell(final int row, final int col) {
        if (row < 0 || row > this.board.length - 1 || col < 0 || col > this.board[0].length - 1) {
            return false;
        }
        if (this.board[row][col] > 1) {
            return false;
        }
        if (this.board[row][col] == 0 || this.board[row][col] == 1) {
            this.board[row][col] = 3;
            return true;
        }
        return false;
    }
    
    /**
     * Resets mode 1 and deals a random colouring that is not already solved. Ring positions come
     * from the current moveOrder, so they follow any earlier rotations.
     */
    private void initPieces(final boolean replay) {
        this.replay = replay;
        this.phase = 0;
        this.solved = false;
        this.timer = 12;
        this.orderIndex = 0;
        this.moveCount = 0;
        // A fresh array is required, because placePieces colours only pieces whose [0] is still 0.
        this.pieces = new byte[12][6];
        (this.slots = new byte[3][2])[1][0] = 2;
        this.slots[1][1] = 3;
        this.slots[0][0] = 1;
        this.slots[0][1] = 2;
        this.slots[2][0] = 1;
        this.slots[2][1] = 4;
        (this.board = new byte[4][7])[0][0] = 0;
        this.board[0][1] = 0;
        this.board[0][2] = 0;
        this.board[0][3] = 1;
        this.board[0][4] = 0;
        this.board[0][5] = 0;
        this.board[0][6] = 0;
        this.board[1][0] = 0;
        this.board[1][1] = 0;
        this.board[1][2] = 1;
        this.board[1][3] = 0;
        this.board[1][4] = 1;
        this.board[1][5] = 0;
        this.board[1][6] = 0;
        this.board[2][0] = 0;
        this.board[2][1] = 1;
        this.board[2][2] = 0;
        this.board[2][3] = 1;
        this.board[2][4] = 0;
        this.board[2][5] = 1;
        this.board[2][6] = 0;
        this.board[3][0] = 0;
        this.board[3][1] = 0;
        this.board[3][2] = 0;
        this.board[3][3] = 0;
        this.board[3][4] = 0;
        this.board[3][5] = 0;
        this.board[3][6] = 0;
        this.lines = MenuScreen.wrapTextForDisplay(this.labels[3], 192, 320, (byte)0, 12, 18);
        this.placePieces();
        // Reshuffle while the random layout is already solved
        while (this.isSolved()) {
            // solved must be cleared first, because isSolved returns the stored flag when a check
            // fails, and a left-over true would keep this loop going.
            this.solved = false;
            this.pieces = new byte[12][6];
            this.placePieces();
        }
    }
    
    /**
     * Gives each of the 12 pieces a colour and a starting cell, walking the rings in order. n
     * counts colour 2 and n2 counts colour 1 still to deal, starting at six each, so exactly six
     * of each are dealt.
     */
    private void placePieces() {
        int n = 6;
        int n2 = 6;
        for (int i = 0; i < this.moveOrder.length; ++i) {
            for (int j = 0; j < this.moveOrder[0].length; ++j) {
                // A piece shared by two rings is skipped the second time, which keeps the counts
                // exact and its first cell.
                if (this.pieces[this.moveOrder[i][j]][0] == 0) {
                    // An even random value deals colour 1 and an odd one deals colour 2, switching
                    // to the other colour once the preferred one is used up.
                    if (TextRenderer.nextRandom() % 2 == 0) {
                        if (n2 <= 0) {
                            --n;
                            this.pieces[this.moveOrder[i][j]][0] = 2;
                        }
                        else {
                            --n2;
                            this.pieces[this.moveOrder[i][j]][0] = 1;
                        }
                    }
                    else if (n > 0) {
                        --n;
                        this.pieces[this.moveOrder[i][j]][0] = 2;
                    }
                    else {
                        --n2;
                        this.pieces[this.moveOrder[i][j]][0] = 1;
                    }
                    // Offsets from the ring centre (r, c): position 0 (r, c+2), 1 (r+1, c+1), 2
                    // (r+1, c-1), 3 (r, c-2), 4 (r-1, c-1), 5 (r-1, c+1). For ring 0, position 0
                    // lands on (1, 4).
                    switch (j) {
                        case 0: {
                            this.pieces[this.moveOrder[i][j]][1] = this.slots[i][0];
                            this.pieces[this.moveOrder[i][j]][2] = (byte)(this.slots[i][1] + 2);
                            break;
                        }
                        case 1: {
                            this.pieces[this.moveOrder[i][j]][1] = (byte)(this.slots[i][0] + 1);
                            this.pieces[this.moveOrder[i][j]][2] = (byte)(this.slots[i][1] + 1);
                            break;
                        }
                        case 2: {
                            this.pieces[this.moveOrder[i][j]][1] = (byte)(this.slots[i][0] + 1);
                            this.pieces[this.moveOrder[i][j]][2] = (byte)(this.slots[i][1] - 1);
                            break;
                        }
                        case 3: {
                            this.pieces[this.moveOrder[i][j]][1] = this.slots[i][0];
                            this.pieces[this.moveOrder[i][j]][2] = (byte)(this.slots[i][1] - 2);
                            break;
                        }
                        case 4: {
                            this.pieces[this.moveOrder[i][j]][1] = (byte)(this.slots[i][0] - 1);
                            this.pieces[this.moveOrder[i][j]][2] = (byte)(this.slots[i][1] - 1);
                            break;
                        }
                        case 5: {
                            this.pieces[this.moveOrder[i][j]][1] = (byte)(this.slots[i][0] - 1);
                            this.pieces[this.moveOrder[i][j]][2] = (byte)(this.slots[i][1] + 1);
                            break;
                        }
                    }
                    // Centres the piece image in its 24 px cell and raises it 17 px; the animation
                    // in update starts from these values.
                    this.pieces[this.moveOrder[i][j]][4] = (byte)(24 - Resources.images[25].getWidth() >> 1);
                    this.pieces[this.moveOrder[i][j]][5] = -17;
                }
            }
        }
    }
    
    /**
     * Checks the pieces on the six dark cells, ring 0 positions 5 and 1, ring 1 positions 4, 5 and
     * 3, and ring 2 position 1, for colour 1. With six of each colour, that means every colour 1
     * piece sits on a dark cell. A win is kept in solved.
     */
    private boolean isSolved() {
        if (this.pieces[this.moveOrder[0][5]][0] != 1) {
            return this.solved;
        }
        if (this.pieces[this.moveOrder[1][4]][0] != 1) {
            return this.solved;
        }
        if (this.pieces[this.moveOrder[1][5]][0] != 1) {
            return this.solved;
        }
        if (this.pieces[this.moveOrder[1][3]][0] != 1) {
            return this.solved;
        }
        if (this.pieces[this.moveOrder[0][1]][0] != 1) {
            return this.solved;
        }
        if (this.pieces[this.moveOrder[2][1]][0] != 1) {
            return this.solved;
        }
        this.solved = true;
        return this.solved;
    }
    
    /**
     * Clears the path, cursor and stack and blocks the cells for the current level. Level 0 has no
     * blocked cells.
     */
    private void initLevel(final boolean replay) {
        this.replay = replay;
        // Assignment chain: phase, pos, depth, knightCol and knightRow all become 0.
        this.knightRow = (this.knightCol = (this.depth = (this.pos = (this.phase = 0))));
        this.solved = false;
        this.timer = 12;
        this.board = new byte[25][2];
        this.history = new byte[25];
        // Blocked cells use index row * 5 + column. Level 2 blocks 12 and 14, which are row 2,
        // columns 2 and 4.
        switch (this.level) {
            case 1: {
                this.board[8][0] = 1;
                this.board[24][0] = 1;
                break;
            }
            case 2: {
                this.board[12][0] = 1;
                this.board[14][0] = 1;
                break;
            }
            case 3: {
                this.board[6][0] = 1;
                this.board[8][0] = 1;
                this.board[16][0] = 1;
                this.board[17][0] = 1;
                this.board[19][0] = 1;
                this.board[24][0] = 1;
                break;
            }
            case 4: {
                this.board[4][0] = 1;
                this.board[13][0] = 1;
                this.board[15][0] = 1;
                this.board[22][0] = 1;
                break;
            }
            case 5: {
                this.board[2][0] = 1;
                this.board[3][0] = 1;
                this.board[4][0] = 1;
                this.board[20][0] = 1;
                this.board[21][0] = 1;
                break;
            }
        }
        this.lines = MenuScreen.wrapTextForDisplay(this.labels[2], 192, 320, (byte)0, 12, 18);
    }
    
    /**
     * Pushes pos on the undo stack, marks it with mark, and recomputes which of the four neighbours
     * (0 up, 1 right, 2 down, 3 left) are unblocked and unmarked. The pos % 5 checks stop left and
     * right from wrapping to the next row. For example, pos 9 (row 1, column 4) has no right
     * neighbour even though index 10 exists. The stack has 25 entries, one per cell.
     */
    private void pushHistory(final int mark) {
        // When the stack is full the cell is still marked and the flags are still recomputed; only
        // the push is skipped.
        if (this.depth < this.history.length) {
            this.history[this.depth] = this.pos;
            ++this.depth;
        }
        this.board[this.pos][1] = (byte)mark;
        this.neighborFlags[3] = (this.neighborFlags[2] = (this.neighborFlags[1] = (this.neighborFlags[0] = 0)));
        if (this.pos - 5 >= 0 && this.board[this.pos - 5][0] == 0 && this.board[this.pos - 5][1] == 0) {
            this.neighborFlags[0] = 1;
        }
        if (this.pos % 5 < 4 && this.board[this.pos + 1][0] == 0 && this.board[this.pos + 1][1] == 0) {
            this.neighborFlags[1] = 1;
        }
        if (this.pos + 5 < 25 && this.board[this.pos + 5][0] == 0 && this.board[this.pos + 5][1] == 0) {
            this.neighborFlags[2] = 1;
        }
        if (this.pos % 5 > 0 && this.board[this.pos - 1][0] == 0 && this.board[this.pos - 1][1] == 0) {
            this.neighborFlags[3] = 1;
        }
    }
    
    /**
     * A level is cleared when no cell is both unblocked and unmarked. On level 0 all 25 cells must
     * be in the path.
     */
    private boolean nextLevel() {
        for (int i = 0; i < this.board.length; ++i) {
            if (this.board[i][0] == 0 && this.board[i][1] == 0) {
                return this.solved;
            }
        }
        // Runs once per level, since re-entering clears the board. Passing level 5 sets solved
        // instead of loading a seventh layout, which matches the /6 shown in paint.
        if (!this.solved) {
            ++this.level;
            if (this.level > 5) {
                return this.solved = true;
            }
            this.initLevel(this.replay);
        }
        return this.solved;
    }
    
    /**
     * Draws the frame and cells with the board's top-left at (n, n2). Frame pieces sit 6 px
     * outside the cell area.
     */
    private void drawBoard(final Graphics graphics, final int n, final int n2) {
        int n3 = 0;
        int n4 = 0;
        if (this.mode == 3) {
            // Mode 3's board is 25 rows of two bytes, so its size is fixed at 5x5 instead of being
            // read from the array.
            n3 = (n4 = 5);
        }
        else {
            n3 = this.board[0].length;
            n4 = this.board.length;
        }
        // Image 10 forms the top corners and image 11 the bottom ones; the right corners are the
        // left ones mirrored.
        graphics.drawImage(Resources.images[10], n - 6, n2 - 6, 20);
        TextRenderer.drawImageRegion(graphics, Resources.images[10], 0, 0, Resources.images[10].getWidth(), Resources.images[10].getHeight(), n + n3 * 24 - 6, n2 - 6, Sprite.TRANS_MIRROR, 20);
        graphics.drawImage(Resources.images[11], n - 6, n2 + n4 * 24, 20);
        TextRenderer.drawImageRegion(graphics, Resources.images[11], 0, 0, Resources.images[11].getWidth(), Resources.images[11].getHeight(), n + n3 * 24 - 6, n2 + n4 * 24, Sprite.TRANS_MIRROR, 20);
        // Twice as many edge pieces as columns (or rows), each advanced by the edge image's own
        // size.
        for (int i = 0; i < n3 << 1; ++i) {
            graphics.drawImage(Resources.images[12], n + i * Resources.images[12].getWidth(), n2 - 6, 20);
            graphics.drawImage(Resources.images[13], n + i * Resources.images[13].getWidth(), n2 + n4 * 24, 20);
        }
        for (int j = 0; j < n4 << 1; ++j) {
            TextRenderer.drawImageRegion(graphics, Resources.images[12], 0, 0, Resources.images[12].getWidth(), Resources.images[12].getHeight(), n - 6, n2 + j * Resources.images[12].getHeight(), Sprite.TRANS_ROT270, 20);
            TextRenderer.drawImageRegion(graphics, Resources.images[12], 0, 0, Resources.images[12].getWidth(), Resources.images[12].getHeight(), n + n3 * 24 - 6, n2 + j * Resources.images[12].getHeight(), Sprite.TRANS_ROT90, 20);
        }
        switch (this.mode) {
            case 0: {
                for (int k = 0; k < this.board.length; ++k) {
                    for (int l = 0; l < this.board[0].length; ++l) {
                        // In mode 0, shade 1 uses image 2 and every other value uses image 3.
                        if (this.board[k][l] == 1) {
                            graphics.drawImage(Resources.images[2], n + l * 24, n2 + k * 24, 20);
                        }
                        else {
                            graphics.drawImage(Resources.images[3], n + l * 24, n2 + k * 24, 20);
                        }
                    }
                }
                break;
            }
            case 1: {
                for (int n5 = 0; n5 < this.board.length; ++n5) {
                    for (int n6 = 0; n6 < this.board[0].length; ++n6) {
                        // In modes 1 and 2, 0 maps to image 2 and 1 to image 3. Mode 1 draws
                        // nothing else on its cells.
                        switch (this.board[n5][n6]) {
                            case 0: {
                                graphics.drawImage(Resources.images[2], n + n6 * 24, n2 + n5 * 24, 20);
                                break;
                            }
                            case 1: {
                                graphics.drawImage(Resources.images[3], n + n6 * 24, n2 + n5 * 24, 20);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                for (int n7 = 0; n7 < this.board.length; ++n7) {
                    for (int n8 = 0; n8 < this.board[0].length; ++n8) {
                        switch (this.board[n7][n8]) {
                            case 0: {
                                graphics.drawImage(Resources.images[2], n + n8 * 24, n2 + n7 * 24, 20);
                                break;
                            }
                            case 1: {
                                graphics.drawImage(Resources.images[3], n + n8 * 24, n2 + n7 * 24, 20);
                                break;
                            }
                            case 2:
                            case 4: {
                                // Knight and visited cells show their base shade, and paint draws
                                // their sprites on top.
                                switch (getCellType(n7, n8)) {
                                    case 0: {
                                        graphics.drawImage(Resources.images[2], n + n8 * 24, n2 + n7 * 24, 20);
                                        break;
                                    }
                                    case 1: {
                                        graphics.drawImage(Resources.images[3], n + n8 * 24, n2 + n7 * 24, 20);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // Valid knight targets are highlighted with image 6.
                                graphics.drawImage(Resources.images[6], n + n8 * 24, n2 + n7 * 24, 20);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                for (int n9 = 0; n9 < this.board.length; ++n9) {
                    // In mode 3, unmarked cells show blocked (image 3) or open (image 2). The path
                    // start uses image 6 and later path cells use image 4.
                    switch (this.board[n9][1]) {
                        case 0: {
                            if (this.board[n9][0] == 1) {
                                graphics.drawImage(Resources.images[3], n + n9 % 5 * 24, n2 + n9 / 5 * 24, 20);
                                break;
                            }
                            graphics.drawImage(Resources.images[2], n + n9 % 5 * 24, n2 + n9 / 5 * 24, 20);
                            break;
                        }
                        case 1: {
                            graphics.drawImage(Resources.images[6], n + n9 % 5 * 24, n2 + n9 / 5 * 24, 20);
                            break;
                        }
                        case 2: {
                            graphics.drawImage(Resources.images[4], n + n9 % 5 * 24, n2 + n9 / 5 * 24, 20);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the pointer and drives the move animations, advancing stage on each call for modes 0
     * and 2. It therefore has to run once per paint, after the pieces are drawn.
     */
    private void drawCursor(final Graphics graphics, final int n, final int n2) {
        switch (this.mode) {
            case 0: {
                switch (this.stage) {
                    case 0: {
                        // At rest the menu's cursor image, turned 90 degrees, marks the selected
                        // slot.
                        TextRenderer.drawImageRegion(graphics, GameCanvas.menu.cursorImage, 0, 0, GameCanvas.menu.cursorImage.getWidth(), GameCanvas.menu.cursorImage.getHeight(), n, n2, Sprite.TRANS_ROT90, 20);
                        break;
                    }
                    case 1: {
                        if (this.tiles[this.tileCursor][0] == 1) {
                            graphics.drawImage(Resources.images[31], n + 5, n2 - 7, 20);
                        }
                        else if (this.tiles[this.tileCursor][0] == 2) {
                            graphics.drawImage(Resources.images[31], n - 5, n2 - 7, 20);
                        }
                        // The next paint moves to stage 2 whatever the input, so the animation
                        // needs exactly three more paints.
                        this.stage = 2;
                        break;
                    }
                    case 2: {
                        if (this.tiles[this.tileCursor][0] == 1) {
                            if (this.getMoveDistance() == 1) {
                                graphics.drawImage(Resources.images[31], n + 5 + 24 - 5 - 5, n2 - 7, 20);
                            }
                            else if (this.getMoveDistance() == 2) {
                                graphics.drawImage(Resources.images[31], n + 5 + 48 - 5 - 5, n2 - 7, 20);
                            }
                        }
                        else if (this.tiles[this.tileCursor][0] == 2) {
                            if (this.getMoveDistance() == 1) {
                                graphics.drawImage(Resources.images[31], n - 5 - 24 + 5 + 5, n2 - 7, 20);
                            }
                            else if (this.getMoveDistance() == 2) {
                                graphics.drawImage(Resources.images[31], n - 5 - 48 + 5 + 5, n2 - 7, 20);
                            }
                        }
                        // Stage 3 follows on the next paint.
                        this.stage = 3;
                        break;
                    }
                    case 3: {
                        // Commits the move: the tile value moves one or two slots and its old slot
                        // becomes 0. tileCursor follows the tile, so from 1,1,1,0,... with cursor
                        // 2 the cursor ends at 3.
                        if (this.tiles[this.tileCursor][0] == 1) {
                            if (this.getMoveDistance() == 1) {
                                graphics.drawImage(Resources.images[31], n + 5 + 24 - 5, n2 - 7 + 25, 20);
                                this.tiles[this.tileCursor + 1][0] = 1;
                                this.tiles[this.tileCursor][0] = 0;
                                ++this.tileCursor;
                            }
                            else if (this.getMoveDistance() == 2) {
                                graphics.drawImage(Resources.images[31], n + 5 + 48 - 5, n2 - 7 + 25, 20);
                                this.tiles[this.tileCursor + 2][0] = 1;
                                this.tiles[this.tileCursor][0] = 0;
                                this.tileCursor += 2;
                            }
                        }
                        else if (this.tiles[this.tileCursor][0] == 2) {
                            if (this.getMoveDistance() == 1) {
                                graphics.drawImage(Resources.images[31], n - 5 - 24 + 5, n2 - 7 + 25, 20);
                                this.tiles[this.tileCursor - 1][0] = 2;
                                this.tiles[this.tileCursor][0] = 0;
                                --this.tileCursor;
                            }
                            else if (this.getMoveDistance() == 2) {
                                graphics.drawImage(Resources.images[31], n - 5 - 48 + 5, n2 - 7 + 25, 20);
                                this.tiles[this.tileCursor - 2][0] = 2;
                                this.tiles[this.tileCursor][0] = 0;
                                this.tileCursor -= 2;
                            }
                        }
                        // Checking right after the move shows the popup in the same frame the tile
                        // lands.
                        if (this.checkWin()) {
                            this.drawPopup(graphics);
                        }
                        this.stage = 0;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.stage) {
                    case 1: {
                        graphics.drawImage(Resources.images[31], n + this.knightCol * 24 + 3, n2 + this.knightRow * 24 - 30 - 5, 20);
                        this.stage = 2;
                        break;
                    }
                    case 2: {
                        graphics.drawImage(Resources.images[31], n + this.cursorCol * 24 + 3, n2 + this.cursorRow * 24 - 30 - 5, 20);
                        this.stage = 3;
                        break;
                    }
                    // Target marks (3) revert to the cell's base shade before the knight moves.
                    // The new cell is then marked 2, and markTargets marks the next set of
                    // targets.
                    case 3: {
                        graphics.drawImage(Resources.images[31], n + this.cursorCol * 24 + 3, n2 + this.cursorRow * 24 - 9, 20);
                        for (int i = 0; i < this.board.length; ++i) {
                            for (int j = 0; j < this.board[0].length; ++j) {
                                if (this.board[i][j] == 3) {
                                    this.board[i][j] = getCellType(i, j);
                                }
                            }
                        }
                        // The knight takes the cursor cell and the cursor stays on it; the cell is
                        // then marked 2 and new targets are marked from it.
                        this.knightRow = this.cursorRow;
                        this.knightCol = this.cursorCol;
                        this.cursorRow = this.knightRow;
                        this.cursorCol = this.knightCol;
                        this.board[this.knightRow][this.knightCol] = 2;
                        this.markTargets();
                        this.stage = 0;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.phase) {
                    // Only phase 0 shows the pointer above pos; later phases show direction arrows
                    // instead.
                    case 0: {
                        graphics.drawImage(Resources.images[31], n + this.pos % 5 * 24 + 3, n2 + this.pos / 5 * 24 - 14 - 5, 20);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the text panel at a fixed y of 205, 72 px tall and inset 12 px from each side, with
     * ruled lines and the current mode's text.
     */
    private void drawLines(final Graphics graphics) {
        final int width = GameCanvas.screenWidth - 24;
        final int x = GameCanvas.screenWidth - width >> 1;
        MenuScreen.drawFilledFrame(graphics, GameCanvas.menu.borderImage, GameCanvas.menu.bannerImage, x, 205, width, 72, 8285018);
        graphics.setColor(3550763);
        // Four rules 16 px apart, at y 223, 239, 255 and 271, between the text rows.
        for (int i = 1; i < 5; ++i) {
            graphics.drawLine(x + 3, 207 + (i << 4), x + width - 4, 207 + (i << 4));
        }
        graphics.setColor(16777215);
        // Text is drawn in white, one row every 16 px from y 208, top-left anchored (16 + 4 = 20).
        for (int j = 0; j < this.lines.length; ++j) {
            TextRenderer.drawText(graphics, this.lines[j], x + 10, 208 + (j << 4), 20);
        }
    }
    
    /**
     * Draws popupText in a 180 px wide box centred on x and on y = 50, sized to its lines. It
     * leaves the clip set to the full screen.
     */
    private void drawPopup(final Graphics graphics) {
        final String[] text = this.popupText;
        final int centreX = GameCanvas.screenWidth >> 1;
        final int centreY = 50;
        final int width = 180;
        int height = 20;
        final int left = centreX - 90;
        // The height is 18 px per line plus 10, but at least 20. Three lines give 64, and the top
        // is then 50 - 32 = 18.
        if (text.length * 18 + 10 > 20) {
            height = text.length * 18 + 10;
        }
        final int top = centreY - height / 2;
        final boolean singleLine = text.length == 1;
        // Clipped 1 px inside the box, so the tiled background cannot spill past the frame.
        graphics.setClip(left + 1, top + 1, width - 2, height - 2);
        // Covers the box with 10x10 pixel blocks from bgPixels, alpha included. For a height of 64
        // that is 7 rows of 19 columns (190 px), and the clip trims the excess.
        for (byte row = 0; row < height / 10 + 1; ++row) {
            for (byte column = 0; column < 19; ++column) {
                graphics.drawRGB(GameCanvas.menu.bgPixels, 0, 10, left + 10 * column, top + row * 10, 10, 10, true);
            }
        }
        // The clip is set again after the frame so the text stays inside the border.
        MenuScreen.drawFrame(graphics, GameCanvas.menu.barFgImage, GameCanvas.menu.bgImage, left, top, width, height);
        graphics.setClip(left + 1, top + 1, width - 2, height - 2);
        graphics.setColor(16777215);
        if (text != null) {
            for (byte line = 0; line < text.length; ++line) {
                // A single line is centred with anchor 17 (TOP | HCENTER). Several lines are
                // left-aligned 5 px in.
                if (singleLine) {
                    TextRenderer.drawText(graphics, text[line], left + 90, top + 5 + line * 18, 17);
                }
                else {
                    TextRenderer.drawText(graphics, text[line], left + 5, top + 5 + line * 18, 20);
                }
            }
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
