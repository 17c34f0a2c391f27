/*
 * Fills result labels from the default TetrisGame according to the board state's phase, shows a
 * record label when isNewRecord reports one, then clears soft key 1 and passes control to
 * GameLevel.setupLevel.
 */
package unnamed;

public final class ResultScreen extends GameLevel {
	public ResultScreen(byte kind) {
		super(kind);
	}

	private void setValues(NullTermString[] labels, int count) {
		int index = 0;
		while (index < count) {
			// Label i goes to resource i + 9, so in phase 0 the score, lines and level land in
			// resources 9, 10 and 11.
			WrappedText label = WrappedText.cast(resources.getValue(index + 9));
			label.setTextBuffer(labels[index]);
			++index;
		}
	}

	/**
	 * Only makes the label visible; its text is whatever the resource already holds.
	 */
	private void showLabel(int id) {
		WrappedText label = WrappedText.cast(resources.getValue(id));
		label.setVisible(true);
	}

	@Override
	public final void setupLevel() {
		NullTermString[] labels;
		ChargeState boardState = this.boardState;
		TetrisGame game = this.getDefaultGameEntry();
		// Phase 0 shows three labels, phase 1 two and phase 2 one time. Flags 0, 3 and 5 reveal
		// resources 12, 11 and 10. Any other phase sets no labels but still hides soft key 1.
		switch (boardState.phase) {
		case 0:
		{
			labels = new NullTermString[]{new NullTermString(
					game.score), new NullTermString(
					game.lines), new NullTermString(
					game.level)};
			if (boardState.isNewRecord((byte) 0)) {
				this.showLabel(12);
			}
			this.setValues(labels, labels.length);
			break;
		}
		case 1:
		{
			labels = new NullTermString[]{new NullTermString(game.score),
					new NullTermString(game.level)};
			if (boardState.isNewRecord((byte) 3)) {
				this.showLabel(11);
			}
			this.setValues(labels, labels.length);
			// Phases 1 and 2 lay out the list menu in resource 1 again after the labels change.
			ListMenu.fromObject(this.resources.getValue(1)).layoutItems();
			break;
		}
		case 2:
		{
			// If the line goal was not reached, resource 11 takes the text held by resource 12.
			if (!this.getDefaultGameEntry().reachedLineGoal()) {
				WrappedText endLabel = WrappedText.cast(this.resources.getValue(11));
				endLabel.setTextBuffer(NullTermString.from(this.resources.getValue(12)));
			}
			NullTermString text = new NullTermString(
					ClockText.formatTime(game.elapsedTime));
			labels = new NullTermString[]{
					new NullTermString(text)};
			if (boardState.isNewRecord((byte) 5)) {
				this.showLabel(10);
			}
			this.setValues(labels, labels.length);
			ListMenu.fromObject(this.resources.getValue(1)).layoutItems();
		}
		}
		this.setSoftKey(1, null, 0);
		// The base setup runs last, after the labels and soft key have been set.
		super.setupLevel();
	}
}
