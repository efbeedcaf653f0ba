/*
 * STAND-IN for the bundled terminal's Lua interpreter, whose code is not here: only what
 * LuaCanvas uses. Script functions are LuaFunctions (here written in Java); numbers are Double,
 * tables Hashtable, nil LUA_NIL.
 */
package tortara.opentty;

import java.util.Vector;

public final class Lua {
    public static final Object LUA_NIL = new Object();

    public interface LuaFunction {
        Object call(Vector args) throws Exception;
    }

    /** The process a script runs as; r is the screen it shows. */
    public static final class Proc {
        public Object r;
    }

    public Object PID;
    public boolean kill;
    public Proc proc = new Proc();
    private final OpenTTY tty;

    public Lua(OpenTTY tty, Object pid) {
        this.tty = tty;
        this.PID = pid;
    }

    /** Calls f; an error is written to the terminal and gives nil. */
    public Object invokeCallback(LuaFunction f, Vector args) {
        try {
            return f.call(args);
        } catch (Throwable t) {
            tty.print("lua: " + t);
            return LUA_NIL;
        }
    }
}
