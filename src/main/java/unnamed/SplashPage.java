/*
 * Splash page that loads its text and images in onEnter, reporting stages through getProgress, and
 * then runs a sequence on splashState. In state 0 it shows a wrapped message and waits for a
 * soft-key event that sets the sound choice. States 1 and 4 each show a banner until stateDelay
 * updates pass or a key is pressed. State 5 starts music when sound is on and blinks the logo. A
 * key press in state 5 opens MainMenu once, and onExit drops the images and closes the sounds.
 */
package unnamed;

import com.al.startv.StarTVMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash sequence driven by splashState: 0 waits for a key, 1 shows the first banner, 4 shows the
 * second on black, and 5 shows the blinking logo until a timeout opens MainMenu.
 */
public final class SplashPage extends GameHost implements ProgressSource
{
    private Image banner;
    private Image footer;
    private Image logo;
    private Image background;
    private String[] lines;

    /**
     * Counts 0 to 99 and wraps, only in state 5; drawSplash uses it for the blink.
     */
    private int frameCounter;
    /**
     * Padding in pixels above and below the footer inside its colored strip.
     */
    private int margin;

    /**
     * Set when MainMenu is requested, so later key presses do nothing.
     */
    private boolean navigated;
    private String musicPath;

    /**
     * Takes only the values 0, 1, 4 and 5.
     */
    private byte splashState;
    /**
     * Updates counted by advanceState since the last change of state; a change happens when it
     * equals stateDelay.
     */
    private int stateTicks;
    private int stateDelay;

    private TextRenderer lineWrapper;
    /**
     * Set to 20, 40, 60, 80 and 100 as onEnter reaches each stage.
     */
    private int progress;
    
    public SplashPage()
    {
        super("Splash");
        
        this.frameCounter = 0;
        this.margin = 5;
        this.navigated    = false;
        this.musicPath    = "/BTC_background_1.mid";
        this.splashState  = 0x00;
        this.stateTicks   = 0;
        this.stateDelay   = 40;
        this.progress     = 0;
        this.lineWrapper  = MainScreen.getTextRenderer();
    }

    public final void onEnter()
    {
        StringTable stringTable = super.owner.midlet.stringTable;
        
        // A failed string load is ignored, and the lookup still runs against the table. Only the
        // wrapped lines are kept after clear.
        try {
            stringTable.loadStrings("");
        } catch (Exception ex) {}
        lines = lineWrapper.wrap(stringTable.lookup("S[0]"), 
                PopupList.listSize[0]);
        stringTable.clear();
        
        setProgress(20);
        
        // All images load in one try: one failure skips the rest, the side labels and the later
        // progress stages.
        try {
            banner = Image.createImage("/banner1.png");
            setProgress(40);
            footer = Image.createImage("/Splash_02.png");
            setProgress(60);
            logo = Image.createImage("/Splash_03.png");
            background = Image.createImage("/gSplash.jpg");
            setProgress(80);
            
            MainScreen mainScreen = (MainScreen)super.owner;
            // These labels go with the sound choice that onEvent reads in state 0.
            mainScreen.setSideLabels(
                    MainScreen.yesLabel, MainScreen.noLabel);
            
            System.gc();

            setProgress(100);
        } catch (Exception e) {
        }
    }

    public final void update()
    {
        // State 0 just waits for onEvent, and update never changes it.
        switch (splashState) {
            case 0x00:
                // loading
                break;
            case 0x01: // shows first slide - no music loading
                advanceState();
                break;
            case 0x04:
                advanceState();
                break;
            case 0x05:
                if (frameCounter == 99) {
                    frameCounter = 0;
                } else {
                    frameCounter++;
                }
        }
    }

    public final void paint(Graphics graphics)
    {
        switch (splashState) {
            case 0x00:
                drawLoading(graphics);
                break;
            case 0x01:
                drawBanner1(graphics);
                break;
            case 0x04:
                drawColorSplash(graphics, 0x000000);
                break;
            case 0x05:
                drawSplash(graphics);
                break;
        }
    }

    private void advanceState()
    {
        // stateTicks is compared before it is incremented. From 0, state 1 moves on during its
        // 41st update; showBanner2's reset is followed by the increment to 1, so state 4 moves on
        // after 40 more.
        if (stateTicks == stateDelay) {
            if (splashState == 0x01) {
                showBanner2();
            } else if (splashState == 0x04) {
                beginMenuTransition();
            }
        }
        stateTicks++;
    }
    
    private void showBanner2()
    {
        stateTicks = 0;
        splashState = 0x04;

        // The first banner's reference is dropped and collected before the second is loaded, so
        // both images are never held together. If the load fails, banner stays null.
        banner = null;
        System.gc();
        
        try {
            banner = Image.createImage("/banner2.png");
        } catch (Exception ex) {}
    }

    private void beginMenuTransition()
    {
        stateTicks = 0;
        splashState = 0x05;

        // Music is loaded and started only when sound was chosen, which matches onExit closing
        // sounds only in that case.
        final boolean soundOn = 
            ((StarTVMIDlet)super.owner.midlet).soundOn;
        if (soundOn) {
            MainScreen mainScreen = (MainScreen)super.owner;
            mainScreen.loadSound(musicPath);
            mainScreen.startSound(musicPath, -1);
        }
    }

    private void drawLoading(Graphics graphics)
    {
        MainScreen mainScreen = (MainScreen)super.owner;
        mainScreen.drawMenuBackground(graphics);
        PopupList.drawMessage(graphics, null);
        PopupList.drawList(graphics, lines);
    }
    
    private void drawBanner1(Graphics graphics)
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getAvailableHeight());
        // The banner is centered: a 240-pixel width and a 200-pixel banner give x = 120 - 100 =
        // 20.
        graphics.drawImage(banner,
                getWidth() / 2 - banner.getWidth() / 2,
                getAvailableHeight() / 2 - banner.getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);
    }
    
    private void drawColorSplash(Graphics graphics, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, getWidth(), getAvailableHeight());
        graphics.drawImage(banner,
                getWidth() / 2 - banner.getWidth() / 2,
                getAvailableHeight() / 2 - banner.getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);
    }
    
    private void drawSplash(Graphics graphics)
    {
        graphics.drawImage(background,
                0, 0, Graphics.TOP | Graphics.LEFT);
    
        // logo blinks: visible for 4 of every 8 frames
        if (frameCounter % 8 < 4) {
            // frameCounter wraps from 99 to 0 and 96 % 8 is 0. So frames 96 to 99 and 0 to 3 show
            // the logo, giving 8 visible frames in a row at each wrap.
            graphics.drawImage(logo,
                    getWidth() / 2 - logo.getWidth() / 2,
                    getAvailableHeight() / 2 - logo.getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(0xffa1cd);
        // With an available height of 300, a footer 30 high and margin 5, the strip covers y = 260
        // to 300. The footer is drawn at y = 265, centered in the strip.
        graphics.fillRect(
                0,
                getAvailableHeight() - footer.getHeight() - margin * 2,
                getWidth(),
                footer.getHeight() + margin * 2);
        
        graphics.drawImage(footer,
                getWidth() / 2 - footer.getWidth() / 2,
                getAvailableHeight() - footer.getHeight() - margin,
                Graphics.TOP | Graphics.LEFT);
    }

    public final void onKeyPressed(int keyCode, long time)
    {
        if (!navigated) {
            switch (splashState) {
                // Key presses are ignored while loading; only onEvent leaves state 0.
                case 0x00:
                    break;
                // Keys in states 1 and 4 skip the wait by making the same transition advanceState
                // makes on timeout.
                case 0x01:
                    showBanner2();
                    break;
                case 0x04:
                    beginMenuTransition();
                    break;
                case 0x05:
                    navigated = true;
                    // The request carries the bytes of the string "0" as its data.
                    byte[] data = Integer.toString(0).getBytes();
                    MainScreen mainScreen = (MainScreen)super.owner;
                    PageRequest pageRequest = 
                        new PageRequest(1, "MainMenu", data, null);
                    mainScreen.openScreen(pageRequest, this, super.owner);
                    break;
            }
        }
    }

    public final void onEvent(int keyCode, String message)
    {
        // Only the first event in state 0 counts. Code -6 turns sound on and -7 turns it off; any
        // other code keeps the current setting but still moves to state 1.
        if (splashState == 0x00) { // loading stage
            if (keyCode == -6) {
                StarTVMIDlet midlet =
                    (StarTVMIDlet)super.owner.midlet;
                midlet.soundOn = true;
            } else if (keyCode == -7) {
                StarTVMIDlet midlet =
                    (StarTVMIDlet)super.owner.midlet;
                midlet.soundOn = false;
            }
            MainScreen mainScreen = (MainScreen)super.owner;
            mainScreen.setSideLabels(null, null);
            splashState = 0x01;
        }
    }

    public final void onExit()
    {
        banner     = null;
        footer     = null;
        logo       = null;
        background = null;
        lines      = null;
        
        final boolean soundOn = 
            ((StarTVMIDlet)super.owner.midlet).soundOn;

        // Sounds are closed only when sound is on, the only case in which beginMenuTransition
        // loaded any.
        if (soundOn) {
            MainScreen mainScreen = (MainScreen)super.owner;
            mainScreen.closeSounds();
        }
        System.gc();
    }
    
    private void setProgress(int progress)
    {
        // Each stage sleeps 100 ms, so a fully successful onEnter takes at least 500 ms. An
        // interrupted sleep is ignored.
        this.progress = progress;
        try {
            Thread.sleep(100);
        } catch (Exception ex) {}
    }
    
    public final int getProgress()
    {
        return progress;
    }
}
