/*
 * Draws one tetromino (Tetromino2) as a group of four block sprites, laid out according to a mode.
 * Modes 0 to 2 show a slanted preview made of previewBlocks, mode 4 adds ghost blocks while the
 * piece soft drops, and modes 4 to 7 place the blocks on the board grid. setPieceWithMode picks
 * between layoutPreview and layoutBlocks. layoutBlocks records shiftX and shiftY, which
 * updatePosition and placeBlock then use to keep the group and its ghosts aligned with the piece's
 * board cell. Animation state id 203 reads or switches the mode, and an optional animator hides
 * the widget after 800 time units.
 */
package unnamed;

public final class PieceWidget extends DisplayGroup {
    
    public PieceWidget(SaveReader reader) {
        // Mode 3 reads only the four block sprites and makes no ghost or preview sprites.
        this(reader, 3);
    }
    
    public PieceWidget(SaveReader reader, int mode) {
        this(reader, mode, null);
    }
    
    /**
     * Registers with the animator first when one is given. Mode 4 reads seven frame sets from
     * reader values 10 to 16. Modes below 3 read spacing tables 18 to 20 and the preview frame set
     * 17.
     */
    public PieceWidget(SaveReader reader, int mode, TimedAnimator animator) {
        cellGrid = new int[4][2];
        this.mode = mode;
        this.animator = animator;
        if (animator != null) {
            animator.addChild(this);
        }
        for(int i = 0; i < 4; i++)
        {
            blockSprites[i] = new FrameSprite(reader);
            blockSprites[i].setParent(this);
        }
        
        if(this.mode == 4)
        {
            for(int j = 0; j < 7; j++)
                blockImages[j] = BlockSource.fromObject(reader.getValue(j + 10));

            for(int k = 0; k < 4; k++)
            {
                ghostBlocks[k] = new AnimatedSprite();
                ghostBlocks[k].setFrameSet(blockImages[0]);
                ghostBlocks[k].setParent(this);
            }

        } else
        {
            // Outside mode 4 the ghost slots stay null, so ghost code runs only under a mode 4
            // check.
            for(int l = 0; l < ghostBlocks.length; l++)
                ghostBlocks[l] = null;

        }
        if(this.mode < 3)
        {
            blockSpacing = IntList.cast(reader.getValue(18));
            rowSpacing = IntList.cast(reader.getValue(19));
            previewSpacing = IntList.cast(reader.getValue(20));
            BlockSource blockSource = BlockSource.fromObject(reader.getValue(17));
            for(int i1 = 0; i1 < 4; i1++)
            {
                previewBlocks[i1] = new AnimatedSprite();
                previewBlocks[i1].setFrameSet(blockSource);
                previewBlocks[i1].setParent(this);
                // Mode -1 keeps the preview sprites hidden and the block sprites shown; modes 0 to
                // 2 do the reverse.
                if(this.mode == -1)
                    previewBlocks[i1].setVisible(false);
                else
                    blockSprites[i1].setVisible(false);
            }

            clearCellGrid();
        }
        // Width is layout param Z. In mode 4 the height adds one ghost block's height to it.
        setExtent((short) GameAccess.getLayout().getParamZ(), mode == 4 ? (short) (ghostBlocks[0].height + GameAccess.getLayout().getParamZ()) : (short) GameAccess.getLayout().getParamZ());
        setVisible(false);
    }
    
    private boolean isBoardMode() {
        return mode == 4 || mode == 5 || mode == 7 || mode == 6;
    }
    
    private void layoutPreview() {
        for (int i = 0; i < 4; i++) {
            // Offsets are shifted by one into the 4 by 2 grid, so x offsets must lie in -1..2 and
            // y offsets in -1..0.
            final int x = currentPiece.getOffsetX(i) + 1;
            final int y = currentPiece.getOffsetY(i) + 1;
            cellGrid[x][y] = i;
        }
        
        int rows = 2;
        int dx = 0;
        int dy = 0;
        
        // Kind 0 fills one row and is drawn one row up; kind 3 is moved one column left.
        if (currentPiece.getKind() == 0) {
            rows = 1;
            dy = -1;
        }
        
        if (currentPiece.getKind() == 3) {
            dx = -1;
        }
        
        int visibleColumns = 0;
        
        // Counts the columns holding any cell while hiding the block sprites, which the preview
        // replaces.
        for (int i = 3; i >= 0; i--) {
            final boolean columnHasData = cellGrid[i][0] != -1 || cellGrid[i][1] != -1;
            if (columnHasData) {
                visibleColumns++;
            }
            
            blockSprites[i].setVisible(false);
        }
        
        // The frame index is 8 * mode + type, so mode 2 with type 5 uses frame 21.
        previewBlocks[0].setFrameIndex(8 * mode + currentPiece.getType());
        
        final short height = previewBlocks[0].height;
        final short width = previewBlocks[0].width;
        // Centres the overlapped run of columns. With Z 40, width 10, spacing 2 and 3 columns, the
        // run is 30 - 4 = 26 wide, so baseX is 7.
        baseX = (GameAccess.getLayout().getParamZ() - (visibleColumns * width - (visibleColumns - 1) * blockSpacing.get(mode))) / 2;
        
        // Centres vertically the same way, counting rowSpacing of slant for each extra column and
        // the overlapped second row.
        baseY = (GameAccess.getLayout().getParamZ() - height - (visibleColumns - 1) * rowSpacing.get(mode) - (rows - 1) * (height - previewSpacing.get(mode))) / 2;
        
        int index = 0;
        // Walks columns right to left and rows bottom to top, giving each filled cell the next
        // preview sprite.
        for (int i = 3; i >= 0; i--) {
            for (int j = 1; j >= 0; j--) {
                if (cellGrid[i][j] != -1) {
                    previewBlocks[index].setVisible(true);
                    previewBlocks[index].setFrameIndex(8 * mode + currentPiece.getType());
                    previewBlocks[index].setPosition(columnX(i + dx), rowY(i, j + dy));
                    index++;
                }
            }
        }
    }
    
    private void clearCellGrid() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                cellGrid[i][j] = -1;
            }
        }
    }
    
    /**
     * Each column further left moves the block down by the row spacing, which gives the slanted
     * preview.
     */
    private short rowY(int column, int row) {
        return (short) (baseY + ((previewBlocks[0].height - previewSpacing.get(mode)) * row + (3 - column) * rowSpacing.get(mode)) );
    }
    
    /**
     * Places a ghost at the piece offset in block units, minus the shift that layoutBlocks took
     * off the block sprites, so the ghosts line up with them.
     */
    private void placeBlock(int frame, AnimatedSprite block, int idx) {
        block.setFrameIndex(frame);
        block.setPosition(
            (short) ((currentPiece.getOffsetX(idx) + 2) * blockSprites[0].width - shiftX),
            (short) ((currentPiece.getOffsetY(idx) + 2) * blockSprites[0].height - shiftY)
        );
    }
    
    /**
     * Adjacent columns overlap by the spacing: width 10 and spacing 2 put column 2 at baseX + 16.
     */
    private short columnX(int column) {
        return (short) ( baseX + (previewBlocks[0].width - blockSpacing.get(mode)) * column );
    }
    
    private void updateGhost(boolean softDropping) {
        // Ghosts show only while soft dropping and only while the piece can still fall.
        if (softDropping && currentPiece.canFall()) {
            showGhost();
        } else {
            for (int i = 0; i < 4; i++) {
                ghostBlocks[i].setVisible(false);
            }
        }
    }
    
    private void showGhost() {
        final byte type = currentPiece.getType();
        for (int i = 0; i < 4; i++) {
            // Cells with the 8 bit set get no ghost. The frame alternates with the parity of the
            // piece row.
            if ((currentPiece.getCell(i, currentPiece.rotation) & 8) == 0) {
                placeBlock(currentPiece.y & 1, ghostBlocks[i], i);
                ghostBlocks[i].setVisible(true);
                ghostBlocks[i].setFrameSet(blockImages[type]);
            } else {
                ghostBlocks[i].setVisible(false);
            }
        }
    }
    
    public final void updatePosition() {
        if (currentPiece != null) {
            // The -2 undoes the +2 block offset used in layoutBlocks; for example, piece x 5 with
            // blocks 8 wide gives x 24. The y value also subtracts 20 more rows, and in mode 4 it
            // lifts by one ghost height.
            short x = (short) ((currentPiece.x - 2) * blockSprites[0].width);
            short y = (short) ((currentPiece.y - 2 - 20) * blockSprites[0].height - (mode == 4 ? ghostBlocks[0].height : (short) 0));
            
            if (isBoardMode()) {
                x += GameAccess.getLayout().getParamAa();
                y += GameAccess.getLayout().getParamAa();
            }
            
            if (mode == 4) {
                updateGhost(currentPiece.softDropping);
            }
            // Adds back the shift that layoutBlocks removed from the sprites, so the blocks land
            // on the piece cell. setPosition runs only on a real move.
            x += shiftX;
            y += shiftY;
            if (x != this.x || y != this.y) {
                setPosition(x, y);
            }
        }
    }
    
    @Override
    public final void onStateChange(int id, boolean apply, Sprite track) {
        // With apply set, the track's value becomes the new mode. Otherwise the current mode is
        // written into the track.
        if (id == 203) {
            if (apply) {
                // A track value from 0 to 2 switches to the preview and -1 switches to plain
                // blocks; any other value keeps the mode. A null piece just hides the widget.
                setPieceWithMode(currentPiece, false, track.getInt());
            } else {
                track.setInt(mode);
            }
        } else {
            super.onStateChange(id, apply, track);
        }
    }
    
    public final void setPiece(Tetromino2 tetromino) {
        setPieceWithFlag(tetromino, false);
    }
    
    /**
     * The animator must be non-null. Bounds are captured at the computed position, and only then
     * is the widget moved to the origin and the bounds saved. Then the animator restarts from
     * zero.
     */
    public final void setPieceAndCommit(Tetromino2 tetromino, StoredBounds storedBounds) {
        setPiece(tetromino);
        updatePosition();
        storedBounds.setBoundsFrom(getBounds());
        setPosition((short) 0, (short) 0);
        storedBounds.saveBounds();
        animator.register();
        animator.elapsed = 0;
        animator.update(0, 0);
        setVisible(true);
    }
    
    public final void setPieceWithFlag(Tetromino2 tetromino, boolean flag) {
        // -2 falls outside every mode branch, so the current mode is kept and only the block
        // frames and layout change.
        setPieceWithMode(tetromino, flag, -2);
    }
    
    public final void setPieceWithMode(Tetromino2 tetromino, boolean fadeOut, int mode) {
        // A null piece hides the widget and clears currentPiece without any layout.
        setVisible(tetromino != null);
        currentPiece = tetromino;
        if (tetromino != null) {
            // Modes 0 to 2 need the preview sprites, which exist only when the widget was built
            // with a mode below 3.
            if (mode > -1 && mode <= 2) {
                this.mode = mode;
                clearCellGrid();
                layoutPreview();
            } else {
				for (int i = 0; i < 4; i++) {
					// fadeOut gives every block frame 8 instead of the piece type.
					blockSprites[i].setFrame(fadeOut ? (byte) 8 : tetromino.getType());
					// Mode -1 also needs the preview sprites to exist.
					if (mode == -1) {
						this.mode = mode;
						previewBlocks[i].setVisible(false);
						blockSprites[i].setVisible(true);
					}
				}
                layoutBlocks();
            }
        }
    }
    
    @Override
    public final void dispose() {
        // Detaches and drops every sprite, so no layout method may run afterwards. Only mode 5
        // unregisters from the animator here.
        if (mode == 5 && animator != null) {
            animator.removeChild(this);
            animator.unregister();
        }
        for (int i = 0; i < 4; i++) {
            blockSprites[i].setParent(null);
            blockSprites[i] = null;
        }
        if (mode == 4) {
            for (int i = 0; i < 4; i++) {
                ghostBlocks[i].setParent(null);
                ghostBlocks[i] = null;
            }
        }
        if (mode < 3) {
            for (int i = 0; i < 4; i++) {
                previewBlocks[i].setParent(null);
                previewBlocks[i] = null;
            }
        }
    }
    
    @Override
    public final void update(int time, int delta) {
        // Hides once the animator has run 800 time units. The animator must be non-null.
        if (animator.elapsed >= 800) {
            animator.unregister();
            setVisible(false);
        }
    }
    
    public final void layoutBlocks() {
        if (currentPiece != null) {
            // Minimums start at layout param Z and maximums at 0. In mode 4, minY starts one ghost
            // height further down.
            short minX = (short) GameAccess.getLayout().getParamZ();
            short startY = (short) GameAccess.getLayout().getParamZ();
            short maxX = 0;
            short maxY = 0;
            short minY = (short) (startY + (mode == 4 ? ghostBlocks[0].height : (short) 0));
            
            for (int i = 0; i < 4; i++) {
                // Each sprite shows the piece's cell value for the current rotation.
                blockSprites[i].frame = currentPiece.getCell(i, currentPiece.rotation);
                
                short blockX, blockY;
                
                if (isBoardMode()) {
                    // Board modes use plain grid cells with a +2 offset, so offset -2 maps to 0.
                    // Mode 4 leaves room for one ghost height at the top.
                    blockX = (short) ((currentPiece.getOffsetX(i) + 2) * blockSprites[0].width);
                    blockY = (short) ((mode == 4 ? ghostBlocks[0].height : (short) 0) + (currentPiece.getOffsetY(i) + 2) * blockSprites[0].height);
                } else {
                    // Outside the board modes, kinds 0 and 3 shift left by param N, and every kind
                    // except 0 shifts down by param O.
                    blockX = (short) ((currentPiece.getOffsetX(i) + 2) * blockSprites[0].width + (currentPiece.getKind() != 0 && currentPiece.getKind() != 3 ? 0 : -GameAccess.getLayout().getParamN()));
                    blockY = (short) ((currentPiece.getOffsetY(i) + 2) * blockSprites[0].height + (currentPiece.getKind() == 0 ? 0 : GameAccess.getLayout().getParamO()));
                }
                
                blockSprites[i].setPosition(blockX, blockY);
                
                if (blockX < minX || minX == -1) {
                    minX = blockX;
                }
                
                if (blockY < minY || minY == -1) {
                    minY = blockY;
                }
                
                if (blockX > maxX || maxX == -1) {
                    maxX = blockX;
                }
                
                if (blockY > maxY || maxY == -1) {
                    maxY = blockY;
                }
            }
            
            // Mode 5 skips this step, so its sprites keep the raw grid positions and shiftX and
            // shiftY keep their old values.
            if (mode == 4 || mode == 7 || mode == 6) {
                if (mode == 4) {
                    // Keeps the ghost height above the topmost block after the shift.
                    minY -= ghostBlocks[0].height;
                }
                
                shiftX = minX;
                shiftY = minY;
                
                for (int i = 0; i < 4; i++) {
                    // Moves the blocks so the box starts at 0,0. X offsets -1..2 with blocks 8
                    // wide give 8..32, which become 0..24 and a width of 32.
                    blockSprites[i].setPosition((short) (blockSprites[i].x - minX), (short) (blockSprites[i].y - minY));
                }
                
                setExtent((short) (maxX - minX + blockSprites[0].width), (short) (maxY - minY + blockSprites[0].height));
            }
        }
    }
    
    public FrameSprite[] blockSprites = new FrameSprite[4];
    public AnimatedSprite[] ghostBlocks = new AnimatedSprite[4];
    public BlockSource[] blockImages = new BlockSource[7];
    public AnimatedSprite[] previewBlocks = new AnimatedSprite[4];
    public Tetromino2 currentPiece;
    /**
     * Holds a block index for each preview cell, or -1 when the cell is empty.
     */
    public int[][] cellGrid;
    /**
     * Top-left origin of the centred preview, set by layoutPreview.
     */
    public int baseX;
    public int baseY;
    public int mode;
    public TimedAnimator animator;
    /**
     * Amount that layoutBlocks subtracted from the block sprite positions.
     */
    public short shiftX;
    public short shiftY;
    public IntList blockSpacing;
    public IntList rowSpacing;
    public IntList previewSpacing;
}
