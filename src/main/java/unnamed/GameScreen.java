/*
 * Runs one level-based timed game screen as a numbered state machine. The states are intro popups
 * (0, 1), hint boxes (4, 5), play (2), win (6), loss (7), result (8), between levels (3), pause
 * confirmation (17) and trial end (18). Subclasses supply prepareResources, onReady,
 * evaluateResult, tick and paintExtra. update() calls tick or evaluateResult depending on state.
 * setState loads popup text from the midlet's string table and drives the sound, the timer and
 * saved progress. Select-key presses advance the popups and soft keys pause or resume play. The
 * screen also paints a score box and an animated clock whose digits come from a sprite font.
 */
package unnamed;

import com.al.startv.StarTVMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class GameScreen extends GameHost implements ProgressSource {

	private String hintText;

	private String hintTextAlt;

	private String extraText = "";

	private String winText = "";

	private String loseText = "";

	private String winTextAlt = "";

	private String loseTextAlt = "";

	private String suffixText = "";

	private String title;

	private String message;

	private String displayText;

	private String[] lines;

	/**
	 * Current screen state. update(), paint(), onKeyPressed() and setState() each branch on it,
	 * and it should change only through setState so the side effects of each state run.
	 */
	public int state;

	public int score;

	/**
	 * Copied from score on entry and on entering state 3.
	 */
	public int displayedScore;

	/**
	 * Last value from evaluateResult(): 0 while play continues, 1 for a win, -1 or -2 for a loss.
	 * getResultText() and state 8 read it.
	 */
	private int result = 0;

	public boolean paused = false;

	public GameTimer timer;

	private TextRenderer textRenderer;

	private PopupManager vibrator;

	private boolean timerStarted = false;

	/**
	 * Time of the last entry into state 3, 4, 5 or 6, used for the 1000 ms and 2000 ms delays.
	 */
	private long stateTime;

	public int level;

	/**
	 * Number of levels in the run; winning when level reaches this value ends the game.
	 */
	public int maxLevel = 1;

	private boolean useAltText;

	/**
	 * Static, so the flag is shared by every screen instance and survives screen changes until it
	 * is cleared.
	 */
	public static boolean trialMode = false;

	/**
	 * Top-left corner of the clock image, set by loadClockImages().
	 */
	public int[] clockPos = new int[2];

	public int timeTextOffset = 18;

	/**
	 * frameCounter, frameLimit, loopCount and loopLimit pace the clock animation in paintClock().
	 */
	private int frameCounter = 0;

	private int frameLimit = 20;

	private int loopCount = 0;

	private int loopLimit = 2;

	public Image clockImage;

	private Sprite clockSprite;

	private Sprite fontSprite;

	private int boxX;

	private int boxY;

	/**
	 * Name of the loaded background track. While it is null, pauseSound, resumeSound and
	 * releaseSound do nothing.
	 */
	private String pendingSound = null;

	public String[] musicFiles;

	private int progress = 0;

	private int clockMargin = 12;

	private int charSpacing = 0;

	public GameScreen(String name, int maxLevel) {
		super(name);
		// The text renderer is the shared instance owned by MainScreen.
		textRenderer = MainScreen.getTextRenderer();
		this.maxLevel = maxLevel;
	}

	public void onEnter() {
		// A trial run or the first level starts at zero; later levels continue the score stored in
		// the midlet.
		if (trialMode || level == 0) {
			score = 0;
		} else {
			score = ((StarTVMIDlet) owner.midlet).currentScore;
		}
		displayedScore = score;
		// playCurrentMusic() picks from this list by level modulo its length, so a sixth track
		// exists only for runs of six or more levels.
		if (maxLevel < 6) {
			musicFiles = (new String[] { "/BTC_background_1.mid", "/BTC_background_2.mid", "/BTC_background_3.mid",
					"/BTC_background_4.mid", "/BTC_background_5.mid" });
		} else {
			musicFiles = (new String[] { "/BTC_background_1.mid", "/BTC_background_2.mid", "/BTC_background_3.mid",
					"/BTC_background_4.mid", "/BTC_background_5.mid", "/BTC_background_6.mid" });
		}
		// setState(0) runs before the clock images and hint strings load, so prepareResources()
		// and the first popup cannot rely on them.
		setState(0);
		((MainScreen) owner).setSideLabels(null, null);
		loadClockImages();
		// Places the 58-pixel score box so its right edge sits one pixel inside the screen width.
		boxX = getWidth() - 59;
		boxY = 1;
		vibrator = MainScreen.getVibrator();
		StringTable stringTable = owner.midlet.stringTable;
		try {
			// Strings are loaded, looked up and then cleared. If any step throws, the hint texts
			// stay null.
			stringTable.loadStrings("");
			hintText = stringTable.lookup("G[3]");
			hintTextAlt = stringTable.lookup("G[4]");
			stringTable.clear();
		} catch (Exception exception) {
		}
	}

	public abstract void prepareResources();

	/**
	 * clock2.png holds three animation frames side by side and clock_fonts.png holds eleven
	 * glyphs: digits 0 to 9 and then the colon. The clock is centred horizontally with its bottom
	 * on the available height. If loading fails, every image not yet created stays null.
	 */
	private void loadClockImages() {
		try {
			clockImage = Image.createImage("/clock.png");
			Image image = Image.createImage("/clock2.png");
			clockSprite = new Sprite(image, image.getWidth() / 3, image.getHeight());
			image = Image.createImage("/clock_fonts.png");
			fontSprite = new Sprite(image, image.getWidth() / 11, image.getHeight());
			clockPos[0] = getWidth() / 2 - clockImage.getWidth() / 2;
			clockPos[1] = getAvailableHeight() - clockImage.getHeight();
		} catch (Exception e) {
			return;
		}
	}

	public final void playCurrentMusic() {
		// With five tracks, level 7 plays index 7 % 5 = 2.
		playSound(musicFiles[level % musicFiles.length]);
	}

	/**
	 * Drops images and sound; clockPos becomes null, so painting the clock after exit would throw.
	 */
	public void onExit() {
		musicFiles = null;
		clockImage = null;
		clockSprite = null;
		fontSprite = null;
		lines = null;
		clockPos = null;
		releaseSound();
	}

	public final void setDisplayText(String title, String message) {
		displayText = title;
		// Replaces occurrences of MainScreen.gameName with line breaks, then wraps to the popup
		// width; the scroll position is reset so the new text shows from its top.
		lines = textRenderer.wrap(MainScreen.replaceAll(message, MainScreen.gameName, "\n"), PopupList.listSize[0]);
		PopupList.resetList();
	}

	public final void refreshText() throws IllegalStateException {
		// Only the play, win and loss states may ask for result text; any other state throws.
		if (state != 2 && state != 6 && state != 7) {
			throw new IllegalStateException();
		}
		if (!useAltText) {
			lines = textRenderer.wrap(MainScreen.replaceAll(getResultText(), MainScreen.gameName, "\n"),
					PopupList.listSize[0]);
		} else {
			lines = textRenderer
					.wrap(MainScreen.replaceAll(getResultTextAlt(), MainScreen.gameName, "\n"), PopupList.listSize[0]);
		}
		// Entering state 8 with result 1 ends the game through finishGame(), and with a loss, -1 or
		// -2, it shows the lose popup.
		setState(8);
	}

	public final String getResultText() {
		if (result == 1) {
			return winText;
		} else {
			return loseText;
		}
	}

	public final String getResultTextAlt() {
		if (result == 1) {
			return winTextAlt;
		} else {
			return loseTextAlt;
		}
	}

	public final void addScore(int points) {
		// Negative point values can lower the score but never below zero.
		score += points;
		if (score < 0) {
			score = 0;
		}
	}

	public final void startTimer(long duration) {
		timerStarted = true;
		// The timer is only created here; it starts counting when state 2 is entered.
		timer = GameTimer.create(duration);
	}

	public final void setTrialMode(int mode) {
		// Any nonzero mode turns trial mode on.
		if (mode == 0) {
			trialMode = false;
		} else {
			trialMode = true;
		}
	}

	public final void setTexts(String header, String description, String winMessage, String loseMessage,
			String roundMessage, String levelName) {
		title = header;
		message = description;
		winText = winMessage;
		loseText = loseMessage;
		extraText = roundMessage;
		suffixText = levelName;
	}

	public abstract void onReady();

	public abstract int evaluateResult();

	/**
	 * A trial run simply returns to the main menu. A full run clears the saved level and score,
	 * unlocks the last level and saves. It then opens the nickname page if the score beats any
	 * stored score, otherwise the high score table. For example, with stored scores {500, 300,
	 * 100} and a score of 200, 100 < 200 opens NickName.
	 */
	public final void finishGame() {
		releaseSound();
		((MainScreen) owner).sessionEnded = true;
		if (trialMode) {
			trialMode = false;
			((MainScreen) owner).openScreen(new PageRequest(1, "MainMenu", Integer.toString(0).getBytes(), null), this,
					owner);
			return;
		}
		((StarTVMIDlet) owner.midlet).level = -1;
		((StarTVMIDlet) owner.midlet).currentScore = 0;
		((StarTVMIDlet) owner.midlet).unlockLevel(level - 1);
		((StarTVMIDlet) owner.midlet).saveProgress(true);
		int scores[] = ((StarTVMIDlet) owner.midlet).scores;
		for (int i = 0; i < scores.length; i++) {
			if (scores[i] < score) {
				((MainScreen) owner).openScreen(
						new PageRequest(1, "NickName", Integer.toString(score).getBytes(), null), this, owner);
				return;
			}
		}
		((MainScreen) owner).openScreen(new PageRequest(1, "HighScore", Integer.toString(0).getBytes(), null), this,
				owner);
	}

	/**
	 * In state 6 the subclass keeps ticking for 2000 ms. After that a trial or final-level win
	 * waits for a key press, and any other win moves to state 3. State 5 hands over to play after
	 * 1000 ms.
	 */
	public final void update() {
		if (state == 6) {
			if (System.currentTimeMillis() - stateTime <= 2000L) {
				tick();
				return;
			}
			if (trialMode || level >= maxLevel) {
				return;
			}
			setState(3);
		} else if (state == 4) {
			tick();
			return;
		} else if (state == 5) {
			if (System.currentTimeMillis() - stateTime > 1000L) {
				setState(2);
			}
			tick();
			return;
		} else if (state == 2) {
			checkResult();
			return;
		}
	}

	public abstract void tick();

	/**
	 * Maps the evaluation to the next state: 0 keeps playing, 1 goes to state 6, and -1 or -2 go
	 * to state 7.
	 */
	private void checkResult() {
		if (state == 2) {
			result = evaluateResult();
			if (result == 0) {
				tick();
				return;
			}
			if (result == -2) {
				setState(7);
				return;
			}
			if (result == 1) {
				setState(6);
				return;
			}
			if (result == -1) {
				setState(7);
				return;
			}
		}
	}

	/**
	 * Every state except 2 mutes the music and clears the side labels. Only 3, 4, 5 and 6 restart
	 * stateTime, which the timed transitions in update() and the key handling of state 8 read.
	 */
	public final void setState(int newState) {
		state = newState;
		if (newState != 2) {
			pauseSound();
			((MainScreen) owner).setSideLabels(null, null);
		} else {
			((MainScreen) owner).setSideLabels(MainScreen.menuLabel, null);
		}
		if (newState == 3 || newState == 4 || newState == 5 || newState == 6) {
			stateTime = System.currentTimeMillis();
		}
		if (newState == 2) {
			// The timer runs only after startTimer() has created it.
			if (timerStarted) {
				timer.start();
			}
		} else {
			String s = null;
			String s1 = null;
			StringTable stringTable;
			if (newState == 0) {
				// Each level after the first is saved as a checkpoint when its intro opens, unless
				// this is a trial run.
				if (!trialMode && level > 0) {
					((StarTVMIDlet) owner.midlet).level = level;
					((StarTVMIDlet) owner.midlet).unlockLevel(level - 1);
					((StarTVMIDlet) owner.midlet).currentScore = score;
					((StarTVMIDlet) owner.midlet).saveProgress(true);
				}
				prepareResources();
				stringTable = owner.midlet.stringTable;
				try {
					stringTable.loadStrings("");
					s = stringTable.lookup("G[1]");
					stringTable.clear();
				} catch (Exception e) {
				}
				// The intro title is the looked-up string, " - " and suffixText; the body is the
				// title text from setTexts().
				setDisplayText((new StringBuffer()).append(s).append(" - ").append(suffixText).toString(), title);
			} else if (newState == 1) {
				stringTable = owner.midlet.stringTable;
				try {
					stringTable.loadStrings("");
					s = stringTable.lookup("G[2]");
					stringTable.clear();
				} catch (Exception e) {
				}
				setDisplayText(s, message);
			} else if (newState == 6) {
				if (!trialMode) {
					// The level count advances on a win before the final-level check, so winning
					// level maxLevel - 1 reaches maxLevel here.
					level++;
				}
				if (level == maxLevel || trialMode) {
					prepareResources();
					stringTable = owner.midlet.stringTable;
					try {
						stringTable.loadStrings("");
						s = stringTable.lookup("G[7]");
						stringTable.clear();
					} catch (Exception e) {
					}
					setDisplayText(s, winText);
				}
				pauseSound();
			} else if (newState == 7) {
				pauseSound();
				// refreshText() switches straight on to state 8, so state 7 lasts only for this
				// call.
				refreshText();
			} else if (newState == 3 && level > 0) {
				prepareResources();
				stringTable = owner.midlet.stringTable;
				try {
					stringTable.loadStrings("");
					s = stringTable.lookup("G[7]");
					stringTable.clear();
				} catch (Exception e) {
				}
				setDisplayText(s, extraText);
				displayedScore = score;
				releaseSound();
				onReady();
			} else if (newState == 5) {
				resumeSound();
			} else if (newState == 11) {
				((MainScreen) owner).setSideLabels(null, null);
			} else if (newState == 8) {
				// A loss shows loseText and waits for a key; a win ends the game at once.
				if (result < 0) {
					prepareResources();
					stringTable = owner.midlet.stringTable;
					try {
						stringTable.loadStrings("");
						s = stringTable.lookup("G[7]");
						stringTable.clear();
					} catch (Exception e) {
					}
					setDisplayText(s, loseText);
				} else if (result == 1) {
					finishGame();
				}
			} else if (newState == 17) {
				stringTable = owner.midlet.stringTable;
				try {
					stringTable.loadStrings("");
					s = stringTable.lookup("G[5]");
					s1 = stringTable.lookup("G[6]");
					stringTable.clear();
				} catch (Exception e) {
				}
				// The pause confirmation uses G[6] as its title and G[5] as its body, with yes and
				// no soft labels.
				setDisplayText(s1, s);
				((MainScreen) owner).setSideLabels(MainScreen.yesLabel, MainScreen.noLabel);
			} else if (newState == 18) {
				((StarTVMIDlet) ((BaseCanvas) owner).midlet).trialOver = true;
				((StarTVMIDlet) ((BaseCanvas) owner).midlet).saveTrial();
				((MainScreen) owner).openScreen(new PageRequest(1, "Billing", null, null), this, owner);
			}
		}
	}

	public final void paint(Graphics g) {
		// The subclass paints first so the popups and hint boxes drawn below sit on top of the
		// game.
		paintExtra(g);
		if (state == 0 || state == 11 || state == 1) {
			PopupList.drawMessage(g, displayText);
			PopupList.drawList(g, lines);
		} else if (state == 8) {
			if (result < 0) {
				PopupList.drawMessage(g, displayText);
				PopupList.drawList(g, lines);
			}
		} else if (state == 6) {
			// The final win popup appears only after the 2000 ms celebration and only at the last
			// level or in trial mode.
			if (System.currentTimeMillis() - stateTime > 2000L && (trialMode || level == maxLevel)) {
				PopupList.drawMessage(g, displayText);
				PopupList.drawList(g, lines);
			}
		} else if (state == 3) {
			PopupList.drawMessage(g, displayText);
			PopupList.drawList(g, lines);
		} else if (state == 4) {
			g.setColor(PopupList.listColors[0]);
			// The outer rounded rectangle is 2 pixels larger on each side than the inner one,
			// which leaves a border in the first list colour. Both are centred on the width of
			// hintText.
			g.fillRoundRect(getWidth() / 2 - textRenderer.getStringWidth(hintText) / 2 - PopupList.textOffset - 2,
					getAvailableHeight() / 2 - textRenderer.getHeight() / 2 - PopupList.edgeWidth - 2,
					textRenderer.getStringWidth(hintText) + (PopupList.textOffset + 2) * 2,
					textRenderer.getHeight() + (PopupList.edgeWidth + 2) * 2, 5, 5);
			g.setColor(PopupList.listColors[1]);
			g.fillRoundRect(getWidth() / 2 - textRenderer.getStringWidth(hintText) / 2 - PopupList.textOffset,
					getAvailableHeight() / 2 - textRenderer.getHeight() / 2 - PopupList.edgeWidth,
					textRenderer.getStringWidth(hintText) + PopupList.textOffset * 2,
					textRenderer.getHeight() + PopupList.edgeWidth * 2, 5, 5);
			textRenderer.drawText(g, hintText, (getWidth() - textRenderer.getStringWidth(hintText)) / 2,
					getAvailableHeight() / 2 - textRenderer.getHeight() / 2, 20);
		} else if (state == 5) {
			// the box is sized to hintText, the text drawn is hintTextAlt
			g.setColor(PopupList.listColors[0]);
			g.fillRoundRect(getWidth() / 2 - textRenderer.getStringWidth(hintText) / 2 - PopupList.textOffset - 2,
					getAvailableHeight() / 2 - textRenderer.getHeight() / 2 - PopupList.edgeWidth - 2,
					textRenderer.getStringWidth(hintText) + (PopupList.textOffset + 2) * 2,
					textRenderer.getHeight() + (PopupList.edgeWidth + 2) * 2, 5, 5);
			g.setColor(PopupList.listColors[1]);
			g.fillRoundRect(getWidth() / 2 - textRenderer.getStringWidth(hintText) / 2 - PopupList.textOffset,
					getAvailableHeight() / 2 - textRenderer.getHeight() / 2 - PopupList.edgeWidth,
					textRenderer.getStringWidth(hintText) + PopupList.textOffset * 2,
					textRenderer.getHeight() + PopupList.edgeWidth * 2, 5, 5);
			textRenderer.drawText(g, hintTextAlt, (getWidth() - textRenderer.getStringWidth(hintTextAlt)) / 2,
					getAvailableHeight() / 2 - textRenderer.getHeight() / 2, 20);
		} else if (state == 17) {
			PopupList.drawMessage(g, displayText);
			PopupList.drawList(g, lines);
		}
	}

	public abstract void paintExtra(Graphics graphics);

	public final void paintScore(Graphics g) {
		g.setColor(0);
		// A black box 60 by 18 pixels frames a 58 by 16 coloured box one pixel inside it. The
		// score digits are centred at the box's middle, 29 and 8 pixels in.
		g.fillRoundRect(boxX - 1, boxY - 1, 60, 18, 3, 3);
		g.setColor(-3392918);
		g.fillRoundRect(boxX, boxY, 58, 16, 3, 3);
		drawDigits(g, String.valueOf(score), boxX + 29, boxY + 8);
	}

	/**
	 * The animation idles for frameLimit paints, then advances one frame per paint. Each wrap back
	 * to frame 0 counts a loop, and after loopLimit loops the counters reset. With three frames
	 * and the defaults, that is 20 idle paints followed by 6 advancing paints.
	 */
	public final void paintClock(Graphics g, boolean paintTime) {
		g.drawImage(clockImage, clockPos[0], clockPos[1], 20);
		if (frameCounter == frameLimit) {
			clockSprite.nextFrame();
			if (clockSprite.getFrame() == 0) {
				loopCount++;
				if (loopCount == loopLimit) {
					loopCount = 0;
					frameCounter = 0;
				}
			}
		} else {
			frameCounter++;
		}
		clockSprite.setTransform(Sprite.TRANS_NONE);
		// The left sprite overlaps the clock by clockMargin pixels and sits 8 pixels above its
		// vertical centre.
		clockSprite.setPosition(clockPos[0] - clockSprite.getWidth() + clockMargin,
				clockPos[1] + clockImage.getHeight() / 2 - clockSprite.getHeight() / 2 - 8);
		clockSprite.paint(g);
		// The same frames are drawn mirrored on the right side of the clock.
		clockSprite.setTransform(Sprite.TRANS_MIRROR);
		clockSprite.setPosition(clockPos[0] + clockImage.getWidth() - clockMargin,
				clockPos[1] + clockImage.getHeight() / 2 - clockSprite.getHeight() / 2 - 8);
		clockSprite.paint(g);
		if (paintTime) {
			paintTime(g);
		}
	}

	// Draws the timer value as mm:ss on the clock
	private void paintTime(Graphics g) {
		// Time is shown only while playing or on the pause confirmation.
		if (state != 2 && state != 17) {
			return;
		}
		String s;
		int seconds;
		// Minutes and seconds are zero-padded to two digits, and more minutes simply widen the
		// text. For example, 754000 ms gives 754 s and "12:34", and 65000 ms gives "01:05".
		if ((seconds = (int) timer.getRemaining() / 1000) / 60 > 9) {
			if (seconds % 60 > 9) {
				s = (new StringBuffer()).append(seconds / 60).append(":").append(seconds % 60).toString();
			} else {
				s = (new StringBuffer()).append(seconds / 60).append(":").append("0").append(seconds % 60).toString();
			}
		} else if (seconds % 60 > 9) {
			s = (new StringBuffer()).append("0").append(seconds / 60).append(":").append(seconds % 60).toString();
		} else {
			s = (new StringBuffer()).append("0").append(seconds / 60).append(":").append("0").append(seconds % 60)
					.toString();
		}
		drawDigits(g, s, clockPos[0] + clockImage.getWidth() / 2, clockPos[1] + timeTextOffset);
	}

	/**
	 * Characters other than digits and the colon keep the previous glyph. With glyph width w,
	 * length n and spacing 0, the glyphs step by w + w/2 starting at x - w*n/2 - (w/2)*n/2. For w
	 * = 10 and n = 5 that is x - 37 with a step of 15, which centres the 70-pixel run near x.
	 */
	public final void drawDigits(Graphics g, String digitString, int x, int y) {
		for (int i = 0; i < digitString.length(); i++) {
			String ch = digitString.substring(i, i + 1);
			if (ch.equals("0")) {
				fontSprite.setFrame(0);
			} else if (ch.equals("1")) {
				fontSprite.setFrame(1);
			} else if (ch.equals("2")) {
				fontSprite.setFrame(2);
			} else if (ch.equals("3")) {
				fontSprite.setFrame(3);
			} else if (ch.equals("4")) {
				fontSprite.setFrame(4);
			} else if (ch.equals("5")) {
				fontSprite.setFrame(5);
			} else if (ch.equals("6")) {
				fontSprite.setFrame(6);
			} else if (ch.equals("7")) {
				fontSprite.setFrame(7);
			} else if (ch.equals("8")) {
				fontSprite.setFrame(8);
			} else if (ch.equals("9")) {
				fontSprite.setFrame(9);
			} else if (ch.equals(":")) {
				fontSprite.setFrame(10);
			}
			fontSprite.setPosition(x - (fontSprite.getWidth() - charSpacing) * digitString.length() / 2
					- (fontSprite.getWidth() / 2) * digitString.length() / 2
					+ (fontSprite.getWidth() + fontSprite.getWidth() / 2 - charSpacing) * i,
					y - fontSprite.getHeight() / 2);
			fontSprite.paint(g);
		}
	}

	public final boolean isBlocked() {
		return false;
	}

	public final void setProgress(int progress) {
		// The progress value is stored and the caller's thread then sleeps 100 ms. An interruption
		// ends the wait early and is ignored.
		this.progress = progress;
		try {
			Thread.sleep(100L);
		} catch (Exception e) {
			return;
		}
	}

	public final int getProgress() {
		return progress;
	}

	/**
	 * A false argument pauses the timer; a true argument resumes it only during play.
	 */
	public final void onShow(boolean prev) {
		super.onShow(prev);
		if (timer != null) {
			if (!prev) {
				timer.pause();
			} else if (state == 2) {
				timer.resume();
			}
		}
	}

	/**
	 * Same rule as onShow, with the background track paused or resumed along with the timer.
	 */
	public final void onHide(boolean next) {
		super.onHide(next);
		if (timer != null) {
			if (!next) {
				timer.pause();
				pauseSound();
			} else if (state == 2) {
				timer.resume();
				resumeSound();
			}
		}
	}

	public final void playSound(String name) {
		// Any previous track is stopped and released first. The new name is recorded only when
		// sound is on, so with sound off the other sound methods stay inactive.
		if (pendingSound != null) {
			pauseSound();
			releaseSound();
		}
		if (((StarTVMIDlet) owner.midlet).soundOn) {
			pendingSound = name;
			((MainScreen) owner).loadSound(pendingSound);
		}
	}

	public final void loadEffect(String path) {
		// Loads an effect without recording it, so the track-based methods do not touch it.
		if (((StarTVMIDlet) owner.midlet).soundOn) {
			((MainScreen) owner).loadSound(path);
		}
	}

	public final void resumeSound() {
		if (pendingSound != null) {
			((MainScreen) owner).startSound(pendingSound, -1);
		}
	}

	public final void playEffect(String path) {
		// Stops the last sound before playing the effect once.
		if (((StarTVMIDlet) owner.midlet).soundOn) {
			stopSound();
			((MainScreen) owner).startSoundOnce(path);
		}
	}

	public final void pauseSound() {
		if (pendingSound != null) {
			((MainScreen) owner).stopSounds();
		}
	}

	public final void stopSound() {
		if (((StarTVMIDlet) owner.midlet).soundOn) {
			// Failures while stopping are ignored.
			try {
				((MainScreen) owner).stopLastSound();
			} catch (Exception e) {
				return;
			}
		}
	}

	public final void releaseSound() {
		if (pendingSound != null) {
			((MainScreen) owner).closeSounds();
			// Clearing the name makes later pause and resume calls do nothing until playSound
			// records a new track.
			pendingSound = null;
		}
	}

	public void onPause() {
		// Leaving play opens the pause confirmation; the timer and music stop either way.
		if (state == 2) {
			setState(17);
		}
		if (timer != null) {
			timer.pause();
		}
		pauseSound();
	}

	public void resetPaused() {
		if (paused) {
			paused = false;
		}
	}

	private void handleResume() {
		resetPaused();
		// After resetPaused() this test always passes. Because state is 17 here, the resume branch
		// is skipped and the timer restarts through setState(2) instead.
		if (!paused) {
			if (state == 2 && timer != null) {
				timer.resume();
			}
			resumeSound();
			((MainScreen) owner).setSideLabels(MainScreen.menuLabel, null);
			setState(2);
		}
	}

	public final void vibrate(int duration) {
		if (((StarTVMIDlet) owner.midlet).vibrationOn) {
			vibrator.vibrate(duration);
		}
	}

	public final void onEvent(int keyCode, String label) {
		// Key -6 pauses during play and, on the pause confirmation, leaves for the main menu while
		// remembering the level. Key -7 on the confirmation resumes play.
		if (keyCode == -6) {
			if (state == 2) {
				onPause();
			} else if (state == 17) {
				MainMenuScreen.selectedLevel = level;
				((MainScreen) owner).openScreen(new PageRequest(1, "MainMenu", Integer.toString(0).getBytes(), null),
						this, owner);
			}
		} else if (keyCode == -7 && state == 17) {
			handleResume();
		}
	}

	public void onKeyPressed(int keyCode, long when) {
		// States 18 to 20 accept keys here, but only scrolling has an effect in them.
		if (state == 0 || state == 11 || state == 1 || state == 3 || state == 6 || state == 4 || state == 8
				|| state == 18 || state == 19 || state == 20) {
			switch (keyCode) {
			case -5:
				// The select key walks the intro: 0 to 1 to 4, then to 5 and play after 1000 ms.
				// State 3 goes back to 0 for the next level and 11 returns to play.
				if (state == 0) {
					setState(1);
				} else if (state == 1) {
					((MainScreen) owner).setSideLabels(MainScreen.menuLabel, null);
					setState(4);
				} else if (state == 11) {
					((MainScreen) owner).setSideLabels(MainScreen.menuLabel, null);
					setState(2);
					resumeSound();
				} else if (state == 3) {
					setState(0);
				} else if (state == 6) {
					if (trialMode) {
						trialMode = false;
						((MainScreen) owner).sessionEnded = true;
						((MainScreen) owner).openScreen(
								new PageRequest(1, "MainMenu", Integer.toString(0).getBytes(), null), this, owner);
					} else if (level == maxLevel) {
						// A final-level win goes to state 8 through refreshText(), which then
						// calls finishGame().
						refreshText();
					}
				} else if (state == 4) {
					// Play continues when activated or while the level is below the value from
					// ActivationScreen.getState(); otherwise the trial ends in state 18.
					if (ActivationScreen.isActivated() || level < ActivationScreen.getState()) {
						setState(5);
					} else {
						setState(18);
					}
				} else if (state == 8) {
					if (result < 0) {
						// stateTime is reset only when entering states 3, 4, 5 or 6, so in state 8 it
						// is a stale value and this test passes once that entry is more than 200
						// ms in the past.
						if ((stateTime - System.currentTimeMillis() + 200L) < 0L) {
							finishGame();
						}
					}
				}
				break;

			case -2:
				// -2 scrolls the popup text down one row and -1 scrolls it up.
				PopupList.scrollRows(1);
				break;

			case -1:
				PopupList.scrollRows(-1);
				break;
			}
		}
	}
}
