package unnamed;

public final class BonusLevel extends GameLevel {
  public BonusLevel(byte kind) {
    super(kind);
  }

  @Override
  public final void setupLevel() {
    ((ListMenu2) this.menuList).setSelectedIndex(0);
    // Kind 23 clears the app flag and lays out its menu list before the shared setup.
    if (this.kind == 23) {
      getGame().clearFlag();
      ((ListMenu) this.menuList).layoutItems();
    }
    super.setupLevel();
  }
}
