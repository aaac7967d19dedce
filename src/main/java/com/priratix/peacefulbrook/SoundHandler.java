/*
 * Builds an ambient soundscape from looped brook and campfire clips, a four-voice frog clip, a
 * cricket synthesizer and a synthesized wind chime, all added as tracks to one CoreMixer that
 * feeds a JavaVolWrapper for output. The constructor wires everything up but starts no output;
 * start() must be called afterward, and stop() ends scheduling and output and shuts down the
 * static EventSchedulingThreadPool. updateVolume reshapes a slider value through a reverse-cosine
 * VolumeMap and scales it per track. updateIntensity instead adds or removes voices and changes
 * timing. Frog and chime timing share the static CoreMixer.eventScheduler, whose pending events
 * are cleared per object before each restart.
 */
package com.priratix.peacefulbrook;

import com.priratix.pfaudio.cliptools.PFClipData;
import com.priratix.pfaudio.cliptools.PFClipPlayer;
import com.priratix.pfaudio.cliptools.SuperSlicer;
import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.events.PlayCommand;
import com.priratix.pfaudio.fieldtools.BlinkerField;
import com.priratix.pfaudio.fieldtools.EventSchedulingThreadPool;
import com.priratix.pfaudio.fieldtools.SerialSoundField;
import com.priratix.pfaudio.functions.VolumeMap;
import com.priratix.pfaudio.functions.VolumeMapMaker;
import com.priratix.pfaudio.midi.PitchFunctions;
import com.priratix.pfaudio.synthesizers.Crickets;
import com.priratix.pfaudio.synthesizers.envelopes.HexaraChime_LongEnv;
import com.priratix.pfaudio.synthesizers.gamutsynths.HexaraChime_Gamut;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundHandler {
    
    CoreMixer mixer;
    JavaVolWrapper jw;
    
    PFClipData brookData;
    PFClipData campfireData;
    SuperSlicer brookSlicer;
    SuperSlicer campfireSlicer;
    
    VolumeMap vm;
    
    PFClipData frogData;
    PFClipPlayer frogPlayer;
    Frog[] frogs;
    int numFrogs;
    /**
     * Per-frog settings indexed 0 to 3, so each array needs at least numFrogs entries.
     */
    float[] frogPitches = {0.98f, 1.08f, 0.92f, 1.05f};
    float[] frogPans = {0.55f, 0.45f, 0.8f, 0.35f};
    float[] frogMaxVolumes = {0.9f, 0.7f, 0.7f, 0.5f};
    /**
     * Waits are in samples at 44100 per second, matching the crickets' two-second comment: the
     * high bounds (4 s min, 8 s max) apply at zero intensity and the low bounds (0.2 s, 0.5 s) at
     * full intensity.
     */
    int frogMinWaitHigh = 176400;
    int frogMinWaitLow = 8820;
    int frogMaxWaitHigh = 352800;
    int frogMaxWaitLow = 22050;
    /**
     * Added to both wait bounds of each frog (0.3 s, 0, 0.6 s, 0.1 s) so frogs with equal settings
     * still fall out of step.
     */
    long[] frogOffSetWaits = {13230, 0, 26460, 4410};
    
    BlinkerField cricketsBlinker;
    Crickets cricketsSynth;
    
    HexaraChime_Gamut chimes;
    private final int MIDIBASE = 84;
    private float[] chimePitches;
    private float[] chimeVols;
    private float[] chimePans;
    private int numChimes;
    
    /**
     * 1323000 samples is 30 seconds; the max chime period shrinks from this toward 8 ×
     * MIN_CHIME_PERIOD as intensity rises.
     */
    static final int MAX_CHIME_PERIOD = 1323000;
    static final int MIN_CHIME_PERIOD = 2048;    
    /**
     * Records which chime volume map is installed so updateIntensity swaps maps only when the
     * intensity band changes; the constructor's BELLS call at 0.5 installs the X3 map.
     */
    private int distributionType;
    
    SerialSoundField windChime;
    
    public enum Track { BROOK, CAMPFIRE,  CRICKETS, BELLS, FROGS };
    
    public SoundHandler() throws UnsupportedAudioFileException, IOException 
    {    
        
        // Five pitches at MIDI 84, 86, 89, 91 and 94. setChimePitches later overwrites this same
        // array in place.
        chimePitches = new float[] {    (float) PitchFunctions.getHertzFromMidi(MIDIBASE),
                                        (float) PitchFunctions.getHertzFromMidi(MIDIBASE+2), 
                                        (float) PitchFunctions.getHertzFromMidi(MIDIBASE+5),
                                        (float) PitchFunctions.getHertzFromMidi(MIDIBASE+7), 
                                        (float) PitchFunctions.getHertzFromMidi(MIDIBASE+10)};
        
        
        mixer = new CoreMixer();
        jw = new JavaVolWrapper(mixer); // all clips will feed through mixer into this java stereo interface
        new EventSchedulingThreadPool(2);
        
        vm = new VolumeMap(VolumeMapMaker.makeReverseCosVolumeMap()); // for linearizing volume control
        
        URL urlStream = getClass().getResource("res/audio/stream2.wav"); 
        brookData = new PFClipData(urlStream);       
        brookSlicer = new SuperSlicer(brookData, 4096, 1024);
        mixer.addTrack(brookSlicer);
        System.out.println("SoundHandler, creating campfire track");
        urlStream = getClass().getResource("res/audio/campfireclip1_highpass.wav"); 
        campfireData = new PFClipData(urlStream); 
        campfireSlicer = new SuperSlicer(campfireData, 22050, 4410);
        mixer.addTrack(campfireSlicer);
        
        
        URL urlFrog = getClass().getResource("res/audio/frog.wav"); 
        frogData = new PFClipData(urlFrog);      
        numFrogs = 4;
        // One voice per Frog, so all four frogs can sound at once.
        frogPlayer = new PFClipPlayer(frogData, numFrogs); // capable of four voice polyphony
        mixer.addTrack(frogPlayer);
        
        frogs = new Frog[numFrogs];
        // Each frog starts silent, not running and at its slowest waits; start() then enables frog
        // 0, and updateIntensity(FROGS) enables frogs 1 to 3.
        for (int i = 0; i < numFrogs; i++) 
        {
            frogs[i] = new Frog(frogPlayer); // sends out play commands to frog voices
            frogs[i].setVolume(0.0f);
            frogs[i].setRunning(false);
            frogs[i].setFrequency(frogPitches[i]);
            frogs[i].setPan(frogPans[i]);
            frogs[i].setMinWaitPeriod(frogMinWaitHigh + frogOffSetWaits[i]);
            frogs[i].setMaxWaitPeriod(frogMaxWaitHigh + frogOffSetWaits[i]);
            frogs[i].start(); 
        }
        
        
        
        cricketsSynth = new Crickets(4);       
        mixer.addTrack(cricketsSynth);
        
        // Four cricket voices: voice 0 is switched on in start(), voices 1 to 3 by
        // updateIntensity(CRICKETS).
        PlayCommand[] cricketPlayCommands = new PlayCommand[4];
        cricketPlayCommands[0] = new PlayCommand(cricketsSynth, 0.97f, 0.5f, -0.6f, null);
        cricketPlayCommands[1] = new PlayCommand(cricketsSynth, 1.02f, 0.5f, 0.5f, null);
        cricketPlayCommands[2] = new PlayCommand(cricketsSynth, 1.0f, 0.4f, 0.1f, null);
        cricketPlayCommands[3] = new PlayCommand(cricketsSynth, 0.95f, 0.4f, -0.3f, null); 
        cricketsBlinker = new BlinkerField();
        cricketsSynth.setVolume(0.0f);
       
        cricketsBlinker.setPlayCommands(cricketPlayCommands);
        // Between 10 and 20 seconds at 44100 samples per second.
        cricketsBlinker.setNextAdvanceMin(441000);
        cricketsBlinker.setNextAdvanceMax(882000);
        cricketsBlinker.setPlaygapMin(88200); // 2 seconds min up
        cricketsBlinker.setPlaygapMax(220500); // 5 seconds max           
       
       
        chimes = new HexaraChime_Gamut(chimePitches);
        chimes.setEnvelopeDataSet(new HexaraChime_LongEnv());
        chimes.setMasterModIndex(0.75f);
        chimes.setVolume(0.7f);
        mixer.addTrack(chimes);
        
        numChimes = 5;
        chimeVols = new float[numChimes];
        for (int i = 0; i < numChimes; i++)
        {
            chimeVols[i] = 0.7f;
        }
        
        float panAdd = 0.0f; // in case pan is ever editable
        
        chimePans = new float[numChimes];
        chimePans[0] = -0.2f + panAdd;
        chimePans[1] = 0.1f + panAdd;
        chimePans[2] = 0.2f + panAdd;
        chimePans[3] = -0.1f + panAdd;
        chimePans[4] = 0.0f + panAdd;
        
        windChime = 
                new SerialSoundField(chimes, chimePitches, chimeVols, chimePans);
        windChime.setMaxPeriod(MAX_CHIME_PERIOD);
        windChime.setMinPeriod(MIN_CHIME_PERIOD);
        windChime.setPitchVariance(0.0f);
        windChime.setVolVariance(0.5f);
        windChime.setPanVariance(0.1f);                
        
        // Applies a middle bell intensity at construction. Tracing 0.5: X3 map, exp = 0.4142, max
        // period 1323000 − 548004 = 774996 samples, and mod index 0.9, which replaces the 0.75 set
        // above.
        updateIntensity(Track.BELLS, 0.5f);
        
    }
    
    /**
     * Output starts first so the loops and schedulers that follow have a running mixer; only frog
     * 0 runs until FROGS intensity is raised.
     */
    public void start()
    {
        jw.start(null);
        brookSlicer.play(brookSlicer.getVolume(), 0.4f);
        campfireSlicer.play(campfireSlicer.getVolume(), -0.2f);
        cricketsBlinker.setTrackRunning(0, true); // base state for cricket track
        cricketsBlinker.start();
        windChime.start();
        frogPlayer.setRunning(true);
        frogs[0].setRunning(true);
    }
    
    /**
     * Frogs and the chime stop scheduling before output stops and the shared pool is shut down.
     */
    public void stop()
    {
        for(Frog frog : frogs)
            frog.stop();
        windChime.stop();
        jw.stop();
        EventSchedulingThreadPool.shutdown();
    }
    
    public void updateVolume(Track t, float vol)
    {
        // The slider value is reshaped before any per-track scaling.
        vol = vm.get(vol);        
        
        switch(t)
        {
            case BROOK:
                // Each track has its own ceiling: the brook is cut to a sixth, crickets to half,
                // and frogs to frogMaxVolumes, so a mapped 0.5 gives frogs 0.45, 0.35, 0.35 and
                // 0.25.
                brookSlicer.setVolume((vol / 6.0f));
                break;
            case CAMPFIRE:
                campfireSlicer.setVolume(vol);
                break;
            case CRICKETS:
                cricketsSynth.setVolume(vol / 2.0f);
                break;
            case BELLS:
                windChime.setVolume(vol);
                break;
            case FROGS:
                for (int i = 0; i < numFrogs; i++)
                    frogs[i].setVolume ( vol * frogMaxVolumes[i]);
                break;
        }
    }
    
    public void updateIntensity(Track t, float intens)
    {
        switch(t)
        {
            case FROGS:
                // more frogs join in as intensity rises
                frogs[1].setRunning(intens > 0.15f);
                frogs[2].setRunning(intens > 0.30f);
                frogs[3].setRunning(intens > 0.45f);
                
                // Pending events are cleared and each frog restarted so the new waits take effect.
                // Waits interpolate linearly from the high bounds at 0 to the low bounds at 1; at
                // 0.5 the min wait is 8820 + 83790 = 92610 samples plus the frog's offset.
                for (int i = 0; i < numFrogs; i++) {
                    CoreMixer.eventScheduler.clearObject(frogs[i]);
                    frogs[i].start();
                    frogs[i].setMinWaitPeriod(frogMinWaitLow + (int)((1.0f - intens)*(frogMinWaitHigh - frogMinWaitLow)) + frogOffSetWaits[i]);
                    frogs[i].setMaxWaitPeriod(frogMaxWaitLow + (int)((1.0f - intens)*(frogMaxWaitHigh - frogMaxWaitLow)) + frogOffSetWaits[i]);
                }

                break;
            case CRICKETS:
                // Voice 0 stays on from start(); voice 1 joins above 0.25, voice 2 above 0.5 and
                // voice 3 above 0.75. Each call happens only when the state must change, so 0.6
                // runs voices 0 to 2.
                if (intens > 0.25f && !cricketsBlinker.isTrackRunning(1))
                    cricketsBlinker.setTrackRunning(1, true);
                if (intens <= 0.25f && cricketsBlinker.isTrackRunning(1))
                    cricketsBlinker.setTrackRunning(1, false);
                if (intens > 0.5f && !cricketsBlinker.isTrackRunning(2))
                    cricketsBlinker.setTrackRunning(2, true);
                if (intens <= 0.5f && cricketsBlinker.isTrackRunning(2))
                    cricketsBlinker.setTrackRunning(2, false);
                if (intens > 0.75f && !cricketsBlinker.isTrackRunning(3))
                    cricketsBlinker.setTrackRunning(3, true);
                if (intens <= 0.75f && cricketsBlinker.isTrackRunning(3))
                    cricketsBlinker.setTrackRunning(3, false);
                break;
                
            case BELLS:
                // x5 volume map for low intensity, x4 middle intensity, x3 high intensity
                final int mapDistributionSwitch = (int)(intens * 4.0f);
                // toggle between volume distribution maps
                switch(mapDistributionSwitch)
                {
                    case 0:
                        if (distributionType != 0)
                        {
                            windChime.setVolumeMap(new VolumeMap(VolumeMapMaker.makeX5VolumeMap()));
                            distributionType = 0;
                        }
                        break;
                    case 1:
                        if (distributionType != 1)
                        {
                            windChime.setVolumeMap(new VolumeMap(VolumeMapMaker.makeX4VolumeMap()));
                            distributionType = 1;
                        }
                        break;
                    default:
                        if (distributionType != 2)
                        {
                            windChime.setVolumeMap(new VolumeMap(VolumeMapMaker.makeX3VolumeMap()));
                            distributionType = 2;
                        }
                        break;
                }         
                // exponential curve shortens the wind chime max period as intensity rises
                double exp = Math.pow(2.0, intens) - 1.0; 
                // At 0 the max period stays 1323000 samples; at 1, exp is 1 and the period drops
                // to the floor of 8 × 2048 = 16384.
                windChime.setMaxPeriod(Math.max( MAX_CHIME_PERIOD - (int)(exp * MAX_CHIME_PERIOD), MIN_CHIME_PERIOD * 8));
                // Brightens the chime's modulation from 0.8 at zero intensity to 1.0 at full.
                chimes.setMasterModIndex(0.8f + intens / 5.0f);
                
                // Restarting after the clear makes the new period and map apply to the next
                // strike.
                CoreMixer.eventScheduler.clearObject(windChime); // clears out previously scheduled events
                windChime.start();
                break;
        }    
    }
      
    /**
     * Transposes the chime by a number of semitones, e.g. 12 moves the base from MIDI 84 to 96.
     * The shared array is rewritten in place, then mapGamut is called with it.
     */
    public void setChimePitches(int transposed)
    {   
        int midiBase = MIDIBASE + transposed;        
        
        chimePitches[0] = (float) PitchFunctions.getHertzFromMidi(midiBase);
        chimePitches[1] = (float) PitchFunctions.getHertzFromMidi(midiBase + 2);
        chimePitches[2] = (float) PitchFunctions.getHertzFromMidi(midiBase + 5);
        chimePitches[3] = (float) PitchFunctions.getHertzFromMidi(midiBase + 7);
        chimePitches[4] = (float) PitchFunctions.getHertzFromMidi(midiBase + 10);
        
        chimes.mapGamut(chimePitches);
    }

    /**
     * Sets the output level directly, without the VolumeMap reshaping that updateVolume applies.
     */
    public void updateMasterVolume(double normal01)
    {
        System.out.println("master vol:"+normal01);
        jw.setVolume((float)normal01);
    }
    
}
