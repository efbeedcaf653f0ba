package unnamed;

import javax.microedition.lcdui.Displayable;

/** Holds the screen a share returns to. */
public final class DisplayableWrapper {
    private final Displayable displayable;

    public DisplayableWrapper(Displayable displayable) {
        this.displayable = displayable;
    }

    public Displayable get() {
        return displayable;
    }
}
