/*
 * Checks RedditFavoritesManager's saved posts: order, duplicates, ids that are rejected, and the
 * count removePosts returns. The store is cleared before and after so earlier data cannot affect
 * the counts.
 */
package tortara.store;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import tortara.EmulatorSupport;

public class RedditFavoritesManagerTest {
    @Test
    public void postsGoNewestFirstOnceEachAndRemoveCountsMatches() throws Exception {
        EmulatorSupport.start();
        RedditFavoritesManager m = RedditFavoritesManager.getInstance();
        m.clear();
        assertEquals(RedditFavoritesManager.SUCCESS, m.savePost(post("a")));
        assertEquals(RedditFavoritesManager.SUCCESS, m.savePost(post("b")));
        assertEquals(RedditFavoritesManager.ALREADY_EXISTS, m.savePost(post("a")));
        // A post with an empty id is rejected.
        assertEquals(RedditFavoritesManager.FAILED, m.savePost(post("")));
        Vector posts = m.getPosts();
        // The post saved last comes first.
        assertEquals("b", ((String[]) posts.elementAt(0))[0]);
        assertEquals("42", ((String[]) posts.elementAt(1))[5]);
        // Repeated and unknown ids in the request count once or not at all, so only one removal is
        // reported.
        assertEquals(1, m.removePosts(new String[] {"a", "a", "zz"}));
        assertEquals(1, m.getPosts().size());
        m.clear();
    }

    private static String[] post(String id) {
        // A fourteen-field post whose id is the only field that varies.
        return new String[] {id, "t", "alice", "pics", "1", "42", "0", "", "", "0", "", "", "", "0"};
    }
}
