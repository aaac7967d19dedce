package com.priratix.pfaudio.synthParts;

public class EnvelopeRatesMaker {

	/**
	 * Creates an Envelope deltas (an array used for determining both
	 * the direction and speed of envelope movement based upon data processed by
	 * the algorithm).
	 *
	 * @param startLevel the base level (beginning reference point)
	 * @param levels     array declaring desired endpoints, i.e., actual data points on the
	 *                   envelope curve
	 * @param fps        the reference frames per second to use in the transformation
	 * @param timings     times in seconds for reaching target stages
	 * @return array of envelope deltas (speed and direction of travel per each frame)
	 */
	public static float[] makeDeltasArray(float startLevel, float[] levels, int fps, float[] timings) {
		// levels needs at least timings.length entries. Each stage starts from the previous
		// stage's target. A zero timing gives an infinite or NaN rate.
		int n = timings.length;
		float[] rates = new float[n];
		float previousLevel = startLevel;
		for(int i=0;i<n;i++) {
			// Example: going from 0 to 1 in 0.5 s at 44100 fps gives 1/22050, about 0.0000454 per
			// frame.
			rates[i] = (levels[i] - previousLevel) / (timings[i] * fps);  // formula for rate of change per unit
			previousLevel = levels[i];
		}
		return rates;
	}

	/**
	 * Inverse operation. Create timings from value movements and rates of change.
	 * @param startLevel level from which changes of value occur
	 * @param levels transient levels of change during envelope
	 * @param fps the reference frames per second to use in the transformation
	 * @param deltas rates of value change per frame
	 * @return set of timings
	 */
	public static float[] inverse(float startLevel, float[] levels, int fps, float[] deltas) {
		// Solves the rate formula for time. A rise of 1 at 1/22050 per frame and 44100 fps takes
		// 0.5 s. A zero delta gives an infinite or NaN timing.
		int n = deltas.length;
		float[] timings = new float[n];
		float previousLevel = startLevel;
		for(int i=0;i<n;i++) {
			timings[i] = (levels[i] - previousLevel) / (deltas[i] * fps);
			previousLevel = levels[i];
		}
		return timings;
	}
}
