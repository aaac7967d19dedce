/*
 * Plays a note when its event runs and keeps the note it started. The pitch, volume and pan are
 * either fixed when the command is made or read from a LazyNote at run time. If a ReleaseCommand
 * was given, each new note is passed to it, so a later event releases that exact note.
 */
package com.priratix.pfaudio.events;

// plays a note on a Playable when run; a LazyNote's values are read at that moment
public class PlayCommand implements AudioCommand
{
    public final Playable playable;
    public final LazyNote lazyNote;
    /**
     * Held as a one-element array because Playable.play takes its pitch as float[].
     */
    private final float[] pitch;
    private final float volume;
    private final float pan;
    private final ReleaseCommand releaseCommand;    // handed each note this command starts
    private final NoteListener[] listeners;
    private volatile PlayingNote releasable;        // the note the last run started

    public PlayCommand(Playable playable, float pitch, float volume, float pan, NoteListener[] listeners)
    {
        this(playable, pitch, volume, pan, null, listeners);
    }

    public PlayCommand(Playable playable, float pitch, float volume, float pan,
                       ReleaseCommand releaseCommand, NoteListener[] listeners)
    {
        this.playable = playable;
        this.lazyNote = null;
        this.pitch = new float[] {pitch};
        this.volume = volume;
        this.pan = pan;
        this.releaseCommand = releaseCommand;
        // A null listener array becomes an empty one, so play never receives null.
        this.listeners = listeners == null ? new NoteListener[0] : listeners;
    }

    public PlayCommand(LazyNote lazyNote, NoteListener[] listeners)
    {
        // In the lazy form only lazyNote and listeners are used; the fixed fields stay unset.
        this.playable = null;
        this.lazyNote = lazyNote;
        this.pitch = null;
        this.volume = 0;
        this.pan = 0;
        this.releaseCommand = null;
        this.listeners = listeners == null ? new NoteListener[0] : listeners;
    }

    public Playable getPlayable()
    {
        return playable;
    }

    public PlayingNote getReleasable()
    {
        return releasable;
    }

    @Override
    public void run(long currentFrame)
    {
        // A lazy command asks the LazyNote for its Playable and values on every run, so changes
        // made after scheduling are heard.
        if(lazyNote != null)
            releasable = lazyNote.getPlayable().play(
                lazyNote.getFrequency(), lazyNote.getVolume(), lazyNote.getPan(), listeners);
        else
            releasable = playable.play(pitch, volume, pan, listeners);
        if(releaseCommand != null)
            releaseCommand.setPlayingNote(releasable);
    }
}
