/*
 * Runs one round of a nine-cell tapping game in which items pop up in cells and must be hit with
 * the matching keypad key before they close again. Spawning is driven by tick, which fills a
 * random free cell and picks its item and key. Each cell's animation and lifetime advance in
 * paintCell once per paintExtra call, and the cleared states there give the cell back. Input goes
 * through onKeyPressed into hitCell, and evaluateResult turns the wrong-click count, the timer and
 * the round score into lose, win or continue. The parallel arrays cellStates, cellItems, cellKeys
 * and sidx are indexed by cell 0..8 and shared by all of these, and startRound must reset them
 * before a round.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MusicBoxScreen extends GameScreen {

	public MusicBoxScreen(int level, int trial) {
		super("music box" + System.currentTimeMillis(), MainScreen.levelCount);
		// The nine positions are the 3x3 grid of cells in row-major order, so on levels up to 2
		// cell i answers keypad digit i+1.
		closePositions = new int[][] { { 48, 135 }, { 95, 135 },{ 142, 135 } };
		positions = new int[][] { { 59, 130 }, { 97, 130 }, { 135, 130 },
				{ 53, 155 }, { 97, 156 }, { 143, 156 }, { 48, 187 },
				{ 99, 187 }, { 147, 187 } };
		noteOffset = new int[] { 12, 50 };
		effectOffset = new int[] { 20, 35 };
		pressOffset = new int[] { 20, 53 };
		keyPosition = new int[] { 99, 251 };
		meterPosition = new int[] { 4, 90 };
		// One head offset per dance frame, read with danceSprite.getFrame() so the head follows
		// the body pose.
		fallOff = new int[][] { { 0, 19 }, { 5, 19 }, { -1, 19 } };
		scoreOffset = new int[] { 8, 9 };
		this.level = level;
		setTrialMode(trial);
		// From level 2 on, a power meter drains during play and must be wound back with the star
		// and pound keys; on lower levels startRound is what turns play on.
		if (this.level >= 2)
			playActive = true;
	}

	/**
	 * Loads every image and cuts it into frames, then starts the round; a failing resource stops
	 * loading at that point and skips startRound.
	 */
	public final void onEnter() {
		super.onEnter();
		try {
			backgroundImage = Image.createImage("/musicBoxBG.jpg");
			setProgress(10);

			Image img = Image.createImage("/close.png");
			closeSprite = new Sprite(img, img.getWidth(), img.getHeight());

			img = Image.createImage("/open.png");
			// open.png stacks three frames vertically, one per grid row, which paintCell chooses
			// by cell index.
			openSprite = new Sprite(img, img.getWidth(), img.getHeight() / 3);

			img = Image.createImage("/presseffect.png");
			pressEffect = new Sprite(img, img.getWidth() / 3, img.getHeight());

			img = Image.createImage("/effect.png");
			effectSprite = new Sprite(img, img.getWidth() / 2, img.getHeight() / 2);

			setProgress(20);

			img = Image.createImage("/key.png");
			keySprite = new Sprite(img, img.getWidth(), img.getHeight() / 3);

			setProgress(30);

			img = Image.createImage("/dance.png");
			danceSprite = new Sprite(img, img.getWidth() / 3, img.getHeight());

			img = Image.createImage("/bomb.png");
			bombSprite = new Sprite(img, img.getWidth() / 2, img.getHeight() / 2);

			setProgress(50);
			img = Image.createImage("/head.png");
			headSprite = new Sprite(img, img.getWidth() / 3, img.getHeight() / 3);

			setProgress(60);
			hammerImage = Image.createImage("/push_button.png");
			hand = Image.createImage("/hand.png");
			powerBar = Image.createImage("/bar.png");

			setProgress(70);
			startRound();
			setProgress(100);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Spawns at most one item per call while activeCells is below maxActive, waiting
	 * key_delay[level] ticks after each spawn; from level 2 on it also drains one unit of power
	 * per call.
	 */
	public final void tick() {
		if (state != 2 || !playActive) return;
		checkFinalPhase();
		tick++;
		if (activeCells < maxActive) {
			if (delayTick <= 0) {
				// Positive for about half of all ints, so once the delay has run out a spawn
				// happens on roughly every second tick.
				if (random.nextInt() > 0) {
					// Retries random cells until a free one is found; this relies on activeCells
					// being below maxActive, which is never more than 7, so at least two of the
					// nine cells are free.
					do {
						boolean flag = false;
						int i = Math.abs(random.nextInt() % 9);
						if (cellStates[i] == 0) {
							cellStates[i] = 1;
							// The remainder keeps the index in 0..length-1; repeated entries in a
							// level's list make that item more likely.
							byte item = (byte) Math.abs(random.nextInt() % levels[level].length);
							this.cellItems[i] = levels[level][item];
							flag = true;
							activeCells++;
							delayTick = key_delay[level];
						}

						if (flag) {
							// Items 9..16 show a digit that must be pressed, taken from getKey;
							// plain items and bombs answer the cell's own key i+1.
							if (this.cellItems[i] >= 9 && this.cellItems[i] != 18) {
								int key = getKey();
								cellKeys[i] = (byte) key;
							} else
								cellKeys[i] = (byte) (i + 1);
						}

						if (flag) break;
					} while (true);
				}
			} else delayTick--;
		}
		// With a drain of 1 from 100, a full meter lasts 100 ticks before spawning and music stop.
		if (level >= 2) {
			powerLevel -= powerDrainStep;
			if (powerLevel <= 0) {
				powerLevel = 0;
				playActive = false;
				pauseSound();
			}
		}
	}

	private void checkFinalPhase() {
		if (!finalPhase) {
			// in the last third of the round more cells may be open at once
			if (timer.getRemaining() < round_time[level] * 1000 / 3) {
				finalPhase = true;
				finalPhaseTicks = 0;
				// Level 0 goes from 2 to 4 cells at once; level 4 goes from 6 to 12, capped at 7.
				maxActive = (byte) Math.min(maxActive + maxActive, maxCellsAtOnce);
				return;
			}
		} else finalPhaseTicks++;
	}

	/**
	 * Draws digits 1..9 until one is held by no cell, so no two showing items share a key; only
	 * items 9..16 call it, and those occur only in the level 3 and 4 lists.
	 */
	private int getKey() {
		do {
			boolean available = true;
			byte key = (byte) (1 + Math.abs(random.nextInt() % 9));
			for (int i = 0; i < cellKeys.length; i++) {
				if (key == cellKeys[i]) {
					available = false;
					break;
				}
			}
			if (available) return key;
		} while (true);
	}

	/**
	 * Resets all per-round state, refills power, starts the timer from round_time in seconds, and
	 * loads the three sound effects.
	 */
	private void startRound() {
		playActive = true;
		// Level 0 starts with 2 cells open at once and level 4 with 6, before checkFinalPhase
		// doubles the limit.
		maxActive = (byte) (level + 2);
		numWrongClick = 0;
		activeCells = 0;
		delayTick = 0;
		tick = 0;
		hammerAnimTick = 0;
		powerLevel = maxPowerLevel;

		for (int i = 0; i < sidx.length; i++) {
			sidx[i] = 0;
			cellStates[i] = 0;
			cellItems[i] = 0;
			// Above level 2 keys come from getKey, so every slot starts free as -1.
			if (level > 2) this.cellKeys[i] = -1;
			else this.cellKeys[i] = (byte) (i + 1);
		}
		startTimer(round_time[level] * 1000);
		playCurrentMusic();

		for (int i = 0; i < effects.length; i++)
			loadEffect(effects[i]);
	}

	/**
	 * Painting order matters: background and lid first, then cells, then the top bar, key, clock,
	 * score and hand on top.
	 */
	public final void paintExtra(Graphics graphicsContext) {
		graphicsContext.drawImage(backgroundImage, 0, 0, 20);
		drawCloseLid(graphicsContext);
		openSprite.setFrame(0);
		for (int cellIndex = 0; cellIndex < 9; cellIndex++) {
			paintCell(graphicsContext, (byte) cellIndex);
		}
		if (level >= 2) paintPowerMeter(graphicsContext);
		((MainScreen) owner).drawTopBar(graphicsContext);
		drawKey(graphicsContext);
		paintClock(graphicsContext, true);
		paintScore(graphicsContext);
		drawHand(graphicsContext);
	}

	/**
	 * The left half of bar.png is drawn in full, then the right half covers it from the top in
	 * proportion to the power used; at powerLevel 75 a quarter of the height is covered.
	 */
	private void paintPowerMeter(Graphics g) {
		g.drawRegion(powerBar, 0, 0, powerBar.getWidth() / 2, powerBar.getHeight(), Sprite.TRANS_NONE,
				meterPosition[0],	meterPosition[1], 20);
		g.drawRegion(powerBar, powerBar.getWidth() / 2, 0, powerBar.getWidth() / 2,
				powerBar.getHeight() * (maxPowerLevel - powerLevel) / maxPowerLevel,
				Sprite.TRANS_NONE, meterPosition[0], meterPosition[1], 20);
	}

	/**
	 * Three ticks per frame over three frames; when tick reaches 9 it wraps to 0.
	 */
	private void drawKey(Graphics g) {
		if (tick / 3 >= 3) tick = 0;
		keySprite.setFrame(tick / 3);
		keySprite.setPosition(keyPosition[0], keyPosition[1]);
		keySprite.paint(g);
	}

	private void drawCloseLid(Graphics graphicsContext) {
		closeSprite.setTransform(Sprite.TRANS_NONE);
		closeSprite.setFrame(0);
		closeSprite.setPosition(closePositions[0][0], closePositions[0][1]);
		closeSprite.paint(graphicsContext);
	}

	private void drawCellKey(Graphics graphicsContext, int xpos, int ypos, int value) {
		drawDigits(graphicsContext, value + "", xpos, ypos);
	}

	/**
	 * The hand drops one fourteenth of the hammer height per wrong click after the first; at four
	 * wrong clicks it flips between the third and fourth step every three frames, counted by
	 * hammerAnimTick.
	 */
	private void drawHand(Graphics graphicsContext) {
		graphicsContext.drawImage(hammerImage, hammerImagePos[0], hammerImagePos[1], 20);
		if (numWrongClick == 4) {
			if (hammerAnimTick % 6 <= 2) graphicsContext.drawImage(hand, handImagePos[0],
					handImagePos[1] + Math.max(numWrongClick - 1, 0)
							* hammerImage.getHeight() / 14, 20);
			else graphicsContext.drawImage(hand, handImagePos[0], handImagePos[1]
					+ Math.max(numWrongClick, 0) * hammerImage.getHeight() / 14, 20);
			hammerAnimTick++;
		} else graphicsContext.drawImage(hand, handImagePos[0], handImagePos[1]
				+ Math.max(numWrongClick - 1, 0) * hammerImage.getHeight() / 14, 20);
	}

	/**
	 * Draws one cell and advances its state machine by one frame, so cell lifetimes are counted in
	 * paint calls, not ticks.
	 */
	private void paintCell(Graphics graphicsContext, byte cell) {
		if (cellStates[cell] > 0) {
			if (cell < 3) openSprite.setFrame(0);
			else if (cell < 6) openSprite.setFrame(1);
			else openSprite.setFrame(2);
			openSprite.setPosition(positions[cell][0], positions[cell][1]);
			openSprite.paint(graphicsContext);
		}
		// cell states: 1 opening, 2 appearing, 3 showing, 5 hit, 4 and 6 cleared;
		// item 18 is a bomb
		switch (cellStates[cell]) {
			case 2:
				if (this.cellItems[cell] != 18) {
					if (this.cellItems[cell] >= 9) {
						danceSprite.setFrame(2);
						danceSprite.setPosition(positions[cell][0] - noteOffset[0],
								positions[cell][1] - noteOffset[1]);
						// Keyed items 9..16 reuse head frames 0..7 and always take dance frame 2.
						headSprite.setFrame(this.cellItems[cell] - 9);
					} else {
						danceSprite.setFrame(0);
						danceSprite.setPosition(positions[cell][0] - noteOffset[0],
								positions[cell][1] - noteOffset[1]);
						headSprite.setFrame(this.cellItems[cell]);
					}
					headSprite.setPosition(positions[cell][0]
							+ fallOff[danceSprite.getFrame()][0], positions[cell][1]
							- noteOffset[1] - fallOff[danceSprite.getFrame()][1]);
					danceSprite.paint(graphicsContext);
					headSprite.paint(graphicsContext);
					if (this.cellItems[cell] >= 9 && this.cellItems[cell] != 18) {
						this.drawCellKey(graphicsContext, positions[cell][0] - noteOffset[0]
								+ danceSprite.getWidth() - scoreOffset[0], positions[cell][1]
								- noteOffset[1]	+ scoreOffset[1],
								cellKeys[cell]);
					}
				} else {
					bombSprite.setFrame(0);
					bombSprite.setPosition(positions[cell][0] - noteOffset[0],
							positions[cell][1] - noteOffset[1]);
					bombSprite.paint(graphicsContext);
				}
				// sidx/2 shows effect frames 0,0,1,1 over four paints before the cell moves to
				// state 3.
				effectSprite.setFrame(sidx[cell] / 2);
				effectSprite.setPosition(positions[cell][0] - effectOffset[0],
						positions[cell][1] - effectOffset[1]);
				effectSprite.paint(graphicsContext);
				sidx[cell]++;
				if (sidx[cell] >= 4) {
					cellStates[cell]++;
					sidx[cell] = 0;
				}
				break;
			case 5:
				if (this.cellItems[cell] != 18) {
					if (this.cellItems[cell] >= 9) {
						danceSprite.setFrame(2);
						danceSprite.setPosition(positions[cell][0] - noteOffset[0],
								positions[cell][1] - noteOffset[1]);
						headSprite.setFrame(this.cellItems[cell] - 9);
					} else {
						// sidx%6/3 gives 0,0,0,1,1,1, so plain items switch pose every three
						// frames.
						danceSprite.setFrame(sidx[cell] % 6 / 3);
						danceSprite.setPosition(positions[cell][0] - noteOffset[0],
								positions[cell][1] - noteOffset[1]);
						headSprite.setFrame(this.cellItems[cell]);
					}
					headSprite.setPosition(positions[cell][0]
							+ fallOff[danceSprite.getFrame()][0], positions[cell][1]
							- noteOffset[1] - fallOff[danceSprite.getFrame()][1]);
					danceSprite.paint(graphicsContext);
					headSprite.paint(graphicsContext);
					pressEffect.setFrame(sidx[cell]);
					pressEffect.setPosition(positions[cell][0] - pressOffset[0],
							positions[cell][1] - pressOffset[1]);
					pressEffect.paint(graphicsContext);
				} else {
					// Hit bombs use frames 2 and 3 of the bomb sheet; showing bombs use 0 and 1.
					bombSprite.setFrame(sidx[cell] % 6 / 3 + 2);
					bombSprite.setPosition(positions[cell][0] - noteOffset[0],
							positions[cell][1] - noteOffset[1]);
					bombSprite.paint(graphicsContext);
				}
				sidx[cell]++;
				// The hit animation lasts three paints, one per press-effect frame, before the
				// cell is cleared.
				if (sidx[cell] >= 3) {
					cellStates[cell] = 6;
				}
				break;
			// A new cell spends one paint here only to reset its frame counter.
			case 1:
				sidx[cell] = 0;
				cellStates[cell]++;
				break;
			case 3:
				if (this.cellItems[cell] != 18) {
					if (this.cellItems[cell] >= 9) {
						danceSprite.setFrame(2);
						danceSprite.setPosition(positions[cell][0] - noteOffset[0],
								positions[cell][1] - noteOffset[1]);
						headSprite.setFrame(this.cellItems[cell] - 9);
					} else {
						danceSprite.setFrame(sidx[cell] % 6 / 3);
						danceSprite.setPosition(positions[cell][0] - noteOffset[0],
								positions[cell][1] - noteOffset[1]);
						headSprite.setFrame(this.cellItems[cell]);
					}
					headSprite.setPosition(positions[cell][0]
							+ fallOff[danceSprite.getFrame()][0], positions[cell][1]
							- noteOffset[1] - fallOff[danceSprite.getFrame()][1]);
					danceSprite.paint(graphicsContext);
					headSprite.paint(graphicsContext);
					if (this.cellItems[cell] >= 9 && this.cellItems[cell] != 18) {
						drawCellKey(graphicsContext, positions[cell][0] - noteOffset[0]
								+ danceSprite.getWidth() - scoreOffset[0], positions[cell][1]
								- noteOffset[1] + scoreOffset[1],
								cellKeys[cell]);
					}
				} else {
					bombSprite.setFrame(sidx[cell] % 6 / 3);
					bombSprite.setPosition(positions[cell][0] - noteOffset[0],
							positions[cell][1] - noteOffset[1]);
					bombSprite.paint(graphicsContext);
				}
				sidx[cell]++;
				// An item left unhit for 45 paints moves to state 4 and is cleared without
				// penalty.
				if (sidx[cell] >= 45) cellStates[cell]++;
				break;
			case 6:
			case 4:
				// Both cleared states free the cell and give back its slot in activeCells.
				// Resetting cellKeys to -1 also frees the key for getKey.
				cellKeys[cell] = -1;
				cellStates[cell] = 0;
				sidx[cell] = 0;
				activeCells--;
				break;
		}
	}

	/**
	 * Drops references to images, sprites and tables and frees sound; the layout arrays are
	 * created only by the constructor and field initializers, so onEnter does not recreate them.
	 */
	public final void onExit() {
		super.onExit();
		for (int i = 0; i < this.closePositions.length; i++) {
			closePositions[i] = null;
		}
		closePositions = null;
		for (int i = 0; i < positions.length; i++) {
			positions[i] = null;
		}
		positions = null;
		scoreOffset = null;
		noteOffset = null;
		effectOffset = null;
		pressOffset = null;
		keyPosition = null;
		meterPosition = null;
		fallOff = null;
		hammerImage = null;
		hand = null;
		backgroundImage = null;
		closeSprite = null;
		openSprite = null;
		effectSprite = null;
		bombSprite = null;
		danceSprite = null;
		keySprite = null;
		sidx = null;
		cellStates = null;
		cellItems = null;
		random = null;
		powerBar = null;

		releaseSound();
		System.gc();
	}

	 public final void onPause() { super.onPause(); }

	public final void resetPaused() { super.resetPaused(); }

	/**
	 * Maps keys to cell numbers 1..9, handles the star/pound winding of the power key, and scores
	 * or penalizes a press only while state is 2.
	 */
	public final void onKeyPressed(int keyCode, long time) {
		super.onKeyPressed(keyCode, time);
		if (state != 2) return;
		int cellKey = 0;
		switch (keyCode) {
			case Canvas.KEY_NUM7:
				cellKey = 7;
				break;
			case Canvas.KEY_NUM9:
				cellKey = 9;
				break;
			case Canvas.KEY_STAR:
				// Winding must alternate star then pound, tracked by keyUp, and only works while
				// play is stopped; each press adds 4, so winding from 0 takes 25 presses.
				if (keyUp && !playActive) {
					stopSound();
					playEffect(effects[0]);
					powerLevel += powerStep;
					keySprite.setFrame(keySprite.getFrame()
							- 1 < 0 ? 2 : keySprite.getFrame() - 1);
					// Setting tick to frame*3 keeps drawKey showing the frame just chosen.
					tick = keySprite.getFrame() * 3;
					if (powerLevel >= maxPowerLevel) {
						powerLevel = maxPowerLevel;
						playActive = true;
						resumeSound();
						delayTick = key_delay[level];
					}
					keyUp = false;
				}
				return;
			case Canvas.KEY_NUM3:
				cellKey = 3;
				break;
			case -3:
				cellKey = 4;
				break;
			case -1:
				cellKey = 2;
				break;
			case -5:
				cellKey = 5;
				break;
			case -4:
				cellKey = 6;
				break;
			case -2:
				cellKey = 8;
				break;
			// The negative codes map the remaining cells.
			case Canvas.KEY_NUM1:
				cellKey = 1;
				break;
			case Canvas.KEY_POUND:
				if (!keyUp && !playActive) {
					powerLevel += powerStep;
					keySprite.setFrame(keySprite.getFrame()
							- 1 < 0 ? 2 : keySprite.getFrame() - 1);
					tick = keySprite.getFrame() * 3;
					if (powerLevel >= maxPowerLevel) {
						powerLevel = maxPowerLevel;
						playActive = true;
						resumeSound();
						delayTick = key_delay[level];
					}
					keyUp = true;
				}
				return;
			default:
				break;
		}

		if (keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_NUM0) {
			// keys without a cell
			if (cellKey == 0) return;

			// Above level 2 the key names the digit shown, not the cell, so every live cell in
			// states 1..3 is searched for it.
			if (level > 2) {
				boolean hit = false;
				for (int i = 0; i < this.cellKeys.length; i++) {
					if (this.cellKeys[i] == cellKey
							&& cellStates[i] > 0 && cellStates[i] < 4) {
						// Called before cellKeys is cleared. The cell still holds its item, so
						// hitCell can tell a bomb apart.
						hitCell((byte) i);
						cellStates[i] = 5;
						cellKeys[i] = -1;
						sidx[i] = 0;
						hit = true;
						break;
					}
				}
				if (!hit) {
					// Here the count stops at 5, which is what evaluateResult treats as a loss.
					if (numWrongClick < 5) {
						numWrongClick++;
						stopSound();
						playEffect(effects[1]);
						vibrate(defVibrating);
					}
				}
				return;
			}

			// Up to level 2 key n hits only cell n-1, and only while it is live and still holds
			// key n.
			if (cellStates[cellKey - 1] > 0 && cellStates[cellKey - 1] < 4
					&& cellKeys[cellKey - 1] == cellKey) {
				cellStates[cellKey - 1] = 5;
				sidx[cellKey - 1] = 0;
				hitCell((byte) (cellKey - 1));
				return;
			}
			if (numWrongClick <= 5) {
				stopSound();
				playEffect(effects[1]);
				vibrate(defVibrating);
				numWrongClick++;
			}
		}
	}

	/**
	 * A bomb counts as a wrong click; any other item adds 10 to the score.
	 */
	private void hitCell(byte cell) {
		if (this.cellItems[cell] != 18) {
			addScore(10);
			stopSound();
			playEffect(effects[2]);
		} else {
			stopSound();
			playEffect(effects[1]);
			vibrate(defVibrating);
			numWrongClick++;
		}
	}

	/**
	 * Returns -1 for a loss, 1 for a win, 0 while the round continues; five wrong clicks end it at
	 * once and stop the timer.
	 */
	public final int evaluateResult() {
		if (this.numWrongClick >= 5) {
			pauseSound();
			timer.stop();
			return -1;
		}
		if (timer.getRemaining() <= 0L) {
			// Level 0 needs 200 points beyond displayedScore, which is 20 hits at 10 each.
			if (score - displayedScore >= scoreTargets[level]) {
				return 1;
			} else return -1;
		} else return 0;
	}

	/**
	 * Fills the screen texts from the "-musicBox" table, replacing xxx and yyy with the target or
	 * scores; level 5 reuses level 4's texts.
	 */
	public final void prepareResources() {
		StringTable stringTable = owner.midlet.stringTable;
		try {
			stringTable.loadStrings("-musicBox");
			int textLevel = level;
			if (textLevel == 5) textLevel = 4;
			setTexts(stringTable.lookup(new StringBuffer().append("P[").append(textLevel).append(
					"]").toString()), MainScreen.replaceAll(stringTable.lookup(new StringBuffer().append(
					"K[").append(textLevel).append("]").toString()), "xxx", new StringBuffer().append(
					scoreTargets[textLevel]).append("").toString()), MainScreen.replaceAll(stringTable.lookup("W[1]"),
					"xxx", String.valueOf(score)), MainScreen
					.replaceAll(stringTable.lookup("W[2]"), "xxx", String.valueOf(score)), MainScreen
					.replaceAll(MainScreen.replaceAll(stringTable.lookup("W[0]"),
							"xxx", String.valueOf(score - displayedScore)), "yyy",
							String.valueOf(score)), stringTable.lookup(new StringBuffer().append(
					"R[").append(textLevel).append("]").toString()));
		} catch (IOException excp) {
			excp.printStackTrace();
		} finally {
			stringTable.clear();
		}
		System.gc();
	}

	/**
	 * Restarts the round, resetting the cells, timer and power again after onEnter already did
	 * once.
	 */
	public final void onReady() {
		startRound();
	}

	private final int handImagePos[] = { 200, 32 },
			hammerImagePos[] = { 192, 35 };

	private Image backgroundImage, hammerImage, hand, powerBar;

	private Sprite closeSprite, openSprite, effectSprite, pressEffect, keySprite,
			headSprite, bombSprite, danceSprite;

	private byte numWrongClick = 0;

	private int finalPhaseTicks = 0;

	/**
	 * Per-cell frame counter that paintCell resets on each state change.
	 */
	private int[] sidx = { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			noteOffset, effectOffset, pressOffset, keyPosition,
			meterPosition, scoreOffset;

	/**
	 * Cell keys hold -1 for a free slot, which lets getKey hand the digit out again.
	 */
	private byte[] cellStates = { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			cellItems = { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			cellKeys = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/**
	 * Ticks to wait after a spawn, by level.
	 */
	private final byte key_delay[] = { 15, 10, 5, 5, 5 };

	/**
	 * Item pools per level: 0..8 plain, 9..16 keyed, 18 bomb; level 1 spawns a bomb on 2 of 11
	 * picks.
	 */
	private final byte[][] levels = { { 0, 1, 2, 3, 4, 5, 6, 7, 8 },
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 18, 18 },
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 18, 18 },
			{ 9, 10, 11, 12, 13, 14, 15, 16, 16 },
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 18, 18, 9, 10, 11, 12, 13, 14, 15,16, 16 } };

	private final int[] scoreTargets = { 200, 250, 300, 350, 400 };

	private int[][] closePositions, positions, fallOff;

	private byte maxActive = 0, activeCells = 0;
	private int delayTick = 0, defVibrating = 500;
	private Random random = new Random();
	private boolean playActive;
	private boolean keyUp = true;

	/**
	 * powerLevel moves in steps of 4 up and 1 down between 0 and 100, which fits in a byte;
	 * maxCellsAtOnce caps the doubled limit.
	 */
	private byte powerLevel = 100, maxPowerLevel = 100, maxCellsAtOnce = 7, powerStep = 4,
			powerDrainStep = 1;

	/**
	 * Round length in seconds per level; startRound and checkFinalPhase multiply it by 1000.
	 */
	private final byte round_time[] = { 40, 50, 60, 70, 80 };

	private int hammerAnimTick = 0;

	private int tick = 0;

	private boolean finalPhase = false;

	private String[] effects = { "/click1.wav", "/false.wav",  "/true.wav" };
}
