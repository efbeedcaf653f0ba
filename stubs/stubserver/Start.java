/*
 * STAND-IN launcher: starts the local stand-in server, points the emulator's HTTP at it
 * (http.proxyHost/http.proxyPort), makes the JSR-75 root SDCard/ under user.home, then runs
 * MicroEmulator's window with the MIDlet and its descriptor src/main/TortaRa.jad (run from the
 * project root). Usage: Start [headless] [midlet-class]
 */
package stubserver;

import java.io.File;

public final class Start {
    public static void main(String[] args) throws Exception {
        boolean headless = args.length > 0 && "headless".equals(args[0]);
        String midlet = args.length > (headless ? 1 : 0) ? args[args.length - 1] : "tortara.TortaRa";
        if ("headless".equals(midlet)) midlet = "tortara.TortaRa";
        StubServer s = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        new File(System.getProperty("user.home"), ".microemulator/filesystem/SDCard").mkdirs();
        String[] emu = {"--rms", "file", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", midlet,
                "--propertiesjad", new File("src/main/TortaRa.jad").getAbsolutePath()};
        if (headless) {
            org.microemu.app.Headless.main(emu);
        } else {
            org.microemu.app.Main.main(emu);
        }
    }
}
