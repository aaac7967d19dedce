/*
 * Holds a clip as one flat float array of interleaved stereo samples, with frame i at indices 2i
 * and 2i+1. The array is filled from an audio file, from a supplied array, or by rendering a synth
 * note until it stops. Frames are read back either by integer index or with linear interpolation
 * at a fractional index. Reading past the end throws ArrayIndexOutOfBoundsException, which callers
 * use as the end-of-clip signal.
 */
package com.priratix.pfaudio.cliptools;

import com.priratix.pfaudio.events.PlayCommand;
import com.priratix.pfaudio.events.PlayingNote;
import com.priratix.pfaudio.synthParts.Synth;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class PFClipData {

    private final float[] clipData;
    private final int clipLengthInFrames;
    private String fileName;

    public int getClipLengthInFrames() {
        return clipLengthInFrames;
    }

    /**
     * Linearly interpolates between the two frames around a fractional frame index.
     */
    public void get(float frameIndex, float[] audioVals) throws ArrayIndexOutOfBoundsException {
        // Example: frameIndex 3.25 gives index 3 and flatIndex 6, so channel 0 = data[8]*0.25 +
        // data[6]*0.75. Because the next frame is always read, any index from the last frame
        // onward throws.
        int index = (int)frameIndex;
        int flatIndex = index * 2;
        audioVals[0] = clipData[flatIndex + 2] * (frameIndex - index)
                + clipData[flatIndex] * (index + 1 - frameIndex);
        audioVals[1] = clipData[flatIndex + 3] * (frameIndex - index)
                + clipData[flatIndex + 1] * (index + 1 - frameIndex);
    }

    public void get(int frameIndex, float[] audioVals) throws ArrayIndexOutOfBoundsException {
        frameIndex *= 2;
        audioVals[0] = clipData[frameIndex++];
        audioVals[1] = clipData[frameIndex];
    }

    public String getFileName() {
        return fileName;
    }

    public PFClipData(URL url)
            throws UnsupportedAudioFileException, IOException {
        fileName = url.getFile();
        clipData = loadURL(url);
        clipLengthInFrames = clipData.length/2;
    }

    public PFClipData(String fileName, float[] clipData){
        this.fileName = fileName;
        this.clipData = clipData;
        clipLengthInFrames = clipData.length/2;
    }

    public float[] loadURL(URL url)
            throws UnsupportedAudioFileException, IOException {

        try (AudioInputStream ais = AudioSystem.getAudioInputStream(url)) {

            int framesCount = 0;
            // Capped so that framesCount*2 still fits in an int array length.
            if (ais.getFrameLength() > Integer.MAX_VALUE/2) {
                System.out.println("WARNING: Clip is too large to entirely fit!");
                framesCount = Integer.MAX_VALUE/2;
            } else {
                framesCount = (int) ais.getFrameLength();
            }
            float[] temp = new float[framesCount*2];
            long tempCountdown = temp.length;
            int bytesRead;
            int clipIdx = 0;
            byte[] buffer = new byte[1024];
            while ((bytesRead = ais.read(buffer, 0, 1024)) != -1) {
                int bufferIdx = 0;
                // Each pair of bytes becomes one signed 16-bit little-endian sample, with the low
                // byte unsigned and the high byte sign-extended. tempCountdown stops writes once
                // the array is full, while any further bytes are still read and dropped.
                for (int i = 0, n = bytesRead >> 1; i < n && tempCountdown-- > 0; i++) {
                    temp[clipIdx++] =  (buffer[bufferIdx++] & 0xff)
                            | (buffer[bufferIdx++]) << 8;
                }
            }
            // Dividing by Short.MAX_VALUE maps samples to roughly -1.0 to 1.0.
            for (int i = 0; i < temp.length; i++){
                temp[i] = temp[i]/Short.MAX_VALUE;
            }
            return temp;
        }
    }

    public PFClipData(String fileName, PlayCommand playCommand) throws IOException {
        if (!(playCommand.getPlayable() instanceof Synth))
            throw new IllegalArgumentException("Expected SynthTrack source");
        this.fileName = fileName;
        Synth synth = (Synth) playCommand.getPlayable();
        playCommand.run(0);
        PlayingNote releasable = playCommand.getReleasable();
        float[] frame = new float[2];
        // Fixed scratch buffer of 4,410,000 stereo frames. Rendering runs until the note reports
        // it is no longer playing, and the used part is then copied into an array of exactly that
        // size.
        float[] data = new float[8820000];
        int idx = 0;
        while (releasable.isPlaying()) {
            frame = synth.read();
            data[idx++] = frame[0];
            data[idx++] = frame[1];
        }
        clipLengthInFrames = idx >> 1; // two elements per frame
        clipData = new float[idx];
        for (int i = 0; i < clipData.length; i++) {
            clipData[i] = data[i];
        }
    }
}
