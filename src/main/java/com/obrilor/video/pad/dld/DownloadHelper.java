package com.obrilor.video.pad.dld;

import android.os.Environment;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DownloadHelper {
	
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	private static final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH + File.separator + "obrilor";
	public static String getDownloadPath(){
		return SAVE_FILE_PATH_DIRECTORY;
	}
	
	public static String constructName(FSDbDownloadEntity dEntity){
		String name = "";
		String mName = dEntity.getMediaName();
		String eName = dEntity.getEpisodeName();
		String eNum = dEntity.getEpisodeNum();
		// Episode numbers longer than 5 characters are prefixed to the name unless it already
		// contains them, and the entity is updated too. For example, "123456" and "Finale" become
		// "123456 Finale".
		if(eNum.length() > 5){
			if(eName == null){
				eName = eNum;
			}else if(!eName.contains(eNum)){
				eName = eNum+" "+eName;
			}
			dEntity.setEpisodeName(eName);
		}
		// An episode name equal to the media name is dropped, so "Foo" + "Foo" gives "Foo".
		if(mName != null && eName != null && mName.equals(eName)){
			eName = "";
		}
		name = mName+(eName != null ? eName : "");
		String result = "";
		result = StringFilter(name);
		return result;
	}
	
	/**
	 * Removes the listed ASCII and full-width punctuation, then trims the result.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException { 
	   // 去掉列出的英文和中文标点
	   String   regEx  =  "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";  
	   Pattern   p   =   Pattern.compile(regEx);     
	   Matcher   m   =   p.matcher(str);     
	   return   m.replaceAll("").trim();  
	}
	
	/**
	 * @param destinationFile
	 * @return the size of downloaded file
	 */
	public static long getDownloadedFileSize(String destinationFile){
		long size = 0;
		try{
			File dstFile = new File(destinationFile);
			// File.length() returns 0 for a missing file.
			size = dstFile.length();
		}catch(Exception e){
		}
		return size;
	}
	
	/**
	 * @param sdPath
	 * @return size of downloadable in SD, unit M
	 */
	public static double getSdcardStorage(String sdPath){
		long availableStorage = FSDevice.FileSystem.getAvailableSize(sdPath);
		// Division happens in long arithmetic before widening, so fractions are lost: 1,572,864
		// bytes gives 1.0, not 1.5.
		double result = availableStorage/1024/1024;
		return result;
	}
	
	/**
	 * @param sdPath
	 * @return size of downloaded in SD, unit M
	 */
	public static double getSdUsedStorage(String sdPath){
		long totalBlock = FSDevice.FileSystem.getTotalSize(sdPath);
		long availCount = FSDevice.FileSystem.getAvailableSize(sdPath);
		double result = (totalBlock - availCount)/1024/1024;
		return result;
	}
	
	/**
	 * @return true if SD card exists, otherwise false
	 */
	public static boolean isSDcardExist(){
		boolean exist = false;
		try{
			 // Only MEDIA_MOUNTED counts. Read-only or unmounted storage reports false.
			 if (Environment.getExternalStorageState().equals(
				             android.os.Environment.MEDIA_MOUNTED)) {
				 exist = true;
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
		return exist;
	}
	
	/**
	 * @return true if the available size is less than 50M
	 */
	public static boolean isSdCardNoSpace(){
		boolean noSpace = false;
		// Removes "/obrilor" to get the storage root, then checks it against a 50 MB threshold.
		String sdCardPath = DownloadHelper.getDownloadPath().replace("/obrilor", "");
		final double sdSize = DownloadHelper.getSdcardStorage(sdCardPath);
		if(sdSize < 50){
			noSpace = true;
		}
		return noSpace;
	}

}
