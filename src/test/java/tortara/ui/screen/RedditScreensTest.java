/*
 * Drives the Reddit screens through several flows. These are subreddit and post searches paged to
 * the end with search history; a post with image, translation, save, download and comments; and a
 * profile with follow and its posts. The last flow removes favorites and checks that a settings
 * change reaches the next search. Results come from background work, so each test waits for the
 * expected screen type before reading it. Favorites and page size changed by a test are cleared or
 * reset at its end.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.Ui;
import tortara.store.RedditFavoritesManager;
import tortara.store.RedditSearchHistoryManager;
import tortara.store.SettingsManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.RedditLinks;
import tortara.util.Lang;

public class RedditScreensTest {
    /** Opens Reddit from the main menu and runs a search of the given type. */
    private static RedditScreen search(Navigator nav, String query, int type) throws Exception {
        // Requires the main menu on top; the Reddit row is found by its translated label.
        List menu = (List) nav.getCurrent();
        Ui.select(menu, Ui.row(menu, Lang.tr("menu.reddit")));
        RedditScreen s = (RedditScreen) nav.getCurrent();
        ((TextField) s.get(0)).setString(query);
        ((ChoiceGroup) s.get(1)).setSelectedIndex(type, true);
        Ui.press(s, Commands.ok().getLabel());
        return s;
    }

    @Test
    public void searchesPageToTheEndAndKeepHistory() throws Exception {
        final Navigator nav = EmulatorSupport.home();
        // Cleared so the history checked at the end holds only this test's searches.
        RedditSearchHistoryManager.getInstance().clear();
        RedditScreen s = search(nav, "pic", 0);
        EmulatorSupport.waitFor(() -> nav.getCurrent() instanceof RedditResultsScreen);
        // Subreddit rows read as name, member count and the translated word for members.
        assertEquals("r/pics - 1000 " + Lang.tr("reddit.members"), ((List) nav.getCurrent()).getString(0));
        nav.back();

        ((TextField) s.get(0)).setString("r/pics");
        ((ChoiceGroup) s.get(1)).setSelectedIndex(2, true);
        Ui.press(s, Commands.ok().getLabel());
        EmulatorSupport.waitFor(() -> nav.getCurrent() instanceof RedditResultsScreen);
        final RedditResultsScreen r = (RedditResultsScreen) nav.getCurrent();
        // Post rows read as title, subreddit in brackets and author.
        assertEquals(20, r.size());
        assertEquals("Lonely tree [r/pics] - u/alice", r.getString(0));
        Ui.press(r, Lang.tr("reddit.more"));
        // The second page adds six posts, 26 in all, and is the last page.
        EmulatorSupport.waitFor(() -> r.size() == 26);
        // Pressing a label that is absent is expected to throw AssertionError, which is the
        // passing path here; reaching fail means More was still offered.
        try {
            Ui.press(r, Lang.tr("reddit.more"));
            fail("More stays after the last page");
        } catch (AssertionError expected) {
            // the last page removed it
        }
        nav.back();
        Ui.shows(s);
        ((TextField) s.get(0)).setString(" ");
        Ui.press(s, Commands.ok().getLabel());
        assertEquals(Lang.tr("search.error.empty_keyword"), Ui.alert());
        // History is newest first, and the rejected blank search is not recorded.
        assertArrayEquals(new String[] {"r/pics", "pic"}, RedditSearchHistoryManager.getInstance().getItems());
    }

    @Test
    public void aPostShowsImageCommentsTranslationAndSaves() throws Exception {
        final Navigator nav = EmulatorSupport.home();
        // Removed first so the save below starts from an unsaved post.
        RedditFavoritesManager.getInstance().removePost("p1");
        RedditLinks.open(nav, "https://redd.it/p1");
        EmulatorSupport.waitFor(() -> nav.getCurrent() instanceof RedditPostScreen);
        final RedditPostScreen p = (RedditPostScreen) nav.getCurrent();
        // The image arrives after the text, so the test waits for it before pressing anything.
        EmulatorSupport.waitFor(() -> ((ImageItem) p.get(0)).getImage() != null);
        assertTrue(((StringItem) p.get(1)).getText().startsWith("Cat on a windowsill\n"));

        // Translate is pressed while the app language is tr, and the title comes back in that
        // language; English is restored at once so later labels match.
        Lang.setLang("tr");
        Ui.press(p, "Translate");
        Lang.setLang("en");
        EmulatorSupport.waitFor(() -> ((StringItem) p.get(1)).getText().startsWith("Kedi on a windowsill\n"));
        Ui.press(p, Lang.tr("reddit.save"));
        assertTrue(RedditFavoritesManager.getInstance().isSaved("p1"));

        Ui.press(p, Lang.tr("reddit.download"));
        // Download writes the image under TortaRa/Reddit, named after the post id.
        File file = new File(EmulatorSupport.sdcard(), "TortaRa/Reddit/reddit_p1.jpg");
        EmulatorSupport.waitFor(() -> file.length() > 0);

        Ui.press(p, Lang.tr("reddit.comments"));
        // Three rows are expected; a reply row is indented with a > marker and has a number in
        // parentheses before its body.
        EmulatorSupport.waitFor(() -> nav.getCurrent() instanceof RedditCommentsScreen
                && ((List) nav.getCurrent()).size() == 3);
        assertEquals("  > u/alice (2)\nShe does that too when the rain gets heavy!",
                ((List) nav.getCurrent()).getString(1));
        RedditFavoritesManager.getInstance().removePost("p1");
    }

    @Test
    public void aProfileListsItsPostsAndFollows() throws Exception {
        final Navigator nav = EmulatorSupport.home();
        // Unfollowed first so follow below starts from a clean state.
        RedditFavoritesManager.getInstance().removeUser("alice");
        RedditProfileScreen.open(nav, true, "alice");
        EmulatorSupport.waitFor(() -> nav.getCurrent() instanceof RedditProfileScreen);
        RedditProfileScreen u = (RedditProfileScreen) nav.getCurrent();
        assertEquals("u/alice", u.getTitle());
        Ui.press(u, Lang.tr("reddit.follow_user"));
        // Built without being shown; its list is read after the follow has settled.
        RedditFollowingScreen following = new RedditFollowingScreen(nav);
        Ui.settle();
        assertEquals("u/alice", following.getString(0));

        Ui.press(u, Lang.tr("reddit.view_posts"));
        EmulatorSupport.waitFor(() -> nav.getCurrent() instanceof RedditResultsScreen);
        // Fourteen rows are expected for the profile's posts.
        assertEquals(14, ((List) nav.getCurrent()).size());
        RedditFavoritesManager.getInstance().removeUser("alice");
    }

    @Test
    public void favoritesRemoveAndSettingsReachTheNextRequest() throws Exception {
        final Navigator nav = EmulatorSupport.home();
        // The empty query is not searched, so the helper only brings up the Reddit screen whose
        // commands the test uses next.
        RedditScreen s = search(nav, "", 0);
        RedditFavoritesManager m = RedditFavoritesManager.getInstance();
        m.clear();
        // Posts are stored as 14-field arrays with the id first.
        m.savePost(new String[] {"a", "A", "", "", "", "0", "0", "", "", "0", "", "", "", "0"});
        m.savePost(new String[] {"b", "B", "", "", "", "0", "0", "", "", "0", "", "", "", "0"});
        Ui.press(s, Lang.tr("reddit.favorites"));
        RedditFavoritesScreen f = (RedditFavoritesScreen) nav.getCurrent();
        assertEquals(2, f.size());
        // Remove asks for confirmation, and OK removes post b.
        Ui.press(f, Lang.tr("reddit.remove_saved"));
        assertEquals(Lang.tr("reddit.remove_confirm"), Ui.alert());
        Ui.press(EmulatorSupport.current(), Commands.ok().getLabel());
        assertEquals(1, f.size());
        assertFalse(m.isSaved("b"));
        nav.back();

        Ui.press(s, Lang.tr("reddit.settings_title"));
        RedditSettingsScreen settings = (RedditSettingsScreen) nav.getCurrent();
        ((TextField) settings.get(2)).setString("5");
        Ui.press(settings, Commands.formSave().getLabel());
        // Saving returns to the search screen.
        assertEquals(s, nav.getCurrent());
        ((TextField) s.get(0)).setString("pics");
        ((ChoiceGroup) s.get(1)).setSelectedIndex(2, true);
        Ui.press(s, Commands.ok().getLabel());
        EmulatorSupport.waitFor(() -> nav.getCurrent() instanceof RedditResultsScreen);
        // Five rows shows the saved page size reached the next posts search.
        assertEquals(5, ((List) nav.getCurrent()).size());
        SettingsManager.getInstance().saveRedditPostsPerPage(20);
        m.clear();
    }
}
