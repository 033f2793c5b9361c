/*
 * Builds a vertical list of inflated rows, one per entry in SoundManager.typeNames, each with an
 * icon and a Chinese name. Tapping a row records its index in Global.currentType, highlights that
 * row, clears the others and notifies the listener. updateSelectedItem repaints the highlight from
 * Global.currentType, so changes made to that global elsewhere can be shown.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.manager.SoundManager;

public class TrackTypeView extends LinearLayout {
	/**
	 * Index i of this array, of iconIds and of SoundManager.typeNames all refer to the same type.
	 */
	private View[] typeItems = new View[SoundManager.typeNames.length];

	private LayoutInflater mInflater; // 建立要套用的Layout
	private int selectedBgColor;

	// settings
	private TypeSelectListener typeListener;
	/**
	 * These are in the same order as the icons array in TrackView, where a track's trackType
	 * indexes the icon.
	 */
	private int[] iconIds = {R.drawable.icon_melody,
			R.drawable.icon_kit_kick, R.drawable.icon_kit_snare,
			R.drawable.icon_kit_hihat, R.drawable.icon_kit_cymbal,
			R.drawable.icon_kit_percussion, R.drawable.icon_kit_fx };

	public TrackTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		mInflater = LayoutInflater.from(context);
		
		// initialize type items 初始化項目
		OnClickListener itemClickListener = new OnClickListener() {
			// Finds the tapped row by identity. setSelectedItem highlights it, and every other row
			// is set to colour 0, which is transparent.
			public void onClick(View item) {
				for (int i = 0; i < SoundManager.typeNames.length; i++) {
					if (item == typeItems[i]) {
						setSelectedItem(i);
					} else {
						typeItems[i].setBackgroundColor(0);
					}
				}
			}
		};

		for (int i = 0; i < SoundManager.typeNames.length; i++) {
			// The icon and text are made non-clickable so the tap reaches the row's own listener.
			typeItems[i] = mInflater.inflate(R.layout.singlelist_optional, null);
			ImageView typeIconImage = typeItems[i].findViewById(R.id.singlelist_img);
			typeIconImage.setBackgroundResource(iconIds[i]);
			typeIconImage.setClickable(false);
			TextView typeNameText = typeItems[i].findViewById(R.id.singlelist_text);
			typeNameText.setText(SoundManager.typeNamesZh[i]);
			typeNameText.setClickable(false);
			typeItems[i].setOnClickListener(itemClickListener);
			addView(typeItems[i]);
		}
		selectedBgColor = getResources().getColor(R.color.bg_color_darkest);
	}

	public void setSelectedItem(int typeIndex) {
		// Writes the shared global, which updateSelectedItem later reads.
		Global.currentType = typeIndex;
		// Only this row is coloured here; the click listener or updateSelectedItem clears the
		// others.
		typeItems[typeIndex].setBackgroundColor(selectedBgColor);
		if (typeListener != null)
			typeListener.onTypeSelected(typeIndex);
	}

	public void updateSelectedItem() {
		// Unlike setSelectedItem, this neither writes Global.currentType nor calls the listener.
		for (int i = 0; i < SoundManager.typeNames.length; i++) {
			if (i == Global.currentType) {
				typeItems[i].setBackgroundColor(selectedBgColor);
			} else {
				typeItems[i].setBackgroundColor(0);
			}
		}
	}

	public void setTypeSelectListener(TypeSelectListener listener) {
		typeListener = listener;
	}

	public interface TypeSelectListener {
		void onTypeSelected(int typeIndex);
	}
}
