package com.priratix.pfaudio.synthParts;

/**
 * A packet that manages envelope value state
 * 
 * 
 */
@SuppressWarnings("MagicNumber")
public class EnvCursor {
	public double value;          //  running current value with possible slewing
	public int stage;           //  index for pointing to current stage data
	public int steps;           //  slewing steps remaining, 0 if not slewing
	public double delta;         //  slewing increment/decrement
	/**
	 * Set once the last stage's level has been applied. After that, tick() changes nothing while
	 * steps is zero.
	 */
	public boolean done;

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(String.format("value:%s",value));
		s.append(String.format("  stage:%s",stage));
		s.append(String.format("  steps:%s",steps));
		s.append(String.format(" delta:%s",delta));
		s.append(String.format(" done:%s",done));
		return s.toString();
	}
}
