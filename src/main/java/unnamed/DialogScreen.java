/*
 * A dialog level whose header, body text, soft keys and two optional choice buttons come from
 * resource keys and commands given to the constructor. checkIntro binds the two soft keys.
 * setupLevel fills the header and body labels, sets the body height and lays out item list 9. It
 * then gives toggles 11 and 12 their choice commands and, with hasChoices, captions and places
 * buttons 15 and 16 around the wider caption before calling super.setupLevel. headerText and
 * labelText start empty; filling them before setupLevel overrides headerKey and labelKey.
 */
package unnamed;

public final class DialogScreen extends GameLevel {
    /**
     * The Key fields are looked up in resources as strings. primaryCommand and secondaryCommand go
     * to setSoftKey, and the choice commands become toggle modes.
     */
    public int labelKey;
    public int primaryKey;
    public int primaryCommand;
    public int secondaryKey;
    public int secondaryCommand;
    public boolean hasChoices;
    public int firstChoiceCommand;
    public int secondChoiceCommand;
    /**
     * Passed to the ListMenu2 menu in setupLevel as its selected entry.
     */
    public int selectedIndex;
    public int headerKey;
    public int firstChoiceKey;
    public int secondChoiceKey;
    /**
     * Checked by length at setupLevel time; a non-empty value takes precedence over headerKey, as
     * labelText does over labelKey.
     */
    public NullTermString headerText;
    public NullTermString labelText;

    /**
     * The public constructor defaults firstChoiceKey to 23 and secondChoiceKey to 24 through the
     * private constructors.
     */
    public DialogScreen(byte kind, int headerKey, int labelKey, int primaryKey, int primaryCommand, int secondaryKey, int secondaryCommand, boolean hasChoices, int firstChoiceCommand, int secondChoiceCommand, int selectedIndex) {
        this(kind, headerKey, labelKey, primaryKey, primaryCommand, secondaryKey, secondaryCommand, hasChoices, firstChoiceCommand, secondChoiceCommand, selectedIndex, 23);
    }

    private DialogScreen(byte kind, int headerKey, int labelKey, int primaryKey, int primaryCommand, int secondaryKey, int secondaryCommand, boolean hasChoices, int firstChoiceCommand, int secondChoiceCommand, int selectedIndex, int firstChoiceKey) {
        this(kind, headerKey, labelKey, primaryKey, primaryCommand, secondaryKey, secondaryCommand, hasChoices, firstChoiceCommand, secondChoiceCommand, selectedIndex, firstChoiceKey, 24);
    }

    private DialogScreen(byte kind, int headerKey, int labelKey, int primaryKey, int primaryCommand, int secondaryKey, int secondaryCommand, boolean hasChoices, int firstChoiceCommand, int secondChoiceCommand, int selectedIndex, int firstChoiceKey, int secondChoiceKey) {
        super(kind);
        this.headerKey = headerKey;
        this.labelKey = labelKey;
        this.primaryKey = primaryKey;
        this.primaryCommand = primaryCommand;
        this.secondaryKey = secondaryKey;
        this.secondaryCommand = secondaryCommand;
        this.hasChoices = hasChoices;
        this.firstChoiceCommand = firstChoiceCommand;
        this.secondChoiceCommand = secondChoiceCommand;
        this.selectedIndex = selectedIndex;
        this.firstChoiceKey = firstChoiceKey;
        this.secondChoiceKey = secondChoiceKey;
        this.headerText = new NullTermString();
        this.labelText = new NullTermString();
        // Every DialogScreen sets the inherited isTutorial flag, whichever kind is passed.
        this.isTutorial = true;
    }

    @Override
    public final void checkIntro() {
        // Soft key 0 gets primaryKey's text and command primaryCommand; soft key 1 the secondary
        // pair.
        NullTermString str1 = NullTermString.from(this.resources.getValue(this.primaryKey));
        this.setSoftKey(0, str1, this.primaryCommand);
        NullTermString str2 = NullTermString.from(this.resources.getValue(this.secondaryKey));
        this.setSoftKey(1, str2, this.secondaryCommand);
    }

    @Override
    public final void setupLevel() {
        // Resource 5 is the header label; its width and font bound the truncation below.
        WrappedText headerLabel = WrappedText.cast(this.resources.getValue(5));
        // A non-empty headerText replaces the header text. It is uppercased and cut with an ellipsis
        // to the label's width. A non-empty labelText is uppercased but not cut.
        if(this.headerText.length() > 0) {
            NullTermString upper = new NullTermString();
            upper.assign(this.headerText);
            ClockText.toUpper(upper);
            ClockText.truncateText(upper, headerLabel.width, headerLabel.font);
            headerLabel.setTextBuffer(upper);
        } else {
            // With no override, the header text is the string stored under headerKey, neither
            // uppercased nor truncated.
            NullTermString header = new NullTermString(NullTermString.from(this.resources.getValue(this.headerKey)));
            headerLabel.setTextBuffer(header);
        }

        WrappedText bodyLabel = WrappedText.cast(this.resources.getValue(10));
        if(this.labelText.length() > 0) {
            NullTermString upper = new NullTermString(this.labelText);
            ClockText.toUpper(upper);
            bodyLabel.setTextBuffer(upper);
        } else {
            NullTermString lbl = new NullTermString(NullTermString.from(this.resources.getValue(this.labelKey)));
            bodyLabel.setTextBuffer(lbl);
        }

        // menuList must be a ListMenu2 here, or the cast throws.
        ListMenu2 menu = (ListMenu2)this.menuList;
        menu.setSelectedIndex(this.selectedIndex);
        // The width stays the same and the height becomes 19 per wrapped line, so a body with 3
        // lines is given a height of 57.
        bodyLabel.setExtent(bodyLabel.width, (short)(bodyLabel.lineCount * 19));
        ListMenu itemList = ListMenu.fromObject(this.resources.getValue(9));
        // Done after the body label is resized. layoutItems then centres or aligns its owner on
        // the current item extents.
        itemList.layoutItems();
        // Set after the layoutItems call above, so it only affects later layouts of menu.
        menu.centerItems = this.hasChoices;
        ToggleWidget firstChoice = ToggleWidget.cast(this.resources.getValue(11));
        // The choice commands are narrowed to byte, so values outside -128 to 127 wrap.
        firstChoice.mode = (byte)this.firstChoiceCommand;
        ToggleWidget secondChoice = ToggleWidget.cast(this.resources.getValue(12));
        secondChoice.mode = (byte)this.secondChoiceCommand;
        if(this.hasChoices) {
            WrappedText firstCaption = WrappedText.cast(this.resources.getValue(13));
            NullTermString firstText = NullTermString.from(this.resources.getValue(this.firstChoiceKey));
            ComponentLoader font = firstCaption.font;
            int captionWidth1 = font.textWidth(firstText);
            firstCaption.setTextBuffer(new NullTermString(firstText));
            WrappedText secondCaption = WrappedText.cast(this.resources.getValue(14));
            NullTermString secondText = NullTermString.from(this.resources.getValue(this.secondChoiceKey));
            int captionWidth2 = font.textWidth(secondText);
            secondCaption.setTextBuffer(new NullTermString(secondText));
            // Keeps the wider of the two captions. Widths 40 and 55 leave captionWidth2 at 55.
            if(captionWidth2 <= captionWidth1) {
                captionWidth2 = captionWidth1;
            }

            // Example: a layout width of 240 and a widest caption of 60 give space 180, then 90,
            // then 69, so groupLeft is 39.
            int gameWidth = GameAccess.getLayout().getParamA();
            int space = gameWidth - captionWidth2;
            int groupWidth = space / 2;
            groupWidth -= 21;
            int groupLeft = groupWidth - 30;
            ToggleWidget leftButton = ToggleWidget.cast(this.resources.getValue(16));
            // The left button, resource 16, moves to groupLeft and keeps its y.
            leftButton.setPosition((short)groupLeft, leftButton.y);
            ToggleWidget rightButton = ToggleWidget.cast(this.resources.getValue(15));
            // The right button goes to groupLeft plus the caption width plus 81; in the example
            // that is 39 + 60 + 81 = 180.
            rightButton.setPosition((short)(captionWidth2 + groupLeft + 21 + 60), rightButton.y);
        }

        // Runs last, after every widget above has been configured.
        super.setupLevel();
    }
}
