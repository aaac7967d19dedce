package com.priratix.pfaudio.synthParts;

import com.priratix.pfaudio.core.PFMixerTrack;
import com.priratix.pfaudio.effects.PFPeekable;
import com.priratix.pfaudio.events.Playable;

/**
 * This interface defines a type of instrument generator that is a mixer track, playable and peekable.
 *
 */
public interface Synth extends PFMixerTrack, Playable, PFPeekable {

	/**
	 * Takes a normalized volume that implementations map to an output gain.
	 */
	public void setVolume(float normalized);

}
