/*
 * Drives ItemListCanvas with key presses on an emulated MIDP display and checks what reaches the
 * listeners. The first test swaps the static itemCommandListener of GitHubTokenImporter for a
 * recorder and registers an ITEM command on a StringItem. It then moves focus with DOWN and UP:
 * FIRE on the link must reach that recorder, and FIRE on a TextField must open a TextBox whose
 * confirmed text is written back and reported to the item state listener. The second test shows
 * FIRE on a MULTIPLE ChoiceGroup opening a List whose confirmed ticks are copied back. The third
 * paints single items offscreen and scans pixel rows to check that wrapped text stays inside its
 * border.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.Ui;

public class ItemListCanvasTest {
    @Test
    public void fireSendsTheItemCommandAndEditsFields() throws Exception {
        EmulatorSupport.home();
        GitHubTokenImporter.start(EmulatorSupport.start(), null);
        // Saved so that the shared static listener can be put back at the end of the test.
        ItemCommandListener client = GitHubTokenImporter.itemCommandListener;
        final Item[] fired = new Item[1];
        GitHubTokenImporter.itemCommandListener = (c, item) -> fired[0] = item;
        final Item[] changed = new Item[1];
        ItemListCanvas canvas = new ItemListCanvas("t");
        canvas.setItemStateListener(item -> changed[0] = item);
        StringItem link = new StringItem(null, "link");
        TextField field = new TextField("f", "old", 20, TextField.ANY);
        canvas.appendItem(new CardItem("card", "body", ""));
        canvas.appendItem(link);
        canvas.appendItem(new StyledTextItem(null, new String[] {"short link card"}, new byte[] {0}));
        canvas.appendItem(field);
        ItemListCanvas.registerItemCommand(link, new Command("go", Command.ITEM, 1));
        GitHubTokenImporter.show(canvas);
        Ui.shows(canvas);

        // Key codes come from the canvas rather than being hard-coded, so they follow the
        // emulator's mapping of game actions.
        int down = canvas.getKeyCode(Canvas.DOWN);
        int fire = canvas.getKeyCode(Canvas.FIRE);
        // Items are the card, the link, the styled text and the field; one DOWN from the first
        // item lands on the link, as the assertion below confirms.
        canvas.keyPressed(down);
        canvas.keyPressed(fire);
        assertSame(link, fired[0]);
        // down onto the short link card, then on past it once it can scroll no further
        for (int i = 0; i < 3; i++) canvas.keyPressed(down);
        canvas.keyPressed(fire);
        // Ui.next gives the screen shown after the canvas; FIRE on a TextField must replace the
        // canvas with a TextBox for editing.
        TextBox box = (TextBox) Ui.next(canvas);
        box.setString("new");
        Ui.press(box, GitHubTokenImporter.strings[141]);
        assertEquals("new", field.getString());
        // Confirming the edit must both store the text in the field and notify the canvas's item
        // state listener with that field.
        assertSame(field, changed[0]);
        Ui.shows(canvas);
        fired[0] = null;
        // Two UP presses lead back from the field to the link, so FIRE must reach the recorder
        // once more.
        for (int i = 0; i < 2; i++) canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        canvas.keyPressed(fire);
        assertSame(link, fired[0]);
        GitHubTokenImporter.itemCommandListener = client;
    }

    @Test
    public void fireTicksMultipleChoiceElementsInAList() throws Exception {
        EmulatorSupport.home();
        GitHubTokenImporter.start(EmulatorSupport.start(), null);
        ItemListCanvas canvas = new ItemListCanvas("t");
        final Item[] changed = new Item[1];
        canvas.setItemStateListener(item -> changed[0] = item);
        ChoiceGroup group = ItemListCanvas.createChoiceGroup("g", ChoiceGroup.MULTIPLE, new String[] {"a", "b", "c"}, null);
        canvas.appendItem(group);
        GitHubTokenImporter.show(canvas);
        Ui.shows(canvas);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        // FIRE on a MULTIPLE ChoiceGroup opens a List of its elements rather than ticking one
        // element in place.
        List list = (List) Ui.next(canvas);
        list.setSelectedIndex(2, true);
        Ui.press(list, GitHubTokenImporter.strings[141]);
        // After confirming, the group must mirror the List, with element 2 ticked and element 0
        // not.
        assertTrue(!group.isSelected(0) && group.isSelected(2));
        assertSame(group, changed[0]);
        Ui.shows(canvas);
    }

    @Test
    public void wrappedTextIsDrawnWholeInsideItsBox() throws Exception {
        EmulatorSupport.start();
        Font font = StyledTextItem.fontForStyle((byte) 0);
        int width = new ItemListCanvas(null).getWidth();
        // two lines at the block's full width, three at the width its text is drawn in
        String twoLines = fill(font, width - 48) + fill(font, width - 48);
        int[] styled = render(new StyledTextItem(null, new String[] {twoLines}, new byte[] {0}));
        // Text rows spanning more than two font heights show that the string wrapped onto a third
        // line. The last text row lying above the last border row shows that this line is drawn
        // inside the box.
        assertTrue(styled[3] - styled[2] > 2 * font.getHeight() && styled[3] < styled[1]);
        int[] string = render(new StringItem(null, fill(Font.getDefaultFont(), width - 36)));
        // A plain StringItem's text must also end above the bottom border.
        assertTrue(string[3] < string[1]);
    }

    private static String fill(Font font, int px) {
        // new char[n] holds n NUL characters, each replaced by 'l', so the run is about px pixels
        // wide. For example, px 200 with an 'l' 4 pixels wide gives 50 characters.
        return new String(new char[px / font.charWidth('l')]).replace('\0', 'l');
    }

    /** Rows of the item's box border (top, bottom) and of its light text (top, bottom). */
    private static int[] render(Item item) {
        ItemListCanvas canvas = new ItemListCanvas(null);
        canvas.appendItem(item);
        // The canvas paints into an offscreen image of its own size, so its pixels can be read
        // back one row at a time with getRGB.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int w = image.getWidth();
        int[] row = new int[w];
        int[] rows = {-1, -1, -1, -1};
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(row, 0, w, 0, y, w, 1);
            // A row counts as border when its middle pixel has exactly this colour; the first and
            // last such rows become the top and bottom of the box.
            if ((row[w / 2] & 0xFFFFFF) == 0x30363D) {
                if (rows[0] < 0) rows[0] = y;
                rows[1] = y;
            }
            for (int x = 0; x < w; x++) {
                // A pixel counts as light text when both its red and blue channels exceed 0xC0;
                // any such pixel in a row extends the text span to that row.
                if ((row[x] >> 16 & 0xFF) > 0xC0 && (row[x] & 0xFF) > 0xC0) {
                    if (rows[2] < 0) rows[2] = y;
                    rows[3] = y;
                }
            }
        }
        return rows;
    }
}
