package ent.lynnshyu.elepiano.engine;

import android.content.Context;

import ent.lynnshyu.elepiano.view.KeyboardView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class KeyboardTrack{

	/**
	 * One flag per pointer, for four voices. tick() consumes it on the audio thread and restarts
	 * that voice from sample 0.
	 */
	private boolean retrigger[] = new boolean[KeyboardView.FINGERS]; 
	// To store current pitch;
	private int currPitch[] = new int[KeyboardView.FINGERS];
	// To store the sound data of every pitch;
	private short [][] pitchData = new short[25][];
	// To store the individual sample index;
	private int currSampleIndex[] = new int[KeyboardView.FINGERS];
	// To store the individual sample data;
	private int currSample[] = new int[KeyboardView.FINGERS];
	private int soundLength;
	private int passed;

	
	public int soundIndex=0;
	public float volume = 0.6f;

	public boolean loaded;
    // Run every single moment to create sound
	synchronized void tick(short[] soundData, int dataOffset){
		if(loaded){
			//Write sound data once for each pitch
			int sum=0;
			for(int i=0; i<KeyboardView.FINGERS; i++){
				if(retrigger[i]){
					currSampleIndex[i]=0;
					retrigger[i]=false;
				}
				if(currSampleIndex[i]<soundLength){
					// Write data to sound buffer
					this.currSample[i] = pitchData[currPitch[i]][currSampleIndex[i]];
					currSampleIndex[i]++;
					passed++;				
				}
			}
			// passed counts the voices that advanced this tick, and each voice is divided by it.
			// For example, voices at 1000 and 3000 give 500 + 1500 = 2000. A voice that has ended
			// adds 0, because currSample is zeroed here after summing.
			if(passed!=0){
				for(int i=0; i<KeyboardView.FINGERS; i++){
					currSample[i]/=passed;
					sum+=currSample[i];
					currSample[i]=0;
				}
				passed=0;
			}
			sum*=volume;
            soundData[dataOffset] = (short) Math.max(
                    (Math.min(sum + soundData[dataOffset], 32760)), -32760);
		}
	}
	
	public void triggerNote(int pointerIndex, int currPitch) {
		this.retrigger[pointerIndex]=true;
		this.currPitch[pointerIndex] = currPitch;
	}
	
	private void abort() {
		Arrays.fill(retrigger, false);
		Arrays.fill(currSampleIndex, soundLength);
		Arrays.fill(currPitch, 0);
	}

	public synchronized void loadPitchData(Context context, String assetPath) 
	{
		pitchData = new short[25][];
		InputStream inputStream;
		for (int i = 0; i < 25; i++) 
		{
			try {
				inputStream = context.getAssets().open(assetPath + "/" + i);
				// Skips the 88-byte header; the remaining bytes are read as 16-bit little-endian
				// samples.
				inputStream.skip(88);
				byte[] buffer = new byte[inputStream.available()];
				pitchData[i] = new short[buffer.length / 2];
				inputStream.read(buffer);
				inputStream.close();
				// Based on the endian model, combine 8 bit information into 16 bit data, transfer to short;
				ByteBuffer miniBuffer = ByteBuffer.allocate(buffer.length);
				miniBuffer.put(buffer);
				miniBuffer.order(ByteOrder.LITTLE_ENDIAN);
				for (int j = 0; j < buffer.length / 2; j++) 
				{
					pitchData[i][j] = miniBuffer.getShort(2 * j);
				}
			} 
			catch (IOException e) {

				e.printStackTrace();
			}
		}
		// Every pitch is read up to the length of pitch 0, so all 25 files must hold at least that
		// many samples.
		soundLength = pitchData[0].length;
		// Parks every voice at the end so nothing sounds until triggerNote.
		abort();
		loaded = true;
		
	}

}
