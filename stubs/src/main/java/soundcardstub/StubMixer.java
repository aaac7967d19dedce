/*
 * STAND-IN for a sound card's mixer (see StubMixerProvider): it gives a
 * StubSourceDataLine for 44.1 kHz, 16-bit, stereo, little-endian PCM.
 * Only the members that Java Sound calls do anything.
 */
package soundcardstub;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class StubMixer implements Mixer
{
    static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100f, 16, 2, 4, 44100f, false));

    private final Mixer.Info info;

    StubMixer(Mixer.Info info)
    {
        this.info = info;
    }

    @Override
    public Mixer.Info getMixerInfo()
    {
        return info;
    }

    @Override
    public boolean isLineSupported(Line.Info lineInfo)
    {
        return lineInfo.matches(LINE_INFO);
    }

    @Override
    public Line getLine(Line.Info lineInfo)
    {
        if(!isLineSupported(lineInfo))
            throw new IllegalArgumentException("Not supported: " + lineInfo);
        return new StubSourceDataLine(LINE_INFO);
    }

    @Override
    public int getMaxLines(Line.Info lineInfo)
    {
        return isLineSupported(lineInfo) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line.Info[] getSourceLineInfo()
    {
        return new Line.Info[] {LINE_INFO};
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info lineInfo)
    {
        return isLineSupported(lineInfo) ? getSourceLineInfo() : new Line.Info[0];
    }

    // -------- not called by Java Sound or pfaudio: they do nothing

    @Override
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info lineInfo) { return new Line.Info[0]; }

    /**
     * Empty even while a line from getLine is open, unlike a real mixer, which lists its open
     * source lines.
     */
    @Override
    public Line[] getSourceLines() { return new Line[0]; }

    @Override
    public Line[] getTargetLines() { return new Line[0]; }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) { }

    @Override
    public void unsynchronize(Line[] lines) { }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

    @Override
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }

    @Override
    public void open() { }

    @Override
    public void close() { }

    /**
     * Always true here, even before open() or after close(), which do nothing; a real mixer
     * reports false until opened.
     */
    @Override
    public boolean isOpen() { return true; }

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
