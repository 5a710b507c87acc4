/*
 * Reads and writes rows of the fs_praise table by building SQL text and running it through the
 * execute and query methods inherited from FSDao. insert adds a row, the select methods map cursor
 * rows into FSDbPraiseEntity objects, update overwrites a row's descriptive columns and sets
 * add_state to 1, and the delete and clear methods remove rows. The add_state column links update
 * and selectUncompleted: a row written by insert is not given an add_state value here, and a
 * matching update call sets it to 1, which takes the row out of the add_state=0 query. Every
 * failure is rethrown as FSDbException carrying only the original message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

public class FSPraiseDao extends FSDao {
	public FSPraiseDao(SQLiteDatabase db) {
		super(db);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeQuotes(String value) {
		// A null value passes through unchanged; for example "O'Neil" becomes "O''Neil", which the
		// quoted literal reads back as O'Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The column list and the value list must stay in the same order. record_id and add_state are
	 * not listed, so their values come from the table definition. create_tm is appended as a bare
	 * number.
	 */
	public void insert(FSDbPraiseEntity praise) throws FSDbException {
		try {
			String sql = new StringBuilder()
					.append("insert into fs_praise(")
					.append("channel,")
					.append("media_type,")
					.append("media_id,")
					.append("media_name,")
					.append("poster,")
					.append("still,")
					.append("director,")
					.append("actor,")
					.append("category,")
					.append("area,")
					.append("release_date,")
					.append("score,")
					.append("aword,")
					.append("create_tm)").append(" values(")
					.append(quote(praise.getChannel()) + ",")
					.append(quote(praise.getType()) + ",")
					.append(quote(praise.getMediaID()) + ",")
					.append(quote(praise.getMediaName()) + ",")
					.append(quote(praise.getPoster()) + ",")
					.append(quote(praise.getStill()) + ",")
					.append(quote(praise.getDirector()) + ",")
					.append(quote(praise.getActor()) + ",")
					.append(quote(praise.getCategory()) + ",")
					.append(quote(praise.getArea()) + ",")
					.append(quote(praise.getReleaseDate()) + ",")
					.append(quote(praise.getScore()) + ",")
					.append(quote(praise.getAword()) + ",")
					.append(praise.getCreateTM() + ");")
					.toString();

			execute(sql);
		} catch (Exception e) {
			// Only the message is carried over; the original exception is not attached as a cause.
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Passing two nulls selects the unfiltered branch, so every row is returned, newest create_tm
	 * first.
	 */
	public List<FSDbPraiseEntity> select() throws FSDbException {
		return select(null, null);
	}

	public List<FSDbPraiseEntity> select(String mediaType, String mediaID)
			throws FSDbException {
		List<FSDbPraiseEntity> ret = null;
		Cursor cursor = null;
		try {
			ret = new ArrayList<FSDbPraiseEntity>();

			String sql;
			// The filter applies only when both values are non-null; select("movie", null) returns
			// all rows.
			if (mediaType != null && mediaID != null) {
				sql = new StringBuilder()
						.append("select * from fs_praise")
						.append(" where media_type='" + escapeQuotes(mediaType) + "' and media_id='"
								+ escapeQuotes(mediaID) + "'")
						.append(" order by create_tm desc;").toString();
			} else {
				sql = new StringBuilder()
						.append("select * from fs_praise")
						.append(" order by create_tm desc;").toString();
			}

			cursor = query(sql);
			// moveToFirst returns false on an empty result, so the loop never runs and an empty
			// list is returned.
			for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor
					.moveToNext()) {
				FSDbPraiseEntity entity = new FSDbPraiseEntity();
				// Column indexes are looked up by name for every row, which works because the
				// query selects every column with *.
				entity.setRecordID(cursor.getInt(cursor
						.getColumnIndex("record_id")));
				entity.setChannel(cursor.getString(cursor
						.getColumnIndex("channel")));
				entity.setType(cursor.getString(cursor
						.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor
						.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor
						.getColumnIndex("media_name")));
				entity.setPoster(cursor.getString(cursor
						.getColumnIndex("poster")));
				entity.setStill(cursor.getString(cursor
						.getColumnIndex("still")));
				entity.setDirector(cursor.getString(cursor
						.getColumnIndex("director")));
				entity.setActor(cursor.getString(cursor
						.getColumnIndex("actor")));
				entity.setCategory(cursor.getString(cursor
						.getColumnIndex("category")));
				entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
				entity.setReleaseDate(cursor.getString(cursor
						.getColumnIndex("release_date")));
				entity.setScore(cursor.getString(cursor
						.getColumnIndex("score")));
				entity.setAword(cursor.getString(cursor
						.getColumnIndex("aword")));
				// Read as a long to match the bare number that insert writes.
				entity.setCreateTM(cursor.getLong(cursor
						.getColumnIndex("create_tm")));

				ret.add(entity);
			}
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			// Closing in finally releases the cursor even when mapping a row throws. Errors from
			// close are swallowed so they cannot replace the result or the exception already being
			// thrown.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}

	/**
	 * Returns only rows whose add_state is 0, and fills just record_id, media_type and media_id;
	 * every other entity field keeps its default.
	 */
	public List<FSDbPraiseEntity> selectUncompleted() throws FSDbException {
		List<FSDbPraiseEntity> ret = null;
		Cursor cursor = null;
		try {
			ret = new ArrayList<FSDbPraiseEntity>();

			String sql = new StringBuilder()
					.append("select * from fs_praise")
					.append(" where add_state=0;").toString();
			cursor = query(sql);
			for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor
					.moveToNext()) {
				FSDbPraiseEntity entity = new FSDbPraiseEntity();
				entity.setRecordID(cursor.getInt(cursor
						.getColumnIndex("record_id")));
				entity.setType(cursor.getString(cursor
						.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor
						.getColumnIndex("media_id")));
				ret.add(entity);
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

		return ret;
	}

	/**
	 * Rows are matched by the type and mediaID arguments, not by the values inside info.
	 * media_type, media_id and create_tm are left unchanged, and add_state is forced to 1. Every
	 * matching row is updated, and no match is not an error.
	 */
	public void update(String type, String mediaID, FSDbPraiseEntity info)
			throws FSDbException {
		try {
			String sql = new StringBuilder()
					.append("update fs_praise set ")
					.append("channel=" + quote(info.getChannel()) + ",")
					.append("media_name=" + quote(info.getMediaName()) + ",")
					.append("poster=" + quote(info.getPoster()) + ",")
					.append("still=" + quote(info.getStill()) + ",")
					.append("director=" + quote(info.getDirector()) + ",")
					.append("actor=" + quote(info.getActor()) + ",")
					.append("category=" + quote(info.getCategory()) + ",")
					.append("area=" + quote(info.getArea()) + ",")
					.append("release_date="
							+ quote(info.getReleaseDate()) + ",")
					.append("score=" + quote(info.getScore()) + ",")
					.append("aword=" + quote(info.getAword()) + ",")
					.append("add_state=1")

					.append(" where media_type=" + quote(type)).append(" and ")
					.append("media_id=" + quote(mediaID) + ";")
					.toString();

			execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * recordID is an int, so it is written into the SQL without quotes.
	 */
	public void delete(int recordID) throws FSDbException {
		try {
			String sql = new StringBuilder()
					.append("delete from fs_praise where record_id="
							+ recordID + ";").toString();

			execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Removes every row matching the pair. A null argument is turned into the text null between
	 * the quotes by string concatenation.
	 */
	public void delete(String mediaType, String mediaID) throws FSDbException {
		try {
			String sql = new StringBuilder()
					.append("delete from fs_praise")
					.append(" where media_type='" + escapeQuotes(mediaType) + "' and media_id='"
							+ escapeQuotes(mediaID) + "';").toString();

			execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Only record_id is selected, because the method needs just the row count. Any count above
	 * zero returns true.
	 */
	public boolean exist(String mediaType, String mediaID) throws FSDbException {
		boolean ret = false;
		Cursor cursor = null;
		try {
			String sql = new StringBuilder()
					.append("select record_id from fs_praise")
					.append(" where media_type='" + escapeQuotes(mediaType) + "' and media_id='"
							+ escapeQuotes(mediaID) + "';").toString();

			cursor = query(sql);
			if (cursor.getCount() != 0) {
				ret = true;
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

		return ret;
	}

	public void clear() throws FSDbException {
		try {
			String sql = new StringBuilder().append("delete from fs_praise;")
					.toString();

			execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Deletes rows whose play_tm is less than tm, written as a bare number.
	 */
	public void clear(long tm) throws FSDbException {
		try {
			String sql = new StringBuilder().append(
					"delete from fs_praise where play_tm<"
							+ String.valueOf(tm) + ";").toString();

			execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
}
