/*
 * Chains two requests for a list link: the first reply supplies the list's name, then a second
 * HttpTextOperation fetches the stories for the first page (argument 0) and hands id, name and
 * story text to WattpadLinks.showLoadedList. A failure of either request goes to
 * WattpadLinks.showFailure.
 */
package unnamed;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.ui.Navigator;
import tortara.ui.WattpadLinks;

/**
 * List reply for a list link: loads the list's first page of stories, then shows them.
 */
public final class ListInfoCallback implements HttpTextOperation.Listener {
    private final String listId;
    private final Navigator navigator;

    public ListInfoCallback(String listId, Navigator navigator) {
        this.listId = listId;
        this.navigator = navigator;
    }

    public void onText(String text) {
        // Final so the nested listener can still use the name when the stories arrive.
        final String name = WattpadApi.parseListName(text);
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.listStoriesUrl(listId, 0), new HttpTextOperation.Listener() {
            public void onText(String stories) {
                WattpadLinks.showLoadedList(navigator, listId, name, stories);
            }

            public void onError(Exception e) {
                WattpadLinks.showFailure(navigator);
            }
        }));
    }

    public void onError(Exception e) {
        WattpadLinks.showFailure(navigator);
    }
}
