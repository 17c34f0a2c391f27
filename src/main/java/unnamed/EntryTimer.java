package unnamed;

/**
 * Timer entries are tracked in a FourSlotTable: per-timer cells, plus per-call-site flat entries
 * whose column 0 counts active timers. Column 3 holds the remaining time, and only positive values
 * count down; column 2 is the repeat period.
 */
public abstract class EntryTimer extends Component {
    public boolean active;

    public abstract void onIncrement(int i, int i2);

    public abstract void onDecrement(int i, int i2);

    public abstract void onRepeat(int i, int i2);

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
     * Decrements run even while inactive so counts can still fall, and a decrement at zero changes
     * nothing. The first increment starts the call site's countdown from its column 1, and the
     * last decrement stops it. Callbacks fire only while active.
     */
    public final void adjust(int timerId, boolean decrement) {
        if (this.active || decrement) {
            FourSlotTable table = getTable();
            int callSite = table.getCellValue(timerId, 0);
            int newCount = (decrement ? -1 : 1) + table.getFlatValue(callSite, 0);
            if (newCount >= 0) {
                table.setFlatValue(callSite, 0, newCount);
                if (!decrement && newCount == 1) {
                    table.setFlatValue(callSite, 3, table.getFlatValue(callSite, 1));
                } else if (decrement && newCount == 0) {
                    table.setFlatValue(callSite, 3, 0);
                }
                int rem;
                if (decrement) {
                    rem = 0;
                } else {
                    rem = table.getCellValue(timerId, 1);
                    if (rem == 0) {
                        // A zero delay is stored as -1, which onTick leaves alone since only
                        // positive values count down.
                        rem = -1;
                    }
                }
                table.setCellValue(timerId, 3, rem);
                if (this.active) {
                    if (decrement) {
                        onDecrement(callSite, newCount);
                    } else {
                        onIncrement(callSite, newCount);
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
                int callSite = table.getSlotValue(slotIdx, 0);
                int count = table.getFlatValue(callSite, 0);
                if (count > 0) {
                    count--;
                    table.setFlatValue(callSite, 0, count);
                    if (count == 0) {
                        table.setFlatValue(callSite, 3, 0);
                    }
                }
                if (wasActive) {
                    onDecrement(callSite, count);
                }
            }
        }
        // Every call site still counted gets onDecrement once per count, from n-1 down to 0,
        // whether or not active. Its count and countdown are then zeroed.
        for (int i = 0; i < table.count; i++) {
            int count3 = table.getFlatValue(i, 0);
            if (count3 != 0) {
                for (int i2 = count3; i2 > 0; i2--) {
                    onDecrement(i, i2 - 1);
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
                    int callSite = table.getSlotValue(i, 0);
                    int cb = 1;
                    while (remaining2 <= 0) {
                        remaining2 += period;
                        onRepeat(callSite, cb);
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
