/*
 * Drives the built page through Selenium and checks the saved grid and the visible text after
 * keys, clicks and touch swipes. Each test first calls open, which pins Math.random to 0 and can
 * seed a saved game before the page reloads. The helpers cells and shown read the saved tiles and
 * the on-screen counts, and the tests compare them with traced results.
 */
package io.eltemex.game2048

import java.io.File
import java.util.Collections.singletonMap

import org.junit.Assert.assertEquals
import org.junit.{After, Test}
import org.openqa.selenium.chrome.{ChromeDriver, ChromeOptions}
import org.openqa.selenium.{By, Keys}

/** Plays the built page in headless Chromium. */
class GameTest {
  // Must be set before the ChromeDriver below is built, since the driver looks up this property
  // when it starts.
  System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver")
  val driver = new ChromeDriver(new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless",
    "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
    "--disable-sync", "--no-first-run"))

  /**
   * JUnit makes a new instance for each test, so each test gets its own browser and must close it
   * here.
   */
  @After def quit(): Unit = driver.quit()

  def js(script: String): String = String.valueOf(driver.executeScript(script))

  /** Opens the page, where a new tile is a 2 in the first free cell, after `before`, with a game of score 10. */
  def open(before: String, values: Int*): Unit = {
    // The script is injected into every new document, so the stubbed random and the `before` code
    // also hold after each refresh.
    driver.executeCdpCommand("Page.addScriptToEvaluateOnNewDocument", singletonMap("source", "Math.random = () => 0; " + before))
    driver.get(new File("target/classes/index.html").toURI.toString)
    if (values.nonEmpty) {
      // Index 4 * x + y means the values are given column by column, so the 2, 0, 0, 0 at the
      // start fill column 0. A zero makes the cell 0, which is an empty cell.
      js(s"var v = [${values.padTo(16, 0).mkString(",")}]; localStorage.gameState = JSON.stringify({score: 10, grid: " +
        "{size: 4, cells: [0, 1, 2, 3].map(x => [0, 1, 2, 3].map(y => v[4 * x + y] && {position: {x, y}, value: v[4 * x + y]}))}})")
      // The reload makes the game start from the saved state just written.
      driver.navigate.refresh()
    }
  }

  /** The saved tiles, column by column. */
  def cells: String = js("return '' + JSON.parse(fakeStorage._data.gameState || localStorage.gameState).grid.cells" +
    ".map(column => column.map(tile => tile && tile.value))")
  /** The number of tiles, the score, the best score and the message shown. */
  def shown: String = (driver.findElements(By.className("tile")).size +: Seq(".score-container", ".best-container",
    ".game-message p").map(selector => driver.findElement(By.cssSelector(selector)).getText)).mkString("|")
  def press(key: Keys): Unit = driver.findElement(By.tagName("body")).sendKeys(key)
  def click(button: String): Unit = driver.findElement(By.className(button)).click()
  /**
   * The touch starts at y 50 and ends at 50 + dy, so a negative dy is an upward swipe.
   */
  def swipe(dy: Int): Unit = js("var el = document.querySelector('.game-container'), touches = y => [new Touch({identifier: 1, " +
    "target: el, clientY: y})]; el.dispatchEvent(new TouchEvent('touchstart', {touches: touches(50)})); " +
    s"el.dispatchEvent(new TouchEvent('touchend', {changedTouches: touches($dy + 50)}))")

  /**
   * A right press merges each row pair once, giving three 4s, so the score is 10 + 12 = 22. The
   * four merged tiles plus one new tile make 5.
   */
  @Test def aKeyMergesEachTileOnceAndAReloadKeepsTheGame(): Unit = {
    open("", 2, 0, 0, 0, 2, 4, 0, 0, 2, 2, 0, 0, 2, 2)
    press(Keys.ARROW_RIGHT)
    assertEquals("2,,,,,,,,4,4,,,4,4,,", cells)
    driver.navigate.refresh()
    assertEquals("5|22\n+22|22|", shown)
    click("restart-button")
    assertEquals("2|0|22|", shown)
  }

  /**
   * With localStorage throwing, the state goes to fakeStorage, which the last assertion reads. The
   * key press and the short swipe leave the board unchanged.
   */
  @Test def aNewGameWithoutLocalStorageMovesOnASwipeOnly(): Unit = {
    open("Object.defineProperty(window, 'localStorage', {get: () => { throw new Error() }})")
    assertEquals("2|0|0|", shown)
    press(Keys.ARROW_LEFT)
    swipe(-5)
    assertEquals("2|0|0|", shown)
    swipe(-40)
    assertEquals("4|4\n+4|4|", shown)
    assertEquals("4,2,,,,,,,,,,,,,,", cells)
    assertEquals("[gameState, bestScore]", js("return Object.keys(fakeStorage._data)"))
  }

  /**
   * With classList removed, the page's DOMTokenList is used instead. 1024 + 1024 makes 2048, for a
   * score of 10 + 2048 = 2058.
   */
  @Test def aWinShowsWithoutClassListAndKeepGoingPlays(): Unit = {
    open("delete Element.prototype.classList", 1024, 0, 0, 0, 1024)
    press(Keys.ARROW_LEFT)
    assertEquals("4|2058\n+2048|2058|You win!", shown)
    press(Keys.ARROW_DOWN)
    click("keep-playing-button")
    assertEquals("4|2058\n+2048|2058|", shown)
    press(Keys.ARROW_DOWN)
    assertEquals("2,,2048,2,,,,,,,,,,,,", cells)
    // Adds c, toggle removes b, then d is added and removed, so both the list and the element end
    // as "a c".
    assertEquals("a c|a c", js("var el = document.createElement('p'); el.className = 'a b'; var list = new DOMTokenList(el); " +
      "list.add('c'); list.toggle('b'); list.toggle('d'); list.remove('d'); return list.toStringJS() + '|' + el.className"))
  }

  /**
   * After the up move and its new tile, all 16 cells are full with no merge left, so the score
   * stays 10. Retry starts with 2 tiles and keeps the best score of 10.
   */
  @Test def aLockedBoardIsGameOverAndTryAgainStartsANewGame(): Unit = {
    open("", 0, 4, 2, 8, 2, 4, 2, 16, 4, 2, 4, 32, 2, 4, 8, 64)
    press(Keys.ARROW_UP)
    assertEquals("16|10|10|Game over!", shown)
    click("retry-button")
    assertEquals("2|0|10|", shown)
  }
}
