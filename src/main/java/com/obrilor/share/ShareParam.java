/*
 * Holds the details of one item to share and, in ShareViewItemData, the icon and name resources of
 * one platform entry in the share list. Both are set only in their constructors and have no
 * setters, so they are read-only afterwards.
 */
package com.obrilor.share;

/**
 * 分享的数据：影片名、剧集名、一句话简介、播放页地址、海报地址
 */
public class ShareParam
{
    private String mMediaName;
    private String mEpisodeName;
    private String mAword;
    private String mVideoUrl;
    private String mPostImage;
    
    public ShareParam(String mediaName, String episodeName, String aword, String videoUrl, String postImage)
    {
        mMediaName = mediaName;
        mEpisodeName = episodeName;
        mAword = aword;
        mVideoUrl = videoUrl;
        mPostImage = postImage;
    }
    
    public String getMediaName()
    {
        return mMediaName;
    }
    
    public String getEpisodeName()
    {
        return mEpisodeName;
    }
    
    public String getAword()
    {
        return mAword;
    }
    
    public String getVideoUrl()
    {
        return mVideoUrl;
    }
    
    public String getPostImage()
    {
        return mPostImage;
    }
    
    @Override
    public String toString()
    {
        // Leaves out the one-line summary and the poster address, so a log shows only the media
        // name, episode name and video URL.
        return "ShareParam{" + mMediaName + ", " + mEpisodeName + ", " + mVideoUrl + "}";
    }
    
    /**
     * 分享界面中一个平台的图标和名字（资源id）
     */
    public static class ShareViewItemData
    {
        /**
         * Both are Android resource ids, passed by ShareViewAdapter.getView to setImageResource
         * and setText.
         */
        private int mIcon;
        private int mPlatFromName;
        
        public ShareViewItemData(int icon, int platFromName)
        {
            mIcon = icon;
            mPlatFromName = platFromName;
        }
        
        public int getIcon()
        {
            return mIcon;
        }
        
        public int getPlatFromName()
        {
            return mPlatFromName;
        }
    }
}
