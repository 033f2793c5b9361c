/*
 * Builds a dialog where the user picks the keyboard track's sound, shows or hides the keyboard
 * scroller, and sets the keyboard volume. The sound list adapter rebuilds its rows from the sound
 * manager on every query. It marks the row whose index equals the keyboard track's soundIndex with
 * the selected drawable. Clicking another row loads that sound through the track manager, then
 * notifies the adapter so the marker moves. The volume slider writes straight into the track's
 * volume field, while update() copies that field back into the slider.
 */
package ent.lynnshyu.elepiano.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.MainActivity;
import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.view.IconToggleButton;
import ent.lynnshyu.elepiano.view.SliderVertical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 虛擬鍵盤設定畫面 class
 * 管理鍵盤音色畫面和鍵盤音量調整
 */
public class KeyboardOption {

    private Dialog dialog;

    private MainActivity activity;
    private MyAdapter adapter;

    private SliderVertical sliderKeyboardVolume;

    private final String KEY_SOUND_NAME = "name";
    private final String KEY_SOUND_IMG = "img";

    /**
     * Builds the whole dialog once; the content view is 60% of the screen width by 70% of its
     * height, so a 1920x1080 screen gives a 1152x756 pixel view.
     */
    public KeyboardOption(MainActivity mainActivity, Context context) {
        activity = mainActivity;
        dialog = new Dialog(context, R.style.DialogStyle);

        View root = View.inflate(context, R.layout.keyboard_option, null);
        dialog.addContentView(root, new ViewGroup.LayoutParams(
                (int) (Global.screenWidth * 0.6f),
                (int) (Global.screenHeight * 0.7f)
        ));

        // 鍵盤音色列表
        ListView listKeyboardSound = root.findViewById(R.id.listKeyboardSound);
        adapter = new MyAdapter(context);
        listKeyboardSound.setAdapter(adapter);
        listKeyboardSound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 載入新的音色
                if (position != activity.trackManager.getKeyboardTrack().soundIndex) {
                    activity.trackManager.loadKeyboardSound(position);
                    // Without this the selected marker would stay on the previously loaded sound's
                    // row.
                    updateSoundList();
                }
            }
        });

        // 切換鍵盤捲動列顯示
        IconToggleButton toggleButtonFullKeys = root.findViewById(R.id.toggleButtonFullKeys);
        toggleButtonFullKeys.setToggleListener(new IconToggleButton.IconToggleButtonListener() {
            @Override
            public void onToggle(IconToggleButton button, boolean enable) {
                // The toggle's state is passed straight to the activity; this dialog keeps no copy
                // of it.
                activity.setKeyboardScrollerVisible(enable);
            }
        });

        // 鍵盤音量調整
        sliderKeyboardVolume = root.findViewById(R.id.sliderKeyboardVolume);
        // The slider reads the track volume only here, so later outside changes need update() to
        // show up.
        sliderKeyboardVolume.setValue(activity.trackManager.getKeyboardTrack().volume);
        sliderKeyboardVolume.setSliderListener(new SliderVertical.VerticalSliderListener() {
            @Override
            public void onSliding(SliderVertical slider, float value) {
                // Each slider movement is applied to the track at once; there is no separate
                // confirm step.
                activity.trackManager.getKeyboardTrack().volume = value;
            }
        });
    }

    public void show() {
        // Refreshing before showing picks up sound changes made while the dialog was hidden.
        updateSoundList();
        dialog.show();
    }

    /**
     * 更新鍵盤音量調整
     */
    public void update() {
        // Resyncs the slider with the keyboard track's volume after that value has been changed
        // elsewhere.
        sliderKeyboardVolume.setValue(activity.trackManager.getKeyboardTrack().volume);
    }

    /**
     * 取得鍵盤音色列表
     */
    private List<Map<String, Object>> getData() {
        // Each call builds a new list with one row per file name of sound type 0. At most one row
        // gets the selected image.
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < activity.soundManager.getTypeFileNames(0).length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (i == activity.trackManager.getKeyboardTrack().soundIndex) {
                map.put(KEY_SOUND_IMG, R.drawable.option_selected);
            } else {
                map.put(KEY_SOUND_IMG, R.drawable.option_normal);
            }
            map.put(KEY_SOUND_NAME, activity.soundManager.getSoundName(0, i));
            listData.add(map);
        }
        return listData;
    }

    /**
     * 更新鍵盤音色列表
     */
    private void updateSoundList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 自帶類別 SoundViewHolder
     */
    private final class SoundViewHolder {
        ImageView image;
        TextView nameText;
    }

    /**
     * 自帶類別 MyAdapter
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from a freshly built list, so it follows the sound manager's current
            // number of type-0 sounds.
            return getData().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the click handler also works with positions only.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SoundViewHolder holder = null;
            // A null convertView means a new row must be inflated; otherwise a recycled row's
            // cached holder is reused.
            if (convertView == null) {
                holder = new SoundViewHolder();
                convertView = mInflater.inflate(R.layout.singlelist_optional, parent, false);

                holder.image = convertView.findViewById(R.id.singlelist_img);
                holder.nameText = convertView.findViewById(R.id.singlelist_text);

                convertView.setTag(holder);
            } else {
                holder = (SoundViewHolder) convertView.getTag();
            }
            // The stored value is a drawable resource id, boxed as Integer in the map. getData is
            // rebuilt for each lookup here.
            holder.image.setImageResource((Integer) getData().get(position).get(KEY_SOUND_IMG));
            holder.nameText.setTypeface(Global.customFont);
            holder.nameText.setText((String) getData().get(position).get(KEY_SOUND_NAME));
            return convertView;
        }
    }
}
