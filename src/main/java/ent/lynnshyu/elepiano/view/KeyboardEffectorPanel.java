/*
 * Panel of three effect units (delay, filter and phaser). Each unit has a background plate, an
 * on/off toggle and a row of labelled rotary knobs, all built in code and added as children in the
 * constructor. onMeasure splits the available width into knob and toggle sizes and fixes the
 * height from the track view height, and onLayout places every child left to right from those
 * sizes. setSoundEngine stores the engine that the knob and toggle callbacks write into and loads
 * its current effect values into the controls, so it has to be called before the controls are
 * used.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.engine.SoundEngine;

public class KeyboardEffectorPanel extends ViewGroup implements
        RotaryKnob.KnobListener, IconToggleButton.IconToggleButtonListener {

    /**
     * Default for both margins, in dp, converted to pixels with the display density.
     */
    private static final int MARGIN_DEFAULT = 8;
    private static final float TEXT_SIZE = 12f;
    private static final float RATIO_SWITCHER_KNOB = 0.7f;

    /**
     * Label size in pixels, using scaledDensity because setTextSize(float) takes sp. Label boxes
     * and the vertical centring in onLayout are sized from this value.
     */
    private final int TEXT_SIZE_PX = (int) (TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity);

    private SoundEngine soundEngine;

    /**
     * Each knob reports back to this panel through onKnobRotating, which tells them apart by
     * reference.
     */
    public RotaryKnob knobDelayLevel, knobDelayTime, knobDelayFeedback;
    public RotaryKnob knobFilterCutoff, knobFilterReso;
    public RotaryKnob knobPhaserLevel, knobPhaserRate, knobPhaserFeedback;

    private IconToggleButton switcherDelay, switcherFilter, switcherPhaser;

    private TextView labelDelayLevel, labelDelayTime, labelDelayFeedback;
    private TextView labelFilterCutoff, labelFilterReso;
    private TextView labelPhaserLevel, labelPhaserRate, labelPhaserFeedback;

    private View bgViewDelay, bgViewFilter, bgViewPhaser;
    private int widthSwitcher;
    private int widthKnob;
    private int marginTrackView;
    private int margin;

    public KeyboardEffectorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One drawable instance is shared as the background of all three plates.
        Drawable bgDrawable = getResources().getDrawable(R.drawable.bg_effector_unit);
        bgViewDelay = new View(context);
        bgViewDelay.setBackgroundDrawable(bgDrawable);
        addView(bgViewDelay);

        bgViewFilter = new View(context);
        bgViewFilter.setBackgroundDrawable(bgDrawable);
        addView(bgViewFilter);

        bgViewPhaser = new View(context);
        bgViewPhaser.setBackgroundDrawable(bgDrawable);
        addView(bgViewPhaser);

        // Toggles built here use IconToggleButton's one-argument constructor, so they get its
        // fixed icon, backgrounds and padding.
        switcherDelay = new IconToggleButton(context);
        addView(switcherDelay);
        switcherDelay.setToggleListener(this);

        switcherFilter = new IconToggleButton(context);
        addView(switcherFilter);
        switcherFilter.setToggleListener(this);

        switcherPhaser = new IconToggleButton(context);
        addView(switcherPhaser);
        switcherPhaser.setToggleListener(this);

        knobDelayLevel = new RotaryKnob(context);
        addView(knobDelayLevel);
        knobDelayLevel.setKnobListener(this);

        knobDelayTime = new RotaryKnob(context);
        addView(knobDelayTime);
        knobDelayTime.setKnobListener(this);

        knobDelayFeedback = new RotaryKnob(context);
        addView(knobDelayFeedback);
        knobDelayFeedback.setKnobListener(this);

        knobFilterCutoff = new RotaryKnob(context);
        addView(knobFilterCutoff);
        knobFilterCutoff.setKnobListener(this);

        knobFilterReso = new RotaryKnob(context);
        addView(knobFilterReso);
        knobFilterReso.setKnobListener(this);

        knobPhaserLevel = new RotaryKnob(context);
        addView(knobPhaserLevel);
        knobPhaserLevel.setKnobListener(this);

        knobPhaserRate = new RotaryKnob(context);
        addView(knobPhaserRate);
        knobPhaserRate.setKnobListener(this);

        knobPhaserFeedback = new RotaryKnob(context);
        addView(knobPhaserFeedback);
        knobPhaserFeedback.setKnobListener(this);

        labelDelayLevel = new TextView(context);
        labelDelayLevel.setTextSize(TEXT_SIZE);
        labelDelayLevel.setText(R.string.level);
        addView(labelDelayLevel);

        labelDelayTime = new TextView(context);
        labelDelayTime.setTextSize(TEXT_SIZE);
        labelDelayTime.setText(R.string.time);
        addView(labelDelayTime);

        labelDelayFeedback = new TextView(context);
        labelDelayFeedback.setTextSize(TEXT_SIZE);
        labelDelayFeedback.setText(R.string.feedbackDelay);
        addView(labelDelayFeedback);

        labelFilterCutoff = new TextView(context);
        labelFilterCutoff.setTextSize(TEXT_SIZE);
        labelFilterCutoff.setText(R.string.cutoff);
        addView(labelFilterCutoff);

        labelFilterReso = new TextView(context);
        labelFilterReso.setTextSize(TEXT_SIZE);
        labelFilterReso.setText(R.string.reso);
        addView(labelFilterReso);

        labelPhaserLevel = new TextView(context);
        labelPhaserLevel.setTextSize(TEXT_SIZE);
        labelPhaserLevel.setText(R.string.level);
        addView(labelPhaserLevel);

        labelPhaserRate = new TextView(context);
        labelPhaserRate.setTextSize(TEXT_SIZE);
        labelPhaserRate.setText(R.string.rate);
        addView(labelPhaserRate);

        labelPhaserFeedback = new TextView(context);
        labelPhaserFeedback.setTextSize(TEXT_SIZE);
        labelPhaserFeedback.setText(R.string.feedbackPhaser);
        addView(labelPhaserFeedback);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mine);
        // marginTrackView pads the panel height above and below. margin drives all horizontal
        // spacing and the vertical inset of the plates.
        marginTrackView = ta.getDimensionPixelSize(R.styleable.mine_marginTrackView, (int) (MARGIN_DEFAULT * getResources().getDisplayMetrics().density));
        margin = ta.getDimensionPixelSize(R.styleable.mine_margin, (int) (MARGIN_DEFAULT * getResources().getDisplayMetrics().density));
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The row holds 8 knobs, 3 toggles at 0.7 of a knob's width, and 18 margins. For example,
        // width 1000 and margin 8 give (1000 - 144) / 10.1 = 84 px knobs and 58 px toggles.
        widthKnob = (int) ((width - margin * 18) / (8 + 3 * RATIO_SWITCHER_KNOB));
        widthSwitcher = (int) (widthKnob * RATIO_SWITCHER_KNOB);

        // Children are measured with the parent's specs, but onLayout imposes their real sizes
        // from widthKnob, widthSwitcher and TEXT_SIZE_PX.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The height spec is ignored: the height is the track view height plus marginTrackView
        // above and below.
        setMeasuredDimension(width, TrackView.trackViewHeight + 2 * marginTrackView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;

        // Plates are inset two margins from the top and bottom of the panel.
        int topBackground = margin * 2;
        int bottomBackground = height - topBackground;

        // The toggle is square and centred vertically.
        int topSwitcher = (height - widthSwitcher) / 2;

        // The knob and one text line below it are centred together, and the label starts right at
        // the knob's bottom edge.
        int topKnob = (height - widthKnob - TEXT_SIZE_PX) / 2;
        int topLabel = topKnob + widthKnob;
        int left = margin;
        // Each label box is two text sizes wide and tall, centred under its knob. For example, a
        // knob of 84 and a text size of 24 give an offset of (84 - 48) / 2 = 18.
        int labelHorizontalOffset = (widthKnob - TEXT_SIZE_PX * 2) / 2;

        //delay section
        bgViewDelay.layout(left, topBackground, left + widthSwitcher + margin + widthKnob * 3 + margin * 5, bottomBackground);

        // The delay plate starts at the first margin and its toggle sits two margins in. The
        // plate's right edge is seven margins plus the toggle and three knobs, which is one margin
        // past the third knob.
        left += margin * 2;

        switcherDelay.layout(left, topSwitcher, left + widthSwitcher, topSwitcher + widthSwitcher);

        // Each following control starts one margin after the previous one ends.
        left = left + widthSwitcher + margin;

        // The delay knobs run time, feedback, level from left to right, which is not the order the
        // fields are declared in.
        knobDelayTime.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelDelayTime.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);
        left = left + widthKnob + margin;
        knobDelayFeedback.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelDelayFeedback.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);
        left = left + widthKnob + margin;
        knobDelayLevel.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelDelayLevel.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);

        //filter section
        left = left + widthKnob + margin * 3;

        // Each later background starts one margin left of its switcher. Every background ends one
        // margin past its last knob, so stepping three margins between units leaves a one-margin
        // gap between backgrounds.
        bgViewFilter.layout(left - margin, topBackground, left + widthSwitcher + margin + widthKnob * 2 + margin * 2, bottomBackground);

        // The filter unit has only two knobs, cutoff then resonance.
        switcherFilter.layout(left, topSwitcher, left + widthSwitcher, topSwitcher + widthSwitcher);

        left = left + widthSwitcher + margin;

        knobFilterCutoff.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelFilterCutoff.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);
        left = left + widthKnob + margin;
        knobFilterReso.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelFilterReso.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);

        //phaser section
        left = left + widthKnob + margin * 3;
        bgViewPhaser.layout(left - margin, topBackground, left + widthSwitcher + margin + widthKnob * 3 + margin * 3, bottomBackground);

        switcherPhaser.layout(left, topSwitcher, left + widthSwitcher, topSwitcher + widthSwitcher);

        left = left + widthSwitcher + margin;

        // The phaser knobs run rate, feedback, level from left to right.
        knobPhaserRate.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelPhaserRate.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);
        left = left + widthKnob + margin;
        knobPhaserFeedback.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelPhaserFeedback.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);
        left = left + widthKnob + margin;
        knobPhaserLevel.layout(left, topKnob, left + widthKnob, topKnob + widthKnob);
        labelPhaserLevel.layout(left + labelHorizontalOffset, topLabel, left + labelHorizontalOffset + TEXT_SIZE_PX * 2, topLabel + TEXT_SIZE_PX * 2);
        // This last step is the 18th margin counted in onMeasure's width split.
        left = left + widthKnob + margin;
    }

    /**
     * Stores the engine and immediately copies its current state into every control.
     */
    public void setSoundEngine(SoundEngine se) {
        soundEngine = se;
        updateControllers();
    }

    /**
     * Toggles show checked when the effect is not bypassed. Each knob gets the matching percent
     * getter's value. This can be called again to resync the controls after the engine changes
     * elsewhere.
     */
    public void updateControllers() {
        switcherDelay.setChecked(!soundEngine.delay.bypass);
        switcherFilter.setChecked(!soundEngine.filter.bypass);
        switcherPhaser.setChecked(!soundEngine.phaser.bypass);

        knobDelayLevel.setValue(soundEngine.delay.getDryWetPercent());
        knobDelayTime.setValue(soundEngine.delay.getDelayPercent());
        knobDelayFeedback.setValue(soundEngine.delay.getFeedbackPercent());

        knobFilterCutoff.setValue(soundEngine.filter.getFilterCutoffPercent());
        knobFilterReso.setValue(soundEngine.filter.getFilterResonancePercent());

        knobPhaserLevel.setValue(soundEngine.phaser.getDryWetPercent());
        knobPhaserRate.setValue(soundEngine.phaser.getSweepRatePercent());
        knobPhaserFeedback.setValue(soundEngine.phaser.getSweepFeedbackPercent());
    }

    /**
     * Finds the source knob by reference and forwards the value to the matching percent setter.
     * Any other knob is ignored.
     */
    @Override
    public void onKnobRotating(RotaryKnob knob, float value) {
        if (knob == knobDelayLevel) {
            soundEngine.delay.setDryWetPercent(value);
        } else if (knob == knobDelayTime) {
            soundEngine.delay.setDelayPercent(value);
        } else if (knob == knobDelayFeedback) {
            soundEngine.delay.setFeedbackPercent(value);
        } else if (knob == knobFilterCutoff) {
            soundEngine.filter.setFilterCutoffPercent(value);
        } else if (knob == knobFilterReso) {
            soundEngine.filter.setFilterResonancePercent(value);
        } else if (knob == knobPhaserRate) {
            soundEngine.phaser.setSweepRatePercent(value);
        } else if (knob == knobPhaserFeedback) {
            soundEngine.phaser.setSweepFeedbackPercent(value);
        } else if (knob == knobPhaserLevel) {
            soundEngine.phaser.setDryWetPercent(value);
        }
    }

    /**
     * Checked means the effect is active, so each bypass flag is the inverse of checked.
     */
    @Override
    public void onToggle(IconToggleButton toggleButton, boolean checked) {
        if (toggleButton == switcherDelay) {
            soundEngine.delay.bypass = !checked;
        } else if (toggleButton == switcherFilter) {
            soundEngine.filter.bypass = !checked;
        } else if (toggleButton == switcherPhaser) {
            soundEngine.phaser.bypass = !checked;
        }
    }
}
