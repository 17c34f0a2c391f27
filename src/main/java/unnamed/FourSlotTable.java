/*
 * Holds rows of four ints, stored flat at row * 4 + col. There are two stores: the slots field,
 * sized rows * 4 and reached through the Flat methods, and the array a subclass returns from
 * slotArray(), reached through the Cell, Slot and Row methods. The constructor zeroes the slots
 * field row by row.
 */
package unnamed;

public abstract class FourSlotTable extends StateCodec {
    public int slots[] = null;
    public int count;

    /**
     * Player indexes map to rows unchanged.
     */
    public static int toIndex(int playerIdx) {
        return playerIdx;
    }

    /**
     * A fixed count, so totalSize is always 123 * 4 = 492.
     */
    public static int keyCount() {
        return 123;
    }


    /**
     * initRow writes only through the slots field, so no subclass method runs during the
     * superclass constructor.
     */
    public FourSlotTable(int rows) {
        super();
        slots = new int[rows * 4];
        count = rows;
        for (int i = 0; i < rows; i++) {
            initRow(i);
        }
    }

    public abstract int[] slotArray();

    /**
     * Zeroes the row in slotArray(), whereas initRow zeroes the slots field.
     */
    public final void clearRow(int row) {
        int i = 0;
        do {
            setCellValue(row, i, 0);
            i++;
        } while (i < 4);
    }


    public final void initRow(int row) {
        int slot = 0;

        do {
            setFlatValue(row, slot, 0);
            slot++;
        } while (slot < 4);
    }

    public final void setSlotValue(int playerIdx, int slot, int value) {
        setCellValue(toIndex(playerIdx), slot, value);
    }
    public final int totalSize() {
        return keyCount() * 4;
    }
    public final void setTiming(int row, int delay, int period) {
        setFlatRow(row, delay, period, 0);
    }

    /**
     * The row must fit slotArray(). For example, row 92 column 3 is index 371, which needs at
     * least 372 entries, or an ArrayIndexOutOfBoundsException follows.
     */
    public final void setCellValue(int row, int col, int value) {
        int idx = flatIndex(row, col);
        int[] slots = slotArray();
        slots[idx] = value;
    }

    // index into slotArray()
    public static int flatIndex(int row, int col) {
        return row * 4 + col;
    }

    public final int getCellValue(int row, int col) {
        int idx = flatIndex(row, col);
        int[] slots = slotArray();
        return slots[idx];
    }

    public final void setFlatValue(int row, int col, int value) {
        int[] arr = slots;
        int idx = flatIndexAlt(row, col);
        arr[idx] = value;
    }

    // index into the slots field
    public static int flatIndexAlt(int row, int col) {
        return row * 4 + col;
    }

    public final int getFlatValue(int row, int col) {
        int[] arr = slots;
        int idx = flatIndexAlt(row, col);
        return arr[idx];
    }


    public final int getSlotValue(int playerIdx, int slot) {
        return getCellValue(toIndex(playerIdx), slot);
    }

    /**
     * Sets the fourth column to 0. Columns keep the given order, unlike the rotated order of
     * setFlatRow.
     */
    public final void setRow(int row, int v0, int v1, int v2) {
        setRow(row, v0, v1, v2, 0);
    }

    public final void setRow(int row, int v0, int v1, int v2, int v3) {
        setCellValue(row, 0, v0);
        setCellValue(row, 1, v1);
        setCellValue(row, 2, v2);
        setCellValue(row, 3, v3);
    }


    public final void setFlatRow(int row, int v0, int v1, int v2) {
        setFlatRow(row, v0, v1, v2, 0);
    }
    /**
     * Column order is rotated: v2 goes to column 0, v0 to 1, v1 to 2. So setTiming(r, 300, 30)
     * stores {0, 300, 30, 0}.
     */
    public final void setFlatRow(int row, int v0, int v1, int v2, int v3) {
        setFlatValue(row, 0, v2);
        setFlatValue(row, 1, v0);
        setFlatValue(row, 2, v1);
        setFlatValue(row, 3, v3);
    }



    /**
     * Neither readFrom nor writeTo touches the table, so its contents are not carried through a
     * StateCodec stream.
     */
    @Override
    public void readFrom(BufferStream input) {
    }

    @Override
    public void writeTo(BufferStream output) {
    }




}
