package unnamed;

public final class MainScreen extends FlagSetting {
  public MainScreen() {
    this.loadOptions();
  }

  public static MainScreen getCurrent() {
    // Returns the root screen's mainScreen field; no instance is created here.
    return OptionSelector.getRoot().mainScreen;
  }
}
