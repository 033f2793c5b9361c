package ent.lynnshyu.elepiano.manager;

import android.content.Context;
import android.os.Environment;

import ent.lynnshyu.elepiano.R;

import java.io.File;

/**
 * Storage Manager
 * Manage the folders and paths used by this app
 */

public class StorageManager {

	/**
	 * Set by the constructor and null until one has been created. Each path ends with "/" so file
	 * names can be appended directly.
	 */
	public static String recordPath;
	public static String presetPath;
	public static String cachePath;
	
	public StorageManager(Context context) {
		// Get application name
		String appName = context.getString(R.string.appName);

		// Create a directory for storing records
		String FOLDER_RECORD = "录音";
		// Folder is the app name plus a subfolder under public external storage. mkdirs is
		// attempted only when the folder is missing.
		File recordFolder = Environment.getExternalStoragePublicDirectory(appName + "/" + FOLDER_RECORD);
		if (!recordFolder.exists()) {
			recordFolder.mkdirs();
		}
		recordPath = recordFolder.getAbsolutePath() + "/";

		// Create a directory for storing presets
		String FOLDER_PRESET = "预置";
		File presetFolder = Environment.getExternalStoragePublicDirectory(appName + "/" + FOLDER_PRESET);
		if (!presetFolder.exists()) {
			presetFolder.mkdirs();
		}
		presetPath = presetFolder.getAbsolutePath() + "/";

		// Get the directory used to store caches. There is none while external storage is
		// unavailable, and the app's own cache stands in.
		File cacheFolder = context.getExternalCacheDir();
		if (cacheFolder == null) {
			cacheFolder = context.getCacheDir();
		}
		cachePath = cacheFolder.getAbsolutePath() + "/";
	}

	public boolean isExternalUsable() {
		// Returns true if storage exists
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
