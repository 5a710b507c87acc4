/*
 * Shared constants for the share module: identifiers of the target platform apps, Weibo
 * authorization settings, per-variant app ids, the Weibo text length limit and share-grid column
 * counts. ShareAppType names the two app variants. ShareAppId maps each variant to its Weibo,
 * WeiXin and QQ app ids, which FSShareImpl reads when it registers.
 */
package com.obrilor.share;

public interface ShareConstants {
    public static final String SHARE_PLAT_FORM_WEIXIN = "com.tencent.mm";
    public static final String SHARE_PLAT_FORM_QQ = "com.tencent.mobileqq";
    public static final String SHARE_PLAT_FORM_QQ_SPACE = "com.qzone";
    public static final String SHARE_PLAT_FORM_WEIBO = "com.sina.weibo";



    public static final String KEY_WEIBO_SHARE_PARAMS = "weibo_share_params";

    //微博部分
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String WEIBO_REDIRECT_URL = "http://www.share-redirect.example";
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    //微信部分
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";


    //QQ 部分
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static final int WEIBO_SHARE_MAX_LENGTH = 140;

    public final static String KK_WEIBO_APP_ID = "YOUR_KK_WEIBO_APP_ID";

    public final static String KK_WEIXIN_APP_ID = "YOUR_KK_WEIXIN_APP_ID";
    public final static String KK_QQ_APP_ID = "YOUR_KK_QQ_APP_ID";

    //Constams part
    public static enum ShareAppId{
        /**
         * APHONE takes the plain *_APP_ID constants and KUAIKAN takes the KK_-prefixed ones,
         * passed in Weibo, WeiXin, QQ order to match the constructor.
         */
        APHONE(WEIBO_APP_ID,WEIXIN_APP_ID,QQ_APP_ID),
        KUAIKAN(KK_WEIBO_APP_ID,KK_WEIXIN_APP_ID,KK_QQ_APP_ID);

        ShareAppId(String weiboAppId,String weiXinAppId,String qqAppId)
        {
            this.weiboAppId = weiboAppId;
            this.weiXinAppId = weiXinAppId;
            this.qqAppId = qqAppId;
        }

        /**
         * The fields are not final, and the public setters change them on the shared enum
         * constant, so a change is seen process-wide by every later registration.
         */
        private String weiboAppId;
        private String weiXinAppId;
        private String qqAppId;

        //Setter And Getter
        public String getWeiboAppId() {
            return weiboAppId;
        }

        public void setWeiboAppId(String weiboAppId) {
            this.weiboAppId = weiboAppId;
        }

        public String getWeiXinAppId() {
            return weiXinAppId;
        }

        public void setWeiXinAppId(String weiXinAppId) {
            this.weiXinAppId = weiXinAppId;
        }

        public String getQqAppId() {
            return qqAppId;
        }

        public void setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
        }
    }

    //配置手机APP的类型
    public static enum ShareAppType
    {
        APHONE,KUAIKAN;
    }

    /**
     * Column counts for the share grid: 4 for the phone layouts and 6 for the pad layouts, on both
     * the player and media screens.
     */
    public static final int APHONE_PLAYER_SHARE_GRIDVIE_COLUMS = 4;
    public static final int APHONE_MEDIA_SHARE_GRIDVIE_COLUMS = 4;

    public static final int APAD_MEDIA_SHARE_GRIDVIE_COLUMS = 6;
    public static final int APAD_PLAYER_SHARE_GRIDVIE_COLUMS = 6;


}
