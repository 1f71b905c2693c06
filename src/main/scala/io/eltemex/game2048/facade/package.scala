/*
 * Reads two objects off the browser's window global, once, for package-wide use.
 */
package io.eltemex.game2048

import scala.scalajs.js

package object facade {

  val fakeStorage = js.Dynamic.global.window.fakeStorage.asInstanceOf[FakeStorage]
  val DOMTokenList = js.Dynamic.global.window.DOMTokenList

}
