/*
 * Checks RedditApi's static parsing of short-key JSON replies: posts as String arrays indexed by
 * the POST_ constants, the nx paging bookmark, error text, profiles and the label built for a
 * comment.
 */
package tortara.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class RedditApiTest {
    @Test
    public void parsingKeepsNumbersAsTextAndReadsPagingAndErrors() {
        String body = "{\"ok\":1,\"it\":[{\"id\":\"p1\",\"ti\":\"Cat\",\"sc\":42,\"ct\":\"1700000000\"},3],\"nx\":\"t3_p1\"}";
        // The bare number 3 in the item array is not an object and is skipped.
        Vector posts = RedditApi.parsePosts(body);
        assertEquals(1, posts.size());
        String[] p = (String[]) posts.elementAt(0);
        // A numeric score is kept as its digits, and the missing comment count defaults to "0".
        assertEquals("42", p[RedditApi.POST_SCORE]);
        assertEquals("0", p[RedditApi.POST_COMMENTS]);
        assertEquals("1700000000", p[RedditApi.POST_CREATED]);
        assertEquals("t3_p1", RedditApi.parseBookmark(body));
        assertEquals("", RedditApi.parseBookmark("{\"ok\":1,\"it\":[]}"));
        // A truncated body gives an empty vector rather than an exception.
        assertEquals(0, RedditApi.parsePosts("{\"it\":[").size());
        // a missing "ok" is a failure, and a profile needs a non-zero one
        assertEquals("", RedditApi.parseError(body));
        assertEquals("gone", RedditApi.parseError("{\"e\":\"gone\"}"));
        assertNull(RedditApi.parseProfile("{\"ok\":0,\"p\":{\"n\":\"x\"}}"));
        // The label is a header with the author and the third field in brackets, then a newline,
        // then the text with its own newline turned into a space.
        assertEquals("    > u/bob (5)\nhi there", RedditApi.commentLabel(new String[] {"hi\nthere", "bob", "5", "2", ""}));
    }
}
