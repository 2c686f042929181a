/*
 * Runs the game canvas. It builds the shared text renderer, loading page, popup layout, sound
 * player and activation setup, and swaps pages by name. openScreen is the route between pages: it
 * removes the calling page, builds the requested one, points the loading page's progressSource at
 * it and shows it. update shows the loading page again while no other page is in states 3 to 5.
 * render draws the pages, then the soft-key buttons whose word frames setSideLabels picks from
 * sideLabels.
 */
package unnamed;

import com.al.startv.StarTVMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainScreen extends BaseCanvas {
	/**
	 * Static so pages reach it through getTextRenderer; each new MainScreen replaces it.
	 */
	private static TextRenderer textRenderer;
	private LoadingPage loadingPage;
	private SplashPage splashPage = null;
	private MainMenuScreen mainMenuPage = null;
	private GameScreen miniGamePage = null;
	private HighScorePage highScorePage = null;
	private NameEntryScreen nickNamePage = null;
	private ActivationScreen billingPage = null;
	/**
	 * The page that made the last openScreen call; the MainMenu branch tests its type.
	 */
	private GameHost currentPage;
	/**
	 * Set true when the main menu opens with no saved level (-1); opening the mini game sets it
	 * false.
	 */
	public boolean noSavedGame = false;
	/**
	 * While true, showNotify shows the name entry form instead of the canvas; NickName sets it and
	 * HighScore clears it.
	 */
	private boolean nickNamePending = false;
	public static PopupManager vibrator;
	public ToastView soundPlayer;
	public static int soundVolume = 100;
	public static int levelCount = 5;
	public static String version = "1.0";
	public boolean sessionEnded = false;
	private Image topBarImage;
	private Image menuBackgroundImage;
	private Sprite menuBackgroundSprite;
	private Sprite sideButtonSprite;
	private Sprite buttonWordSprite;
	/**
	 * -1 means no soft key word on that side; otherwise it is the buttonWordSprite frame for the
	 * label.
	 */
	private int leftWordIndex = -1;
	private int rightWordIndex = -1;
	public static String menuLabel = "Menu";
	public static String backLabel = "Back";
	public static String nextLabel = "Next";
	public static String yesLabel = "Yes";
	public static String noLabel = "No";
	public static String buyLabel = "Buy";
	public static String tryLabel = "Try";
	public static String exitLabel = "Exit";
	private String[] sideLabels;

	public static String musicBoxName = "musicBox";
	public static int maxRetries = 5;	
	public static String gameName;
	public static String gameKey;	
	public static String[] bannerLines;

	public MainScreen(GameMIDlet gameMidlet) {
		super(gameMidlet);
		// index in this array is the frame in /Button_word.png
		sideLabels = new String[]{menuLabel, backLabel, nextLabel, yesLabel, noLabel, tryLabel, buyLabel, exitLabel};
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();

		try {
			topBarImage = Image.createImage("/topbar.png");
			menuBackgroundImage = Image.createImage("/menubg.jpg");
			menuBackgroundSprite = new Sprite(menuBackgroundImage);
			// The background is painted once plainly at x 0 and once mirrored starting at
			// mid-screen.
			menuBackgroundSprite.setTransform(Sprite.TRANS_MIRROR);
			menuBackgroundSprite.setPosition(getWidth() / 2, 0);
			Image buttonImage;
			buttonImage = Image.createImage("/Button_240_176.png");
			sideButtonSprite = new Sprite(buttonImage, buttonImage.getWidth(), buttonImage.getHeight());
			buttonImage = Image.createImage("/Button_word.png");
			// Frames are half the image wide and a quarter high, so 2 by 4 gives the 8 frames
			// matching the eight sideLabels entries.
			buttonWordSprite = new Sprite(buttonImage, buttonImage.getWidth() / 2, buttonImage.getHeight() / 4);
		} catch (Exception e) {
		}

		// The renderer and PopupList must be ready before loadGameText, which wraps the banner
		// with this renderer to PopupList.listSize[0].
		textRenderer = new TextRenderer(super.midlet.stringTable);
		textRenderer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		loadingPage = new LoadingPage(this);
		addPage(loadingPage);
		super.backgroundColor = 0xFFA1CD;
		vibrator = new PopupManager(this);
		soundPlayer = new ToastView();
		PopupList.setScreenWidth(canvasWidth);
		PopupList.setScreenHeight(canvasHeight);
		PopupList.initPopup();
		loadGameText();
		System.out.println("[call Billing.start]");
		ActivationScreen.init(gameMidlet, this);
		System.gc();
	}

	public static final TextRenderer getTextRenderer() {
		return textRenderer;
	}

	public final void loadGameText() {
		StringTable stringTable = super.midlet.stringTable;
		try {
			// The key comes from a separate string set, cleared before the main set loads; the
			// finally block clears again so no set stays loaded.
			stringTable.loadStrings(new StringBuffer().append("-").append(musicBoxName).toString());
			gameKey = stringTable.lookup("G[1]");
			stringTable.clear();
			stringTable.loadStrings("");
			gameName = stringTable.lookup("G[0]");
			String activationPrompt = stringTable.lookup("G[13]");
			String bannerTemplate = stringTable.lookup("B[0]");			
			// Each occurrence of the game name becomes a line break and each xxx becomes the key;
			// an exception leaves the later fields unset.
			bannerTemplate = replaceAll(bannerTemplate, gameName, "\n");
			bannerTemplate = replaceAll(bannerTemplate, "xxx", gameKey);
			bannerLines = textRenderer.wrap(bannerTemplate, PopupList.listSize[0]);			
		} catch (Exception e) {
			
		} finally {
			stringTable.clear();
		}
	}

	public final void showInitialPage() {
		if (ActivationScreen.isActivated()) {
			// With no source page, a Billing request gives the new ActivationScreen Splash rather
			// than MainMenu.
			openScreen(new PageRequest(1, "Splash", null, null), null, this);
		} else {
			System.out.println("[dispatch billing event]");
			openScreen(new PageRequest(1, "Billing", null, null), null, this);
		}
	}

	public final void update() {
		super.update();

		// The loading page is shown whenever no other page is in states 3 to 5 and it is not
		// itself in state 4 or 5.
		if (isPageSafe() && loadingPage.state != 5 && loadingPage.state != 4) {
			showPage(loadingPage.name);
		}
	}

	public final void render(Graphics graphics) {
		super.render(graphics);
		// Labels are painted after the pages so they sit on top.
		drawSideLabels(graphics);
	}

	// false while any other listed page is in a state from 3 to 5
	private boolean isPageSafe() {
		String[][] pageList = getPageList();

		for (int i = 0; i < pageList.length; i++) {
			if (pageList[i][0] != null
					&& !pageList[i][0].equals(loadingPage.name)
					&& Integer.parseInt(pageList[i][1]) >= 3
					&& Integer.parseInt(pageList[i][1]) <= 5) {
				try {
					// The loading page is hidden only from state 4 or 5; errors from hidePage are
					// ignored.
					if (loadingPage.state == 5 || loadingPage.state == 4) {
						hidePage(loadingPage.name);
					}
				} catch (Exception e) {
				}
				return false;
			}
		}
		return true;
	}

	public final void drawTopBar(Graphics graphics) {
		graphics.drawImage(topBarImage, 0, 0, 20);
	}

	public final void drawMenuBackground(Graphics graphics) {
		graphics.drawImage(menuBackgroundImage, 0, 0, 20);
		menuBackgroundSprite.paint(graphics);
	}

	public static final PopupManager getVibrator() {
		return vibrator;
	}

	public final void stopSounds() {
		soundPlayer.stopAll();
	}

	public final void stopLastSound() {
		soundPlayer.stopLast();
	}

	public final void closeSounds() {
		soundPlayer.closeAll();
	}

	public final void loadSound(String path) {
		soundPlayer.load(path);
	}

	public final void startSound(String path, int loopCount) {
		soundPlayer.play(path, true, soundVolume, loopCount);
	}

	public final void startSoundOnce(String path) {
		soundPlayer.play(path, true, soundVolume, 1);
	}

	public final void setSideLabels(String leftLabel, String rightLabel) {
		// Old soft keys are cleared only if a word was showing; two nulls just clear them.
		if (leftWordIndex != -1 || rightWordIndex != -1)
			clearSoftKeys();

		leftWordIndex = -1;
		rightWordIndex = -1;
		if (leftLabel == null && rightLabel == null)
			return;
		setSoftKeys(leftLabel, rightLabel);
		// A label missing from sideLabels still becomes a soft key but keeps index -1, so no
		// button is drawn for it.
		for (int i = 0; i < sideLabels.length; i++) {
			if (leftLabel != null && leftLabel.equals(sideLabels[i]))
				leftWordIndex = i;
			if (rightLabel != null && rightLabel.equals(sideLabels[i]))
				rightWordIndex = i;
		}
	}

	public final void drawSideLabels(Graphics graphics) {
		if (leftWordIndex != -1) {
			drawSideButton(graphics, 'L');
			drawSideWord(graphics, 'L');
		}
		if (rightWordIndex != -1) {
			drawSideButton(graphics, 'R');
			drawSideWord(graphics, 'R');
		}
	}

	private void drawSideButton(Graphics graphics, char side) {
		if (side == 'L') {
			sideButtonSprite.setTransform(Sprite.TRANS_NONE);
			sideButtonSprite.setPosition(0, getHeight() - sideButtonSprite.getHeight());
			sideButtonSprite.paint(graphics);
		} else if (side == 'R') {
			sideButtonSprite.setTransform(Sprite.TRANS_MIRROR);
			sideButtonSprite.setPosition(getWidth() - sideButtonSprite.getWidth(), getHeight() - sideButtonSprite.getHeight());
			sideButtonSprite.paint(graphics);
		}
	}

	private void drawSideWord(Graphics graphics, char side) {
		if (side == 'L') {
			buttonWordSprite.setFrame(leftWordIndex);
			// The word is centred 20 pixels in from its screen edge, one pixel above the bottom;
			// the left button sits at x 0.
			buttonWordSprite.setPosition(sideButtonSprite.getX() + 20 - buttonWordSprite.getWidth() / 2, getHeight() - buttonWordSprite.getHeight() - 1);
		} else if (side == 'R') {
			buttonWordSprite.setFrame(rightWordIndex);
			buttonWordSprite.setPosition(getWidth() - 20 - buttonWordSprite.getWidth() / 2, getHeight() - buttonWordSprite.getHeight() - 1);
		}
		buttonWordSprite.paint(graphics);
	}

	public final void openScreen(PageRequest pageRequest, GameHost sourcePage, BaseCanvas canvas) {
		String oldPageName = null;
		// Recorded before the source page is removed, so the MainMenu branch can still test its
		// type.
		currentPage = sourcePage;
		setSideLabels(null, null);
		if (sourcePage != null) {
			oldPageName = sourcePage.name;
			// Every page reference is dropped, not only the source's, so just the page built below
			// is kept.
			removePage(sourcePage.name);
			splashPage = null;
			mainMenuPage = null;
			miniGamePage = null;
			highScorePage = null;
			nickNamePage = null;
			billingPage = null;
		}
		System.gc();

		if (pageRequest.name.equals("MiniGame")) {
			noSavedGame = false;
			// The request data is rewound before the first readInt and again after use.
			pageRequest.reset();
			int gameMode;
			int level;
			// Mode 0 plays the saved level, and level -1 (none saved) becomes level 0; any other
			// mode reads the level as a second int.
			if ((gameMode = pageRequest.readInt()) == 0) {
				if ((level = ((StarTVMIDlet) super.midlet).level) == -1)
					level = 0;
			} else {
				level = pageRequest.readInt();
			}
			// For example data 1 then 3 opens mode 1 at level 3, while mode 0 with saved level -1
			// opens level 0.
			miniGamePage = new MusicBoxScreen(level, gameMode);
			loadingPage.progressSource = miniGamePage;
			miniGamePage.setEnabled(true);
			miniGamePage.setVisible(true);
			addPage(miniGamePage);
			showPage(miniGamePage.name);
			pageRequest.reset();
			return;
		}

		if (pageRequest.name.equals("Splash")) {
			splashPage = new SplashPage();
			loadingPage.progressSource = splashPage;
			splashPage.setEnabled(true);
			splashPage.setVisible(true);
			addPage(splashPage);
			showPage(splashPage.name);
			return;
		}

		if (pageRequest.name.equals("MainMenu")) {
			if (((StarTVMIDlet) super.midlet).level == -1) {
				noSavedGame = true;
			} else {
				noSavedGame = false;
			}
			if (noSavedGame)
				mainMenuPage = new MainMenuScreen(true);
			else
				mainMenuPage = new MainMenuScreen(false);
			// Coming back from the high score list skips the menu intro.
			if (currentPage instanceof HighScorePage) {
				mainMenuPage.skipIntro();
			}
			mainMenuPage.setEnabled(true);
			mainMenuPage.setVisible(true);
			addPage(mainMenuPage);
			loadingPage.progressSource = mainMenuPage;
			showPage(mainMenuPage.name);
			return;
		}
		if (pageRequest.name.equals("NickName")) {
			// NickName adds no page; showNotify shows the new screen's form while nickNamePending
			// is set.
			int score = pageRequest.readInt();
			nickNamePage = new NameEntryScreen(this, super.midlet, score);
			synchronized (this) {
				nickNamePending = true;
			}
			return;
		}
		if (pageRequest.name.equals("HighScore")) {
			highScorePage = new HighScorePage(textRenderer);
			// Opening the scores ends any pending name entry.
			nickNamePending = false;
			loadingPage.progressSource = highScorePage;
			highScorePage.setEnabled(true);
			highScorePage.setVisible(true);
			addPage(highScorePage);
			showPage(highScorePage.name);
			return;
		}
		if (pageRequest.name.equals("Billing")) {
			// oldPageName is null only when no source page was given, as from showInitialPage.
			if (oldPageName == null) {
				billingPage = new ActivationScreen("Splash");
			} else {
				billingPage = new ActivationScreen("MainMenu");
			}
			loadingPage.progressSource = billingPage;
			billingPage.setEnabled(true);
			billingPage.setVisible(true);
			addPage(billingPage);
			showPage(billingPage.name);
			return;
		}
		// LogoutRequest ends the MIDlet; a name no branch matches opens nothing, though the source
		// page is already removed.
		if (pageRequest.name.equals("LogoutRequest")) {
			((StarTVMIDlet) super.midlet).notifyDestroyed();
			return;
		}
	}

	public final void hideNotify() {
		// While the mini game is blocked, hiding neither pauses it nor runs the base hideNotify.
		if (isMiniGameRunning())
			return;
		pauseMiniGame();
		super.hideNotify();
	}

	public final void showNotify() {
		if (!nickNamePending)
			super.showNotify();
		else {
			nickNamePage.showForm();
		}
	}

	public final void pauseMiniGame() {
		if (miniGamePage != null) {
			miniGamePage.paused = true;
			miniGamePage.onPause();
		}
	}
	public final boolean isMiniGameRunning() {
		if (miniGamePage != null && miniGamePage.isBlocked())
			return true;

		return false;
	}

	// replaces at most source.length() occurrences of target
	public static final String replaceAll(String source, String target, String replacement) {
		String result = source;
		int index = 0;
		// The update clause splices the replacement over the match the body found, so "a-b-c" with
		// - to + gives "a+b-c", then "a+b+c", then the search fails.
		for (int loopCount = 0; loopCount < source.length(); result = (new StringBuffer()).append(result.substring(0, index)).append(replacement).append(result.substring(index + target.length(), result.length())).toString(), loopCount++) {
			// Each search starts at index 0, so a replacement that contains target is matched
			// again on the next pass.
			if ((index = result.indexOf(target)) < 0) {
				break;
			}
		}

		return result;
	}
	
}
