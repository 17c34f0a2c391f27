package unnamed;

public final class DisplaySetting extends FlagSetting {
  public DisplaySetting() {
    this.loadOptions();
  }

  public static DisplaySetting getCurrent() {
    // Returns the root screen's mainScreen field; no instance is created here.
    return OptionSelector.getRoot().mainScreen;
  }
}
