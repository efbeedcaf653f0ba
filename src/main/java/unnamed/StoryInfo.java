package unnamed;

import java.util.Vector;

/**
 * A downloaded story's metadata: id, title and parts (String[] {id, title}).
 */
public final class StoryInfo {
    public String id;
    public String title;
    public Vector parts;
}
