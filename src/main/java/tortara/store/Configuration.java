package tortara.store;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shared list icons (drawn once by init at start; null before) and fixed host lists. */
public final class Configuration {
    public static Image musicIcon;
    public static Image folderIcon;
    public static Image infoIcon;

    /** Lower-case lyrics hosts without "www."; LyricsLinks special-cases the first three. */
    public static final String[] LYRICS_LINK_HOSTS = {
        "letras.mus.br", "vagalume.com.br", "musixmatch.com", "genius.com", "azlyrics.com"
    };

    private Configuration() {
    }

    public static void init() {
        if (musicIcon != null) return;
        musicIcon = icon(0x3366CC, 1);
        folderIcon = icon(0xCC9933, 2);
        infoIcon = icon(0x888888, 3);
    }

    private static Image icon(int color, int shape) {
        Image img = Image.createImage(12, 12);
        Graphics g = img.getGraphics();
        g.setColor(color);
        if (shape == 1) {
            // a note: stem and head
            g.fillRect(7, 1, 2, 8);
            g.fillArc(2, 7, 6, 5, 0, 360);
        } else if (shape == 2) {
            g.fillRect(1, 3, 10, 8);
            g.fillRect(1, 1, 5, 2);
        } else {
            g.fillRect(2, 1, 8, 10);
        }
        return Image.createImage(img);
    }
}
