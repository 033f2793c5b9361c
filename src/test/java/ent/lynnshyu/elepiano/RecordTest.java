/*
 * Drives one recording end to end and checks the file it leaves behind. Toggling record on,
 * tapping a key, waiting, then toggling record off must leave exactly one file in the record
 * folder. That file's name must end the latest toast and start with today's stamp. The test then
 * reads the file back, checks the 44-byte WAV header field by field as little-endian values, and
 * requires at least one nonzero sample after it.
 */
package ent.lynnshyu.elepiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ent.lynnshyu.elepiano.manager.StorageManager;
import ent.lynnshyu.elepiano.view.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends Launch {

    @Test
    public void recordingTheMixSavesItAsAWavFile() throws Exception {
        MainActivity activity = startApp();
        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        tap(activity.findViewById(R.id.toggleRecord), 1, 1);
        // Taps the middle of the third white key (index 2), 90% of the way down the keyboard.
        tap(keyboard, keyboard.whiteKeyWidth * 2.5f, keyboard.getHeight() * 0.9f);
        // Lets the key sound for a while, so the mix has audio to record before recording is
        // toggled off.
        Thread.sleep(100);
        tap(activity.findViewById(R.id.toggleRecord), 1, 1);

        File[] records = new File(StorageManager.recordPath).listFiles();
        assertEquals(1, records.length);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(records[0].getName()));
        assertTrue(records[0].getName().startsWith(today()));
        byte[] wav = Files.readAllBytes(records[0].toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size counts everything after the "RIFF" tag and this size field, so it is the
        // file length minus 8.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        // Format 1 is uncompressed PCM, and the next field requires one channel.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(Global.SAMPLE_RATE, header.getInt(24));
        // The byte rate is two bytes per sample for 16-bit mono; for example, 44100 Hz would give
        // 88200.
        assertEquals(Global.SAMPLE_RATE * 2, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        // The data chunk size is everything after the 44-byte header.
        assertEquals(wav.length - 44, header.getInt(40));
        boolean sound = false;
        // Steps two bytes at a time, one 16-bit sample each, and stops at the first nonzero
        // sample.
        for (int i = 44; i < wav.length && !sound; i += 2)
            sound = header.getShort(i) != 0;
        assertTrue(sound);
    }
}
