package com.priratix.pfaudio.synthParts;

import com.priratix.pfaudio.events.NoteListener;
import com.priratix.pfaudio.events.PlayableNoteEvent;
import com.priratix.pfaudio.events.PlayingNote;
import com.priratix.pfaudio.functions.VolumeMap;
import com.priratix.pfaudio.functions.VolumeMapMaker;

import java.io.IOException;

/**
 * A polyphonic synthesizer with carrier and modulator envelopes.
 *
 * <p>
 * The method play() can be used to initiate a note from this class. The release()
 * method can be used to transition a note to a release state. The stop() method
 * halts the note and makes it available again.
 */
public abstract class PolySynth implements Synth {

	protected String synthName = "CoreSynth";

	/**
	 * When true this synth is prepared to supply wave table floats.
	 *
	 */
	protected volatile boolean running;

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setRunning(boolean running) {
		this.running = running;
	}


	protected final VolumeMap vmVolume =
			new VolumeMap(VolumeMapMaker.makeX2VolumeMap());

	// TODO should use units with scaling values so that we know range, then
	// use log scaling.
	protected final VolumeMap vmCarrier =
			new VolumeMap(VolumeMapMaker.makeX6VolumeMap());

	protected final VolumeMap vmModulator =
			new VolumeMap(VolumeMapMaker.makeReverseCosVolumeMap());

	/**
	 * Master volume applied to the summed output of all notes.
	 */
	// TODO: use accounting algorithm so that multiple simultaneous notes don't
	//   exceed +/- 1.0. Or is distortion ever desired in the synth itself.
	protected volatile float synthMasterVolume;

	protected volatile float targetVolume;
	protected volatile float volIncr;
	protected volatile int volTargetSteps;

	// TODO: get rid of this and use noteListener which assigns volume per playing note.
	protected float MAX_VOLUME = 0.8f;

	// TODO convert to list, auto-create (or) minimal auto-create created n
	// default and append on demand during play.
	protected PolySynthNote[] notes;

	/**
	 * The envelope data set that notes read when they start playing.
	 */
	protected EnvelopeDataSet edsUse;

	/**
	 * Sets a new target master volume, reached gradually over 1024 frames.
	 * TODO use listener set vol volume in PolySynth (and other classes) notes
	 * 		to create unique volume to each note.
	 * @param normalized
	 */
	@Override
	public void setVolume(float normalized) {
		// The new target is reached linearly over 1024 read() calls. Going from 0 to 0.8, each
		// call adds 0.00078125. A new call restarts the ramp from the current master volume.
		targetVolume = MAX_VOLUME * vmVolume.get(normalized);
		volIncr = (targetVolume - synthMasterVolume) / 1024.0f;
		volTargetSteps = 1024;
	}

	public EnvelopeDataSet getEnvelopeDataSet() {
		return edsUse;
	}
	public void setEnvelopeDataSet(EnvelopeDataSet eds) {
		edsUse = eds;
	}

	/**
	 * Holds one frame, left at index 0 and right at index 1. read() reuses and returns this same
	 * array on every call.
	 */
	protected float[] synthBuffer = new float[2];

	/**
	 * Prepares and returns a two-float frame array.
	 * <p>
	 * TODO 1. Probably go back to original method of smash-and-grab
	 * TODO 2. Add parameters for how many notes to sum before export.
	 * TODO 3. Try making notes list container for playing notes.
	 *
	 * @throws IOException some reason that it couldn't provide real-time
	 *  data
	 */
	@Override
	public float[] read() throws IOException {

		// Notes add into the buffer, so it must be zeroed before they are read.
		synthBuffer[0] = 0f;
		synthBuffer[1] = 0f;

		for (PolySynthNote note: notes) {
			// use for streaming to speaker or file
			note.read(synthBuffer);
		}
		// TODO range check less than 1.0
		if (volTargetSteps > 0) {
			volTargetSteps--;
			synthMasterVolume += volIncr;
		}
		// The master volume scales the sum once per frame, after all notes have been read.
		synthBuffer[0] *= synthMasterVolume;
		synthBuffer[1] *= synthMasterVolume;
		return synthBuffer;

	}

	@Override
	public float[] peek() {
		return synthBuffer;
	}

	public PlayingNote play(float freq) throws IllegalStateException {
		float [] freqs = {freq};
		return play(freqs, 1.0f, 0.0f,  null);
	}

public PlayingNote play(float freq, NoteListener[] nl) throws IllegalStateException {
	float [] freqs = {freq};
	return play(freqs, 1.0f, 0.0f,  nl);
}

	public PlayingNote play(float freq, float volume) throws IllegalStateException {
		float [] freqs = {freq};
		return play(freqs, volume, 0.0f,  null);
	}

	public PlayingNote play(float freq, float volume, float pan) throws IllegalStateException {
		float [] freqs = {freq};
		return play(freqs, volume, pan,  null);
	}

	public PlayingNote play(float freq, float volume, NoteListener[] nl) throws IllegalStateException {
		float [] freqs = {freq};
		return play(freqs, volume, 0.0f, nl);
	}

	public PlayingNote play(float freq, float volume, float pan, NoteListener[] nl) {
		float [] freqs = {freq};
		return play(freqs, volume, pan, nl);
	}

	@Override
	public PlayingNote play(float pitch[], float volume, float pan, NoteListener[] nl) {

		// Only the first pitch is used.
		float f = pitch[0];
		// TODO: if not available, use another and reset counter;
		try {
			PolySynthNote newNote = getAvailableNote();
			// The frequency is set before play() because play() initializes the envelope cursors
			// from it.
			newNote.setFrequency(f);

			newNote.noteVolume = volume;
			// Maps pan from -1..1 to 0..1: -1 gives 0, 0 gives 0.5, and 1 gives 1.
			newNote.pan = (pan + 1)/2;

			newNote.play(nl);

			return newNote;
		} catch (IllegalStateException e) {
			System.out.println(synthName +" note unavailable");
			// When every note is busy, the caller gets a silent BlankNote rather than null, and no
			// playing note is cut off.
			return new BlankNote();
		}
	}

	/**
	 * A silent note whose methods do nothing. Its read overwrites rather than adds, so it would
	 * erase the mix if it were read along with other notes. Constructing it still needs edsUse to
	 * be set.
	 */
	public class BlankNote extends PolySynthNote implements PlayingNote {

		public BlankNote() {
			super();
		}

		@Override
		protected PlayingNote play(NoteListener[] nl) {
			return null;
		}

		@Override
		public void release() {

		}

		@Override
		protected void update() {

		}

		@Override
		public double getMainEnvelopeValue() {
			return 0;
		}

		@Override
		public boolean isPlaying() {
			return false;
		}

		@Override
		protected void setFrequency(float frequency) {

		}

		@Override
		protected void setModDepths() {

		}

		@Override
		protected void read(float[] fArr) {
			fArr[0] = 0f;
			fArr[1] = 0f;
		}

	}

	/**
	 * Returns the first available note and marks it as no longer available.
	 *
	 * @return an available note
	 * @throws IllegalStateException if no note is available
	 */
	protected PolySynthNote getAvailableNote() throws IllegalStateException {

		// First fit in array order. The note is marked taken before it is returned, so the next
		// call skips it.
		for (PolySynthNote note: notes) {
			if (note.isAvailable) {
				note.isAvailable = false;
				return note;
			}
		}
		throw new IllegalStateException();
	}

	public void release(PlayingNote note) {
			note.release();
	}

	/**
	 * For releasing notes by pitch,
	 * If there are multiple notes in
	 * a given freq, they all release.
	 *
	 * @param freq pitch of note to release
	 */
	public void release(float freq) {
		for(PolySynthNote note: notes) {
			// Frequencies are compared exactly, so only the same float value matches.
			if (note.isPlaying && note.frequency == freq) {
				note.release();
			}
		}
	}

	/**
	 * Stops playing and does not transit through release
	 * envelope first. The note becomes available again and
	 * its listeners are told that it ended.
	 * */
	public void stop(PlayingNote note) {
		note.stop();
	}

	public void stopAll() {
		for (PolySynthNote note: notes) {
			note.stop();
		}
	}

	public abstract class PolySynthNote implements PlayingNote {

		/**
		 * Coarse indicator of pitch to be used in concrete calculations, also holds
		 * values shared by frequency-based and phase-based notes
		 */
		protected float frequency;
		protected float noteVolume;
		protected float pan;
		protected volatile boolean isPlaying;
		protected volatile boolean isReleasing;
		protected volatile boolean isAvailable;

		/**
		 * Accessor for isPlaying in this class. Overridden in concrete classes to accommodate test for other classes.
		 * @return whether this note counts as playing.
		 */
		@Override
		public boolean isPlaying () {
			return this.isPlaying;
		};

		protected NoteListener[] listeners = new NoteListener [0];
		protected EnvelopeDataSet eds;
		protected float [] modDepths;

		protected volatile Envelope[] currentCarrierEnvelopes;
		protected volatile Envelope[] currentModulatorEnvelopes;

		protected EnvCursor[] carrierEnvCursors;
		protected EnvCursor[] modEnvCursors;
		protected EnvCursor primaryEnvCursor; // the envelope used to calculate this note phase

		protected PolySynthNote() {
			// Notes start unavailable. A subclass must set isAvailable to true, or
			// getAvailableNote() never returns them.
			isAvailable = false;	// TODO change to true, debugging to stop sound when trig is not attahed
			isPlaying = false;
			// edsUse must be set before any note is built, since the arrays below are sized from
			// it.
			eds = edsUse; // can be overridden by EDS in more advanced versions
			currentCarrierEnvelopes = new Envelope[eds.carrierEnvCount];
			currentModulatorEnvelopes = new Envelope[eds.modulatorEnvCount];
			carrierEnvCursors = new EnvCursor[eds.carrierEnvCount];
			modEnvCursors = new EnvCursor[eds.modulatorEnvCount];
			populateEnvCursors();
			setCursorsToStartValues();
		}

		protected abstract void read(float[] fArr);

		/**
		 * Obtain a new EDS and create the envelopes associated with the current frequency
		 * value.
		 *
		 */
		protected PlayingNote play(NoteListener[] nl) {
			// A new data set is picked up at each play. The envelope and cursor arrays keep the
			// sizes from the set current at construction, so a later set must not have more
			// envelopes.
			eds = edsUse;
			// get new envelope models for the current EDS
			for (int i = 0; i < eds.carrierEnvCount; i++) {
				currentCarrierEnvelopes[i] = new Envelope(eds.getCarrierEnvelope(i));
			}

			for (int i = 0; i < eds.modulatorEnvCount; i++) {
				currentModulatorEnvelopes[i] = new Envelope(eds.getModulatorEnvelope(i));
			}

			// Cursors are reset to their start values before the new envelopes set their steps.
			setCursorsToStartValues();
			setEnvCursorStepsAndIncrements();
			// set the user (listener) references
			if (nl != null) {
				listeners = nl;

				// declare note actually started
				for (NoteListener listener: nl) {
					listener.noteStart(new PlayableNoteEvent(this));
				}
			} else {
				listeners = new NoteListener [0];
			}

			isReleasing = false;
			// isPlaying is set last, after the envelopes, cursors and listeners are in place.
			isPlaying = true;
			return this;
		}

		/**
		 * Switches a playing note to its release envelopes. The note does NOT
		 * shut off immediately; the note goes into its release state.
		 */
		@Override
		public void release() {
			if (isPlaying &&
					! isReleasing	) {
				isReleasing = true;
			} else {
				// note is already releasing
				return;
			}

			// The release envelopes start from the cursors' current values, since the cursors are
			// not reset here.
			for (int i = 0; i < eds.carrierEnvCount; i++) {
				currentCarrierEnvelopes[i] = new Envelope(eds.getCarrierReleaseEnvelope(i));
			}

			for (int i = 0; i < eds.modulatorEnvCount; i++) {
				currentModulatorEnvelopes[i] = new Envelope(eds.getModulatorReleaseEnvelope(i));
			}

			setEnvCursorStepsAndIncrements();

			// in the future we may need an update to modEnvCursors increments
			// declare note release
			for (NoteListener listener: listeners) {
				listener.noteRelease(new PlayableNoteEvent(this));
			}
		}

		@Override
		public void stop() {
			// Runs whether or not the note is playing. Listeners kept from the last play are
			// notified each time.
			isPlaying = false;
			isAvailable = true;

			// declare note ended
			for (NoteListener listener: listeners) {
				listener.noteEnd(new PlayableNoteEvent(this));
			}
		}

		protected void populateEnvCursors() {

			for (int i = 0; i < eds.carrierEnvCount; i++) {
				carrierEnvCursors[i] = new EnvCursor();
			}

			for (int i = 0; i < eds.modulatorEnvCount; i++) {
				modEnvCursors[i] = new EnvCursor();
			}
		}

		protected void setCursorsToStartValues() {
			for (int i = 0; i < eds.carrierEnvCount; i++) {
				carrierEnvCursors[i].value = eds.getCarrierStartingValue(i);
			}

			for (int i = 0; i < eds.modulatorEnvCount; i++) {
				modEnvCursors[i].value = eds.getModulatorStartingValue(i);
			}
		}

		/**
		 * Initializes every envelope cursor from the current envelopes
		 * and the note frequency.
		 */
		protected void setEnvCursorStepsAndIncrements() {
			for (int i = 0; i < eds.carrierEnvCount; i++) {
				// TODO: does frequency matter here? TODO: need to set target values
				currentCarrierEnvelopes[i].initializeCursor(carrierEnvCursors[i], frequency);
			}

			for (int i = 0; i < eds.modulatorEnvCount; i++) {
				currentModulatorEnvelopes[i].initializeCursor(modEnvCursors[i], frequency);
			}
		}

		/**
		 * Sets the NCO oscillation rate for the note.
		 * @param frequency The number of oscillations per second generally expressed as Hertz.
		 */
		protected abstract void setFrequency(float frequency);

		protected abstract void setModDepths();

		/**
		 * Called by listener, assigns volume, nothing else.
		 * @param normalizedFloat
		 */
		@Override
		public void updateVolume(float normalizedFloat) {
			System.out.println("CoreSynthNote.updateVolume is unimplemented");
			noteVolume = normalizedFloat;
		}

		@Override
		public void updatePan(float normalizedFloat) {
			System.out.println("CoreSynthNote.updatePan is unimplemented");
		}

		/**
		 * Stops the note once the primary envelope has reached zero or
		 * the note is releasing.
		 */
		protected void update() {
			// A releasing note stops on its next update. primaryEnvCursor must be set by the
			// subclass before this runs.
			if (primaryEnvCursor.value == 0.0 || isReleasing) {
				stop();
			}
		}

		@Override
		public double getMainEnvelopeValue() {
			return primaryEnvCursor.value;
		}
	}

}
