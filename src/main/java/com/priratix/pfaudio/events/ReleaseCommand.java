/*
 * Releases a held PlayingNote when EventScheduler.execute runs this command from
 * CoreMixer.getFrame on the mixing thread. The note is given at construction and can be replaced
 * with the setter before the event fires. A NullPointerException is caught and logged with the
 * frame, so it does not reach the mixing loop.
 */
package com.priratix.pfaudio.events;

// releases the given playing note when run
public class ReleaseCommand implements AudioCommand
{
    /**
     * May be null; run then logs an error instead of releasing.
     */
    private PlayingNote playingNote;

    public void setPlayingNote(PlayingNote playingNote)
    {
        this.playingNote = playingNote;
    }

    public PlayingNote getPlayingNote()
    {
        return playingNote;
    }

    public ReleaseCommand(PlayingNote playingNote)
    {
        this.playingNote = playingNote;
    }

    @Override
    public void run(long currentFrame)
    {
        try
        {
            playingNote.release();
        }
        catch(NullPointerException npe) // playingNote may be null or fail inside release()
        {
            // A non-null note here means the exception came from inside release() itself.
            if(playingNote != null)
                System.out.println(
                    "ERROR ReleaseCommand.run, npe in playingNote.release(). " +
                    "Executed on frame:" + currentFrame + " " +
                    "\n\tfor ReleaseCommand:" + this +
                    " \n\tfor playingNote:" + playingNote
                );
            else
                System.out.println(
                    "ERROR ReleaseCommand.run, playingNote is null. " +
                    "Executed on frame:" + currentFrame + " " +
                    "\n\tfor ReleaseCommand:" + this
                );
        }

    }


}
