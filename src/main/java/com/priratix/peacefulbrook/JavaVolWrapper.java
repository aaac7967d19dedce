/*
 * Adds a master volume that glides to each new setting, on top of JavaWrapper's playback.
 * setVolume maps the requested level through vmVolume and spreads the change over 1024 frames by
 * setting a target, a per-frame step and a step count. start launches a FrameMixerPlayer thread
 * that opens an output line and keeps filling a byte buffer. For each frame it moves masterVolume
 * one step, pulls a stereo frame from coreMix, scales and clamps it, and packs it as 16-bit
 * little-endian samples. stop only clears playing and tells coreMix to stop, so the thread
 * finishes its current buffer, leaves the loop and closes the line.
 */
package com.priratix.peacefulbrook;

import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.core.JavaWrapper;
import com.priratix.pfaudio.functions.VolumeMap;
import com.priratix.pfaudio.functions.VolumeMapMaker;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class JavaVolWrapper extends JavaWrapper {

    
    /**
     * Requested volumes pass through this map before they become the ramp target, so setVolume's
     * argument is not applied as a raw gain.
     */
    protected final VolumeMap vmVolume = new VolumeMap(VolumeMapMaker.makeX2VolumeMap());

    
    /**
     * This is the gain applied to every sample; only the ramp in the playback loop changes it, and
     * it starts at 0, so output is silent until setVolume has been called and the ramp has run.
     */
    protected volatile float masterVolume;
    
    // volume the smoothing is heading for
    protected volatile float targetVolume;
    
    // per-frame volume step
    protected volatile float volIncr; 
    
    // master volume smoothing variables
    protected volatile int volTargetSteps;
    
    
    // set master volume, reached gradually over 1024 frames
    public void setVolume(float nVolume) {
        
        // Worked example: with masterVolume 0 and a mapped target of 0.5, volIncr is about
        // 0.000488, and 1024 steps bring masterVolume to 0.5, give or take float rounding. A call
        // made mid-ramp starts the new ramp from wherever masterVolume is at that moment.
        targetVolume = vmVolume.get(nVolume);
        volIncr = (targetVolume - masterVolume) / 1024.0f;
        volTargetSteps = 1024;
    }
    
    
    // Constructor
    public JavaVolWrapper(CoreMixer cm){
        // Passes 8192 as the size to JavaWrapper.
        this(cm, 8192);
    }

    
    // Constructor
    public JavaVolWrapper(CoreMixer cm, int size){
        super(cm, size);
    }
    
    
    @Override
    public void start(Mixer mixer) throws IllegalStateException {

        // coreMix.prepareToGo runs before playing is set, so the mixer is ready before the new
        // thread pulls frames; a null mixer makes makeOutputLine use the system default line.
        if(playing){
            throw new IllegalStateException("Already running.");
        }
        // a loop that is still writing its last buffer after stop ends before the new one mixes
        if(thread != null){
            try { thread.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        
        coreMix.prepareToGo();
        playing = true;
        this.mixer = mixer;
        FrameMixerPlayer mixerPlayer = new FrameMixerPlayer();
        thread = new Thread(mixerPlayer);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    
    @Override
    public void stop() throws IllegalStateException {

        if(!playing){
            throw new IllegalStateException("Already stopped.");
        }
        
        // The playback thread still writes the buffer it is filling before it sees this flag, and
        // start later joins that thread.
        playing = false; 
        System.out.println("JavaWrapper.stop, playing to false");
        this.coreMix.setToStop();
    }

    int err = 0;
    
    // Actually a real-time thread that pulls calculated audio frames out of CoreMixer
    private class FrameMixerPlayer implements Runnable {

        @Override
        public void run() {

            // Declared outside the try so that the finally block can close a line that was opened.
            SourceDataLine sdl = null;
            
            try {
                
                float[] normalizedOut = new float[2];
                
                // allocate the correct sized buffer only once for this line
                outBuffer = new byte[outBufferSize];
                
                sdl = makeOutputLine();
                sdl.open(audioFmt, outBufferSize);
                sdl.start();
                
                while (playing){
                    
                    // Each pass writes 4 bytes, one stereo frame of two 16-bit samples, so a
                    // 4096-byte buffer would hold 1024 frames.
                    for (int i=0; i<outBufferSize;) {
                        
                        // master volume smoothing over 1024 frames
                        if(volTargetSteps > 0){
                            // The ramp moves once per frame, not once per buffer, so a volume
                            // change always takes 1024 frames, whatever the buffer size.
                            volTargetSteps--;
                            masterVolume += volIncr;
                        }
                        
                        // a frame
                        normalizedOut[0] = normalizedOut[1] = 0.0f;
                        coreMix.getFrame(normalizedOut);

                        // reconstruct shorts from floats calculated by the mixer
                        normalizedOut[0] = (normalizedOut[0] * 32767.0f) * masterVolume;
                        normalizedOut[1] = (normalizedOut[1] * 32767.0f) * masterVolume;
                        
                        // clipping
                        normalizedOut[0] = Math.max(normalizedOut[0], -32767.0f);
                        normalizedOut[1] = Math.max(normalizedOut[1], -32767.0f);
                        normalizedOut[0] = Math.min(normalizedOut[0], 32767.0f);
                        normalizedOut[1] = Math.min(normalizedOut[1], 32767.0f); 
                        
                        // byte 1 lsb
                        outBuffer[i++] = (byte)normalizedOut[0];
                        // byte 2 msb
                        outBuffer[i++] = (byte)((int)normalizedOut[0] >> 8);
                        
                        // byte 3 lsb
                        outBuffer[i++] = (byte)normalizedOut[1];
                        // byte 4 msb
                        outBuffer[i++] = (byte)((int)normalizedOut[1] >> 8);
                    }

                    // SourceDataLine.write blocks until the line has taken the whole buffer, which
                    // paces this loop to the playback rate.
                    sdl.write(outBuffer, 0, outBufferSize);
                }

                System.out.println("JWrapper, playing now false, exiting while");
                
            } catch (LineUnavailableException ex) {
                // After this the thread ends but playing stays true, so stop has to be called
                // before start will run again.
                System.out.println("LineUnavailableException");
                ex.printStackTrace();
            }
            finally {
                // sdl is still null here if makeOutputLine or the line lookup threw.
                if (sdl != null) {
                    sdl.close();
                }
                sdl = null; // set for garbage collection
            }                    
        }
        
        /**
         * Requests a line matching audioFmt from the chosen mixer, or from AudioSystem's default
         * when no mixer was given; it throws LineUnavailableException if no such line can be had.
         */
        private SourceDataLine makeOutputLine() throws LineUnavailableException {
           Line.Info info = new DataLine.Info(SourceDataLine.class, audioFmt);
           SourceDataLine sdl;
           if (mixer == null) {
             sdl = (SourceDataLine) AudioSystem.getLine(info);
           }
           else {
             sdl = (SourceDataLine) mixer.getLine(info);
           }
           return sdl;
        }          
    }
}
