/*
 * Base for screens hosted by a BaseCanvas owner. Subclasses must supply update and paint, and may
 * override the empty enter, exit, key and show hooks. Each host keeps a set of public flags, which
 * saveFlags and restoreFlags switch off and back on as a pair. It also keeps a volatile state
 * value in which state 7 blocks any change until restoreState. Width and available height come
 * from the owner and are 0 while no owner is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameHost
{
    /**
     * Must be set before getWidth or getAvailableHeight return anything but 0.
     */
    public BaseCanvas owner;
    public String name;
    public int zOrder;
    public boolean visible;
    public boolean active;
    public boolean paused;
    public boolean repeatable;
    public boolean focusable;
    public boolean hidden;
    public boolean enabled;
    public boolean hasSoftKeys;
    public boolean dirty;
    public boolean scrollable;
    /**
     * volatile, so a state written on one thread is seen by others. It starts at 1.
     */
    public volatile int state;
    /**
     * These defaults apply until saveFlags first runs: a restoreFlags called before that leaves
     * the host visible and active but disabled and without soft keys.
     */
    private boolean savedVisible;
    private boolean savedActive;
    private boolean savedEnabled;
    private boolean savedHasSoftKeys;
    private int savedState;
    
    public GameHost() {
        savedVisible = true;
        savedActive = true;
        savedEnabled = false;
        savedHasSoftKeys = false;
        state = 1;
        String className = this.getClass().getName();
        int lastIndex = className.lastIndexOf('.');
        // The name is the simple class name, so "unnamed.SplashPage" gives "SplashPage". A class
        // with no package has no dot and keeps its full name.
        if (lastIndex >= 0) {
            name = className.substring(lastIndex + 1);
        }
        else {
            name = className;
        }
        visible = true;
        active = true;
        paused = false;
        repeatable = true;
        focusable = true;
        hidden = false;
        enabled = true;
        hasSoftKeys = true;
        dirty = false;
        scrollable = true;
    }
    
    /**
     * Same defaults as the no-argument constructor, but the caller supplies the name.
     */
    public GameHost(final String name) {
        this.savedVisible = true;
        this.savedActive = true;
        this.savedEnabled = false;
        this.savedHasSoftKeys = false;
        this.state = 1;
        this.name = name;
        this.visible = true;
        this.active = true;
        this.paused = false;
        this.repeatable = true;
        this.focusable = true;
        this.hidden = false;
        this.enabled = true;
        this.hasSoftKeys = true;
        this.dirty = false;
        this.scrollable = true;
    }
    
    public void setRepeatable(final boolean repeatable) {
        this.repeatable = repeatable;
    }
    
    public void setFocusable(final boolean focusable) {
        this.focusable = focusable;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    public void onEnter() {
    }
    
    public void onExit() {
    }
    
    public void onRefresh() {
    }
    
    public void onPause() {
    }
    
    public abstract void update();
    
    public abstract void paint(final Graphics graphics);
    
    // state 7 is sticky; the state it replaced is kept for restoreState()
    public final void setHostState(final int newState) {
        // Example: in state 3, setHostState(7) saves 3; a later setHostState(2) is ignored;
        // restoreState then sets 3 again.
        if (this.state != 7) {
            if (newState == 7 && this.state != 7) {
                this.savedState = this.state;
            }
            this.state = newState;
        }
    }
    
    /**
     * Runs whether or not the state is 7. If 7 was never entered, savedState still holds its
     * default of 0.
     */
    public final void restoreState() {
        this.state = this.savedState;
    }
    
    public void onKeyPressed(final int keyCode, final long time) {
    }
    
    public void onKeyStates(final boolean[] keys) {
    }
    
    public void onEvent(final int keyCode, final String label) {
    }
    
    public void onShow(final boolean shown) {
    }
    
    public void onHide(final boolean shown) {
    }
    
    /**
     * Width is taken straight from the owner; unlike the height, nothing is subtracted.
     */
    public final int getWidth() {
        if (this.owner == null) {
            return 0;
        }
        return this.owner.getWidth();
    }
    
    /**
     * Owner height minus what the top and bottom hosts report; a top or bottom host itself
     * subtracts neither, so the two never ask each other.
     */
    public final int getAvailableHeight() {
        if (this.owner == null) {
            return 0;
        }
        int height = this.owner.getHeight();
        final GameHost topHost = this.owner.getTopHost();
        final GameHost bottomHost = this.owner.getBottomHost();
        if (topHost == this || bottomHost == this) {
            return height;
        }
        if (topHost != null) {
            height -= topHost.getAvailableHeight();
        }
        if (bottomHost != null) {
            height -= bottomHost.getAvailableHeight();
        }
        return height;
    }
    
    /**
     * visible, active, enabled and hasSoftKeys are kept in savedVisible, savedActive, savedEnabled
     * and savedHasSoftKeys. A second call before restoreFlags overwrites them with the cleared
     * values.
     */
    public final void saveFlags() {
        this.savedVisible = this.visible;
        this.savedActive = this.active;
        this.savedEnabled = this.enabled;
        this.savedHasSoftKeys = this.hasSoftKeys;
        this.visible = false;
        this.active = false;
        this.paused = false;
        this.hidden = true;
        this.enabled = false;
        this.hasSoftKeys = false;
    }
    
    /**
     * paused and hidden are not taken from saved copies. After restoreFlags the host is always
     * paused and not hidden. dirty, focusable, repeatable and scrollable are untouched by both
     * methods.
     */
    public final void restoreFlags() {
        this.visible = this.savedVisible;
        this.active = this.savedActive;
        this.paused = true;
        this.hidden = false;
        this.enabled = this.savedEnabled;
        this.hasSoftKeys = this.savedHasSoftKeys;
    }
}
