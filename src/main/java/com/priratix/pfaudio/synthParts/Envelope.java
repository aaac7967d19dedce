package com.priratix.pfaudio.synthParts;

/**
 * <p>
 * An envelope representation with controlled cursor bounds.
 */
public class Envelope {

    private final float[] deltas;
    private final float[] levels;
    private final float[] rateScalings;
    private final int lastStage;

    /**
     * Initializer of deltas, levels and rate scales; the last stage is taken from the size of levels.
     *
     * @param deltas  Float array that determine how quickly a level is reached measured in frames.
     * @param levels  Float array of targets that define envelope levels measured in real numbers.
     * @param rateScalings Float array of factors that affect deltas per each level measured in real numbers.
     */
    @SuppressWarnings("ConstantConditions")
    public Envelope(float[] deltas, float[] levels, float[] rateScalings) {
        // All three arrays need at least lastStage + 1 entries. Only levels sets the stage count.
        int count = levels.length;
        lastStage = count - 1;
        this.deltas = deltas;
        this.levels = levels;
        this.rateScalings = rateScalings;
    }

    public Envelope(float[][] envelopSet) {
        // Row order is [0] deltas, [1] levels, [2] rate scalings.
        this(envelopSet[0], envelopSet[1], envelopSet[2]);
    }

    public void initializeCursor(EnvCursor ec, float hertz) {
        ec.stage = 0;
        // Rate scaling makes the slope grow with pitch. Example: delta 0.001 with scaling 0.0001
        // at 440 Hz gives 0.001044 per step.
        ec.delta = deltas[0] * (1 + rateScalings[ec.stage] * hertz);
        // Steps truncate toward zero, so level 1 from value 0 at delta 0.01 takes 100 steps. A
        // delta pointing away from the level gives a negative count, which is clamped below.
        ec.steps = (int) ((levels[0] - ec.value) / ec.delta);
        if (ec.steps < 0) ec.steps = 0;
        ec.done = false;
    }

    public void tick(EnvCursor ec, float freq) {
        if (ec.steps > 0) {
            ec.value += ec.delta;
            ec.steps--;
        } else { // okay we've steered the envelop to the target, now set the next course
            if (ec.stage == lastStage) {
                if (!ec.done) {
                    // Only the last level is set exactly, and only once. Earlier stages end
                    // wherever truncation leaves the value.
                    ec.value = levels[lastStage];
                    ec.done = true;
                }
            } else {
                ec.stage++;
                ec.delta = deltas[ec.stage] * (1 + rateScalings[ec.stage] * freq);
                ec.steps = (int) ((levels[ec.stage] - ec.value) / ec.delta);
            }
        }
    }

    public String dump() {
        StringBuilder strb = new StringBuilder();
        strb.append("Envelope.deltas:");
        for (float delta : deltas) {
            strb.append( delta + " ");
        }
        strb.append("\nEnvelope.levels:");
        for (float level : levels) {
            strb.append( level + " ");
        }
        strb.append("\nEnvelope.rateScalings:");
        for (float rateScaling : rateScalings) {
            strb.append( rateScaling + " ");
        }
        strb.append( "\nEnvelope.lastStage:"+lastStage);
        return strb.toString();
    }

} // end Envelope class
