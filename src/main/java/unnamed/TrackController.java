package unnamed;

public final class TrackController extends KeyHandler {
  public Tetromino2 target;

  public TrackController(ChargeState chargeState, byte mode) {
  }

  private void loadTarget() {
    Tetromino2 current = this.handler.currentPiece;
    this.target = this.handler.placePieceAt(this.target, current);
    this.flushTarget();
  }

  private void flushTarget() {
    // The target restarts from the current piece's position each time and keeps its own rotation.
    short y = this.handler.currentPiece.y;
    short x = this.handler.currentPiece.x;
    this.target.setPosition(x, y);

    // Advance the target until it can no longer move.
    while (this.target.step()) {
      ;
    }

  }

  private void syncTarget() {
    // Used after moves 2 and 3: the target takes the piece's rotation before being re-projected,
    // while moves 0 and 1 keep the target's rotation.
    this.target.rotation = this.handler.currentPiece.rotation;
    this.flushTarget();
  }

  private void selectSide(int key) {
    int move;
    if (key == 1) {
      move = 0;
    } else {
      move = 1;
    }

    this.handler.onMove(move);
    this.flushTarget();
  }

  private void selectOtherSide(int key) {
    int move;
    if (key == 3) {
      move = 2;
    } else {
      move = 3;
    }

    this.handler.onMove(move);
    this.syncTarget();
    this.setPressed(11);
  }

  @Override
  public final Tetromino2 getRoot() {
    return this.target;
  }

  @Override
  public final void onKey(int key, int value) {
    this.onKeyEvent(key, value, -1);
  }

  @Override
  public final void onKeyEvent(int key, int value, int extra) {
    if (key == 2) {
      // Key 2 refreshes the target from the current piece before the base class handles it.
      this.loadTarget();
    }

    super.onKeyEvent(key, value, extra);
  }

  @Override
  public final boolean isKeyActive(int key) {
    int state = this.handler.state;
    boolean handled;
    // Input acts only in handler states 2 and 4. Keys 1 and 2 map to moves 0 and 1, and keys 3 and
    // 4 to moves 2 and 3.
    if (state != 2 && state != 4) {
      handled = false;
    } else {
      switch (key) {
        case 1:
        case 2:
          this.selectSide(key);
          handled = true;
          break;
        case 3:
        case 4:
          this.selectOtherSide(key);
          handled = true;
          break;
        case 5:
          this.handler.setSoftDrop(true);
          handled = true;
          break;
        case 6:
          this.handler.hardDrop();
          handled = true;
          break;
        case 7:
          this.handler.hold();
          handled = true;
          break;
        default:
          handled = false;
      }
    }

    return handled;
  }

  @Override
  public final boolean onTouch(int key, int repeat) {
    int state = this.handler.state;
    boolean handled;
    if (state != 2 && state != 4) {
      handled = false;
    } else {
      switch (key) {
        case 1:
        case 2:
          // Later repeats are still reported as handled but do nothing.
          if (repeat <= 1) {
            this.selectSide(key);
          }

          handled = true;
          break;
        default:
          handled = false;
      }
    }

    return handled;
  }

  @Override
  public final boolean onPointer(int key, int value) {
    int state = this.handler.state;
    boolean handled;
    if (state != 2 && state != 4) {
      handled = false;
    } else {
      switch (key) {
        case 5:
          // Releasing key 5 (value 0) ends the soft drop started in isKeyActive.
          if (value == 0) {
            this.handler.setSoftDrop(false);
          }

          handled = true;
          break;
        default:
          handled = false;
      }
    }

    return handled;
  }
}
