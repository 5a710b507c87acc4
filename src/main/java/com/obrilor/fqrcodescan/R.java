package com.obrilor.fqrcodescan;

public final class R {

    public static final class color {
        public static final int main_home_app_text_color = 2131296333;
        public static final int main_home_bg = 2131296334;
        public static final int result_points = 2131296395;
        public static final int transparent = 2131296434;
        public static final int viewfinder_cornercolor = 2131296436;
        public static final int viewfinder_mask = 2131296437;
        public static final int white = 2131296443;
    }

    public static final class drawable {
        public static final int background_backlayout_selector = 2130837607;
        public static final int backlayout_shadow = 2130837637;
        public static final int ic_launcher = 2130837809;
        public static final int icon_channel_back = 2130837834;
        public static final int qrcode_scan_line = 2130838143;
    }

    public static final class dimen {
        public static final int channel_titlebarheight = 2131361914;
        public static final int main_home_app_marginleft = 2131362080;
        public static final int main_home_app_text_size = 2131362081;
        public static final int middle_laser_speed_every_time = 2131362111;
        public static final int scanning_status_view_margin_to_rect = 2131362171;
        public static final int scanning_status_view_text_total_size = 2131362172;
    }

    public static final class id {
        public static final int decode = 2131427331;
        public static final int decode_failed = 2131427332;
        public static final int decode_succeeded = 2131427333;
        public static final int preview_view = 2131427505;
        public static final int qrcode_back_layout = 2131427507;
        public static final int qrcode_titlebar = 2131427506;
        public static final int quit = 2131427342;
        public static final int restart_preview = 2131427343;
        public static final int return_scan_result = 2131427344;
        public static final int status_view = 2131427511;
        public static final int viewfinder_view = 2131427510;
        public static final int qrcode_comment_title = 2131427508;
        public static final int viewfinder_view_layout = 2131427509;
    }

    public static final class layout {
        public static final int activity_qrcodescan = 2130903080;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131558452;
        public static final int invalid_content = 2131558628;
        public static final int ok = 2131558718;
        public static final int tip = 2131558944;
        public static final int msg_camera_framework_bug = 2131558688;
        public static final int msg_default_status = 2131558691;
        public static final int msg_not_support_mobile_play = 2131558693;
        public static final int msg_rescan_qrcode = 2131558694;
        public static final int msg_scanning_netdown = 2131558696;
        public static final int qrcode_scanning = 2131558815;
        public static final int msg_can_not_get_playdata = 2131558689;
        public static final int msg_have_scanned_obrilor_video = 2131558692;
        public static final int msg_scan_obrilor_video = 2131558695;
        public static final int contentDescription = 2131558506;
    }

    public static final class style {
        public static final int AppTheme = 2131623937;
        public static final int AppBaseTheme = 2131623936;
    }
}
