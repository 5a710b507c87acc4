package com.obrilor.fwidget;

public final class R {
    public static final class attr {
        public static final int border=0x7f010064;
        public static final int border_color=0x7f010065;
        public static final int border_width=0x7f010066;
        public static final int centre_text=0x7f0100d5;
        public static final int centre_textColor=0x7f0100d6;
        public static final int centre_textSize=0x7f0100d7;
        public static final int circularImageViewStyle=0x7f010063;
        public static final int default_detail_text=0x7f010078;
        public static final int default_detail_text_size=0x7f010079;
        public static final int default_detail_textcolor=0x7f01007a;
        public static final int default_image_bg=0x7f010076;
        public static final int default_text=0x7f010077;
        public static final int default_text_size=0x7f010075;
        public static final int detail_text_top_space=0x7f01007b;
        public static final int detail_text_visibility=0x7f01007c;
        public static final int errortext_size=0x7f01006f;
        public static final int hsradiobtn_width=0x7f010074;
        public static final int index_gravity=0x7f01006e;
        public static final int index_size=0x7f01006d;
        public static final int left_src=0x7f0100d1;
        public static final int left_text=0x7f0100d2;
        public static final int left_textColor=0x7f0100d3;
        public static final int left_textSize=0x7f0100d4;
        public static final int moreVisibility=0x7f010085;
        public static final int more_src=0x7f010084;
        public static final int more_text=0x7f010081;
        public static final int more_textColor=0x7f010082;
        public static final int more_textSize=0x7f010083;
        public static final int no_data_src=0x7f010073;
        public static final int no_net_src=0x7f010072;
        public static final int radiobtn_width=0x7f01007d;
        public static final int retrybutton_size=0x7f010071;
        public static final int retrytext_size=0x7f010070;
        public static final int right_src=0x7f0100d8;
        public static final int right_text=0x7f0100d9;
        public static final int right_textColor=0x7f0100da;
        public static final int right_textSize=0x7f0100db;
        public static final int selector=0x7f010067;
        public static final int selector_color=0x7f010068;
        public static final int selector_stroke_color=0x7f010069;
        public static final int selector_stroke_width=0x7f01006a;
        public static final int shadow=0x7f01006b;
        public static final int spacing=0x7f010086;
        public static final int title_text=0x7f01007e;
        public static final int title_textColor=0x7f01007f;
        public static final int title_textSize=0x7f010080;
        public static final int view_height=0x7f01006c;
    }
    public static final class color {
        public static final int background_section_mark=0x7f09001d;
        public static final int black=0x7f09001f;
        public static final int blue=0x7f090020;
        public static final int cyan=0x7f09002f;
        public static final int darkgray=0x7f090030;
        public static final int dld_cancel_background=0x7f090034;
        public static final int dld_cancel_textcolor=0x7f090035;
        public static final int dld_line=0x7f090036;
        public static final int dld_textcolor=0x7f090037;
        public static final int green=0x7f090045;
        public static final int login_bg=0x7f09004b;
        public static final int mp_prompt_3g_line=0x7f090077;
        public static final int orange=0x7f090081;
        public static final int player_ctrl_bg_color=0x7f090085;
        public static final int red=0x7f09008a;
        public static final int textcolor_black=0x7f0900a0;
        public static final int textcolor_fire_red=0x7f0900a5;
        public static final int textcolor_grey=0x7f0900a6;
        public static final int textcolor_recommend=0x7f0900a8;
        public static final int textcolor_recommend_mark=0x7f0900a9;
        public static final int textcolor_section_more=0x7f0900aa;
        public static final int textcolor_section_more_press=0x7f0900ab;
        public static final int textcolor_section_title=0x7f0900ac;
        public static final int textcolor_white=0x7f0900ad;
        public static final int white=0x7f0900bb;
        public static final int yellow=0x7f0900bc;
    }
    public static final class dimen {
        public static final int default_text_size=0x7f0a0082;
        public static final int dld_cancel_height=0x7f0a008d;
        public static final int dld_textsize=0x7f0a00cc;
        public static final int error_retry_size=0x7f0a00d5;
        public static final int error_retry_text_size=0x7f0a00d6;
        public static final int error_text_size=0x7f0a00d7;
        public static final int filter_vertical_space=0x7f0a00d8;
        public static final int focus_image_height=0x7f0a00d9;
        public static final int fontsize_1=0x7f0a00da;
        public static final int fontsize_2=0x7f0a00db;
        public static final int fontsize_3=0x7f0a00dc;
        public static final int fontsize_4=0x7f0a00dd;
        public static final int fontsize_startup_copyright=0x7f0a00e0;
        public static final int margin_recommend=0x7f0a0125;
        public static final int section_head_space=0x7f0a0189;
        public static final int section_item_spacing=0x7f0a018a;
        public static final int section_margin=0x7f0a018b;
        public static final int section_padding=0x7f0a018c;
        public static final int slide_bottom_margin=0x7f0a018e;
        public static final int slide_end_margin=0x7f0a018f;
        public static final int slide_item_height=0x7f0a0190;
        public static final int slide_item_width=0x7f0a0191;
        public static final int slide_space=0x7f0a0192;
        public static final int slide_start_margin=0x7f0a0193;
        public static final int slide_top_margin=0x7f0a0194;
        public static final int startup_adbottom_height=0x7f0a0198;
        public static final int startup_timer_fontsize=0x7f0a0199;
    }
	
    public static final class drawable {
        public static final int background=0x7f0202f6;
        public static final int background_actionbar=0x7f0202f7;
        public static final int background_circle_stroke=0x7f02006f;
        public static final int background_section=0x7f02007f;
        public static final int background_section1=0x7f020080;
        public static final int background_section2=0x7f020081;
        public static final int background_topbar=0x7f0202fa;
        public static final int background_topbar_divider=0x7f0202fb;
        public static final int background_window=0x7f0202fc;
        public static final int btn_retry_normal = 0x7f0200a3;
        public static final int btn_retry_press = 0x7f0200a4;
        public static final int color_divider_horizontal=0x7f0202fd;
        public static final int color_divider_radbtnlist=0x7f0202fe;
        public static final int color_divider_vertical=0x7f0202ff;
        public static final int cycleview_radiobutton_selector=0x7f0200cd;
        public static final int error_retry_selector=0x7f0200ec;
        public static final int guide_radiobutton_selector=0x7f020127;
        public static final int guide_ring=0x7f020128;
        public static final int guide_ring_press=0x7f020129;
        public static final int icon=0x7f020132;
        public static final int icon_cycle_default=0x7f02014d;
        public static final int icon_cycle_radio=0x7f02014e;
        public static final int icon_cycle_radio_press=0x7f02014f;
        public static final int icon_default_bg=0x7f020150;
        public static final int icon_function_logo=0x7f020153;
        public static final int icon_logo_default=0x7f02015c;
        public static final int icon_more=0x7f02015e;
        public static final int icon_no_data=0x7f020178;
        public static final int icon_no_wlan=0x7f020179;
        public static final int icon_player_download_guide=0x7f0201a7;
        public static final int mp_down_icon=0x7f02022f;
        public static final int mp_select_default_icon=0x7f020232;
        public static final int player_ctl_toast_bg=0x7f02026e;
        public static final int prompt_3g_dialog_bg=0x7f02027b;
        public static final int prompt_3g_dialog_btn_bg=0x7f02027c;
        public static final int textcolor_radiobtn_button_selector=0x7f0202e6;
        public static final int textcolor_section_more=0x7f0202e7;
        public static final int tipview_dismiss_animation=0x7f0202e9;
        public static final int tipview_show_animation=0x7f0202ea;
    }
    public static final class id {
        public static final int btn_download_cancel=0x7f0b036e;
        public static final int btn_layout=0x7f0b0371;
        public static final int cancel_btn=0x7f0b0372;
        public static final int cancel_download_btn=0x7f0b0376;
        public static final int centre=0x7f0b001c;
        public static final int continue_download_btn=0x7f0b0373;
        public static final int cycle_base=0x7f0b05b7;
        public static final int cycle_gallery=0x7f0b05b8;
        public static final int cycle_radiogroup=0x7f0b05b9;
        public static final int default_detail_text=0x7f0b05ba;
        public static final int default_image=0x7f0b0327;
        public static final int default_retry=0x7f0b05bb;
        public static final int default_text=0x7f0b0328;
        public static final int definition_container=0x7f0b036c;
        public static final int download_container_meidainfo=0x7f0b036a;
        public static final int download_foot_bar_layout=0x7f0b036b;
        public static final int download_gridview=0x7f0b04c8;
        public static final int download_listview=0x7f0b04cb;
        public static final int download_listview_root=0x7f0b04ca;
        public static final int download_title_bar_layout=0x7f0b0367;
        public static final int error_nodata_image=0x7f0b05c1;
        public static final int error_nonet_image=0x7f0b05c0;
        public static final int error_retry=0x7f0b05c4;
        public static final int error_retry_text=0x7f0b05c3;
        public static final int error_text=0x7f0b05c2;
        public static final int filter_grid=0x7f0b05c7;
        public static final int gone=0x7f0b001f;
        public static final int guide_gallery=0x7f0b05c5;
        public static final int guide_radiogroup=0x7f0b05c6;
        public static final int guidewindow_base=0x7f0b05ef;
        public static final int guidewindow_icon=0x7f0b05f0;
        public static final int horizontal_radiobtn_list_group=0x7f0b05c8;
        public static final int invisible=0x7f0b0020;
        public static final int iv_clarity_icon=0x7f0b02da;
        public static final int left=0x7f0b001d;
        public static final int line1=0x7f0b0370;
        public static final int mp_dl_clarity=0x7f0b02d9;
        public static final int mp_dl_clarity_layout=0x7f0b0369;
        public static final int mp_dl_line=0x7f0b036d;
        public static final int no_cancel_btn=0x7f0b0375;
        public static final int prompt_content_text=0x7f0b036f;
        public static final int right=0x7f0b001e;
        public static final int section_base=0x7f0b05e3;
        public static final int section_gridView=0x7f0b05e6;
        public static final int section_head_home=0x7f0b0580;
        public static final int section_head_mark=0x7f0b0581;
        public static final int section_head_more=0x7f0b0583;
        public static final int section_head_title=0x7f0b0582;
        public static final int section_spacer=0x7f0b05e4;
        public static final int section_tophome=0x7f0b05e5;
        public static final int set_network_btn=0x7f0b0374;
        public static final int slide_item_container=0x7f0b0595;
        public static final int slide_scrollView=0x7f0b05e7;
        public static final int startup_adbottom=0x7f0b04a7;
        public static final int startup_adbottom_copyright=0x7f0b04ab;
        public static final int startup_adbottom_divider=0x7f0b04a9;
        public static final int startup_adbottom_logo=0x7f0b04a8;
        public static final int startup_adbottom_splash=0x7f0b04aa;
        public static final int topBar_base=0x7f0b05a8;
        public static final int topBar_centre=0x7f0b05ac;
        public static final int topBar_left=0x7f0b05a9;
        public static final int topBar_left_img=0x7f0b05aa;
        public static final int topBar_left_txt=0x7f0b05ab;
        public static final int topBar_right=0x7f0b05ad;
        public static final int topBar_right_img=0x7f0b05af;
        public static final int topBar_right_txt=0x7f0b05ae;
        public static final int tv_download_title=0x7f0b0368;
        public static final int visible=0x7f0b0021;
    }
    public static final class layout {
        public static final int popuview_download_media=0x7f0300f2;
        public static final int prompt_3g_dialog=0x7f0300f3;
        public static final int prompt_canceldownload_dialog=0x7f0300f4;
        public static final int prompt_neterror_dialog=0x7f0300f5;
        public static final int view_company_info=0x7f03014f;
        public static final int view_grid_download_layout=0x7f03015f;
        public static final int view_list_download_layout=0x7f030161;
        public static final int view_radiobtn_buttton=0x7f030188;
        public static final int view_section_head=0x7f03018d;
        public static final int view_slide_root=0x7f030194;
        public static final int view_topbar=0x7f03019c;
        public static final int widget_cycle=0x7f03019f;
        public static final int widget_default=0x7f0301a0;
        public static final int widget_error=0x7f0301a2;
        public static final int widget_guide=0x7f0301a3;
        public static final int widget_homepage_filter=0x7f0301a4;
        public static final int widget_horizontal_radiobtn_list=0x7f0301a5;
        public static final int widget_section=0x7f0301ac;
        public static final int widget_slide=0x7f0301ae;
        public static final int window_guide=0x7f0301b0;
    }
    public static final class string {
        public static final int app_name = 0x7f0d0034;
        public static final int cancel_download = 0x7f0d003d;
        public static final int canceled = 0x7f0d003e;
        public static final int check_retry = 0x7f0d0059;
        public static final int check_wlan = 0x7f0d005a;
        public static final int contentDescription = 0x7f0d006a;
        public static final int continue_download = 0x7f0d006c;
        public static final int copy_right_obrilor_default = 0x7f0d0070;
        public static final int error_msg_network_notavailable = 0x7f0d00aa;
        public static final int message_image_description = 0x7f0d010c;
        public static final int more = 0x7f0d010e;
        public static final int no_data = 0x7f0d012f;
        public static final int recommend_app = 0x7f0d01aa;
        public static final int setnet = 0x7f0d01d9;
        public static final int subscribeitemnull = 0x7f0d01fe;
        public static final int timer = 0x7f0d021f;
        public static final int title = 0x7f0d0222;
        public static final int widget_retry = 0x7f0d0265;
        public static final int widget_retry_text = 0x7f0d0266;
        public static final int wireless_tip2 = 0x7f0d0269;
        public static final int yes = 0x7f0d026a;
    }
	
	public static final class style {
        public static final int player_toast_ctrl_bg=0x7f0e00cc;
        public static final int TipViewAnimation=0x7f0e004d;
    }
	
    public static final class styleable {
        /**
         * Attribute meta-data for the {@code R.styleable#CustomCircularImageViewTheme} theme.
         */
        public static final int[] CustomCircularImageViewTheme = {
            0x7f010063
        };
        public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;
        /**
         * Attributes that can be used with a FSCircularImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FSCircularImageView_border border}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCircularImageView_border_color border_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCircularImageView_border_width border_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCircularImageView_selector selector}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCircularImageView_selector_color selector_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCircularImageView_selector_stroke_color selector_stroke_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCircularImageView_selector_stroke_width selector_stroke_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCircularImageView_shadow shadow}</code></td><td></td></tr>
         * </table>
         * @see #FSCircularImageView_border
         * @see #FSCircularImageView_border_color
         * @see #FSCircularImageView_border_width
         * @see #FSCircularImageView_selector
         * @see #FSCircularImageView_selector_color
         * @see #FSCircularImageView_selector_stroke_color
         * @see #FSCircularImageView_selector_stroke_width
         * @see #FSCircularImageView_shadow
         */
        public static final int[] FSCircularImageView = {
            0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067,
            0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b
        };
        public static final int FSCircularImageView_border = 0;
        public static final int FSCircularImageView_border_color = 1;
        public static final int FSCircularImageView_border_width = 2;
        public static final int FSCircularImageView_selector = 3;
        public static final int FSCircularImageView_selector_color = 4;
        public static final int FSCircularImageView_selector_stroke_color = 5;
        public static final int FSCircularImageView_selector_stroke_width = 6;
        public static final int FSCircularImageView_shadow = 7;
        /**
         * Attributes that can be used with a FSCycle.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FSCycle_index_gravity index_gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCycle_index_size index_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSCycle_view_height view_height}</code></td><td></td></tr>
         * </table>
         * @see #FSCycle_index_gravity
         * @see #FSCycle_index_size
         * @see #FSCycle_view_height
         */
        public static final int[] FSCycle = {
            0x7f01006c, 0x7f01006d, 0x7f01006e
        };
        public static final int FSCycle_index_gravity = 2;
        public static final int FSCycle_index_size = 1;
        public static final int FSCycle_view_height = 0;
        /**
         * Attributes that can be used with a FSErrorView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FSErrorView_errortext_size errortext_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSErrorView_no_data_src no_data_src}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSErrorView_no_net_src no_net_src}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSErrorView_retrybutton_size retrybutton_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSErrorView_retrytext_size retrytext_size}</code></td><td></td></tr>
         * </table>
         * @see #FSErrorView_errortext_size
         * @see #FSErrorView_no_data_src
         * @see #FSErrorView_no_net_src
         * @see #FSErrorView_retrybutton_size
         * @see #FSErrorView_retrytext_size
         */
        public static final int[] FSErrorView = {
            0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072,
            0x7f010073
        };
        public static final int FSErrorView_errortext_size = 0;
        public static final int FSErrorView_retrytext_size = 1;
        public static final int FSErrorView_retrybutton_size = 2;
        public static final int FSErrorView_no_net_src = 3;
        public static final int FSErrorView_no_data_src = 4;
        /**
         * Attributes that can be used with a FSHScrollRadioBtnList.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FSHScrollRadioBtnList_hsradiobtn_width hsradiobtn_width}</code></td><td></td></tr>
         * </table>
         * @see #FSHScrollRadioBtnList_hsradiobtn_width
         */
        public static final int[] FSHScrollRadioBtnList = {
            0x7f010074
        };
        public static final int FSHScrollRadioBtnList_hsradiobtn_width = 0;
        /**
         * Attributes that can be used with a FSNoContentView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FSNoContentView_default_detail_text default_detail_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSNoContentView_default_detail_text_size default_detail_text_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSNoContentView_default_detail_textcolor default_detail_textcolor}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSNoContentView_default_image_bg default_image_bg}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSNoContentView_default_text default_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSNoContentView_default_text_size default_text_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSNoContentView_detail_text_top_space detail_text_top_space}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSNoContentView_detail_text_visibility detail_text_visibility}</code></td><td></td></tr>
         * </table>
         * @see #FSNoContentView_default_detail_text
         * @see #FSNoContentView_default_detail_text_size
         * @see #FSNoContentView_default_detail_textcolor
         * @see #FSNoContentView_default_image_bg
         * @see #FSNoContentView_default_text
         * @see #FSNoContentView_default_text_size
         * @see #FSNoContentView_detail_text_top_space
         * @see #FSNoContentView_detail_text_visibility
         */
        public static final int[] FSNoContentView = {
            0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078,
            0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c
        };
        public static final int FSNoContentView_default_detail_text = 3;
        public static final int FSNoContentView_default_detail_text_size = 4;
        public static final int FSNoContentView_default_detail_textcolor = 5;
        public static final int FSNoContentView_default_image_bg = 1;
        public static final int FSNoContentView_default_text = 2;
        public static final int FSNoContentView_default_text_size = 0;
        public static final int FSNoContentView_detail_text_top_space = 6;
        public static final int FSNoContentView_detail_text_visibility = 7;
        /**
         * Attributes that can be used with a FSRadioBtnList.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FSRadioBtnList_radiobtn_width radiobtn_width}</code></td><td></td></tr>
         * </table>
         * @see #FSRadioBtnList_radiobtn_width
         */
        public static final int[] FSRadioBtnList = {
            0x7f01007d
        };
        public static final int FSRadioBtnList_radiobtn_width = 0;
        /**
         * Attributes that can be used with a FSSectionView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FSSectionView_moreVisibility moreVisibility}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_more_src more_src}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_more_text more_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_more_textColor more_textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_more_textSize more_textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_spacing spacing}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_title_text title_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_title_textColor title_textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #FSSectionView_title_textSize title_textSize}</code></td><td></td></tr>
         * </table>
         * @see #FSSectionView_moreVisibility
         * @see #FSSectionView_more_src
         * @see #FSSectionView_more_text
         * @see #FSSectionView_more_textColor
         * @see #FSSectionView_more_textSize
         * @see #FSSectionView_spacing
         * @see #FSSectionView_title_text
         * @see #FSSectionView_title_textColor
         * @see #FSSectionView_title_textSize
         */
        public static final int[] FSSectionView = {
            0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081,
            0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085,
            0x7f010086
        };
        public static final int FSSectionView_moreVisibility = 7;
        public static final int FSSectionView_more_src = 6;
        public static final int FSSectionView_more_text = 3;
        public static final int FSSectionView_more_textColor = 4;
        public static final int FSSectionView_more_textSize = 5;
        public static final int FSSectionView_spacing = 8;
        public static final int FSSectionView_title_text = 0;
        public static final int FSSectionView_title_textColor = 1;
        public static final int FSSectionView_title_textSize = 2;
        /**
         * Attributes that can be used with a TopBar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TopBar_centre_text centre_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_centre_textColor centre_textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_centre_textSize centre_textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_left_src left_src}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_left_text left_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_left_textColor left_textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_left_textSize left_textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_right_src right_src}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_right_text right_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_right_textColor right_textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TopBar_right_textSize right_textSize}</code></td><td></td></tr>
         * </table>
         * @see #TopBar_centre_text
         * @see #TopBar_centre_textColor
         * @see #TopBar_centre_textSize
         * @see #TopBar_left_src
         * @see #TopBar_left_text
         * @see #TopBar_left_textColor
         * @see #TopBar_left_textSize
         * @see #TopBar_right_src
         * @see #TopBar_right_text
         * @see #TopBar_right_textColor
         * @see #TopBar_right_textSize
         */
        public static final int[] TopBar = {
            0x7f0100d1, 0x7f0100d2, 0x7f0100d3, 0x7f0100d4,
            0x7f0100d5, 0x7f0100d6, 0x7f0100d7, 0x7f0100d8,
            0x7f0100d9, 0x7f0100da, 0x7f0100db
        };
        public static final int TopBar_centre_text = 4;
        public static final int TopBar_centre_textColor = 5;
        public static final int TopBar_centre_textSize = 6;
        public static final int TopBar_left_src = 0;
        public static final int TopBar_left_text = 1;
        public static final int TopBar_left_textColor = 2;
        public static final int TopBar_left_textSize = 3;
        public static final int TopBar_right_src = 7;
        public static final int TopBar_right_text = 8;
        public static final int TopBar_right_textColor = 9;
        public static final int TopBar_right_textSize = 10;
    };
}
