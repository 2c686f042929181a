/*
 * Shows the five stored scores and player names as a scrollable list inside the popup frame.
 * onEnter reads both arrays from the owning MIDlet, wraps each numbered name to the text column
 * and totals the scroll range. It steps a progress value that the loading page polls through
 * getProgress. paint redraws the visible rows each frame from scrollOffset, and onKeyStates keeps
 * that offset between -maxScroll and 0.
 */
package unnamed;

import com.al.startv.StarTVMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HighScorePage extends GameHost implements ProgressSource {
	private TextRenderer textRenderer;
	private int loadProgress;
	private String[][] scoreLines;
	private String[] scoreTexts;
	private Sprite titleSprite;
	private int lineHeight;
	private int textWidth;
	private int scrollOffset = 0;
	private int listTop;
	private int drawY = 0;
	private int listBottom;
	private int maxScroll = 0;

	public HighScorePage(TextRenderer renderer) {
		super("HighScorePage");
		textRenderer = renderer;
	}

	public final void onEnter() {
		setProgress(0);
		scoreTexts = new String[5];
		int[] arrScores = ((StarTVMIDlet) super.owner.midlet).scores;
		String[] arrPlayerNames = ((StarTVMIDlet) super.owner.midlet).names;
		
		setProgress(20);

		// The name column is twice the popup width less 50 pixels of margin and seven digit
		// widths, which paint leaves for the right-aligned score.
		textWidth = PopupList.getPopupWidth() * 2 - 50 - textRenderer.getStringWidth("5") * 7;
		lineHeight = textRenderer.getHeight() + 3;
		// listTop and listBottom clip the list to the popup box centred in the available height;
		// listTop is one line plus 40 pixels below the popup top.
		listTop = getAvailableHeight() / 2 - PopupList.getPopupHeight() / 2 + 40 + lineHeight;
		listBottom = getAvailableHeight() / 2 + PopupList.getPopupHeight() / 2 - 45;

		setProgress(40);
		try {
			Image titleImage = Image.createImage("/menu_c.png");
			// Frames are half the image wide and a thirteenth high, giving 26 frames of which 22
			// is shown; a failed load leaves titleSprite null.
			titleSprite = new Sprite(titleImage, titleImage.getWidth() / 2, titleImage.getHeight() / 13);
			titleSprite.setFrame(22);
			titleSprite.setPosition(getWidth() / 2 - titleSprite.getWidth() / 2, getAvailableHeight() / 2 - PopupList.getPopupHeight() / 2 + 10);
		} catch (Exception e) {
		}

		setProgress(60);
		for (int i = 0; i < 5; i++) {
			scoreTexts[i] = Integer.toString(arrScores[i]);
		}
		scoreLines = new String[5][];
		for (int i = 0; i < scoreLines.length; i++) {
			scoreLines[i] = textRenderer.wrap(new StringBuffer().append(i + 1).append(". ").append(arrPlayerNames[i]).toString(), textWidth);
			for (int j = 0; j < scoreLines[i].length; j++) {
				// Each wrapped line adds lineHeight to the scroll range, so lines of 1, 1, 2, 1, 1
				// at lineHeight 15 give 90.
				maxScroll += lineHeight;
			}
		}
		setProgress(80);
		((MainScreen) super.owner).setSideLabels(MainScreen.menuLabel, null);
		setProgress(100);
	}

	public final void update() {
	}

	public final void paint(Graphics graphics) {
		drawY = listTop;
		((MainScreen) super.owner).drawMenuBackground(graphics);
		PopupList.drawMessage(graphics, null);
		titleSprite.paint(graphics);

		for (int i = 0; i < scoreLines.length; i++) {
			// The score goes on the entry's first line, 25 pixels inside the popup edge, and only
			// when that line overlaps the list area.
			if (drawY + scrollOffset + textRenderer.getHeight() > listTop && drawY + scrollOffset < listBottom)
				textRenderer.drawText(graphics, scoreTexts[i], getWidth() / 2 + PopupList.getPopupWidth() - 25 - textRenderer.getStringWidth(scoreTexts[i]), drawY + scrollOffset, 20);
			for (int j = 0; j < scoreLines[i].length; j++) {
				if (drawY + scrollOffset + textRenderer.getHeight() > listTop) {
					if (drawY + scrollOffset >= listBottom) {
						// Rows only move downward, so once a line starts at or below listBottom no
						// later line can show.
						return;
					}
					textRenderer.drawText(graphics, scoreLines[i][j], getWidth() / 2 - PopupList.getPopupWidth() + 25, drawY + scrollOffset, 20);
				}
				drawY += lineHeight;
			}

			// The extra lineHeight leaves a blank gap after each entry.
			drawY += lineHeight;
		}
	}

	public final void onKeyStates(boolean[] keyPressed) {
		// Flag 12 moves the list toward its top by 10 pixels and flag 13 toward its end; 0 shows
		// the top.
		if (keyPressed[12]) {
			scrollOffset += 10;
			if (scrollOffset > 0) {
				scrollOffset = 0;
				return;
			}
		} else if (keyPressed[13]) {
			scrollOffset -= 10;
			if (scrollOffset < -maxScroll)
				scrollOffset = -maxScroll;
		}
	}

	public final void onEvent(int keyCode, String label) {
		// Key code -6 removes this page and opens the main menu with this page as source, so the
		// menu skips its intro.
		if (keyCode == -6) {
			super.owner.removePage(this.name);
			((MainScreen) super.owner).openScreen(new PageRequest(1, "MainMenu", Integer.toString(0).getBytes(), null), this, super.owner);
		}
	}

	public final void onExit() {
		textRenderer = null;
		if (scoreLines != null) {
			for (int i = 0; i < scoreLines.length; i++)
				scoreLines[i] = null;

			scoreLines = null;
		}
		if (scoreTexts != null) {
			for (int i = 0; i < scoreTexts.length; i++)
				scoreTexts[i] = null;

			scoreTexts = null;
		}
		titleSprite = null;
		System.gc();
	}

	private void setProgress(int percent) {
		// Each step sleeps 100 ms so the polling loading bar can show the intermediate value.
		loadProgress = percent;
		try {
			Thread.sleep(100L);
		} catch (Exception e) {
		}
	}

	public final int getProgress() {
		return loadProgress;
	}
}
