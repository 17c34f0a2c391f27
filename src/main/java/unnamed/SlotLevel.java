package unnamed;

/**
 * Level screen with three slot toggles. At most one slot is shown, chosen by gameMode; values are
 * read from and written back to the board state's flags.
 */
public final class SlotLevel extends GameLevel {
	public boolean saveRequested;
	public ToggleWidget[] slots = new ToggleWidget[3];
	public int gameMode;
	public int variant;

	public SlotLevel(byte kind) {
		super(kind);
		ChargeState boardState = this.boardState;
		// Phases 0..2 give gameMode 0..2 and variant 0; any other phase gives gameMode 3 and variant
		// 1, which shows no slot and disables saving.
		this.gameMode = gameModeOf(boardState.phase);
		this.variant = variantOf(boardState.phase);
	}

	/**
	 * Action 0 stores the list selection into board state flag flagId; action 1 selects the stored flag
	 * in the list. Any other action does nothing.
	 */
	private void applySlot(int index, int flagId, int action) {
		ChargeState boardState = this.boardState;
		ListMenu2 list = (ListMenu2) this.slots[index].getChildAt(1);
		switch (action) {
		case 0:
			boardState.setByte(flagId, list.selectedIndex);
			break;
		case 1:
			list.selectAt(boardState.getByte(flagId), false);
			break;
		}
	}

	/**
	 * Builds one 30x27 item per table entry, laid left to right at x = index * 30 (entry 3 sits at
	 * x = 90). An entry of -1 shows the text of resource 23; any other entry shows the number. The
	 * template child at index 0 is hidden, not reused.
	 */
	private void fillList(ListMenu2 list, int id) {
		IntList table = this.lookupTable(id);
		if (table != null) {
			NullTermString text = NullTermString.from(this.resources.getValue(23));
			DisplayGroup group = (DisplayGroup) list.getChildAt(2);
			ToggleWidget first = (ToggleWidget) group.getChildAt(0);
			Widget label = (WrappedText) first.getChildAt(0);
			first.setVisible(false);
			first.setActive(false);
			label.setVisible(false);
			ComponentLoader sprite = ComponentLoader.cast(
					TileManager.instance().getLayer((byte) 0).getValue(4));
			int index = 0;
			while (index < table.size) {
				ToggleWidget item = new ToggleWidget();
				item.setParent(group);
				item.setPosition((short) (index * 30), (short) 0);
				item.setExtent((short) 30, (short) 27);
				item.setLayer(8);
				int value = table.get(index);
				NullTermString itemText = value == -1
						? new NullTermString(text) : new NullTermString(value);
				new WrappedText(item, sprite, itemText, (short) 0, (short) 0,
						(short) 30, (short) 27, (byte) 1);
				item.setActive(true);
				list.insertItem(index, item);
				index++;
			}
			list.refresh();
		}
	}

	/**
	 * Slots with start <= index < end are shown. gameMode 0, 1 and 2 each show only the slot of
	 * that index; any other gameMode gives end 0 and hides all three.
	 */
	private void showModeSlot() {
		int end = 2;
		int start;
		switch (this.gameMode) {
		case 0:
			end = 1;
			start = 0;
			break;
		case 1:
			start = 1;
			break;
		case 2:
			start = 2;
			end = 3;
			break;
		default:
			start = 0;
			end = 0;
			break;
		}
		((ListMenu2) this.menuList).setSelectedIndex(start);
		int index = 0;
		while (index < 3) {
			ToggleWidget toggle = this.slots[index];
			boolean isActive = index >= start;
			if (isActive && index < end) {
				toggle.setVisible(true);
				toggle.setActive(true);
			} else {
				toggle.setVisible(false);
				toggle.setActive(false);
			}
			index++;
		}
		((ListMenu2) this.menuList).refresh();
	}

	private void loadSelection() {
		this.dispatchSlotAction(1);
	}

	private void saveSelection() {
		this.dispatchSlotAction(0);
	}

	/**
	 * Detaches as many items as the table has entries, matching what fillList added. With no
	 * table, nothing is detached.
	 */
	private void clearList(ListMenu2 list, int id) {
		IntList table = this.lookupTable(id);
		int count = table != null ? table.length() : 0;
		int index = 0;
		while (index < count) {
			ToggleWidget item = list.getToggleItem(index);
			((WrappedText) item.getChildAt(0)).setParent(null);
			item.setParent(null);
			index++;
		}
	}

	private static int gameModeOf(int phase) {
		switch (phase) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		default:
			return 3;
		}
	}

	private static int variantOf(int phase) {
		switch (phase) {
		case 0:
		case 1:
		case 2:
			return 0;
		default:
			return 1;
		}
	}

	/**
	 * Slot index and flag id both equal gameMode. With variant 1 or gameMode 3 this does nothing.
	 */
	private void dispatchSlotAction(int action) {
		if (this.variant == 0) {
			switch (this.gameMode) {
			case 0:
				this.applySlot(0, 0, action);
				break;
			case 1:
				this.applySlot(1, 1, action);
				break;
			case 2:
				this.applySlot(2, 2, action);
				break;
			}
		}
	}

	/**
	 * Only ids 13, 15 and 16 have a table. Any other id returns null, which makes fillList and
	 * clearList do nothing.
	 */
	private IntList lookupTable(int id) {
		IntList table = null;
		SaveReader data = TileManager.instance().getLayer((byte) 2);
		switch (id) {
		case 13:
			table = IntList.cast(data.getValue(14));
			break;
		case 15:
			table = IntList.cast(data.getValue(16));
			break;
		case 16:
			table = IntList.cast(data.getValue(17));
			break;
		}
		return table;
	}

	@Override
	public final void loadLayers() {
		super.loadLayers();
		int i = 0;
		while (i < 3) {
			// Slots come from resources 10..12. setupLevel and exit dereference them, so this must
			// run first.
			this.slots[i] = ToggleWidget.cast(this.resources.getValue(i + 10));
			++i;
		}
		// Stays 0 unless variant is 0.
		int textId = 0;
		switch (this.variant) {
		case 0:
			textId = 13;
			break;
		}
		WrappedText.cast(this.resources.getValue(5)).setTextBuffer(new NullTermString(
				NullTermString.from(this.resources.getValue(textId))));
		// Stays 0 for gameMode 3.
		int levelId = 0;
		switch (this.gameMode) {
		case 0:
			levelId = 17;
			break;
		case 1:
			levelId = 18;
			break;
		case 2:
			levelId = 19;
			break;
		}
		WrappedText.cast(this.resources.getValue(9)).setTextBuffer(new NullTermString(
				NullTermString.from(this.resources.getValue(levelId))));
	}

	@Override
	public final void exit() {
		if (this.holder != null) {
			int i;
			// Set by command 41. Selections are written back before the lists are torn down below.
			if (this.saveRequested) {
				this.saveSelection();
				GameLevel.getGame().requestSave();
			}
			if (this.ticker != null) {
				this.ticker.update(0, 1600);
			}
			GameLevel.getGame().updateAndRefresh();
			i = 0;
			while (i < 3) {
				ListMenu2 list = (ListMenu2) this.slots[i].getChildAt(1);
				// Layer 17 is never filled, and lookupTable has no table for it, so
				// clearList detaches nothing there.
				if (list.layer != 0) {
					this.clearList(list, list.layer);
				}
				++i;
			}
			super.exit();
		}
	}

	@Override
	public final void setupLevel() {
		((ListMenu2) this.menuList).setSelectedIndex(0);
		int i = 0;
		while (i < 3) {
			ListMenu2 list = (ListMenu2) this.slots[i].getChildAt(1);
			byte slot = list.layer;
			if (slot != 0 && slot != 17) {
				this.fillList(list, list.layer);
			}
			list.setSelectedIndex(0);
			++i;
		}
		// Lists are filled and reset to 0 first. loadSelection then selects the stored flag,
		// overriding that reset.
		this.showModeSlot();
		this.loadSelection();
		((ListMenu2) this.menuList).layoutItems();
		super.setupLevel();
	}

	@Override
	public final boolean onCommand(int command) {
		boolean handled = true;
		switch (command) {
		case 32:
		{
			// Saves the selection before the base class handles the command.
			this.saveSelection();
			super.onCommand(32);
			break;
		}
		case 41: {
			// Only marks the request; the save happens in exit.
			this.saveRequested = true;
			break;
		}
        default:
            handled = super.onCommand(command);
            break;
		}
		return handled;
	}
}
