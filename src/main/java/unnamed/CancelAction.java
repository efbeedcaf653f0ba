package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.util.FileTransfer;

/** Cancel of the transfer's loading alert: the transfer stops at the next block or file. */
public class CancelAction implements CommandListener {
    private final FileTransfer.CancelSignal signal;

    public CancelAction(FileTransfer.CancelSignal signal) {
        this.signal = signal;
    }

    public void commandAction(Command c, Displayable d) {
        signal.cancel();
    }
}
