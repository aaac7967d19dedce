/*
 * Combines the mixer-track, playable and peekable contracts into one synth type and adds a
 * normalized master-volume setter.
 */
package com.priratix.pfaudio.synthParts;

import com.priratix.pfaudio.core.PFMixerTrack;
import com.priratix.pfaudio.core.PFPeekable;
import com.priratix.pfaudio.events.Playable;

public interface Synth extends PFMixerTrack, Playable, PFPeekable {
  public void setVolume(float normalized);
}
