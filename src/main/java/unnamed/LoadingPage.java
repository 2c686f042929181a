/*
 * Draws the loading screen: the menu background, a frame image drawn plainly and then mirrored
 * beside it, and a bar of up to six segments. The segments follow the percentage from
 * progressSource, which openScreen sets when it opens a page. paint polls it each frame and drops
 * it once it reports 100 or, for a GameHost source, its state goes above 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LoadingPage extends GameHost {
	public ProgressSource progressSource;
	private int progress;
	private int[] framePosition;
	private Sprite frameSprite;
	private Image barImage;
	private int segmentCount;
	private int tickCount;
	private final MainScreen screen;

	LoadingPage(MainScreen screen) {
		super("Loading");
		this.screen = screen;
		framePosition = new int[2];
		segmentCount = 6;
		tickCount = 0;
		progress = 0;

		try {
			barImage = Image.createImage("/loading_03.png");
			Image image = Image.createImage("/loading_02.png");
			frameSprite = new Sprite(image, image.getWidth(), image.getHeight());
		} catch (Exception e) {
		}

		System.gc();
	}

	public final void update() {
		// Garbage collection runs every tenth tick, or on any tick with under 10,000 bytes free.
		if (tickCount % 10 == 0 || Runtime.getRuntime().freeMemory() / 1000L < 10L) {
			System.gc();
		}
		if (tickCount == 99) {
			tickCount = 0;
			return;
		} else {
			tickCount++;
			return;
		}
	}

	public final void paint(Graphics graphics) {
		if (framePosition[0] == 0) {
			// Set on the first paint; x is half the canvas width minus one sprite width, so the
			// two halves together are centred.
			framePosition[0] = getWidth() / 2 - frameSprite.getWidth();
			framePosition[1] = getAvailableHeight() / 2 - frameSprite.getHeight() / 2;
		}
		if (progressSource != null) {
			progress = progressSource.getProgress();

			if (progress >= 100) {
				progressSource = null;
			} else if ((progressSource instanceof GameHost) && ((GameHost) progressSource).state > 3)
				progressSource = null;
		}

		screen.drawMenuBackground(graphics);

		if (frameSprite != null) {
			// left half as is, right half mirrored
			frameSprite.setTransform(Sprite.TRANS_NONE);
			frameSprite.setPosition(framePosition[0], framePosition[1]);
			frameSprite.paint(graphics);
			frameSprite.setTransform(Sprite.TRANS_MIRROR);
			frameSprite.setPosition(framePosition[0] + frameSprite.getWidth(), framePosition[1]);
			frameSprite.paint(graphics);
		}
		if (barImage != null) {
			// Each segment stands for 100/6 = 16 percent, so 50 gives 3 segments and 96 or more
			// gives all 6; anchor 6 is LEFT with VCENTER.
			for (int i = 0; i < progress / (100 / segmentCount); i++) {
				graphics.drawImage(barImage, getWidth() / 2 - frameSprite.getWidth() * 4 / 5 + i * barImage.getWidth(), framePosition[1] + frameSprite.getHeight() / 2, 6);
			}

		}
		// Once the source is dropped the full bar is drawn once, and the count then returns to 0
		// for the next use.
		if (progressSource == null)
			progress = 0;
	}
}
