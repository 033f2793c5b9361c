/*
 * Owns a fixed array of Global.TRACK_NUM sequencer tracks plus one keyboard track, all created
 * once in the constructor, with the tracks sharing the given Handler. Sound choices are turned
 * into asset paths through SoundManager: type 0 loads pitch data from the path, and every other
 * type opens the asset and passes the stream to the track. PresetManager and the engine reach
 * tracks through getTrack. tickTracks, resetAll, muteAll and forceMuteAll apply one call to every
 * track in index order.
 */
package ent.lynnshyu.elepiano.manager;

import android.content.Context;
import android.os.Handler;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.engine.KeyboardTrack;
import ent.lynnshyu.elepiano.engine.Track;

import java.io.IOException;
import java.io.InputStream;

public class TrackManager {
	
	/**
	 * Sized by Global.TRACK_NUM, the same count PresetManager loops over, so valid indexes run
	 * from 0 to TRACK_NUM - 1.
	 */
	private Track[] tracks = new Track[Global.TRACK_NUM];
	private KeyboardTrack keyboardTrack;
	private SoundManager soundManager;
	private Context context;
	
	public TrackManager(Context context, SoundManager soundManager, Handler handler) {
	
		this.context = context;
		this.soundManager = soundManager;
		
		// Create tracks
		for (int i = 0; i < tracks.length; ++i) {
			tracks[i] = new Track(handler);
		}
		
		keyboardTrack = new KeyboardTrack();
	}
	
	public Track getTrack(int trackIndex) {
		return tracks[trackIndex];
	}
	
	public Track getEditingTrack() {
		return tracks[Global.editingTrack];
	}
	
	public KeyboardTrack getKeyboardTrack() {
		return keyboardTrack;
	}
	
	public void loadKeyboardSound(int soundIndex) {
		keyboardTrack.soundIndex = soundIndex;
		keyboardTrack.loaded = false;
		// No need to set type because keyboard can only use melodical source
		String filePath = soundManager.getAssetFileName(0, soundIndex);
		keyboardTrack.loadPitchData(context, filePath);
	}
	
	public void loadTrackSound(int trackIndex, int type, int soundIndex) {
		// Type and index are stored before loading, so they change even if opening the asset then
		// fails.
		tracks[trackIndex].trackType = type;
		tracks[trackIndex].trackSoundIndex = soundIndex;
		tracks[trackIndex].loaded = false;
		// Check track type
		if ( type == 0 ) {
			// Melodical source needs pitch data
			String filePath = soundManager.getAssetFileName(type, soundIndex);
			tracks[trackIndex].loadPitchData(context, filePath);
		}
		else {
			// Not melodical source needs sound data
			try {
				// When the asset can't be opened, the IOException is only printed and the track
				// keeps its new type with loaded set to false.
				String filePath = soundManager.getAssetFileName(type, soundIndex);
				InputStream fileStream = context.getAssets().open(filePath);
				tracks[trackIndex].loadSoundData(fileStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the sound type and index currently selected in Global, applied to the track being
	 * edited.
	 */
	public void loadTrackSound() {
		// Load sound to the editing track
		loadTrackSound(Global.editingTrack, Global.currentType, Global.currentSound);
	}
	
	public void tickTracks(int currentSlot, short[] mergedData, int dataOffset, int beatOffset) {
		for (int i = 0; i < tracks.length; ++i) {
			tracks[i].tick(currentSlot, mergedData, dataOffset, beatOffset);
		}
	}
	
	public void resetAll() {
		for (int i = 0; i < tracks.length; ++i) {
			tracks[i].reset();
		}
	}
	
	public void muteAll() {
		for (int i = 0; i < tracks.length; ++i) {
			tracks[i].setMute(true);
		}
	}
	
	public void forceMuteAll() {
		for (int i = 0; i < tracks.length; ++i) {
			tracks[i].forceMute();
		}
	}
}
