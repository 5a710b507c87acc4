package com.obrilor.share;

public final class R {
    public static final class color {
        public static final int separator_line_color=2131296406;
        /**  分享化界面采用的文字颜色
         */
        public static final int share_item_textnormal=2131296407;
        /**  分享界面的背景颜色
         */
        public static final int share_page_background=2131296408;
        /**  分享标题的颜色
         */
        public static final int share_page_title=2131296409;
        public static final int weibo_share_edit_text=2131296438;
        public static final int weibo_share_item_template_background=2131296439;
        public static final int weibo_share_item_template_desc_text=2131296440;
        public static final int weibo_share_item_template_title_text=2131296441;
        public static final int weibo_share_title_ok=2131296442;
    }
    public static final class dimen {
        public static final int share_cancel_height=2131362189;
    }
    public static final class drawable {
        public static final int ic_launcher=2130837809;
        public static final int icon_template_still_default=2130838006;
        /**  分享到QQ的图标
         */
        public static final int qq_icon=2130838141;
        /**  分享到QQ空间的图标
         */
        public static final int qq_zone_icon=2130838142;
        public static final int share=2130838161;
        public static final int share_page_cancel_background=2130838162;
        public static final int share_page_view_shape=2130838163;
        public static final int weibo_icon=2130838259;
        /**  微信朋友圈的Icon
         */
        public static final int weixin_friend_circle_icon=2130838260;
        public static final int weixin_icon=2130838261;
    }
    public static final class id {
        public static final int cancel_line=2131428748;
        public static final int item_share_desc_view=2131428756;
        public static final int item_share_layout=2131428752;
        public static final int item_share_right_layout=2131428754;
        public static final int item_share_thumb_image=2131428753;
        public static final int item_share_title_view=2131428755;
        public static final int share_media_cancel=2131428749;
        public static final int share_media_title=2131428746;
        public static final int share_view_layout=2131428747;
        public static final int view_share_item_icon=2131428743;
        public static final int view_share_item_layout=2131428742;
        public static final int view_share_item_name=2131428744;
        public static final int view_share_page_layout=2131428745;
        public static final int weibo_share_cancel_tv=2131427544;
        public static final int weibo_share_content=2131427550;
        public static final int weibo_share_editText=2131427548;
        public static final int weibo_share_edit_layout=2131427547;
        public static final int weibo_share_layout=2131427543;
        public static final int weibo_share_publish_tv=2131427546;
        public static final int weibo_share_to_sina_tv=2131427545;
        public static final int weibo_share_word_number=2131427549;
    }
    public static final class layout {
        public static final int activity_weibo_share=2130903086;
        public static final int view_share_item=2130903439;
        public static final int view_share_media=2130903440;
        public static final int view_share_template=2130903442;
    }
    public static final class string {
        public static final int app_name=2131558452;
        public static final int contentDescription=2131558506;
        public static final int kk_weibo_share_default_text=2131558630;
        public static final int kk_weibo_share_hint_content=2131558631;
        public static final int share_app_name=2131558875;
        public static final int share_not_install_app=2131558877;
        /**  分享界面的取消文字
         */
        public static final int share_page_cancel=2131558878;
        /**  分享界面中布局的分享标题文字
         */
        public static final int share_page_title=2131558879;
        public static final int share_plat_form_qq=2131558880;
        public static final int share_plat_form_qq_space=2131558881;
        public static final int share_plat_form_weibo=2131558882;
        public static final int share_plat_form_weixin=2131558883;
        public static final int share_plat_form_weixin_friend_circle=2131558884;
        public static final int weibo_share_default_text=2131558996;
        public static final int weibo_share_hint_content=2131558997;
        public static final int weibo_share_max_text_len=2131558998;
        public static final int weibo_share_publish=2131558999;
        public static final int weibo_share_to_sina=2131559000;
        public static final int weibosdk_cancel_download_weibo=2131559001;
        public static final int weibosdk_not_support_api_hint=2131559002;
        public static final int weibosdk_share_update_failed=2131559003;
        public static final int weibosdk_share_update_success=2131559004;
        public static final int weibosdk_toast_auth_canceled=2131559005;
        public static final int weibosdk_toast_auth_failed=2131559006;
        public static final int weibosdk_toast_auth_success=2131559007;
        public static final int weibosdk_toast_share_canceled=2131559008;
        public static final int weibosdk_toast_share_failed=2131559009;
        public static final int weibosdk_toast_share_success=2131559010;
    }
    public static final class style {
        public static final int AppBaseTheme=2131623936;
        /**  应用程序主题
         */
        public static final int AppTheme=2131623937;
    }
}
