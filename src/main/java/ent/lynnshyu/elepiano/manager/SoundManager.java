package ent.lynnshyu.elepiano.manager;

import android.content.Context;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Sound Manager
 * Input file path to get file names
 */

public class SoundManager {
	
	/**
	 * A sound type is its position in this array. Index 0, "Melody", is the pitched type, and
	 * typeNamesZh must keep the same order and length.
	 */
	public static String[] typeNames ={ "Melody", "Kick", "Snare", "HiHat", "Cymbal", "Percussion", "Fx" };
	public static String[] typeNamesZh = { "旋律", "底鼓", "小鼓", "小镲", "大镲", "嗵鼓", "音效" };
	
	/**
	 * A row stays null if listing that asset folder failed.
	 */
	private String[][] fileNames = new String[typeNames.length][];
	
	public SoundManager(Context context) {
		for (int i = 0; i < typeNames.length; ++i) {
			try {
				loadTypeNames(i, context.getAssets().list("Sounds/" + typeNames[i]));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void loadTypeNames(int type, String[] assetNames) {
		// Some asset managers list a folder's nested files ("Sine/0"); each sound is named once,
		// sorted, by its first path part.
		TreeSet<String> names = new TreeSet<String>();
		for (String name : assetNames)
			names.add(name.split("/")[0]);
		fileNames[type] = names.toArray(new String[0]);
	}
	
	// 獲取素材名稱
	public String getAssetFileName(int type, int soundIndex) {
		return "Sounds/" + typeNames[type] + "/" + fileNames[type][soundIndex];
	}
	
	public String getSoundName(int type, int soundIndex) {
		return fileNames[type][soundIndex];
	}
	
	public String[] getTypeFileNames(int typeIndex) {
		return fileNames[typeIndex];
	}
}
