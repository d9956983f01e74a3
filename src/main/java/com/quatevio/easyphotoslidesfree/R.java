package com.quatevio.easyphotoslidesfree;

public final class R {
    public static final class array {
        public static final int filter_menu=2131099648;
        public static final int pref_defaulttime_keys=2131099649;
        public static final int pref_defaulttime_values=2131099650;
    }
    public static final class attr {
        public static final int textBackground=2130771968;
        public static final int textColor=2130771974;
        public static final int textPaddingBottom=2130771972;
        public static final int textPaddingLeft=2130771969;
        public static final int textPaddingRight=2130771971;
        public static final int textPaddingTop=2130771970;
        public static final int textSize=2130771973;
    }
    public static final class drawable {
        public static final int button=2130837504;
        public static final int button_active=2130837505;
        public static final int button_normal=2130837506;
        public static final int company_name_gradient=2130837507;
        public static final int default_photo=2130837508;
        public static final int header=2130837509;
        public static final int header_active=2130837510;
        public static final int header_normal=2130837511;
        public static final int icon=2130837512;
        public static final int icon_next=2130837513;
        public static final int icon_pause=2130837514;
        public static final int icon_play=2130837515;
        public static final int icon_previous=2130837516;
        public static final int image_shape=2130837517;
        public static final int play_button=2130837518;
        public static final int screen=2130837519;
        public static final int shape_normal=2130837520;
        public static final int shape_selected=2130837521;
    }
    public static final class id {
        public static final int NextButton=2131361836;
        public static final int PlayButton=2131361835;
        public static final int PrevButton=2131361834;
        public static final int adView=2131361792;
        public static final int all=2131361824;
        public static final int all_gallery=2131361797;
        public static final int apply=2131361841;
        public static final int applyall=2131361842;
        public static final int button_camera=2131361813;
        public static final int button_cancel=2131361795;
        public static final int button_done=2131361794;
        public static final int button_gallery=2131361818;
        public static final int button_share=2131361811;
        public static final int button_start=2131361812;
        public static final int cancel=2131361851;
        public static final int center_view=2131361832;
        public static final int command_layout=2131361826;
        public static final int editText1=2131361846;
        public static final int filter_button=2131361803;
        public static final int filter_item_preview=2131361807;
        public static final int filter_item_title=2131361808;
        public static final int filterslist=2131361809;
        public static final int fontColor=2131361844;
        public static final int fontSize=2131361843;
        public static final int gallery=2131361819;
        public static final int image=2131361840;
        public static final int itemExit=2131361852;
        public static final int layout01=2131361793;
        public static final int layout02=2131361796;
        public static final int layout03=2131361848;
        public static final int layout_play_controls=2131361833;
        public static final int linearLayout1=2131361810;
        public static final int linearLayout2=2131361814;
        public static final int linearLayout3=2131361820;
        public static final int linearLayout4=2131361821;
        public static final int multiple=2131361823;
        public static final int music=2131361806;
        public static final int music_item=2131361827;
        public static final int music_item_artist=2131361830;
        public static final int music_item_filename=2131361828;
        public static final int music_item_title=2131361829;
        public static final int musics=2131361831;
        public static final int photo_item_thumb=2131361817;
        public static final int pictures_text=2131361825;
        public static final int play=2131361816;
        public static final int play_duration=2131361839;
        public static final int play_now_time=2131361838;
        public static final int play_seekbar=2131361837;
        public static final int redo=2131361801;
        public static final int reset=2131361802;
        public static final int seek_time=2131361849;
        public static final int selected_images=2131361798;
        public static final int single=2131361822;
        public static final int text=2131361804;
        public static final int textView1=2131361845;
        public static final int textview1=2131361850;
        public static final int time_button=2131361805;
        public static final int time_value=2131361847;
        public static final int trash=2131361799;
        public static final int undo=2131361800;
        public static final int video_preview=2131361815;
    }
    public static final class layout {
        public static final int camera_roll_layout=2130903040;
        public static final int command_button_bottom=2130903041;
        public static final int command_button_top=2130903042;
        public static final int filter_item_layout=2130903043;
        public static final int filters_screen_layout=2130903044;
        public static final int finish_activity_layout=2130903045;
        public static final int fullsize_item_layout=2130903046;
        public static final int gridview_item_layout=2130903047;
        public static final int main_screen_layout=2130903048;
        public static final int music_list_view_item_layout=2130903049;
        public static final int music_screen_layout=2130903050;
        public static final int splash_layout=2130903051;
        public static final int text_screen_layout=2130903052;
        public static final int text_size_dialog=2130903053;
        public static final int time_screen_layout=2130903054;
    }
    public static final class menu {
        public static final int main_screen_menu=2131296256;
    }
    public static final class raw {
        public static final int binffmpeg=2131034112;
    }
    public static final class string {
        public static final int app_name=2131165184;
        public static final int ffmpeg_params=2131165185;
        public static final int ffmpeg_topcm=2131165186;
        public static final int prefs_defaulttime_key=2131165187;
        public static final int prefs_defaulttime_title=2131165188;
        public static final int prefs_feedback_id=2131165190;
        public static final int prefs_feedback_title=2131165191;
        public static final int prefs_refund_id=2131165192;
        public static final int prefs_refund_summary=2131165196;
        public static final int prefs_refund_text=2131165194;
        public static final int prefs_upgrade_id=2131165193;
        public static final int prefs_upgrade_text=2131165195;
        public static final int select_default_time=2131165189;
    }
    public static final class style {
        public static final int HeaderStyle=2131230720;
    }
    public static final class styleable {
        public static final int[] MyImageView={
            2130771968, 2130771969, 2130771970, 2130771971,
            2130771972, 2130771973, 2130771974
        };
        public static final int MyImageView_textBackground=0;
        public static final int MyImageView_textColor=6;
        public static final int MyImageView_textPaddingBottom=4;
        public static final int MyImageView_textPaddingLeft=1;
        public static final int MyImageView_textPaddingRight=3;
        public static final int MyImageView_textPaddingTop=2;
        public static final int MyImageView_textSize=5;
    }
    public static final class xml {
        public static final int preferences=2130968576;
    }
}
