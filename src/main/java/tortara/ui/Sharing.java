/*
 * Forwards non-empty text to MPGramShare, wrapping the source screen when one is given; null or
 * empty text does nothing.
 */
package tortara.ui;

import javax.microedition.lcdui.Displayable;

import tortara.TortaRa;

import unnamed.DisplayableWrapper;
import unnamed.MPGramShare;

public final class Sharing {
    private Sharing() {
    }

    public static void toMPGram(Displayable source, String text) {
        if (text == null || text.length() == 0) {
            return;
        }

        MPGramShare.share(TortaRa.getInstance(),
                source == null ? null : new DisplayableWrapper(source),
                text);
    }
}
