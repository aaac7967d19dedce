package com.priratix.pfaudio.events;

import java.util.concurrent.atomic.AtomicLong;

// an AudioCommand at a frame; events at one frame keep the order they were made in
public class AudioEvent implements Comparable<AudioEvent>
{
    /**
     * A single shared counter makes every tie-break value unique. AtomicLong keeps it unique
     * across threads.
     */
    private static final AtomicLong made = new AtomicLong();

    public final AudioCommand audioCommand;
    public final long frame;
    private final long order;

    public AudioEvent(AudioCommand audioCommand, long frame)
    {
        this.audioCommand = audioCommand;
        this.frame = frame;
        order = made.getAndIncrement();
    }

    @Override
    public int compareTo(AudioEvent other)
    {
        int byFrame = Long.compare(frame, other.frame);
        // Without the tie-break, the skip-list set would treat two events at one frame as equal
        // and drop one of them.
        return byFrame != 0 ? byFrame : Long.compare(order, other.order);
    }
}
