/*
 * Declares the abstract local store behind a lazily created singleton. It covers play history,
 * site subscriptions, local videos, favorites, video, episode, aggregate and app downloads,
 * channels, live-program orders, push records, praises and cookies. Callers obtain it through
 * getInstance, which always builds an FSLocalImpl, and then work only against these abstract
 * methods. Several operations pass Android ContentValues, raw where clauses or a Cursor, so
 * callers there work with database columns directly.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.db.FSDbDownloadAggregateEntity;
import com.obrilor.video.db.FSDbDownloadAggregateFileEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbDownloadVideoEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.db.FSDbPraiseEntity;
import com.obrilor.video.entity.FSBaseEntity;

import java.util.List;

public abstract class FSLocal {

	/**
	 * Holds the one implementation object; only getInstance assigns it.
	 */
	private static FSLocal instance;

	/**
	 * Creates the FSLocalImpl on the first call and returns that same object on later calls.
	 */
	public static FSLocal getInstance() {
		if (instance == null) {
			instance = new FSLocalImpl();
		}
		return instance;
	}

	/**
	 * getInstance takes no Context, so a Context reaches the implementation only through this
	 * method or initi.
	 */
	public abstract void init(Context context);

	public abstract void initi(Context context);

	public abstract void destroy();

	public abstract void addVideoHistory(String videoId, String videoName);

	/**
	 * Position and duration are plain ints for the history row keyed by videoId.
	 */
	public abstract void updateVideoHistory(String videoId, int position, int duration);

	public abstract FSDbHistoryEntity getVideoHistory(String videoId);

	public abstract void addAggregateHistory(FSDbHistoryEntity entity);

	/**
	 * Aggregate history is addressed by the pair of mediaId and episodeNum, while
	 * addAggregateHistory takes a whole entity.
	 */
	public abstract void deleteAggregateHistory(String mediaId, String episodeNum);

	public abstract boolean hasVideoHistory(String videoId);

	public abstract FSDbHistoryEntity getMediaHistory(String mediaId, String episodeNum);

	public abstract void updateMediaHistory(String mediaId, String episodeNum, int position, int duration);

	public abstract FSDbHistoryEntity getLatestMediaHistory();

	public abstract FSDbHistoryEntity getLatestVideoHistory();

	public abstract FSDbHistoryEntity getAggregateHistory(String mediaId, String episodeNum);

	public abstract FSDbHistoryEntity getLastestHistory();

	public abstract List<FSDbHistoryEntity> getViewHistories();

	public abstract List<FSDbHistoryEntity> getVideoHistories();

	public abstract List<FSDbHistoryEntity> getMediaHistories();

	public abstract void addMediaHistory(FSLocalType.VHistory history);

	public abstract boolean hasMediaHistory(String mediaId);

	public abstract void clearVideoHistory();

	public abstract void clearMediaHistory();

	public abstract void clearViewHistory();

	/**
	 * Removes one history row by its int id, whereas the clear methods above remove a whole
	 * category.
	 */
	public abstract void delViewHistory(int hid);

	public abstract void addSubscription(FSBaseEntity.Site site);

	/**
	 * Subscriptions are keyed by the siteNum string, and the update info and update time are
	 * stored as strings.
	 */
	public abstract void updateSubscription(String siteNum, String upinfo, String uptime);

	public abstract void deleteSubscription(String siteNum);

	public abstract void updateSubscriptionNum(String siteNum, String subscriptionNum);

	public abstract boolean existSubscription(String siteNum);

	public abstract boolean isDbSubscriptionEmpty();

	/**
	 * Returns one page of subscriptions, with currentPage choosing the block and perCount its
	 * size; selectAllSubscriptions returns them without paging.
	 */
	public abstract List<FSBaseEntity.Site> select(int currentPage, int perCount);

	public abstract List<FSBaseEntity.Site> selectAllSubscriptions();

	public abstract void deleteAllSubscriptions();

	public abstract List<FSDbLocalVideoEntity> getAllLocalVideos();

	public abstract void addLocalVideos(List<FSDbLocalVideoEntity> videos);

	public abstract void deleteLocalVideos(List<FSDbLocalVideoEntity> videos);

	public abstract void deleteAllVideos();

	public abstract void addVideoFavorite(String videoId, String videoName);

	public abstract void delVideoFavorite(String videoId);

	public abstract boolean hasVideoFavorite(String videoId);

	public abstract void addMediaFavorite(String mediaId, String mediaName);

	public abstract void delMediaFavorite(String mid);

	public abstract boolean hasMediaFavorite(String mediaId);

	public abstract int addVideoDownload(FSDbDownloadVideoEntity entity);

	public abstract int deleteVideoDownload(int id);

	/**
	 * Column values go in as raw ContentValues for the row with the given id, and the int result
	 * comes from the implementation.
	 */
	public abstract int updateVideoDownload(ContentValues values, int id);

	public abstract List<FSDbDownloadVideoEntity> seleteAllVideoDownloads();

	/**
	 * This overload takes an int id and returns a List, while the String overload below returns a
	 * single entity. A caller picks one by the static type of its argument.
	 */
	public abstract List<FSDbDownloadVideoEntity> seleteVideoDownload(int id);

	public abstract FSDbDownloadVideoEntity seleteVideoDownload(String id);

	public abstract void addMediaDownload(FSLocalType.DTask dTask);

	/**
	 * Records the task like addMediaDownload(DTask), then asks the server for the episode's file
	 * and tells callBack.
	 */
	public abstract void addMediaDownload(FSLocalType.DTask dTask, FSLocalCallback.AddDTaskCallBack callBack);

	public abstract void delMediaDownloads(int did);

	/**
	 * These three overloads differ only in parameter types. An int second argument selects the
	 * download-state version, and a String one selects the download-path version.
	 */
	public abstract void updateMediaDownload(int recordId, int downloadState);

	public abstract void updateMediaDownload(int recordId, int downloadState, String downloadPath);

	public abstract void updateMediaDownload(int recordId, String downloadPath);

	public abstract void clearMediaDownloads();

	public abstract List<FSDbDownloadEntity> getMediaDownloads();

	public abstract List<FSDbDownloadEntity> getMediaDownloads(String mediaId);

	public abstract FSDbDownloadEntity getMediaDownload(int dwnId);

	/**
	 * A media download is identified by the triple of mediaId, episodeNum and definitionCode, the
	 * same key getRecordID takes.
	 */
	public abstract boolean isMediaDownloadExist(String mediaId, String episodeNum, String definitionCode);

	public abstract void deleteChannel(FSDbChannelEntity channelEntity);

	public abstract void deleteAllChannels();

	public abstract void saveChannel(FSDbChannelEntity dbChannelEntity);

	public abstract void saveChannels(List<FSDbChannelEntity> list);

	public abstract boolean isDbChannelsEmpty();

	/**
	 * Takes a boxed Boolean, so null can be passed as well as true or false.
	 */
	public abstract List<FSDbChannelEntity> getDbChannels(Boolean isCommon);

	public abstract boolean existChannel(FSDbChannelEntity dbChannelEntity);

	public abstract int getRecordID(String mediaId, String episodeNum, String definitionCode);

	public abstract List<FSDbAppDownloadEntity> getAppDownloads();

	public abstract void addAppDownloadRecord(FSDbAppDownloadEntity appEntity);

	public abstract void deleteAppDownloadRecord(String appID, String version);

	/**
	 * App download rows are keyed by appID plus version. The overloads differ only by an int state
	 * versus a String packageName as third argument.
	 */
	public abstract void updateAppDownload(String appID, String version, int state);

	public abstract void updateAppDownload(String appID, String version, String packageName);

	public abstract void updateAppSize(String appID, String version, int size);

	public abstract void addLiveOrder(FSDbLiveOrderEntity newEntity);

	/**
	 * This overload filters by a long period, and the no-argument getAllLiveOrder below returns
	 * every order.
	 */
	public abstract List<FSDbLiveOrderEntity> getAllLiveOrder(long periodLong);

	public abstract void delLiveOrder(FSDbLiveOrderEntity entity);

	public abstract List<FSDbLiveOrderEntity> getAllLiveOrder();

	/**
	 * Live orders can be deleted by entity or by epgId string, or all at once with
	 * delAllLiveOrder.
	 */
	public abstract void delLiveOrder(String epgId);

	public abstract void delAllLiveOrder();

	public abstract boolean addPushRecord(String messageID);

	public abstract boolean existPushRecord(String messageID);

	public abstract int deletePushRecord(String whereClause, String[] whereArgs);

	/**
	 * Mirrors an Android SQLite query. The returned Cursor belongs to the caller, which should
	 * close it after reading.
	 */
	public abstract Cursor queryPushRecord(String[] columns, String selection, String[] selectionArgs, String orderBy);

	/**
	 * Takes a long time threshold, like clearCookies; which rows count as past it is left to the
	 * implementation.
	 */
	public abstract void clearPushRecord(long delpast);

	public abstract void clearFavorites();

	public abstract void clearPraises();

	public abstract void clearCookies(long expiryTime);

	public abstract long insertPushRecord(ContentValues values);

	public abstract int updatePushRecord(ContentValues values, String whereClause, String[] whereArgs);

	public abstract void addPraise(String type, String id, String name);

	/**
	 * Praises are keyed by a type string plus an id, and delPraise can remove one by that pair or
	 * by its int pid.
	 */
	public abstract boolean hasPraise(String type, String id);

	public abstract void delPraise(int pid);

	public abstract void delPraise(String type, String id);

	public abstract List<FSDbPraiseEntity> getPraises();

	public abstract int getFavoriteNewUpdateNum();

	/**
	 * Takes the int favorite record id; getFavoriteNewUpdateNum returns an int count from the
	 * implementation.
	 */
	public abstract void updateFavoriteRecordCheckked(int recordID);

	public abstract List<FSDbCookieEntity> getCookies();

	public abstract void addCookie(FSDbCookieEntity newEntity);

	public abstract List<FSDbFavoriteEntity> getFavorites();

	public abstract void delFavorite(int favId);

	/**
	 * Overloads the String-based addVideoFavorite above and takes a prepared entity instead.
	 */
	public abstract void addVideoFavorite(FSDbFavoriteEntity newEntity);

	public abstract int addAggregateDownload(FSDbDownloadAggregateEntity newEntity);

	public abstract List<FSDbDownloadAggregateEntity> seleteAggregateDownload(int aggregateId);

	public abstract List<FSDbDownloadAggregateEntity> seleteAllAggregateDownloads();

	public abstract int deleteAggregate(int aggregateId);

	public abstract int updateAggregate(ContentValues values, int aggregateId);

	public abstract int addAggregateFile(FSDbDownloadAggregateFileEntity newEntity);

	/**
	 * Aggregate file rows are addressed by aggregateId and have their own add, select and delete
	 * methods, separate from deleteAggregate.
	 */
	public abstract List<FSDbDownloadAggregateFileEntity> selectAllAggregateFileByAggregateId(int aggregateId);

	public abstract int deleteAggregateFileByAggregateId(int aggregateId);

}
