package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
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

        int down = canvas.getKeyCode(Canvas.DOWN);
        int fire = canvas.getKeyCode(Canvas.FIRE);
        canvas.keyPressed(down);
        canvas.keyPressed(fire);
        assertSame(link, fired[0]);
        // down onto the short link card, then on past it once it can scroll no further
        for (int i = 0; i < 3; i++) canvas.keyPressed(down);
        canvas.keyPressed(fire);
        TextBox box = (TextBox) Ui.next(canvas);
        box.setString("new");
        Ui.press(box, GitHubTokenImporter.strings[141]);
        assertEquals("new", field.getString());
        assertSame(field, changed[0]);
        Ui.shows(canvas);
        fired[0] = null;
        for (int i = 0; i < 2; i++) canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        canvas.keyPressed(fire);
        assertSame(link, fired[0]);
        GitHubTokenImporter.itemCommandListener = client;
    }
}
