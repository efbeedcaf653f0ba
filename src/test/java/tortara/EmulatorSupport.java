package tortara;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import stubserver.StubServer;
import tortara.ui.Navigator;

/**
 * Starts, once per test JVM, the stand-in server and the MIDlet in MicroEmulator's headless
 * device (RMS in files, emptied at each start; JSR-75 root under target/emu-home), the way the start
 * command does.
 */
public final class EmulatorSupport {
    public static StubServer server;

    private EmulatorSupport() {}

    public static synchronized TortaRa start() throws Exception {
        if (server == null) {
            File home = new File("target/emu-home").getAbsoluteFile();
            new File(home, ".microemulator/filesystem/SDCard").mkdirs();
            for (File suite : new File(home, ".microemulator").listFiles((d, n) -> n.startsWith("suite-"))) {
                for (File f : suite.listFiles()) f.delete();
            }
            System.setProperty("user.home", home.getPath());
            server = StubServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                    "--impl", "org.microemu.cldc.file.FileSystem", "tortara.TortaRa",
                    "--propertiesjad", new File("src/main/TortaRa.jad").getAbsolutePath()});
            waitFor(() -> TortaRa.getInstance() != null && TortaRa.getInstance().getNavigator() != null);
        }
        return TortaRa.getInstance();
    }

    public static Navigator navigator() throws Exception {
        return start().getNavigator();
    }

    /**
     * Back to the main menu with no alert or dialog left over from an earlier test, once the
     * display shows it.
     */
    public static Navigator home() throws Exception {
        Navigator nav = navigator();
        awaitAlertTimers();
        nav.restoreDialogAndThen(null);
        while (nav.getPrevious() != null) nav.back();
        nav.dismissAlert();
        final Displayable root = nav.getCurrent();
        Display.getDisplay(start()).setCurrent(root);
        waitFor(() -> Display.getDisplay(TortaRa.getInstance()).getCurrent() == root);
        return nav;
    }

    /**
     * Waits until no alert timer of the emulator is pending: when one runs out it closes whatever
     * timed alert is shown then, even one shown after its own alert was dismissed.
     */
    public static void awaitAlertTimers() throws InterruptedException {
        waitFor(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement e : stack) {
                    if (e.getClassName().endsWith("Display$AlertTimeout")) return false;
                }
            }
            return true;
        });
    }

    /** What the display shows now (an alert while one is up). */
    public static Displayable current() throws Exception {
        return Display.getDisplay(start()).getCurrent();
    }

    /** The JSR-75 folder that file:///SDCard/ maps to. */
    public static File sdcard() {
        return new File("target/emu-home/.microemulator/filesystem/SDCard").getAbsoluteFile();
    }

    /** Waits up to 15 s for cond; fails the test after that. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
