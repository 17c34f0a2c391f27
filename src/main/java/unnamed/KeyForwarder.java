package unnamed;

/**
 * Forwards key events to handle 0 of the board state. Action 0 is ignored, and a missing handle drops
 * the event.
 */
public final class KeyForwarder extends EntryTimer {
	private ChargeState getBoard() { return getGame().getBoardState(); }
	private KeyHandler getPlayer() { return getBoard().getHandle((byte) 0); }
	private static App getGame() { return App.getInstance(); }
	private static boolean isLegacy() { return false; }
	private static boolean isCompact() { return false; }
	public Schedule keyMap;

	@Override
	public final FourSlotTable getTable() {
		return keyMap;
	}

	@Override
	public final void onRepeat(int action, int count) {
		if (action == 0) return;
		KeyHandler player = getPlayer();
		if (player == null) return;
		// isLegacy and isCompact always return false, so these flips never run.
		if (isLegacy()) {
			action = FlipTable.flip(action);
		}
		if ((action == 1) || (action == 2)) {
			// Forwarded only while exactly one of actions 1 and 2 is held
			boolean leftHeld = keyMap.getFlatValue(1, 0) > 0;
			boolean rightHeld = keyMap.getFlatValue(2, 0) > 0;
			if (leftHeld != rightHeld) {
				player.onKeyRepeated(action, count);
			}
			return;
		}
		player.onKeyRepeated(action, count);
	}

	@Override
	public final void deactivate() {
		// No null check here: handle 0 must exist when deactivating.
		KeyHandler player = getPlayer();
		player.game.setSoftDrop(false);
		super.deactivate();
	}

	@Override
	public final void onPress(int action, int count) {
		if (action == 0) return;
		KeyHandler player = getPlayer();
		if (player == null) return;
		if (isCompact()) {
			action = FlipTable.flip(action);
		}
		// Actions 1 and 2 pass only when their combined held count in keyMap is exactly 1.
		if ((action == 1) || (action == 2)) {
			int held = keyMap.getFlatValue(1, 0) + keyMap.getFlatValue(2, 0);
			if (held == 1) {
				player.onKeyPressed(action);
			}
			return;
		}
		player.onKeyPressed(action);
	}

	@Override
	public final void onRelease(int action, int count) {
		if (action == 0) return;
		KeyHandler player = getPlayer();
		if (player != null) {
			boolean legacy = isLegacy();
			if (legacy) {
				action = FlipTable.flip(action);
			}
			player.onKeyReleased(action, count);
		}
	}

}
