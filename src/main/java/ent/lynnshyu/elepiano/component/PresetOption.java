/*
 * Builds a dialog that lists the file names in the preset storage folder. It also has a toggle
 * that switches row clicks between loading and deleting, and a button that saves the current song.
 * getData reads the folder again on every adapter call, so a change appears once updatePresetList
 * notifies the adapter. In load mode a click clears all tracks and loads the chosen file on a new
 * thread; in delete mode it deletes the clicked file. The deletingPreset flag is shared by the
 * click handler and getView, which shows each row's icon only while deleting.
 */
package ent.lynnshyu.elepiano.component;

import android.app.Dialog;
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
import ent.lynnshyu.elepiano.manager.StorageManager;
import ent.lynnshyu.elepiano.view.IconToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 預設音樂曲子設定畫面 class
 * 包含曲子選擇、儲存和刪除
 */
public class PresetOption {

    private Dialog dialog;

    private MyAdapter adapter;

    /**
     * Set only by the delete toggle; it starts false, so clicks load presets until the toggle is
     * turned on.
     */
    private boolean deletingPreset;

    private final String KEY_PRESET_NAME = "name";

    /**
     * The activity is final because the anonymous listeners and the loading thread capture it.
     */
    public PresetOption(final MainActivity activity, Context context) {
        dialog = new Dialog(context, R.style.DialogStyle);

        View root = View.inflate(context, R.layout.preset_option, null);

        // 對話框大小固定, 曲子多時由列表捲動
        dialog.addContentView(root, new ViewGroup.LayoutParams(
                (int) (Global.screenWidth * 0.5f),
                (int) (Global.screenHeight * 0.6f)
        ));

        // 曲子選單
        ListView listPreset = root.findViewById(R.id.listPreset);
        adapter = new MyAdapter(context);
        listPreset.setAdapter(adapter);
        listPreset.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row position indexes a directory listing read at click time, since the rows
                // are built from the same folder.
                if (deletingPreset) {
                    File[] listFile = new File(StorageManager.presetPath).listFiles();
                    listFile[position].delete();
                    // Re-reads the folder so the deleted file's row disappears.
                    updatePresetList();
                } else {
                    // The tracks are cleared and the track view redrawn before loading starts.
                    // Loading then runs on its own thread while the view shows the cleared state.
                    activity.trackManager.resetAll();
                    activity.trackView.invalidate();

                    // The file names are read on the calling thread and kept final so the Runnable
                    // can use them.
                    final String[] listFile = new File(StorageManager.presetPath).list();
                    // The load runs off the UI thread, and nothing here waits for it or reports
                    // when it ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.presetManager.loadPreset(listFile[position]);
                        }
                    }).start();

                }
            }
        });

        // 切換是否刪除音樂曲子
        IconToggleButton toggleButtonPresetDeleting = root.findViewById(R.id.toggleButtonPresetDeleting);
        toggleButtonPresetDeleting.setToggleListener(new IconToggleButton.IconToggleButtonListener() {
            @Override
            public void onToggle(IconToggleButton button, boolean enable) {
                // The list is redrawn so getView shows or hides every row's delete icon for the
                // new mode.
                deletingPreset = enable;
                updatePresetList();
            }
        });

        // 儲存目前編輯的樂曲
        ImageButton buttonSavePreset = root.findViewById(R.id.buttonSavePreset);
        buttonSavePreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.presetManager.savePreset();
                // Re-reads the folder so a newly saved preset appears in the list.
                updatePresetList();
            }
        });
    }

    public void show() {
        // Re-reads the folder so files added or removed while the dialog was hidden are shown.
        updatePresetList();
        dialog.show();
    }

    /**
     * 取得預設音樂曲子列表
     */
    private synchronized List<Map<String, Object>> getData() {
        List<Map<String, Object>> listPreset = new ArrayList<Map<String, Object>>();
        String[] listFile = new File(StorageManager.presetPath).list();
        // File.list() returns null when the path is not a readable directory; using an empty array
        // shows zero rows instead of failing in the loop.
        if (listFile == null) { listFile = new String[0]; }

        for (String presetName : listFile) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(KEY_PRESET_NAME, presetName);
            listPreset.add(map);
        }
        return listPreset;
    }

    /**
     * 更新預設曲子列表
     */
    private void updatePresetList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 自帶類別 PresetViewHolder
     */
    private final class PresetViewHolder {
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
            // Each count re-reads the folder, so it follows the number of files there at that
            // moment.
            return getData().size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PresetViewHolder holder = null;
            if (convertView == null) {
                holder = new PresetViewHolder();
                convertView = mInflater.inflate(R.layout.singlelist_preset, parent, false);

                holder.image = convertView.findViewById(R.id.singlelist_preset_img);
                holder.nameText = convertView.findViewById(R.id.singlelist_preset_text);

                convertView.setTag(holder);
            } else {
                holder = (PresetViewHolder) convertView.getTag();
            }

            // Visibility is set on every bind because a recycled row keeps whatever state it had
            // for its previous position.
            if (deletingPreset) {
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.INVISIBLE);
            }
            holder.nameText.setText((String) getData().get(position).get(KEY_PRESET_NAME));
            return convertView;
        }
    }
}
