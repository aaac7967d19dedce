/*
 * Holds one shared sine table, which can be read by integer index or by fractional position.
 */
package com.priratix.pfaudio.synthParts;

public class SineTable {
	
	static final float[] data = WaveTableMaker.makeSineWaveTable();

	public static float get(int i) {
		return data[i];
	}
	
	/**
	 * Uses linear interpolation, so 2.25 gives 0.75*data[2] + 0.25*data[3]; since data[idx + 1] is
	 * read, i must stay below getOperationalSize().
	 */
	public static float get(float i) {
		int idx = (int) i;
		// interpolating
		return (data[idx + 1] * (i - idx)) + (data[idx] * ((idx + 1) - i));
	}
	
	public static int getMask() {
		return 1023;
	}

	public static int getOperationalSize() {
		return data.length - 1;
	}

}
