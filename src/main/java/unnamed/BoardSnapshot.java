/*
 * Keeps a ten-cell record in which each cell has a value byte and a state byte, and bit i of
 * occupiedMask marks cell i as filled. setCell fills one cell and sets its bit, reset empties all
 * ten, and copyFrom copies another snapshot's mask and entries into this one's own arrays, so the
 * two snapshots do not share arrays afterwards.
 */
package unnamed;

public final class BoardSnapshot {
    public short occupiedMask;
    public byte[] values;
    public byte[] states;

    public BoardSnapshot() {
        this.values = new byte[10];
        this.states = new byte[10];
        this.reset();
    }

    public final void reset() {
        this.occupiedMask = 0;
        for (int i = 0; i < 10; ++i) {
            this.values[i] = 0;
            this.states[i] = 0;
        }
    }

    /**
     * Clears the bits of mask from the state of every cell, filled or not. Values and occupiedMask
     * are left unchanged.
     */
    public final void clearStateBits(byte mask) {
        byte inverted = (byte)~mask;
        for (int i = 0; i < 10; ++i) {
            this.states[i] = (byte)(this.states[i] & inverted);
        }
    }

    public final void setCell(int index, byte value, byte state) {
        this.values[index] = value;
        this.occupiedMask |= 1 << index;
        this.states[index] = state;
    }

    public final void copyFrom(BoardSnapshot other) {
        this.occupiedMask = other.occupiedMask;
        for (int i = 0; i < 10; ++i) {
            this.values[i] = other.values[i];
            this.states[i] = other.states[i];
        }
    }

    public final boolean isOccupied(int index) {
        return (this.occupiedMask & 1 << index) != 0;
    }

    public final boolean isFull() {
        // 1023 has the ten low bits set, so the board counts as full only when every cell from 0
        // to 9 has been filled.
        return this.occupiedMask == 1023;
    }

    public final boolean hasMask(int mask) {
        return (this.occupiedMask & mask) != 0;
    }

    public final byte getValue(int index) {
        return this.values[index];
    }

    public final boolean hasAny() {
        return this.occupiedMask != 0;
    }

    public final byte getState(int index) {
        return this.states[index];
    }
}
