package unnamed;

/**
 * Layout metrics for one screen configuration; boardWidth 110 equals ten cells of width 11.
 */
public final class Settings2 extends LayoutConstants {

    public Settings2() {
    }

    @Override
    public final int contentWidth() {
        return 318;
    }

    @Override
    public final int contentHeight() {
        return 295;
    }

    @Override
    public final int screenHeight() {
        return 480;
    }

    @Override
    public final int boardLeft() {
        return 22;
    }

    @Override
    public final int boardTop() {
        return 66;
    }

    @Override
    public final int previewLeft() {
        return 154;
    }

    @Override
    public final int previewTop() {
        return 88;
    }

    @Override
    public final int holdLeft() {
        return 22;
    }

    @Override
    public final int holdTop() {
        return 228;
    }

    @Override
    public final int scoreLeft() {
        return 138;
    }

    @Override
    public final int slideDuration() {
        return 1400;
    }

    @Override
    public final int fadeInDuration() {
        return 1550;
    }

    @Override
    public final int fadeOutDuration() {
        return 1550;
    }

    @Override
    public final int borderWidth() {
        return 6;
    }

    @Override
    public final int borderHeight() {
        return 6;
    }

    @Override
    public final int labelHeight() {
        return 38;
    }

    // 16.16 fixed point
    @Override
    public final int boardHeightFixed() {
        // 275 in 16.16 form: 275 * 65536 = 18022400.
        return 18022400;
    }

    @Override
    public final int boardWidth() {
        return 110;
    }

    @Override
    public final int labelWidth() {
        return 38;
    }

    @Override
    public final int cellWidth() {
        return 11;
    }

    // 16.16 fixed point
    @Override
    public final int fallSpeedFixed() {
        // About 2.2 in 16.16 form: 144179 / 65536 is roughly 2.2000.
        return 144179;
    }

    @Override
    public final int labelOffset() {
        return 33;
    }

    @Override
    public final int cellHeight() {
        return 11;
    }

    @Override
    public final int panelWidth() {
        return 132;
    }

    @Override
    public final int panelHeight() {
        return 44;
    }

    // 16.16 fixed point
    @Override
    public final int cellSizeFixed() {
        // Exactly 11.0 in 16.16 form (11 * 65536), the same as cellWidth and cellHeight.
        return 720896;
    }

    @Override
    public final int buttonWidth() {
        return 55;
    }

    @Override
    public final int lineSpacing() {
        return 6;
    }

    @Override
    public final int fontSize() {
        return 12;
    }
}
