package com.photoselector;

public final class R {

	public static final class id {

		public static final int btn_back_app;

		public static final int btn_right_lh;

		public static final int bv_back_lh;

		public static final int cb_photo_lpsi;

		public static final int gv_photos_ar;

		public static final int iv_album_la;

		public static final int iv_content_vpp;

		public static final int iv_index_la;

		public static final int iv_photo_lpsi;

		public static final int layout_album_ar;

		public static final int layout_top_app;

		public static final int lv_ablum_ar;

		public static final int pb_loading_vpp;

		public static final int preview_select_original = 2131756652;

		public static final int preview_view = 2131755667;

		public static final int progressBar = 2131755812;

		public static final int progressBar1 = 2131755746;

		public static final int progressBar_h5img = 2131755960;

		public static final int progress_bar = 2131755861;

		public static final int progress_text_item = 2131755838;

		public static final int progress_view = 2131756373;

		public static final int progressbar_chat_item_file = 2131756098;

		public static final int pull_icon = 2131755752;

		public static final int pure_divider = 2131756181;

		public static final int quit = 2131755030;

		public static final int quitButton = 2131756082;

		public static final int read_status_view = 2131756739;

		public static final int read_view = 2131756140;

		public static final int reader_app_content_ll = 2131756704;

		public static final int reader_app_item_content_tv = 2131756715;

		public static final int reader_app_item_date_tv = 2131756714;

		public static final int reader_app_item_photo_iv = 2131756706;

		public static final int reader_app_item_title_tv = 2131756713;

		public static final int reader_pager = 2131756142;

		public static final int recent_file = 2131755806;

		public static final int reciver_div = 2131755631;

		public static final int reciver_tv = 2131755634;

		public static final int refresh_view = 2131755756;

		public static final int refreshing_icon = 2131755753;

		public static final int region_list_layout = 2131756187;

		public static final int relat_brower = 2131755849;

		public static final int relativeLayout_btn = 2131756596;

		public static final int relativeLayout_newsLayout = 2131756588;

		public static final int reminder_endtime_title = 2131756325;

		public static final int reminder_starttime_title = 2131756315;

		public static final int reminder_title_et = 2131756311;

		public static final int reset_info = 2131755862;

		public static final int restart_preview = 2131755031;

		public static final int result_layout = 2131756190;

		public static final int return_scan_result = 2131755032;

		public static final int reveal = 2131755142;

		public static final int right = 2131755053;

		public static final int right_btn = 2131755995;

		public static final int right_icon = 2131756625;

		public static final int right_side = 2131756620;

		public static final int rl_address = 2131756222;

		public static final int rl_dept = 2131755743;

		public static final int rl_download = 2131756289;

		public static final int rl_exit_login = 2131756292;

		public static final int rl_file_helper = 2131756275;

		public static final int rl_home_adervt = 2131756631;

		public static final int rl_modify_pwd = 2131756282;

		public static final int rl_set = 2131756278;

		public static final int rl_position = 2131756211;

		public static final int safe_webview = 2131755757;

		public static final int save_to_cloud = 2131756255;

		public static final int scrollView1 = 2131756274;

		public static final int scroll_view = 2131755642;

		public static final int sd_file = 2131755818;

		public static final int sd_forward = 2131755825;

		public static final int sd_layout_button = 2131755824;

		public static final int sd_listview = 2131755823;

		public static final int searchListView = 2131756191;

		public static final int search_button = 2131755185;

		public static final int search_button_lv = 2131756173;

		public static final int search_layout = 2131755808;

		public static final int searchview = 2131756176;

		public static final int select = 2131755683;

		public static final int select1 = 2131755686;

		public static final int select2 = 2131755689;

		public static final int select_bg_view = 2131755748;

		public static final int select_endtime_view = 2131756327;

		public static final int select_starttime_view = 2131756317;

		public static final int select_text = 2131756654;

		public static final int self_icon_header = 2131755877;

		public static final int sendButton = 2131756154;

		public static final int sendProgress = 2131756124;

		public static final int send_btn = 2131756370;

		public static final int send_button = 2131756021;

		public static final int send_header = 2131755839;

		public static final int send_msg_button = 2131756226;

		public static final int send_orignal_image_ll = 2131756367;

		public static final int service_chatlist_listview = 2131756747;

		public static final int service_code_item_img = 2131756753;

		public static final int service_code_item_introduce = 2131756756;

		public static final int service_code_item_layout_down = 2131756755;

		public static final int service_code_item_layout_up = 2131756752;

		public static final int service_code_item_text = 2131756754;

		public static final int service_group_listview = 2131756759;

		public static final int service_item_time_tv = 2131756699;

		public static final int service_listview = 2131756751;

		public static final int setting_chat_record = 2131755718;

		public static final int setting_clear_cache = 2131755720;

		public static final int setting_refresh_contact = 2131755721;

		public static final int share_button = 2131756772;

		public static final int share_content_img = 2131755546;

		public static final int share_content_title = 2131755547;

		public static final int share_gridview = 2131756763;

		public static final int share_icon = 2131756761;

		public static final int share_img = 2131756771;

		public static final int share_imgs = 2131755543;

		public static final int share_moment_et = 2131755542;

		public static final int share_moment_gridView = 2131755544;

		public static final int share_moment_gv_item_iv = 2131756764;

		public static final int share_moment_loading = 2131755551;

		public static final int share_moment_main = 2131755540;

		public static final int share_moment_pop_ad_select = 2131756766;

		public static final int share_moment_pop_ad_textview = 2131756765;

		public static final int share_moment_range_ = 2131756767;

		public static final int share_moment_range_listview = 2131756768;

		public static final int share_moment_range_text = 2131755550;

		public static final int share_moment_rangelistview = 2131756769;

		public static final int share_moment_tb_setting_isAnonymous = 2131755548;

		public static final int share_moment_url = 2131755545;

		public static final int share_moment_whocansee = 2131755549;

		public static final int share_text = 2131756770;

		public static final int share_title = 2131756762;

		public static final int shoot_text = 2131755701;

		public static final int single_img = 2131756853;

		public static final int small_btn = 2131755968;

		public static final int smallicon = 2131755993;

		public static final int sms_button = 2131756207;

		public static final int soundingvoice_notic = 2131755855;

		public static final int sp_image = 2131756324;

		public static final int ssssssssssss = 2131756303;

		public static final int st_image = 2131756314;

		public static final int start_date_view = 2131756313;

		public static final int startdayView = 2131756320;

		public static final int starthoursView = 2131756321;

		public static final int startminsView = 2131756322;

		public static final int startmounthView = 2131756319;

		public static final int starttime_text = 2131756738;

		public static final int starttime_tv = 2131756316;

		public static final int startyearView = 2131756318;

		public static final int state_iv = 2131755755;

		public static final int state_tv = 2131755754;

		public static final int status_bar_latest_event_content = 2131755994;

		public static final int sure = 2131755725;

		public static final int surfaceview = 2131756607;

		public static final int tab_layout = 2131756234;

		public static final int tag_transition_group = 2131755041;

		public static final int tb_setting_audio_incall = 2131755713;

		public static final int tb_setting_boot = 2131756346;

		public static final int tb_setting_phone_music = 2131756348;

		public static final int tb_setting_phone_shake = 2131756349;

		public static final int tb_setting_show_ico = 2131756347;

		public static final int tb_setting_sync_msg = 2131755719;

		public static final int tel_layout = 2131756820;

		public static final int text = 2131755042;

		public static final int text1 = 2131755704;

		public static final int text2 = 2131755043;

		public static final int text3 = 2131755711;

		public static final int textView = 2131756257;

		public static final int textView1 = 2131755863;

		public static final int textView2 = 2131756281;

		public static final int textView3 = 2131756285;

		public static final int textView_getpwd = 2131756595;

		public static final int textView_im_chatinfo_more = 2131756129;

		public static final int textView_newsContent = 2131756417;

		public static final int textView_newsName = 2131756590;

		public static final int textView_newsTime = 2131756416;

		public static final int textView_newsTitle = 2131756415;

		public static final int text_list_item = 2131756837;

		public static final int text_part = 2131756051;

		public static final int time = 2131756621;

		public static final int time_item = 2131755836;

		public static final int time_text = 2131756729;

		public static final int title = 2131755044;

		public static final int title_bar = 2131755875;

		public static final int title_item = 2131755833;

		public static final int title_layout = 2131755853;

		public static final int title_ll_in_image = 2131756707;

		public static final int title_text = 2131756728;

		public static final int title_textview_in_image = 2131756708;

		public static final int title_tv = 2131756131;

		public static final int titletv = 2131756167;

		public static final int topSlot = 2131756705;

		public static final int top_call_button = 2131755799;

		public static final int top_status_view = 2131756072;

		public static final int top_tip_tv = 2131755802;

		public static final int top_title_tv = 2131755801;

		public static final int tvAttachmentDesc = 2131756095;

		public static final int tvAttachmentProgress = 2131756096;

		public static final int tvAttachmentSize = 2131756097;

		public static final int tvBroadcastName = 2131755760;

		public static final int tvChatContent = 2131756106;

		public static final int tvChatDate = 2131756083;

		public static final int tvChatNotice = 2131756120;

		public static final int tvChatRevoke = 2131756084;

		public static final int tvChatTime = 2131755727;

		public static final int tvContent = 2131755731;

		public static final int tvGroupName = 2131756760;

		public static final int tvImageProgress = 2131756127;

		public static final int tvLastContent = 2131755761;

		public static final int tvMsgUnread = 2131756749;

		public static final int tvNewbroadcast = 2131756352;

		public static final int tvSendName = 2131755729;

		public static final int tvSendTime = 2131755763;

		public static final int tvServiceName = 2131756750;

		public static final int tvSource = 2131755762;

		public static final int tvSubject = 2131755730;

		public static final int tvUnReadNum = 2131756236;

		public static final int tvUpgradeVersion = 2131755211;

		public static final int tvUpgrader = 2131756355;

		public static final int tvUpgraderIcon = 2131755209;

		public static final int tvUserName = 2131756090;

		public static final int tvVoiceSize = 2131755665;

		public static final int tv_about = 2131756354;

		public static final int tv_addresslabel = 2131756223;

		public static final int tv_album_ar;

		public static final int tv_broadcastcontent = 2131755662;

		public static final int tv_broadcasttitle = 2131755661;

		public static final int tv_camera_vc;

		public static final int tv_cancel = 2131755698;

		public static final int tv_city = 2131756343;

		public static final int tv_close = 2131755859;

		public static final int tv_close_right = 2131755852;

		public static final int tv_codelabel = 2131756815;

		public static final int tv_common = 2131756353;

		public static final int tv_contact_address = 2131756224;

		public static final int tv_contact_code = 2131756198;

		public static final int tv_contact_dept = 2131756215;

		public static final int tv_contact_email = 2131756210;

		public static final int tv_contact_fax = 2131756218;

		public static final int tv_contact_job_duties = 2131756221;

		public static final int tv_contact_name = 2131755737;

		public static final int tv_contact_phone = 2131756205;

		public static final int tv_contact_position = 2131756213;

		public static final int tv_contact_tel = 2131756201;

		public static final int tv_count_la;

		public static final int tv_country = 2131756340;

		public static final int tv_delete = 2131755816;

		public static final int tv_delete_all = 2131756268;

		public static final int tv_dept_count = 2131756239;

		public static final int tv_dept_name = 2131755659;

		public static final int tv_deptlabel = 2131756214;

		public static final int tv_depttel = 2131756247;

		public static final int tv_download = 2131755814;

		public static final int tv_emaillabel = 2131756209;

		public static final int tv_emeg_tel = 2131756833;

		public static final int tv_emegtellabel = 2131756217;

		public static final int tv_exit_lgoin = 2131756293;

		public static final int tv_file_helper = 2131756277;

		public static final int tv_forwarding = 2131755815;

		public static final int tv_from = 2131756065;

		public static final int tv_full_dept_name = 2131756053;

		public static final int tv_home_tel = 2131756832;

		public static final int tv_hometellabel = 2131756831;

		public static final int tv_job_duties = 2131756220;

		public static final int tv_lastChatContent = 2131756165;

		public static final int tv_line_apu = 2131755458;

		public static final int tv_line_ar = 2131755471;

		public static final int tv_message = 2131755615;

		public static final int tv_modify_pwd = 2131756284;

		public static final int tv_morereply = 2131755645;

		public static final int tv_name = 2131756062;

		public static final int tv_name_la;

		public static final int tv_nick = 2131756812;

		public static final int tv_oneself_setup = 2131756280;

		public static final int tv_percent_app;

		public static final int tv_phonelabel = 2131756204;

		public static final int tv_post = 2131756829;

		public static final int tv_postlabel = 2131756212;

		public static final int tv_preview_ar;

		public static final int tv_rank = 2131756184;

		public static final int tv_recepirt_number = 2131756043;

		public static final int tv_region = 2131756345;

		public static final int tv_rp_status = 2131756112;

		public static final int tv_rp_type = 2131756113;

		public static final int tv_select_all = 2131756269;

		public static final int tv_send = 2131755700;

		public static final int tv_sender = 2131755638;

		public static final int tv_sendtime = 2131755640;

		public static final int tv_sexlabel = 2131756818;

		public static final int tv_sign = 2131755275;

		public static final int tv_sign_no = 2131756814;

		public static final int tv_size = 2131756063;

		public static final int tv_state = 2131756341;

		public static final int tv_tellabel = 2131756200;

		public static final int tv_time = 2131756064;

		public static final int tv_title = 2131755639;

		public static final int tv_title_lh;

		public static final int tv_title_vb = 2131755463;

		public static final int tv_user_code = 2131756816;

		public static final int tv_user_dept = 2131756827;

		public static final int tv_user_email = 2131756825;

		public static final int tv_user_name = 2131756145;

		public static final int tv_user_phone = 2131756823;

		public static final int tv_user_pos = 2131756826;

		public static final int tv_user_remark = 2131756052;

		public static final int tv_user_reply = 2131755656;

		public static final int tv_user_sex = 2131756819;

		public static final int tv_user_sign = 2131756146;

		public static final int tv_user_tel = 2131756821;

		public static final int tv_usercode = 2131756813;

		public static final int tv_voicetime = 2131756160;

		public static final int tv_work = 2131756186;

		public static final int tvchatdate = 2131755630;

		public static final int tvreplycount = 2131755633;

		public static final int type_text = 2131756735;

		public static final int unread__new_tv = 2131756300;

		public static final int unread__small_tv = 2131756299;

		public static final int unread__small_tv_my = 2131756304;

		public static final int unread__small_tv_work = 2131756302;

		public static final int unread__small_tv_workNotic = 2131756357;

		public static final int unread_big_tv = 2131756297;

		public static final int unread_tv = 2131755649;

		public static final int update_image = 2131755210;

		public static final int update_layout = 2131755207;

		public static final int update_name = 2131755208;

		public static final int update_time_code = 2131755206;

		public static final int update_time_layout = 2131755204;

		public static final int update_time_name = 2131755205;

		public static final int upgrade_btn = 2131756791;

		public static final int upgrade_msg_text = 2131756793;

		public static final int upload_image_item = 2131755837;

		public static final int use_btn = 2131756310;

		public static final int user_edit_sign_lable_layout = 2131756828;

		public static final int user_grid_view = 2131755643;

		public static final int user_icon = 2131756601;

		public static final int user_icon_bg = 2131756609;

		public static final int user_icon_div = 2131755654;

		public static final int user_image = 2131756336;

		public static final int user_layout = 2131756087;

		public static final int user_logo_edit_div = 2131756810;

		public static final int user_logo_iv = 2131755647;

		public static final int user_name_tv = 2131755650;

		public static final int user_phone_edit_layout = 2131756822;

		public static final int user_sex_select_layout = 2131756817;

		public static final int user_view = 2131756608;

		public static final int v_dot1 = 2131756586;

		public static final int version_layout = 2131755199;

		public static final int version_name = 2131755200;

		public static final int version_text = 2131756790;

		public static final int videoPreview = 2131756155;

		public static final int video_back_view = 2131755702;

		public static final int video_layout = 2131755710;

		public static final int viewGroup = 2131756852;

		public static final int viewPager_h5 = 2131755961;

		public static final int viewPager_wanDaNews = 2131756589;

		public static final int view_history_message = 2131756757;

		public static final int view_line = 2131756587;

		public static final int view_pager = 2131756632;

		public static final int viewfinder_view = 2131755668;

		public static final int viewpager = 2131756172;

		public static final int voiceLayout = 2131756118;

		public static final int voice_btn = 2131756035;

		public static final int voice_layout = 2131755663;

		public static final int voice_long_tv = 2131756722;

		public static final int voice_short_tv = 2131756721;

		public static final int vp_base_app;

		public static final int water_marker = 2131756848;

		public static final int water_marker_list = 2131756847;

		public static final int websit_code = 2131755203;

		public static final int websit_name = 2131755202;

		public static final int website_layout = 2131755201;

		public static final int welcome_bg_rl = 2131756849;

		public static final int work_id_view = 2131755844;

		public static final int wvNews = 2131756697;

		public static final int yhby_view = 2131756039;

		public static final int zoomview = 2131756372;

		static {
			vp_base_app = 2131755455;

			tv_title_lh = 2131755464;

			tv_percent_app = 2131755459;

			tv_preview_ar = 2131755472;

			tv_count_la = 2131756476;

			tv_name_la = 2131756475;

			tv_album_ar = 2131755470;

			layout_top_app = 2131755456;

			bv_back_lh = 2131755461;

			btn_back_app = 2131755457;

			btn_right_lh = 2131755465;

			gv_photos_ar = 2131755467;

			layout_album_ar = 2131755468;

			lv_ablum_ar = 2131755469;

			iv_album_la = 2131756474;

			iv_index_la = 2131756477;

			tv_camera_vc = 2131756834;

			pb_loading_vpp = 2131756840;

			iv_content_vpp = 2131756841;

			iv_photo_lpsi = 2131756574;

			cb_photo_lpsi = 2131756575;
		}
	}

	public static final class drawable {

		public static final int about = 2130837587;

		public static final int about_icon = 2130837589;

		public static final int add_contact_no = 2130837590;

		public static final int add_contacted = 2130837591;

		public static final int add_favorite_ico = 2130837592;

		public static final int add_schedule_icon = 2130837594;

		public static final int album_bg = 2130837595;

		public static final int albums_bg = 2130837596;

		public static final int albums_icon_bg = 2130837597;

		public static final int alert_dialog_bg = 2130837598;

		public static final int anq = 2130837601;

		public static final int app_panel_bg = 2130837603;

		public static final int arrow_1 = 2130837605;

		public static final int arrow_2 = 2130837606;

		public static final int arrow_down = 2130837607;

		public static final int arrow_up = 2130837608;

		public static final int attachment = 2130837609;

		public static final int attachment_icon = 2130837610;

		public static final int attachment_ok = 2130837611;

		public static final int background = 2130837618;

		public static final int background_login = 2130837619;

		public static final int background_login_div_bg = 2130837620;

		public static final int bg_album_border = 2130837624;

		public static final int bg_back_arrow_white_selector = 2130837625;

		public static final int bg_dark = 2130837628;

		public static final int bg_dark_selector = 2130837629;

		public static final int bg_dark_translucent = 2130837630;

		public static final int bg_dialog = 2130837631;

		public static final int bg_grey_dark = 2130837632;

		public static final int bg_movie_add_shoot = 2130837633;

		public static final int bg_redpacket_got = 2130837634;

		public static final int bg_redpacket_normal = 2130837635;

		public static final int bg_redpacket_pressed = 2130837636;

		public static final int bg_rp_left_read = 2130837637;

		public static final int bg_rp_left_unread = 2130837638;

		public static final int bg_rp_right_read = 2130837639;

		public static final int bg_rp_right_unread = 2130837640;

		public static final int bg_title = 2130837644;

		public static final int bg_title_normal = 2130837645;

		public static final int bg_title_pressed = 2130837646;

		public static final int big_unread = 2130837651;

		public static final int biz_news_newspage_share_icon = 2130837653;

		public static final int black_bg_item_pressed = 2130837654;

		public static final int blue_btn_selector = 2130837656;

		public static final int blue_button_normal = 2130837657;

		public static final int blue_button_pressed = 2130837658;
	}
}
