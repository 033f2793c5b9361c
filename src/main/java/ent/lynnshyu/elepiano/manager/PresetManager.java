/*
 * Saves the whole session to a binary preset file in the preset folder and restores it from one.
 * The saved state is the keyboard track, the master delay, filter and phaser, and for each of
 * Global.TRACK_NUM tracks its sound, flags, 128-step sequence and its own low-pass, phaser and EQ.
 * savePreset writes fields with DataOutputStream and loadPreset reads them back in exactly the
 * same order, applying them through TrackManager and the sound engine, so a field added to one
 * method must be added at the same spot in the other. Notices and view refreshes go through
 * runOnUiThread. The class also checks and clears the preset folder and seeds it from bundled
 * preset assets.
 */
package ent.lynnshyu.elepiano.manager;

import android.content.Context;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class PresetManager {

	/**
	 * Gives access to the track manager, sound engine, views and toast manager that presets are
	 * read from and written into.
	 */
	private MainActivity activity;
	
	public PresetManager(MainActivity activity) {
		this.activity = activity;
	}
	
	// ------------------------------------------
	//  Saving & Loading & Copying
	// ------------------------------------------
	
	public void savePreset() {
		
		// Calendar.MONTH is zero-based, hence the +1 below. No field is zero-padded, so minute 5
		// becomes "5", not "05".
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// The name comes from local time. Two saves in the same second get the same name, and the
		// second overwrites the first.
		final File file = new File(StorageManager.presetPath + (year + "-" + month + "-" + day + "-" + hour + "-" + minute + "-" + second));

		// Stays null when the file can't be created; the write block is then skipped and only the
		// failure notice is shown.
		DataOutputStream dataOutputStream = null;
		try {
			dataOutputStream = new DataOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Display save failed notice
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.toastManager.showToast("", false);
				}
			});
		}
		if (dataOutputStream != null) {
			try {
				// Global
				dataOutputStream.writeInt(Global.tempo);
				// The keyboard sound index is stored here, but on load it is applied only after
				// all master effect values have been read.
				dataOutputStream.writeInt(activity.trackManager.getKeyboardTrack().soundIndex);
				dataOutputStream.writeFloat(activity.trackManager.getKeyboardTrack().volume);
				// Delay
				dataOutputStream.writeBoolean(activity.soundEngine.delay.bypass);
				dataOutputStream.writeFloat(activity.soundEngine.delay.getDelayPercent());
				dataOutputStream.writeFloat(activity.soundEngine.delay.getFeedbackPercent());
				dataOutputStream.writeFloat(activity.soundEngine.delay.getDryWetPercent());
				// Filter
				dataOutputStream.writeBoolean(activity.soundEngine.filter.bypass);
				dataOutputStream.writeFloat(activity.soundEngine.filter.getFilterCutoffPercent());
				dataOutputStream.writeFloat(activity.soundEngine.filter.getFilterResonancePercent());
				// Phaser
				dataOutputStream.writeBoolean(activity.soundEngine.phaser.bypass);
				dataOutputStream.writeFloat(activity.soundEngine.phaser.getSweepRatePercent());
				dataOutputStream.writeFloat(activity.soundEngine.phaser.getSweepFeedbackPercent());
				dataOutputStream.writeFloat(activity.soundEngine.phaser.getDryWetPercent());
				// Tracks
				for (int trackIndex = 0; trackIndex < Global.TRACK_NUM; ++trackIndex) {
					// loadPreset treats a type of -1 as an empty track and resets it instead of
					// loading a sound.
					dataOutputStream.writeInt(activity.trackManager.getTrack(trackIndex).trackType);
					dataOutputStream.writeInt(activity.trackManager.getTrack(trackIndex).trackSoundIndex);
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).trackVolume);
					dataOutputStream.writeInt(activity.trackManager.getTrack(trackIndex).loopFlag);
					dataOutputStream.writeBoolean(activity.trackManager.getTrack(trackIndex).instantControl);
					dataOutputStream.writeBoolean(activity.trackManager.getTrack(trackIndex).sideChained);
					// Sequence
					for(int tick = 0; tick < 128; ++tick) {
						// Type 0 stores pitch ints and every other type stores drum floats. Both
						// take 4 bytes, so each track's sequence is always 128 × 4 = 512 bytes.
						if (activity.trackManager.getTrack(trackIndex).trackType == 0) {
							dataOutputStream.writeInt(activity.trackManager.getTrack(trackIndex).pitchSequence[tick]);
						}
						else {
							dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).drumSequence[tick]);
						}
					}
					// LpFilter
					dataOutputStream.writeBoolean(activity.trackManager.getTrack(trackIndex).lpFilter.bypass);
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).lpFilter.getFilterCutoffPercent());
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).lpFilter.getFilterResonancePercent());
					// Phaser
					dataOutputStream.writeBoolean(activity.trackManager.getTrack(trackIndex).phaser.bypass);
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).phaser.getSweepRatePercent());
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).phaser.getSweepFeedbackPercent());
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).phaser.getDryWetPercent());
					// Eq
					dataOutputStream.writeBoolean(activity.trackManager.getTrack(trackIndex).eq.bypass);
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).eq.getFrequencyPercent());
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).eq.getQPercent());
					dataOutputStream.writeFloat(activity.trackManager.getTrack(trackIndex).eq.getGainPercent());
				}
				// Flushed and closed before the success notice, so the notice appears only after
				// every byte has been written without an IOException.
				dataOutputStream.flush();
				dataOutputStream.close();
				// Display save successful notice
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.toastManager.showToast("", false);
					}
				});
			} catch (IOException e) {
				// A write or close failure shows the failure notice instead of the success one.
				// runOnUiThread runs at once on the UI thread and posts otherwise, so the call
				// works from any thread.
				e.printStackTrace();
				// Display save failed notice
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.toastManager.showToast("", false);
					}
				});
			}
		}
	}
	
	/**
	 * presetFileName is a bare name resolved against StorageManager.presetPath. If the file can't
	 * be opened, nothing is changed and no notice is shown.
	 */
	public void loadPreset(String presetFileName) {
		
		File presetFile = new File(StorageManager.presetPath + presetFileName);
		DataInputStream dataInputStream = null;
		try {
			dataInputStream = new DataInputStream(new FileInputStream(presetFile));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (dataInputStream != null) {
			try {
				// Global
				Global.tempo = dataInputStream.readInt();
				// Held in a local because loadKeyboardSound is called only after the master effect
				// fields that follow it in the file.
				int keyboardSoundIndex = dataInputStream.readInt();
				activity.trackManager.getKeyboardTrack().volume = dataInputStream.readFloat();
				// Delay
				activity.soundEngine.delay.bypass = dataInputStream.readBoolean();
				activity.soundEngine.delay.setDelayPercent(dataInputStream.readFloat());
				activity.soundEngine.delay.setFeedbackPercent(dataInputStream.readFloat());
				activity.soundEngine.delay.setDryWetPercent(dataInputStream.readFloat());
				// Filter
				activity.soundEngine.filter.bypass = dataInputStream.readBoolean();
				activity.soundEngine.filter.setFilterCutoffPercent(dataInputStream.readFloat());
				activity.soundEngine.filter.setFilterResonancePercent(dataInputStream.readFloat());
				// Phaser
				activity.soundEngine.phaser.bypass = dataInputStream.readBoolean();
				activity.soundEngine.phaser.setSweepRatePercent(dataInputStream.readFloat());
				activity.soundEngine.phaser.setSweepFeedbackPercent(dataInputStream.readFloat());
				activity.soundEngine.phaser.setDryWetPercent(dataInputStream.readFloat());
				// Load keyboard sound
				activity.trackManager.loadKeyboardSound(keyboardSoundIndex);
				// Tracks
				for (int trackIndex = 0; trackIndex < Global.TRACK_NUM; ++trackIndex) {
					// Sound
					int type = dataInputStream.readInt();
					int soundIndex = dataInputStream.readInt();
					// Type -1 marks a track with no sound, and the track is emptied. Its sound
					// index is still read to keep the stream aligned.
					if (type != -1) {
						// Load sound
						activity.trackManager.loadTrackSound(trackIndex, type, soundIndex);
					}
					else {
						activity.trackManager.getTrack(trackIndex).reset();
					}
					// These fields are assigned after loadTrackSound or reset, so the saved values
					// are what remain on the track.
					activity.trackManager.getTrack(trackIndex).trackVolume = dataInputStream.readFloat();
					activity.trackManager.getTrack(trackIndex).loopFlag = dataInputStream.readInt();
					activity.trackManager.getTrack(trackIndex).instantControl = dataInputStream.readBoolean();
					activity.trackManager.getTrack(trackIndex).sideChained = dataInputStream.readBoolean();
					// Sequence
					for (int tick = 0; tick < 128; ++tick) {
						// Branches on the track's current type, which loadTrackSound or reset
						// above has set to the saved one. Either branch reads 4 bytes.
						if (activity.trackManager.getTrack(trackIndex).trackType == 0) {
							activity.trackManager.getTrack(trackIndex).pitchSequence[tick] = dataInputStream.readInt();
						}
						else {
							activity.trackManager.getTrack(trackIndex).drumSequence[tick] = dataInputStream.readFloat();
						}
					}
					// LpFilter
					activity.trackManager.getTrack(trackIndex).lpFilter.bypass = dataInputStream.readBoolean();
					activity.trackManager.getTrack(trackIndex).lpFilter.setFilterCutoffPercent(dataInputStream.readFloat());
					activity.trackManager.getTrack(trackIndex).lpFilter.setFilterResonancePercent(dataInputStream.readFloat());
					// Phaser
					activity.trackManager.getTrack(trackIndex).phaser.bypass = dataInputStream.readBoolean();
					activity.trackManager.getTrack(trackIndex).phaser.setSweepRatePercent(dataInputStream.readFloat());
					activity.trackManager.getTrack(trackIndex).phaser.setSweepFeedbackPercent(dataInputStream.readFloat());
					activity.trackManager.getTrack(trackIndex).phaser.setDryWetPercent(dataInputStream.readFloat());
					// Eq
					activity.trackManager.getTrack(trackIndex).eq.bypass = dataInputStream.readBoolean();
					activity.trackManager.getTrack(trackIndex).eq.setFrequencyPercent(dataInputStream.readFloat());
					activity.trackManager.getTrack(trackIndex).eq.setQPercent(dataInputStream.readFloat());
					activity.trackManager.getTrack(trackIndex).eq.setGainPercent(dataInputStream.readFloat());
				}
				// Closed before the refresh is posted. The Runnable reads only the applied state,
				// not the stream.
				dataInputStream.close();
				// Display load successful notice
				activity.runOnUiThread(new Runnable() {
					// Redraws the track view, then updates the tempo display, the track options
					// for the current editing mode and the keyboard effect controls, so that all
					// of them show the loaded values.
					public void run() {
						activity.trackView.invalidate();
						activity.updateTempoer();
						activity.trackOptionContainer.update(Global.editingTrackMode);
						activity.keyboardEffectorPanel.updateControllers();
						activity.toastManager.showToast("", false);
					}
				});
			} catch (Exception e) {
				// Catching Exception covers an EOFException from a file shorter than the layout,
				// as well as runtime errors raised while loading sounds. Values applied before the
				// failure stay in place, the stream is closed, and the failure notice is shown.
				e.printStackTrace();
				try {
					dataInputStream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// Display load failed notice
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.toastManager.showToast("", false);
					}
				});
			}
		}
	}
	
	/**
	 * File.listFiles returns null when the path is not a readable directory. An empty preset
	 * folder still gives an empty array and so counts as usable.
	 */
	public boolean checkStorageUsable() {
		File[] listFiles = (new File(StorageManager.presetPath)).listFiles();
		if ( listFiles != null ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Deletes every entry in the preset folder, and the results of the deletes are not checked.
	 * When the folder can't be listed, a long notice is shown instead.
	 */
	public void clearOldPresets() {
		File[] listFiles = (new File(StorageManager.presetPath)).listFiles();
		if ( listFiles != null ) {
			// Get file list and delete
			for ( File file : listFiles ) {
				file.delete();
			}
		}
		else {
			// Storage unusable
			activity.toastManager.showToast("", true);
		}
	}
	
	/**
	 * Creates the preset folder if needed and copies one bundled asset into it. The copy happens
	 * only when no file of that name exists, so a preset already in the folder is never
	 * overwritten.
	 */
	private void copyAssetsFile(Context context, String assetsFileName) {
		File rootPath = new File(StorageManager.presetPath);
		// Verify if directory exists
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}
		File workPath = new File(StorageManager.presetPath + assetsFileName);
		if (!workPath.exists()) {
			try {
				InputStream inputStream = context.getAssets().open("Presets/" + assetsFileName);
				OutputStream outputStream = new FileOutputStream(workPath);
				// Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the
				// loop.
				byte[] buffer = new byte[1024];
				int length = inputStream.read(buffer);
				while (length > 0) {
					outputStream.write(buffer, 0, length);
					length = inputStream.read(buffer);
				}
				inputStream.close();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Seeds the preset folder with every file in the "Presets" asset folder. Files already present
	 * are skipped by copyAssetsFile, and a failure to list the assets copies nothing.
	 */
	public void copyAllAssetsFiles(Context context) {
		try {
			String[] fileNames = context.getAssets().list("Presets");
			for(String fileName : fileNames) {
				copyAssetsFile(context, fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
