package com.priratix.pfaudio.midi;

/**
 * <p/> Methods relating to note pitches in both MIDI note values and Hertz, notes are equally tempered.
 *
 */
public class PitchFunctions {

	/**
	 * MIDI pitch value (MIDI #69) for intonation standard pitch A (A440, 440 Hertz).
	 */
	public static final int A_MIDI = 69;

	/**
	 * Two raised to the power of minus twelve.
	 */
	public static final float HALF_STEP = (float) (Math.pow(2, (-12)));
	
	/**
	 * look-up table of white keys that occur at specific MIDI note positions
	 */
	public static boolean[] whiteKeys = new boolean[12];
	
	/**
	 * Gives the Hertz reading for a MIDI note.
	 * 
	 * @param midiVal Value in range of 0 to 127, inclusive.
	 * @return value as a Hertz reading.
	 */
	public static double getHertzFromMidi(double midiVal) {
		// formula for "concert pitch" 440Hz
		return (440.0 * Math.pow(2.0, (midiVal - A_MIDI) / 12.0));
	}

    /**
     * Gives the frequency multiplier for a value in "cents".
     *
     * @param cents Value in range of 0 to 1200, inclusive.
     * @return multiplier of the frequency.
     */
    public static double getCentsFactor(int cents) {
        // Example: 1200 cents gives 2.0 (one octave) and 100 cents about 1.0595 (one semitone).
        // Negative cents give factors below 1.
        return Math.pow(2, cents / 1200.0);
    }

	/**
	 * Gives the distance in "cents" between two frequencies.
	 * 
	 * @param freqA positive base Hertz value.
	 * @param freqB positive base Hertz value.
	 * @return value in "cents".
	 */
	public static double getCentsDifference(double freqA, double freqB) {
		// Positive when freqB is above freqA. Example: 440 to 880 gives 1200. A zero or negative
		// frequency makes the log return infinity or NaN.
		return 1200.0 * Math.log(freqB / freqA) / Math.log(2.0);
	}
	
	/**
	 * Gives the size of a MIDI note interval in "cents".
	 * 
	 * @param midiInterval type of interval (fifth, fourth, etc), range is -127 to 127.
	 * @return value in "cents", regardless of base frequency. 
	 */
	public static double getCentsFromMidiInterval(double midiInterval) {
		// The base note 30 cancels out, because only the ratio counts. An interval of 7 gives 700
		// cents.
		double freqA = getHertzFromMidi(30.0);
		double freqB = getHertzFromMidi(30.0 + midiInterval);
		return getCentsDifference(freqA, freqB);
	}

	/**
	 * Frequency ratio for an interval, whatever the base note 20 is. 12 gives 2.0 and -12 gives
	 * 0.5.
	 */
	public static double getHertzFactorFromMidiInterval(double midiInterval) {
		double px = getHertzFromMidi(20.0);
		double qy = getHertzFromMidi(20.0 + midiInterval);
		return qy/px;
	}
	
	public static boolean isWhiteKey(int midiKey) {
		// The table is filled on the first call. Index 0 doubles as the filled flag, since it is
		// false only before filling.
		if (whiteKeys[0] == false) {
			whiteKeys[0] = true;
			whiteKeys[1] = false;
			whiteKeys[2] = true;
			whiteKeys[3] = false;
			whiteKeys[4] = true;
			whiteKeys[5] = true;
			whiteKeys[6] = false;
			whiteKeys[7] = true;
			whiteKeys[8] = false;
			whiteKeys[9] = true;
			whiteKeys[10] = false;
			whiteKeys[11] = true;	
		}
		// midiKey must be non-negative, because a negative key gives a negative remainder and an
		// out-of-range index.
		return whiteKeys[midiKey % 12];
	}
	
	/**
	 * @param n a positive double
	 * @return the base two logarithm of n, i.e, if n is 2^x then this returns x
	 */
	public static double log2(double n) {
		return (Math.log(n) / Math.log(2.0));
	}
	
	/**
	 * converts a Hertz value (e.g., 440.0) to a MIDI value (i.e., A_MIDI)
	 * @param hz floating point Hertz AKA frequency
	 * @return floating point MIDI note value
	 */
	public static double getMidiFromHertz(double hz) {
		// Inverse of getHertzFromMidi. 880 Hz gives 81 and 220 Hz gives 57.
		return ((12 * log2((hz / 440))) + A_MIDI);
	}
}
