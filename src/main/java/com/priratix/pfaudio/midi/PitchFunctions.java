package com.priratix.pfaudio.midi;

public class PitchFunctions {

	/**
	 * Midi note number of middle C.
	 */
	public static final int MIDDLE_C = 60;

	/**
	 * Reference note for the MIDI scale. MIDI is defined using A=440,
	 * which is note 69.
	 */
	public static final int A_MIDI = 69;

	/**
	 * Two raised to the power of -12.
	 */
	public static final float HALF_STEP = (float)Math.pow(2, -12.0);

	/**
	 * Indexed by pitch class, midiKey % 12 with 0 as C; filled on the first isWhiteKey call.
	 */
	public static boolean whiteKeys[] = new boolean[12];

	/**
	 * Converts decimal midi (chromatic pitches) values to hertz
	 * values, treating A_MIDI ( 69 ) as being equal to A 440 hertz.
	 * 
	 * midi_note:&nbsp; 000&nbsp;&nbsp;&nbsp; 001&nbsp;&nbsp;&nbsp;
	 * 002&nbsp;&nbsp;&nbsp; 003&nbsp;&nbsp;&nbsp;
	 * 004&nbsp;&nbsp;&nbsp; 005&nbsp;&nbsp;&nbsp;
	 * 006&nbsp;&nbsp;&nbsp; 007&nbsp;&nbsp;&nbsp;<br>
	 * frequency:&nbsp;&nbsp; 8.18&nbsp;&nbsp;&nbsp; 8.66 &nbsp;&nbsp;
	 * 9.17 &nbsp;&nbsp;9.72 &nbsp;10.30&nbsp; 10.91&nbsp; 11.56 &nbsp;
	 * 12.25
	 * 
	 * 
	 * @param midiVal
	 *            a midi note value between 0 and 127 inclusive.
	 *            It can be fractional.
	 * @return a hertz value equivalent to midi note decimal value
	 *         given A_MIDI (69) and A = 440 hertz.
	 */
	public static double getHertzFromMidi(final double midiVal) {
		// Each 12 notes doubles the frequency: 69 gives 440, 81 gives 880, 60 gives about 261.63.
		return 440.0 * Math.pow(2.0, (midiVal - A_MIDI) / 12.0);
	}

	/**
	 * Finds a factor for adjusting a frequency by a given
	 * number of cents.
	 * @param cents a usually small number representing some
	 *            percentage of a half_step.
	 * @return a multiplication factor
	 */
	public static double getCentsFactor(int cents) {
		// 1200 cents per octave: 100 gives about 1.0595, 1200 gives 2.0, negative cents give
		// factors below 1.
		return Math.pow(2.0, cents / 1200.0);
	}

	/**
	 * Returns the difference in cent between two frequencies. Can be
	 * positive or negative depending upon order of parameters.
	 *
	 * @param freqA a reference frequency, the first frequency.
	 * @param freqB the frequency to compare with freqA
	 * @return the difference in cent between the two values.
	 */
	public static double getCentsDifference(double freqA, double freqB) {
		// difference = 1200*log(f2/f1 )/log(2)
		return (1200.0 * Math.log(freqB / freqA)) / Math.log(2.0);
	}

	/**
	 * Converts an interval given in (decimal) midi note distance
	 * into cents, measured from MIDI note 30.
	 *
	 * @param mInterval interval in midi notes
	 * @return difference in cents compared to the base frequency.
	 */
	public static double getCentsFromMidiInterval(double mInterval) {
		// The base note cancels out, so the result is 100 cents per MIDI step up to rounding, e.g.
		// 7 gives 700.
		double hertzA = getHertzFromMidi(30);
		double hertzB = getHertzFromMidi(30 + mInterval);
		return PitchFunctions.getCentsDifference(hertzA, hertzB);
	}

	/**
	 * Converts an interval given in (decimal) midi note distance
	 * into a frequency ratio, measured from MIDI note 20.
	 *
	 * @param mInterval interval in midi notes
	 * @return the frequency factor for the interval
	 */
	public static double getHertzFactorFromMidiInterval(double mInterval) {
		// The base note cancels out, giving 2^(mInterval/12); e.g. 12 gives 2.0 and 7 gives about
		// 1.498.
		double px = getHertzFromMidi(20);
		double qy = getHertzFromMidi(20 + mInterval);
		return qy / px;
	}

	public static boolean isWhiteKey(int midiKey) {
		// Entry 0 (C) is white, so a false value there means the table has not been filled yet.
		if (!whiteKeys[0]) {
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
		// midiKey must not be negative: Java's % keeps the sign, so -1 % 12 is -1 and the lookup
		// throws ArrayIndexOutOfBoundsException.
		return whiteKeys[midiKey % 12];
	}

	/**
	 * Base two logarithm.
	 *
	 * @param n value for which logarithm of base 2 is desired
	 * @return logarithm in base two
	 */
	public static double log2(double n) {
		// Zero gives -Infinity and negative input gives NaN, as Math.log does.
		return Math.log(n) / Math.log(2.0);
	}

	/**
	 * Inverse of getHertzFromMidi.
	 *
	 * @param hz a frequency in hertz
	 * @return a (decimal) midi value
	 */
	public static double getMidiFromHertz(final double hz) {
		// solve the function getHertzFromMidi(kval);
		// hz = 440*Math.pow(2, (kval - A_MIDI)/12.0);
		// log2(hz/440.0) = (kval - A_MIDI)/12.0;
		// 12*(log2(hz/440.0)) + 69.0 = kval;
		return 12.0 * log2(hz / 440.0) + 69.0;
	}

}
