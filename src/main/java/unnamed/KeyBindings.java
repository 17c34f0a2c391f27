package unnamed;

public final class KeyBindings extends ValueArray {
    public KeyBindings() {
        super(8);
        // Rows go through setRowValue, e.g. row 1 becomes {0, 300, 30, 0}. Row 0 keeps the zeros
        // from initRow.
        this.setRowValue(6, 0, 0);
        this.setRowValue(7, 0, 0);
        this.setRowValue(1, 300, 30);
        this.setRowValue(2, 300, 30);
        this.setRowValue(3, 0, 0);
        this.setRowValue(4, 0, 0);
        this.setRowValue(5, 0, 0);
        this.initialize();
    }
    @Override
    public final void onReset() {
        // These writes go through setRow3 into slotArray() at rows 56 to 92, not into the slots
        // field filled by the constructor.
        this.resetAll();
        this.setRow3(57, 1, 0, 0);
        this.setRow3(63, 1, 0, 0);
        this.setRow3(60, 2, 0, 0);
        this.setRow3(65, 2, 0, 0);
        this.setRow3(71, 6, 0, 0);
        this.setRow3(62, 6, 0, 0);
        this.setRow3(56, 5, 0, 0);
        this.setRow3(66, 5, 0, 0);
        this.setRow3(73, 3, 0, 0);
        this.setRow3(68, 3, 0, 0);
        this.setRow3(59, 3, 0, 0);
        this.setRow3(64, 3, 0, 0);
        this.setRow3(77, 3, 0, 0);
        this.setRow3(67, 3, 0, 0);
        this.setRow3(58, 4, 0, 0);
        this.setRow3(74, 4, 0, 0);
        this.setRow3(75, 4, 0, 0);
        this.setRow3(92, 4, 0, 0);
        this.setRow3(80, 7, 0, 0);
    }
    @Override
    public final void reset() {
        this.onReset();
    }
}
