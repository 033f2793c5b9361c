/*
 * Builds a dialog that shows the shared Global.tempo value and steps it down or up by one per
 * click, kept within TEMPO_MIN to TEMPO_MAX. Both buttons share one click handler, which redraws
 * the indicator and tells the activity to apply the new tempo. update() redraws the indicator
 * after the tempo has been changed elsewhere.
 */
package ent.lynnshyu.elepiano.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.MainActivity;
import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.view.AutoRepeatButton;

/**
 *
 * 彈奏和播放拍子設定視窗 class
 */
public class TempoOption implements View.OnClickListener {

    private Dialog dialog;

    private MainActivity activity;

    private TextView tempoIndicator;
    private AutoRepeatButton tempoMinus;
    private AutoRepeatButton tempoPlus;

    public TempoOption(MainActivity mainActivity, Context context) {
        activity = mainActivity;
        dialog = new Dialog(context, R.style.DialogStyle);
        // Unlike the other option dialogs, this one closes when the user taps outside it.
        dialog.setCanceledOnTouchOutside(true);

        View root = View.inflate(context, R.layout.tempo_option, null);
        dialog.addContentView(root, new ViewGroup.LayoutParams(
                (int) (Global.screenWidth * 0.5f),
                (int) (Global.screenHeight * 0.4f)
        ));

        // 拍子顯示
        tempoIndicator = root.findViewById(R.id.tempoIndicator);
        tempoIndicator.setTypeface(Global.lcdFont);
        tempoIndicator.setText(String.valueOf(Global.tempo));

        // 拍子加減按紐
        tempoMinus = root.findViewById(R.id.tempoMinus);
        tempoMinus.setOnClickListener(this);
        tempoPlus = root.findViewById(R.id.tempoPlus);
        tempoPlus.setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    public void update() {
        tempoIndicator.setText(String.valueOf(Global.tempo));
    }

    @Override
    public void onClick(View v) {
        if (v == tempoMinus) {
            // The value is stepped first and then clamped, so at TEMPO_MIN a minus click leaves it
            // at TEMPO_MIN.
            Global.tempo --;
            if (Global.tempo < Global.TEMPO_MIN) {
                Global.tempo = Global.TEMPO_MIN;
            }
        } else if (v == tempoPlus) {
            Global.tempo ++;
            if (Global.tempo > Global.TEMPO_MAX) {
                Global.tempo = Global.TEMPO_MAX;
            }
        }

        tempoIndicator.setText(String.valueOf(Global.tempo));
        // Runs after Global.tempo is updated and clamped, so the activity sees the final value.
        activity.updateTempoer();
    }
}
