/*
 * Wraps an Advanceable so the scheduler can call its advance, passing the frame at which the event
 * runs.
 */
package com.priratix.pfaudio.events;

// advances the given client when run
public class AdvanceCommand implements AudioCommand
{
    public final Advanceable advanceable;

    public AdvanceCommand(Advanceable advanceable)
    {
        this.advanceable = advanceable;
    }

    @Override
    public void run(long currentFrame)
    {
        advanceable.advance(currentFrame);
    }
}
