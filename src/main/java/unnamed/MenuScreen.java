package unnamed;

public final class MenuScreen extends GameLevel {
  public MenuScreen(byte kind) {
    super(kind);
  }

  @Override
  public final void setupLevel() {
    ((SelectionList) this.board).setSelectedIndex(0);
    // Kind 23 clears the app flag and lays out its board before the shared setup.
    if (this.kind == 23) {
      getGame().clearFlag();
      ((ListMenu) this.board).layoutItems();
    }
    super.setupLevel();
  }
}
