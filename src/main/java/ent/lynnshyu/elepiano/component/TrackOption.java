/*
 * Drives a track option panel: it looks up its child views once, listens to them, and writes each
 * user change straight into the track returned by activity.trackManager.getEditingTrack(). The
 * vertical mode group picks one of three sub-panels: sound loading (mode 0), step sequencer or
 * piano roll (mode 1) and effector (mode 2). setTrackMode shows the matching sub-panel and pulls
 * the track's current values into its controls. State is shared through Global fields
 * (editingTrackMode, currentType, currentSound, editingSequence, editingEffector), which the
 * adapter, the listeners and other views read.
 */
package ent.lynnshyu.elepiano.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.MainActivity;
import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.engine.Track;
import ent.lynnshyu.elepiano.view.IconSwitcher;
import ent.lynnshyu.elepiano.view.IconToggleButton;
import ent.lynnshyu.elepiano.view.PianoRollView;
import ent.lynnshyu.elepiano.view.SequencerView;
import ent.lynnshyu.elepiano.view.SliderVertical;
import ent.lynnshyu.elepiano.view.ToggleGroup;
import ent.lynnshyu.elepiano.view.ToggleGroupVertical;
import ent.lynnshyu.elepiano.view.TouchPad;
import ent.lynnshyu.elepiano.view.TrackTypeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object acts as the listener for every control in the panel, so each callback first tells its
 * sources apart by comparing the source reference with the stored fields.
 */
public class TrackOption implements  TouchPad.PadTouchListener, IconSwitcher.IconSwitcherListener, SliderVertical.VerticalSliderListener, TrackTypeView.TypeSelectListener, IconToggleButton.IconToggleButtonListener, AdapterView.OnItemClickListener
, View.OnClickListener, ToggleGroup.ToggleGroupListener, ToggleGroupVertical.ToggleGroupVerticalListener
{
	private		MainActivity	activity;
	
	private		ToggleGroupVertical		toggleGroupTrackMode;
	private 	IconToggleButton 		toggleButtonMagic;
	private 	IconToggleButton 		toggleButtonInstant;
	private		ImageButton				buttonUnload;
		
	// track loader
	private		ViewGroup		trackLoader;
	private		TrackTypeView	typeSelector;
	private		TextView		loadSoundMessage;
	private		ListView		soundList;
	private		MyAdapter		adapter;
	private 	SliderVertical	sliderTrackVolume;
	
	// track sequencer
	private 	ViewGroup		sequencerLayout;
	private 	ToggleGroup		toggleGroupSequencer;
	private		IconSwitcher	loopFlagSwitcher;
	private 	SequencerView	sequencerView;
	private		ViewGroup		pianoRollLayout;
	private 	PianoRollView	pianoRollView;
	
	// track effector
	private 	ViewGroup		effectorLayout;
	private 	ToggleGroupVertical	toggleGroupEffector;
	private		IconToggleButton	toggleButtonEffectorEnable;
	private		SliderVertical		sliderEffectorAmp;
	private		TouchPad			touchPad;
	
	/**
	 * Keys of the per-row maps built in getData and read back in getView.
	 */
	private final String KEY_SOUND_NAME = "name";
	private final String KEY_SOUND_IMG = "img";
	
	/**
	 * Every view is found by id in optionPanel; if an id is missing, findViewById returns null and
	 * the following listener call throws NullPointerException.
	 */
	public TrackOption(MainActivity mainActivity, Context context, ViewGroup optionPanel)
	{
		activity = mainActivity;
		toggleGroupTrackMode = optionPanel.findViewById(R.id.toggleGroupTrackMode);
		// The three labels line up with the mode indices 0, 1 and 2 handled in setTrackMode.
		toggleGroupTrackMode.setToggleLabels(new String[]{"音色", "节拍／旋律", "效果器"});
		toggleGroupTrackMode.setToggleGroupListener(this);
		
		toggleButtonMagic = optionPanel.findViewById(R.id.toggleButtonTrackMagic);
		toggleButtonMagic.setToggleListener(this);

		toggleButtonInstant = optionPanel.findViewById(R.id.toggleButtonTrackInstant);
		toggleButtonInstant.setToggleListener(this);
		
		buttonUnload = optionPanel.findViewById(R.id.buttonTrackUnload);
		buttonUnload.setOnClickListener(this);
				
		trackLoader = optionPanel.findViewById(R.id.panelTrackLoader);
		
		typeSelector = optionPanel.findViewById(R.id.typeSelector);
		typeSelector.setTypeSelectListener(this);
		
		loadSoundMessage = optionPanel.findViewById(R.id.loadSoundMessage);
		
		soundList = optionPanel.findViewById(R.id.listTrackSound);
		adapter = new MyAdapter(context);                      
        soundList.setAdapter(adapter);        
		soundList.setOnItemClickListener(this);
		
		sliderTrackVolume = optionPanel.findViewById(R.id.sliderTrackVolume);
		sliderTrackVolume.setParams(0.8f, 0.0f);
		sliderTrackVolume.setSliderListener(this);

		// sequencer
		sequencerLayout = optionPanel.findViewById(R.id.panelSequencer);
		toggleGroupSequencer = optionPanel.findViewById(R.id.toggleGroupSequencer);
		// Eight sequence slots; the picked index goes to Global.editingSequence in onGroupToggle.
		toggleGroupSequencer.setToggleLabels(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"});
		toggleGroupSequencer.setToggleGroupListener(this);
		loopFlagSwitcher = optionPanel.findViewById(R.id.switcherLoopFlag);
		// The icon order matches the loop flag values 1, 2, 4 and 8 that updateSequencer and
		// onSwitch convert to and from indices 0 to 3.
		loopFlagSwitcher.setItemIcons(
				new int[] {R.drawable.icon_loopflag_1, R.drawable.icon_loopflag_2, 
						R.drawable.icon_loopflag_4, R.drawable.icon_loopflag_8});
		loopFlagSwitcher.setSwitchListener(this);
		sequencerView = optionPanel.findViewById(R.id.drumSequencerView);
		pianoRollLayout = optionPanel.findViewById(R.id.pianorollLayout);
		pianoRollView = optionPanel.findViewById(R.id.pianorollView);
		
		// effector
		effectorLayout = optionPanel.findViewById(R.id.panelTrackEffector);
		toggleGroupEffector = optionPanel.findViewById(R.id.toggleGroupEffector);
		toggleGroupEffector.setToggleLabels(new String[]{"滤波", "起伏", "EQ"});
		toggleGroupEffector.setToggleGroupListener(this);
		
		toggleButtonEffectorEnable = optionPanel.findViewById(R.id.toggleButtonEnableEffector);
		toggleButtonEffectorEnable.setToggleListener(this);
		
		sliderEffectorAmp = optionPanel.findViewById(R.id.sliderTrackEffector);
		sliderEffectorAmp.setSliderListener(this);
		
		touchPad = optionPanel.findViewById(R.id.touchPad);
		touchPad.setPadTouchListener(this);
	}
	
	/**
	 * Records the mode globally, syncs the mode-independent buttons from the editing track, and
	 * then shows exactly one of the three sub-panels.
	 */
	private void setTrackMode(final int trackModeIndex)
	{
		Global.editingTrackMode = trackModeIndex;
		toggleButtonMagic.setChecked(activity.trackManager.getEditingTrack().sideChained);
		toggleButtonInstant.setChecked(activity.trackManager.getEditingTrack().instantControl);
		// A trackType of -1 means no sound is loaded, so there is nothing to unload;
		// updateSoundLoader and getData give -1 the same meaning.
		if (activity.trackManager.getEditingTrack().trackType == -1)
			buttonUnload.setEnabled(false);
		else
			buttonUnload.setEnabled(true);
		
		switch(trackModeIndex)
		{
		case 0:
			trackLoader.setVisibility(View.VISIBLE);
			sequencerLayout.setVisibility(View.GONE);
			effectorLayout.setVisibility(View.GONE);
			updateSoundLoader();
			break;
		case 1:
			sequencerView.setTrack(activity.trackManager.getEditingTrack());
			pianoRollView.setTrack(activity.trackManager.getEditingTrack());
			trackLoader.setVisibility(View.GONE);
			sequencerLayout.setVisibility(View.VISIBLE);
			// Type 0 tracks are edited in the piano roll; every other type uses the step
			// sequencer. Both views get the track first, so switching types later needs no new
			// setTrack call.
			if (activity.trackManager.getEditingTrack().trackType == 0)
			{
				sequencerView.setVisibility(View.GONE);
				pianoRollLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				pianoRollLayout.setVisibility(View.GONE);
				sequencerView.setVisibility(View.VISIBLE);
			}
			effectorLayout.setVisibility(View.GONE);
			updateSequencer();
			break;
		case 2:
			trackLoader.setVisibility(View.GONE);
			sequencerLayout.setVisibility(View.GONE);
			effectorLayout.setVisibility(View.VISIBLE);
			updateEffector();
			break;
		default:
			break;
		}
	}
	
	private void updateSoundLoader()
	{
		// The selector is pointed at the track's own type. The check after updateSelectedItem
		// fails only if that call changes Global.currentType, and in that case no row is marked as
		// loaded.
		Global.currentType = activity.trackManager.getEditingTrack().trackType;
		typeSelector.updateSelectedItem();
		if (Global.currentType != activity.trackManager.getEditingTrack().trackType)
			Global.currentSound = -1;
		else
			Global.currentSound = activity.trackManager.getEditingTrack().trackSoundIndex;
		// An empty track shows the prompt message in place of the sound list.
		if (activity.trackManager.getEditingTrack().trackType != -1)
		{
			soundList.setVisibility(View.VISIBLE);
			updateSoundList();
			loadSoundMessage.setVisibility(View.GONE);
		}
		else
		{
			soundList.setVisibility(View.GONE);
			loadSoundMessage.setVisibility(View.VISIBLE);
		}

		sliderTrackVolume.setValue(
				activity.trackManager.getEditingTrack().trackVolume);
	}
	
	private void updateSequencer()
	{
		// The loop flag is turned into a switcher index (1→0, 2→1, 4→2, 8→3). Any other value
		// leaves the switcher where it was.
		switch(activity.trackManager.getEditingTrack().loopFlag)
		{
		case 1:
			loopFlagSwitcher.setCurrentItem(0);
			break;
		case 2:
			loopFlagSwitcher.setCurrentItem(1);
			break;
		case 4:
			loopFlagSwitcher.setCurrentItem(2);
			break;
		case 8:
			loopFlagSwitcher.setCurrentItem(3);
			break;
		}
		// Each visit to the sequencer panel starts at the first sequence slot.
		toggleGroupSequencer.setCurrentToggle(0);
	}
	
	private void updateEffector()
	{
		// Each visit to the effector panel starts on the first effector, the low-pass filter.
		toggleGroupEffector.setCurrentToggle(0);
	}
	
	/**
	 * Only moves the mode toggle; the panel contents are refreshed in setTrackMode, reached
	 * through onGroupToggleVertical.
	 */
	public void update(final int trackModeIndex)
	{
		toggleGroupTrackMode.setCurrentToggle(trackModeIndex);
	}
	
	/**
	 * Row source for the sound list. Neither count nor rows are stored; each getCount and getView
	 * call rebuilds the whole list through getData, so every row reflects the current
	 * Global.currentType and Global.currentSound.
	 */
	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return getData().size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// The position itself stands in for the item; rows are looked up through getData
			// instead.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SoundViewHolder holder;
			// Rows handed back by the ListView are reused, and their child views come from the
			// holder saved in the tag, so findViewById runs only when a row is first inflated.
			if (convertView == null)
			{
				holder = new SoundViewHolder();
				convertView = mInflater.inflate(R.layout.singlelist_optional, parent, false);

				holder.image = convertView.findViewById(R.id.singlelist_img);
				holder.nameText = convertView.findViewById(R.id.singlelist_text);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (SoundViewHolder) convertView.getTag();
			}

			holder.image.setImageResource((Integer)(getData().get(position).get(KEY_SOUND_IMG)));
			holder.nameText.setTypeface(Global.customFont);
			holder.nameText.setText((String)(getData().get(position).get(KEY_SOUND_NAME)));
			return convertView;
		}
	}
	
	private final class SoundViewHolder
	{
		ImageView        image;
		TextView         nameText;
	}
	
	/**
	 * Builds one map per sound file name of Global.currentType, in the order the sound manager
	 * returns them. The row whose index equals Global.currentSound gets the selected image. For
	 * example, currentSound 2 marks the third row, while -1 marks none. A type of -1 yields an
	 * empty list.
	 */
	private List<Map<String, Object>> getData()
	{           
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		if (Global.currentType != -1)
		{
			String[] fileNames = activity.soundManager.getTypeFileNames(Global.currentType);
			
			for(int i = 0; i < fileNames.length; ++i)
			{
				map = new HashMap<String, Object>();
				if (i == Global.currentSound)
					map.put(KEY_SOUND_IMG, R.drawable.option_selected);
				else
					map.put(KEY_SOUND_IMG, R.drawable.option_normal);
				
				map.put(KEY_SOUND_NAME, fileNames[i]);
				list.add(map);
			}
		}

		return list;        
	}

	private void updateSoundList()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * typeIndex is not read here; the list is built from Global.currentType. A loaded sound is
	 * marked only when the track's own type is the one being browsed.
	 */
	@Override
	public void onTypeSelected(int typeIndex)
	{
		loadSoundMessage.setVisibility(View.GONE);
		soundList.setVisibility(View.VISIBLE);
		if (activity.trackManager.getEditingTrack().trackType == Global.currentType)
			Global.currentSound = activity.trackManager.getEditingTrack().trackSoundIndex;
		else
			Global.currentSound = -1;
		updateSoundList();
	}
	
	@Override
	public void onSliding(SliderVertical sv, float position)
	{
		// Only the phaser (dry/wet) and EQ (gain) use the amplitude slider; while the filter
		// (index 0) is the current effector, sliding changes nothing.
		if (sv == sliderEffectorAmp)
		{
			if (Global.editingEffector == 1)
				activity.trackManager.getEditingTrack().phaser.setDryWetPercent(position);
			else if (Global.editingEffector == 2)
				activity.trackManager.getEditingTrack().eq.setGainPercent(position);
		}
		else if (sv == sliderTrackVolume)
		{
			activity.trackManager.getEditingTrack().trackVolume = position;
		}
	}

	@Override
	public void onGroupToggle(ToggleGroup toggleGroup, int currentToggleIndex)
	{
		// Only the sequence slot group is handled here; both editors are redrawn because either
		// one may be showing.
		if (toggleGroup == toggleGroupSequencer)
		{
			Global.editingSequence = currentToggleIndex;
			sequencerView.invalidate();
			pianoRollView.invalidate();
		}
		
	}

	@Override
	public void onClick(View v)
	{
		// Resets the track to empty and jumps back to the sound loader mode, which rebuilds the
		// loader for the now empty track. The button is then disabled until a sound is loaded
		// again.
		if (v == buttonUnload)
		{
			activity.trackManager.getEditingTrack().reset();
			toggleGroupTrackMode.setCurrentToggle(0);
			activity.trackView.invalidate();
			activity.toastManager.showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0436\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!" , false);
			buttonUnload.setEnabled(false);
		}		
	}

	@Override
	//	load sound
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The clicked row reaches loadTrackSound only through Global.currentSound, so it has to be
		// stored before the call. The instant toggle is then re-read from the track after loading.
		Global.currentSound = position;
		activity.trackManager.loadTrackSound();
		updateSoundList();
		toggleButtonInstant.setChecked(activity.trackManager.getEditingTrack().instantControl);
		buttonUnload.setEnabled(true);
		activity.trackView.invalidate();
	}

	@Override
	public void onToggle(IconToggleButton toggleButton, boolean isChecked)
	{
		if (toggleButton == toggleButtonMagic)
		{
			activity.trackManager.getEditingTrack().sideChained = isChecked;
		}
		else if (toggleButton == toggleButtonInstant)
		{
			// The track is force-muted before its instant control mode changes.
			activity.trackManager.getEditingTrack().forceMute();
			activity.trackManager.getEditingTrack().instantControl = isChecked;
			activity.trackView.invalidate();
		}
		else if (toggleButton == toggleButtonEffectorEnable)
		{
			final Track track = activity.trackManager.getEditingTrack();
			// The button shows "enabled", while the effect keeps a bypass flag, so the value is
			// inverted. Global.editingEffector decides which of the three effects is changed.
			switch (Global.editingEffector)
			{
			case 0:
				track.lpFilter.bypass = !isChecked;
				break;
			case 1:
				track.phaser.bypass = !isChecked;
				break;
			case 2:
				track.eq.bypass = !isChecked;
				break;
			}
		}
	}

	@Override
	public void onSwitch(IconSwitcher iconSwitcher, int currentIndex)
	{
		if (iconSwitcher == loopFlagSwitcher)
		{
			// Index n becomes loop flag 2^n (0→1, 1→2, 2→4, 3→8), the inverse of updateSequencer.
			// Other indices leave the flag as it is.
			switch(currentIndex)
			{
			case 0:
				activity.trackManager.getEditingTrack().loopFlag = 1;
				break;
			case 1:
				activity.trackManager.getEditingTrack().loopFlag = 2;
				break;
			case 2:
				activity.trackManager.getEditingTrack().loopFlag = 4;
				break;
			case 3:
				activity.trackManager.getEditingTrack().loopFlag = 8;
				break;
			}
		}
	}

	@Override
	public void padTouched(float xPercent, float yPercent)
	{
		// The pad's two axes drive two parameters of the current effector: cutoff and resonance,
		// sweep rate and feedback, or frequency and Q.
		switch (Global.editingEffector)
		{
		case 0:
			activity.trackManager.getEditingTrack().lpFilter.setFilterCutoffPercent(xPercent);
			activity.trackManager.getEditingTrack().lpFilter.setFilterResonancePercent(yPercent);
			break;
		case 1:
			activity.trackManager.getEditingTrack().phaser.setSweepRatePercent(xPercent);
			activity.trackManager.getEditingTrack().phaser.setSweepFeedbackPercent(yPercent);
			break;
		case 2:
			activity.trackManager.getEditingTrack().eq.setFrequencyPercent(xPercent);
			activity.trackManager.getEditingTrack().eq.setQPercent(yPercent);
			break;
		}
	}
	
	@Override
	public void onGroupToggleVertical(
			ToggleGroupVertical toggleGroup, int toggleIndex)
	{
		// Switching effectors stores the index and loads that effect's enable state and pad
		// position into the controls. For the filter, the amplitude slider is not updated and
		// keeps its last value.
		if (toggleGroup == toggleGroupEffector)
		{
			Global.editingEffector = toggleIndex;
			final Track track = activity.trackManager.getEditingTrack();
			switch (toggleIndex)
			{
			case 0:
				toggleButtonEffectorEnable.setChecked(!track.lpFilter.bypass);
				touchPad.setValue(
			    track.lpFilter.getFilterCutoffPercent(), track.lpFilter.getFilterResonancePercent());
				break;
			case 1:
				toggleButtonEffectorEnable.setChecked(!track.phaser.bypass);
				sliderEffectorAmp.setValue(track.phaser.getDryWetPercent());
				touchPad.setValue(
						track.phaser.getSweepRatePercent(), track.phaser.getSweepFeedbackPercent());
				break;
			case 2:
				toggleButtonEffectorEnable.setChecked(!track.eq.bypass);
				sliderEffectorAmp.setValue(track.eq.getGainPercent());
				touchPad.setValue(
						track.eq.getFrequencyPercent(), track.eq.getQPercent());
				break;
			}
		}
		else if (toggleGroup == toggleGroupTrackMode)
		{
			setTrackMode(toggleIndex);
		}
	}
}
