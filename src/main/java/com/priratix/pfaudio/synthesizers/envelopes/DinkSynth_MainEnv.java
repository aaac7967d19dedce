package com.priratix.pfaudio.synthesizers.envelopes;

import com.priratix.pfaudio.synthParts.EnvelopeDataSet;
import com.priratix.pfaudio.synthParts.EnvelopeRatesMaker;

/**
 * Envelope definitions for the Dink synth. Uses delta values (per-frame
 * rates) to drive the envelope.
 * <p>
 * Envelope sets come in pairs (carrier and modulator) for use with FM engines.
 * Here one carrier and one modulator envelope are defined, each with a
 * three stage attack/decay envelope and a single stage release.
 */
public class DinkSynth_MainEnv extends EnvelopeDataSet{
	
	public DinkSynth_MainEnv() {
		
		carrierEnvCount = 1;
		modulatorEnvCount = 1;
		
		carrierStartingValues = new float[carrierEnvCount];
		modulatorStartingValues = new float[modulatorEnvCount];
		
		// The middle dimension holds three slots per envelope (rates at 0, levels at 1, scalings
		// at 2), not three stages; the stage count comes from the length of each inner array.
		carrierEnvelops = new float [carrierEnvCount][3][];
		carrierReleases = new float [carrierEnvCount][3][];
		modulatorEnvelops = new float [modulatorEnvCount][3][];
		modulatorReleases = new float [modulatorEnvCount][3][];
		
		// These must be set before the rate arrays are made, because each stage's rate is derived
		// from this starting value.
		carrierStartingValues[0] = 0.0f;
		modulatorStartingValues[0] = 0.0f;
		
		// 1st Carrier three stage delta envelope data arrays
		float[] ca0Levels  = new float[] {1.0f, .99f, 0.0f};
		float[] ca0Timings = new float[] {0.001f, 0.200f, 0.0f};
		// At 44100 frames per second, the 0.001 s first stage spans about 44.1 frames, and the
		// 0.200 s second stage spans 8820.
		float[] ca0Rates   = EnvelopeRatesMaker.makeDeltasArray(carrierStartingValues[0], ca0Levels, 44100, ca0Timings);
		float[] ca0Scalings = new float[] {0.0f, 0.0f, 0.0f};
		
		// 1st Modulator three stage delta envelope data arrays
		float[] ma0Levels  = new float[] {1.0f, .99f, 0.0f};
		float[] ma0Timings = new float[] {0.001f, 0.200f, 0.0f};
		float[] ma0Rates   = EnvelopeRatesMaker.makeDeltasArray(modulatorStartingValues[0], ma0Levels, 44100, ma0Timings);
		float[] ma0Scalings = new float[] {0.0f, 0.0f, 0.0f};
		
		// 1st Carrier release arrays
		float[] cr0Levels  = new float[] {0.0f};
		// The release reuses the third stage's rate, so changing that stage's timing also changes
		// the release slope.
		float[] cr0Rates   = new float[] {ca0Rates[2]};
		float[] cr0Scalings = new float[] {0.0f};
		
		// 1st Modulator release arrays
		float[] mr0Levels  = new float[] {0.0f};
		float[] mr0Rates   = new float[] {ma0Rates[2]};
		float[] mr0Scalings = new float[] {0.0f};
		
		// 1st Carrier envelope
		carrierEnvelops[0][0] = ca0Rates;
		carrierEnvelops[0][1] = ca0Levels;
		carrierEnvelops[0][2] = ca0Scalings;
		
		// 1st Modulator envelope 
		modulatorEnvelops[0][0] = ma0Rates;
		modulatorEnvelops[0][1] = ma0Levels;
		modulatorEnvelops[0][2] = ma0Scalings;
		
		// 1st Carrier release
		carrierReleases[0][0] = cr0Rates;
		carrierReleases[0][1] = cr0Levels;
		carrierReleases[0][2] = cr0Scalings;

		// 1st Modulator release
		modulatorReleases[0][0] = mr0Rates;
		modulatorReleases[0][1] = mr0Levels;
		modulatorReleases[0][2] = mr0Scalings;
		
	}

}
