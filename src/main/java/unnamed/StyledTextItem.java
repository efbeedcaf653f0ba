/*
 * StringItem that keeps parallel arrays of text blocks and style codes for a renderer that knows
 * them, while its plain StringItem text is every block joined by newlines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

/**
 * Text in blocks with a style each: 0 plain, 1 strong, 2 code block, 3 quote. A native Form
 * shows it as its plain text.
 */
public class StyledTextItem extends StringItem {
    /**
     * texts and styles are paired by index; the constructor does not compare their lengths.
     */
    public String[] texts;
    public byte[] styles;

    public StyledTextItem(String label, String[] texts, byte[] styles) {
        // join must run inside the super call, before the fields are set; a null texts array
        // throws there.
        super(label, join(texts));
        this.texts = texts;
        this.styles = styles;
    }

    /**
     * Any code other than 1, 2 or 3, including 0, gets the default font; for example, style 2
     * gives small monospace.
     */
    public static Font fontForStyle(byte style) {
        if (style == 1) {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        if (style == 2) {
            return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        if (style == 3) {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        }
        return Font.getDefaultFont();
    }

    private static String join(String[] texts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < texts.length; i++) {
            // The newline goes before every block but the first, so {"a","b"} becomes "a\nb" and
            // an empty array gives an empty string.
            sb.append(i > 0 ? "\n" : "").append(texts[i]);
        }
        return sb.toString();
    }
}
