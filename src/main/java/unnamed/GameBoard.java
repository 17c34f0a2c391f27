/*
 * Shows a BoardSnapshot as a horizontal strip of ten FrameSprite cells, each unit pixels wide,
 * clipped to the strip. restore rebuilds every cell's frame and visibility from the snapshot, and
 * setCell shows one cell directly. Type-102 state changes hide cells in pairs outward from the
 * middle.
 */
package unnamed;

public final class GameBoard extends DisplayGroup {
    public BoardSnapshot snapshot;
    public FrameSprite[] cells;
    public int unit;
    public int hiddenPairs;

    public GameBoard(BoardSnapshot boardSnapshot, SaveReader saveReader) {
        this.cells = new FrameSprite[10];
        this.snapshot = boardSnapshot;
        // For example, with unit 16, cell 3 is placed at x 48 and the strip is 160 by 16.
        this.unit = saveReader.getIntValue(0);
        for (int i = 0; i < 10; ++i) {
            this.cells[i] = new FrameSprite(saveReader);
            this.cells[i].setParent(this);
            this.cells[i].setPosition((short)(this.unit * i), (short)0);
            this.cells[i].setVisible(false);
        }
        this.setExtent((short)(this.unit * 10), (short)this.unit);
        this.clipEnabled = true;
    }

    public final void restore() {
        if (this.snapshot.hasAny()) {
            this.setVisible(true);
            for (int i = 0; i < 10; ++i) {
                if (this.snapshot.isOccupied(i)) {
                    this.cells[i].setFrame(this.snapshot.getValue(i));
                    // The snapshot state is written after setFrame, so it is the frame value that
                    // remains.
                    this.cells[i].frame = this.snapshot.getState(i);
                    this.cells[i].setVisible(true);
                    continue;
                }
                this.cells[i].setVisible(false);
            }
        } else {
            // An empty snapshot hides the whole strip, whatever the cells' own visibility.
            this.setVisible(false);
        }
        this.invalidate();
    }

    public final void setCell(int index, byte value) {
        this.cells[index].setFrame(value);
        this.cells[index].frame = 0;
        this.cells[index].setVisible(true);
        this.invalidate();
    }

    @Override
    public final void onStateChange(int type, boolean apply, Sprite track) {
        // For type 102, hiddenPairs cells have been hidden on each side of the middle so far. Going
        // from 0 to 3 hides 4,5 then 3,6 then 2,7. A target above 5 would index -1 and throw.
        if (type == 102) {
            if (apply) {
                int i = track.getInt();
                // hide cells pairwise from the middle outwards
                while (this.hiddenPairs < i) {
                    this.cells[5 - this.hiddenPairs - 1].setVisible(false);
                    this.cells[5 + this.hiddenPairs].setVisible(false);
                    ++this.hiddenPairs;
                }
                // A target below the current count only lowers the counter, and no hidden cells
                // are shown again.
                this.hiddenPairs = i;
            } else {
                // When not applying, the current pair count is written into track.
                track.setInt(this.hiddenPairs);
            }
        } else {
            super.onStateChange(type, apply, track);
        }
    }

    @Override
    public final void dispose() {
        for (int i = 0; i < 10; ++i) {
            // Detaches every cell and drops the references, so the board cannot be used after
            // dispose.
            this.cells[i].setParent(null);
            this.cells[i] = null;
        }
    }

    public final FrameSprite getCell(int index) {
        return this.cells[index];
    }
}
