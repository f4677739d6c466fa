package com.solmetec.apps.dj99;

public final class R {
  private R() {}

  public static final class anim {
    public static final int dialog_enter = 0x7f01001c;

    public static final int dialog_exit = 0x7f01001d;

    private anim() {}
  }

  public static final class attr {
    public static final int blurRadius = 0x7f04005f;

    public static final int borderRadius = 0x7f040060;

    public static final int metaButtonBarButtonStyle = 0x7f040256;

    public static final int metaButtonBarStyle = 0x7f040257;

    public static final int type = 0x7f04039f;

    private attr() {}
  }

  public static final class color {
    public static final int album_item_sub_title = 0x7f06001b;

    public static final int album_item_title = 0x7f06001c;

    public static final int apc_background = 0x7f06001f;

    public static final int backGray = 0x7f060020;

    public static final int black = 0x7f060025;

    public static final int black_overlay = 0x7f060026;

    public static final int colorAccent = 0x7f060034;

    public static final int colorPrimary = 0x7f060035;

    public static final int colorPrimaryDark = 0x7f060036;

    public static final int color_background = 0x7f060037;

    public static final int darkGray = 0x7f060038;

    public static final int down_finish_color = 0x7f060064;

    public static final int gapcolor = 0x7f060072;

    public static final int high_color_goden = 0x7f060073;

    public static final int lightGray = 0x7f060077;

    public static final int purple_200 = 0x7f0600d9;

    public static final int purple_500 = 0x7f0600da;

    public static final int purple_700 = 0x7f0600db;

    public static final int seg_back_color = 0x7f0600e3;

    public static final int seg_high_color = 0x7f0600e4;

    public static final int seg_high_color_2 = 0x7f0600e5;

    public static final int separator_gap = 0x7f0600e6;

    public static final int splash_back = 0x7f0600e7;

    public static final int tab_normal_color = 0x7f0600ef;

    public static final int teal_200 = 0x7f0600f0;

    public static final int teal_700 = 0x7f0600f1;

    public static final int transparent = 0x7f0600f6;

    public static final int video_high_color = 0x7f0600f7;

    public static final int white = 0x7f0600f9;

    private color() {}
  }

  public static final class dimen {
    public static final int audio_pc_btn_h = 0x7f070053;

    public static final int audio_pc_cover_h = 0x7f070054;

    public static final int audio_pc_gap_h = 0x7f070055;

    public static final int audio_play_ctrl_bottom_h = 0x7f070056;

    public static final int audio_timmer_btn_h = 0x7f070057;

    public static final int audio_timmer_btn_r = 0x7f070058;

    public static final int audio_timmer_btn_w = 0x7f070059;

    public static final int frame_margin_top = 0x7f0700bd;

    public static final int fs_desc = 0x7f0700be;

    public static final int fs_item_searchkey = 0x7f0700bf;

    public static final int fs_page_title = 0x7f0700c0;

    public static final int fs_song_subtitle = 0x7f0700c1;

    public static final int fs_song_title = 0x7f0700c2;

    public static final int fs_splash_logo = 0x7f0700c3;

    public static final int fs_tab_sel = 0x7f0700c4;

    public static final int fs_tab_unsel = 0x7f0700c5;

    public static final int gap_h = 0x7f0700c6;

    public static final int gap_main_tab_bottom = 0x7f0700c7;

    public static final int gap_main_tab_top = 0x7f0700c8;

    public static final int h_main_tab = 0x7f0700c9;

    public static final int h_main_tab_icon = 0x7f0700ca;

    public static final int h_main_tab_play = 0x7f0700cb;

    public static final int icp_margin_bottom = 0x7f0700d3;

    public static final int search_bar_h = 0x7f0701cc;

    public static final int search_edit_gap_h = 0x7f0701cd;

    public static final int tag_corner_r = 0x7f0701ce;

    public static final int tag_padding_h = 0x7f0701cf;

    public static final int tag_padding_v = 0x7f0701d0;

    public static final int v_main_tab_icon = 0x7f0701e5;

    private dimen() {}
  }

  public static final class drawable {
    public static final int audiotimmer_setting = 0x7f080055;

    public static final int background_circle = 0x7f080058;

    public static final int btn_audiotimmer_high = 0x7f080059;

    public static final int btn_common = 0x7f08005e;

    public static final int down_progress_bar = 0x7f080068;

    public static final int ic_launcher_background = 0x7f0800c0;

    public static final int play_plybar_bg = 0x7f0800e6;

    public static final int play_plybar_ready = 0x7f0800e7;

    public static final int play_plybar_red = 0x7f0800e8;

    public static final int play_seekbar = 0x7f0800e9;

    public static final int search_back = 0x7f0800ea;

    public static final int search_btn_style = 0x7f0800eb;

    public static final int search_edit_style = 0x7f0800ec;

    public static final int tv_tag_style = 0x7f0800f1;

    private drawable() {}
  }

  public static final class id {
    public static final int about_us_header = 0x7f0a000e;

    public static final int albumArt = 0x7f0a0046;

    public static final int all_rights_reserved = 0x7f0a004a;

    public static final int audio_count = 0x7f0a0051;

    public static final int audio_detil_info = 0x7f0a0052;

    public static final int audio_downing_activity_header = 0x7f0a0053;

    public static final int audio_downing_list_view = 0x7f0a0054;

    public static final int audio_item_duration = 0x7f0a0055;

    public static final int audio_item_tag1 = 0x7f0a0056;

    public static final int audio_item_tag2 = 0x7f0a0057;

    public static final int audio_list_activity_header = 0x7f0a0058;

    public static final int audio_me_detil_info = 0x7f0a0059;

    public static final int audio_me_duration = 0x7f0a005a;

    public static final int audio_me_item_del = 0x7f0a005b;

    public static final int audio_me_item_name = 0x7f0a005c;

    public static final int audio_me_item_tag1 = 0x7f0a005d;

    public static final int audio_me_item_tag2 = 0x7f0a005e;

    public static final int audio_me_list_activity_header = 0x7f0a005f;

    public static final int audio_name = 0x7f0a0060;

    public static final int audio_play_ctrl_audiolist_activity = 0x7f0a0061;

    public static final int audio_play_ctrl_bottom = 0x7f0a0062;

    public static final int audio_play_ctrl_me_activity = 0x7f0a0063;

    public static final int audio_play_ctrl_search_activity = 0x7f0a0064;

    public static final int audio_play_ctrl_search_result_activity = 0x7f0a0065;

    public static final int bottom_control = 0x7f0a0070;

    public static final int btn_at_close = 0x7f0a0072;

    public static final int btn_plist_close = 0x7f0a0073;

    public static final int btn_search = 0x7f0a0074;

    public static final int btn_search_back = 0x7f0a0075;

    public static final int cate_list = 0x7f0a007a;

    public static final int cate_tips_copyright = 0x7f0a007b;

    public static final int category_name = 0x7f0a007c;

    public static final int circle = 0x7f0a008a;

    public static final int content_ll = 0x7f0a0095;

    public static final int down_audio_style = 0x7f0a00b0;

    public static final int downing_audio_info = 0x7f0a00b1;

    public static final int downing_audio_name = 0x7f0a00b2;

    public static final int downing_audio_progress = 0x7f0a00b3;

    public static final int downing_audio_state = 0x7f0a00b4;

    public static final int downing_ctr_btn = 0x7f0a00b5;

    public static final int downing_delete_btn = 0x7f0a00b6;

    public static final int et_search_input = 0x7f0a00c8;

    public static final int favor_music_notify = 0x7f0a00fe;

    public static final int grid_audio_list_activity = 0x7f0a0111;

    public static final int grid_me_audio_list_activity = 0x7f0a0112;

    public static final int grid_search_result_activity = 0x7f0a0113;

    public static final int headerView = 0x7f0a0118;

    public static final int home_tips_copyright = 0x7f0a011d;

    public static final int img_activity_playing = 0x7f0a0125;

    public static final int img_btn_next_apc_bottom = 0x7f0a0126;

    public static final int img_btn_play_pause_apc_bottom = 0x7f0a0127;

    public static final int img_btn_playlist_apc_bottom = 0x7f0a0128;

    public static final int img_cate_cover = 0x7f0a0129;

    public static final int img_cate_tab = 0x7f0a012a;

    public static final int img_home_tab = 0x7f0a012b;

    public static final int img_me_tab = 0x7f0a012c;

    public static final int img_play_all = 0x7f0a012d;

    public static final int img_play_tab = 0x7f0a012e;

    public static final int img_rank_down = 0x7f0a012f;

    public static final int img_rank_favor = 0x7f0a0130;

    public static final int img_rank_hot = 0x7f0a0131;

    public static final int img_rank_share = 0x7f0a0132;

    public static final int img_rank_tab = 0x7f0a0133;

    public static final int iv_go_setting = 0x7f0a013d;

    public static final int iv_hot_search_key = 0x7f0a013e;

    public static final int iv_item_icon_mine = 0x7f0a013f;

    public static final int list_audio_item_gapline = 0x7f0a014a;

    public static final int list_playlist = 0x7f0a014c;

    public static final int ll_main_tabbar = 0x7f0a014d;

    public static final int mine_fragment_list_view = 0x7f0a0166;

    public static final int music_duration = 0x7f0a0187;

    public static final int music_duration_played = 0x7f0a0188;

    public static final int music_tool = 0x7f0a0189;

    public static final int needle = 0x7f0a018f;

    public static final int next_music_notify = 0x7f0a0191;

    public static final int notify_close_btn = 0x7f0a0198;

    public static final int notify_ll = 0x7f0a0199;

    public static final int notify_music_pic = 0x7f0a019a;

    public static final int notify_song_name = 0x7f0a019b;

    public static final int page_main = 0x7f0a01a2;

    public static final int paly_pause_music_notify = 0x7f0a01a3;

    public static final int play_seek = 0x7f0a01af;

    public static final int playing_down = 0x7f0a01b0;

    public static final int playing_favor = 0x7f0a01b1;

    public static final int playing_mode = 0x7f0a01b2;

    public static final int playing_next = 0x7f0a01b3;

    public static final int playing_play = 0x7f0a01b4;

    public static final int playing_playlist = 0x7f0a01b5;

    public static final int playing_pre = 0x7f0a01b6;

    public static final int playing_share = 0x7f0a01b7;

    public static final int playing_timmer = 0x7f0a01b8;

    public static final int playlist_title = 0x7f0a01b9;

    public static final int pre_music_notify = 0x7f0a01bc;

    public static final int preload_view = 0x7f0a01bd;

    public static final int progress_audio_pc_bottom = 0x7f0a01be;

    public static final int rank_tips_copyright = 0x7f0a01c2;

    public static final int rl_search = 0x7f0a01ca;

    public static final int rl_tab_cate = 0x7f0a01cb;

    public static final int rl_tab_home = 0x7f0a01cc;

    public static final int rl_tab_me = 0x7f0a01cd;

    public static final int rl_tab_rank = 0x7f0a01ce;

    public static final int round = 0x7f0a01cf;

    public static final int search_back = 0x7f0a01dc;

    public static final int search_header = 0x7f0a01e3;

    public static final int search_result_header = 0x7f0a01e6;

    public static final int sec_btn_back = 0x7f0a01e9;

    public static final int sec_btn_playall = 0x7f0a01ea;

    public static final int sk_grid_view = 0x7f0a01f3;

    public static final int song_cover_apc_bottom = 0x7f0a01fa;

    public static final int song_list = 0x7f0a01fb;

    public static final int splash_container = 0x7f0a01ff;

    public static final int switch_young_setting = 0x7f0a0215;

    public static final int timmer_10_min = 0x7f0a023a;

    public static final int timmer_120_min = 0x7f0a023b;

    public static final int timmer_15_min = 0x7f0a023c;

    public static final int timmer_180_min = 0x7f0a023d;

    public static final int timmer_30_min = 0x7f0a023e;

    public static final int timmer_5_min = 0x7f0a023f;

    public static final int timmer_60_min = 0x7f0a0240;

    public static final int timmer_90_min = 0x7f0a0241;

    public static final int timmer_no_set = 0x7f0a0242;

    public static final int timmer_ok = 0x7f0a0243;

    public static final int tips_audio_no_downing = 0x7f0a0244;

    public static final int tl_home_fragment = 0x7f0a0248;

    public static final int toolbar = 0x7f0a024d;

    public static final int tv_desc_app = 0x7f0a0259;

    public static final int tv_index_search_key = 0x7f0a025a;

    public static final int tv_item_desc_mine = 0x7f0a025b;

    public static final int tv_item_title_mine = 0x7f0a025c;

    public static final int tv_name_search_key = 0x7f0a025d;

    public static final int tv_song_name_apc_bottom = 0x7f0a025e;

    public static final int tv_splash_appname = 0x7f0a025f;

    public static final int tv_star_comments = 0x7f0a0260;

    public static final int tv_title_sec = 0x7f0a0261;

    public static final int usr_privacy_detail_header = 0x7f0a0267;

    public static final int view_line = 0x7f0a0269;

    public static final int view_page_home = 0x7f0a026b;

    public static final int wv_usr_desc_privacy = 0x7f0a0276;

    private id() {}
  }

  public static final class layout {
    public static final int activity_about_us = 0x7f0d001c;

    public static final int activity_audio_list = 0x7f0d001d;

    public static final int activity_audio_playing = 0x7f0d001e;

    public static final int activity_downing_audio = 0x7f0d001f;

    public static final int activity_main = 0x7f0d0020;

    public static final int activity_me_list = 0x7f0d0021;

    public static final int activity_search = 0x7f0d0022;

    public static final int activity_search_result = 0x7f0d0023;

    public static final int activity_splash = 0x7f0d0024;

    public static final int activity_user_privacy = 0x7f0d0025;

    public static final int audio_play_ctrl_bottom = 0x7f0d0026;

    public static final int audio_timmer_dialog = 0x7f0d0027;

    public static final int fragment_audio_list = 0x7f0d0043;

    public static final int fragment_cate = 0x7f0d0044;

    public static final int fragment_home = 0x7f0d0045;

    public static final int fragment_me = 0x7f0d0046;

    public static final int fragment_rank = 0x7f0d0047;

    public static final int layout_custom_notification = 0x7f0d0048;

    public static final int layout_notification_content = 0x7f0d0049;

    public static final int layout_play_all = 0x7f0d004a;

    public static final int layout_search_bar = 0x7f0d004b;

    public static final int list_item_audio = 0x7f0d004c;

    public static final int list_item_audio_downing = 0x7f0d004d;

    public static final int list_item_audio_me = 0x7f0d004e;

    public static final int list_item_cate = 0x7f0d004f;

    public static final int list_item_me = 0x7f0d0050;

    public static final int list_item_search_key = 0x7f0d0051;

    public static final int playlist_dialog = 0x7f0d008c;

    public static final int sec_header = 0x7f0d008d;

    public static final int text_tab_select = 0x7f0d009c;

    private layout() {}
  }

  public static final class mipmap {
    public static final int a_downing = 0x7f0f0000;

    public static final int a_pause = 0x7f0f0001;

    public static final int about = 0x7f0f0002;

    public static final int app_logo = 0x7f0f0003;

    public static final int audio = 0x7f0f0004;

    public static final int back_white = 0x7f0f0005;

    public static final int background = 0x7f0f0006;

    public static final int clean = 0x7f0f0007;

    public static final int delete = 0x7f0f0008;

    public static final int downtask = 0x7f0f0009;

    public static final int favor_high_notify = 0x7f0f000a;

    public static final int favor_notify = 0x7f0f000b;

    public static final int history = 0x7f0f000c;

    public static final int hot = 0x7f0f000d;

    public static final int login_bg_night = 0x7f0f000e;

    public static final int next_normal_bottom = 0x7f0f000f;

    public static final int next_notify = 0x7f0f0010;

    public static final int notification_close = 0x7f0f0011;

    public static final int pause = 0x7f0f0012;

    public static final int pause_btn_bottom = 0x7f0f0013;

    public static final int pause_notify = 0x7f0f0014;

    public static final int placeholder_cate = 0x7f0f0015;

    public static final int placeholder_play_round = 0x7f0f0016;

    public static final int play_btn_bottom = 0x7f0f0017;

    public static final int play_btn_next = 0x7f0f0018;

    public static final int play_btn_prev = 0x7f0f0019;

    public static final int play_icn_src_prs = 0x7f0f001a;

    public static final int play_mode_loop = 0x7f0f001b;

    public static final int play_mode_one = 0x7f0f001c;

    public static final int play_mode_shuffle = 0x7f0f001d;

    public static final int play_needle = 0x7f0f001e;

    public static final int play_notify = 0x7f0f001f;

    public static final int play_plybar_btn = 0x7f0f0020;

    public static final int play_plybar_btn_loading = 0x7f0f0021;

    public static final int play_rdi_btn_pause = 0x7f0f0022;

    public static final int play_rdi_btn_play = 0x7f0f0023;

    public static final int play_topbar_line = 0x7f0f0024;

    public static final int playerlist_bottom = 0x7f0f0025;

    public static final int playing_icn_down = 0x7f0f0026;

    public static final int playing_icn_downed = 0x7f0f0027;

    public static final int playing_icn_favor = 0x7f0f0028;

    public static final int playing_icn_favored = 0x7f0f0029;

    public static final int playing_icn_share = 0x7f0f002a;

    public static final int playing_icn_timmer = 0x7f0f002b;

    public static final int prev_notify = 0x7f0f002c;

    public static final int privacy = 0x7f0f002d;

    public static final int qq = 0x7f0f002e;

    public static final int ranklist_down = 0x7f0f002f;

    public static final int ranklist_favor = 0x7f0f0030;

    public static final int ranklist_hot = 0x7f0f0031;

    public static final int ranklist_share = 0x7f0f0032;

    public static final int red_point = 0x7f0f0033;

    public static final int s_cate = 0x7f0f0034;

    public static final int s_home = 0x7f0f0035;

    public static final int s_me = 0x7f0f0036;

    public static final int s_rank = 0x7f0f0037;

    public static final int search_icon = 0x7f0f0038;

    public static final int slide_bg = 0x7f0f0039;

    public static final int slide_bg_select = 0x7f0f003a;

    public static final int uns_cate = 0x7f0f003b;

    public static final int uns_home = 0x7f0f003c;

    public static final int uns_me = 0x7f0f003d;

    public static final int uns_rank = 0x7f0f003e;

    public static final int usr_policy = 0x7f0f003f;

    public static final int video = 0x7f0f0040;

    public static final int young = 0x7f0f0041;

    private mipmap() {}
  }

  public static final class string {
    public static final int ICP_No = 0x7f110000;

    public static final int app_desc = 0x7f11001c;

    public static final int app_name = 0x7f11001d;

    public static final int app_privacy = 0x7f11001e;

    public static final int no_down = 0x7f11009a;

    public static final int playall = 0x7f1100a0;

    public static final int search_hint = 0x7f1100a1;

    public static final int star_comment = 0x7f1100a3;

    public static final int state_down = 0x7f1100a4;

    public static final int state_error = 0x7f1100a5;

    public static final int state_pause = 0x7f1100a6;

    public static final int state_wait = 0x7f1100a7;

    public static final int str_cate = 0x7f1100a9;

    public static final int str_home = 0x7f1100aa;

    public static final int str_me = 0x7f1100ab;

    public static final int str_rank = 0x7f1100ac;

    public static final int tips_copyright = 0x7f1100ad;

    public static final int user_privacy = 0x7f1100af;

    private string() {}
  }

  public static final class style {
    public static final int AlbumItemTitle = 0x7f120000;

    public static final int AlbumItemTitleLarge = 0x7f120001;

    public static final int AppCompatAlertDialogStyle = 0x7f12000a;

    public static final int AppTheme = 0x7f12000b;

    public static final int AudioItemDownState = 0x7f12000c;

    public static final int AudioItemSubTitle = 0x7f12000d;

    public static final int DefaultListView = 0x7f1200ed;

    public static final int NotificationSongTitle = 0x7f12011c;

    public static final int NotificationSongTitleLarge = 0x7f12011d;

    public static final int QQXDialogAnimation = 0x7f12012c;

    public static final int QQXDialogStyle = 0x7f12012d;

    public static final int SplashAppLogo = 0x7f120154;

    public static final int SplashLogoDesc = 0x7f120155;

    public static final int Style_Tab_Normal = 0x7f120156;

    public static final int Style_Tab_Select = 0x7f120157;

    public static final int Theme_AppCompat_Light_Dialog_Alert = 0x7f120190;

    public static final int Theme_Dj99 = 0x7f1201d8;

    private style() {}
  }

  public static final class styleable {
    public static final int[] BlurImageView = new int[] {
      0x7f04005f
    };

    public static final int BlurImageView_blurRadius = 0;

    public static final int[] ButtonBarContainerTheme = new int[] {
      0x7f040256,
      0x7f040257
    };

    public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;

    public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;

    public static final int[] RoundImageView = new int[] {
      0x7f040060,
      0x7f04039f
    };

    public static final int RoundImageView_borderRadius = 0;

    public static final int RoundImageView_type = 1;

    private styleable() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f140000;

    public static final int data_extraction_rules = 0x7f140001;

    public static final int file_paths = 0x7f140002;

    public static final int gdt_file_path = 0x7f140003;

    private xml() {}
  }
}
