/*
 * Checks the shared NotesManager: how titles are derived and overridden, list order with pinning,
 * and moving notes into and out of the vault.
 */
package tortara.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tortara.EmulatorSupport;

public class NotesManagerTest {
    @Test
    public void titlesOrderAndVault() throws Exception {
        EmulatorSupport.start();
        NotesManager m = NotesManager.getInstance();
        // The title is the first line of the text with surrounding spaces trimmed.
        NotesManager.Note a = m.create("  First line  \nsecond");
        NotesManager.Note b = m.create("other");
        assertEquals("First line", a.title);
        m.rename(a.id, "Song - Artist");
        assertEquals("Song - Artist", m.getNote(a.id).title);
        // A non-empty fourth argument sets a custom title. An empty one brings back the title
        // passed as the second argument, as the next step shows.
        m.update(a.id, "Song - Artist", "new text", "Custom");
        assertEquals("Custom", m.getNote(a.id).title);
        m.update(a.id, "Custom", "new text", "");
        assertEquals("Song - Artist", m.getNote(a.id).title);

        // newest first, pinned before all
        assertEquals(b.id, m.getNotes()[0].id);
        m.togglePinned(a.id);
        assertEquals(a.id, m.getNotes()[0].id);
        assertEquals(b.id, m.getNotes()[1].id);

        // A vaulted note appears in getVaultNotes and no longer in getNotes.
        m.moveToVault(b.id);
        assertEquals(b.id, m.getVaultNotes()[0].id);
        for (NotesManager.Note n : m.getNotes()) assertFalse(n.id == b.id);
        // The note is taken out of the vault before deletion; afterwards getNote returns null for
        // its id.
        m.setVault(b.id, false);
        m.delete(b.id);
        assertTrue(m.getNote(b.id) == null);
    }
}
