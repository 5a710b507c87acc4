/*
 * Buffers timestamped debug lines in memory and moves them to a rolling log file on a background
 * timer. logMessage appends to mLogList under the class lock. The first call starts a Timer that
 * every 2000 ms runs getLog, which snapshots and empties the list into mWriteList, and then
 * writeLog, which writes that snapshot and opens a new file once the byte count passes the limit.
 * init must set the folder first, because openLogFile opens nothing while mLogPath is null or
 * empty.
 */
package com.obrilor.video.logger;

import com.obrilor.video.config.FSApp;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FsDebugFileLog {
	private static final int DEFAULT_MAX_LOG_FILE_SIZE = 1024 * 1024;	//日志单个文件大小默认最大1M
	private static final int DEFAULT_MAX_LOG_LIST_COUNT = 2000;			//日志列表条数
	
	private static final long LOG_TIMER_PERIOD = 2000;					//日志写入文件时间间隔
	public static final String LOG_SPLITER = ",";						//打印行分割符
	
	/**
	 * SimpleDateFormat is not thread-safe, so keep its use inside synchronized logMessage(). With kk,
	 * midnight prints as hour 24.
	 */
	private static final SimpleDateFormat DATA_FORMAT = new SimpleDateFormat("yy-MM-dd kk:mm:ss.SSS",Locale.getDefault());
	
	private static String mLogName = "debug";
	/**
	 * Null until init runs, and close sets it back to null, so lines logged after close reach no
	 * file until init is called again.
	 */
	private static String mLogPath = null;
	
	private static long mLogFileSizeLimit = DEFAULT_MAX_LOG_FILE_SIZE;
	private static int mLogListCountLimit = DEFAULT_MAX_LOG_LIST_COUNT;
	
	private static Timer mTimer;
	private static ArrayList<String> mLogList = null;
	private static ArrayList<String> mWriteList = null;
	private static boolean isInternalInit = false;
	
	private static FileWriter mFileWriter = null;
	/**
	 * Bytes counted for the open file. It starts from the file's length on open, so appending to
	 * an existing file keeps counting from its current size.
	 */
	private static long mFileSize = 0;

	public FsDebugFileLog() {
	}

	/**
	 * Creates the folder now, but the timer starts only on the first logMessage() call.
	 */
	public static void init(String dirPath, String logName) {
		mLogPath = dirPath;
		mLogName = logName;
		makeDirs(mLogPath);
	}
	
	public static void init(String dirPath, String logName, int maxFileSize, int maxListSize) {
		mLogPath = dirPath;
		mLogName = logName;
		mLogFileSizeLimit = maxFileSize;
		mLogListCountLimit = maxListSize;
		makeDirs(mLogPath);
	}
	
	public static synchronized void close() {
		// Cancelling first stops further timer runs; the getLog/writeLog pair then writes whatever
		// was still buffered before the writer is closed and the defaults are restored.
		closeTimer();
		getLog();
		writeLog();
		if(mFileWriter != null) {
			try {
				mFileWriter.close();
			} catch (Exception e) {
			}
			mFileWriter = null;
		}
		
		mFileSize = 0;
		
		if(mLogList != null) {
			mLogList.clear();
			mLogList = null;
		}
		
		if(mWriteList != null) {
			mWriteList.clear();
			mWriteList = null;
		}
		
		isInternalInit = false;
		
		mLogListCountLimit = DEFAULT_MAX_LOG_LIST_COUNT;
		mLogFileSizeLimit = DEFAULT_MAX_LOG_FILE_SIZE;
		
		mLogName = "debug";
		mLogPath = null;
	}
	
	public static synchronized void logMessage(String msg) {
		try {
			// The timer is started lazily by the first message after class load or after close,
			// which also resets isInternalInit.
			if (!isInternalInit) {
				if(mLogList == null)
					mLogList = new ArrayList<String>();
				initTimer();
				isInternalInit = true;
			}

			if( msg != null && msg.length() > 0) {
				// The check uses <=, so with the default limit of 2000 a list already holding 2000
				// lines still accepts one more, giving 2001. Later messages are dropped until the
				// timer drains the list.
				if(mLogList.size() <= mLogListCountLimit) {
					Date date = new Date();
					String str = DATA_FORMAT.format(date);
					mLogList.add(str + LOG_SPLITER + msg + "\n");
				}
			}		
		} catch (Exception e) {
		}
	}
	
	private static synchronized void getLog() {
		if(mLogList != null) {
			// The copy lets logMessage refill mLogList while writeLog works on mWriteList. Both
			// run under the class lock, so no line can be added between the clone and the clear.
			mWriteList = (ArrayList<String>)mLogList.clone();
			mLogList.clear();
		}
	}
	
	private static synchronized void writeLog() {
		// If mLogPath is unset the writer stays null, and the snapshot is not written.
		if(mFileWriter == null)
			openLogFile(false);
		
		if(mWriteList != null && !mWriteList.isEmpty() && mFileWriter != null) {
			try {
				for(int i=0; i<mWriteList.size(); i++) {
					String str = mWriteList.get(i);
					
					mFileWriter.write(str);

					// Bytes are counted in the platform default charset, and the check comes after
					// the write, so a file can pass the limit by one line. With a 1 MiB limit and
					// 1048570 bytes written, a 30-byte line makes 1048600, which opens a new file
					// for the next line.
					mFileSize += str.getBytes().length;
					if(mFileSize > mLogFileSizeLimit)
						openLogFile(true);
				}
				
				mFileWriter.flush();
			} catch (Exception e) {
			}
			
			// The list is cleared even after an exception, so lines from a failed write are not
			// retried.
			mWriteList.clear();
		}
	}

	private static void openLogFile(boolean isNewFile) {
		try {
			if(mLogPath!=null && mLogPath.length()>0) {
				if(mFileWriter != null) {
					mFileWriter.close();
					mFileWriter = null;
				}
				
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());

				String currentTimeStr = sdf.format(date);
				// The name is dir/name_type_version_mac_yyyyMMddHH.log, so each hour gets its own
				// file. On rotation an existing file of that name is deleted first, and mFileSize
				// restarts from 0.
				String path = mLogPath + "/" + mLogName + "_" + FSApp.getInstance().getType() + "_" + FSApp.getInstance().getVersion() + "_" + FSApp.getInstance().getMac() + "_" + currentTimeStr + ".log";
				File file = new File(path);
				if(isNewFile) {
					if(file.exists()) {
						file.delete();
					}
				}
				mFileWriter = new FileWriter(file, true);
				mFileSize = file.length();
			}
		} catch (Exception e) {
		}
	}

	private static void initTimer() {
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				getLog();
				writeLog();
			}
		};
		// A delay of 0 runs the first flush at once. Runs then repeat every LOG_TIMER_PERIOD ms on
		// the Timer's own thread, taking the same class lock as logMessage.
		mTimer.schedule(timerTask, 0, LOG_TIMER_PERIOD);
	}

	private static void closeTimer() {	
		if(mTimer != null) {
			try {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			} catch (Exception e) {
			}
		}
	}

	private static void makeDirs(String str) {
		File f = new File(str);
        if (!f.exists()) {
        	f.mkdirs();
        }		
	}

	/**
	 * Writes 1000 lines. Every odd index carries non-ASCII text, whose byte count is larger than
	 * its character count in multi-byte charsets such as UTF-8.
	 */
	public static void test() {
		init("/mnt/sdcard/obrilor", "test");
		
		for(int i=0; i<1000; i+=2) {
			logMessage("test file log. index:" + i);
			logMessage("test file log.text：中国  index:" + (i+1));
		}
	}
}
