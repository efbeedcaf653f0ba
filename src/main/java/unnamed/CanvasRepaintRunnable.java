package unnamed;

import tortara.opentty.LuaCanvas;

/** Runs a LuaCanvas repaint on the display thread. */
public final class CanvasRepaintRunnable implements Runnable {
    private final LuaCanvas canvas;

    public CanvasRepaintRunnable(LuaCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.repaintFromEventThread();
    }
}
