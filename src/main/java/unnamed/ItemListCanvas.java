/*
 * Shows a list of LCDUI Items in one of two ways, picked each time getDisplayable is called: as a
 * native Form, or painted by hand on this Canvas with its own selection, scrolling and key and
 * pointer handling. Items, commands, ticker and title live in this object's fields, and each
 * mutator also applies the change to the Form once buildForm has made it, so the two views stay in
 * step in the same order. On the canvas path, paint lays items out from measureItem heights and
 * draws them with drawItem. itemAt, ensureSelectedVisible and scrollBy use those same heights to
 * map taps and keys to selectedIndex and scrollOffset. Two static tables shared by every instance
 * record per-item commands and ChoiceGroup types. TextFields and multiple-choice groups are edited
 * on separate TextBox and List screens.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class ItemListCanvas extends Canvas implements CommandListener, ItemStateListener {

    /**
     * Maps an Item to the Command passed to registerItemCommand. The table is static, so one table
     * serves every canvas. drawItem reads it to draw a chevron and activateSelected reads it to
     * send the command. removeItem and clearItems drop the entries of the items they remove.
     */
    private static final Hashtable commandsByItem = new Hashtable();

    /**
     * Maps a ChoiceGroup to the choice type given to createChoiceGroup, so drawing and
     * changeChoice can tell MULTIPLE from the other types. getSelectionMode treats a group missing
     * from the table as POPUP.
     */
    private static final Hashtable selectionModes = new Hashtable();

    /**
     * The item order on the canvas path. Each insert, append and delete is applied at the same
     * index on the Form, so an index here names the same item there.
     */
    private final Vector items = new Vector();

    /**
     * Commands without duplicates, kept so that buildForm can put them on a Form that is created
     * after they were added.
     */
    private final Vector commands = new Vector();

    /**
     * Receives every command through commandAction, always with this canvas as the source, whether
     * the Form or the canvas raised it.
     */
    private CommandListener commandListener;

    private ItemStateListener itemStateListener;

    private Ticker ticker;

    /**
     * Null until buildForm runs for the first time. Every mutator checks it before mirroring a
     * change.
     */
    private Form form;

    /**
     * Index of the highlighted item on the canvas path. The mutators keep it within 0..size-1 and
     * reset it to 0 when the list is emptied.
     */
    private int selectedIndex;

    /**
     * Pixels the content is scrolled up. paint subtracts it from item positions and itemAt adds it
     * back. ensureSelectedVisible never leaves it negative.
     */
    private int scrollOffset;

    private TextField editingField;

    /**
     * Setting the default command lets the Form path fire it natively, and the table entry lets
     * the canvas path draw the chevron and fire it on FIRE or a tap.
     */
    public static void registerItemCommand(Item item, Command command) {
        item.setDefaultCommand(command);
        commandsByItem.put(item, command);
    }

    /**
     * The type passed in is recorded so that getSelectionMode can later tell whether the group
     * allows several ticks.
     */
    public static ChoiceGroup createChoiceGroup(String label, int choiceType, String[] elements, Image[] images) {
        ChoiceGroup group = new ChoiceGroup(label, choiceType, elements, images);
        selectionModes.put(group, new Integer(choiceType));
        return group;
    }

    /**
     * The overridden setTitle runs here while form is still null, so only the Canvas title is set.
     */
    public ItemListCanvas(String title) {
        setTitle(title);
    }

    /**
     * The flag is read on every call, so a later call can return the other view. Full-screen mode
     * is applied before this canvas is returned.
     */
    public Displayable getDisplayable() {
        if (GitHubTokenImporter.useNativeForms) return buildForm();
        setFullScreenMode(GitHubTokenImporter.fullScreen);
        repaint();
        return this;
    }

    /**
     * Builds the Form only once. It puts the ticker, commands and items on it in stored order and
     * routes its events through this object's commandAction and itemStateChanged. Later calls
     * return the same Form, and later changes reach it through the mutators.
     */
    private Form buildForm() {
        if (form == null) {
            form = new Form(getTitle());
            form.setCommandListener(this);
            form.setItemStateListener(this);
            if (ticker != null) {
                form.setTicker(ticker);
            }
            for (int i = 0; i < commands.size(); i++) {
                form.addCommand((Command)commands.elementAt(i));
            }
            for (int i = 0; i < items.size(); i++) {
                form.append((Item)items.elementAt(i));
            }
        }
        return form;
    }

    public void setTitle(String title) {
        super.setTitle(title);
        if (form != null) {
            form.setTitle(title);
        }
        repaint();
    }

    /**
     * The contains check keeps the replay list free of duplicates. Both the Canvas and the Form
     * still get the command.
     */
    public void addCommand(Command command) {
        if (!commands.contains(command)) {
            commands.addElement(command);
        }
        super.addCommand(command);
        if (form != null) {
            form.addCommand(command);
        }
    }

    public void removeCommand(Command command) {
        commands.removeElement(command);
        super.removeCommand(command);
        if (form != null) {
            form.removeCommand(command);
        }
    }

    /**
     * Returns the new item's index; for example, the third append into an empty list returns 2.
     */
    public int appendItem(Item item) {
        items.addElement(item);
        if (form != null) {
            form.append(item);
        }
        repaint();
        return items.size() - 1;
    }

    public int appendText(String text) {
        return appendItem(new StringItem(null, text));
    }

    /**
     * index must be in 0..size, or Vector throws. A selected item at or after index shifts down
     * one so the same item stays highlighted: with selection 3, an insert at 1 or at 3 moves it to
     * 4. scrollOffset is not changed.
     */
    public void insertItem(int index, Item item) {
        items.insertElementAt(item, index);
        if (form != null) {
            form.insert(index, item);
        }
        if (selectedIndex >= index) selectedIndex++;
        repaint();
    }

    /**
     * Command registrations for these items are removed from the shared table before the Vector is
     * emptied, because after that the keys can no longer be found.
     */
    public void clearItems() {
        for (int i = 0; i < items.size(); i++) {
            commandsByItem.remove(items.elementAt(i));
        }
        items.removeAllElements();
        if (form != null) {
            form.deleteAll();
        }
        selectedIndex = 0;
        scrollOffset = 0;
        repaint();
    }

    /**
     * An out-of-range index is ignored. The selection is only clamped, not shifted: with 5 items
     * and selection 4, removing index 4 leaves selection 3. When the list becomes empty, -1 is
     * raised to 0. If an earlier item is removed, the unchanged index then points at the item that
     * followed the old selection.
     */
    public void removeItem(int index) {
        if (index < 0 || index >= items.size()) return;
        commandsByItem.remove(items.elementAt(index));
        items.removeElementAt(index);
        if (form != null) form.delete(index);
        if (selectedIndex >= items.size()) selectedIndex = items.size() - 1;
        if (selectedIndex < 0) selectedIndex = 0;
        ensureSelectedVisible();
        repaint();
    }

    /**
     * An out-of-range index throws from Vector.elementAt.
     */
    public Item getItem(int index) {
        return (Item)items.elementAt(index);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Native focus is requested only while the Form is the current screen. The canvas selection
     * and scroll are updated in both modes, and an item not in the list leaves them as they are.
     */
    public void focusItem(Item item) {
        if (form != null && GitHubTokenImporter.display.getCurrent() == form) {
            GitHubTokenImporter.display.setCurrentItem(item);
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) == item) {
                selectedIndex = i;
                ensureSelectedVisible();
                repaint();
                return;
            }
        }
    }

    /**
     * The ticker is not passed to the Canvas superclass. paint draws its text itself in a fixed
     * strip, and the Form gets the real Ticker.
     */
    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
        if (form != null) form.setTicker(ticker);
        repaint();
    }

    public Ticker getTicker() {
        return ticker;
    }

    /**
     * The Form keeps this object as its listener, so the stored listener is reached through
     * itemStateChanged.
     */
    public void setItemStateListener(ItemStateListener listener) {
        this.itemStateListener = listener;
        if (form != null) form.setItemStateListener(this);
    }

    /**
     * This object is registered with the Canvas so that every command goes through commandAction,
     * which then forwards it to the stored listener.
     */
    public void setCommandListener(CommandListener listener) {
        this.commandListener = listener;
        super.setCommandListener(this);
    }

    /**
     * The source is always replaced by this canvas, so the listener sees one Displayable for both
     * views.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (commandListener != null) {
            commandListener.commandAction(command, this);
        }
    }

    public void itemStateChanged(Item item) {
        if (itemStateListener != null) {
            itemStateListener.itemStateChanged(item);
        }
    }

    /**
     * Layout goes from top to bottom. The header is 36 px in full-screen mode and 4 px otherwise,
     * with a 2 px accent strip at its bottom edge. An optional 22 px ticker strip follows, and
     * then the scrolled item list. Item positions come from adding up measureItem heights,
     * starting at the list top minus scrollOffset. With a 36 px header, a ticker and scrollOffset
     * 40, the list top is 58 and the first item starts at 18, partly hidden by the clip.
     */
    public void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        int headerHeight = getHeaderHeight();
        graphics.setColor(0x0D1117);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0x2F81F7);
        graphics.fillRect(0, headerHeight - 2, width, 2);
        if (GitHubTokenImporter.fullScreen) {
            graphics.setColor(0x161B22);
            graphics.fillRect(0, 0, width, headerHeight - 2);
            graphics.setColor(0x2F81F7);
            graphics.fillRect(0, headerHeight - 2, width, 2);
            graphics.setColor(0xE6EDF3);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            String title = getTitle();
            if (title != null) {
                // Baseline-anchored 8 px above the accent strip and cut to fit between 8 px
                // margins.
                drawTruncatedText(graphics, title, 8, headerHeight - 8, width - 16);
            }
        }

        int y = headerHeight;
        if (ticker != null) {
            graphics.setColor(0x17212B);
            graphics.fillRect(0, y, width, 22);
            graphics.setColor(0x8B949E);
            graphics.setFont(Font.getDefaultFont());
            // Drawn as a still string; the ticker text does not scroll on this path.
            graphics.drawString(ticker.getString(), 8, y + 4, Graphics.TOP | Graphics.LEFT);
            y += 22;
        }

        // The caller's clip is saved so it can be restored after the list area has been clipped.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips to the list area so items scrolled above it cannot paint over the header or the
        // ticker.
        graphics.clipRect(0, y, width, Math.max(0, height - y));

        int itemY = y - scrollOffset;
        int itemWidth = width - 16;
        // Every item is measured, even off-screen ones, because each item's y depends on the
        // heights of all the items before it.
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item)items.elementAt(i);
            int itemHeight = measureItem(item, itemWidth);
            // Only items that overlap the visible band from y to height are drawn.
            if (itemY + itemHeight >= y && itemY < height) {
                if (i == selectedIndex) {
                    graphics.setColor(0x1F2F45);
                    // The selected item gets a filled card plus a 3 px bar on its left, inset 7 px
                    // from the card's top and bottom.
                    graphics.fillRoundRect(4, itemY + 2, width - 8, itemHeight - 4, 7, 7);
                    graphics.setColor(0x2F81F7);
                    graphics.fillRoundRect(4, itemY + 7, 3, itemHeight - 14, 3, 3);
                } else if (!(item instanceof Spacer)) {
                    graphics.setColor(0x161B22);
                    graphics.fillRoundRect(4, itemY + 2, width - 8, itemHeight - 4, 7, 7);
                }
                if (!(item instanceof Spacer)) {
                    graphics.setColor(0x30363D);
                    graphics.drawRoundRect(4, itemY + 2, width - 8, itemHeight - 4, 7, 7);
                }
                // The content box is inset 12 px from the left and 6 px from the top and bottom;
                // its width itemWidth - 8 equals the screen width minus 24.
                drawItem(graphics, item, 12, itemY + 6, itemWidth - 8, itemHeight - 12);
            }
            itemY += itemHeight;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns an item's full row height for a given content width, which paint passes as the
     * screen width minus 16. paint, itemAt, ensureSelectedVisible and scrollBy all add these
     * heights up, so any change here moves drawing, hit-testing and scrolling together. Each type
     * has a minimum height, checked in the order below.
     */
    private int measureItem(Item item, int width) {
        if (item instanceof Spacer) {
            return Math.max(4, item.getMinimumHeight());
        }

        if (item instanceof ImageItem) {
            Image image = ((ImageItem)item).getImage();
            // Image height plus 8, but never under 32: a 20 px image gives 32, a 40 px image gives
            // 48.
            return Math.max(32, image == null ? 32 : image.getHeight() + 8);
        }

        if (item instanceof StyledTextItem) {
            StyledTextItem styled = (StyledTextItem)item;
            int height = 16;
            for (int i = 0; i < styled.texts.length; i++) {
                Font font = StyledTextItem.fontForStyle(styled.styles[i]);
                // Counted at the width drawStyledText wraps this block at.
                height += Math.max(1, countLines(styled.texts[i], font, width - (styled.styles[i] == 3 ? 46 : 42)))
                        * (font.getHeight() + 2) + 3;
            }
            // The base is 16 plus, for each block, its lines times (font height + 2) plus 3, with
            // a minimum of 44. Two one-line blocks in a 14 px font give 16 + 2 × 19 = 54.
            return Math.max(44, height);
        }

        if (item instanceof CardItem) {
            CardItem card = (CardItem)item;
            Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            Font bodyFont = GitHubTokenImporter.contentFont != null ? GitHubTokenImporter.contentFont : Font.getDefaultFont();
            // The line caps of 2, 3 and 2 match the maxLines that drawItem passes to
            // drawWrappedText, so a long card cannot grow without bound.
            int titleLines = Math.min(2, countLines(card.title, titleFont, width - 32));
            int bodyLines = card.body.length() == 0 ? 0 : Math.min(3, countLines(card.body, bodyFont, width - 32));
            int detailLines = card.detail.length() == 0 ? 0 : Math.min(2, countLines(card.detail, bodyFont, width - 32));
            // For example, one title line in a 16 px font (18), two body lines in a 14 px font
            // (32) and no detail give 15 + 18 + 32 + 10 = 75.
            return Math.max(58, 15 + titleLines * (titleFont.getHeight() + 2)
                    + bodyLines * (bodyFont.getHeight() + 2) + detailLines * (bodyFont.getHeight() + 2) + 10);
        }

        Font font = item instanceof StringItem ? ((StringItem)item).getFont() : Font.getDefaultFont();
        if (font == null) font = Font.getDefaultFont();
        int lines;
        if (item instanceof StringItem) {
            StringItem string = (StringItem)item;
            String text = string.getText();
            // When both a label and text are present, the label gets its own line above the
            // wrapped text; otherwise the joined "label: text" form is counted.
            if (string.getLabel() != null && string.getLabel().length() > 0 && text != null && text.length() > 0) {
                lines = 1 + countLines(text, font, width - 32);
            } else {
                lines = countLines(joinLabel(string.getLabel(), text), font, width - 32);
            }
        } else if (item instanceof TextField) {
            // The label line plus the wrapped content.
            lines = 1 + countLines(((TextField)item).getString(), font, width - 32);
        } else if (item instanceof ChoiceGroup) {
            // ChoiceGroups and Gauges are counted as a fixed two lines whatever their content.
            lines = 2;
        } else if (item instanceof Gauge) {
            lines = 2;
        } else {
            lines = 1;
        }
        // Two lines in a 14 px font give 2 × 16 + 19 = 51; anything smaller is raised to 36.
        return Math.max(36, lines * (font.getHeight() + 2) + 19);
    }

    /**
     * Draws one item inside the content box that paint computes. The instanceof checks run in this
     * order and the first match returns, so a more specific type must stay above a more general
     * one.
     */
    private void drawItem(Graphics graphics, Item item, int x, int y, int width, int height) {
        if (item instanceof Spacer) return;

        if (item instanceof ImageItem) {
            Image image = ((ImageItem)item).getImage();
            if (image != null) {
                // Centres the image vertically when it is shorter than the box and puts the label
                // to its right, 8 px past the image.
                int imageY = y + Math.max(0, (height - image.getHeight()) / 2);
                graphics.drawImage(image, x, imageY, Graphics.TOP | Graphics.LEFT);
                String label = item.getLabel();
                if (label != null) {
                    drawText(graphics, label, x + image.getWidth() + 8, imageY, width - image.getWidth() - 8,
                            Font.getDefaultFont(), 0xE6EDF3);
                }
            }
            return;
        }

        if (item instanceof StyledTextItem) {
            drawStyledText(graphics, (StyledTextItem)item, x + 4, y + 3, width - 24, height - 6);
            return;
        }

        if (item instanceof CardItem) {
            CardItem card = (CardItem)item;
            Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            Font bodyFont = GitHubTokenImporter.contentFont != null ? GitHubTokenImporter.contentFont : Font.getDefaultFont();
            int textWidth = width - 28;
            int drawY = y + 3;
            // Each block moves drawY down by the height drawWrappedText reports, plus a 3 px gap
            // before body and detail.
            drawY += drawWrappedText(graphics, card.title, x + 5, drawY, textWidth, titleFont, 0x58A6FF, 2);
            if (card.body.length() > 0) {
                drawY += 3;
                drawY += drawWrappedText(graphics, card.body, x + 5, drawY, textWidth, bodyFont, 0xE6EDF3, 3);
            }
            if (card.detail.length() > 0) {
                drawY += 3;
                drawWrappedText(graphics, card.detail, x + 5, drawY, textWidth, bodyFont, 0x8B949E, 2);
            }
            return;
        }

        if (item instanceof StringItem) {
            StringItem string = (StringItem)item;
            int mode = string.getAppearanceMode();
            Font font = string.getFont() == null ? Font.getDefaultFont() : string.getFont();
            String label = string.getLabel();
            String text = string.getText();
            // With both parts present, the label goes on the first line in the default font. The
            // text goes below it, offset by the default font height plus 3, in the item's font and
            // a link colour for HYPERLINK mode.
            if (label != null && label.length() > 0 && text != null && text.length() > 0) {
                drawText(graphics, label, x + 4, y + 1, width - 24, Font.getDefaultFont(), 0x8B949E);
                drawText(graphics, text, x + 4, y + Font.getDefaultFont().getHeight() + 3, width - 24,
                        font, mode == Item.HYPERLINK ? 0x58A6FF : 0xE6EDF3);
            } else {
                drawText(graphics, joinLabel(label, text), x + 4, y + 4, width - 24, font,
                        mode == Item.HYPERLINK ? 0x58A6FF : 0xE6EDF3);
            }
            // The chevron marks items that have a registered command, which FIRE or a tap will
            // send.
            if (commandsByItem.get(item) != null) {
                int chevronX = x + width - 13;
                int chevronY = y + height / 2;
                graphics.setColor(mode == Item.HYPERLINK ? 0x58A6FF : 0x8B949E);
                graphics.drawLine(chevronX - 3, chevronY - 4, chevronX + 1, chevronY);
                graphics.drawLine(chevronX + 1, chevronY, chevronX - 3, chevronY + 4);
            }
            return;
        }

        if (item instanceof TextField) {
            TextField field = (TextField)item;
            drawText(graphics, field.getLabel(), x + 4, y + 1, width - 24, Font.getDefaultFont(), 0x8B949E);
            drawText(graphics, field.getString(), x + 4, y + Font.getDefaultFont().getHeight() + 3, width - 24,
                    Font.getDefaultFont(), 0xE6EDF3);
            graphics.setColor(0x2F81F7);
            // An underline at the bottom of the box marks the value as editable.
            graphics.drawLine(x + 4, y + height - 2, x + width - 20, y + height - 2);
            return;
        }

        if (item instanceof ChoiceGroup) {
            ChoiceGroup group = (ChoiceGroup)item;
            StringBuffer value = new StringBuffer();
            if (group.getLabel() != null) {
                drawText(graphics, group.getLabel(), x + 4, y + 1, width - 24, Font.getDefaultFont(), 0x8B949E);
            }
            if (group.size() > 0) {
                // MULTIPLE groups list every ticked element joined by ", ", so flags {true, false,
                // true} over "A", "B", "C" show "A, C"; with nothing ticked they show "-". Other
                // types show the selected element, or nothing when none is selected.
                if (getSelectionMode(group) == ChoiceGroup.MULTIPLE) {
                    boolean[] selected = new boolean[group.size()];
                    group.getSelectedFlags(selected);
                    boolean empty = true;
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i]) {
                            if (!empty) value.append(", ");
                            value.append(group.getString(i));
                            empty = false;
                        }
                    }
                    if (empty) value.append("-");
                } else {
                    int selected = group.getSelectedIndex();
                    if (selected >= 0) value.append(group.getString(selected));
                }
            }
            drawText(graphics, value.toString(), x + 4, y + Font.getDefaultFont().getHeight() + 3, width - 24,
                    Font.getDefaultFont(), 0xE6EDF3);
            // A small down-pointing arrow on the right marks the row as changeable.
            int arrowX = x + width - 15;
            int arrowY = y + height / 2;
            graphics.setColor(0x2F81F7);
            graphics.drawLine(arrowX - 3, arrowY - 2, arrowX, arrowY + 2);
            graphics.drawLine(arrowX, arrowY + 2, arrowX + 3, arrowY - 2);
            return;
        }

        if (item instanceof Gauge) {
            Gauge gauge = (Gauge)item;
            // Shows the current value as text, for example "Volume: 3", rather than drawing a bar.
            drawText(graphics, joinLabel(gauge.getLabel(), Integer.toString(gauge.getValue())), x + 4, y + 2, width - 24,
                    Font.getDefaultFont(), 0xE6EDF3);
            return;
        }

        drawText(graphics, item.getLabel(), x + 4, y + 3, width - 24, Font.getDefaultFont(), 0xE6EDF3);
    }

    /**
     * ("", "x") gives "x", ("L", null) gives "L", ("L", "x") gives "L: x", and null for both gives
     * "".
     */
    private static String joinLabel(String label, String text) {
        if (label == null || label.length() == 0) return text == null ? "" : text;
        if (text == null || text.length() == 0) return label;
        return label.concat(": ").concat(text);
    }

    /**
     * Groups made without createChoiceGroup have no entry here and are treated as POPUP.
     */
    private static int getSelectionMode(ChoiceGroup group) {
        Integer mode = (Integer)selectionModes.get(group);
        return mode == null ? ChoiceGroup.POPUP : mode.intValue();
    }

    /**
     * Breaks by characters, not words: a line breaks when the next character would pass width, and
     * each '\n' starts a new line. A character wider than width still fits on an empty line, so a
     * line is never left empty. Null or empty text counts as one line. With 8 px characters and
     * width 20, "abcd" gives 8, 16, then 24 > 20 breaks, so 2 lines. The rule must stay the same
     * as in drawWrappedText and drawText for heights to match.
     */
    private static int countLines(String text, Font font, int width) {
        if (text == null || text.length() == 0) return 1;
        int lines = 1;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                lines++;
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(ch);
            if (lineWidth + charWidth > width && lineWidth > 0) {
                lines++;
                lineWidth = charWidth;
            } else {
                lineWidth += charWidth;
            }
        }
        return lines;
    }

    private static int drawWrappedText(Graphics graphics, String text, int x, int y, int width, Font font, int color, int maxLines) {
        if (text == null || text.length() == 0 || maxLines <= 0) return 0;
        graphics.setColor(color);
        graphics.setFont(font);
        StringBuffer lineText = new StringBuffer();
        int lineWidth = 0;
        int lineY = y;
        int usedLines = 1;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int charWidth = font.charWidth(ch);
            if (ch == '\n' || lineWidth + charWidth > width && lineText.length() > 0) {
                graphics.drawString(lineText.toString(), x, lineY, Graphics.TOP | Graphics.LEFT);
                if (usedLines == maxLines) return usedLines * (font.getHeight() + 2);
                usedLines++;
                lineText.setLength(0);
                lineWidth = 0;
                lineY += font.getHeight() + 2;
                if (ch == '\n') continue;
            }
            lineText.append(ch);
            lineWidth += charWidth;
        }
        // Draws the last unfinished line, which usedLines already counts in the returned height.
        if (lineText.length() > 0 && usedLines <= maxLines) {
            graphics.drawString(lineText.toString(), x, lineY, Graphics.TOP | Graphics.LEFT);
        }
        return usedLines * (font.getHeight() + 2);
    }

    /**
     * Stacks the blocks downwards, each with its own font from fontForStyle. Style 2 gets a filled
     * box behind it and style 3 a 3 px bar on its left; the styles also differ in colour. Drawing
     * stops once a block would start at or below bottom, but a block that starts above it is drawn
     * in full and the list clip cuts it off.
     */
    private static void drawStyledText(Graphics graphics, StyledTextItem styled, int x, int y, int width, int height) {
        int drawY = y;
        int bottom = y + height;
        for (int i = 0; i < styled.texts.length && drawY < bottom; i++) {
            byte style = styled.styles[i];
            Font font = StyledTextItem.fontForStyle(style);
            // Lines are counted at the width they are drawn in: the block less its left inset (9 px
            // beside the bar of style 3, else 5) and 5 px on the right.
            int textWidth = width - (style == 3 ? 14 : 10);
            int lines = Math.max(1, countLines(styled.texts[i], font, textWidth));
            int lineHeight = lines * (font.getHeight() + 2) + 2;
            if (style == 2) {
                graphics.setColor(0x0D1117);
                graphics.fillRoundRect(x, drawY, width, lineHeight, 4, 4);
            } else if (style == 3) {
                graphics.setColor(0x2F81F7);
                graphics.fillRoundRect(x, drawY + 1, 3, Math.max(3, lineHeight - 3), 3, 3);
            }
            int drawX = x + (style == 3 ? 9 : 5);
            int color = style == 1 ? 0xE6EDF3
                    : style == 2 ? 0xA5D6FF
                    : style == 3 ? 0x8B949E : 0xE6EDF3;
            // The width works out to textWidth, and lines is passed as maxLines, so the drawing
            // never takes more lines than were counted for the block's background.
            drawWrappedText(graphics, styled.texts[i], drawX, drawY + 1, width - (drawX - x) - 5, font, color, lines);
            // A 2 px gap between blocks.
            drawY += lineHeight + 2;
        }
    }

    /**
     * Wraps like drawWrappedText but with no line cap. It stops only when lineY reaches bottom,
     * and null text draws nothing.
     */
    private static void drawText(Graphics graphics, String text, int x, int y, int width, Font font, int color) {
        if (text == null) return;
        graphics.setColor(color);
        graphics.setFont(font);
        StringBuffer lineText = new StringBuffer();
        int lineWidth = 0;
        int lineY = y;
        // The limit is y plus the larger of one line and the current clip height, so at least one
        // line is always drawn.
        int bottom = y + Math.max(font.getHeight(), graphics.getClipHeight());
        for (int i = 0; i < text.length() && lineY < bottom; i++) {
            char ch = text.charAt(i);
            int charWidth = font.charWidth(ch);
            if (ch == '\n' || lineWidth + charWidth > width && lineText.length() > 0) {
                graphics.drawString(lineText.toString(), x, lineY, Graphics.TOP | Graphics.LEFT);
                lineText.setLength(0);
                lineWidth = 0;
                lineY += font.getHeight() + 2;
                if (ch == '\n') continue;
            }
            lineText.append(ch);
            lineWidth += charWidth;
        }
        if (lineText.length() > 0 && lineY < bottom) {
            graphics.drawString(lineText.toString(), x, lineY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Drops one character at a time from the end until the rest fits the current font, with no
     * ellipsis, so the caller must set the font first. The text is anchored at its bottom edge at
     * y.
     */
    private static void drawTruncatedText(Graphics graphics, String text, int x, int y, int width) {
        Font font = graphics.getFont();
        String value = text;
        while (value.length() > 0 && font.stringWidth(value) > width) {
            value = value.substring(0, value.length() - 1);
        }
        graphics.drawString(value, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Must match the header and ticker heights that paint uses, or taps and scrolling would be off
     * by the difference.
     */
    private int getListTop() {
        return getHeaderHeight() + (ticker == null ? 0 : 22);
    }

    private int getHeaderHeight() {
        return GitHubTokenImporter.fullScreen ? 36 : 4;
    }

    /**
     * Turns a screen y into a position in the content and walks the item heights. It returns -1
     * above the list top or below the last item. With list top 36 and scrollOffset 10, a tap at y
     * 50 is position 24, which lies in a first item 36 px tall, so 0 is returned. x is not used.
     */
    private int itemAt(int y) {
        int pos = y + scrollOffset - getListTop();
        if (pos < 0) return -1;
        int current = 0;
        for (int i = 0; i < items.size(); i++) {
            int height = measureItem((Item)items.elementAt(i), getWidth() - 16);
            if (pos < current + height) return i;
            current += height;
        }
        return -1;
    }

    /**
     * Adds up the heights above the selected item to find its top. A StyledTextItem taller than
     * the view may sit at any offset from top to top + height - visible, so scrolling inside it is
     * kept. Any other item is scrolled just far enough to show it whole. With 200 px visible, top
     * 300, height 60 and scrollOffset 0, the offset becomes 160.
     */
    private void ensureSelectedVisible() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) return;
        int top = 0;
        for (int i = 0; i < selectedIndex; i++) {
            top += measureItem((Item)items.elementAt(i), getWidth() - 16);
        }
        int height = measureItem((Item)items.elementAt(selectedIndex), getWidth() - 16);
        int visibleHeight = getHeight() - getListTop();
        if (height > visibleHeight && items.elementAt(selectedIndex) instanceof StyledTextItem) {
            int bottom = top + height - visibleHeight;
            if (scrollOffset < top) {
                scrollOffset = top;
            } else if (scrollOffset > bottom) {
                scrollOffset = bottom;
            }
        } else if (top < scrollOffset) {
            scrollOffset = top;
        } else if (top + height > scrollOffset + visibleHeight) {
            scrollOffset = top + height - visibleHeight;
        }
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /**
     * getGameAction throws for a key code that is not valid, so the code is treated as no game
     * action.
     */
    protected void keyPressed(int keyCode) {
        int game;
        try {
            game = getGameAction(keyCode);
        } catch (Exception e) {
            game = 0;
        }
        // Up and down, including keys 2 and 8, first try to scroll inside a tall StyledTextItem.
        // The selection moves only when scrollBy reports it could not scroll.
        if ((game == UP || game == DOWN || keyCode == KEY_NUM2 || keyCode == KEY_NUM8) && scrollBy(game == UP || keyCode == KEY_NUM2 ? -1 : 1)) {
            repaint();
            return;
        }
        if (game == UP || keyCode == KEY_NUM2) {
            // The selection stops at either end without wrapping, but the item is still scrolled
            // into view.
            if (selectedIndex > 0) selectedIndex--;
            ensureSelectedVisible();
            repaint();
        } else if (game == DOWN || keyCode == KEY_NUM8) {
            if (selectedIndex < items.size() - 1) selectedIndex++;
            ensureSelectedVisible();
            repaint();
        } else if (game == LEFT) {
            changeChoice(-1);
        } else if (game == RIGHT) {
            changeChoice(1);
        } else if (game == FIRE) {
            activateSelected();
        }
    }

    // Scrolls within a selected StyledTextItem; returns false when the selection is not one or
    // cannot scroll further that way, so the selection moves on.
    private boolean scrollBy(int direction) {
        // The allowed range runs from the item's top to its bottom minus the visible height, and
        // each step is the larger of 18 and two default-font lines. With top 100, height 500 and
        // 250 visible, offsets 100 to 350 are allowed. When the item fits, both ends equal top,
        // and an offset elsewhere snaps to top.
        if (selectedIndex < 0 || selectedIndex >= items.size()) return false;
        if (!(items.elementAt(selectedIndex) instanceof StyledTextItem)) return false;
        int top = 0;
        int width = getWidth() - 16;
        for (int i = 0; i < selectedIndex; i++) {
            top += measureItem((Item)items.elementAt(i), width);
        }
        int height = measureItem((Item)items.elementAt(selectedIndex), width);
        int visibleHeight = getHeight() - getListTop();
        int min = top;
        int max = Math.max(min, top + height - visibleHeight);
        int target = scrollOffset + direction * Math.max(18, Font.getDefaultFont().getHeight() * 2);
        if (target < min) target = min;
        if (target > max) target = max;
        if (target == scrollOffset) return false;
        scrollOffset = target;
        return true;
    }

    /**
     * A press only selects; activation waits for the release.
     */
    protected void pointerPressed(int x, int y) {
        int index = itemAt(y);
        if (index >= 0) {
            selectedIndex = index;
            ensureSelectedVisible();
            repaint();
        }
    }

    /**
     * Activates only when the release lands on the item the press selected, so dragging off to
     * another item does nothing.
     */
    protected void pointerReleased(int x, int y) {
        int index = itemAt(y);
        if (index >= 0 && index == selectedIndex) activateSelected();
    }

    /**
     * FIRE or a tap opens TextFields for editing, cycles single-choice ChoiceGroups forward (a
     * multiple-choice one opens for ticking), and sends a StringItem's registered command with the
     * item as the source.
     */
    private void activateSelected() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) return;
        Item item = (Item)items.elementAt(selectedIndex);
        if (item instanceof TextField) {
            openTextEditor((TextField)item);
        } else if (item instanceof ChoiceGroup) {
            changeChoice(1);
        } else if (item instanceof StringItem) {
            Command command = (Command)commandsByItem.get(item);
            // The command goes to GitHubTokenImporter.itemCommandListener with the item as the
            // source, not to the listener set by setCommandListener.
            if (command != null) GitHubTokenImporter.itemCommandListener.commandAction(command, item);
        }
    }

    private void changeChoice(int direction) {
        if (selectedIndex < 0 || selectedIndex >= items.size()) return;
        Item item = (Item)items.elementAt(selectedIndex);
        if (!(item instanceof ChoiceGroup)) return;
        ChoiceGroup group = (ChoiceGroup)item;
        int count = group.size();
        if (count == 0) return;
        if (getSelectionMode(group) == ChoiceGroup.MULTIPLE) {
            // The elements are ticked in a full-screen List, as a TextField is edited in a TextBox.
            openChoiceEditor(group);
            return;
        } else {
            // Single and POPUP groups wrap around. With 3 elements, index 2 plus 1 gives 0, and no
            // selection (-1) minus 1 gives -2, which wraps to 2.
            int index = group.getSelectedIndex() + direction;
            if (index < 0) index = count - 1;
            if (index >= count) index = 0;
            group.setSelectedIndex(index, true);
        }
        // LCDUI does not call the item state listener for changes made in code, so the stored
        // listener is told here.
        if (itemStateListener != null) itemStateListener.itemStateChanged(item);
        repaint();
    }

    /**
     * Copies the group's strings and tick flags into a MULTIPLE List with OK and Cancel labels
     * from GitHubTokenImporter.strings. Handling then passes to ChoiceEditorListener, which is
     * given the OK command to tell the two commands apart.
     */
    private void openChoiceEditor(ChoiceGroup group) {
        String[] elements = new String[group.size()];
        for (int i = 0; i < elements.length; i++) elements[i] = group.getString(i);
        List list = new List(group.getLabel(), List.MULTIPLE, elements, null);
        boolean[] selected = new boolean[elements.length];
        group.getSelectedFlags(selected);
        list.setSelectedFlags(selected);
        Command ok = new Command(GitHubTokenImporter.strings[141], Command.OK, 1);
        list.addCommand(ok);
        list.addCommand(new Command(GitHubTokenImporter.strings[142], Command.CANCEL, 1));
        list.setCommandListener(new ChoiceEditorListener(this, ok, group, list));
        GitHubTokenImporter.show(list);
    }

    // Edits the field in a full-screen TextBox unless it is read-only.
    private void openTextEditor(TextField field) {
        if ((field.getConstraints() & TextField.UNEDITABLE) != 0) return;
        editingField = field;
        // The TextBox uses the field's label, text, maximum size and constraints, so the same
        // input rules apply there. editingField is set before the TextBox is shown.
        TextBox box = new TextBox(field.getLabel(), field.getString(), field.getMaxSize(), field.getConstraints());
        Command ok = new Command(GitHubTokenImporter.strings[141], Command.OK, 1);
        Command cancel = new Command(GitHubTokenImporter.strings[142], Command.CANCEL, 1);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(new TextEditorListener(this, ok, field, box));
        GitHubTokenImporter.show(box);
    }

    /**
     * Gives other classes in this package a way to reach the private listener.
     */
    static ItemStateListener getItemStateListener(ItemListCanvas canvas) {
        return canvas.itemStateListener;
    }
}
