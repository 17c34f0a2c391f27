package unnamed;

public final class DialogScreen extends GameLevel {
    public int labelKey;
    public int primaryKey;
    public int primaryMax;
    public int secondaryKey;
    public int secondaryMax;
    public boolean centered;
    public int alignLeft;
    public int alignRight;
    public int selectedIndex;
    public int headerKey;
    public int titleKey;
    public int subtitleKey;
    public NullTermString titleText;
    public NullTermString subtitleText;

    /**
     * The public constructor defaults titleKey to 23 and subtitleKey to 24 through the private
     * constructors. Parameters land in fields by position, not by name: primaryString1ID becomes
     * headerKey, primaryStringID becomes labelKey, and so on as assigned below.
     */
    public DialogScreen(byte screenNavigationID1, int primaryString1ID, int primaryStringID, int secondaryFumen1ID, int stickyMouseTimeout, int secondaryString2ID, int secondaryFumen2ID, boolean secondaryOnMouseDown, int secondaryFumen1Frm, int secondaryFumen2Frm, int showSecondary) {
        this(screenNavigationID1, primaryString1ID, primaryStringID, secondaryFumen1ID, stickyMouseTimeout, secondaryString2ID, secondaryFumen2ID, secondaryOnMouseDown, secondaryFumen1Frm, secondaryFumen2Frm, showSecondary, 23);
    }

    private DialogScreen(byte screenNavigationID1, int primaryString1ID, int primaryStringID, int secondaryFumen1ID, int stickyMouseTimeout, int secondaryString2ID, int secondaryFumen2ID, boolean secondaryOnMouseDown, int secondaryFumen1Frm, int secondaryFumen2Frm, int showSecondary, int fumenCount) {
        this(screenNavigationID1, primaryString1ID, primaryStringID, secondaryFumen1ID, stickyMouseTimeout, secondaryString2ID, secondaryFumen2ID, secondaryOnMouseDown, secondaryFumen1Frm, secondaryFumen2Frm, showSecondary, fumenCount, 24);
    }

    private DialogScreen(byte screenNavigationID1, int primaryString1ID, int primaryStringID, int secondaryFumen1ID, int stickyMouseTimeout, int secondaryString2ID, int secondaryFumen2ID, boolean secondaryOnMouseDown, int secondaryFumen1Frm, int secondaryFumen2Frm, int showSecondary, int fumenCount, int headerFumenID) {
        super(screenNavigationID1);
        this.headerKey = primaryString1ID;
        this.labelKey = primaryStringID;
        this.primaryKey = secondaryFumen1ID;
        this.primaryMax = stickyMouseTimeout;
        this.secondaryKey = secondaryString2ID;
        this.secondaryMax = secondaryFumen2ID;
        this.centered = secondaryOnMouseDown;
        this.alignLeft = secondaryFumen1Frm;
        this.alignRight = secondaryFumen2Frm;
        this.selectedIndex = showSecondary;
        this.titleKey = fumenCount;
        this.subtitleKey = headerFumenID;
        this.titleText = new NullTermString();
        this.subtitleText = new NullTermString();
        this.isTutorial = true;
    }

    @Override
    public final void checkIntro() {
        // Soft key 0 gets primaryKey's text and command primaryMax; soft key 1 the secondary pair.
        NullTermString str1 = NullTermString.from(this.resources.getValue(this.primaryKey));
        this.setSoftKey(0, str1, this.primaryMax);
        NullTermString str2 = NullTermString.from(this.resources.getValue(this.secondaryKey));
        this.setSoftKey(1, str2, this.secondaryMax);
    }

    @Override
    public final void setupLevel() {
        WrappedText t1 = WrappedText.cast5(this.resources.getValue(5));
        // A non-empty title replaces the header text. It is uppercased and cut with an ellipsis to
        // the label's width. The subtitle is uppercased but not cut.
        if(this.titleText.length() > 0) {
            NullTermString upper = new NullTermString();
            upper.assign(this.titleText);
            ClockText.toUpper(upper);
            ClockText.truncateText(upper, t1.width, t1.layoutEngine);
            t1.setTextBuffer(upper);
        } else {
            NullTermString header = new NullTermString(NullTermString.from(this.resources.getValue(this.headerKey)));
            t1.setTextBuffer(header);
        }

        WrappedText t2 = WrappedText.cast5(this.resources.getValue(10));
        if(this.subtitleText.length() > 0) {
            NullTermString upper = new NullTermString(this.subtitleText);
            ClockText.toUpper(upper);
            t2.setTextBuffer(upper);
        } else {
            NullTermString lbl = new NullTermString(NullTermString.from(this.resources.getValue(this.labelKey)));
            t2.setTextBuffer(lbl);
        }

        // board must be a SelectionList here, or the cast throws.
        SelectionList menu = (SelectionList)this.board;
        menu.setSelectedIndex(this.selectedIndex);
        // The label height is fixed at 19 lines.
        t2.setExtent(t2.width, (short)(t2.lineSpan * 19));
        ListMenu itemList = ListMenu.fromObject(this.resources.getValue(9));
        itemList.layoutItems();
        menu.centerItems = this.centered;
        ToggleWidget button1 = ToggleWidget.cast7(this.resources.getValue(11));
        button1.mode = (byte)this.alignLeft;
        ToggleWidget button2 = ToggleWidget.cast7(this.resources.getValue(12));
        button2.mode = (byte)this.alignRight;
        if(this.centered) {
            WrappedText tt1 = WrappedText.cast5(this.resources.getValue(13));
            NullTermString btxt1 = NullTermString.from(this.resources.getValue(this.titleKey));
            ComponentLoader font = tt1.layoutEngine;
            int txtHeight1 = font.drawAll(btxt1);
            tt1.setTextBuffer(new NullTermString(btxt1));
            WrappedText tt2 = WrappedText.cast5(this.resources.getValue(14));
            NullTermString btxt2 = NullTermString.from(this.resources.getValue(this.subtitleKey));
            int txtHeight2 = font.drawAll(btxt2);
            tt2.setTextBuffer(new NullTermString(btxt2));
            // The larger of the two measured labels sizes the group, and both measurements are
            // used as horizontal extents.
            if(txtHeight2 <= txtHeight1) {
                txtHeight2 = txtHeight1;
            }

            // Worked example: width 240 and larger label 100 give groupWidth 49. The left button
            // goes at 19 and the right button at 100 + 19 + 21 + 60 = 200.
            int gameWidth = GameAccess.getLayout().getParamA();
            int space = gameWidth - txtHeight2;
            int groupWidth = space / 2;
            groupWidth -= 21;
            int groupLeft = groupWidth - 30;
            ToggleWidget leftButton = ToggleWidget.cast7(this.resources.getValue(16));
            leftButton.setPosition((short)groupLeft, leftButton.y);
            ToggleWidget rightButton = ToggleWidget.cast7(this.resources.getValue(15));
            rightButton.setPosition((short)(txtHeight2 + groupLeft + 21 + 60), rightButton.y);
        }

        super.setupLevel();
    }
}
