package ent.lynnshyu.elepiano;

public final class R {
    public static final class attr {
        public static final int keyboardEffectorPanelMargin=0x7f010008;
        public static final int sliderVerticalMargin=0x7f010009;
        public static final int toggleButtonBgChecked=0x7f010003;
        public static final int toggleButtonBgNormal=0x7f010002;
        public static final int toggleButtonIcon=0x7f010000;
        public static final int toggleButtonIconPadding=0x7f010001;
        public static final int toggleGroupBgMargin=0x7f010004;
        public static final int toggleGroupContentRatio=0x7f010006;
        public static final int toggleGroupWidthRatio=0x7f010005;
        public static final int trackViewMargin=0x7f010007;
    }
    public static final class color {
        public static final int bg_color=0x7f050000;
        public static final int bg_color_darker=0x7f050001;
        public static final int bg_color_darkest=0x7f050002;
        public static final int bg_color_lighter=0x7f050003;
        public static final int bg_color_sepline=0x7f050004;
        public static final int optionlist_highlight=0x7f050005;
    }
    public static final class dimen {
        public static final int adBannerHeight=0x7f060000;
        public static final int adBannerWidth=0x7f060001;
        public static final int controlBarButtonWidth=0x7f060002;
        public static final int controlBarButtonWidthSmaller=0x7f060003;
        public static final int controlBarMargin=0x7f060004;
        public static final int keyboardScrollerHeight=0x7f060005;
        public static final int menuButtonHeight=0x7f060006;
        public static final int menuButtonMargin=0x7f060007;
        public static final int menuButtonTextSize=0x7f060008;
        public static final int menuButtonWidth=0x7f060009;
        public static final int toggleButtonIconPadding=0x7f06000a;
        public static final int toggleButtonIconPaddingSmaller=0x7f06000b;
        public static final int trackViewMargin=0x7f06000c;
    }
    public static final class drawable {
        public static final int area_bg=0x7f020000;
        public static final int bar_bg=0x7f020001;
        public static final int bg_button=0x7f020002;
        public static final int bg_button_sqr=0x7f020003;
        public static final int bg_effector_unit=0x7f020004;
        public static final int bg_optionlist=0x7f020005;
        public static final int bg_slider_dark=0x7f020006;
        public static final int bg_slider_light=0x7f020007;
        public static final int bg_touchpad=0x7f020008;
        public static final int bg_transparent=0x7f020009;
        public static final int btn_bg_green=0x7f02000a;
        public static final int btn_bg_normal=0x7f02000b;
        public static final int btn_bg_red=0x7f02000c;
        public static final int btn_bg_sqr=0x7f02000d;
        public static final int btn_bg_sqr_pressed=0x7f02000e;
        public static final int btn_bg_unable=0x7f02000f;
        public static final int center_button_checked=0x7f020010;
        public static final int center_button_normal=0x7f020011;
        public static final int commands_toolbar_ipad_bcg=0x7f020012;
        public static final int icon_app=0x7f020013;
        public static final int icon_delete=0x7f020014;
        public static final int icon_fullkeys=0x7f020015;
        public static final int icon_fx=0x7f020016;
        public static final int icon_hand=0x7f020017;
        public static final int icon_keyboard=0x7f020018;
        public static final int icon_kit_cymbal=0x7f020019;
        public static final int icon_kit_fx=0x7f02001a;
        public static final int icon_kit_hihat=0x7f02001b;
        public static final int icon_kit_kick=0x7f02001c;
        public static final int icon_kit_percussion=0x7f02001d;
        public static final int icon_kit_snare=0x7f02001e;
        public static final int icon_left=0x7f02001f;
        public static final int icon_loopflag_1=0x7f020020;
        public static final int icon_loopflag_2=0x7f020021;
        public static final int icon_loopflag_4=0x7f020022;
        public static final int icon_loopflag_8=0x7f020023;
        public static final int icon_magic=0x7f020024;
        public static final int icon_melody=0x7f020025;
        public static final int icon_power=0x7f020026;
        public static final int icon_record=0x7f020027;
        public static final int icon_right=0x7f020028;
        public static final int icon_save=0x7f020029;
        public static final int icon_tracks=0x7f02002a;
        public static final int icon_trash=0x7f02002b;
        public static final int key_black_pressed=0x7f02002c;
        public static final int key_black_up=0x7f02002d;
        public static final int key_white_pressed=0x7f02002e;
        public static final int key_white_up=0x7f02002f;
        public static final int keyh_black_1=0x7f020030;
        public static final int keyh_white=0x7f020031;
        public static final int knob_bg=0x7f020032;
        public static final int knob_point=0x7f020033;
        public static final int lcd=0x7f020034;
        public static final int left_button_checked=0x7f020035;
        public static final int left_button_normal=0x7f020036;
        public static final int note=0x7f020037;
        public static final int option_normal=0x7f020038;
        public static final int option_selected=0x7f020039;
        public static final int pad_0=0x7f02003a;
        public static final int pad_1=0x7f02003b;
        public static final int pad_2=0x7f02003c;
        public static final int right_button_checked=0x7f02003d;
        public static final int right_button_normal=0x7f02003e;
        public static final int scroller_bg=0x7f02003f;
        public static final int scroller_thumb=0x7f020040;
        public static final int slider_knob=0x7f020041;
        public static final int slot_blue_0=0x7f020042;
        public static final int slot_blue_1=0x7f020043;
        public static final int slot_red_0=0x7f020044;
        public static final int slot_red_1=0x7f020045;
        public static final int toggle_group_lower=0x7f020046;
        public static final int toggle_group_lowerpressed=0x7f020047;
        public static final int toggle_group_middle=0x7f020048;
        public static final int toggle_group_middle_pressed=0x7f020049;
        public static final int toggle_group_upper=0x7f02004a;
        public static final int toggle_group_upper_pressed=0x7f02004b;
        public static final int touch_thumb=0x7f02004c;
    }
    public static final class id {
        public static final int adBanner=0x7f0a0009;
        public static final int buttonKeyboardOption=0x7f0a0007;
        public static final int buttonSavePreset=0x7f0a0010;
        public static final int buttonTrackUnload=0x7f0a0022;
        public static final int drumSequencerView=0x7f0a0027;
        public static final int keyboardBarLayout=0x7f0a000a;
        public static final int keyboardEffectorPanel=0x7f0a0004;
        public static final int keyboardMinus=0x7f0a000b;
        public static final int keyboardPlus=0x7f0a000d;
        public static final int keyboardScroller=0x7f0a000c;
        public static final int keyboardView=0x7f0a000e;
        public static final int listKeyboardSound=0x7f0a0001;
        public static final int listPreset=0x7f0a0012;
        public static final int listTrackSound=0x7f0a001f;
        public static final int loadSoundMessage=0x7f0a001e;
        public static final int menuPresetManager=0x7f0a002f;
        public static final int panelSequencer=0x7f0a0024;
        public static final int panelTrackEffector=0x7f0a002a;
        public static final int panelTrackLoader=0x7f0a001c;
        public static final int pianorollLayout=0x7f0a0028;
        public static final int pianorollView=0x7f0a0029;
        public static final int singlelist_img=0x7f0a0013;
        public static final int singlelist_preset_img=0x7f0a0016;
        public static final int singlelist_preset_text=0x7f0a0015;
        public static final int singlelist_text=0x7f0a0014;
        public static final int sliderKeyboardVolume=0x7f0a0002;
        public static final int sliderTrackEffector=0x7f0a002e;
        public static final int sliderTrackVolume=0x7f0a0023;
        public static final int splashAdView=0x7f0a0017;
        public static final int switcherLoopFlag=0x7f0a0025;
        public static final int tempoIndicator=0x7f0a0018;
        public static final int tempoMinus=0x7f0a0019;
        public static final int tempoPlus=0x7f0a001a;
        public static final int tempoer=0x7f0a0005;
        public static final int toggleButtonEnableEffector=0x7f0a002d;
        public static final int toggleButtonFullKeys=0x7f0a0000;
        public static final int toggleButtonPresetDeleting=0x7f0a0011;
        public static final int toggleButtonTrackInstant=0x7f0a0020;
        public static final int toggleButtonTrackMagic=0x7f0a0021;
        public static final int toggleGroupEffector=0x7f0a002c;
        public static final int toggleGroupMainMode=0x7f0a0008;
        public static final int toggleGroupSequencer=0x7f0a0026;
        public static final int toggleGroupTrackMode=0x7f0a001b;
        public static final int toggleRecord=0x7f0a0006;
        public static final int touchPad=0x7f0a002b;
        public static final int trackOptionLayout=0x7f0a000f;
        public static final int trackView=0x7f0a0003;
        public static final int typeSelector=0x7f0a001d;
    }
    public static final class layout {
        public static final int keyboard_option=0x7f040000;
        public static final int main=0x7f040001;
        public static final int preset_option=0x7f040002;
        public static final int singlelist_optional=0x7f040003;
        public static final int singlelist_preset=0x7f040004;
        public static final int splash=0x7f040005;
        public static final int tempo_option=0x7f040006;
        public static final int track_layout=0x7f040007;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int appName=0x7f070000;
        public static final int cancel=0x7f070001;
        public static final int cutoff=0x7f070002;
        public static final int feedbackDelay=0x7f070003;
        public static final int feedbackPhaser=0x7f070004;
        public static final int keyboardOptionTitle=0x7f070005;
        public static final int level=0x7f070006;
        public static final int loadSoundMessage=0x7f070007;
        public static final int ok=0x7f070008;
        public static final int presetManager=0x7f070009;
        public static final int processing=0x7f07000a;
        public static final int quit=0x7f07000b;
        public static final int rate=0x7f07000c;
        public static final int reso=0x7f07000d;
        public static final int saveRecording=0x7f07000e;
        public static final int storageErrorMessage=0x7f07000f;
        public static final int storageErrorTitle=0x7f070010;
        public static final int tempoOptionTitle=0x7f070011;
        public static final int time=0x7f070012;
    }
    public static final class style {
        public static final int DialogStyle=0x7f080000;
    }
    public static final class styleable {
        public static final int[] mine=new int[]{R.attr.toggleButtonIcon,R.attr.toggleButtonIconPadding,R.attr.toggleButtonBgNormal,R.attr.toggleButtonBgChecked,R.attr.toggleGroupBgMargin,R.attr.toggleGroupWidthRatio,R.attr.toggleGroupContentRatio,R.attr.trackViewMargin,R.attr.keyboardEffectorPanelMargin,R.attr.sliderVerticalMargin};
        public static final int mine_keyboardEffectorPanelMargin=8;
        public static final int mine_sliderVerticalMargin=9;
        public static final int mine_toggleButtonBgChecked=3;
        public static final int mine_toggleButtonBgNormal=2;
        public static final int mine_toggleButtonIcon=0;
        public static final int mine_toggleButtonIconPadding=1;
        public static final int mine_toggleGroupBgMargin=4;
        public static final int mine_toggleGroupContentRatio=6;
        public static final int mine_toggleGroupWidthRatio=5;
        public static final int mine_trackViewMargin=7;
    }
}
