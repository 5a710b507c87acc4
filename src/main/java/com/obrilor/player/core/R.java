package com.obrilor.player.core;

public final class R {
    public static final class color {
        public static final int divider_gray_line=0x7f090033;
        public static final int light_gray_new = 0x7f090048;
        public static final int deep_orange = 0x7f090031;
    }
    public static final class drawable {
        public static final int app=0x7f02005e;
        public static final int ic_launcher=0x7f020131;
        public static final int im_notification_default=0x7f020203;
        public static final int icon_notification_tip=0x7f02017a;
        public static final int bg_tipwindow=0x7f020096;
        public static final int bg_tipwindow_switch=0x7f020097;
        public static final int im_tipwindow_poster_default=0x7f020205;
        public static final int im_tipwindow_switch_off=0x7f020206;
        public static final int im_tipwindow_switch_on=0x7f020207;
        public static final int icon_tipwindow_close=0x7f0201f8;
        public static final int icon_tipwindow_close_press=0x7f0201f9;
        public static final int icon_tipwindow_play=0x7f0201fa;
        public static final int icon_tipwindow_play_press=0x7f0201fb;
        public static final int icon_tipwindow_setting=0x7f0201fc;
        public static final int icon_tipwindow_setting_press=0x7f0201fd;
        public static final int tipwindow_close_selector=0x7f0202eb;
        public static final int tipwindow_play_selector=0x7f0202ec;
        public static final int tipwindow_setting_selector=0x7f0202ed;
        public static final int tipwindow_setting_switch_selector=0x7f0202ee;              
    }
    public static final class id {
        public static final int parentlayout=0x7f0b0457;
        public static final int notification_defaultlogo_iv=0x7f0b0334;
        public static final int notification_defaultlogo_time_iv=0x7f0b0336;
        public static final int notification_defaultlogo_title_content_layout=0x7f0b0335;
        public static final int notification_defaultlogo_title_tv=0x7f0b0337;
        public static final int notification_logo_iv=0x7f0b0339;
        public static final int notification_defaultlogo_content_tv=0x7f0b0338;
        public static final int notification_title_content_layout=0x7f0b033a;
        public static final int notification_time_iv=0x7f0b033e;
        public static final int notification_title_tv=0x7f0b033c;
        public static final int notification_content_tv=0x7f0b033d;
        public static final int notification_time_icon_layout=0x7f0b033b;
        public static final int tipwindow_title_layout=0x7f0b0459;
        public static final int tipwindow_logo_iv=0x7f0b045a;
        public static final int tipwindow_play_iv=0x7f0b045f;
        public static final int tipwindow_close_iv=0x7f0b045b;
        public static final int tipwindow_setting_iv=0x7f0b045c;
        public static final int tipwindow_body_layout=0x7f0b0458;
        public static final int tipwindow_poster_layout=0x7f0b045d;
        public static final int tipwindow_poster_iv=0x7f0b045e;
        public static final int tipwindow_switch_tv=0x7f0b0462;
        public static final int tipwindow_switch_layout=0x7f0b0461;
        public static final int tipwindow_content_tv=0x7f0b0460;
        public static final int tipwindow_switch_btn=0x7f0b0463;     
    }

    public static final class layout {
        public static final int notification_defaultlogo=0x7f0300e4;
        public static final int notification_logo=0x7f0300e5;
        public static final int tipwindow_desktop=0x7f030137;
    }

    public static final class string {
        public static final int app_name=0x7f0d0034;
        public static final int start_pushservice=0x7f0d01f5;
        public static final int Appkey=0x7f0d0000;
        public static final int tipwindow_switch=0x7f0d0221;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0e0000;
        public static final int config_divid_line=0x7f0e00b7;
        public static final int AppTheme=0x7f0e0001;
    }
}
