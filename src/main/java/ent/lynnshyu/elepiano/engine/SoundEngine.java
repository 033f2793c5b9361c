package ent.lynnshyu.elepiano.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.MainActivity;
import ent.lynnshyu.elepiano.fx.Delay;
import ent.lynnshyu.elepiano.fx.LPFilter;
import ent.lynnshyu.elepiano.fx.Phaser;

public class SoundEngine 
{
    public Recorder recorder;
    public static double sideChainCoefficient;
    private Thread playThread = null;
    private boolean canStop = false;
    private static boolean playing;
    private boolean creatingSound = false;
    private boolean audioStarted = false;
    private int slotSamples;
    private int bufferSamples;

    private MainActivity activity;

    private AudioTrack audioTrack;
    public Delay delay;
    public LPFilter filter;
    public Phaser phaser;



    public SoundEngine(MainActivity activity) 
    {

        this.activity = activity;

        delay = new Delay();
        delay.setDelayPercent(0.4f);
        delay.setDryWetPercent(0.3f);
        delay.setFeedbackPercent(0.6f);

        filter = new LPFilter();
        filter.setFilterCutoffPercent(1f);
        filter.setFilterResonancePercent(1f);
        phaser = new Phaser();
        phaser.setDryWetPercent(0.8f);
        phaser.setSweepRatePercent(0.0f);
        phaser.setSweepFeedbackPercent(0.2f);

    }

    private void initializeAudioTrack(){
        int minSize = AudioTrack.getMinBufferSize(Global.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Global.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minSize,
                AudioTrack.MODE_STREAM);
        // minSize is in bytes and each 16-bit sample takes two, so minSize/8 samples fill a
        // quarter of the track buffer. For example, 4096 bytes gives 512 samples per write.
        bufferSamples = minSize/8;
        Log.i("SoundEngine", "Min buffer size: " + minSize);
        Log.i("SoundEngine", "Buffer samples: " + bufferSamples);
    }

    public void updateSamplesPerSlot() 
    {
        //all divisions of each bar will have same amount of samples
        //slotSamples = 60 / bpm * sample rate / slots per beat

        slotSamples = (int) (60f / Global.tempo * Global.SAMPLE_RATE / 4f);
        Log.i("Samples Per Slot", "Samples Per Slot = " + slotSamples);
        // The Track sidechain gain is 0.1 + k*beatIndex², so this k makes it climb from 0.1 at the
        // start of a beat to 1.0 when beatIndex reaches slotSamples*4. At 120 bpm, slotSamples =
        // 60/120*22050/4 = 2756.
        sideChainCoefficient = 0.9 / Math.pow(slotSamples * 4d, 2d);
    }

    public void createSound() 
    {
        creatingSound = true;
        audioStarted = false;
        // Cleared when the thread is made, not when it is stopped, so a thread that has already
        // ended by an exception still lets stopPlaying go on.
        canStop = false;
        playThread = new Thread(new Runnable() {			
            @Override
            public void run() {
                try 
                {		
                    playing = true;
                    // Audio priority lowers the chance of underruns while the loop renders.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                    updateSamplesPerSlot();
                    initializeAudioTrack();

                    int currSample = 0;
                    int sixteenSlotIndex = 0;
                    int beatIndex = 0;
                    short[] soundBuffer = new short[bufferSamples];
                    short[] keyboardBuffer = new short[bufferSamples];
                    recorder = new Recorder();
                    // do this for entire duration
                    while (creatingSound) 
                    {	
                        // start filling the buffer
                        for (int j = 0; j < bufferSamples; j++) {
                            // clear the sound buffer for summation
                            soundBuffer[j] = 0;
                            // The keyboard is kept in its own buffer so delay, phaser and filter
                            // act only on it before it is added to the mix.
                            keyboardBuffer[j] = 0;
                            // add track sound to the sound buffer
                            activity.trackManager.tickTracks(sixteenSlotIndex, soundBuffer, j, beatIndex);
                            // add keyboard beats to the sound buffer
                            activity.trackManager.getKeyboardTrack().tick(keyboardBuffer, j);
                            // add effect to keyboard track
                            keyboardBuffer[j] = delay.processSample(keyboardBuffer[j]);
                            keyboardBuffer[j] = phaser.processSample(keyboardBuffer[j]);
                            keyboardBuffer[j] = filter.processSample(keyboardBuffer[j]);
                            // Clamped as the tracks clamp their own sums, so a loud mix does not wrap.
                            soundBuffer[j] = (short) Math.max(
                                    Math.min(soundBuffer[j] + keyboardBuffer[j], 32760), -32760);
                            // Record prepared sound data
                            recorder.record(soundBuffer[j]);
                            currSample++;
                            beatIndex++;
                            // slotSamples*4 samples make one beat, so the sidechain ramp restarts
                            // every beat.
                            if (beatIndex >= slotSamples * 4) 
                            {
                                // start the next beat
                                beatIndex = 0;
                            }
                            if (currSample >= slotSamples)
                            {
                                currSample = 0;
                                sixteenSlotIndex++;
                                // Sixteen slots make one bar; tracks step through their sequences
                                // on this index.
                                if(sixteenSlotIndex >= 16)
                                    sixteenSlotIndex = 0;
                            }
                        }

                        // In MODE_STREAM this write blocks until there is room, which paces the
                        // loop to 22050 Hz.
                        audioTrack.write(soundBuffer, 0, bufferSamples);
                        // play() starts only after the first buffer is queued, so playback does
                        // not begin empty.
                        if(!audioStarted){
                            audioTrack.play();
                            audioStarted = true;
                        }
                    }

                } 
                catch (Exception e) {
                    e.printStackTrace();
                } 
                finally 
                {                        
                    // Set in finally so the wait in stopPlaying ends even if the loop throws.
                    canStop = true;
                }
            }
        });	
        // Daemon, so the audio thread never keeps the process alive.
        playThread.setDaemon(true);
        playThread.start();
        Log.i("SoundEngine", "start");
    }

    public void stopPlaying() 
    {
        if(playing){
            creatingSound = false;
            try {
                // Once the track is made, it is stopped and released whether or not its first
                // buffer has started playback, or the loop has ended by an exception.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    //wait one last cycle
                    while (!canStop) {
                        Thread.sleep(20);
                    }
                    audioTrack.stop();
                    audioTrack.release();
                    playing = false;
                    Log.i("SoundEngine", "stop");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
