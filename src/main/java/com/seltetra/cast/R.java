package com.seltetra.cast;

public final class R {
    public static final class array {

        public static final int permissions = 2130903075;
    }

    public static final class attr {

        public static final int indicatorColor = 2130968813;

        public static final int indicatorName = 2130968814;

        public static final int maxHeight = 2130968861;

        public static final int maxWidth = 2130968862;

        public static final int minHeight = 2130968915;

        public static final int minWidth = 2130968916;
    }

    public static final class color {
        public static final int cast_accent = 2131099714;
        public static final int cast_colorPrimary = 2131099715;
        public static final int cast_gray_ee = 2131099722;
        public static final int cast_gray_line = 2131099723;
        public static final int cast_textPrimary = 2131099730;

        public static final int transparent_color = 2131099928;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 2131165263;

        public static final int activity_vertical_margin = 2131165264;

        public static final int cast_margin_left = 2131165315;
        public static final int cast_player_banner_height = 2131165320;
        public static final int cast_player_button_size = 2131165321;
        public static final int cast_radius_corner = 2131165322;
        public static final int fab_margin = 2131165404;
    }

    public static final class drawable {
        public static final int back_tb = 2131230823;

        public static final int cast_anim_device_connecting = 2131230929;
        public static final int cast_bg_avater = 2131230930;
        public static final int cast_bg_cover = 2131230931;
        public static final int cast_bg_wifi_spinner = 2131230932;
        public static final int cast_bottom_l_text_color = 2131230933;
        public static final int cast_bottom_r_text_color = 2131230934;
        public static final int cast_button_ap = 2131230935;
        public static final int cast_button_connecting01 = 2131230936;
        public static final int cast_button_connecting02 = 2131230937;
        public static final int cast_button_connecting03 = 2131230938;
        public static final int cast_button_wifi = 2131230939;
        public static final int cast_cursor_color = 2131230940;
        public static final int cast_dialog_header_bg = 2131230941;
        public static final int cast_ic_back = 2131230946;
        public static final int cast_ic_device_set = 2131230947;
        public static final int cast_ic_device_setting = 2131230948;
        public static final int cast_ic_dongle = 2131230949;
        public static final int cast_ic_dongle_s = 2131230950;
        public static final int cast_ic_dvb = 2131230951;
        public static final int cast_ic_dvb_s = 2131230952;
        public static final int cast_ic_eye_closed = 2131230962;
        public static final int cast_ic_eye_open = 2131230963;
        public static final int cast_ic_more = 2131230976;
        public static final int cast_ic_rename = 2131230995;
        public static final int cast_ic_rm_play = 2131230996;
        public static final int cast_ic_rm_play_s = 2131230997;
        public static final int cast_ic_rm_to_pause = 2131230998;
        public static final int cast_ic_rm_to_pause_s = 2131230999;
        public static final int cast_ic_rm_vless = 2131231000;
        public static final int cast_ic_rm_vless_s = 2131231001;
        public static final int cast_ic_rm_vmore = 2131231002;
        public static final int cast_ic_rm_vmore_s = 2131231003;
        public static final int cast_ic_step_4g = 2131231004;
        public static final int cast_ic_step_n4g = 2131231005;
        public static final int cast_ic_step_wifi = 2131231006;
        public static final int cast_ic_to_right = 2131231009;
        public static final int cast_illustration = 2131231010;
        public static final int cast_selector_bottom_btn = 2131231014;
        public static final int cast_selector_cast_ic_device_dongle = 2131231015;
        public static final int cast_selector_cast_ic_device_dvb = 2131231016;
        public static final int cast_selector_cast_ic_rm_play = 2131231017;
        public static final int cast_selector_cast_ic_rm_to_pause = 2131231018;
        public static final int cast_selector_cast_ic_rm_vless = 2131231019;
        public static final int cast_selector_cast_ic_rm_vmore = 2131231020;
        public static final int cast_selector_exit_btn = 2131231021;
        public static final int cast_selector_next_step = 2131231022;
        public static final int cast_selector_no_btn = 2131231023;
        public static final int cast_selector_password = 2131231024;
        public static final int cast_shape_backgroud = 2131231025;
        public static final int cast_shape_backgroud_blue = 2131231026;
        public static final int cast_shape_rect_white = 2131231027;
        public static final int cast_thumb_player = 2131231029;
        public static final int cast_video_seek_bar_bg = 2131231030;
        public static final int cast_wifi_edit_line = 2131231031;
    }

    public static final class id {
        public static final int bottom_progressbar = 2131361904;
        public static final int bottom_seekbar = 2131361905;
        public static final int bottom_time = 2131361906;
        public static final int bottom_time_current = 2131361907;
        public static final int btn_0 = 2131361919;
        public static final int btn_1 = 2131361920;
        public static final int btn_3 = 2131361922;
        public static final int btn_4g = 2131361924;
        public static final int btn_change_device = 2131361925;
        public static final int btn_cancel = 2131361927;
        public static final int btn_more = 2131361931;
        public static final int btn_ok = 2131361934;
        public static final int btn_pause = 2131361935;
        public static final int btn_play = 2131361936;
        public static final int btn_refresh = 2131361939;
        public static final int btn_wifi = 2131361943;
        public static final int cast_tag_id = 2131361988;
        public static final int cast_wifi_spinner = 2131361989;
        public static final int content_rv = 2131362035;
        public static final int device_connect_ssid_tv = 2131362123;
        public static final int et_4g_ssid_edt = 2131362172;
        public static final int exit_play_btn = 2131362175;
        public static final int frame_bottom_banner = 2131362224;
        public static final int fragment1 = 2131362222;
        public static final int iv_change_name = 2131362280;
        public static final int iv_change_wifi = 2131362281;
        public static final int iv_device = 2131362282;
        public static final int iv_see_psw = 2131362284;
        public static final int iv_video_cover = 2131362287;
        public static final int layout_1 = 2131362310;
        public static final int layout_2 = 2131362311;
        public static final int layout_4g_ssid = 2131362312;
        public static final int layout_bottom_media = 2131362313;
        public static final int layout_device_controll = 2131362319;
        public static final int layout_dialog_title = 2131362322;
        public static final int layout_play_progress = 2131362329;
        public static final int layout_refresh = 2131362331;
        public static final int layout_wifi_ssid = 2131362335;
        public static final int listview = 2131362349;
        public static final int media_author = 2131362376;
        public static final int media_name = 2131362378;
        public static final int media_route_menu_item = 2131362380;
        public static final int mediainfo_ll = 2131362383;
        public static final int name_tv = 2131362449;
        public static final int password_edt = 2131362517;
        public static final int pb_load = 2131362533;
        public static final int ready_connect_ssid_tv = 2131362585;
        public static final int textView32 = 2131362784;
        public static final int tip_iv = 2131362796;
        public static final int tip_tv = 2131362797;
        public static final int tv_attention = 2131362832;
        public static final int tv_change_wifi = 2131362833;
        public static final int tv_conflict = 2131362835;
        public static final int tv_device = 2131362836;
        public static final int tv_device_name = 2131362839;
        public static final int tv_label_psw = 2131362837;
        public static final int tv_label_wifi = 2131362838;
        public static final int tv_mode_4g = 2131362840;
        public static final int tv_msg = 2131362841;
        public static final int tv_name_edt = 2131362842;
        public static final int tv_state = 2131362844;
        public static final int tv_video_name = 2131362851;
        public static final int tvcast_btn = 2131362854;
        public static final int wlan_edt = 2131362903;
    }

    public static final class layout {
        public static final int cast_spinner_item = 2131558490;

        public static final int dialog_alert = 2131558537;
        public static final int dialog_cast_loading = 2131558538;
        public static final int dialog_device_change_name = 2131558540;
        public static final int dialog_device_change_wifi = 2131558541;
        public static final int dialog_device_info = 2131558543;
        public static final int dialog_device_wifi_editor = 2131558544;
        public static final int dialog_guide_go_to_wlan = 2131558546;
        public static final int dialog_mode_select = 2131558551;
        public static final int dialog_select_cast_device = 2131558554;
        public static final int dialog_turn_on_hotspot = 2131558557;
        public static final int dialog_wifi_list = 2131558560;

        public static final int fragment_bottom_view = 2131558572;
        public static final int fragment_remote_controller = 2131558586;
        public static final int item_cast_textview = 2131558612;
        public static final int item_tip_cast = 2131558629;
        public static final int layout_bottombtns = 2131558633;

        public static final int layout_cast_button = 2131558634;
        public static final int layout_cast_media_bar = 2131558635;

        public static final int layout_dialog_title = 2131558636;
    }

    public static final class menu {
        public static final int cast_button = 2131623937;
    }

    public static final class string {
        public static final int app_name = 2131886373;

        public static final int cast_action_settings = 2131886473;
        public static final int cast_btn_cast = 2131886475;
        public static final int cast_cancel = 2131886476;
        public static final int cast_cancel2 = 2131886477;
        public static final int cast_cast_to = 2131886478;
        public static final int cast_change_device = 2131886481;
        public static final int cast_change_wifi = 2131886482;
        public static final int cast_connect = 2131886485;
        public static final int cast_connect2 = 2131886486;
        public static final int cast_controller = 2131886488;
        public static final int cast_device = 2131886489;
        public static final int cast_device_not_receive_wifi_config = 2131886490;
        public static final int cast_disconnect2 = 2131886492;
        public static final int cast_disconnect_fail = 2131886493;
        public static final int cast_error_msg_device_search_fail = 2131886494;
        public static final int cast_go_wlan = 2131886505;
        public static final int cast_hotspot = 2131886506;
        public static final int cast_hotspot2 = 2131886507;
        public static final int cast_label_conflict = 2131886511;
        public static final int cast_label_controller_play_empty = 2131886512;
        public static final int cast_label_controller_play_fail = 2131886513;
        public static final int cast_label_controller_timeout = 2131886514;
        public static final int cast_label_device_searching = 2131886515;
        public static final int cast_label_go_to_wifi = 2131886516;
        public static final int cast_label_hotspot_connected = 2131886517;
        public static final int cast_label_hotspot_connecting = 2131886518;
        public static final int cast_label_hotspot_enable = 2131886519;
        public static final int cast_label_input_name_limit = 2131886520;
        public static final int cast_label_media_changed = 2131886521;
        public static final int cast_label_no_device_tip = 2131886522;
        public static final int cast_label_support_fg = 2131886523;
        public static final int cast_label_turn_on_hotspot = 2131886524;
        public static final int cast_label_wifi_connected = 2131886525;
        public static final int cast_label_wifi_connecting = 2131886526;
        public static final int cast_label_wifi_connection_weak = 2131886527;
        public static final int cast_label_wifi_list_empty = 2131886528;
        public static final int cast_label_wifi_psw_wrong = 2131886529;
        public static final int cast_later = 2131886530;
        public static final int cast_loading = 2131886531;
        public static final int cast_lte_hotspot = 2131886532;
        public static final int cast_name_your_device = 2131886534;
        public static final int cast_next = 2131886535;
        public static final int cast_notice = 2131886536;
        public static final int cast_ok = 2131886550;
        public static final int cast_pair_u_device = 2131886551;
        public static final int cast_psw = 2131886555;
        public static final int cast_really_disconnect = 2131886556;
        public static final int cast_refresh = 2131886557;
        public static final int cast_rename = 2131886558;
        public static final int cast_rename_fail = 2131886559;
        public static final int cast_rename_success = 2131886560;
        public static final int cast_retry = 2131886561;
        public static final int cast_select_device_title = 2131886566;
        public static final int cast_set_4g_wifi = 2131886567;
        public static final int cast_set_connection = 2131886568;
        public static final int cast_set_home_wifi = 2131886569;
        public static final int cast_setwifi_limit = 2131886570;
        public static final int cast_ssid_invail = 2131886573;
        public static final int cast_start_to_connect = 2131886574;
        public static final int cast_start_to_search = 2131886575;
        public static final int cast_stop_playing = 2131886578;
        public static final int cast_video_playing = 2131886587;
        public static final int cast_wifi = 2131886588;
        public static final int cast_wifi_invaild = 2131886589;
        public static final int cast_wifi_m = 2131886590;
        public static final int cast_wifi_mode = 2131886591;
        public static final int cast_wifi_psw_wrong = 2131886592;
        public static final int cast_wifi_rounter_reject = 2131886593;
        public static final int cast_wifi_ssid_not_found = 2131886594;
        public static final int cast_wlan = 2131886595;

        public static final int error_msg_device_connect_fail = 2131886797;
        public static final int error_msg_device_connect_fail_4g = 2131886798;

        public static final int permission_access_coarse_location_hint = 2131887136;

        public static final int permission_access_fine_location_hint = 2131887137;

        public static final int permission_call_phone_hint = 2131887138;

        public static final int permission_camera_hint = 2131887139;

        public static final int permission_get_accounts_hint = 2131887140;

        public static final int permission_read_external_hint = 2131887141;

        public static final int permission_read_phone_hint = 2131887142;

        public static final int permission_white_external_hint = 2131887144;
    }

    public static final class style {
        public static final int AVLoadingIndicatorView = 2131951616;
        public static final int AVLoadingIndicatorView_Large = 2131951617;
        public static final int AVLoadingIndicatorView_Small = 2131951618;
        public static final int AppCompatDialog = 2131951628;
        public static final int Cast_SetWifiEditText = 2131951812;
    }

    public static final class styleable {
        public static final int[] AVLoadingIndicatorView = {R.attr.indicatorColor, R.attr.indicatorName, R.attr.maxHeight, R.attr.maxWidth, R.attr.minHeight, R.attr.minWidth};
        public static final int AVLoadingIndicatorView_indicatorColor = 0;

        public static final int AVLoadingIndicatorView_indicatorName = 1;

        public static final int AVLoadingIndicatorView_maxHeight = 2;

        public static final int AVLoadingIndicatorView_maxWidth = 3;

        public static final int AVLoadingIndicatorView_minHeight = 4;

        public static final int AVLoadingIndicatorView_minWidth = 5;
    }
}
