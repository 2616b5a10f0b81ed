package kr.ixtevio.lib.zoneplayer;

public final class R {
    public static final class attr {
        //======================================
        // custom attributes
        public static final int video_player_overlay = 0x7f010000;
        // custom attributes : BaseSeekBar
        public static final int repeat_cursor = 0x7f010001;
        public static final int max_cursor = 0x7f010002;
        public static final int bookmark_cursor = 0x7f010003;
        public static final int height_gap = 0x7f010004;
        
    }
    
    public static final class color {
    	public static final int black = 0x7f050000;
    	public static final int white = 0x7f050001;
    	public static final int gray = 0x7f050002;
    	public static final int orange = 0x7f050003;
    	public static final int darkorange = 0x7f050004;
    	public static final int darkerorange = 0x7f050005;
    	
    	public static final int darkgrey = 0x7f050006;
    	public static final int dark_grey = 0x7f050007;
    	public static final int background_common = 0x7f050008;
    	public static final int background_remote = 0x7f050009;
    	public static final int font_default = 0x7f05000a;
    	public static final int font_light = 0x7f05000b;
    	
    	public static final int transparent_gray = 0x7f05000c;
    	public static final int transparent = 0x7f05000d;
    	public static final int half_transparent = 0x7f05000e;
    	public static final int overlay_transparent = 0x7f05000f;
    	public static final int overlay_text = 0x7f050010;
    	public static final int time_text = 0x7f050011;
    	public static final int seekbar_progress = 0x7f050012;
    	public static final int list_title = 0x7f050017;
    }
    
    public static final class drawable {
    	public static final int ic_launcher = 0x7f020025;

    	public static final int bookmark_star = 0x7f020002;
    	
    	public static final int replay_area_mark = 0x7f020037;
    	public static final int max_mark = 0x7f02002e;
    	
    	public static final int selector_seekbar_thumb = 0x7f020045;
    	public static final int shape_holo_bg = 0x7f02004a;
    	public static final int shape_rate_bg = 0x7f02004c;
    	public static final int ic_show = 0x7f02002b;
    	public static final int po_seekbar = 0x7f020036;
    	public static final int selector_bookmark_main = 0x7f02003a;
    	public static final int selector_bookmark_add = 0x7f020038;
    	public static final int selector_bookmark_list = 0x7f020039;
    	
    	public static final int selector_detail_btn = 0x7f02003c;
    	public static final int selector_help = 0x7f02003f;
    	public static final int selector_finish = 0x7f02003e;
    	public static final int selector_size = 0x7f020046;
    	public static final int selector_rate_up = 0x7f020044;
    	public static final int selector_rate_down = 0x7f020043;
    	public static final int selector_list_play = 0x7f020041;
    	public static final int selector_list_cancel = 0x7f020040;
    	public static final int selector_discard = 0x7f02003d;

    	public static final int ic_play = 0x7f020029;
    	
    	public static final int bar_handle_active = 0x7f020000;
    	public static final int bar_handle_normal = 0x7f020001;
    	public static final int btn_areareplay = 0x7f020003;
    	public static final int btn_areareplay_active = 0x7f020004;
    	public static final int btn_areareplay_active2 = 0x7f020005;
    	public static final int btn_bookmark = 0x7f020006;
    	public static final int btn_bookmark_active = 0x7f020007;
    	public static final int btn_bookmark_add = 0x7f020008;
    	public static final int btn_bookmark_add_active = 0x7f020009;
    	public static final int btn_bookmark_list = 0x7f02000a;
    	public static final int btn_bookmark_list_active = 0x7f02000b;
    	public static final int btn_bookmarklist_del = 0x7f02000c;
    	public static final int btn_close = 0x7f02000f;
    	public static final int btn_close_active = 0x7f020010;
    	public static final int btn_framesize = 0x7f020011;
    	public static final int btn_framesize_active = 0x7f020012;
    	public static final int btn_help = 0x7f020013;
    	public static final int btn_help_active = 0x7f020014;
    	public static final int btn_lock = 0x7f020015;
    	public static final int btn_pause = 0x7f020016;
    	public static final int btn_play = 0x7f020017;
    	public static final int btn_release = 0x7f020018;
    	public static final int btn_toggle_off_normal_holo_dark = 0x7f020019;
    	public static final int btn_toggle_on_normal_holo_dark = 0x7f02001a;
    	public static final int ic_action_cancel_normal = 0x7f02001c;
    	public static final int ic_action_cancel_pressed = 0x7f02001d;
    	public static final int ic_action_discard_normal = 0x7f02001e;
    	public static final int ic_action_discard_pressed = 0x7f02001f;
    	public static final int ic_action_play_normal = 0x7f020020;
    	public static final int ic_action_play_pressed = 0x7f020021;
    	public static final int ic_download = 0x7f020022;
    	public static final int ic_list_item = 0x7f020026;
    	public static final int player_mini_how = 0x7f020031;
    	public static final int playspeed_down_active = 0x7f020032;
    	public static final int playspeed_down_normal = 0x7f020033;
    	public static final int playspeed_up_active = 0x7f020034;
    	public static final int playspeed_up_normal = 0x7f020035;
    	public static final int shape_bookmark_bg = 0x7f020049;
    	public static final int shape_overlay_info = 0x7f02004b;
    	
    }

	public static final class layout {
    	public static final int zoneplayer = 0x7f03001c;
    	public static final int zonedownload = 0x7f03001a;
    	public static final int baseplayer = 0x7f030001;
    	public static final int layout_notification_progress = 0x7f030015;
    	public static final int layout_download_expandable_list_row = 0x7f030013;
    	public static final int fragment_download_progress = 0x7f030009;
    	public static final int fragment_list_button = 0x7f03000d;
    	public static final int layout_bookmark_item = 0x7f030011;
    	public static final int layout_bookmark_title = 0x7f030012;
    	public static final int layout_frame_main = 0x7f030014;
    	public static final int player_remote = 0x7f030016;
    	public static final int row_download_progress = 0x7f030017;
    	public static final int zonedownload_base = 0x7f03001b;
    	public static final int zoneplayer_base = 0x7f03001d;
    }
	
    public static final class id {
    	public static final int zonePlayerView = 0x7f090014;
    	public static final int progress_overlay = 0x7f090023;
    	public static final int bookmark_overlay = 0x7f09001d;
    	
    	public static final int player_surface_frame = 0x7f090088;
    	public static final int player_surface = 0x7f090089;
    	public static final int subtitles_surface = 0x7f09008a;
    	
    	public static final int frame_player = 0x7f090013;
    	public static final int player_overlay_header = 0x7f09008d;
    	public static final int layout_top = 0x7f090016;
    	public static final int layout_help = 0x7f090097;

    	public static final int player_overlay_systime = 0x7f090018;
		public static final int player_overlay_title = 0x7f09008e;
		public static final int player_overlay_info = 0x7f090022;
		public static final int player_overlay_finish = 0x7f09008f;
		public static final int player_overlay_rate = 0x7f090095;
		public static final int player_overlay_help = 0x7f090096;
		public static final int player_overlay_battery = 0x7f090017;
    	public static final int player_overlay_size = 0x7f09001b;
    	public static final int player_overlay_repeat = 0x7f090026;
    	public static final int player_overlay_time = 0x7f090028;
		public static final int player_overlay_loading = 0x7f09008c;
		public static final int player_overlay_play = 0x7f09008b;
    	public static final int player_overlay_seekbar = 0x7f090027;
    	public static final int player_overlay_length = 0x7f090029;
    	public static final int tv_title = 0x7f090019;
    	public static final int iv_close_player = 0x7f09001a;

    	public static final int rate_overlay = 0x7f090090;
    	public static final int ib_rate_up = 0x7f090091;
    	public static final int tv_rate = 0x7f09007e;
    	public static final int ib_rate_down = 0x7f090093;

        public static final int tv_title_bookmark = 0x7f09001e;
    	public static final int ib_bookmark_add = 0x7f09001f;
    	public static final int ib_bookmark_list = 0x7f090020;
    	public static final int iv_play = 0x7f090021;
        public static final int tv_bookmark_time = 0x7f090068;
    	public static final int iv_bookmark_del = 0x7f090069;
    	public static final int bookmark_overlay_button = 0x7f090094;

    	public static final int pb_load = 0x7f09001c;
    	
    	public static final int layout_overlays = 0x7f090015;
    	public static final int layout_seekbar = 0x7f090025;
    	public static final int lock_overlay_button = 0x7f090024;
    	
    	public static final int divider = 0x7f090080;
    	public static final int tv_file_info = 0x7f09007b;
    	public static final int ib_cancel = 0x7f09007a;
    	public static final int iv_icon = 0x7f09002c;
    	
    	public static final int btn_cancel_all = 0x7f090053;
    	public static final int btn_close = 0x7f090072;
    	public static final int btn_detail = 0x7f090071;
    	public static final int btn_ok = 0x7f090062;
    	public static final int btn_rate_current = 0x7f090092;
    	public static final int content_frame = 0x7f090066;
    	public static final int ib_dicard_all = 0x7f090086;
    	public static final int ib_play = 0x7f090082;
    	public static final int iv_remove = 0x7f09006d;
    	public static final int layout_download_complete = 0x7f090081;
    	public static final int layout_download_detail = 0x7f09007c;
    	public static final int layout_download_info = 0x7f090079;
    	public static final int layout_download_item_detail = 0x7f09006c;
    	public static final int layout_download_item_overview = 0x7f09006a;
    	public static final int layout_progress = 0x7f090055;
    	public static final int lv_dialog = 0x7f090061;
    	public static final int lv_download_box = 0x7f090087;
    	public static final int pb_download_item = 0x7f090073;
    	public static final int pb_progress = 0x7f09007f;
    	public static final int remote_player_surface = 0x7f090077;
    	public static final int remote_player_surface_frame = 0x7f090076;
    	public static final int remote_subtitles_surface = 0x7f090078;
    	public static final int sc_progress = 0x7f090054;
    	public static final int tv_create_time = 0x7f09006b;
    	public static final int tv_expiry_time = 0x7f09006f;
    	public static final int tv_info = 0x7f090070;
    	public static final int tv_percent = 0x7f090075;
    	public static final int tv_progress = 0x7f09007d;
    	public static final int tv_site = 0x7f09006e;
    	public static final int tv_size = 0x7f090074;
    	
    }
    
    public static final class anim {

        public static final int fade_in = 0x7f040000;
        public static final int fade_out = 0x7f040001;
    }

    public static final class dimen {
        public static final int shadow_width = 0x7f060000;
        public static final int widget_margin = 0x7f060001;
        public static final int audio_browser_item_size = 0x7f060002;
        public static final int common_gap = 0x7f060005;
        public static final int overlay_common_text = 0x7f060006;
        public static final int overlay_rectangle_radius = 0x7f060007;
        public static final int player_overlay_header_h = 0x7f060008;
        public static final int bookmark_overlay_m = 0x7f060009;
        public static final int progress_time_w = 0x7f06000a;
        public static final int progress_mark_gap = 0x7f06000b;
        public static final int bookmark_time_text = 0x7f06000c;
        public static final int rate_text = 0x7f06000d;
        public static final int rate_margin = 0x7f06000e;
        public static final int rate_current_bg_size = 0x7f06000f;
    	public static final int listdialog_width = 0x7f060003;
    	public static final int listdialog_height = 0x7f060004;
        
    }

    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int scheme_player_extand = 0x7f070002;
        public static final int scheme_player = 0x7f070001;
        public static final int scheme_player_base = 0x7f070003;
        public static final int host_player = 0x7f070004;

        public static final int dialog_title_finish_yesno = 0x7f070021;
        public static final int dialog_title_common = 0x7f070022;
        public static final int dialog_title_bookmark = 0x7f070023;
        public static final int dialog_message_network_warning = 0x7f070024;
        public static final int dialog_message_network_change = 0x7f070025;
        public static final int dialog_message_finish_yesno = 0x7f070027;
        public static final int dialog_message_continue_yesno = 0x7f070029;
        public static final int dialog_message_end_reached = 0x7f070028;
        public static final int dialog_message_error_finish = 0x7f07002a;
        public static final int dialog_message_update_yesno = 0x7f07002b;
        public static final int dialog_message_media_error = 0x7f07002c;
        public static final int dialog_message_data_info_error = 0x7f07002d;
        public static final int dialog_message_network_fail = 0x7f07002e;
        public static final int dialog_message_miracast_detect = 0x7f07002f;
        public static final int dialog_message_error_auth = 0x7f070038;
        public static final int dialog_message_error_nosc = 0x7f070039;
        public static final int dialog_message_error_ndcm = 0x7f07003a;
        public static final int dialog_message_next_chapter_yesno = 0x7f07003b;
        
        public static final int cancel = 0x7f070007;
        public static final int ok = 0x7f070006;
        public static final int host_download = 0x7f070005;
        public static final int remove = 0x7f070008;
        
        public static final int play = 0x7f070009;
        public static final int close = 0x7f07000a;
        public static final int finish = 0x7f07000b;
        public static final int update = 0x7f07000c;
        public static final int play_first = 0x7f07000d;
        public static final int play_continue = 0x7f07000e;
        public static final int replay_first = 0x7f07000f;
        public static final int title = 0x7f070010;
        public static final int please_wait = 0x7f070011;
        public static final int loading = 0x7f070012;
        public static final int locked = 0x7f070013;
        public static final int unlocked = 0x7f070014;
        public static final int surface_best_fit = 0x7f070015;
        public static final int surface_fit_horizontal = 0x7f070016;
        public static final int surface_fit_vertical = 0x7f070017;
        public static final int surface_fill = 0x7f070018;
        public static final int surface_original = 0x7f070019;
        public static final int brightness = 0x7f07001b;
        public static final int volume = 0x7f07001a;
        public static final int time_0 = 0x7f07001c;
        public static final int colon = 0x7f07001d;
        public static final int plus = 0x7f07001e;
        public static final int minus = 0x7f07001f;

        public static final int dialog_rooting_alert = 0x7f070020;
        public static final int dialog_message_download_change = 0x7f070026;
        
        public static final int dialog_message_invalid_cert_term = 0x7f070037;
        public static final int dialog_message_no_content = 0x7f070036;
        public static final int dialog_message_download_cancel = 0x7f070035;
        public static final int dialog_message_download_all = 0x7f070034;
        public static final int dialog_message_remove_item = 0x7f070033;
        public static final int dialog_message_remove_all = 0x7f070032;
        public static final int dialog_message_cancel_item = 0x7f070031;
        public static final int dialog_message_cancel_all = 0x7f070030;
        public static final int toast_message_no_bookmark = 0x7f07003c;
        public static final int toast_message_add_bookmark = 0x7f07003d;
        public static final int toast_message_already_bookmark = 0x7f07003e;
        public static final int toast_message_over_bookmark_max = 0x7f07003f;
        public static final int toast_message_delete_bookmark = 0x7f070040;
        public static final int toast_cannot_over_maxtime = 0x7f070041;
        public static final int toast_fail_auth_user = 0x7f070042;
        public static final int toast_invalid_repeat = 0x7f070043;
        public static final int toast_too_short_repeat = 0x7f070044;
        public static final int toast_ok_final_lms = 0x7f070045;
        public static final int toast_message_no_download = 0x7f070046;
        
        public static final int url_playstore = 0x7f070047;
        
        public static final int unseekable_stream = 0x7f070048;
        
        public static final int track_text = 0x7f070049;
        public static final int track_audio = 0x7f07004a;
        public static final int track_video = 0x7f07004b;
        
        public static final int invalid_location = 0x7f07004c;
        
        public static final int hardware_acceleration_error_title = 0x7f07004d;
        public static final int hardware_acceleration_error_message = 0x7f07004e;
        
    }
    
    public static final class style {
    	public static final int Theme_ZonePlayer_NoTitleBar = 0x7f080000;
        public static final int Theme_ZonePlayer_Fullscreen = 0x7f080001;
    }
    
    public static final class styleable {
        /**
     	 * SeekBar 관련 attributes
     	 */
    	public static final int[] BaseSeekBar = {
            R.attr.repeat_cursor, 
                R.attr.max_cursor, R.attr.bookmark_cursor, R.attr.height_gap
        };
    	public static final int BaseSeekBar_repeat_cursor = 0;
    	public static final int BaseSeekBar_max_cursor = 1;
    	public static final int BaseSeekBar_bookmark_cursor = 2;
    	public static final int BaseSeekBar_height_gap = 3;
    }
    
    
}
