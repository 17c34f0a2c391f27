package unnamed;

public final class TrackController extends KeyHandler {
  public Tetromino2 ghost;

  public TrackController(ChargeState chargeState, byte mode) {
  }

  private void resetGhost() {
    Tetromino2 current = this.game.currentPiece;
    this.ghost = this.game.placePieceAt(this.ghost, current);
    this.dropGhost();
  }

  private void dropGhost() {
    // The ghost restarts from the current piece's position each time and keeps its own rotation.
    short y = this.game.currentPiece.y;
    short x = this.game.currentPiece.x;
    this.ghost.setPosition(x, y);

    // Advance the ghost until it can no longer move.
    while (this.ghost.step()) {
      ;
    }

  }

  private void turnGhost() {
    // Used after moves 2 and 3: the ghost takes the piece's rotation before being re-projected,
    // while moves 0 and 1 keep the ghost's rotation.
    this.ghost.rotation = this.game.currentPiece.rotation;
    this.dropGhost();
  }

  private void shiftPiece(int key) {
    int move;
    if (key == 1) {
      move = 0;
    } else {
      move = 1;
    }

    this.game.onMove(move);
    this.dropGhost();
  }

  private void rotatePiece(int key) {
    int move;
    if (key == 3) {
      move = 2;
    } else {
      move = 3;
    }

    this.game.onMove(move);
    this.turnGhost();
    this.setEventFlag(11);
  }

  @Override
  public final Tetromino2 getGhost() {
    return this.ghost;
  }

  @Override
  public final void onEvent(int event, int time) {
    this.onEvent(event, time, -1);
  }

  @Override
  public final void onEvent(int event, int time, int value) {
    if (event == 2) {
      // Event 2 refreshes the ghost from the current piece before the base class handles it.
      this.resetGhost();
    }

    super.onEvent(event, time, value);
  }

  @Override
  public final boolean onKeyPressed(int key) {
    int state = this.game.state;
    boolean handled;
    // Input acts only in game states 2 and 4. Keys 1 and 2 map to moves 0 and 1, and keys 3 and
    // 4 to moves 2 and 3.
    if (state != 2 && state != 4) {
      handled = false;
    } else {
      switch (key) {
        case 1:
        case 2:
          this.shiftPiece(key);
          handled = true;
          break;
        case 3:
        case 4:
          this.rotatePiece(key);
          handled = true;
          break;
        case 5:
          this.game.setSoftDrop(true);
          handled = true;
          break;
        case 6:
          this.game.hardDrop();
          handled = true;
          break;
        case 7:
          this.game.hold();
          handled = true;
          break;
        default:
          handled = false;
      }
    }

    return handled;
  }

  @Override
  public final boolean onKeyRepeated(int key, int repeat) {
    int state = this.game.state;
    boolean handled;
    if (state != 2 && state != 4) {
      handled = false;
    } else {
      switch (key) {
        case 1:
        case 2:
          // Later repeats are still reported as handled but do nothing.
          if (repeat <= 1) {
            this.shiftPiece(key);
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
  public final boolean onKeyReleased(int key, int value) {
    int state = this.game.state;
    boolean handled;
    if (state != 2 && state != 4) {
      handled = false;
    } else {
      switch (key) {
        case 5:
          // Releasing key 5 (value 0) ends the soft drop started in onKeyPressed.
          if (value == 0) {
            this.game.setSoftDrop(false);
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
