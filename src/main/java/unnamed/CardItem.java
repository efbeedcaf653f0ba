package unnamed;

import javax.microedition.lcdui.StringItem;

/** A card with a title, a body and a detail line; body and detail may be empty. */
public class CardItem extends StringItem {
    public String title;
    public String body;
    public String detail;

    public CardItem(String title, String body, String detail) {
        super(title, body.length() == 0 ? detail : detail.length() == 0 ? body : body + "\n" + detail);
        this.title = title;
        this.body = body;
        this.detail = detail;
    }
}
