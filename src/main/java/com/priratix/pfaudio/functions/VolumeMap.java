package com.priratix.pfaudio.functions;

public class VolumeMap {

    private final float[] mapData;
    private final int mapSize;

    public VolumeMap(float[] mapData){
        this.mapData = mapData;
        // The last element exists so idx + 1 stays in range. With 257 entries mapSize is 255, and
        // at 1.0 reads entry 255 with full weight.
        this.mapSize = mapData.length - 2;
    }

    /**
     * does LERP interpolation on the indexed map; negative indexes are raised to 0
     *
     * @param at the normalized location to get
     * @return a mapped value
     */
    public float get(float at) {
        try {
            // With 257 entries, at 0.5 gives v 127.5, halfway between entries 127 and 128. at must
            // stay below 256/255, about 1.0039, or idx + 1 passes the end and the exception is
            // rethrown.
            float v = (at * mapSize);
            int idx = (int) v;
            if (idx < 0) idx = 0;
            return (mapData[idx + 1] * (v - idx)) + (mapData[idx] * (idx + 1 - v));
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("error, VolumeMap, input to get:" + at);
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * does LERP interpolation on the indexed map, clamping the input to 0-1 normalized values
     *
     * @param at the location to get, min 0.0, max 1.0
     * @return a mapped value
     */
    public float get(double at) {
        // NaN passes through both bounds and yields NaN.
        at = Math.min(1, Math.max(0, at));                // clamps the input to 0-1
        double v = (at * mapSize);
        int idx = (int) v;
        double diff = v - idx;
        return (float) ((mapData[idx] * (1 - diff)) + (mapData[idx + 1] * diff));
    }
}
