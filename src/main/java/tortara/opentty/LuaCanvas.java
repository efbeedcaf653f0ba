package tortara.opentty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CanvasRepaintRunnable;

/**
 * A display surface for Lua scripts: an off-screen buffer with 2D drawing primitives,
 * a font and a color, plus a callback table (paint, keyPressed, pointerPressed, ...)
 * dispatched from the Canvas event handlers.
 *
 * All drawing is done into an off-screen image first; flush() blits that image to
 * the screen.
 */
public class LuaCanvas extends Canvas implements CommandListener {

    private OpenTTY midlet;
    private Lua lua;

    // ---- callbacks ----
    private Hashtable screen;                                       // the Lua-level object (set by the Lua wrapper)
    private Hashtable callbacks = new Hashtable();                  // event name -> handler

    public static final int EVENT_PAINT = 1;
    public static final int EVENT_KEY_PRESSED = 2;
    public static final int EVENT_KEY_RELEASED = 3;
    public static final int EVENT_KEY_REPEATED = 4;
    public static final int EVENT_POINTER_PRESSED = 5;
    public static final int EVENT_POINTER_RELEASED = 6;
    public static final int EVENT_POINTER_DRAGGED = 7;
    public static final int EVENT_SHOW = 8;                        // showNotify
    public static final int EVENT_HIDE = 9;                        // hideNotify
    public static final int EVENT_SIZE = 10;                       // sizeChanged
    public static final int EVENT_TICK = 11;                       // internal event-loop tick
    public static final int EVENT_COMMAND = 12;                    // a command was invoked
    private static final String EVENT_NAMES[] = {"", "paint", "keyPressed", "keyReleased", "keyRepeated",
            "pointerPressed", "pointerReleased", "pointerDragged", "show", "hide", "size", "tick", "command"};

    // ---- drawing state ----
    private Image buffer;
    private Graphics g;
    private int bufferWidth, bufferHeight;
    private int background = 0x00FFFFFF;
    private int foreground = 0x00000000;
    private int color = 0x00000000;                                 // current foreground color (0x00RRGGBB)
    private String fontSpec = "medium";
    private Font font = Font.getDefaultFont();
    private Vector savedStates = new Vector();                       // stack of saved fonts/colors/etc.

    // ---- text cursor ----
    private int cursorX = 0, cursorY = 0;

    // ---- input ----
    private Hashtable keysDown = new Hashtable();                    // pressed Canvas key codes
    private Vector events = new Vector();                            // pending events, delivered by pump()
    private Hashtable pendingCommands = new Hashtable();             // seq -> Command, delivered with their sequence number
    private int commandSeq = 0;
    private int pointerX = 0, pointerY = 0;
    private boolean hold = false;                                    // a waitKey() is blocking the scripting thread

    private Vector commands = new Vector();                          // commands added via addCommandHandler
    private Hashtable commandHandlers = new Hashtable();             // command -> LuaFunction

    // ---- event loop ----
    private Thread loopThread = null;
    private boolean loopPending = false;
    private boolean fullscreen = false;
    private long startMillis = System.currentTimeMillis();

    // ---- repaint marshalling ----
    // uiThread is the thread that last dispatched paint(); on that thread a repaint is
    // serviced directly, elsewhere it is reposted to the display via callSerially.
    private Thread uiThread = null;
    private boolean repaintPending = false;                          // a repaint has been requested but not yet serviced
    private boolean inPaint = false;                                 // currently inside paint()/onPaint

    public LuaCanvas(OpenTTY midlet, Lua lua, int background, int foreground, String fontSpec) {
        this.midlet = midlet;
        this.lua = lua;
        this.background = background & 0x00FFFFFF;
        this.foreground = foreground & 0x00FFFFFF;
        this.color = this.foreground;
        this.fontSpec = fontSpec == null ? "medium" : fontSpec;
        this.font = parseFont(this.fontSpec);
        setCommandListener(this);
        // At construction the canvas size may not be known yet. Later calls to ensureBuffer()
        // rebuild the buffer once getWidth()/getHeight() change.
        ensureBuffer();
    }

    // ---- callbacks ----------------------------------------------------------

    public void setScreen(Hashtable screen) {
        this.screen = screen;
    }

    public Hashtable getScreen() {
        return screen;
    }

    /** Set the handler for an event, or remove it when the handler is null or nil. */
    public void setCallback(String event, Object handler) {
        if (event == null) return;
        // Storing Lua nil would keep a dead entry, so nil is treated as removal.
        if (handler == null || handler == Lua.LUA_NIL)
            callbacks.remove(event);
        else
            callbacks.put(event, handler);
    }

    public Object getCallback(String event) {
        return event == null ? null : callbacks.get(event);
    }

    private Lua.LuaFunction callback(String event) {
        Object h = callbacks.get(event);
        // A handler that is not a LuaFunction is still stored and returned by getCallback(), but
        // it is never called.
        return h instanceof Lua.LuaFunction ? (Lua.LuaFunction) h : null;
    }

    private boolean hasCallback(String event) {
        return callback(event) != null;
    }

    /** Invoke a script callback with the given arguments on the calling thread. */
    private void fire(String event, Vector args) {
        Lua.LuaFunction f = callback(event);
        if (f == null) return;
        if (lua != null)
            lua.invokeCallback(f, args);
        else
            try { f.call(args); } catch (Throwable t) { /* swallow */ }
    }

    // ---- event queue (thread marshalling) -----------------------------------

    /**
     * Queue an input event for pump().  If nothing is pumping events (no event loop
     * running or starting, and no waitKey() in progress), dispatch immediately.
     */
    private void post(int type, int a, int b, int c, int d) {
        // With no event loop running or starting and no waitKey() waiting, nothing would ever call
        // pump(), so the event is dispatched right away on the calling thread. Otherwise it is
        // queued, and notifyAll wakes a waitKey() blocked on the queue.
        if (loopThread == null && !loopPending && !hold) {
            dispatch(type, a, b, c, d);
            return;
        }
        synchronized (events) {
            events.addElement(new int[] { type, a, b, c, d });
            events.notifyAll();
        }
    }

    /** Call the Lua callback for one queued event. */
    private void dispatch(int type, int a, int b, int c, int d) {
        if (type == EVENT_COMMAND) {
            Command cmd;
            synchronized (pendingCommands) {
                // The Command is looked up by the sequence number carried in the event. If
                // clearEvents() has dropped the mapping, the event does nothing.
                cmd = (Command) pendingCommands.remove(new Integer(a));
            }
            if (cmd != null)
                invokeCommand(cmd);
            return;
        }
        Vector args = new Vector();
        args.addElement(screen);
        // Key press/repeat pass (screen, keyCode, gameAction); key release passes (screen,
        // keyCode); pointer events pass (screen, x, y).
        if (type == EVENT_KEY_PRESSED || type == EVENT_KEY_REPEATED) {
            args.addElement(new Double(a));
            args.addElement(new Double(b));
        } else if (type == EVENT_KEY_RELEASED) {
            args.addElement(new Double(a));
        } else if (type == EVENT_POINTER_PRESSED || type == EVENT_POINTER_RELEASED || type == EVENT_POINTER_DRAGGED) {
            args.addElement(new Double(a));
            args.addElement(new Double(b));
        } else if (type == EVENT_SIZE) {
            args.addElement(new Double(bufferWidth));
            args.addElement(new Double(bufferHeight));
        } else if (type == EVENT_TICK) {
            args.addElement(new Double(a));
        } else {
            // show, hide and any other event type get (screen, width, height).
            args.addElement(new Double(bufferWidth));
            args.addElement(new Double(bufferHeight));
        }
        fire(EVENT_NAMES[type], args);
    }

    /**
     * Deliver all events currently queued without blocking: key/pointer callbacks,
     * commands, size changes ...
     *
     * @return the number of events dispatched
     */
    public int pump() {
        int dispatched = 0;
        while (true) {
            int ev[];
            synchronized (events) {
                // Each event is removed under the lock but dispatched outside it. Handlers can
                // therefore post new events, and those are delivered in this same call before it
                // returns.
                if (events.isEmpty()) break;
                ev = (int[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            dispatch(ev[0], ev[1], ev[2], ev[3], ev[4]);
            dispatched++;
        }
        return dispatched;
    }

    public void clearEvents() {
        synchronized (events) {
            events.removeAllElements();
        }
        synchronized (pendingCommands) {
            // Commands waiting in pendingCommands are dropped together with their queued events.
            pendingCommands.clear();
        }
    }

    /**
     * Block the calling thread until a key-press or key-repeat event arrives (or timeout
     * ms elapse).  The key event is taken out of the queue; other queued events stay there.
     *
     * @param timeout milliseconds to wait, or 0 to wait forever
     * @return { keyCode, gameAction } of the key pressed, or null on timeout, interruption
     *         or when called from the event loop thread
     */
    public int[] waitKey(int timeout) {
        // waitKey() only consumes events from the queue. Calling it from the loop thread would
        // block the only thread that pumps, so it returns null at once.
        if (loopThread == Thread.currentThread())
            return null;                    // would deadlock the event loop
        long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        // While hold is set, post() queues key events instead of dispatching them, so this method
        // can find them in the queue.
        hold = true;
        try {
            while (true) {
                int keyEvent[] = null;
                synchronized (events) {
                    for (int i = 0; i < events.size(); i++) {
                        int ev[] = (int[]) events.elementAt(i);
                        if (ev[0] == EVENT_KEY_PRESSED || ev[0] == EVENT_KEY_REPEATED) {
                            keyEvent = ev;
                            // Only the first key-press or key-repeat event is removed. Pointer,
                            // size and command events stay queued in their order for the next
                            // pump().
                            events.removeElementAt(i);
                            break;
                        }
                    }
                }
                if (keyEvent != null)
                    return new int[] { keyEvent[1], keyEvent[2] };
                long wait = 0;
                if (timeout > 0) {
                    wait = deadline - System.currentTimeMillis();
                    if (wait <= 0) return null;
                }
                synchronized (events) {
                    try {
                        // A timeout of 0 waits with no limit. Otherwise it waits only the time
                        // left before the deadline, so repeated wake-ups from other event types
                        // never stretch the total wait beyond timeout ms.
                        events.wait(timeout <= 0 ? 0 : wait);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
        } finally {
            hold = false;
        }
    }

    // ---- event loop / animation ---------------------------------------------

    public boolean isRunning() {
        return loopThread != null;
    }

    public Thread getLoopThread() {
        return loopThread;
    }

    /** Milliseconds since this canvas was created. */
    public long getAge() {
        return System.currentTimeMillis() - startMillis;
    }

    /**
     * Run the event loop on the calling thread.  One iteration: deliver pending events,
     * then call the tick function (onTick, or the "tick" callback) with the screen and
     * the milliseconds elapsed since the previous tick, then flush the buffer.
     *
     * The loop ends when the tick function returns false, when stop() is called, when
     * the script's process is no longer registered, or when the sleep is interrupted.
     * tickSleep is a sleep time [ms] between ticks.
     */
    public void runLoop(Lua.LuaFunction onTick, int tickSleep) {
        if (loopThread != null) return;
        loopThread = Thread.currentThread();
        loopPending = false;
        long lastTick = System.currentTimeMillis();
        try {
            // stop() ends the loop by clearing loopThread. Checking for this exact thread also
            // ends this loop if a different thread has since taken over loopThread.
            while (loopThread == Thread.currentThread()) {
                // deliver input / commands first, then tick and flush
                pump();
                long now = System.currentTimeMillis();
                Lua.LuaFunction tick = (onTick != null ? onTick : callback("tick"));
                if (tick != null) {
                    Vector args = new Vector();
                    args.addElement(screen);
                    // The tick argument is the time between tick starts. For example, with
                    // tickSleep 50 and a tick that takes 10 ms, the value is about 60.
                    args.addElement(new Double(now - lastTick));
                    Object result = (lua != null ? lua.invokeCallback(tick, args) : null);
                    // A Lua call may hand back its results as a Vector. Only the first result
                    // counts, and only Boolean.FALSE stops the loop; nil or no result keeps it
                    // running.
                    if (result instanceof Vector) {
                        Vector rv = (Vector) result;
                        result = rv.isEmpty() ? null : rv.elementAt(0);
                    }
                    if (Boolean.FALSE.equals(result)) break;            // false -> stop
                }
                lastTick = now;
                flush();
                // Leaves the loop once the script's PID is no longer registered in midlet.sys, so
                // a killed process stops ticking without calling stop().
                if (lua != null && lua.PID != null && midlet.sys.get(lua.PID) == null)
                    break;
                if (tickSleep > 0) {
                    try { Thread.sleep(tickSleep); } catch (InterruptedException e) { break; }
                }
            }
        } finally {
            if (loopThread == Thread.currentThread()) loopThread = null;
        }
    }

    /**
     * Start the background event loop: runs runLoop(tickFunction, tickSleep) on its own
     * thread so the caller returns immediately.  If no tick function is given, runLoop
     * looks up the "tick" callback.  Does nothing if a loop is running or starting.
     */
    public void animate(Lua.LuaFunction tickFunction, int tickSleep) {
        if (loopThread != null || loopPending) return;
        // loopPending is set before the thread starts. In the gap before runLoop() sets
        // loopThread, post() and commandAction() already queue events instead of dispatching them,
        // and a second animate() call returns.
        loopPending = true;
        final Lua.LuaFunction tick = tickFunction;
        final int sleep = tickSleep;
        new Thread(new Runnable() {
            public void run() {
                runLoop(tick, sleep);
            }
        }).start();
    }

    public void stop() {
        loopThread = null;
        loopPending = false;
    }

    /** Make this canvas the displayed screen and attach it to the script's process. */
    public void present() {
        if (lua != null) {
            lua.kill = false;
            // The process now points to this canvas; close() sets the reference back to null.
            if (lua.proc != null) lua.proc.r = this;
        }
        midlet.display.setCurrent(this);
        ensureBuffer();
    }

    /** Tear down: stop the loop, drop queued events, release it from its owning
     *  process, and notify the midlet. */
    public void close() {
        stop();
        clearEvents();
        if (lua != null) {
            // The PID is unregistered, which also ends a running loop at its next process check.
            midlet.sys.remove(lua.PID);
            if (lua.proc != null) lua.proc.r = null;
        }
        midlet.screenClosed(this);
    }

    /** Blit the off-screen buffer onto the screen (immediately on the display thread). */
    public void flush() {
        // Only the thread that last ran paint() may call serviceRepaints() directly. Inside
        // paint() that call would re-enter painting, so those cases go through requestRepaint().
        if (!inPaint && uiThread == Thread.currentThread()) {
            repaint();
            serviceRepaints();
        } else {
            requestRepaint();
        }
    }

    /** Request a repaint.  On the display thread it paints immediately; otherwise it
     *  reposts the repaint to the display thread. */
    public void requestRepaint() {
        // Inside paint() only a repaint is queued; servicing it here would re-enter paint().
        if (inPaint) {
            repaint();
            return;
        }
        if (uiThread == Thread.currentThread()) {
            repaint();
            serviceRepaints();
            return;
        }
        // repaintPending merges many off-thread requests into one callSerially until the display
        // thread clears the flag in repaintFromEventThread().
        synchronized (this) {
            if (repaintPending) return;
            repaintPending = true;
        }
        try {
            midlet.display.callSerially(new CanvasRepaintRunnable(this));
        } catch (Throwable t) {
            // If callSerially throws, the flag is cleared so later requests can try again, and a
            // plain repaint() is issued instead.
            synchronized (this) {
                repaintPending = false;
            }
            repaint();
        }
    }

    /** Called by CanvasRepaintRunnable on the display thread: perform a real repaint(). */
    public void repaintFromEventThread() {
        synchronized (this) {
            repaintPending = false;
        }
        repaint();
    }

    /**
     * Saving the buffer as an image is not supported.
     *
     * @return always -1
     */
    public int saveImage(String path, Hashtable flags) {
        return -1;
    }

    // ---- geometry -----------------------------------------------------------

    public int getCanvasWidth() {
        ensureBuffer();
        return bufferWidth;
    }

    public int getCanvasHeight() {
        ensureBuffer();
        return bufferHeight;
    }

    /** (Re)create the off-screen buffer to match the canvas size. */
    private void ensureBuffer() {
        int w = getWidth();
        int h = getHeight();
        // getWidth()/getHeight() can be 0 before the canvas is shown; a 1x1 buffer keeps g
        // non-null until the real size is known.
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;
        // Rebuilding the buffer discards its contents, translation and clip. The new image is
        // filled with the background, and the current font and color are applied to the new
        // Graphics.
        if (g != null && w == bufferWidth && h == bufferHeight)
            return;
        bufferWidth = w;
        bufferHeight = h;
        buffer = Image.createImage(w, h);
        g = buffer.getGraphics();
        g.setFont(font);
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(color);
    }

    // ---- Canvas lifecycle hooks ----------------------------------------------

    protected void sizeChanged(int w, int h) {
        // The buffer is resized before the event is posted, because dispatch() reports
        // bufferWidth/bufferHeight rather than the posted w and h.
        ensureBuffer();
        post(EVENT_SIZE, w, h, 0, 0);
    }

    protected void showNotify() {
        post(EVENT_SHOW, 0, 0, 0, 0);
    }

    protected void hideNotify() {
        post(EVENT_HIDE, 0, 0, 0, 0);
    }

    /** Fire the paint callback (when no event loop runs) and blit the off-screen
     *  buffer to the screen. */
    protected void paint(Graphics screenGraphics) {
        // Records the display thread for flush() and requestRepaint(), which compare against it.
        uiThread = Thread.currentThread();
        inPaint = true;
        try {
            ensureBuffer();
            // While an event loop runs, drawing happens in the tick and is flushed by the loop, so
            // the paint callback is skipped and only the buffer is blitted.
            if (loopThread == null)
                fire(EVENT_NAMES[EVENT_PAINT], paintArgs());
            screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } finally {
            inPaint = false;
        }
    }

    private Vector paintArgs() {
        Vector args = new Vector();
        args.addElement(screen);
        args.addElement(new Double(bufferWidth));
        args.addElement(new Double(bufferHeight));
        return args;
    }

    // ---- colors & fonts -----------------------------------------------------

    public void setColorValue(int c) {
        // Only the RGB bits are kept. For example, 0xFF123456 becomes 0x123456.
        color = c & 0x00FFFFFF;
        ensureBuffer();
        g.setColor(color);
    }

    public int getColorValue() {
        return color;
    }

    /** Set the background/clear color used by :clear. */
    public void setBackgroundValue(int bg) {
        background = bg & 0x00FFFFFF;
    }

    public int getBackgroundValue() {
        return background;
    }

    public void setForegroundValue(int fg) {
        foreground = fg & 0x00FFFFFF;
        // Setting the foreground also resets the current drawing color to it.
        color = foreground;
        ensureBuffer();
        g.setColor(color);
    }

    public int getForegroundValue() {
        return foreground;
    }

    public void setFontValue(Font f, String spec) {
        font = (f == null ? Font.getDefaultFont() : f);
        fontSpec = (spec == null ? "medium" : spec);
        ensureBuffer();
        g.setFont(font);
    }

    public Font getFontValue() {
        return font;
    }

    public String getFontSpec() {
        return fontSpec;
    }

    public int getFontHeight() {
        return font.getHeight();
    }

    public int getBaseline() {
        return font.getBaselinePosition();
    }

    public int getTextWidth(String s) {
        return s == null ? 0 : font.stringWidth(s);
    }

    public int getCharWidth(char ch) {
        return font.charWidth(ch);
    }

    // ---- graphics state save/restore ----------------------------------------

    /** Save the current clip, translation, color and font onto a stack. */
    public void saveState() {
        ensureBuffer();
        Object state[] = new Object[] {
            new Integer(g.getTranslateX()), new Integer(g.getTranslateY()),
            new Integer(g.getClipX()), new Integer(g.getClipY()),
            new Integer(g.getClipWidth()), new Integer(g.getClipHeight()),
            new Integer(color), fontSpec, font
        };
        savedStates.addElement(state);
    }

    /** Restore the most recently saved state. */
    public void restoreState() {
        ensureBuffer();
        // On an empty stack the state is left unchanged.
        if (savedStates.isEmpty()) return;
        Object state[] = (Object[]) savedStates.elementAt(savedStates.size() - 1);
        savedStates.removeElementAt(savedStates.size() - 1);
        int tx = ((Integer) state[0]).intValue();
        int ty = ((Integer) state[1]).intValue();
        // Graphics.translate() adds to the current offset, so only the difference is applied. For
        // example, saved tx 10 with current tx 25 gives translate(-15), which restores tx to 10.
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        g.setClip(((Integer) state[2]).intValue(), ((Integer) state[3]).intValue(),
                  ((Integer) state[4]).intValue(), ((Integer) state[5]).intValue());
        color = ((Integer) state[6]).intValue();
        g.setColor(color);
        fontSpec = (String) state[7];
        font = (Font) state[8];
        g.setFont(font);
    }

    /** Reset translation, clip, color, and font back to their defaults. */
    public void resetState() {
        ensureBuffer();
        // translate back to origin
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, bufferWidth, bufferHeight);
        color = foreground;
        g.setColor(color);
        font = Font.getDefaultFont();
        fontSpec = "medium";
        g.setFont(font);
        // Reset also discards all saved states, so a later restoreState() does nothing.
        savedStates.removeAllElements();
    }

    /** Clear the whole buffer to the background color. */
    public void clear() {
        clear(0, 0, getCanvasWidth(), getCanvasHeight());
    }

    public void clear(int x, int y, int w, int h) {
        ensureBuffer();
        // The drawing color is kept and put back after filling with the background.
        int c = color;
        g.setColor(background);
        g.fillRect(x, y, w, h);
        g.setColor(c);
    }

    // ---- primitives ---------------------------------------------------------

    public void drawLine(int x1, int y1, int x2, int y2) {
        ensureBuffer();
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h) {
        ensureBuffer();
        g.drawRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        ensureBuffer();
        g.fillRect(x, y, w, h);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        ensureBuffer();
        g.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        ensureBuffer();
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public void drawArc(int x, int y, int w, int h, int start, int sweep) {
        ensureBuffer();
        g.drawArc(x, y, w, h, start, sweep);
    }

    public void fillArc(int x, int y, int w, int h, int start, int sweep) {
        ensureBuffer();
        g.fillArc(x, y, w, h, start, sweep);
    }

    public void drawPixel(int x, int y) {
        ensureBuffer();
        // A line whose two ends are the same point draws that single pixel.
        g.drawLine(x, y, x, y);
    }

    public void translate(int dx, int dy) {
        ensureBuffer();
        g.translate(dx, dy);
    }

    public void setClip(int x, int y, int w, int h) {
        ensureBuffer();
        g.setClip(x, y, w, h);
    }

    public void resetClip() {
        ensureBuffer();
        g.setClip(0, 0, bufferWidth, bufferHeight);
    }

    public int[] getClip() {
        ensureBuffer();
        return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    /** Current text cursor as {x, y}. */
    public int[] getCursor() {
        return new int[] { cursorX, cursorY };
    }

    /** Draw a closed polygon outline through the given points. */
    public void drawPolygon(int xs[], int ys[]) {
        ensureBuffer();
        // Fewer than two points draws nothing. With two points the segment is drawn twice, there
        // and back.
        if (xs.length < 2) return;
        for (int i = 0; i < xs.length; i++) {
            int j = (i + 1) % xs.length;
            g.drawLine(xs[i], ys[i], xs[j], ys[j]);
        }
    }

    /** Fill a polygon by scanline rasterization. */
    public void fillPolygon(int xs[], int ys[]) {
        ensureBuffer();
        int n = xs.length;
        // Fewer than three points encloses no area, so nothing is filled.
        if (n < 3) return;
        int minY = ys[0], maxY = ys[0];
        for (int i = 1; i < n; i++) {
            if (ys[i] < minY) minY = ys[i];
            if (ys[i] > maxY) maxY = ys[i];
        }
        int crossings[] = new int[n];
        // Each row is sampled at y + 0.5. The half-open test below counts an edge only when the
        // sample lies between its ends, so a shared vertex is never counted twice and horizontal
        // edges are skipped.
        for (int y = minY; y <= maxY; y++) {
            double scan = y + 0.5;
            int count = 0;
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                double y0 = ys[i], y1 = ys[j];
                if ((y0 <= scan && y1 > scan) || (y1 <= scan && y0 > scan)) {
                    // The x of the edge at the sample row, rounded. For example, an edge from
                    // (0,0) to (10,10) at row 4 samples 4.5 and gives x = floor(4.5 + 0.5) = 5.
                    crossings[count++] = (int) Math.floor(xs[i] + (scan - y0) / (y1 - y0) * (xs[j] - xs[i]) + 0.5);
                }
            }
            // insertion sort
            for (int i = 1; i < count; i++) {
                int v = crossings[i];
                int k = i - 1;
                while (k >= 0 && crossings[k] > v) {
                    crossings[k + 1] = crossings[k];
                    k--;
                }
                crossings[k + 1] = v;
            }
            // Sorted crossings are filled in pairs (inside spans). An unpaired last crossing is
            // ignored.
            for (int i = 0; i + 1 < count; i += 2) {
                g.drawLine(crossings[i], y, crossings[i + 1], y);
            }
        }
    }

    // ---- text ---------------------------------------------------------------

    /** Draw text at (x, y) with the given anchor (Graphics.TOP|LEFT etc.). */
    public void drawText(String s, int x, int y, int anchor) {
        ensureBuffer();
        g.drawString(s == null ? "" : s, x, y, LuaCanvas.normalizeAnchor(anchor));
    }

    /** Move the text cursor to (x, y) for printText(). */
    public void setCursor(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    /** Print text at the cursor, advancing it and wrapping to new lines. */
    public void printText(String text) {
        ensureBuffer();
        if (text == null) return;
        g.setColor(color);
        g.setFont(font);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                newLine();
                continue;
            }
            // Carriage returns are ignored; only '\n' moves the cursor to a new line.
            if (ch == '\r') continue;
            int advance = font.charWidth(ch);
            // Wrapping happens before drawing, so a character never straddles the right edge. The
            // vertical check then wraps the cursor to the top row once the next line would pass
            // the bottom.
            if (cursorX + advance > bufferWidth)
                newLine();
            if (cursorY + font.getHeight() > bufferHeight)
                cursorY = 0;
            g.drawChar(ch, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
            cursorX += advance;
            lastAdvance = advance;
        }
    }

    public void newLine() {
        cursorX = 0;
        cursorY += font.getHeight();
        if (cursorY + font.getHeight() > bufferHeight)
            cursorY = 0;
    }

    /**
     * Erase the last characters printed: for each one, move the text cursor back by the
     * remembered advance (the width of the last character drawn) and blank that cell
     * with the background color.  Assumes the backspaced characters did not wrap a line.
     */
    public void backspace(int chars) {
        ensureBuffer();
        // A count of zero or less still erases one character.
        if (chars <= 0) chars = 1;
        int savedColor = color;
        for (int i = 0; i < chars; i++) {
            // Every erased character uses the width of the last printed one. Before any
            // printText(), the width of a space is used.
            int advance = lastAdvance > 0 ? lastAdvance : font.charWidth(' ');
            cursorX -= advance;
            // The cursor stops at column 0. Further steps keep blanking the first cell of the same
            // row.
            if (cursorX < 0) cursorX = 0;
            g.setColor(background);
            g.fillRect(cursorX, cursorY, advance, font.getHeight());
        }
        g.setColor(savedColor);
    }

    /** Width in pixels of the most recently drawn character by printText() (0 if none). */
    private int lastAdvance = 0;

    /** Draw a one-pixel-wide caret at the text cursor. */
    public void drawCaret() {
        ensureBuffer();
        g.fillRect(cursorX, cursorY, 1, font.getHeight());
    }

    // ---- images -------------------------------------------------------------

    /** Draw an image at (x, y) with the given anchor. */
    public void drawImage(Image img, int x, int y, int anchor) {
        ensureBuffer();
        if (img == null) return;
        g.drawImage(img, x, y, LuaCanvas.normalizeAnchor(anchor));
    }

    // ---- input accessors ----------------------------------------------------

    public boolean isKeyDown(int keyCode) {
        return keysDown.containsKey(new Integer(keyCode));
    }

    public int gameAction(int keyCode) {
        try {
            // Exceptions thrown by getGameAction() are turned into 0, meaning no game action.
            return getGameAction(keyCode);
        } catch (Throwable t) {
            return 0;
        }
    }

    public String keyName(int keyCode) {
        try {
            String name = getKeyName(keyCode);
            // With no platform name for the key, a name of the form "key" plus the code is used.
            return name == null ? "key" + keyCode : name;
        } catch (Throwable t) {
            return "key" + keyCode;
        }
    }

    public int getPointerX() {
        return pointerX;
    }

    public int getPointerY() {
        return pointerY;
    }

    /** Array of currently pressed key codes (double indices for Lua). */
    public Hashtable getPressedKeys() {
        Hashtable h = new Hashtable();
        // Keys are numbered 1, 2, ... as a Lua array. Their order follows the Hashtable
        // enumeration, not the order of the presses.
        int i = 1;
        Enumeration e = keysDown.keys();
        while (e.hasMoreElements())
            h.put(new Double(i++), new Double(((Integer) e.nextElement()).intValue()));
        return h;
    }

    public void resetKeys() {
        keysDown.clear();
    }

    // ---- Canvas input hooks ---------------------------------------------------

    protected void keyPressed(int keyCode) {
        // keysDown backs isKeyDown() and getPressedKeys(). It is updated even when the event is
        // only queued, so those reflect the keys held now.
        keysDown.put(new Integer(keyCode), Boolean.TRUE);
        post(EVENT_KEY_PRESSED, keyCode, getGameAction(keyCode), 0, 0);
    }

    protected void keyReleased(int keyCode) {
        keysDown.remove(new Integer(keyCode));
        post(EVENT_KEY_RELEASED, keyCode, 0, 0, 0);
    }

    protected void keyRepeated(int keyCode) {
        post(EVENT_KEY_REPEATED, keyCode, getGameAction(keyCode), 0, 0);
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        post(EVENT_POINTER_PRESSED, x, y, 0, 0);
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        post(EVENT_POINTER_RELEASED, x, y, 0, 0);
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        post(EVENT_POINTER_DRAGGED, x, y, 0, 0);
    }

    public boolean hasRepeatEvents() {
        return true;
    }

    // ---- CommandListener ---------------------------------------------------------

    /**
     * Bind a command to a handler, and add it to the canvas menu.  The handler is
     * called (with the screen and the command label) when the menu item is selected.
     */
    public void addCommandHandler(Command cmd, Lua.LuaFunction f) {
        addCommand(cmd);
        commands.addElement(cmd);
        if (f != null)
            commandHandlers.put(cmd, f);
    }

    /** Remove all commands added via addCommandHandler. */
    public void clearCommands() {
        for (int i = 0; i < commands.size(); i++) {
            removeCommand((Command) commands.elementAt(i));
        }
        commands.removeAllElements();
        commandHandlers.clear();
    }

    /** CommandListener entry point for menu selections (the MIDP command thread). */
    public void commandAction(Command cmd, Displayable d) {
        // When a loop is running or starting, a menu selection is queued so its handler runs on
        // the loop thread between ticks, not on the command thread.
        if (loopThread != null || loopPending) {
            if (cmd == null) {
                // A null command is not queued. It goes straight to the "command" callback with an
                // empty label.
                invokeCommand(cmd);
                return;
            }
            int seq;
            synchronized (pendingCommands) {
                // Events hold only ints, so the Command is parked in pendingCommands under a fresh
                // sequence number that the queued event carries.
                seq = commandSeq++;
                pendingCommands.put(new Integer(seq), cmd);
            }
            synchronized (events) {
                events.addElement(new int[] { EVENT_COMMAND, seq, 0, 0, 0 });
                events.notifyAll();
            }
            return;
        }
        invokeCommand(cmd);
    }

    /** Call the handler bound to a command, or the "command" callback if none. */
    private void invokeCommand(Command cmd) {
        Object handler = commandHandlers.get(cmd);
        Vector args = new Vector();
        args.addElement(screen);
        // The label is empty for a null command; otherwise it is the Command's label.
        args.addElement(cmd == null ? "" : cmd.getLabel());
        if (handler instanceof Lua.LuaFunction)
            invoke((Lua.LuaFunction) handler, args);
        else
            fire(EVENT_NAMES[EVENT_COMMAND], args);
    }

    private void invoke(Lua.LuaFunction f, Vector args) {
        if (f == null) return;
        if (lua != null)
            lua.invokeCallback(f, args);
        else
            try { f.call(args); } catch (Throwable t) { /* swallow */ }
    }

    // ---- misc ---------------------------------------------------------------

    /** Enter/leave full-screen mode. */
    public void setFullscreen(boolean full) {
        fullscreen = full;
        try {
            // Platforms that reject full-screen mode are ignored. The flag still records the
            // request, and the buffer is rebuilt for the new size.
            setFullScreenMode(full);
        } catch (Throwable t) {
        }
        ensureBuffer();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Complete a Graphics anchor.  Graphics uses the values LEFT(4), RIGHT(8), HCENTER(1),
     * TOP(16), BOTTOM(32), VCENTER(2), BASELINE(64) as distinct bits.  This guarantees
     * one horizontal and one vertical component are present (defaulting to LEFT|TOP).
     */
    public static int normalizeAnchor(int anchor) {
        // With no horizontal bit set, LEFT is added; with no vertical bit set, TOP is added. For
        // example, 0 becomes LEFT|TOP = 20, and HCENTER alone becomes HCENTER|TOP = 17.
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
            anchor |= Graphics.LEFT;
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER | Graphics.BASELINE)) == 0)
            anchor |= Graphics.TOP;
        return anchor;
    }

    /**
     * Parse a font specification string into a Font.
     * Tokens: family mono/proportional/system, style bold/italic/underline, size small/medium/large.
     * Examples: "medium", "bold large", "mono italic small".
     */
    public static Font parseFont(String spec) {
        if (spec == null || spec.length() == 0 || spec.equalsIgnoreCase("default"))
            return Font.getDefaultFont();
        int face = Font.FACE_SYSTEM;
        int st = Font.STYLE_PLAIN;
        int size = Font.SIZE_MEDIUM;
        // Unknown tokens are ignored. Face and size take the last matching token, while style bits
        // add up. For example, "mono bold italic" gives FACE_MONOSPACE with
        // STYLE_BOLD|STYLE_ITALIC at SIZE_MEDIUM.
        String tokens[] = splitSpaces(spec.toLowerCase());
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i];
            if (t.equals("system"))
                face = Font.FACE_SYSTEM;
            else if (t.equals("mono") || t.equals("monospace"))
                face = Font.FACE_MONOSPACE;
            else if (t.equals("proportional") || t.equals("prop"))
                face = Font.FACE_PROPORTIONAL;
            else if (t.equals("bold"))
                st |= Font.STYLE_BOLD;
            else if (t.equals("italic"))
                st |= Font.STYLE_ITALIC;
            else if (t.equals("ul") || t.equals("underline") || t.equals("underlined"))
                st |= Font.STYLE_UNDERLINED;
            else if (t.equals("small"))
                size = Font.SIZE_SMALL;
            else if (t.equals("medium") || t.equals("normal"))
                size = Font.SIZE_MEDIUM;
            else if (t.equals("large") || t.equals("big"))
                size = Font.SIZE_LARGE;
        }
        Font f = Font.getFont(face, st, size);
        return (f == null ? Font.getDefaultFont() : f);
    }

    /** Split a string on spaces, tabs and commas. */
    private static String[] splitSpaces(String s) {
        Vector v = new Vector();
        int start = -1;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Runs of separators produce no empty tokens. For example, "bold,, large" splits into
            // "bold" and "large".
            if (ch == ' ' || ch == '\t' || ch == ',') {
                if (start >= 0) {
                    v.addElement(s.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        if (start >= 0)
            v.addElement(s.substring(start));
        String out[] = new String[v.size()];
        for (int i = 0; i < v.size(); i++)
            out[i] = (String) v.elementAt(i);
        return out;
    }

    /**
     * Parse a color specification into an 0x00RRGGBB int, or -1 on unknown.
     * Accepts #RRGGBB / 0xRRGGBB / RRGGBB hex and a set of common names.
     */
    public static int namedColor(String name) {
        if (name == null) return -1;
        String n = name.trim().toLowerCase();
        // A leading "#" and then "0x" are stripped before the length check. For example, "#FF8000"
        // becomes "ff8000" and parses to 0xFF8000.
        if (n.startsWith("#")) n = n.substring(1);
        if (n.startsWith("0x")) n = n.substring(2);
        int hex = -1;
        if (n.length() == 6) {   // 6 hex digits, else a six-letter name such as "orange"
            try {
                hex = Integer.parseInt(n, 16);
            } catch (Exception e) {
            }
        }
        if (hex >= 0) {
            return hex;
        } else if (n.equals("black")) {
            return 0x00000000;
        } else if (n.equals("white")) {
            return 0x00FFFFFF;
        } else if (n.equals("red")) {
            return 0x00FF0000;
        } else if (n.equals("green")) {
            return 0x0000FF00;
        } else if (n.equals("blue")) {
            return 0x000000FF;
        } else if (n.equals("yellow")) {
            return 0x00FFFF00;
        } else if (n.equals("cyan")) {
            return 0x0000FFFF;
        } else if (n.equals("magenta")) {
            return 0x00FF00FF;
        } else if (n.equals("gray") || n.equals("grey")) {
            return 0x00808080;
        } else if (n.equals("orange")) {
            return 0x00FF8000;
        } else if (n.equals("purple")) {
            return 0x00800080;
        } else if (n.equals("brown")) {
            return 0x00804000;
        } else if (n.equals("pink")) {
            return 0x00FF80C0;
        } else if (n.equals("lime")) {
            return 0x0080FF00;
        } else if (n.equals("navy")) {
            return 0x00000080;
        } else if (n.equals("teal")) {
            return 0x00008080;
        } else if (n.equals("silver")) {
            return 0x00C0C0C0;
        } else if (n.equals("maroon")) {
            return 0x00800000;
        } else if (n.equals("olive")) {
            return 0x00808000;
        }
        return -1;
    }

}
