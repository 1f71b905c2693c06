// scalastyle:off number.of.methods
// scalastyle:off number.of.types
// scalastyle:off file.size.limit
package io.eltemex.game2048.facade

import org.scalajs.dom.{Element, Event}

import scala.scalajs.js
import scala.scalajs.js.annotation.JSBracketAccess

/**
  * 2048 Facades
  */

@js.native
trait Position extends js.Any {
  /**
   * Native traits have no runtime class, so a cast to them always succeeds; the = js.native bodies
   * only declare members that the JS object is expected to carry.
   */
  val x: Int = js.native
  /**
   * Position and Vector declare the same pair of Int fields, so a JS object built for one can be
   * cast to the other; the two names separate them only at compile time.
   */
  val y: Int = js.native
}

@js.native
trait Vector extends js.Any {
  val x: Int = js.native
  val y: Int = js.native
}

@js.native
trait Traversals extends js.Any {
  /**
   * Each array lists the indices along one axis in the order the JS side chose for the given
   * vector, as returned by Grid.buildTraversals.
   */
  val x: js.Array[Int] = js.native
  val y: js.Array[Int] = js.native
}

@js.native
trait FarthestPosition extends js.Any {
  /**
   * Returned by Grid.findFarthestPosition; both fields reuse the Position shape, so they can be
   * passed straight back to cellAvailable, cellContent or withinBounds.
   */
  val farthest: Position = js.native
  val next: Position     = js.native
}

@js.native
trait Move extends js.Any {
  /**
   * Result shape of Grid.move, pairing a flag for whether anything moved with a score value.
   */
  val moved: Boolean = js.native
  val score: Int     = js.native
}

@js.native
trait TileSerialized extends js.Any {
  /**
   * Tile.serialize produces this shape, and GridSerialized nests it two levels deep as its cells.
   */
  val position: Position = js.native
  val value: Int         = js.native
}

@js.native
class TileFactory extends js.Object {
  /**
   * Grid and GridFactory take this factory so that tiles are created through one produce call with
   * a position and a value.
   */
  def produce(position: Position, value: Int): Tile = js.native
}

/**
 * The constructor's position is a plain parameter rather than a val, so Scala code gets no
 * position member from it and reads the coordinates through x and y instead, while value is a val
 * and so is exposed directly.
 */
@js.native
class Tile(position: Position, val value: Int) extends js.Object {
  val x: Int                       = js.native
  val y: Int                       = js.native
  val previousPosition: Position   = js.native
  /**
   * Typed as an array of Tile, so each element can be used with the Tile members declared here
   * without a cast.
   */
  val mergedFrom: js.Array[Tile]   = js.native
  def setup(): Unit                = js.native
  def savePosition(): Unit         = js.native
  /**
   * Takes a bare js.Object rather than a Position, so any JS object, including a Position,
   * type-checks as the argument.
   */
  def updatePosition(position: js.Object): Unit = js.native
  def serialize(): TileSerialized  = js.native
}

@js.native
trait GridSerialized extends js.Any {
  val size: Int                                 = js.native
  /**
   * Nested arrays of TileSerialized, the same type that GridFactory.produce and the Grid
   * constructor accept as previousState.
   */
  val cells: js.Array[js.Array[TileSerialized]] = js.native
  val over: Boolean                             = js.native
  val won: Boolean                              = js.native
}

@js.native
class GridFactory(val tileFactory: TileFactory) extends js.Object {
  /**
   * The parameter list matches Grid's primary constructor after its tileFactory, which this
   * factory supplies from its own field.
   */
  def produce(
    size: Int,
    previousState: js.Array[js.Array[TileSerialized]],
    over: Boolean,
    won: Boolean
  ): Grid = js.native
}

@js.native
class Grid(
  val size: Int,
  val tileFactory: TileFactory,
  previousState: js.Array[js.Array[TileSerialized]],
  val over: Boolean,
  val won: Boolean
) extends js.Object {
  /**
   * Constructor bodies of a native class never run, so the ??? arguments are never evaluated; new
   * Grid(size, tileFactory) calls the JS constructor with just those two arguments.
   */
  def this(size: Int, tileFactory: TileFactory) = this(???, ???, ???, ???, ???)

  val cells: js.Array[js.Array[Tile]]                   = js.native
  def empty(): js.Array[js.Array[Tile]]                 = js.native
  /**
   * Accepts js.Object rows instead of TileSerialized, so serialized cells must be widened or cast
   * before they can be passed here.
   */
  def fromState(state: js.Array[js.Array[js.Object]])
  : js.Array[js.Array[Tile]]                            = js.native
  def addRandomTile(): Unit                             = js.native
  def randomAvailableCell(): Tile                       = js.native
  def availableCells(): js.Array[Position]              = js.native
  def prepareTiles(): Unit                              = js.native
  /**
   * A Scala lambda taking (Int, Int, Tile) converts implicitly to the js.Function3 expected here.
   */
  def eachCell(callback: js.Function3[Int, Int, Tile, Unit]): Unit
                                                        = js.native
  def cellsAvailable(): Int                             = js.native
  def cellAvailable(cell: Position): Boolean            = js.native
  def cellOccupied(cell: Position): Boolean             = js.native
  def cellContent(cell: Position): Tile                 = js.native
  def insertTile(tile: Tile): Unit                      = js.native
  def removeTile(tile: Tile): Unit                      = js.native
  def moveTile(tile: Tile, cell: Position): Unit        = js.native
  def withinBounds(position: Position): Boolean         = js.native
  def getVector(direction: Int): Vector                 = js.native
  def buildTraversals(vector: Vector): Traversals       = js.native
  def findFarthestPosition(cell: Position, vector: Vector)
  : FarthestPosition                                    = js.native
  def movesAvailable(): Boolean                         = js.native
  def tileMatchesAvailable(): Boolean                   = js.native
  def positionsEqual(first: Position, second: Position)
  : Boolean                                             = js.native
  /**
   * Grid.move hands back a Move, whereas GameManager.move below is declared Unit and returns
   * nothing to Scala.
   */
  def move(direction: Int): Move                        = js.native
  def serialize(): GridSerialized                       = js.native
}

@js.native
trait GameManagerSerialized extends js.Any {
  /**
   * Nests GridSerialized, and it is the type LocalStorageManager passes in and out through
   * getGameState and setGameState.
   */
  val grid: GridSerialized = js.native
  val score: Int           = js.native
  val keepPlaying: Boolean = js.native
}

@js.native
class GameManager(
  val size: Int,
  val inputManager: KeyboardInputManager,
  val actuator: HTMLActuator,
  val storageManager: LocalStorageManager,
  val gridFactory: GridFactory
) extends js.Object {
  val startTiles: Int      = js.native
  /**
   * Declared as var so Scala can assign them; an assignment writes the JS property directly, with
   * no setter logic in between.
   */
  var grid: Grid           = js.native
  var score: Int           = js.native
  /**
   * Scala names map to JS names unchanged here, so these bind to the JS members keepPlayingVal and
   * keepPlayingDef; renaming either side alone breaks the binding.
   */
  var keepPlayingVal: Boolean = js.native
  def restart(): Unit      = js.native
  def keepPlayingDef(): Unit = js.native
  def isGameTerminated(): Boolean
                           = js.native
  def addListeners(): Unit = js.native
  def setup(): Unit        = js.native
  def addStartTiles(): Unit = js.native
  def actuate(): Unit      = js.native
  def serialize(): GameManagerSerialized
                           = js.native
  def move(direction: Int): Unit
                           = js.native
}

@js.native
trait MetaData extends js.Any {
  /**
   * HTMLActuator.actuate takes this shape together with the Grid to be drawn.
   */
  val score: Int        = js.native
  val over: Boolean     = js.native
  val won: Boolean      = js.native
  val bestScore: Int    = js.native
  val terminated: Boolean
                        = js.native
}

@js.native
class HTMLActuator extends js.Object {
  /**
   * Each container is a DOM Element read from the JS object, so DOM methods from org.scalajs.dom
   * apply to it directly.
   */
  val tileContainer: Element       = js.native
  val scoreContainer: Element      = js.native
  val bestContainer: Element       = js.native
  val messageContainer: Element    = js.native
  val score: Int                   = js.native
  def setup(): Unit                = js.native
  def actuate(grid: Grid, metadata: MetaData): Unit
                                   = js.native
  def continueGame(): Unit         = js.native
  def clearContainer(): Unit       = js.native
  def addTile(tile: Tile): Unit    = js.native
  /**
   * Takes the classes as a js.Array, so a Scala collection must be converted, for example with
   * js.Array(...) or toJSArray, before the call.
   */
  def applyClasses(element: Element, classes: js.Array[String]): Unit
                                   = js.native
  def normalizePosition(position: Position)
  : Position                       = js.native
  def positionClass(position: Position)
  : String                         = js.native
  def updateScore(score: Int): Unit
                                   = js.native
  def updateBestScore(bestScore: Int): Unit
                                   = js.native
  def message(won: Boolean): Unit  = js.native
  def clearMessage()
  : Unit                           = js.native
}

@js.native
class Events extends js.Object {
  /**
   * Compiles to events[event]; a name with no stored handler yields undefined rather than an
   * exception, and the failure only shows once the result is called.
   */
  @JSBracketAccess
  def apply(event: String): js.Function1[js.Dynamic, Any]
    = js.native
  /**
   * Assignment syntax events(i) = f becomes events[i] = f in JS. JS turns a numeric key into a
   * string, so update(3, f) writes the slot that apply("3") reads.
   */
  @JSBracketAccess
  def update(
    index: Int,
    v: js.Function1[js.Dynamic, Any]
  ): Unit = js.native
}

@js.native
class KeyboardInputManager extends js.Object {
  /**
   * Holds the handlers that on registers, indexed by event name through the bracket accessors of
   * Events.
   */
  val events: Events                                     = js.native
  val eventTouchstart: String                            = js.native
  val eventTouchmove: String                             = js.native
  val eventTouchend: String                              = js.native
  def setup(): Unit                                      = js.native
  /**
   * The callback gets an untyped js.Dynamic payload, so fields read from it are unchecked, and a
   * Scala lambda converts implicitly to js.Function1.
   */
  def on(event: String, callback: js.Function1[js.Dynamic, Any]): Unit
                                                         = js.native
  /**
   * The data argument is a js.Dynamic, so any JS value, js.Dynamic.literal(...) for instance, can
   * be sent to the handlers.
   */
  def emit(event: String, data: js.Dynamic): Unit        = js.native
  def listen(): Unit                                     = js.native
  def restart(event: Event): Unit                        = js.native
  def keepPlaying(event: Event): Unit                    = js.native
  /**
   * The handler receives a DOM Event, unlike the handlers given to on, which receive js.Dynamic.
   */
  def bindButtonPress(selector: String, fn: js.Function1[Event, Any]): Unit
                                                         = js.native
}

@js.native
class LocalStorageManager extends js.Object {
  def setup(): Unit                              = js.native
  def localStorageSupported(): Boolean           = js.native
  def getBestScore(): Int                        = js.native
  def setBestScore(score: Int): Unit             = js.native
  def getGameState(): GameManagerSerialized      = js.native
  /**
   * Takes the same GameManagerSerialized shape that getGameState returns, so a saved state can be
   * written back without conversion.
   */
  def setGameState(gameState: GameManagerSerialized): Unit
                                                 = js.native
  def clearGameState(): Unit                     = js.native
}

@js.native
class FakeStorage extends js.Object {
  /**
   * The leading underscore is part of the JS property name this reads.
   */
  val _data: js.Object                   = js.native
  /**
   * Declared with a String result for setItem, getItem and removeItem; as with any facade, Scala
   * does not check the value JS actually returns.
   */
  def setItem(id: String, value: String)
  : String                               = js.native
  def getItem(id: String)
  : String                               = js.native
  def removeItem(id: String)
  : String                               = js.native
  /**
   * Declared to return a js.Object rather than Unit, so callers can keep what the JS method
   * returns.
   */
  def clear(): js.Object                 = js.native
}

@js.native
class DOMTokenList(val el: Element) extends js.Object {
  def add(token: String): Unit        = js.native
  def contains(token: String): Boolean
                                      = js.native
  /**
   * The index is an Int and the token comes back typed as String.
   */
  def item(index: Int): String        = js.native
  def remove(token: String)
  : Unit                              = js.native
  /**
   * Calls a JS method literally named toStringJS, not the object's toString.
   */
  def toStringJS(): String            = js.native
  /**
   * The Boolean result is whatever the JS toggle returns, surfaced to Scala without checks.
   */
  def toggle(token: String): Boolean  = js.native
}
