/*
 * Drives the file browser end to end on the emulator's SD card folder. It copies two files into a
 * folder that already holds one of the names, then deletes one of the sources through the
 * multi-select screen. Last, it calls the copy routine directly with the source folder as the
 * target.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.ui.Navigator;
import tortara.ui.Screens;
import tortara.util.FileTransfer;

public class FilesTest {
    @Test
    public void copySelectedFilesIntoPickedFolder() throws Exception {
        final Navigator nav = EmulatorSupport.navigator();
        File src = new File(EmulatorSupport.sdcard(), "ft/src");
        final File dst = new File(EmulatorSupport.sdcard(), "ft/dst");
        for (File f : new File[] {src, dst}) {
            f.mkdirs();
            // Clearing leftovers from earlier runs keeps the name clash and the row counts below
            // exact.
            for (File old : f.listFiles()) old.delete();
        }
        Files.write(new File(src, "a.wav").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(src, "b.txt").toPath(), new byte[] {4});
        // The target already has a one-byte a.wav, so the copied three-byte a.wav must land under
        // another name.
        Files.write(new File(dst, "a.wav").toPath(), new byte[] {9});

        Screens.openMenu("menu.files");
        final FileBrowserScreen browser = Screens.waitFor(FileBrowserScreen.class);
        Screens.select(browser, "SDCard/");
        Screens.select(browser, "ft/");
        Screens.select(browser, "src/");
        Screens.press(browser, "files.select_multiple");
        MultiFileSelectScreen multi = Screens.waitFor(MultiFileSelectScreen.class);
        // Both flags are set, so the order of the two rows does not matter here.
        multi.setSelectedFlags(new boolean[] {true, true});
        Screens.press(multi, "files.copy_to");
        FileBrowserScreen picker = (FileBrowserScreen) nav.getCurrent();
        Screens.select(picker, "SDCard/");
        Screens.select(picker, "ft/");
        Screens.select(picker, "dst/");
        Screens.press(picker, "files.copy_here");
        // The copy finishes out of step with the press, so the test polls until the browser is
        // back on top and b.txt exists.
        EmulatorSupport.waitFor(() -> nav.getCurrent() == browser && new File(dst, "b.txt").exists());
        // The clashing name was renamed to "a (1).wav" rather than skipped, because the target
        // folder differed from the source.
        assertEquals(3, Files.readAllBytes(new File(dst, "a (1).wav").toPath()).length);
        assertTrue(new File(dst, "b.txt").exists());
        // the browser lists the source folder again: delete b.txt from it
        Screens.press(browser, "files.select_multiple");
        multi = Screens.waitFor(MultiFileSelectScreen.class);
        // Row order is not fixed, so the test marks whichever of the two rows reads b.txt, and
        // only that one.
        multi.setSelectedIndex(multi.getString(0).equals("b.txt") ? 0 : 1, true);
        Screens.press(multi, "files.delete");
        Screens.confirm();
        // One row left means the delete removed b.txt from the listing as well as from disk.
        EmulatorSupport.waitFor(() -> nav.getCurrent() == browser && browser.size() == 1);
        assertTrue(!new File(src, "b.txt").exists());
        // a file already in the target folder is skipped
        assertEquals(1, FileTransfer.copyMany(new String[] {"file:///SDCard/ft/src/a.wav"},
                "file:///SDCard/ft/src", null).skipped);
    }
}
