/*
 * Captures the engine's mixed output to a WAV file. startRecord opens a cache file, and record
 * appends each 16-bit sample to it with its bytes swapped. stopRecord closes the cache, writes a
 * 44-byte PCM header sized from the cache length, copies the samples after it and deletes the
 * cache. The cache stream is the shared state: while it is null, record and stopRecord do nothing,
 * so calls must go start, any number of records, then stop.
 */
package ent.lynnshyu.elepiano.engine;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.MainActivity;
import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.manager.StorageManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Records the mix. While a recording runs, each sample is appended to a cache file, and
 * stopRecord turns that file into a 16-bit mono WAV file in the record folder. The audio thread
 * records and the UI thread starts and stops, so every method holds this object's lock.
 */
public class Recorder 
{
    /**
     * Raw little-endian samples of the current take, rewritten from the start by each startRecord.
     */
    private File cacheFile;
    // null while not recording
    private DataOutputStream cacheStream;

    public synchronized void startRecord() 
    {
        cacheFile = new File(StorageManager.cachePath + "record.pcm");
        try {
            // If opening fails, cacheStream keeps its previous value, so when no take was running,
            // no samples are kept.
            cacheStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void record(short sample) 
    {
        if (cacheStream != null) {
            try {
                // WAV samples are little-endian
                cacheStream.writeShort(Short.reverseBytes(sample));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stopRecord(MainActivity activity) 
    {
        if (cacheStream == null)
            return;
        // Named from local time like the presets
        Calendar cal = Calendar.getInstance();
        // The fields are not zero-padded, and MONTH counts from 0, hence the +1.
        String fileName = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH)
                + "-" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE) + "-" + cal.get(Calendar.SECOND) + ".wav";
        try {
            // Closing first flushes the buffered bytes, so the length read below counts every
            // sample.
            cacheStream.close();
            // Cleared before the copy so record stops appending, and a second stop returns at
            // once.
            cacheStream = null;
            int dataSize = (int) cacheFile.length();
            DataOutputStream wav = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(StorageManager.recordPath + fileName)));
            wav.writeBytes("RIFF");
            // The RIFF size is the file length minus 8: the 36 header bytes that follow plus the
            // data, so 1000 samples give 2000 data bytes and 2036 here.
            wav.writeInt(Integer.reverseBytes(36 + dataSize));
            wav.writeBytes("WAVEfmt ");
            // 16 is the size of the fmt chunk body for PCM.
            wav.writeInt(Integer.reverseBytes(16));
            // PCM, mono
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeInt(Integer.reverseBytes(Global.SAMPLE_RATE));
            // byte rate and block align of 16-bit mono
            wav.writeInt(Integer.reverseBytes(Global.SAMPLE_RATE * 2));
            wav.writeShort(Short.reverseBytes((short) 2));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes(dataSize));
            InputStream samples = new FileInputStream(cacheFile);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = samples.read(buffer)) > 0) {
                wav.write(buffer, 0, length);
            }
            samples.close();
            wav.close();
            // Reached only after the copy succeeded; an IOException leaves the cache file in
            // place.
            cacheFile.delete();
            activity.toastManager.showToast(activity.getString(R.string.saveRecording) + fileName, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
