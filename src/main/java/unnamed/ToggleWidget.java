/*
 * A pressable widget with active, hovered and pressed states that reports each change upward
 * through dispatchUp. Code -125 carries press (1), release (0), repeat (2) and cancel (3); -126
 * reports active, -127 hover and -124 click. Touch and key events arrive in handleEvent and drive
 * these states, and hover and press changes are ignored while inactive.
 */
package unnamed;

public final class ToggleWidget extends DisplayGroup {
	private void onTouchLeave() {
		fireOff();
	}

	private void setHighlight(boolean highlight, boolean triggerClick) {
		updateHover(highlight, triggerClick, true);
	}

	public static ToggleWidget cast(Object o) { return (ToggleWidget) o; }
	private void onTouchUp() {
		// A release lifted outside the hover area sends nothing; a leave cancels the press with
		// code 3 instead.
		if (active && hovered) {
			setPressedState(false);
		}
	}

	private void onTouchDown() {
		if (active) {
			setHighlight(true, true);
			setPressedState(true);
		}
	}

	@Override
	public final Widget self() { return (active && target != null) ? target : this; }
	@Override
	public final void update(int time, int delta) {
		// setPressed seeds ticks with -350, so with auto-repeat the first repeat needs accumulated
		// delta over 500, and later ones over 150.
		ticks += delta;
		if (ticks > 150) {
			dispatchUp(this, -125, 2);
			ticks = 0;
		}
	}

	private void setPressed(boolean value) {
		pressed = value;
		if (autoRepeat) {
			if (value) {
				ticks = -350;
				register();
			}
			else {
				unregister();
			}
		}
	}

	private void fireOff() {
		if (pressed) {
			setPressed(false);
			dispatchUp(this, -125, 3);
		}
	}

	public final void setActive(boolean flag) {
		if (flag != active) {
			// Any press is cancelled and the hover cleared before the active flag changes, because
			// the hover update does nothing once the widget is inactive.
			if (!flag) {
				fireOff();
				setHighlight(false);
			}
			active = flag;
			dispatchUp(this, -126, flag ? 1 : 0);
			if (!active && hasFocus()) {
				requestFocus();
			}
		}
	}

	public final void setPressedState(boolean isPressed) {
		if (active && isPressed != pressed) {
			setPressed(isPressed);
			dispatchUp(this, -125, isPressed ? 1 : 0);
		}
	}

	public final void updateHover(boolean highlight, boolean triggerClick, boolean playSound) {
		if (active) {
			if (highlight != hovered) {
				hovered = highlight;
				dispatchUp(this, -127, highlight ? 1 : 0);
			}
			if (highlight && triggerClick) {
				dispatchUp(this, -124, playSound ? 1 : 0);
			}
		}
	}

	public final void setHighlight(boolean highlight) {
		setHighlight(highlight, false);
	}

	@Override
	public final void readState(SaveReader src) {
		super.readState(src);
		// Fields are read in stream order, and reordering these reads breaks loading.
		target = Widget.cast(src.readValue((byte) -59, true, false));
		active = src.readBoolean();
		state = src.readByteValue();
		mode = src.readByteValue();
		autoRepeat = src.readBoolean();
	}

	@Override
	public final boolean handleEvent(Widget widget, int action, int keyMode) {
		boolean handled = true;
		if ((action >= -121) && (action <= -119) && (keyMode == 5)) {
			// -121 releases, while -120 and -119 press; only key mode 5 takes this path.
			setPressedState(action != -121);
			return true;
		}
		switch(action) {
			default: handled = super.handleEvent(widget, action, keyMode); break;
			case -118: onTouchUp(); break;
			case -117: case -116: onTouchDown(); break;
			case -115: case -114: onTouchLeave(); break;
		}
		return handled;
	}

	public ToggleWidget() { hitTransparent = false; }
	public Widget target;
	public boolean active;
	public byte mode;
	public byte state = ((byte) -1);
	public boolean autoRepeat;
	public boolean pressed;
	public boolean hovered;
	public int ticks;
}
