/*
 * Swaps itself in as the engine's recorder and keeps the last 1048576 mixed samples in a ring
 * instead of writing a file. await waits for half a ring of new samples and unrolls the ring
 * oldest first. asset, find and silent then compare that copy with a sound file's samples. The
 * ring and the counter are guarded by this object's lock, shared by the audio thread and the test
 * thread.
 */
package ent.lynnshyu.elepiano;

import android.content.Context;

import ent.lynnshyu.elepiano.engine.Recorder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the engine's recorder place and keeps the latest mixed samples in a ring, so tests can
 * hear the mix.
 */
public class MixProbe extends Recorder {
    private final short[] ring = new short[1 << 20];
    private long count;

    public static MixProbe install(MainActivity activity) throws InterruptedException {
        // Waits up to about 5 seconds for the engine to have a recorder before replacing it.
        for (int i = 0; i < 500 && activity.soundEngine.recorder == null; i++)
            Thread.sleep(10);
        MixProbe probe = new MixProbe();
        activity.soundEngine.recorder = probe;
        return probe;
    }

    @Override
    public synchronized void record(short sample) {
        // count only grows, and count % 1048576 picks the slot, so sample 1048576 overwrites
        // sample 0.
        ring[(int) (count++ % ring.length)] = sample;
    }

    /**
     * Waits for half a ring of new samples and returns the ring oldest first: the mix from a
     * little before this call (zeros before the probe was installed) to a little after it.
     */
    public short[] await() throws InterruptedException {
        long start;
        synchronized (this) {
            start = count;
        }
        for (int i = 0; i < 3000; i++) {
            synchronized (this) {
                // Once 524288 new samples have come, the ring holds half from before the call and
                // half from after it.
                if (count >= start + ring.length / 2) {
                    short[] mix = new short[ring.length];
                    for (int k = 0; k < mix.length; k++)
                        mix[k] = ring[(int) ((count + k) % ring.length)];
                    return mix;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the engine did not fill the probe");
    }

    /** The samples of a sound asset after its 88-byte header, scaled as the mix scales them. */
    public static short[] asset(Context context, String path, float volume) throws IOException {
        InputStream in = context.getAssets().open(path);
        byte[] bytes = new byte[in.available()];
        new DataInputStream(in).readFully(bytes);
        in.close();
        short[] sound = new short[(bytes.length - 88) / 2];
        // The low byte is read unsigned and the high byte signed (little-endian); each sample
        // times the volume is truncated back to a short.
        for (int i = 0; i < sound.length; i++)
            sound[i] = (short) ((int) (short) ((bytes[88 + 2 * i] & 0xff) | (bytes[89 + 2 * i] << 8)) * volume);
        return sound;
    }

    /** Where the sound starts in the mix, from its first non-zero sample on; -1 if it is not there. */
    public static int find(short[] mix, short[] sound, int from) {
        int k = 0;
        // Leading zeros are skipped so the match can start at the sound's first audible sample.
        while (sound[k] == 0)
            k++;
        for (int i = from; i + sound.length - k <= mix.length; i++) {
            int n = 0;
            // Compares only the first 512 samples from k; the loop bound keeps mix[i + n] inside
            // the array when the sound has at least 512 samples from k on.
            while (n < 512 && mix[i + n] == sound[k + n])
                n++;
            if (n == 512)
                return i;
        }
        return -1;
    }

    public static boolean silent(short[] mix) {
        for (short sample : mix)
            if (sample != 0)
                return false;
        return true;
    }
}
