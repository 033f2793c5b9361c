/*
 * Plays one looping sequencer track, one output sample per call to tick, mixing it into a shared
 * buffer. Sample data comes either from one sound (drum type, with a per-step volume) or from 25
 * pitched sounds (trackType 0, with a per-step pitch index), decoded as little-endian 16-bit audio
 * after a fixed 88-byte header. Each tick reads the current sixteenth slot, starts a new hit when
 * that slot's step is not -1, runs the sample through filter, phaser and EQ, then adds it with
 * clamping. The trackState/handler pair lets a READY track switch on or off only at slot 0.
 */
package ent.lynnshyu.elepiano.engine;

import android.content.Context;
import android.os.Handler;

import ent.lynnshyu.elepiano.fx.LPFilter;
import ent.lynnshyu.elepiano.fx.ParametricEQ;
import ent.lynnshyu.elepiano.fx.Phaser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Track{


	/**
	 * Sequences hold 128 steps, which is MAX_LOOP_FLAG sections of 16 slots each.
	 */
	public static final int MAX_LOOP_FLAG = 8;

	public int trackType;
	public boolean sideChained;
	public int loopFlag;
	public int trackSoundIndex;
	public float trackVolume;
	public float drumSequence[];
	public int pitchSequence[];
	private int currPitch;
	private int currSection;
	private int currSample;	
	private int oldSlot;
	public TrackState trackState;
	public boolean instantControl;
	public boolean loaded = false;
	private Handler handler;
	private short soundData[];
	private short pitchData[][];
	private float currVolume;
	private int soundLength;
	private boolean muted=true;
	public LPFilter lpFilter;
	public Phaser phaser;
	public ParametricEQ eq;

	public enum TrackState{OFF, READY, ON}


	public Track(Handler handler){
		this.handler = handler;
		reset();
		lpFilter = new LPFilter();
		lpFilter.setFilterCutoffPercent(1f);
		lpFilter.setFilterResonancePercent(0f);
		phaser = new Phaser();
		phaser.setDryWetPercent(0.8f);
		phaser.setSweepRatePercent(0.1f);
		phaser.setSweepFeedbackPercent(0.5f);
		eq = new ParametricEQ();
	}

	public synchronized void tick(int currSixteenSlot, short[] mergedData, int dataOffset, int beatIndex){
		if(loaded){

			double sidechainGain = 1;

			// With instantControl the sequence, mute state and sidechain are skipped; sound only
			// starts through retrigger and plays at full step volume.
			if(instantControl){
				currVolume = 1.0f;
			}
			// Check and set trackState
			else{
				if(currSixteenSlot==0 && trackState == TrackState.READY ){
					if(muted){
						muted=false;
						trackState = TrackState.ON;
					}else{
						muted=true;
						trackState = TrackState.OFF;
					}
					handler.sendEmptyMessage(0);		    			
				}
				if(muted)return;

				// Runs once per slot change, not once per sample. oldSlot is -1 after
				// resetCursors, so the first tick always reads its slot.
				if(currSixteenSlot != oldSlot){
					oldSlot = currSixteenSlot;
					// Locate current pitch and volume for drum and bass track
					if(trackType==0){
						// A step value of -1 means no new hit, so the previous sound keeps playing
						// to its end.
						if(pitchSequence[currSection*16 + currSixteenSlot]!=-1){
							currSample = 0;
							currPitch = pitchSequence[currSection*16 + currSixteenSlot];
						}
					}else{
						if(drumSequence[currSection*16 + currSixteenSlot]!=-1){
							currSample = 0;
							currVolume = drumSequence[currSection*16 + currSixteenSlot];
						}
					}

					// Section advances after slot 15 and wraps at loopFlag; e.g. loopFlag 2 plays
					// steps 0–31 then repeats.
					if(currSixteenSlot==15){
						currSection++;
						if(currSection>=loopFlag)
							currSection=0;
					}
				}

				if(sideChained){
					// Gain rises from 0.1 at the start of a beat to about 1.0 at its end, since
					// the coefficient is 0.9 over the beat length squared; halfway through a beat
					// it is 0.1 + 0.9 × 0.25 = 0.325.
					sidechainGain = 0.1+SoundEngine.sideChainCoefficient*beatIndex*beatIndex;
				}
			}



			// Writing the sound data once for each track
			if(currSample < soundLength){
				short sourceSample;
				if (trackType == 0) {
					sourceSample = (short) (pitchData[currPitch][currSample] * trackVolume * sidechainGain);
				} else {
					sourceSample = (short) (soundData[currSample] * trackVolume * currVolume * sidechainGain);
				}
				sourceSample = lpFilter.processSample(sourceSample);
				sourceSample = phaser.processSample(sourceSample);
				sourceSample = eq.processSample(sourceSample);
				mergedData[dataOffset] = (short) Math.max(
						(Math.min(mergedData[dataOffset] + sourceSample, 32760)), -32760);
				currSample++;
			}
		}
	}

	public void retrigger(){
		this.currSample = 0;
	}

	private void abort() {
		// Putting the cursor at the end makes tick write nothing until a retrigger or a new
		// sequence hit.
		this.currSample = soundLength;
	}

	public synchronized void forceMute(){
		setMute(true);
		trackState = TrackState.OFF;
		abort();
	}

	private synchronized void unloadSoundData() {
		loaded = false;
		soundData = null;
		pitchData = null;
	}
	
	public synchronized void loadSoundData(InputStream inputStream)
	{
		try {
			// Only the bytes after the header are read; available() sizes the buffer, and each
			// pair of bytes becomes one sample.
			inputStream.skip(88);								
			byte [] buffer = new byte[inputStream.available()];
			soundData = new short[buffer.length/2];
			inputStream.read(buffer);
			inputStream.close();

			// Based on the endian model, combine 8 bit information into 16 bit data, transfer to short;
			ByteBuffer miniBuffer = ByteBuffer.allocate(buffer.length);
			miniBuffer.put(buffer);
			miniBuffer.order(ByteOrder.LITTLE_ENDIAN);
			for(int j=0; j<buffer.length/2; j++){
				soundData[j] = miniBuffer.getShort(2*j);
			}	
			soundLength = soundData.length;
			abort();
			loaded = true;
		}
		catch(IOException e){
			e.printStackTrace();
		}		
	}


	public synchronized void loadPitchData(Context context, String assetPath)
	{
		pitchData = new short[25][];
		InputStream inputStream;

		for(int i = 0;i < 25;i++)
		{
			try
			{
				// Pitch files are named 0 to 24 under assetPath; a failed file leaves its slot
				// null.
				inputStream = context.getAssets().open(assetPath + "/" + i);
				inputStream.skip(88);
				byte [] buffer = new byte[inputStream.available()];
				pitchData[i] = new short[buffer.length/2];
				inputStream.read(buffer);
				inputStream.close();

				// Based on the endian model, combine 8 bit information into 16 bit data, transfer to short;
				ByteBuffer miniBuffer = ByteBuffer.allocate(buffer.length);
				miniBuffer.put(buffer);
				miniBuffer.order(ByteOrder.LITTLE_ENDIAN);

				for(int j = 0;j < buffer.length/2; j++)
				{
					pitchData[i][j] = miniBuffer.getShort(2*j);
				}
			}
			catch(IOException e) 
			{
				e.printStackTrace();
			}		
		}
		// The length of pitch 0 bounds playback for every pitch.
		soundLength = pitchData[0].length;

		abort();
		loaded = true;
	}


	public boolean muted(){
		return muted;
	}

	public void setMute(boolean mute){
		this.muted=mute;
		resetCursors();
	}

	public void resetCursors() {
		currSection = 0;
		oldSlot = -1;
	}

	public void reset(){
		unloadSoundData();
		setMute(true);
		trackState = TrackState.OFF;
		trackType=-1;
		trackSoundIndex=-1;
		trackVolume = 0.4f;
		loopFlag = 1;
		instantControl = false;
		sideChained=false;
		// 128 steps all set to -1, so a reset track plays no hits.
		drumSequence = new float[128];
		pitchSequence = new int[128];
		Arrays.fill(drumSequence, -1f);
		Arrays.fill(pitchSequence, -1);
	}
}
