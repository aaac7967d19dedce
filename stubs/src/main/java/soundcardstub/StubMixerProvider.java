/*
 * STAND-IN for a sound card, for machines that have none (Maven profile "stubs").
 * A Java Sound mixer provider whose one mixer gives a SourceDataLine for
 * 44.1 kHz, 16-bit, stereo, little-endian PCM. Only the members that Java Sound
 * and pfaudio's JavaWrapper call do anything.
 */
package soundcardstub;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StubMixerProvider extends MixerProvider
{
    static final Mixer.Info INFO =
        new Mixer.Info("Stub sound card", "Peaceful Brook", "stand-in for a sound card", "1.0") {};

    private static final Mixer mixer = new StubMixer(INFO);

    @Override
    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info)
    {
        if(info != null && !INFO.equals(info))
            throw new IllegalArgumentException("Not this provider's mixer: " + info);
        return mixer;
    }
}
