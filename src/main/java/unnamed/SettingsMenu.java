/*
 * Settings screen that copies stored options into its toggle rows when set up, and writes each row
 * back when that row's command fires. Rows 1 to 6 each hold a list as child 1, and its selected
 * index mirrors one setting: music track, sound, vibration, board mode, ghost and difficulty. Any
 * command it handles triggers a save; the rest fall through to GameLevel.
 */
package unnamed;

public final class SettingsMenu extends GameLevel {
	public boolean fromPauseMenu;
	public SettingsMenu(byte kind, boolean fromPauseMenu) {
		super(kind);
		this.fromPauseMenu = fromPauseMenu;
	}

	@Override
	public final void setupLevel() {
		ChargeState boardState = this.boardState;
		Settings view = getGame().getSettings();
		byte track = view.musicTrack;
		((ListMenu2) ((ListMenu2) menuList).getToggleItem(1).getChildAt(1)).setSelectedIndex(track);
		// For on/off rows, index 0 means on and 1 means off, so i starts at 1 and drops to 0 when
		// the setting is on.
		int i = 1;
		if (view.soundOn) {
			i = 0;
		}
		((ListMenu2) ((ListMenu2) menuList).getToggleItem(2).getChildAt(1)).setSelectedIndex(i);
		getGame().getSound().loadClips();
		i = 1;
		if (view.vibrationOn) {
			i = 0;
		}
		((ListMenu2) ((ListMenu2) menuList).getToggleItem(3).getChildAt(1)).setSelectedIndex(i);
		// Row 4 takes its index from the board state's mode rather than from Settings, and command
		// 14 writes it back to the board state.
		byte howTo = boardState.mode;
		((ListMenu2) ((ListMenu2) menuList).getToggleItem(4).getChildAt(1)).setSelectedIndex(howTo);
		i = 1;
		if (view.ghostOn) {
			i = 0;
		}
		((ListMenu2) ((ListMenu2) menuList).getToggleItem(5).getChildAt(1)).setSelectedIndex(i);
		i = Difficulty.getCurrent().getIndex();
		((ListMenu2) ((ListMenu2) menuList).getToggleItem(6).getChildAt(1)).setSelectedIndex(i);
		if (!MainScreen.getCurrent().hasTwoOptions()) {
			ListLayout.shiftItems((ListMenu2) menuList, 7);
		}
		// From the pause menu, items 9 and 10 are deactivated and the initial selection moves from
		// row 0 to row 1.
		i = 0;
		if (fromPauseMenu) {
			ToggleWidget.cast(resources.getValue(9)).setActive(false);
			ToggleWidget.cast(resources.getValue(10)).setActive(false);
			i = 1;
		}
		((ListMenu2) menuList).setSelectedIndex(i);
		((ListMenu) menuList).layoutItems();
		// The base setup runs last, after every row already holds its stored value and the list
		// has been laid out.
		super.setupLevel();
	}

	@Override
	public final boolean onKeyEvent(int key, boolean released) {
		// onKeyEvent, accepts, handleChildRelease and handleCommand only delegate to the base
		// class.
		return super.onKeyEvent(key, released);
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
		boolean handled = true;
		App game = getGame();
		SoundController sound = getGame().getSound();
		// Commands map to rows: 9 is music track, 10 sound, 13 vibration, 14 mode, 15 ghost and 11
		// difficulty.
		switch(cmd) {
			default: 
				handled = false;
				break;
			case 9: 
				int track = ((ListMenu2) ((ListMenu2) menuList).getToggleItem(1).getChildAt(1)).selectedIndex;
				Settings view = game.getSettings();
				view.setMusicTrack((byte) track);
				if (!view.isMusicOn()) {
					sound.stopMusic();
					break;
				} else {
					// Clip 16 plays when musicTrack is 0, otherwise clip 17. If music is off after
					// setMusicTrack, it is stopped instead.
					byte clip = 16;
					if (view.musicTrack != 0) {
						clip = 17;
					}
					sound.playClip(clip, true);
					break;
				}
			case 10: 
				boolean soundOn = false;
				if (((ListMenu2) ((ListMenu2) menuList).getToggleItem(2).getChildAt(1)).selectedIndex == 0) {
					soundOn = true;
				}
				game.getSettings().setSoundOn(soundOn);
				if (soundOn) {
					// Turning sound on plays clip 10 at once; turning it off stops the effects
					// that are playing.
					sound.playClipNow(((byte) 10));
					break;
				} else {
					sound.stopSfx();
					break;
				}
			case 13: 
				boolean vibrationOn = false;
				if (((ListMenu2) ((ListMenu2) menuList).getToggleItem(3).getChildAt(1)).selectedIndex == 0) {
					vibrationOn = true;
				}
				game.getSettings().setVibrationOn(vibrationOn);
				// Turning this row on stops current effects before vibrating for 750, so the two do
				// not overlap.
				if (vibrationOn) {
					sound.stopSfx();
					sound.vibrate(750);
					break;
				} else {
					SoundController.releaseAll();
					break;
				}
			case 14: 
				int howTo = ((ListMenu2) ((ListMenu2) menuList).getToggleItem(4).getChildAt(1)).selectedIndex;
				game.getBoardState().setMode((byte) howTo);
				break;
			case 15: 
				boolean ghostOn = false;
				int selected = ((ListMenu2) ((ListMenu2) menuList).getToggleItem(5).getChildAt(1)).selectedIndex;
				if (selected == 0) {
					ghostOn = true;
				}
				// Ghost is assigned to the field directly, with no setter call.
				game.getSettings().ghostOn = ghostOn;
				break;
			case 11: 
				int index = ((ListMenu2) ((ListMenu2) menuList).getToggleItem(6).getChildAt(1)).selectedIndex;
				Difficulty.getCurrent().setIndex(index);
				break;
		}
		// Only handled commands request a save. Unhandled ones go to the base class, and its
		// result is returned unchanged.
		if (!handled) {
			handled = super.onCommand(cmd);
		}
		else {
			getGame().requestSave();
			handled = true;
		}
		return handled;
	}

	@Override
	public final void handleCommand(int command) {
		super.handleCommand(command);
	}

}
