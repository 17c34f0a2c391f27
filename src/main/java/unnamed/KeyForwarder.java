package unnamed;

/**
 * Forwards key events to handle 0 of the board state. Id 0 is ignored, and a missing handle drops
 * the event.
 */
public final class KeyForwarder extends EntryTimer {
	private ChargeState getBoard() { return getGame().getBoardState(); }
	private KeyHandler getPlayer() { return getBoard().getHandle((byte) 0); }
	private static GameScreen3 getGame() { return GameScreen3.getInstance2(); }
	private static boolean isLegacy() { return false; }
	private static boolean isCompact() { return false; }
	public Schedule keyMap;

	@Override
	public final FourSlotTable getTable() {
		return keyMap;
	}

	@Override
	public final void onRepeat(int id, int count) {
		if (id == 0) return;
		KeyHandler player = getPlayer();
		if (player == null) return;
		// isLegacy and isCompact always return false, so these flips never run.
		if (isLegacy()) {
			id = FlipTable.flip(id);
		}
		if ((id == 1) || (id == 2)) {
			// Forwarded only while exactly one of keys 1 and 2 is held
			boolean slot = keyMap.getFlatValue(1, 0) > 0;
			boolean doubled = keyMap.getFlatValue(2, 0) > 0;
			if (slot != doubled) {
				player.onKeyRepeated(id, count);
			}
			return;
		}
		player.onKeyRepeated(id, count);
	}

	@Override
	public final void deactivate() {
		// No null check here: handle 0 must exist when deactivating.
		KeyHandler player = getPlayer();
		player.game.setSoftDrop(false);
		super.deactivate();
	}

	@Override
	public final void onIncrement(int count, int inc) {
		if (count == 0) return;
		KeyHandler player = getPlayer();
		if (player == null) return;
		if (isCompact()) {
			count = FlipTable.flip(count);
		}
		// Keys 1 and 2 pass only when the combined count in keyMap row 0 is exactly 1.
		if ((count == 1) || (count == 2)) {
			int slot = keyMap.getFlatValue(1, 0) + keyMap.getFlatValue(2, 0);
			if (slot == 1) {
				player.onKeyPressed(count);
			}
			return;
		}
		player.onKeyPressed(count);
	}

	@Override
	public final void onDecrement(int index, int value) {
		if (index == 0) return;
		KeyHandler player = getPlayer();
		if (player != null) {
			boolean legacy = isLegacy();
			if (legacy) {
				index = FlipTable.flip(index);
			}
			player.onKeyReleased(index, value);
		}
	}

}
