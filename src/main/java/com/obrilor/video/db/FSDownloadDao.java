/*
 * Stores and reads video download tasks in the SQLite table fs_download, turning each
 * FSDbDownloadEntity into hand-built SQL strings that FSDao's execute and query methods run. Rows
 * are found either by record_id or by the combination of media id, episode number and definition
 * code, which insert, the update overloads, getRecordID and exist all share. Reads copy cursor
 * columns into fresh entities by column name, and each public method except getRecordID turns any
 * failure into an FSDbException carrying only the original message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务Dao
 */
public class FSDownloadDao extends FSDao {

	/**
	 * Passes the database handle to FSDao, whose execute and query methods run every statement
	 * built here; this class keeps no fields of its own.
	 */
	public FSDownloadDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Builds one INSERT whose 24 column names are listed in the same order as the values after
	 * them, so adding a column means editing both lists in step. record_id is not listed, so its
	 * value is left to the table definition. Text fields go through quote, while file size, both
	 * states and both timestamps are appended as bare numbers. Any failure, even while building
	 * the string, is rethrown as FSDbException.
	 */
	public void insert(FSDbDownloadEntity task) throws FSDbException {
		try {
			String sql = "insert into fs_download"
					+ "(infohash, "
					+ "channel, "
					+ "definition_code, "
					+ "definition_name, "
					+ "media_id, "
					+ "media_name, "
					+ "episode_id, "
					+ "episode_num, "
					+ "episode_name, "
					+ "file_size, "
					+ "poster, "
					+ "still, "
					+ "director, "
					+ "actor, "
					+ "category, "
					+ "area, "
					+ "release_date, "
					+ "score, "
					+ "aword, "
					+ "path,"
					+ "download_state, "
					+ "add_state, "
					+ "update_tm, "
					+ "create_tm)"
					+ " values("
					+ quote(task.getInfohash()) + ","
					+ quote(task.getChannel()) + ","
					+ quote(task.getDefinitionCode()) + ","
					+ quote(task.getDefinitionName()) + ","
					+ quote(task.getMediaID()) + ","
					+ quote(task.getMediaName()) + ","
					+ quote(task.getEpisodeID()) + ","
					+ quote(task.getEpisodeNum()) + ","
					+ quote(task.getEpisodeName()) + ","
					+ task.getFileSize() + ","
					+ quote(task.getPoster()) + ","
					+ quote(task.getStill()) + ","
					+ quote(task.getDirector()) + ","
					+ quote(task.getActor()) + ","
					+ quote(task.getCategory()) + ","
					+ quote(task.getArea()) + ","
					+ quote(task.getReleaseDate()) + ","
					+ quote(task.getScore()) + ","
					+ quote(task.getAword()) + ","
					+ quote(task.getPath()) + ","
					+ task.getDownloadState() + ","
					+ task.getAddState() + ","
					+ task.getUpdateTM() + ","
					+ task.getCreateTM() + ");";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Changes only the path of the row with this record_id. A non-null path goes through
	 * DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles any quote inside,
	 * so it's becomes 'it''s'.
	 */
	public void update(int recordId , String path) throws FSDbException {
		try {
			// a null path is stored as the text 'null'
			String sql = "update fs_download set "
					+ "path=" + (path == null ? "'null'" : DatabaseUtils.sqlEscapeString(path))
					+ " where record_id=" + recordId + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 目前修改状态以及下载路径
	 */
	public void update(int recordID, int state , String path) throws FSDbException {
		try {
			String sql = "update fs_download set "
					+ "download_state=" + state + " ,  "
					+ "path=" + quote(path)
					+ " where record_id=" + recordID + ";";
			super.execute(sql);
		} catch (Exception e) {
			// The stack trace is printed before wrapping because FSDbException receives only the
			// message, not the cause.
			e.printStackTrace();
			throw new FSDbException(e.getMessage());
		}

	}

	/**
	 * Touches only download_state, leaving path, update_tm and the metadata as they were.
	 */
	public void update(int recordID, int state) throws FSDbException {
		try {
			String sql = "update fs_download set "
					+ "download_state=" + state
					+ " where record_id=" + recordID + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Matches rows by media id, episode number and definition code instead of record_id, and
	 * overwrites only infohash, file_size and update_tm from the task. Every row matching that
	 * combination is changed, and the task's other fields are ignored.
	 */
	public void updateDownloadAddr(String mediaId, String episodeNum, String definitionCode,
						FSDbDownloadEntity task) throws FSDbException {
		try {
			String sql = "update fs_download set "
					+ "infohash=" + quote(task.getInfohash()) + ","
					+ "file_size=" + task.getFileSize() + ","
					+ "update_tm=" + task.getUpdateTM()
					+ " where media_id=" + quote(mediaId)
					+ " and episode_num=" + quote(episodeNum)
					+ " and definition_code="
					+ quote(definitionCode) + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Refreshes the descriptive fields for rows matching the same combination and sets add_state
	 * to 1. selectUncompleted reads only rows whose add_state is 0, so rows updated here drop out
	 * of it. Infohash, path, file size, download state and create_tm are not touched.
	 */
	public void update(String mediaId, String episodeNum, String definitionCode,
			FSDbDownloadEntity task) throws FSDbException {
		try {
			String sql = "update fs_download set "
					+ "channel=" + quote(task.getChannel()) + ","
					+ "media_name=" + quote(task.getMediaName()) + ","
					+ "poster=" + quote(task.getPoster()) + ","
					+ "still=" + quote(task.getStill()) + ","
					+ "director=" + quote(task.getDirector()) + ","
					+ "actor=" + quote(task.getActor()) + ","
					+ "category=" + quote(task.getCategory()) + ","
					+ "area=" + quote(task.getArea()) + ","
					+ "release_date=" + quote(task.getReleaseDate()) + ","
					+ "score=" + quote(task.getScore()) + ","
					+ "aword=" + quote(task.getAword()) + ","
					+ "add_state=" + 1 + ","
					+ "update_tm=" + task.getUpdateTM()
					+ " where media_id=" + quote(mediaId)
					+ " and episode_num=" + quote(episodeNum)
					+ " and definition_code="
					+ quote(definitionCode) + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Returns the record_id of the first row matching the combination, or -1 when none matches; an
	 * unknown media id, for example, yields -1.
	 */
	public int getRecordID(String mediaId, String episodeNum, String definitionCode) throws Exception {
		Cursor cursor = null;
		int recordId = -1;
		try {
			String sql = "select record_id"
					+ " from fs_download"
					+ " where media_id="
					+ quote(mediaId) + " and "
					+ "episode_num=" + quote(episodeNum)
					+ " and definition_code="
					+ quote(definitionCode) + ";";
			cursor = super.query(sql);
			// moveToFirst is false on an empty cursor, so recordId keeps its -1 default.
			boolean next = cursor.moveToFirst();
			if (next) {
				recordId = cursor.getInt(cursor
						.getColumnIndex("record_id"));
			}

		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			// The cursor is closed on both the success and failure paths. An exception from close
			// is rethrown unwrapped, which is why this method declares Exception rather than
			// FSDbException.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					throw e;
				}
			}
		}

		return recordId;
	}

	/**
	 * Passing null makes the one-argument overload drop the media_id filter and return every row.
	 */
	public List<FSDbDownloadEntity> select() throws FSDbException {

		return select(null);
	}

	/**
	 * With a media id, returns only that media's rows, the id escaped by sqlEscapeString; with
	 * null, returns all rows. Both orders are oldest create_tm first. A query that finds no rows
	 * gives an empty list, not null.
	 */
	public List<FSDbDownloadEntity> select(String mediaId) throws FSDbException {
		Cursor cursor = null;
		List<FSDbDownloadEntity> tasks;
		try {
			tasks = new ArrayList<FSDbDownloadEntity>();
			String sql; 
			if (mediaId != null) {
				sql = "select * from fs_download where media_id=" + DatabaseUtils.sqlEscapeString(mediaId)
						+ " order by create_tm asc;";
			}else {
				 sql = "select * from fs_download"
						+ " order by create_tm asc;";
			}
			cursor = super.query(sql);

			boolean next = cursor.moveToFirst();

			// Each pass builds a new entity and reads every column by name, so the physical column
			// order of the table does not matter here.
			while (next) {
				FSDbDownloadEntity task = new FSDbDownloadEntity();
				task.setRecordID(cursor.getInt(cursor
						.getColumnIndex("record_id")));
				task.setInfohash(cursor.getString(cursor
						.getColumnIndex("infohash")));
				task.setChannel(cursor.getString(cursor
						.getColumnIndex("channel")));
				task.setDefinitionCode(cursor.getString(cursor
						.getColumnIndex("definition_code")));
				task.setDefinitionName(cursor.getString(cursor
						.getColumnIndex("definition_name")));
				task.setMediaID(cursor.getString(cursor
						.getColumnIndex("media_id")));
				task.setMediaName(cursor.getString(cursor
						.getColumnIndex("media_name")));
				task.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
				task.setEpisodeNum(cursor.getString(cursor
						.getColumnIndex("episode_num")));
				task.setEpisodeName(cursor.getString(cursor
						.getColumnIndex("episode_name")));
				task.setFileSize(cursor.getLong(cursor
						.getColumnIndex("file_size")));
				task.setPoster(cursor.getString(cursor
						.getColumnIndex("poster")));
				task.setStill(cursor.getString(cursor
						.getColumnIndex("still")));
				task.setDirector(cursor.getString(cursor
						.getColumnIndex("director")));
				task.setActor(cursor.getString(cursor
						.getColumnIndex("actor")));
				task.setCategory(cursor.getString(cursor
						.getColumnIndex("category")));
				task.setArea(cursor.getString(cursor
						.getColumnIndex("area")));
				task.setReleaseDate(cursor.getString(cursor
						.getColumnIndex("release_date")));
				task.setScore(cursor.getString(cursor
						.getColumnIndex("score")));
				task.setAword(cursor.getString(cursor
						.getColumnIndex("aword")));
				task.setPath(cursor.getString(cursor.getColumnIndex("path")));
				task.setDownloadState(cursor.getInt(cursor.getColumnIndex("download_state")));
				task.setAddState(cursor.getInt(cursor
						.getColumnIndex("add_state")));
				task.setUpdateTM(cursor.getLong(cursor
						.getColumnIndex("update_tm")));
				task.setCreateTM(cursor.getLong(cursor
						.getColumnIndex("create_tm")));
				tasks.add(task);
				next = cursor.moveToNext();
			}
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			// A failure while closing is swallowed so the list already built is still returned.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return tasks;
	}




	/**
	 * Looks up one row by record_id, compared against the number written as quoted text. The loop
	 * replaces task on every row, so if several rows matched, the one read last in create_tm order
	 * would be returned; with no match the result is null.
	 */
	public FSDbDownloadEntity select(int recordId) throws FSDbException {
		Cursor cursor = null;
		FSDbDownloadEntity task = null;
		try {
			FSDbDownloadEntity tvTask;
			String sql = "select * from fs_download where "
					+ "record_id=" + "'" + recordId + "'"
					+ " order by create_tm asc;";
			cursor = super.query(sql);

			boolean next = cursor.moveToFirst();

			while (next) {
				task = new FSDbDownloadEntity();
				tvTask = new FSDbDownloadEntity();
				task.setRecordID(cursor.getInt(cursor
						.getColumnIndex("record_id")));
				task.setInfohash(cursor.getString(cursor
						.getColumnIndex("infohash")));
				task.setChannel(cursor.getString(cursor
						.getColumnIndex("channel")));
				task.setDefinitionCode(cursor.getString(cursor
						.getColumnIndex("definition_code")));
				task.setDefinitionName(cursor.getString(cursor
						.getColumnIndex("definition_name")));
				task.setMediaID(cursor.getString(cursor
						.getColumnIndex("media_id")));
				task.setMediaName(cursor.getString(cursor
						.getColumnIndex("media_name")));
				task.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
				task.setEpisodeNum(cursor.getString(cursor
						.getColumnIndex("episode_num")));
				task.setEpisodeName(cursor.getString(cursor
						.getColumnIndex("episode_name")));
				task.setFileSize(cursor.getLong(cursor
						.getColumnIndex("file_size")));
				task.setPoster(cursor.getString(cursor
						.getColumnIndex("poster")));
				task.setStill(cursor.getString(cursor
						.getColumnIndex("still")));
				task.setDirector(cursor.getString(cursor
						.getColumnIndex("director")));
				task.setActor(cursor.getString(cursor
						.getColumnIndex("actor")));
				task.setCategory(cursor.getString(cursor
						.getColumnIndex("category")));
				task.setArea(cursor.getString(cursor
						.getColumnIndex("area")));
				task.setReleaseDate(cursor.getString(cursor
						.getColumnIndex("release_date")));
				task.setScore(cursor.getString(cursor
						.getColumnIndex("score")));
				task.setAword(cursor.getString(cursor
						.getColumnIndex("aword")));
				task.setPath(cursor.getString(cursor.getColumnIndex("path")));
				task.setDownloadState(cursor.getInt(cursor.getColumnIndex("download_state")));
				task.setAddState(cursor.getInt(cursor
						.getColumnIndex("add_state")));
				task.setUpdateTM(cursor.getLong(cursor
						.getColumnIndex("update_tm")));
				task.setCreateTM(cursor.getLong(cursor
						.getColumnIndex("create_tm")));
				next = cursor.moveToNext();
			}
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return task;
	}

/**
 * Returns the rows whose add_state is 0, filling only record_id and the definition, media and
 * episode fields. Channel, infohash, path, states and timestamps stay at whatever a new
 * FSDbDownloadEntity holds. With no order by clause, the order of the list is whatever SQLite
 * returns.
 */
public List<FSDbDownloadEntity> selectUncompleted() throws FSDbException {
	Cursor cursor = null;
	List<FSDbDownloadEntity> tasks;
	try {
		tasks = new ArrayList<FSDbDownloadEntity>();
		String sql = "select * from fs_download"
				+ " where add_state=" + 0 + ";";
		cursor = super.query(sql);
		boolean next = cursor.moveToFirst();
		while (next) {
			FSDbDownloadEntity task = new FSDbDownloadEntity();
			task.setRecordID(cursor.getInt(cursor
					.getColumnIndex("record_id")));
			task.setDefinitionCode(cursor.getString(cursor
					.getColumnIndex("definition_code")));
			task.setDefinitionName(cursor.getString(cursor
					.getColumnIndex("definition_name")));
			task.setMediaID(cursor.getString(cursor
					.getColumnIndex("media_id")));
			task.setMediaName(cursor.getString(cursor
					.getColumnIndex("media_name")));
			task.setEpisodeID(cursor.getString(cursor
					.getColumnIndex("episode_id")));
			task.setEpisodeNum(cursor.getString(cursor
					.getColumnIndex("episode_num")));
			task.setEpisodeName(cursor.getString(cursor
					.getColumnIndex("episode_name")));
			tasks.add(task);
			next = cursor.moveToNext();
		}
	} catch (Exception e) {
		throw new FSDbException(e.getMessage());
	} finally {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}
	return tasks;
}

	/**
	 * True when at least one row matches the combination. Only getCount is used, so no row data is
	 * read. The finally block closes the cursor after the return value has been chosen, so closing
	 * never changes the result.
	 */
	public boolean exist(String mediaId, String episodeNum,
			String definitionCode) throws FSDbException {
		Cursor cursor = null;
		try {
			String sql = "select record_id"
					+ " from fs_download"
					+ " where media_id="
					+ quote(mediaId) + " and "
					+ "episode_num=" + quote(episodeNum)
					+ " and definition_code="
					+ quote(definitionCode) + ";";
			cursor = super.query(sql);
			// A count of zero means the combination is not stored; two or more matching rows also
			// give true.
			if (cursor.getCount() == 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Deletes the row with this record_id. The id is turned into a string and passed through
	 * quote, so the condition compares record_id with text, as select(int) does.
	 */
	public void delete(int recordId) throws FSDbException {
		try {
			String sql = "delete from fs_download where "
					+ "record_id=" + quote(recordId + "") + ";";
			super.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new FSDbException(e.getMessage());

		}
	}

	/**
	 * Removes every row of fs_download with no condition. The table itself stays, so later inserts
	 * still work.
	 */
	public void clear() throws FSDbException {
		try {
			String sql = "delete from fs_download;";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
}
