/*
 * STAND-IN for a sound card's output line (see StubMixerProvider). write() blocks
 * at the pace of real time, as a card's buffer drains, and appends what it plays,
 * raw PCM in the line's format, to the file named by the system property
 * "soundcard.file" (nothing is kept when it is unset). Only the members that
 * pfaudio's JavaWrapper calls do anything.
 */
package soundcardstub;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class StubSourceDataLine implements SourceDataLine
{
    private final DataLine.Info info;
    private AudioFormat format;
    private int bufferSize;
    private volatile boolean open, running;
    private OutputStream out;
    private long startNanos;
    private long framesWritten;

    StubSourceDataLine(DataLine.Info info)
    {
        this.info = info;
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException
    {
        this.format = format;
        this.bufferSize = bufferSize;
        String file = System.getProperty("soundcard.file");
        try
        {
            out = file == null ? null : new FileOutputStream(file, true);
        }
        catch(IOException e)
        {
            throw (LineUnavailableException) new LineUnavailableException("Cannot record to " + file).initCause(e);
        }
        open = true;
    }

    @Override
    public void start()
    {
        startNanos = System.nanoTime();
        framesWritten = 0;
        running = true;
    }

    // plays len bytes, returning once the card's buffer has room for more
    @Override
    public int write(byte[] b, int off, int len)
    {
        try
        {
            if(out != null)
                out.write(b, off, len);
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // Unlike a real line, which throws IllegalArgumentException when len is not a whole number
        // of frames, this stub takes any len and leaves the odd bytes out of its frame count.
        int frameSize = format.getFrameSize();
        framesWritten += len / frameSize;
        long framesAhead = framesWritten - bufferSize / frameSize;
        long due = startNanos + (long) (framesAhead * 1e9 / format.getFrameRate());
        long wait;
        while((wait = due - System.nanoTime()) > 0)
        {
            try
            {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return len;
    }

    @Override
    public void close()
    {
        open = false;
        running = false;
        try
        {
            if(out != null)
                out.close();
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isOpen() { return open; }

    @Override
    public boolean isRunning() { return running; }

    @Override
    public boolean isActive() { return running; }

    @Override
    public AudioFormat getFormat() { return format; }

    @Override
    public int getBufferSize() { return bufferSize; }

    @Override
    public Line.Info getLineInfo() { return info; }

    // -------- not called by pfaudio: they do nothing

    @Override
    public void open(AudioFormat format) { }

    @Override
    public void open() { }

    /**
     * Does nothing here, so isRunning stays true, while a real line stops and then reports false.
     */
    @Override
    public void stop() { }

    @Override
    public void drain() { }

    @Override
    public void flush() { }

    /**
     * Always 0 here; a real line gives the bytes that can be written without blocking.
     */
    @Override
    public int available() { return 0; }

    /**
     * Stays 0 even as write counts frames, unlike a real line's played position.
     */
    @Override
    public int getFramePosition() { return 0; }

    @Override
    public long getLongFramePosition() { return 0; }

    @Override
    public long getMicrosecondPosition() { return 0; }

    @Override
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

    @Override
    public Control[] getControls() { return new Control[0]; }

    @Override
    public boolean isControlSupported(Control.Type control) { return false; }

    @Override
    public Control getControl(Control.Type control) { return null; }

    @Override
    public void addLineListener(LineListener listener) { }

    @Override
    public void removeLineListener(LineListener listener) { }
}
