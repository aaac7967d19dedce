package com.priratix.pfaudio.synthParts;

public class Constants {

	/**
	 * Shared nested enum, referenced as Constants.Direction.
	 */
	public static enum Direction {
		UP, DOWN;
	}

} // end Constants class
