package com.priratix.pfaudio.synthParts;

public class VolumeMap {

	/* VolMap Contents   Volume curve map.  As the control param ranges 0<->1,
	 * this map provides the output volume level according to the curve
	 * of the map (linear, logarithmic, reverse log, exp, etc)
	 */
	private final float[] mapData;
	private final int mapSize;

	public VolumeMap(float[] mapData) {
		this.mapData = mapData;
		// Two less than the length, so idx+1 reaches the last entry at an input of 1.0. For a
		// 257-entry map, mapSize is 255, and 0.5 blends entries 127 and 128 half each.
		this.mapSize = mapData.length - 2;
	}
	
	/**
	 * This method will scale and interpolate an index for a value of
	 * 0.0 to 1.0, and return the variable gain level indicated by the
	 * correspondingly calculated index.  The final output is a float
	 * representing gain, to be multiplied against the audio stream.
	 * @param i: float between 0.0 and 1.0 inclusive
	 * @return variable gain level as float
	 */
	public float get(float i) {
		try {
		   float v = i * mapSize;
		   int idx = (int)v;
		   if(idx < 0) idx = 0; // clamp negative indices
		   // An input large enough to push idx+1 past the end is logged and rethrown without a
		   // message.
		   return (mapData[idx + 1]*(v-idx) + mapData[idx]*(idx + 1 - v));
		} catch (ArrayIndexOutOfBoundsException e) {
		   System.out.println("error, VolumeMap, input to get:" + i);
		   throw new ArrayIndexOutOfBoundsException();
		}
	}
	
	/**
	 * This method will scale and interpolate an index for a value of 0.0 to 1.0, and return the
	 * variable gain level indicated by the correspondingly calculated index.  The final output 
	 * is a float representing gain, to be multiplied against the audio stream.
	 * @param val: double between 0.0 and 1.0 inclusive
	 * @return variable gain level as a float
	 */
	public float get(double val) {
		// Clamping keeps ptrInt+1 within the array for any non-NaN input. NaN yields NaN.
		val = Math.min(1,Math.max(0,val));
		double pointer = val * mapSize;
		int ptrInt = (int)pointer;
		double frac = pointer - ptrInt;
		return (float)(mapData[ptrInt]*(1.0-frac) + mapData[ptrInt + 1]*frac);	
	}

}
