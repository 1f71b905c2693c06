// The classes of facade/Game2048.scala.

function TileFactory() {}

TileFactory.prototype.produce = function (position, value) { return new Tile(position, value); };

function Tile(position, value) {
  this.position = position;
  this.value = value;
  this.setup();
}

Tile.prototype = {
  setup() { this.updatePosition(this.position); this.previousPosition = null; this.mergedFrom = null; },
  savePosition() { this.previousPosition = {x: this.x, y: this.y}; },
  updatePosition(position) { this.x = position.x; this.y = position.y; },
  serialize() { return {position: {x: this.x, y: this.y}, value: this.value}; }
};

function GridFactory(tileFactory) { this.tileFactory = tileFactory; }

GridFactory.prototype.produce = function (size, previousState, over, won) {
  return new Grid(size, this.tileFactory, previousState, over, won);
};

function Grid(size, tileFactory, previousState, over, won) {
  Object.assign(this, {size, tileFactory, over: !!over, won: !!won});
  this.cells = previousState ? this.fromState(previousState) : this.empty();
}

Grid.prototype = {
  empty() { return this.fromState(Array(this.size).fill(Array(this.size).fill(null))); },
  fromState(state) {
    return state.map(column => column.map(tile => tile ? this.tileFactory.produce(tile.position, tile.value) : null));
  },
  addRandomTile() {
    var value = Math.random() < 0.9 ? 2 : 4;
    if (this.cellsAvailable()) this.insertTile(this.tileFactory.produce(this.randomAvailableCell(), value));
  },
  randomAvailableCell() {
    var cells = this.availableCells();
    return cells[Math.floor(Math.random() * cells.length)];
  },
  availableCells() {
    var cells = [];
    this.eachCell((x, y, tile) => tile || cells.push({x, y}));
    return cells;
  },
  prepareTiles() {
    this.eachCell((x, y, tile) => {
      if (tile) {
        tile.mergedFrom = null;
        tile.savePosition();
      }
    });
  },
  eachCell(callback) {
    for (var x = 0; x < this.size; x++) {
      for (var y = 0; y < this.size; y++) callback(x, y, this.cells[x][y]);
    }
  },
  cellsAvailable() { return this.availableCells().length; },
  cellAvailable(cell) { return !this.cellOccupied(cell); },
  cellOccupied(cell) { return !!this.cellContent(cell); },
  cellContent(cell) { return this.withinBounds(cell) ? this.cells[cell.x][cell.y] : null; },
  insertTile(tile) { this.cells[tile.x][tile.y] = tile; },
  removeTile(tile) { this.cells[tile.x][tile.y] = null; },
  moveTile(tile, cell) { this.removeTile(tile); tile.updatePosition(cell); this.insertTile(tile); },
  withinBounds(position) {
    return position.x >= 0 && position.x < this.size && position.y >= 0 && position.y < this.size;
  },
  getVector(direction) { return [{x: 0, y: -1}, {x: 1, y: 0}, {x: 0, y: 1}, {x: -1, y: 0}][direction]; },
  buildTraversals(vector) {
    var order = this.cells.map((column, i) => i), reversed = order.slice().reverse();
    return {x: vector.x === 1 ? reversed : order, y: vector.y === 1 ? reversed : order};
  },
  findFarthestPosition(cell, vector) {
    var previous;
    do {
      previous = cell;
      cell = {x: previous.x + vector.x, y: previous.y + vector.y};
    } while (this.withinBounds(cell) && this.cellAvailable(cell));
    return {farthest: previous, next: cell};
  },
  movesAvailable() { return this.cellsAvailable() > 0 || this.tileMatchesAvailable(); },
  tileMatchesAvailable() {
    var found = false;
    this.eachCell((x, y, tile) => {
      for (var direction = 0; tile && direction < 4; direction++) {
        var vector = this.getVector(direction), other = this.cellContent({x: x + vector.x, y: y + vector.y});
        if (other && other.value === tile.value) found = true;
      }
    });
    return found;
  },
  positionsEqual(first, second) { return first.x === second.x && first.y === second.y; },
  move(direction) {
    var vector = this.getVector(direction), traversals = this.buildTraversals(vector);
    var moved = false, score = 0;
    this.prepareTiles();
    traversals.x.forEach(x => traversals.y.forEach(y => {
      var cell = {x, y}, tile = this.cellContent(cell);
      if (!tile) return;
      var positions = this.findFarthestPosition(cell, vector), next = this.cellContent(positions.next);
      if (next && next.value === tile.value && !next.mergedFrom) {
        var merged = this.tileFactory.produce(positions.next, tile.value * 2);
        merged.mergedFrom = [tile, next];
        this.removeTile(tile);
        this.insertTile(merged);
        tile.updatePosition(positions.next);
        score += merged.value;
        if (merged.value === 2048) this.won = true;
      } else {
        this.moveTile(tile, positions.farthest);
      }
      if (!this.positionsEqual(cell, tile)) moved = true;
    }));
    return {moved: moved, score: score};
  },
  serialize() {
    var cells = this.cells.map(column => column.map(tile => tile && tile.serialize()));
    return {size: this.size, cells, over: this.over, won: this.won};
  }
};

function GameManager(size, inputManager, actuator, storageManager, gridFactory) {
  Object.assign(this, {size, inputManager, actuator, storageManager, gridFactory, startTiles: 2});
  this.addListeners();
  this.setup();
}

GameManager.prototype = {
  restart() { this.storageManager.clearGameState(); this.actuator.continueGame(); this.setup(); },
  keepPlayingDef() { this.keepPlayingVal = true; this.actuator.continueGame(); },
  isGameTerminated() { return this.grid.over || (this.grid.won && !this.keepPlayingVal); },
  addListeners() {
    this.inputManager.on("move", this.move.bind(this));
    this.inputManager.on("restart", this.restart.bind(this));
    this.inputManager.on("keepPlaying", this.keepPlayingDef.bind(this));
  },
  setup() {
    var previousState = this.storageManager.getGameState();
    if (previousState) {
      var grid = previousState.grid;
      this.grid = this.gridFactory.produce(grid.size, grid.cells, grid.over, grid.won);
      this.score = previousState.score;
      this.keepPlayingVal = previousState.keepPlaying;
    } else {
      this.grid = this.gridFactory.produce(this.size);
      this.score = 0;
      this.keepPlayingVal = false;
      this.addStartTiles();
    }
    this.actuate();
  },
  addStartTiles() { for (var i = 0; i < this.startTiles; i++) this.grid.addRandomTile(); },
  actuate() {
    var storage = this.storageManager, bestScore = storage.getBestScore();
    if (bestScore < this.score) storage.setBestScore(bestScore = this.score);
    if (this.grid.over) {
      storage.clearGameState();
    } else {
      storage.setGameState(this.serialize());
    }
    this.actuator.actuate(this.grid, {score: this.score, over: this.grid.over, won: this.grid.won,
      bestScore, terminated: this.isGameTerminated()});
  },
  serialize() {
    return {grid: this.grid.serialize(), score: this.score, keepPlaying: this.keepPlayingVal};
  },
  move(direction) {
    if (this.isGameTerminated()) return;
    var result = this.grid.move(direction);
    if (result.moved) {
      this.score += result.score;
      this.grid.addRandomTile();
      if (!this.grid.movesAvailable()) this.grid.over = true;
      this.actuate();
    }
  }
};

function HTMLActuator() { this.setup(); }

HTMLActuator.prototype = {
  setup() {
    this.tileContainer = document.querySelector(".tile-container");
    this.scoreContainer = document.querySelector(".score-container");
    this.bestContainer = document.querySelector(".best-container");
    this.messageContainer = document.querySelector(".game-message");
    this.score = 0;
  },
  actuate(grid, metadata) {
    this.clearContainer();
    grid.eachCell((x, y, tile) => tile && this.addTile(tile));
    this.updateScore(metadata.score);
    this.updateBestScore(metadata.bestScore);
    if (metadata.terminated) this.message(!metadata.over && metadata.won);
  },
  continueGame() { this.clearMessage(); },
  clearContainer() { this.tileContainer.textContent = ""; },
  addTile(tile) {
    var element = document.createElement("div");
    var classes = ["tile", "tile-" + tile.value, this.positionClass(tile.previousPosition || tile)];
    if (tile.previousPosition) {
      requestAnimationFrame(() => {
        classes[2] = this.positionClass(tile);
        this.applyClasses(element, classes);
      });
    } else if (tile.mergedFrom) {
      classes.push("tile-merged");
      tile.mergedFrom.forEach(merged => this.addTile(merged));
    } else {
      classes.push("tile-new");
    }
    this.applyClasses(element, classes);
    element.innerHTML = '<div class="tile-inner">' + tile.value + "</div>";
    this.tileContainer.appendChild(element);
  },
  applyClasses(element, classes) { element.className = classes.join(" "); },
  normalizePosition(position) { return {x: position.x + 1, y: position.y + 1}; },
  positionClass(position) {
    position = this.normalizePosition(position);
    return "tile-position-" + position.x + "-" + position.y;
  },
  updateScore(score) {
    var difference = score - this.score;
    this.score = score;
    this.scoreContainer.textContent = score;
    if (difference > 0) this.scoreContainer.innerHTML += '<div class="score-addition">+' + difference + "</div>";
  },
  updateBestScore(bestScore) { this.bestContainer.textContent = bestScore; },
  message(won) {
    this.messageContainer.classList.add(won ? "game-won" : "game-over");
    this.messageContainer.querySelector("p").textContent = won ? "You win!" : "Game over!";
  },
  clearMessage() {
    this.messageContainer.classList.remove("game-won");
    this.messageContainer.classList.remove("game-over");
  }
};

function Events() {}

function KeyboardInputManager() { this.setup(); }

KeyboardInputManager.prototype = {
  setup() {
    this.events = new Events();
    this.eventTouchstart = "touchstart";
    this.eventTouchmove = "touchmove";
    this.eventTouchend = "touchend";
    this.listen();
  },
  on(event, callback) { this.events[event] = callback; },
  emit(event, data) { var callback = this.events[event]; if (callback) callback(data); },
  listen() {
    var directions = {ArrowUp: 0, ArrowRight: 1, ArrowDown: 2, ArrowLeft: 3};
    document.addEventListener("keydown", event => {
      if (event.key in directions) {
        event.preventDefault();
        this.emit("move", directions[event.key]);
      }
    });
    var restart = this.restart.bind(this);
    this.bindButtonPress(".retry-button", restart);
    this.bindButtonPress(".restart-button", restart);
    this.bindButtonPress(".keep-playing-button", this.keepPlaying.bind(this));
    var gameContainer = document.querySelector(".game-container"), start;
    gameContainer.addEventListener(this.eventTouchstart, event => start = event.touches[0]);
    gameContainer.addEventListener(this.eventTouchmove, event => event.preventDefault());
    gameContainer.addEventListener(this.eventTouchend, event => {
      var end = event.changedTouches[0], dx = end.clientX - start.clientX, dy = end.clientY - start.clientY;
      if (Math.max(Math.abs(dx), Math.abs(dy)) > 10) {
        this.emit("move", Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
      }
    });
  },
  restart(event) { event.preventDefault(); this.emit("restart"); },
  keepPlaying(event) { event.preventDefault(); this.emit("keepPlaying"); },
  bindButtonPress(selector, fn) {
    var button = document.querySelector(selector);
    button.addEventListener("click", fn);
    button.addEventListener(this.eventTouchend, fn);
  }
};

function LocalStorageManager() { this.setup(); }

LocalStorageManager.prototype = {
  setup() {
    this.storage = this.localStorageSupported() ? localStorage : fakeStorage;
  },
  localStorageSupported() {
    try {
      localStorage.setItem("test", "1");
      localStorage.removeItem("test");
      return true;
    } catch (error) {
      return false;
    }
  },
  getBestScore() { return Number(this.storage.getItem("bestScore")) || 0; },
  setBestScore(score) { this.storage.setItem("bestScore", score); },
  getGameState() { var state = this.storage.getItem("gameState"); return state ? JSON.parse(state) : null; },
  setGameState(gameState) { this.storage.setItem("gameState", JSON.stringify(gameState)); },
  clearGameState() { this.storage.removeItem("gameState"); }
};

function FakeStorage() { this._data = {}; }

FakeStorage.prototype = {
  setItem(id, value) { return this._data[id] = String(value); },
  getItem(id) { return this._data[id]; },
  removeItem(id) {
    var value = this._data[id];
    delete this._data[id];
    return value;
  },
  clear() { return this._data = {}; }
};

window.fakeStorage = new FakeStorage();

function DOMTokenList(el) {
  this.el = el;
  this.tokens = el.className.split(" ").filter(Boolean);
}

DOMTokenList.prototype = {
  add(token) {
    if (!this.contains(token)) this.tokens.push(token);
    this.el.className = this.toStringJS();
  },
  contains(token) { return this.tokens.includes(token); },
  item(index) { return this.tokens[index] || null; },
  remove(token) {
    this.tokens = this.tokens.filter(other => other !== token);
    this.el.className = this.toStringJS();
  },
  toStringJS() { return this.tokens.join(" "); },
  toggle(token) { this[this.contains(token) ? "remove" : "add"](token); return this.contains(token); }
};

if (!("classList" in Element.prototype)) {
  Object.defineProperty(Element.prototype, "classList", {
    get() { return new DOMTokenList(this); }
  });
}
