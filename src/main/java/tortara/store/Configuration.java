package tortara.store;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shared list icons (drawn in code) and fixed tables. */
public final class Configuration {
    private Configuration() {}

    /** Hosts (lower case, without "www.") whose links open as lyrics. */
    public static final String[] LYRICS_LINK_HOSTS = {
        "letras.mus.br", "vagalume.com.br", "musixmatch.com", "genius.com", "azlyrics.com"
    };

    public static Image musicIcon;
    public static Image folderIcon;
    public static Image infoIcon;

    static {
        try {
            musicIcon = icon(0);
            folderIcon = icon(1);
            infoIcon = icon(2);
        } catch (Throwable e) {
            // no display yet: rows are shown without icons
        }
    }

    private static Image icon(int kind) {
        Image img = Image.createImage(16, 16);
        Graphics g = img.getGraphics();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 16, 16);
        if (kind == 0) {
            // eighth note
            g.setColor(0x2060C0);
            g.fillArc(2, 10, 6, 5, 0, 360);
            g.fillRect(7, 2, 2, 11);
            g.fillRect(9, 2, 4, 2);
            g.fillRect(11, 4, 2, 2);
        } else if (kind == 1) {
            // folder
            g.setColor(0xE0B040);
            g.fillRect(1, 3, 6, 3);
            g.fillRect(1, 5, 14, 9);
            g.setColor(0xA07820);
            g.drawRect(1, 5, 13, 8);
        } else {
            // "i" in a circle
            g.setColor(0x2080E0);
            g.fillArc(1, 1, 14, 14, 0, 360);
            g.setColor(0xFEFEFE);
            g.fillRect(7, 3, 2, 2);
            g.fillRect(7, 6, 2, 7);
        }
        int[] rgb = new int[16 * 16];
        img.getRGB(rgb, 0, 16, 0, 0, 16, 16);
        for (int i = 0; i < rgb.length; i++) {
            // the white background becomes transparent
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) rgb[i] = 0;
        }
        return Image.createRGBImage(rgb, 16, 16, true);
    }
}
