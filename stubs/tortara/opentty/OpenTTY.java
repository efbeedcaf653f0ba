/*
 * STAND-IN for the bundled terminal (OpenTTY), whose code is not here: a terminal screen with a
 * process table and one built-in script, "canvas", whose Lua functions are written in Java. It
 * opens a LuaCanvas and drives it: paint, keys (the box moves), pointer (a dot), a tick loop (the
 * box drifts, a counter runs), a "Clear" command, and "Close" which ends the process. It registers
 * itself with SubAppManager.
 */
package tortara.opentty;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import tortara.SubAppManager;
import tortara.TortaRa;

public final class OpenTTY implements CommandListener, SubAppManager.SubApp {
    private static OpenTTY app;

    public Hashtable sys = new Hashtable();
    public Display display;
    private final Form terminal = new Form("OpenTTY");
    private final Command run = new Command("Run canvas", Command.SCREEN, 1);
    private final Command exit = new Command("Exit", Command.EXIT, 1);
    // leaves the client running in the background
    private final Command hide = new Command("Hide", Command.SCREEN, 9);
    private boolean running;
    private int nextPid = 1;

    private OpenTTY(MIDlet midlet) {
        display = Display.getDisplay(midlet);
        terminal.addCommand(run);
        terminal.addCommand(exit);
        terminal.addCommand(hide);
        terminal.setCommandListener(this);
        SubAppManager.register(this);
    }

    public static OpenTTY start(MIDlet midlet) {
        if (app == null) {
            app = new OpenTTY(midlet);
        }
        if (!app.running) {
            app.running = true;
            app.print("$ ");
        }
        app.display.setCurrent(app.terminal);
        return app;
    }

    public void print(String line) {
        terminal.append(new StringItem(null, line + "\n"));
    }

    public void screenClosed(Displayable d) {
        print("[process exited]");
        if (running) {
            display.setCurrent(terminal);
        }
    }

    public String getNameKey() {
        return "subapp.opentty";
    }

    public boolean isRunning() {
        return running;
    }

    public void kill() {
        running = false;
        sys.clear();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == run) {
            runCanvas();
        } else if (c == hide) {
            display.setCurrent(appScreen());
        } else if (c == exit) {
            kill();
            display.setCurrent(appScreen());
        }
    }

    /** The "canvas" script. state: x, y, ticks, dot. */
    public LuaCanvas runCanvas() {
        final Integer pid = new Integer(nextPid++);
        final Lua lua = new Lua(this, pid);
        sys.put(pid, lua);
        print("$ lua canvas   [pid " + pid + "]");
        final LuaCanvas canvas = new LuaCanvas(this, lua, 0x000000, 0x00FF00, "mono small");
        final int[] state = {20, 40, 0, -1, -1};
        final Hashtable screen = new Hashtable();
        screen.put("title", "canvas");
        canvas.setScreen(screen);
        final Lua.LuaFunction paint = new Lua.LuaFunction() {
            public Object call(Vector args) {
                canvas.clear();
                canvas.setColorValue(0xFF0000);
                canvas.fillRect(state[0], state[1], 30, 30);
                canvas.setColorValue(0x00FF00);
                canvas.drawText("ticks " + state[2], 4, 4, Graphics.TOP | Graphics.LEFT);
                if (state[3] >= 0) {
                    canvas.fillArc(state[3] - 3, state[4] - 3, 6, 6, 0, 360);
                }
                return null;
            }
        };
        canvas.setCallback("paint", paint);
        canvas.setCallback("keyPressed", new Lua.LuaFunction() {
            public Object call(Vector args) throws Exception {
                int action = ((Double) args.elementAt(2)).intValue();
                state[0] += action == Canvas.LEFT ? -10 : action == Canvas.RIGHT ? 10 : 0;
                state[1] += action == Canvas.UP ? -10 : action == Canvas.DOWN ? 10 : 0;
                print("key " + ((Double) args.elementAt(1)).intValue());
                return paint.call(args);
            }
        });
        canvas.setCallback("pointerPressed", new Lua.LuaFunction() {
            public Object call(Vector args) throws Exception {
                state[3] = ((Double) args.elementAt(1)).intValue();
                state[4] = ((Double) args.elementAt(2)).intValue();
                return paint.call(args);
            }
        });
        canvas.setCallback("tick", new Lua.LuaFunction() {
            public Object call(Vector args) throws Exception {
                state[2]++;
                state[0] = (state[0] + 2) % Math.max(1, canvas.getCanvasWidth());
                paint.call(args);
                return Boolean.TRUE;
            }
        });
        canvas.addCommandHandler(new Command("Clear", Command.SCREEN, 1), new Lua.LuaFunction() {
            public Object call(Vector args) {
                state[3] = -1;
                state[2] = 0;
                return null;
            }
        });
        canvas.addCommandHandler(new Command("Close", Command.BACK, 1), new Lua.LuaFunction() {
            public Object call(Vector args) {
                canvas.close();
                return null;
            }
        });
        canvas.present();
        canvas.animate(null, 100);
        return canvas;
    }

    /** Hide and Exit go back to the app's current screen, its navigator's top. */
    private static Displayable appScreen() {
        return TortaRa.getInstance().getNavigator().getCurrent();
    }
}
