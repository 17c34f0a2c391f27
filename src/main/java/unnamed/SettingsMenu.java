package unnamed;

/**
 * Settings screen: applySettings copies current values into the list rows, and handleCommand
 * writes each changed row back.
 */
public final class SettingsMenu extends GameLevel {
	public boolean enabled2;
	public SettingsMenu(byte mode, boolean enabled) {
		super(mode);
		enabled2 = enabled;
	}

	@Override
	public final void setupLevel() {
		ChargeState panel = this.panel;
		Settings view = getGame().getEngineView();
		byte range = view.musicTrack;
		((ListMenu2) ((ListMenu2) board).getItem2(1).getChildAt(1)).setSelectedIndex(range);
		// On/off rows use index 0 for on and 1 for off. handleCommand reads them back the same
		// way, so the two must stay in step.
		int i = 1;
		if (view.soundOn) {
			i = 0;
		}
		((ListMenu2) ((ListMenu2) board).getItem2(2).getChildAt(1)).setSelectedIndex(i);
		getGame().getLoader().loadClips();
		i = 1;
		if (view.vibrationOn) {
			i = 0;
		}
		((ListMenu2) ((ListMenu2) board).getItem2(3).getChildAt(1)).setSelectedIndex(i);
		byte level = panel.mode;
		((ListMenu2) ((ListMenu2) board).getItem2(4).getChildAt(1)).setSelectedIndex(level);
		i = 1;
		if (view.ghostOn) {
			i = 0;
		}
		((ListMenu2) ((ListMenu2) board).getItem2(5).getChildAt(1)).setSelectedIndex(i);
		i = Language.getCurrent().getIndex();
		((ListMenu2) ((ListMenu2) board).getItem2(6).getChildAt(1)).setSelectedIndex(i);
		if (!MainScreen.getScreen().hasTwoOptions()) {
			ListLayout.shiftItems((ListMenu2) board, 7);
		}
		// With enabled2 set, items 9 and 10 are deactivated and the initial selection moves from
		// row 0 to row 1.
		i = 0;
		if (enabled2) {
			ToggleWidget.cast7(resources.getValue(9)).setActive(false);
			ToggleWidget.cast7(resources.getValue(10)).setActive(false);
			i = 1;
		}
		((ListMenu2) board).setSelectedIndex(i);
		((ListMenu) board).layoutItems();
		// The superclass runs only after every row is filled and laid out.
		super.setupLevel();
	}

	@Override
	public final boolean setKeyPressed(int key, boolean marked) {
		return super.setKeyPressed(key, marked);
	}

	@Override
	public final boolean accepts(Widget widget, int btn) {
		return super.accepts(widget, btn);
	}

	@Override
	public final boolean handleChildRelease(Widget widget, int btn) {
		return super.handleChildRelease(widget, btn);
	}

	@Override
	public final boolean onCommand(int cmd) {
		// Any command handled here marks the menu dirty. Unknown commands go to the superclass
		// instead.
		boolean handled = true;
		GameScreen3 slot = getGame();
		SoundController sound = getGame().getLoader();
		switch(cmd) {
			default: 
				handled = false;
				break;
			case 9: 
				int level = ((ListMenu2) ((ListMenu2) board).getItem2(1).getChildAt(1)).selectedIndex;
				Settings view2 = slot.getEngineView();
				view2.setMusicTrack((byte) level);
				if (!view2.isMusicOn()) {
					sound.stopMusic();
					break;
				} else {
					// Clip 16 plays when musicTrack is 0, otherwise clip 17. If music is off after
					// setMusicTrack, it is stopped instead.
					byte chan = 16;
					if (view2.musicTrack != 0) {
						chan = 17;
					}
					sound.playClip(chan, true);
					break;
				}
			case 10: 
				boolean flag = false;
				if (((ListMenu2) ((ListMenu2) board).getItem2(2).getChildAt(1)).selectedIndex == 0) {
					flag = true;
				}
				slot.getEngineView().setSoundOn(flag);
				if (flag) {
					sound.playClipNow(((byte) 10));
					break;
				} else {
					sound.stopSfx();
					break;
				}
			case 13: 
				boolean sfxOn = false;
				if (((ListMenu2) ((ListMenu2) board).getItem2(3).getChildAt(1)).selectedIndex == 0) {
					sfxOn = true;
				}
				slot.getEngineView().setVibrationOn(sfxOn);
				// Turning this row on stops current effects before playing 750, so the two do not
				// overlap.
				if (sfxOn) {
					sound.stopSfx();
					sound.playSfx(750);
					break;
				} else {
					SoundController.releaseAll();
					break;
				}
			case 14: 
				int tone = ((ListMenu2) ((ListMenu2) board).getItem2(4).getChildAt(1)).selectedIndex;
				slot.getBoardState().setMode((byte) tone);
				break;
			case 15: 
				boolean vb = false;
				int selected = ((ListMenu2) ((ListMenu2) board).getItem2(5).getChildAt(1)).selectedIndex;
				if (selected == 0) {
					vb = true;
				}
				slot.getEngineView().ghostOn = vb;
				break;
			case 11: 
				int index = ((ListMenu2) ((ListMenu2) board).getItem2(6).getChildAt(1)).selectedIndex;
				Language.getCurrent().setIndex(index);
				break;
		}
		if (!handled) {
			handled = super.onCommand(cmd);
		}
		else {
			getGame().requestExit();
			handled = true;
		}
		return handled;
	}

	@Override
	public final void handleCommand(int keysDown) {
		super.handleCommand(keysDown);
	}

}
