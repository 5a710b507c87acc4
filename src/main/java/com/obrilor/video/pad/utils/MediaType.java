/*
 * Checks file extensions against a fixed table of extension-to-kind entries. getMediaType pulls
 * the lowercase suffix from a file name and returns it if listed. getFileType maps a listed suffix
 * to "v" or "a".
 */
package com.obrilor.video.pad.utils;

import android.content.Context;

public class MediaType {

	// ";扩展名:类型" 列表，v 为视频，a 为音频
	private String mediaFileType=";rm:v;rmvb:v;ra:a;flac:a;fla:a;mp4:v;3gp:v;3g2:v;m4a:a;mov:v;wma:a;tta:a;mpc:a;wv:a;" +
			"wm:v;wmv:v;spx:a;speex:a;avi:v;divx:v;spx:a;speex:a;xm:a;s3m:a;mod:a;stm:a;it:a;ult:a;imf:a;amf:a;669:a;" +
			"sap:a;cmc:a;cmr:a;dmc:a;mpt:a;mpd:a;rmt:a;tmc:a;tm8:a;tm2:a;mkv:v;mka:a;ogg:a;ogg:a;wax:a;asf:v;aif:a;" +
			"aiff:a;amr:a;m1v:v;m4v:v;wav:a;rmp:a;awb:a;ac3:a;mp1:a;mp2:a;mp3:a;mpa:a;aac:a;mpeg:v;mpg:v;flv:v;asx:v;" +
			"mid:a;midi:a;ftv:v";
	
	private static MediaType mediaType;

	private MediaType(Context mContext) {
	}
	
	public String getMediaFileType(){
		return mediaFileType;
	}

	public static MediaType getInstance(Context context) {

		// The first caller creates the shared instance; the context argument is not stored or
		// used.
		if (mediaType == null) {
			mediaType = new MediaType(context);
		}
		return mediaType;
	}

	public String getMediaType(String filename) {
		String suffix = filename.toLowerCase().trim().substring(
				filename.lastIndexOf(".") + 1);
		// Wrapping the probe in ';' and ':' matches whole entries only: "clip.mp" gives "" even
		// though "mp4" contains "mp". "Movie.MKV" gives "mkv".
		if (mediaFileType.contains(";" + suffix + ":")) {
			return suffix;
		}
		return "";
	}

	public String getFileType(String mediaType) {
		String filetype = "";
		// Expects a lowercase suffix like the one getMediaType returns. ";mp4:v" is present, so
		// "mp4" gives "v", and anything unlisted gives "".
		if(mediaFileType.contains(";" + mediaType + ":v")){
			filetype = "v";
		}else if(mediaFileType.contains(";" + mediaType + ":a")){
			filetype = "a";
		}
		
		return filetype;
	}

}
