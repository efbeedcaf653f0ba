/*
 * STAND-IN: a sound device for a machine without a sound card. Java Sound then offers no Clip line
 * and MicroEmulator's player fails. This mixer (registered as a MixerProvider service) gives Clip
 * lines that accept PCM, play nothing and keep time at the format's frame rate: position, running
 * state and the STOP event at the end of the data behave as on a real device.
 */
package soundstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in mixer", "stubs", "silent clip lines", "1.0") {
    };
    static final Line.Info CLIP_INFO = new DataLine.Info(Clip.class, new AudioFormat[0],
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final StandInMixer MIXER = new StandInMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) return MIXER;
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** Base of the mixer and its lines: open state, listeners, no controls. */
    abstract static class BaseLine implements Line {
        final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
        volatile boolean open;

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls: " + control);
        }

        public void addLineListener(LineListener listener) {
            listeners.add(listener);
        }

        public void removeLineListener(LineListener listener) {
            listeners.remove(listener);
        }

        void fire(LineEvent.Type type, long position) {
            LineEvent e = new LineEvent(this, type, position);
            for (LineListener l : listeners) l.update(e);
        }
    }

    static final class StandInMixer extends BaseLine implements Mixer {
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {CLIP_INFO};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(StandInClip.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException("unsupported line: " + info);
            return new StandInClip();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /**
         * Always an empty array here, even while clips obtained from getLine are open; Java
         * Sound's Mixer.getSourceLines lists the source lines currently open on the mixer.
         */
        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("no synchronization");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }
    }

    /** Holds the PCM data and advances the position in real time while running. */
    static final class StandInClip extends BaseLine implements Clip {
        private AudioFormat format;
        private byte[] data = new byte[0];
        private int frameLength;
        // Frame position when last started/stopped, and the wall clock at start.
        private long baseFrame;
        private long startedAt;
        private volatile boolean running;
        private int generation;

        public Line.Info getLineInfo() {
            return CLIP_INFO;
        }

        public void open() throws LineUnavailableException {
            throw new IllegalStateException("a clip opens with its data");
        }

        public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
            if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED
                    && format.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED) {
                throw new IllegalArgumentException("PCM only: " + format);
            }
            this.format = format;
            this.data = new byte[bufferSize];
            System.arraycopy(data, offset, this.data, 0, bufferSize);
            frameLength = bufferSize / Math.max(1, format.getFrameSize());
            baseFrame = 0;
            open = true;
            fire(LineEvent.Type.OPEN, 0);
        }

        public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = stream.read(buf)) > 0) out.write(buf, 0, n);
            byte[] all = out.toByteArray();
            open(stream.getFormat(), all, 0, all.length);
        }

        public synchronized void close() {
            if (!open) return;
            baseFrame = position();
            running = false;
            generation++;
            open = false;
            fire(LineEvent.Type.CLOSE, baseFrame);
        }

        public synchronized void start() {
            if (!open || running) return;
            if (baseFrame >= frameLength) baseFrame = 0;
            startedAt = System.nanoTime();
            running = true;
            final int gen = ++generation;
            fire(LineEvent.Type.START, baseFrame);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    tick(gen);
                }
            }, "stand-in clip");
            t.setDaemon(true);
            t.start();
        }

        /** Waits for the end of the data at the format's rate, then stops with a STOP event. */
        private void tick(int gen) {
            while (true) {
                synchronized (this) {
                    if (gen != generation || !running) return;
                    if (position() >= frameLength) {
                        baseFrame = frameLength;
                        running = false;
                        generation++;
                        break;
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            fire(LineEvent.Type.STOP, frameLength);
        }

        public synchronized void stop() {
            if (!running) return;
            baseFrame = position();
            running = false;
            generation++;
            fire(LineEvent.Type.STOP, baseFrame);
        }

        /** Caller holds the lock. */
        private long position() {
            if (!running) return baseFrame;
            long frames = baseFrame + (long) ((System.nanoTime() - startedAt) / 1e9 * format.getFrameRate());
            return Math.min(frames, frameLength);
        }

        public synchronized boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return isRunning();
        }

        public void drain() {
            while (isRunning()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public synchronized void flush() {
            // nothing buffered beyond the clip's data
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return data.length;
        }

        public int available() {
            return 0;
        }

        public synchronized int getFramePosition() {
            return (int) position();
        }

        public synchronized long getLongFramePosition() {
            return position();
        }

        public synchronized long getMicrosecondPosition() {
            return format == null ? 0 : (long) (position() * 1e6 / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        /**
         * Gives 0 before the first open and the last length after close; Java Sound's
         * Clip.getFrameLength gives AudioSystem.NOT_SPECIFIED while the line is not open.
         */
        public int getFrameLength() {
            return frameLength;
        }

        public long getMicrosecondLength() {
            return format == null ? 0 : (long) (frameLength * 1e6 / format.getFrameRate());
        }

        public synchronized void setFramePosition(int frames) {
            baseFrame = Math.max(0, Math.min(frames, frameLength));
            startedAt = System.nanoTime();
        }

        public synchronized void setMicrosecondPosition(long microseconds) {
            setFramePosition(format == null ? 0 : (int) (microseconds * format.getFrameRate() / 1e6));
        }

        /**
         * Both points are ignored and never checked; Java Sound's Clip.setLoopPoints sets the loop
         * range and throws IllegalArgumentException for points outside the data.
         */
        public void setLoopPoints(int start, int end) {
            // no looping on this stand-in
        }

        /**
         * Plays the data once whatever the count; Java Sound's Clip.loop plays the loop range back
         * count more times, or without end for LOOP_CONTINUOUSLY.
         */
        public void loop(int count) {
            start();
        }
    }
}
