/*
 * Migrates data from an older schema into the current tables, once, guarded by a stored preference
 * flag. upgradeDbData checks the flag. When it is unset, it runs the download copy, then the
 * favorite copy, then the old-table cleanup, and sets the flag. Download rows come from a separate
 * old download database opened through FSOldDbDownload. Favorite rows come from a table inside the
 * target database mDb, and both kinds end as inserts into mDb. When the flag is already set, the
 * old download table is only read and its rows logged, and each step catches and logs its own
 * exceptions instead of throwing.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSPreference.PrefID;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;

public class FSDbUpgrade {
	private static final String TAG = "FSDbUpgrade";
	
	/**
	 * Target of every insert and also the source of the favorite rows; nothing here closes it, so
	 * the caller keeps ownership.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Used only to open the old download database through FSOldDbDownload.
	 */
	private Context mContext;
	
	public FSDbUpgrade(SQLiteDatabase db, Context context) {
		mDb = db;
		mContext = context;
	}
	
	public void upgradeDbData() {
		FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade upgradeDbData] start upgradeDbData");
		boolean result = FSPreference.getInstance().getBoolean(PrefID.PREF_UPGRADE_DATABASE); 
		// Order matters: upgradeFavoriteDb reads usersubscribe, which deleteOldTables drops, so
		// running the cleanup first would migrate no favorites.
		if (!result) {
			upgradeDownloadDb();
			upgradeFavoriteDb();
			deleteOldTables();
			// The flag is set even when a step logged a failure, because each step swallows its
			// exceptions; later calls then take the read-only branch and do not retry the copy.
			FSPreference.getInstance().putBoolean(PrefID.PREF_UPGRADE_DATABASE, true);
		}else{
			// Nothing is written in this branch; if the old download table still exists, it is
			// read only to log each row's ids and name.
			Cursor cursor = null;
			SQLiteDatabase oldDbdownload=null;
			try {
				// oldDbHelper opens the old download database. The field mDb is the target
				// database.
				FSOldDbDownload oldDbHelper = new FSOldDbDownload(mContext);
				oldDbdownload = oldDbHelper.getWritableDatabase();
				boolean exist = isTableExist(oldDbdownload,"download");
				if(exist){
					
					FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade upgradeDbData]  FSPreference.PrefID.PREF_UPGRADE_DATABASE is false no update But table download exist");
					String sql = "select * from download;";
					cursor = oldDbdownload.rawQuery(sql, null);
					if(cursor!=null&&cursor.getCount()>0){
						while(cursor.moveToNext()){
							// The per-row try lets one unreadable row be skipped while the rest
							// are still logged.
							try {
								String media_mid = cursor.getString(cursor.getColumnIndex("media_mid"));
								String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
								String hashId = cursor.getString(cursor.getColumnIndex("hashId"));
								FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade upgradeDbData]  old download table content "+"media_mid"+media_mid+" media_name"+media_name+" hashId"+hashId);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade upgradeDbData]  download table has no data");
					}
					
				}else{
					FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade upgradeDbData]  FSPreference.PrefID.PREF_UPGRADE_DATABASE is false no update table download not exist");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}finally {
				// The cursor is closed before the database it was read from.
				if (cursor != null && !cursor.isClosed()) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
				if (oldDbdownload != null && oldDbdownload.isOpen()) {
					oldDbdownload.close();
				}
			}
		}
	}
	
	private void upgradeDownloadDb() {
		Cursor cursor = null;
		SQLiteDatabase oldDbdownload=null;
		try {
			FSOldDbDownload oldDbHelper = new FSOldDbDownload(mContext);
			oldDbdownload = oldDbHelper.getWritableDatabase();
			// This transaction is on the old database, so it covers only the drop below; the
			// inserts go to mDb and are not part of it.
			oldDbdownload.beginTransaction();
			int  rows =0;
			boolean allSynced = true;
			boolean exist = isTableExist(oldDbdownload,"download");
			if(exist){
				String sql = "select * from download;";
				cursor = oldDbdownload.rawQuery(sql, null);
				if(cursor!=null&&cursor.getCount()>0){
					
					while(cursor.moveToNext()){
						// Row failures are caught inside syncDownloadTableData, so a bad row does
						// not stop the loop, but it keeps the table from being dropped below.
						allSynced &= syncDownloadTableData(oldDbdownload, cursor);
						// Counts every row tried, copied or not, so with 5 rows and one failed
						// copy the log still reports 5.
						rows++;
					}
				}
			}
			FSLogger.getInstance().logi(LT.DOWNLOAD_DISAPPEAR,"[FSDbUpgrade upgradeDownloadDb] get old download "+rows);
			// A row that was not copied would be lost with the table, so the table is kept then.
			if (allSynced) {
				oldDbdownload.execSQL("drop table if exists download");
			}
			// If anything above threw, this is skipped and endTransaction rolls back, so the old
			// download table survives.
			oldDbdownload.setTransactionSuccessful();
		} catch (Exception e) {
			FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade upgradeDownloadDb]  catch exception  !  "+e.getMessage());
			
		}finally {
			if (oldDbdownload != null) {
				// endTransaction has to run before close, and it runs whether the block succeeded
				// or not.
				oldDbdownload.endTransaction();
			}
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
			if (oldDbdownload != null && oldDbdownload.isOpen()) {
				oldDbdownload.close();
			}
		}
		
	}
	
	private void upgradeFavoriteDb() {
		Cursor cursor = null;
		try {
			// All favorite inserts share one transaction on mDb; row errors are caught in
			// syncFavoriteTableData, so only an error outside the loop rolls the inserts back.
			mDb.beginTransaction();
			boolean exist = isTableExist(mDb, "usersubscribe");
			if (exist) {
				// Rows are inserted newest first by last successful update, with ties broken by
				// updatetime, so fs_favorite receives them in that order.
				String sql = "select * from usersubscribe order by lastupdatesuccesstime desc, updatetime desc;";
				cursor = mDb.rawQuery(sql, null);
				if(cursor!=null&&cursor.getCount()>0){
					while(cursor.moveToNext()){
						syncFavoriteTableData(cursor);
					}
				}
				
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			
			FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade upgradeFavoriteDb]  catch exception  !  "+e.getMessage());
		}finally {
			// Commits only if setTransactionSuccessful was reached; otherwise every insert from
			// this call is undone.
			mDb.endTransaction();
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		
	}
	
	/**
	 * Copies one old download row into fs_download in the field mDb. The db parameter is not used
	 * for the insert. Returns false when the row was not copied.
	 */
	private boolean syncDownloadTableData(SQLiteDatabase  db,Cursor cursor) {
		try {
			FSDbDownloadEntity entity = new FSDbDownloadEntity();
			String media_mid = cursor.getString(cursor.getColumnIndex("media_mid"));
			String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
			String media_clarity = cursor.getString(cursor.getColumnIndex("media_clarity"));
			String hashId = cursor.getString(cursor.getColumnIndex("hashId"));
			String media_taskname = cursor.getString(cursor.getColumnIndex("media_taskname"));
			long file_length = cursor.getLong(cursor.getColumnIndex("file_length"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));
			String media_type = cursor.getString(cursor.getColumnIndex("media_type"));
			entity.setMediaID(media_mid);
			entity.setMediaName(media_name);
			entity.setEpisodeID(hashId);
			entity.setEpisodeName(media_taskname);
			entity.setFileSize(file_length);
			// Episode number depends on media_type: a movie always gets "1", and any type other
			// than movie or variety uses position, so position 3 gives "3".
			if ("movie".equals(media_type)) {
				entity.setEpisodeNum("1");
			} else if("variety".equals(media_type)) {
				// A variety row with a null or empty task name leaves the episode number unset.
				if (TextUtils.isEmpty(media_taskname)) {
				} else {
					// Takes the first 8 characters, so a 10-character name keeps 8. A name shorter
					// than 8 is kept whole.
					String episodeNum = media_taskname.substring(0, Math.min(8, media_taskname.length()));
					entity.setEpisodeNum(episodeNum);
				}
			} else {
				entity.setEpisodeNum(Integer.toString(position));
			}
			// Clarity picks a code and display name; high-dvd becomes hd and super-dvd becomes
			// sdvd, while null or any unknown value gets the same pair as tv.
			if ("tv".equals(media_clarity)) {
				entity.setDefinitionCode("tv");
				entity.setDefinitionName("\u6d41\u7545");
			} else if ("dvd".equals(media_clarity)) {
				entity.setDefinitionCode("dvd");
				entity.setDefinitionName("\u6807\u6e05");
			} else if ("high-dvd".equals(media_clarity)) {
				entity.setDefinitionCode("hd");
				entity.setDefinitionName("\u9ad8\u6e05");
			} else if ("super-dvd".equals(media_clarity)) {
				entity.setDefinitionCode("sdvd");
				entity.setDefinitionName("\u8d85\u6e05");
			}else{
				entity.setDefinitionCode("tv");
				entity.setDefinitionName("\u6d41\u7545");
			}
			// path and language are read only for the log line below and are not copied.
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String language = cursor.getString(cursor.getColumnIndex("language"));
			
			FSLogcat.i(TAG, "hashId : " + hashId + " media_mid : " + media_mid
					+ ", media_name : " + media_name + ", fileSize : " + file_length
					+ ", position : " + position + ", media_taskname : " + media_taskname
					+ ", media_type : " + media_type + ", media_clarity : " + media_clarity
					+ ", path : " + path + ", language : " + language);
			
			// The value array must follow the column list order; file_size is passed as a long.
			mDb.execSQL("insert into fs_download(media_id, media_name, episode_id, episode_num, episode_name, definition_code, definition_name, file_size) values (?,?,?,?,?,?,?,?)",
					new Object[] {entity.getMediaID(), entity.getMediaName(), entity.getEpisodeID(), entity.getEpisodeNum(),entity.getEpisodeName(), entity.getDefinitionCode(), entity.getDefinitionName(), entity.getFileSize()});
			FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade syncDownloadTableData]  sync data media_mid"+media_mid+" hashId"+hashId);
			// Returning true only after the insert lets upgradeDownloadDb keep the old table when
			// any row fails.
			return true;
		} catch (Exception e) {
			FSLogcat.e(TAG, "syncDownloadTableData failed when onUpgrade, " + e.getMessage());
			FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade syncDownloadTableData] catch exception  "+e.getMessage());
			return false;
		}
	}
	
	private void syncFavoriteTableData(Cursor cursor) {
		try {
			FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
			
			//开始同步数据
			// media_id
			String mid = cursor.getString(cursor.getColumnIndex("mid"));
			// media_type
			String mediatype = cursor.getString(cursor.getColumnIndex("mediatype"));		
			
			// media_name
			String medianame = cursor.getString(cursor.getColumnIndex("medianame"));
			
			// update_info
			String latestEpisode = cursor.getString(cursor.getColumnIndex("latestepisode"));

			// set the data
			entity.setMediaID(mid);
			entity.setMediaName(medianame);
			// These four types become "media"; any other value, null included, becomes "video".
			if ("movie".equals(mediatype) 
					|| "tv".equals(mediatype) 
					|| "variety".equals(mediatype)
					|| "cartoon".equals(mediatype)){
				entity.setType("media");
			} else {
				entity.setType("video");
			}
			
			// A null latest episode is stored as an empty string, so update_info is never given
			// NULL by this code.
			if (latestEpisode != null) {
				entity.setUpdate(latestEpisode);
			} else {
				entity.setUpdate("");
			}
			
			// updatetime
			String updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));

			// lastchecktime
			long lastchecktime = cursor.getLong(cursor.getColumnIndex("lastchecktime"));
			
			String isshowupdateicon = cursor.getString(cursor.getColumnIndex("isshowupdateicon"));
			
			long lastupdatesuccesstime = cursor.getLong(cursor.getColumnIndex("lastupdatesuccesstime"));
			
			String haveupdatedflag = cursor.getString(cursor.getColumnIndex("haveupdatedflag"));
			
			FSLogcat.i(TAG, "mid : " + mid + ", mediatype : " + mediatype
					+ ", medianame : " + medianame + ", updateTime : " + updateTime
					+ ", latestEpisode : " + latestEpisode + ", lastchecktime : " + lastchecktime
					+ ", isshowupdateicon : " + isshowupdateicon + ", lastupdatesuccesstime : " + lastupdatesuccesstime
					+ ", haveupdatedflag : " + haveupdatedflag);
			
			mDb.execSQL("insert into fs_favorite (media_type, media_id, media_name, update_info) values (?,?,?,?)",
					new Object[] {entity.getType(), entity.getMediaID(), entity.getMediaName(), entity.getUpdate()});	
		} catch (Exception e) {
			FSLogcat.e(TAG, "syncFavoriteTableData failed when onUpgrade, " + e.getMessage());
		}
		
	}
	
	private void deleteOldTables() {
		try {
			// All drops share one try, so if one throws, the drops after it are skipped; "if
			// exists" lets absent tables pass without error.
			mDb.execSQL("drop table if exists usersubscribe");
			mDb.execSQL("drop table if exists adconfig");
			mDb.execSQL("drop table if exists admaterial");
			mDb.execSQL("drop table if exists loadingadmaterial");
			mDb.execSQL("drop table if exists playhistoryinfos");
			mDb.execSQL("drop table if exists pushinfos");
			mDb.execSQL("drop table if exists searchhistory");
			mDb.execSQL("drop table if exists localvideofile");
			mDb.execSQL("drop table if exists localvideokeydir");
		} catch (Exception e) {
			FSLogcat.e(TAG, "deleteOldTables failed when onUpgrade, " + e.getMessage());
			FSLogger.getInstance().loge(LT.DOWNLOAD_DISAPPEAR, "[FSDbUpgrade deleteOldTables] catch exception  "+e.getMessage());
		}
		
	}
	
	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 *            --要判断的表名
	 * @return true--表存在 false--表不存在
	 */
	private boolean isTableExist(SQLiteDatabase db,String tableName) {
		boolean result = false;
		// A null name or database answers false without querying.
		if (tableName == null || db==null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// count(*) yields exactly one row, so existence is count > 0; the name is trimmed, so
			// " download " matches download.
			String sql = "select count(*) as c from Sqlite_master where type ='"
					 + "table"
					 + "' and name ='"
					 + tableName.trim()
					 + "' ";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			// A query error is printed and reported as not existing, which makes callers skip that
			// table.
			e.printStackTrace();
		} finally {
			if (cursor != null&&!cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

}
