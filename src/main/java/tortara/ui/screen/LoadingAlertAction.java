package tortara.ui.screen;

import javax.microedition.lcdui.Displayable;

/**
 * An action handed to a loading alert; it runs when the wait is cancelled or dismissed.
 */
public abstract class LoadingAlertAction implements Runnable {

    public void run() {
        execute(null);
    }

    protected abstract void execute(Displayable displayable);
}
