/*
 * Exercises LuaCanvas under the emulator: a key callback, the animate loop, a command handler and
 * close. The canvas is registered in tty.sys under the same key passed to the Lua constructor, and
 * close must remove that entry. Callbacks are Java lambdas cast to Lua.LuaFunction that receive
 * the argument vector.
 */
package tortara.opentty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import tortara.EmulatorSupport;

public class LuaCanvasTest {
    @Test
    public void callbacksTickLoopCommandAndClose() throws Exception {
        EmulatorSupport.home();
        OpenTTY tty = OpenTTY.start(EmulatorSupport.start());
        Lua lua = new Lua(tty, "p1");
        tty.sys.put("p1", lua);
        LuaCanvas canvas = new LuaCanvas(tty, lua, 0, 0xFFFFFF, "bold large");
        final Vector<Object> got = new Vector<Object>();
        canvas.setCallback("keyPressed", (Lua.LuaFunction) args -> got.add(args.elementAt(2)));
        int fire = canvas.getKeyCode(Canvas.FIRE);
        // Pressing the key mapped to FIRE delivers the game action to the callback as a Double in
        // the third argument.
        canvas.keyPressed(fire);
        assertEquals(new Double(Canvas.FIRE), got.elementAt(0));

        final int[] ticks = {0};
        // The tick function returns TRUE twice and FALSE on the third call, which ends the loop;
        // the interval is 1.
        canvas.animate(args -> ++ticks[0] < 3 ? Boolean.TRUE : Boolean.FALSE, 1);
        EmulatorSupport.waitFor(() -> ticks[0] == 3 && !canvas.isRunning());
        // a loop started again while the stopped one still sleeps between ticks keeps running
        canvas.animate(args -> Boolean.TRUE, 300);
        EmulatorSupport.waitFor(canvas::isRunning);
        Thread.sleep(50);
        canvas.stop();
        // Here the stop comes while the 300 ms loop is still sleeping. 400 ms later the new 1 ms
        // loop must still be running even though the old loop wakes in between.
        canvas.animate(args -> Boolean.TRUE, 1);
        Thread.sleep(400);
        assertTrue(canvas.isRunning());
        canvas.stop();
        assertEquals(0xFF8000, LuaCanvas.namedColor("orange"));

        Command cmd = new Command("Clear", Command.SCREEN, 1);
        // A command handler receives the command's label as its second argument.
        canvas.addCommandHandler(cmd, args -> got.add(args.elementAt(1)));
        canvas.commandAction(cmd, canvas);
        assertEquals("Clear", got.lastElement());

        // Closing removes "p1" from tty.sys and leaves no loop running.
        canvas.close();
        assertNull(tty.sys.get("p1"));
        assertFalse(canvas.isRunning());
    }
}
