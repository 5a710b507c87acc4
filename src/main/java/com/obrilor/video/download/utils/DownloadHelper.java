/*
 * Builds download file names and answers storage questions about the volume that holds downloads.
 * getSdcardRootPath takes the parent of FSDirMgmt's media folder and cuts it at "/obrilor" to get
 * the volume root. isSdCardNoSpace passes that root to getSdcardStorage, which asks FSDevice for
 * free bytes and converts them to MB. constructName joins the media and episode names and strips
 * punctuation with StringFilter.
 */
package com.obrilor.video.download.utils;

import android.os.Environment;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DownloadHelper {

	/**
	 * Read once, when the class loads, from the primary external storage directory;
	 * SAVE_FILE_PATH_DIRECTORY is built from it at the same time.
	 */
	private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH + File.separator + "obrilor";

	/**
	 * The app's folder on the media volume ("<volume>/obrilor"), which holds the media folder;
	 * getSdcardRootPath cuts the volume out of it.
	 */
	public static String getDownloadPath() {
		return new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA)).getParent();
	}

	public static String constructName(FSDbDownloadEntity fsDbDownloadEntity) {

		String mediaName = fsDbDownloadEntity.getMediaName();
		String taskName = fsDbDownloadEntity.getEpisodeName();
		String episodeNum = fsDbDownloadEntity.getEpisodeNum();

		// Episode numbers longer than five characters are put in front of the episode name, and
		// the result is written back into the entity, so the caller's object changes. For example,
		// "123456" with the name "Finale" becomes "123456 Finale"; a name that already contains
		// the number is left alone.
		if (episodeNum.length() > 5) {

			if (taskName == null) {
				taskName = episodeNum;
			} else if (!taskName.contains(episodeNum)) {// 任务名称前加上集数
				taskName = episodeNum + " " + taskName;
			}

			fsDbDownloadEntity.setEpisodeName(taskName);
		}

		// Drops an episode name equal to the media name, so the name is not doubled: "Show" +
		// "Show" gives "Show".
		if (mediaName != null && taskName != null) {
			if (mediaName.equals(taskName)) {
				taskName = "";
			}
		}

		String fileName = StringFilter(mediaName + (taskName != null ? taskName : ""));

		return fileName;
	}

	public static long getDownloadedFileSize(String path) {
		long size = 0;
		try {
			File file = new File(path);
			// File.length returns 0 for a missing file, and any exception is swallowed, so
			// unreadable paths also report 0.
			size = file.length();
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * 过滤字符窜中的非法字符
	 * 
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// Matches ASCII and full-width punctuation; each match is deleted, then outer spaces are
		// trimmed, e.g. "A/B: C" becomes "AB C".
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	/**
	 * 获取SDCard可用容量大小
	 * 
	 * @param sdcardRootPath
	 * @return MB
	 */
	public static double getSdcardStorage(String sdcardRootPath) {
        // Both divisions run in long arithmetic before widening to double, so fractions are lost:
        // 150,000,000 free bytes gives 143.0.
        return FSDevice.FileSystem.getAvailableSize(sdcardRootPath) / 1024 / 1024;
    }
	
	public static double getSdUsedStorage(String sdcardRootPath){
        long total = FSDevice.FileSystem.getTotalSize(sdcardRootPath);
        long avail = FSDevice.FileSystem.getAvailableSize(sdcardRootPath);
        // Used space is total minus available, truncated to whole MB in the same way as
        // getSdcardStorage.
        return (total - avail) / 1024 / 1024;
	}

	/**
	 * SDCard是否已挂载（可读写）
	 */
	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SDCard容量是否小于指定大小(默认50MB)
	 * 
	 * @return boolean false:大于50 true小于50
	 */
	public static boolean isSdCardNoSpace() {
		return isSdCardNoSpace(50);
	}

	/**
	 * SDCard当前容量是否小于指定大小
	 * 
	 * @param size
	 *            类型 mb
	 */
	public static boolean isSdCardNoSpace(int size) {
		boolean isSdNoSpace = false;
		String sdcardPath = getSdcardRootPath();
		double defaultSize = getSdcardStorage(sdcardPath);
		// The comparison is strict, so exactly 50 MB free with the default limit reports false.
		if (defaultSize < size) {
			isSdNoSpace = true;
		}
		return isSdNoSpace;
	}

	/**
	 * 获取SDCard根分区
	 */
	public static String getSdcardRootPath() {
		String sdcardPath = null;
		String path = getDownloadPath();
		// The path must contain "/obrilor"; otherwise indexOf returns -1 and substring throws.
		int obrilorDirIndex = path.indexOf("/obrilor");
		// indexOf finds the first "/obrilor", so "/storage/emulated/0/obrilor" yields
		// "/storage/emulated/0".
		sdcardPath = path.substring(0, obrilorDirIndex);
		return sdcardPath;
	}
	
}
