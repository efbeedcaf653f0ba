package tortara;

import java.util.Vector;

/**
 * Runtime registry for TortaRa sub-apps.
 */
public final class SubAppManager {

    /**
     * Sub-apps implement this to register with the host manager.
     */
    public interface SubApp {
        String getNameKey();
        boolean isRunning();
        void kill();
    }

    /**
     * Entries are never removed, and registering the same app twice lists it twice.
     */
    private static final Vector apps = new Vector();

    private SubAppManager() {
    }

    public static void register(SubApp app) {
        if (app != null) {
            apps.addElement(app);
        }
    }

    public static SubApp[] getApps() {
        SubApp[] out = new SubApp[apps.size()];
        // Callers get a copy, so changing the returned array leaves the registry untouched.
        apps.copyInto(out);
        return out;
    }

    /**
     * Kills every running sub-app and returns how many were killed.
     */
    public static int killAll() {
        int killed = 0;

        // A kill that throws is swallowed and not counted, so the others are still tried.
        for (int i = 0; i < apps.size(); i++) {
            SubApp app = (SubApp) apps.elementAt(i);
            if (!app.isRunning()) {
                continue;
            }

            try {
                app.kill();
                killed++;
            } catch (Throwable ignore) {
            }
        }

        return killed;
    }
}
