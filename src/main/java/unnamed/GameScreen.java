package unnamed;

public final class GameScreen extends GameLevel {
    /**
     * Counts down only while playing, once elapsedReached holds and outside demo mode; at 0,
     * command 32 starts the game.
     */
    public int startTimer = 8000;
    public TimedAnimator animation;
    public ScrollTracker scroller;

    public GameScreen(byte kind) {
        super(kind);
    }

    private void placeContent() {
        Widget headerTitle = WrappedText.cast(this.resources.getValue(11));
        Widget content = DisplayGroup.cast(this.resources.getValue(10));
        short hy = content.y;
        // Moves the content, resource 10, down by the header title's height.
        content.setPosition(content.x, (short)(hy + headerTitle.height));
        this.animation = TimedAnimator.cast(this.resources.getValue(9));
        this.animation.register();
    }

    /**
     * Modes 0 to 2 map to resources 14 to 16, and any other mode gives -1.
     */
    private static int headerTextFor(int mode) {
        byte textId = (byte) -1;
        switch(mode) {
            case 0:
                textId = (byte)14;
                break;
            case 1:
                textId = (byte)15;
                break;
            case 2:
                textId = (byte)16;
        }

        return textId;
    }

    @Override
    public final void exit() {
        if(this.animation != null) {
            this.animation.unregister();
        }

        // setTarget(null) restores the scrolled children's bounds and unregisters the tracker
        // before it is dropped.
        if(this.scroller != null) {
            this.scroller.setTarget(null);
            this.scroller = null;
        }

        super.exit();
    }

    @Override
    public final void setupLevel() {
        int textId = headerTextFor(this.boardState.phase);
        WrappedText headerTitle = WrappedText.cast(this.resources.getValue(11));
        NullTermString rawText = NullTermString.from(this.resources.getValue(textId));
        NullTermString text = new NullTermString(rawText);
        headerTitle.setTextBuffer(text);
        this.placeContent();
        WrappedText line = WrappedText.cast(this.resources.getValue(13));
        short firstLine = line.getLineWidth(0);
        line.setExtent(firstLine, line.height);
        DisplayGroup scrollGroup = DisplayGroup.cast(this.resources.getValue(12));
        // Any earlier tracker is dropped first, so its saved bounds are restored before the new
        // snapshot. Scrolling starts after 2000.
        if(this.scroller != null) {
            this.scroller.setTarget(null);
            this.scroller = null;
        }

        this.scroller = new ScrollTracker(2000);
        this.scroller.setTarget(scrollGroup);
        super.setupLevel();
    }

    @Override
    public final boolean onKeyEvent(int key, boolean released) {
        boolean handled = false;
        // Released keys in 7 to 16, 28 to 53 and 54 to 79 all issue command 36. Presses and other
        // keys go to the superclass.
        if(released && key >= 7 && key <= 16) {
            this.handleCommand(36);
            handled = true;
        } else if(released && key >= 28 && key <= 53) {
            this.handleCommand(36);
            handled = true;
        } else if(released && key >= 54 && key <= 79) {
            this.handleCommand(36);
            handled = true;
        }

        if(!handled) {
            handled = super.onKeyEvent(key, released);
        }

        return handled;
    }

    @Override
    public final boolean checkInside(Widget widget, short[] point) {
        return this.checkInside(widget, point, 0, 0, 0, 0);
    }

    /**
     * The widget's bounds are grown by the margins: top above, bottom below, left and right to the
     * sides. A null widget never matches.
     */
    @Override
    public final boolean checkInside(Widget widget, short[] point, int top, int bottom, int left, int right) {
        if(widget != null) {
            short[] bounds = Rects.copy(widget.getBounds());
            short boxL = (short)(widget.getAbsoluteX() - left);
            short boxU = (short)(widget.getAbsoluteY() - top);
            short boxW = (short)(Rects.getWidth(bounds) + left + right);
            short boxH = (short)(Rects.getHeight(bounds) + top + bottom);
            return Rects.containsPoint(boxL, boxU, boxW, boxH, ShortPair.getX(point), ShortPair.getY(point));
        } else {
            return false;
        }
    }

    @Override
    public final void onPointerPress(short[] position) {
    }

    @Override
    public final void update(int time, int delta) {
        if(this.isPlaying() && this.elapsedReached() && this.startTimer > 0 && !GameLevel.isDemoMode()) {
            this.startTimer -= delta;
            // Command 32 fires once, because the startTimer > 0 guard stays false afterwards.
            if(this.startTimer <= 0) {
                this.handleCommand(32);
            }
        }

        super.update(time, delta);
    }

    @Override
    public final boolean handleChildEvent(Widget src, int msgType, int payload) {
        SlotTracker.getInstance();
        short[] position = ShortPair.clonePair(SlotTracker.unpackPoint(payload));
        boolean handled = false;
        // -117, a press, is ignored, and -118, a release, is handled at the unpacked position.
        if(msgType == -117) {
            this.onPointerPress(position);
            handled = true;
        } else if(msgType == -118) {
            this.onPointerRelease(position);
            handled = true;
        } else {
            handled = super.handleChildEvent(src, msgType, payload);
        }

        return handled;
    }

    @Override
    public final void onPointerRelease(short[] position) {
        Object tapAreaObject = this.resources.getValue(1);
        ListMenu tapArea = ListMenu.fromObject(tapAreaObject);
        // A hit inside the tap area sends key 8 pressed, then released. Key 8 is in the 7 to 16
        // range, so the release issues command 36.
        if(this.checkInside(tapArea, position)) {
            byte key = 8;
            this.onKeyEvent(key, false);
            this.onKeyEvent(key, true);
        } else {
            super.onPointerRelease(position);
        }

    }
}
