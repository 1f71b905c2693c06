/*
 * Types the browser's global window for Scala.js, adding fakeStorage and DOMTokenList members.
 */
package io.eltemex.game2048.facade

import org.scalajs.dom

import scala.scalajs.js

@js.native
object window extends dom.raw.Window{
  val fakeStorage: FakeStorage = js.native
  val DOMTokenList: js.Dynamic = js.native
}
