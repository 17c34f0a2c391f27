package unnamed;

public final class Schedule extends ValueArray {
    public Schedule() {
        super(8);
        // Rows go through setTiming, e.g. row 1 becomes {0, 300, 30, 0}. Row 0 keeps the zeros
        // from initRow.
        this.setTiming(6, 0, 0);
        this.setTiming(7, 0, 0);
        this.setTiming(1, 300, 30);
        this.setTiming(2, 300, 30);
        this.setTiming(3, 0, 0);
        this.setTiming(4, 0, 0);
        this.setTiming(5, 0, 0);
        this.initialize();
    }
    @Override
    public final void onReset() {
        // These writes go through setRow into slotArray() at rows 56 to 92, not into the slots
        // field filled by the constructor.
        this.resetAll();
        this.setRow(57, 1, 0, 0);
        this.setRow(63, 1, 0, 0);
        this.setRow(60, 2, 0, 0);
        this.setRow(65, 2, 0, 0);
        this.setRow(71, 6, 0, 0);
        this.setRow(62, 6, 0, 0);
        this.setRow(56, 5, 0, 0);
        this.setRow(66, 5, 0, 0);
        this.setRow(73, 3, 0, 0);
        this.setRow(68, 3, 0, 0);
        this.setRow(59, 3, 0, 0);
        this.setRow(64, 3, 0, 0);
        this.setRow(77, 3, 0, 0);
        this.setRow(67, 3, 0, 0);
        this.setRow(58, 4, 0, 0);
        this.setRow(74, 4, 0, 0);
        this.setRow(75, 4, 0, 0);
        this.setRow(92, 4, 0, 0);
        this.setRow(80, 7, 0, 0);
    }
    @Override
    public final void reset() {
        this.onReset();
    }
}
