/*
 * Mixes a pool of PolySynthNote voices into one stereo sample pair per read() call, and ramps the
 * master volume toward a target. play() claims the first voice flagged available, sets its
 * frequency, volume and pan, then restarts its carrier and modulator envelopes from the shared
 * EnvelopeDataSet. release() switches those envelopes to release envelopes, and stop() flags the
 * voice available again. A subclass must set edsUse before any note is constructed, because each
 * note copies it and sizes its arrays from its counts. Listeners passed to play() get start,
 * release and end events.
 */
package com.priratix.pfaudio.synthParts;

import com.priratix.pfaudio.events.NoteListener;
import com.priratix.pfaudio.events.PlayableNoteEvent;
import com.priratix.pfaudio.events.PlayingNote;

import java.io.IOException;

/**
 * General Abstracted Superclass used for polyphonic synthesizers.
 *
 */
public abstract class PolySynth implements Synth {

	protected String synthName = "CoreSynth";

	protected volatile boolean running;
	@Override
	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void setRunning(boolean running) {
		this.running = running;
	}

	// VOLUME adjustment data and methods
	protected final VolumeMap vmVolume = new VolumeMap(VolumeMapMaker.makeX2VolumeMap());
	protected final VolumeMap vmCarrier = new VolumeMap(VolumeMapMaker.makeX6VolumeMap());
	protected final VolumeMap vmModulator = new VolumeMap(VolumeMapMaker.makeReverseCosVolumeMap());
	protected volatile float synthMasterVolume;
	protected volatile float targetVolume;
	protected volatile float volIncr;
	protected volatile int volTargetSteps;
	protected float MAX_VOLUME = 0.8f;  // overrideable in extended class
	
	public void setVolume(float normalized) {
		targetVolume = MAX_VOLUME * vmVolume.get(normalized);
		// The change is spread evenly over the next 1024 read() calls; for example, going from 0
		// to 0.8 adds 0.00078125 per call. Calling this again restarts the ramp from whatever the
		// master volume has reached.
		volIncr = (targetVolume - synthMasterVolume) / 1024.0f;
		volTargetSteps = 1024;
	}

	protected PolySynthNote[] notes;
	protected EnvelopeDataSet edsUse;

	public EnvelopeDataSet getEnvelopeDataSet() {
		return edsUse;
	}

	public void setEnvelopeDataSet(EnvelopeDataSet eds) {
		this.edsUse = eds;
	}

	protected float[] synthBuffer = new float[2];  // buffer of both audio channels
	// supra class uses buffer to determine the result of the audio loop
	// subclass makes the PolySynthNotes fill the buffer under execution of read()

	@Override
	public float[] read() throws IOException {

		// The same two-element array is reused and returned on every call, so it is cleared first
		// to hold only this frame's output.
		synthBuffer[0] = 0.0f;   // output 0 - left   (clear)
		synthBuffer[1] = 0.0f;   // output 1 - right  (clear)

		for (PolySynthNote note : notes) {
			note.read(synthBuffer);
		}
		// The ramp moves one step per frame and then holds once volTargetSteps reaches zero.
		if (volTargetSteps > 0) {
			volTargetSteps--;
			synthMasterVolume += volIncr;
		}
		synthBuffer[0] *= synthMasterVolume;
		synthBuffer[1] *= synthMasterVolume;
		
		// This returns the internal array itself, so its contents are overwritten by the next
		// read().
		return synthBuffer;
	}

	/**
	 * Returns the most recently read pair of samples.
	 */
	@Override
	public float[] peek() {
		return synthBuffer;
	}

	public PlayingNote play(float freq)
			throws IllegalStateException {
		float[] freqs = new float[] {freq};
		return play(freqs, 1.0f, 0.0f, null);
	}

	public PlayingNote play(float freq, float volume)
			throws IllegalStateException {
		float[] freqs = new float[] {freq};
		return play(freqs, volume, 0.0f, null);
	}

	public PlayingNote play(float freq, float volume, float pan)
			throws IllegalStateException {
		float[] freqs = new float[] {freq};
		return play(freqs, volume, pan, null);
	}

	public PlayingNote play(float freq, NoteListener[] noteListeners)
			throws IllegalStateException {
		float[] freqs = new float[] {freq};
		return play(freqs, 1.0f, 0.0f, noteListeners);
	}

	public PlayingNote play(float freq, float volume, NoteListener[] noteListeners)
			throws IllegalStateException {
		float[] freqs = new float[] {freq};
		return play(freqs, volume, 0.0f, noteListeners);
	}

	public PlayingNote play(float freq, float volume, float pan, NoteListener[] noteListeners) {
		float[] freqs = new float[] {freq};
		return play(freqs, volume, pan, noteListeners);
	}

	/**
	 * Only pitch[0] is used. Pan maps from -1..1 to 0..1, so -1 gives 0 and 0 gives 0.5. When
	 * every voice is busy, the exception from getAvailableNote is caught and a BlankNote is
	 * returned, so callers never get null.
	 */
	public PlayingNote play(float[] pitch, float volume, float pan, NoteListener[] noteListeners) {
		try {
			PolySynthNote note = getAvailableNote();
			note.setFrequency(pitch[0]);
			note.noteVolume = volume;
			note.pan = (pan + 1) / 2;  // convert -1 to 1 range to 0 to 1
			note.play(noteListeners);
			return note;
		} catch (IllegalStateException e) {
			System.out.println(synthName + " note unavailable");
		}
		return new BlankNote();
	}

	/**
	 * A silent note returned when no voice is free; its methods do nothing and it always reports
	 * not playing. Its constructor still runs the PolySynthNote constructor, so it too needs
	 * edsUse to be set.
	 */
	public class BlankNote extends PolySynthNote implements PlayingNote {

		public BlankNote() {	}

		protected PlayingNote play(NoteListener[] nl) {
			return null;
		}

		public void release() {	}

		protected void setFrequency(float frequency) {	}

		protected void update() { 	}

		protected void setModDepths() {	}

		protected void read(float[] synthBuffer) {
			synthBuffer[0] = 0;
			synthBuffer[1] = 0;
		}

		public boolean isPlaying() {
			return false;
		}
		
		public double getMainEnvelopeValue() {
			return 0;
		}
	};


	/**
	 * A linear scan that marks the first free voice as taken in the same step, so back-to-back
	 * calls never hand out the same voice; it throws when all voices are busy.
	 */
	protected PolySynthNote getAvailableNote() throws IllegalStateException {
		for (PolySynthNote note : notes) {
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
	 * This releases every playing note whose frequency equals freq exactly, so duplicates are all
	 * released, while a slightly different float matches none.
	 */
	public void release(float freq) {
		for (PolySynthNote note : this.notes) {
			if (note.isPlaying) {
				if (note.frequency == freq) {
					note.release();
				}
			}
		}
	}

	public void stop(PlayingNote note) {
		note.stop();
	}

	public void stopAll() {
		for (PolySynthNote note : notes) {
			note.stop();
		}
	}

	/**
	 * Per-voice state: the envelopes being run, one cursor for each envelope, the listeners, and
	 * the isPlaying, isReleasing and isAvailable flags that play(), release() and stop() move
	 * between.
	 */
	public abstract class PolySynthNote implements PlayingNote {

		protected float frequency;
		protected float noteVolume, pan;
		protected volatile boolean isPlaying, isReleasing, isAvailable;
		protected EnvelopeDataSet eds;
		protected float[] modDepths;
		protected volatile Envelope[] currentCarrierEnvelopes;
		protected volatile Envelope[] currentModulatorEnvelopes;


		protected EnvCursor[] carrierEnvCursors, modEnvCursors;
		/**
		 * This is not assigned here, yet update() and getMainEnvelopeValue() read its value, so a
		 * subclass has to point it at a cursor before those run.
		 */
		protected EnvCursor primaryEnvCursor;

		public boolean isPlaying() {
			return isPlaying;
		}

		protected NoteListener[] listeners = new NoteListener[0];

		protected PolySynthNote() {
			isAvailable = false;
			isPlaying = false;

			// The counts in edsUse fix the array sizes for the lifetime of this note.
			eds = PolySynth.this.edsUse;

			currentCarrierEnvelopes = new Envelope[eds.carrierEnvCount];
			currentModulatorEnvelopes = new Envelope[eds.modulatorEnvCount];
			carrierEnvCursors = new EnvCursor[eds.carrierEnvCount];
			modEnvCursors = new EnvCursor[eds.modulatorEnvCount];

			// Cursors are created first because setCursorsToStartValues writes into them.
			populateEnvCursors();
			setCursorsToStartValues();
		}

		protected PlayingNote play(NoteListener[] noteListeners) {

			// The data set is read again here, so a change made through setEnvelopeDataSet applies
			// to the next note; its envelope counts must match the arrays sized in the
			// constructor.
			eds = PolySynth.this.edsUse;

			for (int i = 0; i < eds.carrierEnvCount; i++) {
				currentCarrierEnvelopes[i] = new Envelope(eds.getCarrierEnvelope(i));
			}
			for (int i = 0; i < eds.modulatorEnvCount; i++) {
				currentModulatorEnvelopes[i] = new Envelope(eds.getModulatorEnvelope(i));
			}

			// Start values are written into the cursors before initializeCursor, which counts
			// steps from each cursor's current value toward the first level. Frequency must
			// already be set, because rate scaling uses it.
			setCursorsToStartValues();

			setEnvCursorStepsAndIncrements();



			if (noteListeners != null) {
				listeners = noteListeners;
				for (NoteListener nl : noteListeners) {
					nl.noteStart(new PlayableNoteEvent(this));
				}
			} else {
				listeners = new NoteListener[0];
			}

			// The flags are set last, after the envelopes and cursors are ready.
			isReleasing = false;
			isPlaying = true;
			return this;
		}

		protected abstract void setFrequency(float frequency);
		protected abstract void setModDepths();

		public void updateVolume(float normalizedFloat) {
			System.out.println("CoreSynthNote.updateVolume is unimplemented");
			noteVolume = normalizedFloat;
		}

		public void updatePan(float normalizedFloat) {
			System.out.println("CoreSynthNote.updatePan is unimplemented");
		}


		protected void populateEnvCursors() {
			for(int i=0;i<eds.carrierEnvCount;i++) {
				carrierEnvCursors[i] = new EnvCursor();
			}
			for(int i=0;i<eds.modulatorEnvCount;i++) {
				modEnvCursors[i] = new EnvCursor();
			}
		}

		protected void setCursorsToStartValues() {
			for(int i=0;i<eds.carrierEnvCount;i++) {
				carrierEnvCursors[i].value = eds.getCarrierStartingValue(i);
			}
			for(int i=0;i<eds.modulatorEnvCount;i++) {
				modEnvCursors[i].value = eds.getModulatorStartingValue(i);
			}
		}

		protected void setEnvCursorStepsAndIncrements() {
			for(int i=0;i<eds.carrierEnvCount;i++) {
				currentCarrierEnvelopes[i].initializeCursor(carrierEnvCursors[i], frequency);
			}
			for(int i=0;i<eds.modulatorEnvCount;i++) {
				currentModulatorEnvelopes[i].initializeCursor(modEnvCursors[i], frequency);
			}
		}

		public void release() {
			// A note that is not playing or is already releasing is ignored, so listeners get at
			// most one noteRelease per play.
			if (!isPlaying || isReleasing) {
				return;
			}

			isReleasing = true;

			for(int i=0;i<eds.carrierEnvCount;i++) {
				currentCarrierEnvelopes[i] = new Envelope(eds.getCarrierReleaseEnvelope(i));
			}
			for(int i=0;i<eds.modulatorEnvCount;i++) {
				currentModulatorEnvelopes[i] = new Envelope(eds.getModulatorReleaseEnvelope(i));
			}

			// Cursor values are not reset, so each release envelope starts from the value its
			// envelope had reached.
			setEnvCursorStepsAndIncrements();

			for (NoteListener nl : listeners) {
				nl.noteRelease(new PlayableNoteEvent(this));
			}
		}

		/**
		 * This makes the voice available to getAvailableNote again and sends noteEnd. Nothing
		 * checks isPlaying first, so a repeated stop sends noteEnd again.
		 */
		public void stop() {
			isPlaying = false;
			isAvailable = true;
			for (NoteListener nl : listeners) {
				nl.noteEnd(new PlayableNoteEvent(this));
			}
		}

		protected void update() {
			if (primaryEnvCursor.value == 0 || isReleasing) {  // stop playing if the primary envelope is at zero or the note is releasing
				stop();
			}
		}

		protected abstract void read(float[] synthBuffer);

		public double getMainEnvelopeValue() {
			return primaryEnvCursor.value;
		}
	}
}
