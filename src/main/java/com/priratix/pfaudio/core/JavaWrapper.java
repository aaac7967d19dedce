package com.priratix.pfaudio.core;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

// interface between CoreMixer and the JavaSound output thread
public class JavaWrapper
{
    // if not set, it routes to default!
    protected Mixer mixer;

    // the mixer running the core code
    protected CoreMixer coreMix;

    public final AudioFormat audioFmt;
    /**
     * 2 bytes per sample times 2 channels.
     */
    public final int FRAME_SIZE = 4;    // 2 bytes per sample, two channels

    protected volatile boolean playing;         // false will terminate run loop
    protected Thread thread;                    // runs the loop of the last start
    protected final int outBufferSize;
    protected byte[] outBuffer;

    public void setMixer(Mixer mixer)
    { this.mixer = mixer; }

    // Creates an instance of Java mixer wrapper with default output buffer size
    public JavaWrapper(CoreMixer cm)
    {
        // default is 8k
        this(cm, 8192);
    }

    // Creates an instance of Java mixer wrapper with given output buffer size
    public JavaWrapper(CoreMixer cm, int outBufferSize)
    {
        // 44100 Hz, signed 16-bit, stereo, little-endian; the final false means not big-endian.
        audioFmt =
            new AudioFormat
                (AudioFormat.Encoding.PCM_SIGNED, 44100f, 16, 2, FRAME_SIZE, 44100f, false);

        // This must be a multiple of FRAME_SIZE, because the fill loop writes four bytes before it
        // checks the bound again. The default 8192 bytes is 2048 frames, about 46 ms.
        this.outBufferSize = outBufferSize;
        outBuffer = new byte[outBufferSize];
        coreMix = cm;
    }

    public void start(Mixer mixer)
            throws IllegalStateException
    {
        if(playing)
            throw new IllegalStateException("Already running.");
        // a loop that is still writing its last buffer after stop ends before the new one mixes
        if(thread != null)
            try { thread.join(); } catch(InterruptedException e) { Thread.currentThread().interrupt(); }
        // Runs before playing is set and before the new thread starts, so the first getFrame sees
        // a prepared mixer.
        coreMix.prepareToGo();
        // while playing stays true, the run loop will continue to execute
        playing = true;
        // a null mixer is ok, the system default will be used
        this.mixer = mixer;
        FrameMixerPlayer mixerPlayer = new FrameMixerPlayer();
        thread = new Thread(mixerPlayer);
        // Audio underruns are audible, so the output loop asks for the highest thread priority.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }


    public void stop()
            throws IllegalStateException
    {
        if(!playing)
            throw new IllegalStateException("Already stopped.");
        // the run loop will terminate after the current buffer and close the line
        playing = false;
        System.out.println("JavaWrapper.stop, playing to false");
        coreMix.setToStop();
    }

    int err = 0;

    private class FrameMixerPlayer implements Runnable
    {
        @Override
        public void run()
        {
            SourceDataLine sdl = null;
            try
            {
                // array to represent a single frame out
                float[] normalizedOut = new float[2];
                // fresh output buffer for this run
                outBuffer = new byte[outBufferSize];
                sdl = makeOutputLine();

                // The line's buffer is one outBuffer long, so write blocks until there is room,
                // and that paces the loop at the output rate.
                sdl.open(audioFmt, outBufferSize);
                sdl.start();

                while(playing)
                {
                    int i = 0;
                    // fill the output buffer, 4 bytes per frame
                    while(i < outBufferSize)
                    {
                        // Cleared so that nothing from the previous frame carries over.
                        normalizedOut[0] = 0;
                        normalizedOut[1] = 0;
                        coreMix.getFrame(normalizedOut);
                        // getFrame should keep samples within -1 to 1, so that they fit a signed
                        // 16-bit sample after scaling.
                        normalizedOut[0] *= 32767;
                        normalizedOut[1] *= 32767;
                        // pack the frame as 16-bit little-endian samples
                        outBuffer[i++] = (byte) normalizedOut[0];
                        // The int cast makes the shift yield the high byte. For example, 0.5
                        // becomes 16383 (0x3FFF), which is written as 0xFF then 0x3F.
                        outBuffer[i++] = (byte) ((int) normalizedOut[0] >> 8);
                        outBuffer[i++] = (byte) normalizedOut[1];
                        outBuffer[i++] = (byte) ((int) normalizedOut[1] >> 8);
                    }
                    sdl.write(outBuffer, 0, outBufferSize);
                }
                // playing is false, the line is closed in 'finally'
                System.out.println("JWrapper, playing now false, exiting while");
            }
            catch(LineUnavailableException e)
            {
                System.out.println("LineUnavailableException");
                e.printStackTrace();
            }
            finally
            {
                // Runs even when an unchecked exception ends the loop, so the line is always
                // released.
                if(sdl != null)
                    sdl.close();
                sdl = null;
            }
        }

        private SourceDataLine makeOutputLine()
                throws LineUnavailableException
        {
            // mixer is read when the line is made, so a mixer set later only affects the next
            // start.
            Line.Info info = new DataLine.Info(SourceDataLine.class, audioFmt);
            SourceDataLine sdl;
            // if no mixer has been set, use the system default
            if(mixer == null)
                sdl = (SourceDataLine) AudioSystem.getLine(info);
            else
                sdl = (SourceDataLine) mixer.getLine(info);
            return sdl;
        }
    }
}
