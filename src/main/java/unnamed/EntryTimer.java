package unnamed;

/**
 * Key timers are tracked in a FourSlotTable: per-key cells, plus per-action flat entries
 * whose column 0 counts held keys. Column 3 holds the remaining time, and only positive values
 * count down; column 2 is the repeat period.
 */
public abstract class EntryTimer extends Component {
    public boolean active;

    public abstract void onPress(int action, int count);

    public abstract void onRelease(int action, int count);

    public abstract void onRepeat(int action, int count);

    public abstract FourSlotTable getTable();

    /**
     * Registers or unregisters only on an actual change.
     */
    public final void setActive(boolean active) {
        if (active != this.active) {
            this.active = active;
            if (active) {
                activate();
            } else {
                deactivate();
            }
        }
    }

    /**
     * Releases run even while inactive so counts can still fall, and a release at zero changes
     * nothing. The first press starts the action's countdown from its column 1, and the
     * last release stops it. Callbacks fire only while active.
     */
    public final void adjust(int key, boolean released) {
        if (this.active || released) {
            FourSlotTable table = getTable();
            int action = table.getCellValue(key, 0);
            int newCount = (released ? -1 : 1) + table.getFlatValue(action, 0);
            if (newCount >= 0) {
                table.setFlatValue(action, 0, newCount);
                if (!released && newCount == 1) {
                    table.setFlatValue(action, 3, table.getFlatValue(action, 1));
                } else if (released && newCount == 0) {
                    table.setFlatValue(action, 3, 0);
                }
                int rem;
                if (released) {
                    rem = 0;
                } else {
                    rem = table.getCellValue(key, 1);
                    if (rem == 0) {
                        // A zero delay is stored as -1, which onTick leaves alone since only
                        // positive values count down.
                        rem = -1;
                    }
                }
                table.setCellValue(key, 3, rem);
                if (this.active) {
                    if (released) {
                        onRelease(action, newCount);
                    } else {
                        onPress(action, newCount);
                    }
                }
            }
        }
    }

    public void deactivate() {
        unregister();
    }

    public final void activate() {
        register();
    }

    public final void clearAll() {
        boolean wasActive = this.active;
        FourSlotTable table = getTable();
        for (int slotIdx = 0; slotIdx < FourSlotTable.keyCount(); slotIdx++) {
            int remaining = table.getSlotValue(slotIdx, 3);
            table.setSlotValue(slotIdx, 3, 0);
            if (remaining == -1 || remaining > 0) {
                int action = table.getSlotValue(slotIdx, 0);
                int count = table.getFlatValue(action, 0);
                if (count > 0) {
                    count--;
                    table.setFlatValue(action, 0, count);
                    if (count == 0) {
                        table.setFlatValue(action, 3, 0);
                    }
                }
                if (wasActive) {
                    onRelease(action, count);
                }
            }
        }
        // Every action still counted gets onRelease once per count, from n-1 down to 0,
        // whether or not active. Its count and countdown are then zeroed.
        for (int i = 0; i < table.count; i++) {
            int count3 = table.getFlatValue(i, 0);
            if (count3 != 0) {
                for (int i2 = count3; i2 > 0; i2--) {
                    onRelease(i, i2 - 1);
                }
                table.setFlatValue(i, 0, 0);
                table.setFlatValue(i, 3, 0);
            }
        }
    }

    /**
     * When a countdown reaches zero or less, the period is added until it is positive again, with
     * one onRepeat per period. For example, remaining 5, elapsed 30 and period 10 give -25, -15,
     * -5, 5 and onRepeat with 1, 2, 3. The period must be positive or the loop never ends.
     */
    @Override // unnamed.Component
    public final void update(int time, int elapsed) {
        FourSlotTable table = getTable();
        int count = FourSlotTable.keyCount();
        for (int i = 0; i < count; i++) {
            int remaining = table.getSlotValue(i, 3);
            if (remaining > 0) {
                int remaining2 = remaining - elapsed;
                if (remaining2 <= 0) {
                    int period = table.getSlotValue(i, 2);
                    int action = table.getSlotValue(i, 0);
                    int cb = 1;
                    while (remaining2 <= 0) {
                        remaining2 += period;
                        onRepeat(action, cb);
                        cb++;
                    }
                }
                table.setSlotValue(i, 3, remaining2);
            }
        }
        int count2 = table.count;
        for (int i2 = 0; i2 < count2; i2++) {
            int remaining3 = table.getFlatValue(i2, 3);
            if (remaining3 > 0) {
                int remaining4 = remaining3 - elapsed;
                if (remaining4 <= 0) {
                    int period2 = table.getFlatValue(i2, 2);
                    int cb2 = 1;
                    while (remaining4 <= 0) {
                        remaining4 += period2;
                        onRepeat(i2, cb2);
                        cb2++;
                    }
                }
                table.setFlatValue(i2, 3, remaining4);
            }
        }
    }
}
