/*
 * Starts the game on a 4-wide board, wiring input, display, storage and grid factories into the
 * manager.
 */
package io.eltemex.game2048

import facade._

object Main {
  def main(): Unit =
    new GameManager(4, new KeyboardInputManager, new HTMLActuator, new LocalStorageManager,
      new GridFactory(new TileFactory))
}
