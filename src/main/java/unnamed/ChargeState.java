package unnamed;

/**
 * Phases 0, 1 and 2 each run one handle. records hold best results, and newRecords mark the ones
 * that changed since the last prepareHandle.
 */
public final class ChargeState extends StateCodec {
    public byte mode;
    public int phase;
    public int nextPhase;
    public int startLevel;
    public KeyHandler[] handles = new KeyHandler[1];
    public boolean newRecords[] = new boolean[6];
    public int counters[] = new int[3];
    public int values[] = new int[4];
    public byte bytes[] = new byte[12];
    public int records[] = new int[6];
    public boolean enabled[] = new boolean[3];
    public int timeout;

    public ChargeState() {
        resetState();
        int i = 0;
        do {
            handles[i] = null;
            i++;
        } while (i < 1);
        int j = 0;
        do {
            records[j] = 0;
            newRecords[j] = false;
            j++;
        } while (j < 6);
        int k = 0;
        do {
            counters[k] = 0;
            k++;
        } while (k < 3);
        int n = 0;
        do {
            values[n] = 0;
            n++;
        } while (n < 4);
        resetEnabled();
    }

    private void setRecord(byte index, int value, boolean higherIsBetter) {
        setRecord(index, value, higherIsBetter, false);
    }

    /**
     * Higher-is-better keeps the maximum. Lower-is-better treats 0 as unset, so the first value is
     * always taken. force stores regardless, and any store also sets newRecords[index].
     */
    private void setRecord(byte index, int value, boolean higherIsBetter, boolean force) {
        int current = records[index];
        // Lower-is-better example: current 0 and value 95 stores 95; then 80 replaces it, while
        // 100 does not.
        if (higherIsBetter && value > current || !higherIsBetter && (current == 0 || value < current) || force) {
            records[index] = value;
            newRecords[index] = true;
        }
    }

    private void updateRecords(boolean force) {
        if (!isSilent()) {
            TetrisGame stats = handles[0].game;
            switch (this.phase) {
                case 0:
                    setRecord((byte) 0, stats.score, true);
                    // isNewRecord reads newRecords[0], which the score line just above sets on a
                    // new record. That call must stay first, so lines and peak are forced in
                    // whenever the score improved.
                    setRecord((byte) 1, stats.lines, true, this.isNewRecord((byte) 0));
                    setRecord((byte) 2, stats.level, true, this.isNewRecord((byte) 0));
                    break;
                case 1:
                    setRecord((byte) 3, stats.score, true);
                    // Same pattern: peak is forced in when slot 3 was just set by the score.
                    setRecord((byte) 4, stats.level, true, this.isNewRecord((byte) 3));
                    break;
                case 2:
                    // In phase 2 the time is recorded only when forced, which updateRecords does
                    // once lines reaches 0.
                    if (force) {
                        // time in whole seconds, lower is better
                        setRecord((byte) 5, stats.elapsedTime / 1000, false);
                    }
                    break;
            }
        }
    }

    /**
     * bytes[p] indexes a list in resource table 2, and the phase kind picks which list. Phases 0
     * to 2 all map to kind 0, i.e. entry 14. Kinds without a case use entry 0.
     */
    private int startLevelFor(int p) {
        final int kind = phaseToKind(p);
        int choice = this.getByte(p);
        int i;
        switch (kind) {
            case 0:
                i = 14;
                break;
            case 4:
                i = 16;
                break;
            case 5:
                i = 17;
                break;
            case 6:
                i = 15;
                break;
            case 7:
                i = 18;
                break;
            default:
                i = 0;
        }
        return IntList.cast(TileManager.instance().getLayer((byte) 2).getValue(i)).get(choice);
    }

    private void startPhaseZero(final int startLevel) {
        this.prepareHandle();
        this.startLevel = startLevel;
        this.handles[0].game.setLevel(this.startLevel);
    }

    public static boolean isRestricted() {
        return false;
    }

    private void startPhaseOne(final int startLevel) {
        this.prepareHandle();
        this.startLevel = startLevel;
        // Only phase one sets a timeout; the other phases leave it as it was.
        this.timeout = 120000;
        this.handles[0].game.setLevel(this.startLevel);
    }

    private void startPhaseTwo(final int startLevel) {
        this.prepareHandle();
        this.startLevel = startLevel;
        this.handles[0].game.setLevel(this.startLevel);
        // Lines start at -40 here, so the forced time record waits until they are back at 0.
        this.handles[0].game.lines = -40;
    }

    private int phaseToKind(int phase) {
        int kind = 0;
        switch (phase) {
            case 0:
            case 1:
            case 2:
            case 4:
                kind = 0;
                break;
            case 3:
                kind = 5;
                break;
            case 5:
                kind = 1;
                break;
            case 6:
                kind = 7;
                break;
            default:
                kind = 8;
                break;
        }
        return kind;
    }

    private static boolean isFeatureOff() {
        return false;
    }

    private static boolean isSilent() {
        return false;
    }

    /**
     * Replaces the handle and clears the new-record marks. Callers set the start level only after
     * this, because stats belong to the new handle.
     */
    private void prepareHandle() {
        this.clearHandles();
        int n = 0;
        do {
            this.newRecords[n] = false;
            n++;
        } while (n < 6);
        this.handles[0] = new TrackController(this, (byte) 0);
        this.handles[0].game.setRandomSeed(MathUtil.nextRandom());
    }

    public final boolean isPhaseTwo() {
        return this.phase == 2;
    }

    public final boolean canLevelUp() {
        return phase == 0;
    }

    public final void setPhase(final int phase) {
        // Sets both fields, so a later applyPhase changes nothing.
        this.nextPhase = phase;
        this.phase = this.nextPhase;
    }

    public final TetrisGame getGame(byte index) {
        return this.getHandle(index).game;
    }

    public final void dispatch(final int elapsed) {
        this.handles[0].tick(elapsed);
    }

    public final void resetState() {
        this.phase = 0;
        this.nextPhase = 0;
        this.startLevel = 0;
        this.timeout = 0;
        int i = 0;
        do {
            this.bytes[i] = 0;
            i++;
        } while (i < 12);
        this.bytes[5] = 0;
        this.bytes[8] = 2;
        this.bytes[11] = 2;
    }

    private boolean isPhaseOne() {
        return this.phase == 1;
    }
    public final boolean isActiveAny() {
        return phase == 0 || phase == 1;
    }

    private void resetEnabled() {
        this.mode = 2;
        int i = 0;
        do {
            this.enabled[i] = false;
            i++;
        } while (i < 3);
    }

    public final int getRecord(int index) {
        return this.records[index];
    }

    public final KeyHandler getHandle(byte index) {
        return this.handles[index];
    }

    public final void clearHandles() {
        int i = 0;
        do {
            this.handles[i] = null;
            i++;
        } while (i < 1);
    }

    public final void reset() {
        // zero all 6 record values
        for (int i = 0; i < 6; i++) {
            records[i] = 0;
        }
        App.getInstance().requestSave();
    }

    public final boolean isPhaseOneOnly() {
        if (phase == 1) {
            return true;
        }
        return false;
    }

    public final boolean isPhaseOneMode() {
        return phase == 1;
    }

    public final void setMode(byte mode) {
        // if setting to newMode=2, and current mode isn't 2,
        // clear all enabled flags
        if (mode == 2 && this.mode != 2) {
            clearEnabled();
        }
        this.mode = mode;
    }

    private void clearEnabled() {
        int i = 0;
        do {
            enabled[i] = false;
            i++;
        } while (i < 3);
    }

    /**
     * Reads newRecords (the new-record marks), not the enabled array; isSet reads enabled.
     */
    public final boolean isNewRecord(byte index) {
        return newRecords[index];
    }

    public final void markEnabled(int index) {
        enabled[index] = true;
    }

    public final boolean isSet(int index) {
        return enabled[index];
    }

    public final int handleCount() {
        if (isFeatureOff()) {
        }
        return 1;
    }

    /**
     * handleCount is always 1, so handles[0] must already exist; refresh creates it just before
     * calling this.
     */
    public final void resetHandles() {
        int count = handleCount();
        for (int i = 0; i < count; i++) {
            handles[i].onEvent(1, 0);
        }
    }

    public final void applyPhase() {
        phase = nextPhase;
    }

    public final boolean isPhaseZero() {
        return phase == 0;
    }

    /**
     * Takes the start level from the resource table, whereas refresh reuses the stored start level.
     */
    public final void dispatchPhase() {
        // select phase-specific initialization method based on phase
        switch (phase) {
            case 0:
                startPhaseZero(startLevelFor(0));
                break;
            case 1:
                startPhaseOne(startLevelFor(1));
                break;
            case 2:
                startPhaseTwo(startLevelFor(2));
                break;
            // no default: invalid phases are ignored
        }
    }

    public final void updateRecords() {

        // Phases 0 and 1 ignore force. Phase 2 passes true only when lines is 0.
        updateRecords(!isPhaseTwo() || handles[0].game.lines == 0);
    }
    public final void refresh() {
        // select phase-specific initialization method based on phase field
        switch (phase) {
            case 0:
                startPhaseZero(startLevel);
                break;
            case 1:
                startPhaseOne(startLevel);
                break;
            case 2:
                startPhaseTwo(startLevel);
                break;
            // no default: invalid phases are ignored
        }

        resetHandles();
    }

    public final boolean isFeatureLocked() {
        return isFeatureOff();
    }

    public final boolean needsPhaseTwo() {
        return isPhaseTwo() || isPhaseOne();
    }

    public final boolean isPhaseTwoOrZero() {
        return isPhaseTwo() || isPhaseZero();
    }

    public final int getByte(int index) {
        return this.bytes[index];
    }
    public final TetrisGame getGame() {
        return getGame((byte) 0);
    }
    public final void setByte(int index, int value) {
        this.bytes[index] = (byte) value;
    }

    @Override
    public final void readFrom(final BufferStream input) {
        // Reads mode, phase, nextPhase, 6 ints, 12 bytes and 3 booleans, in exactly the order
        // writeTo writes them. startLevel, timeout, newRecords, counters and values are not stored.
        this.mode = input.readByte();
        this.phase = input.readByte();
        this.nextPhase = input.readByte();
        int i = 0;
        do {
            this.records[i] = input.readInt();
            ++i;
        } while (i < 6);
        int j = 0;
        do {
            this.bytes[j] = input.readByte();
            ++j;
        } while (j < 12);
        int k = 0;
        do {
            this.enabled[k] = input.readBool();
            ++k;
        } while (k < 3);
    }
    @Override
    public final void writeTo(final BufferStream output) {
        output.writeByte(this.mode);
        // Phase is stored as one byte, which holds 0 to 2 exactly.
        output.writeByte((byte) this.phase);
        output.writeByte((byte) this.nextPhase);
        int i = 0;
        do {
            output.writeInt(this.records[i]);
            ++i;
        } while (i < 6);
        int j = 0;
        do {
            output.writeByte(this.bytes[j]);
            ++j;
        } while (j < 12);
        int k = 0;
        do {
            output.writeBool(this.enabled[k]);
            ++k;
        } while (k < 3);
    }
}
