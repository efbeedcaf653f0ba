/*
 * Opens a story chapter from a part id in two requests. The first reply yields the part's story
 * id, and an empty id reports failure. Otherwise a second request fetches the story, capped at
 * MAX_STORY_BYTES. Its title and part list are then passed with the part id to the chapter opener.
 * A failure in either request reports failure.
 */
package unnamed;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.ui.Navigator;
import tortara.ui.WattpadLinks;

/**
 * Part reply for a chapter link: loads the part's story, then opens the reader at the part.
 */
public final class PartInfoCallback implements HttpTextOperation.Listener {
    /**
     * 400 * 1024 = 409,600 bytes.
     */
    private static final int MAX_STORY_BYTES = 400 * 1024;

    private final Navigator navigator;
    private final String partId;

    public PartInfoCallback(Navigator navigator, String partId) {
        this.navigator = navigator;
        this.partId = partId;
    }

    public void onText(String text) {
        // Declared final so the anonymous listener below can read it.
        final String storyId = WattpadApi.parsePartStoryId(text);
        if (storyId.length() == 0) {
            WattpadLinks.showFailure(navigator);
            return;
        }
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.storyUrl(storyId), new HttpTextOperation.Listener() {
            public void onText(String story) {
                WattpadLinks.showLoadedChapter(navigator, partId, storyId, WattpadApi.parseTitle(story),
                        WattpadApi.parseParts(story));
            }

            public void onError(Exception e) {
                WattpadLinks.showFailure(navigator);
            }
        }, MAX_STORY_BYTES));
    }

    public void onError(Exception e) {
        WattpadLinks.showFailure(navigator);
    }
}
