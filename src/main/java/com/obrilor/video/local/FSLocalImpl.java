/*
 * Stores and reads the app's local data (favorites, praises, watch history, downloads, push
 * records, app downloads, cookies, local videos, live orders, channels and subscriptions) by
 * opening a DAO from the shared FSDb singleton for each call. Most public methods follow the same
 * pattern: open the DAO for their table by its FSDao.Dao key, cast it, make one DAO call, and on
 * an exception log it and return a default such as null, false, 0 or -1 instead of throwing. init
 * must run before anything else, because it initializes FSDb with the Context. It then schedules
 * delayed background tasks that push incomplete favorite, praise, history and download rows to
 * FSRemote, and sends one request asking the server for favorite updates. Some add methods also
 * call FSRemote right after the local insert. destroy hands teardown back to FSDb.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSAppDownloadDao;
import com.obrilor.video.db.FSChannelDao;
import com.obrilor.video.db.FSCookieDao;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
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
import com.obrilor.video.db.FSDbPushEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSDownloadAggregateDao;
import com.obrilor.video.db.FSDownloadAggregateFileDao;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.db.FSDownloadVideoDao;
import com.obrilor.video.db.FSFavoriteDao;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.db.FSLiveOrderDao;
import com.obrilor.video.db.FSLocalVideoDao;
import com.obrilor.video.db.FSPraiseDao;
import com.obrilor.video.db.FSPushDao;
import com.obrilor.video.db.FSSubscriptionDAO;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaUpdateEntity;
import com.obrilor.video.exception.FSDbException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.task.FSTask;

import java.util.ArrayList;
import java.util.List;

public class FSLocalImpl extends FSLocal{
	/**
	 * Log tag used by every FSLogcat call in this class, including the ones inside the anonymous
	 * tasks and handlers.
	 */
	private static final String TAG = "FSLocalImpl";

	/**
	 * The class has no instance fields, so all state lives behind FSDb.getInstance(), FSConfig and
	 * FSPreference, and separate instances share the same data.
	 */
	public FSLocalImpl() {
	}
	
	/**
	 * FSDb is initialized first because each sync helper below opens a DAO through it. The helpers
	 * only schedule work or start an asynchronous request, so init returns before any remote sync
	 * has run.
	 */
	@Override
	public void init(Context context) {
		// This call is outside any try block, so a failure here propagates to the caller of init,
		// unlike failures inside the sync helpers, which are only logged.
		FSDb.getInstance().init(context);
		
		// Each sync helper catches its own exceptions, so a failure in one does not stop the ones
		// after it from being scheduled.
		syncFavoriteMediaDetail();
		syncFavoriteMediaUpdate();
		syncPraiseMediaDetail();
		
		syncHistoryMediaDetail();
		syncDownloadMediaDetail();
	}
	
	@Override
	public void initi(Context context) {
		FSDb.getInstance().init(context);
	}
	
	/* media favorites
	 * ================================================================================= */
	@Override
	public void addMediaFavorite(String mediaID, String mediaName) {
		try{
			// The cast must match the enum key: a mismatched key raises ClassCastException, which
			// the catch below logs like any other failure.
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			// A favorite is identified by the pair (MEDIA type name, mediaID), so the same ID
			// saved as a VIDEO favorite is a separate row.
			if(!favoriteDao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID)){
				FSDbFavoriteEntity favoriteEntity = new FSDbFavoriteEntity();
				favoriteEntity.setType(FSDbType.MediaType.MEDIA.getName());
				favoriteEntity.setMediaID(mediaID);
				favoriteEntity.setMediaName(mediaName);
				
				favoriteDao.insert(favoriteEntity);
			}
			
			// Runs whether or not a row was inserted, so calling this again for an existing
			// favorite requests its remote detail again.
			FSRemote.syncMediaFavoriteDetail(mediaID);
			
		}catch(Exception exp){
			// Only the message is logged, and the caller gets no signal that the insert or the
			// sync failed.
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public boolean hasMediaFavorite(String mediaID) {
		// Stays false when opening the DAO or the query throws, so a storage failure looks the
		// same as "not a favorite".
		boolean hasMediaFavorite = false;
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			hasMediaFavorite = favoriteDao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return hasMediaFavorite;
	}
	
	
	/* video favorites
	 * ================================================================================= */
	@Override
	public void addVideoFavorite(String videoID, String videoName) {
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			// Same insert-if-absent rule as for media, keyed by the VIDEO type name instead.
			if(!favoriteDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID)){
				FSDbFavoriteEntity favoriteEntity = new FSDbFavoriteEntity();
				favoriteEntity.setType(FSDbType.MediaType.VIDEO.getName());
				favoriteEntity.setMediaID(videoID);
				favoriteEntity.setMediaName(videoName);
								
				favoriteDao.insert(favoriteEntity);
			}
			
			FSRemote.syncVideoFavoriteDetail(videoID);
			
		}catch(Exception exp){
			FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	/**
	 * The existence check always uses the VIDEO type name, while the entity is inserted with
	 * whatever type and fields it already carries.
	 */
	@Override
	public void addVideoFavorite(FSDbFavoriteEntity favoriteEntity) {
		try{
			FSFavoriteDao  favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			if(!favoriteDao.exist(FSDbType.MediaType.VIDEO.getName(), favoriteEntity.getMediaID())){
				favoriteDao.insert(favoriteEntity);
			}
			
			// Like the two-argument overload, the remote sync runs even when the favorite already
			// existed.
			FSRemote.syncVideoFavoriteDetail(favoriteEntity.getMediaID());
		}catch(Exception exp){
			FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public boolean hasVideoFavorite(String videoID) {
		boolean hasVideoFavorite = false;
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			hasVideoFavorite = favoriteDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID);			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return hasVideoFavorite;
	}
	
	
	/* favorites
	 * ==============================================================================*/
	@Override
	public List<FSDbFavoriteEntity> getFavorites() {
		// Returns null on failure, which callers must handle separately from an empty list
		// returned by the DAO.
		List<FSDbFavoriteEntity> favoriteEntitys = null;
		
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			favoriteEntitys = favoriteDao.select();			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return favoriteEntitys;
	}
	
	@Override
	public void delMediaFavorite(String mediaID) {
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			// Removes only the row whose type is MEDIA; a VIDEO favorite with the same ID is left
			// in place.
			favoriteDao.delete(FSDbType.MediaType.MEDIA.getName(), mediaID);						
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void delVideoFavorite(String videoID) {
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			favoriteDao.delete(FSDbType.MediaType.VIDEO.getName(), videoID);			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	/**
	 * Counted by the DAO's getUncheckedNum; on failure this reports 0 new updates.
	 */
	@Override
	public int getFavoriteNewUpdateNum() {
		int updates = 0;
		
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			updates = favoriteDao.getUncheckedNum();
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return updates;
	}
	
	@Override
	public void updateFavoriteRecordCheckked(int recordID) {
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			// Passes the string "0" to the DAO's two-argument update by record ID; the favorite
			// update sync passes "1" through a four-argument overload keyed by media ID.
			favoriteDao.update(recordID, "0");
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void delFavorite(int recordID) {
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			// Deletes by record ID regardless of media type.
			favoriteDao.delete(recordID);					
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void clearFavorites() {
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			
			// Clears every favorite row, of any type.
			favoriteDao.clear();					
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	/* media history
	 * ============================================================================= */
	@Override
	public void addMediaHistory(FSLocalType.VHistory historyEntity){
		// Looks up all MEDIA history rows for this media ID, with null meaning any episode. With
		// none, the row is inserted and its detail synced remotely. If the first stored row has a
		// different episode number, the episode is updated in place. If it has the same one,
		// nothing is written. For example, a stored episode "3" and an incoming "4" leads to
		// updateEpisode, while an incoming "3" leads to no write.
		try{
			FSHistoryDao        historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			List<FSDbHistoryEntity> historyEntitys = historyDao.select(FSDbType.MediaType.MEDIA.getName(), historyEntity.getMediaID(), null);
			// Built before the branch because both the insert and the episode-update paths need
			// the database form of the record.
			FSDbHistoryEntity   dbHistoryEntity = new FSDbHistoryEntity(historyEntity);
			if(historyEntitys.size() == 0){
				historyDao.insert(dbHistoryEntity);
				// Remote detail sync happens only on first insert, not when the episode changes.
				FSRemote.syncMediaHistoryDetail(historyEntity);
				
			}else if(!historyEntitys.get(0).getEpisodeNum().equals(historyEntity.getEpisodeNum())){
				historyDao.updateEpisode(historyEntity.getMediaID(), dbHistoryEntity);
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}

	@Override
	public FSDbHistoryEntity getMediaHistory(String mediaID, String episodeNum){
		FSDbHistoryEntity historyEntity = null;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
				
			List<FSDbHistoryEntity> historyEntitys = historyDao.select(FSDbType.MediaType.MEDIA.getName(), mediaID, episodeNum);
			if(historyEntitys.size() != 0){
				historyEntity = historyEntitys.get(0);
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return historyEntity;
	}
	
	@Override
	public FSDbHistoryEntity getLatestMediaHistory() {
		FSDbHistoryEntity historyEntity = null;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
				
			List<FSDbHistoryEntity> historyEntitys = historyDao.selectLatest(FSDbType.MediaType.MEDIA.getName());
			if(historyEntitys.size() != 0){
				historyEntity = historyEntitys.get(0);
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return historyEntity;
	}
	

	@Override
	public FSDbHistoryEntity getLastestHistory() {
		FSDbHistoryEntity historyEntity = null;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
				
			List<FSDbHistoryEntity> historyEntitys = historyDao.selectLatest();
			if(historyEntitys.size() != 0){
				historyEntity = historyEntitys.get(0);
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return historyEntity;
	}

	@Override	
	public List<FSDbHistoryEntity> getMediaHistories(){
		List<FSDbHistoryEntity> historyEntitys = null;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			historyEntitys = historyDao.select(FSDbType.MediaType.MEDIA.getName(), null, null);
				
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "e:", exp);
		}

		return historyEntitys;
	}

	
	@Override	
	public List<FSDbHistoryEntity> getVideoHistories(){
		List<FSDbHistoryEntity> historyEntitys = null;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			historyEntitys = historyDao.select(FSDbType.MediaType.VIDEO.getName(), null, null);
				
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "e:", exp);
		}

		return historyEntitys;
	}
	
	
	@Override
	public boolean hasMediaHistory(String mediaID){
		boolean hasMediaHistory = false;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// Matches on type and ID only, so any episode of the media counts as history.
			hasMediaHistory = historyDao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return  hasMediaHistory;
	}
	
	/*video aggregate history*/
	@Override
	public void addAggregateHistory(FSDbHistoryEntity historyEntity) {
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			if(historyDao.exist(historyEntity.getType(), historyEntity.getMediaID())){
				historyDao.updateAggregate(historyEntity.getMediaID(), historyEntity.getEpisodeID(), historyEntity.getEpisodeName(), historyEntity.getEpisodeNum(), historyEntity.getPlayPos(), historyEntity.getMediaTime());
			}else{
				historyDao.insert(historyEntity);
			}
			
		}catch(Exception exp){
			FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
  
	@Override
	public FSDbHistoryEntity getAggregateHistory(String mediaId, String episodeNum) {
		FSDbHistoryEntity historyEntity = null;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
				
			// Uses the AGGREGATE type name, so MEDIA or VIDEO rows with the same ID and episode
			// are not returned.
			List<FSDbHistoryEntity> historyEntitys = historyDao.select(FSDbType.MediaType.AGGREGATE.getName(), mediaId, episodeNum);
			if(historyEntitys.size() != 0){
				historyEntity = historyEntitys.get(0);
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return historyEntity;
	}
		
 
	@Override
	public void deleteAggregateHistory(String mediaId, String episodeNum) {
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// The arguments here are ID, episode, then type, passed as the literal "aggregate";
			// select takes the type first and gets it from FSDbType.
			historyDao.delete(mediaId, episodeNum, "aggregate");
			
		}catch(Exception exp){
			FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	@Override
	public void updateMediaHistory(String mediaID, String episodeNum, int playPos, int mediaTime){
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			historyDao.update(mediaID, episodeNum, playPos, mediaTime);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	/*video history*****/
	@Override
	public void addVideoHistory(String videoID, String videoName) {
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// Insert-only: an existing video history row is left unchanged here, and its position
			// is changed through updateVideoHistory instead.
			if(!historyDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID)){
				FSDbHistoryEntity historyEntity = new FSDbHistoryEntity(videoID, videoName);
				historyDao.insert(historyEntity);
				
				// The remote detail sync runs only when a new row was inserted.
				FSRemote.syncVideoHistoryDetail(videoID);
			}
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
	}
	
	
	@Override
	public FSDbHistoryEntity getVideoHistory(String videoID) {
		FSDbHistoryEntity historyEntity = null;
		try{
			FSHistoryDao        historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// Null episode means any episode; the first VIDEO row for the ID is returned, or null.
			List<FSDbHistoryEntity> historyEntitys = historyDao.select(FSDbType.MediaType.VIDEO.getName(), videoID, null);
			if(historyEntitys.size() != 0){
				historyEntity = historyEntitys.get(0);
			}
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return historyEntity;
	}
	

	@Override
	public FSDbHistoryEntity getLatestVideoHistory() {
		FSDbHistoryEntity historyEntity = null;
		try{
			FSHistoryDao        historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			List<FSDbHistoryEntity> historyEntitys = historyDao.selectLatest(FSDbType.MediaType.VIDEO.getName());
			if(historyEntitys.size() != 0){
				historyEntity = historyEntitys.get(0);
			}
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return historyEntity;
	}
	
	
	@Override	
	public void updateVideoHistory(String videoID, int playPos, int mediaTime){
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// The three-argument overload without an episode, used for single videos.
			historyDao.update(videoID, playPos, mediaTime);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public boolean hasVideoHistory(String videoID) {
		boolean hasVideoHistory = false;
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			hasVideoHistory = historyDao.exist(FSDbType.MediaType.VIDEO.getName(), videoID);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return hasVideoHistory;
	}
	
	/*histories of view */
	@Override
	public List<FSDbHistoryEntity> getViewHistories() {
		List<FSDbHistoryEntity> historyEntitys = null;
		
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// Selects every history row of all types, as shown on the view-history list.
			historyEntitys = historyDao.select();
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return historyEntitys;
	}
	
	/*del history of view */
	@Override
	public void delViewHistory(int recordID) {
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// Deletes by record ID, so it works for any history type.
			historyDao.delete(recordID);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}

	/*clear media histories */
	@Override
	public void clearMediaHistory() {
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// Deletes by type name only, so VIDEO and aggregate rows survive.
			historyDao.delete(FSDbType.MediaType.MEDIA.getName());
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "e:", exp);
		}
	}
	
	/*clear video histories */
	@Override
	public void clearVideoHistory() {
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			historyDao.delete(FSDbType.MediaType.VIDEO.getName());
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "e:", exp);
		}
	}
	
	 /*clear of view histories */
	@Override	
	public void clearViewHistory() {
		try{
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			
			// Clears all history rows of every type, unlike the two type-specific clears above.
			historyDao.clear();
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}

	/* downloads
	 * ================================================================================ */
	@Override
	public void addMediaDownload(FSLocalType.DTask downloadEntity){
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			if(!downloadDao.exist(downloadEntity.getMediaID(), downloadEntity.getEpisodeNum(), downloadEntity.getDefinitionCode())){
				// Both the insert and any failure are reported to FSLogger under the
				// DOWNLOAD_DISAPPEAR log type, alongside the ordinary logcat line.
				FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR, "[FSLocalImpl addMediaDownload] downloadEntity not exist in DB insert");
				FSDbDownloadEntity dbEntity = new FSDbDownloadEntity(downloadEntity);
				downloadDao.insert(dbEntity);
			}
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSLocalImpl addMediaDownload] catch exception " + exp.getMessage());
		}
	}
	
	@Override
	public void addMediaDownload(FSLocalType.DTask downloadEntity, FSLocalCallback.AddDTaskCallBack callBack){
		addMediaDownload(downloadEntity);
		try{
			FSRemote.syncMediaDownloadAddr(downloadEntity, callBack);
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			// Reports the failure to the caller with code -1 and the exception message. A null
			// callBack would make this handler itself throw, and that exception is not caught.
			callBack.onFailed(downloadEntity, -1, exp.getMessage());
		}
	}
	
	@Override
	public boolean isMediaDownloadExist(String mediaID, String episodeNum, String definitionCode){
		// Stays false on any exception, so a storage failure reads as "not downloaded".
		boolean isDownloadExist = false;
		
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			isDownloadExist = downloadDao.exist(mediaID, episodeNum, definitionCode);
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSLocalImpl addMediaDownload] catch exception " + exp.getMessage());
		}
		return isDownloadExist;
	}
	
	
	@Override
	public int getRecordID(String mediaID, String episodeNum, String definitionCode){
		// -1 is returned when the DAO call throws; what the DAO returns for a missing row is left
		// to the DAO.
		int recordID = -1;
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			recordID = downloadDao.getRecordID(mediaID, episodeNum, definitionCode);
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSLocalImpl addMediaDownload] catch exception " + exp.getMessage());
		}
		return recordID;
	}
	
	/**
	 * Three overloads by record ID: state only, state plus path, and path only (below).
	 */
	@Override
	public void updateMediaDownload(int recordID, int downloadState){
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadDao.update(recordID, downloadState);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void updateMediaDownload(int recordID, int downloadState, String downloadPath){
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadDao.update(recordID, downloadState, downloadPath);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void updateMediaDownload(int recordID, String downloadPath){
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadDao.update(recordID, downloadPath);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public List<FSDbDownloadEntity> getMediaDownloads(){
		List<FSDbDownloadEntity> downloadEntitys = null;
		
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadEntitys = downloadDao.select();
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSLocalImpl getMediaDownloads] catch exception " + exp.getMessage());
			FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSLocalImpl getMediaDownloads] catch exception return null");
		}
		
		return downloadEntitys;
	}
	
	@Override
	public FSDbDownloadEntity getMediaDownload(int recordID){
		FSDbDownloadEntity downloadEntity = null;
		
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadEntity = downloadDao.select(recordID);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSLocalImpl getMediaDownloads] catch exception " + exp.getMessage());
			FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSLocalImpl getMediaDownloads] catch exception return null");
		}
		
		return downloadEntity;
	}
	
	@Override
	public List<FSDbDownloadEntity> getMediaDownloads(String mediaID){
		List<FSDbDownloadEntity> downloadEntitys = null;
		
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadEntitys = downloadDao.select(mediaID);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return downloadEntitys;
	}
	
	@Override
	public void delMediaDownloads(int recordID){
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadDao.delete(recordID);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override	
	public void clearMediaDownloads(){
		try{
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			
			downloadDao.clear();
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}

	@Override	
	public boolean addPushRecord(String messageID){
		try{
			FSPushDao pushDao = (FSPushDao)(FSDb.getInstance().open(FSDao.Dao.PUSH));
			
			FSDbPushEntity recordEntity = new FSDbPushEntity();
			recordEntity.setMessageID(messageID);
			recordEntity.setPushTM(System.currentTimeMillis());
			pushDao.insert(recordEntity);
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean existPushRecord(String messageID) {
		try {
			FSPushDao pushDao = (FSPushDao) (FSDb.getInstance().open(FSDao.Dao.PUSH));

			return pushDao.exist(messageID);
		} catch (Exception exp) {
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		} catch (NoSuchMethodError exp) {
			FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return false;
	}
	
	@Override	
	public void clearPushRecord(long beforeTM){
		try{
			FSPushDao pushDao = (FSPushDao)(FSDb.getInstance().open(FSDao.Dao.PUSH));
			
			pushDao.clear(beforeTM);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public long insertPushRecord(ContentValues values){
		try{
			FSPushDao pushDao = (FSPushDao)(FSDb.getInstance().open(FSDao.Dao.PUSH));
			
			return pushDao.insert(values);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
			return 0;
		}
	}
	
	@Override
	public int deletePushRecord(String selection, String[] selectionArgs){
		try{
			FSPushDao pushDao = (FSPushDao)(FSDb.getInstance().open(FSDao.Dao.PUSH));
		
			return pushDao.delete(selection, selectionArgs);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return 0;
	}
	
	@Override
	public int updatePushRecord(ContentValues values, String selection, String[] selectionArgs){
		try{
			FSPushDao pushDao = (FSPushDao)(FSDb.getInstance().open(FSDao.Dao.PUSH));
			
			return pushDao.update(values, selection, selectionArgs);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return 0;
	}
	
	@Override
	public Cursor queryPushRecord(String[] projection, String selection, String[] selectionArgs, String sortOrder){
		Cursor cursor = null;
		
		try{
			FSPushDao pushDao = (FSPushDao)(FSDb.getInstance().open(FSDao.Dao.PUSH));
			
			cursor = pushDao.query(projection, selection, selectionArgs, sortOrder);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return cursor;
	}
	

	/* app download
	 * ============================================================================== */
	@Override	
	public void addAppDownloadRecord(FSDbAppDownloadEntity appEntity){
		try{
			FSAppDownloadDao appDao = (FSAppDownloadDao)(FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD));
			
			if(!appDao.exist(appEntity.getId(), appEntity.getVersion())){
				appDao.insert(appEntity);
			}
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}	
	}

	@Override	
	public void deleteAppDownloadRecord(String appID, String version){
		try{
			FSAppDownloadDao appDao = (FSAppDownloadDao)(FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD));
			
			appDao.delete(appID, version);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}		
	}
	
	@Override
	public void updateAppDownload(String appID, String version, int state){
		try{
			FSAppDownloadDao appDao = (FSAppDownloadDao)(FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD));
			
			appDao.updateState(appID, version, state);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void updateAppDownload(String appID, String version, String packageName){
		try{
			FSAppDownloadDao appDao = (FSAppDownloadDao)(FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD));
			
			appDao.updatePackageName(appID, version, packageName);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void updateAppSize(String appID, String version, int size){
		try{
			FSAppDownloadDao appDao = (FSAppDownloadDao)(FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD));
			
			appDao.updateAppSize(appID, version, size);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public List<FSDbAppDownloadEntity> getAppDownloads(){
		List<FSDbAppDownloadEntity> appEntitys = null;
		
		try{
			FSAppDownloadDao appDao = (FSAppDownloadDao)(FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD));
			
			appEntitys = appDao.select();
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return appEntitys;
	}
	
	
	/* cookies
	 * ============================================================================== */
	@Override	
	public void addCookie(FSDbCookieEntity cookieEntity){
		try{
			FSCookieDao cookieDao = (FSCookieDao)(FSDb.getInstance().open(FSDao.Dao.COOKIE));
			
			cookieDao.delete(cookieEntity);
			cookieDao.insert(cookieEntity);
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override	
	public List<FSDbCookieEntity> getCookies(){
		List<FSDbCookieEntity> cookieEntitys = null;
		
		try{
			FSCookieDao cookieDao = (FSCookieDao)(FSDb.getInstance().open( FSDao.Dao.COOKIE));
			
			cookieEntitys = cookieDao.select();
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return cookieEntitys;
	}
	
	@Override	
	public void clearCookies(long beforeTM){
		try{
			FSCookieDao cookieDao = (FSCookieDao)(FSDb.getInstance().open(FSDao.Dao.COOKIE));
			
			cookieDao.clear(beforeTM);
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	/* local videos
	 * ===============================================================================*/
	@Override
	public List<FSDbLocalVideoEntity> getAllLocalVideos() {
		List<FSDbLocalVideoEntity> localVideoEntityList = null;
		
		try{
			FSLocalVideoDao localVideoDao = (FSLocalVideoDao)(FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO));
			
			localVideoEntityList = localVideoDao.getAllLocalVideos();
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return localVideoEntityList;
	}
	
	@Override	
	public void addLocalVideos(List<FSDbLocalVideoEntity> localVideoEntityList){
		try{
			FSLocalVideoDao localVideoDao = (FSLocalVideoDao)(FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO));
			
			localVideoDao.insert(localVideoEntityList);
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void deleteLocalVideos(List<FSDbLocalVideoEntity> localVideoEntityList) {
		try{
			FSLocalVideoDao localVideoDao = (FSLocalVideoDao)(FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO));
			
			// Passes the list to the DAO's deleteVideoFiles; deleteAllVideos below uses
			// deleteAllLocalVideos instead.
			localVideoDao.deleteVideoFiles(localVideoEntityList);
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void deleteAllVideos() {
		try{
			FSLocalVideoDao localVideoDao = (FSLocalVideoDao)(FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO));
			
			localVideoDao.deleteAllLocalVideos();
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	/* live orders
	 * ===============================================================================*/	
	@Override
	public void addLiveOrder(FSDbLiveOrderEntity orderEntity) {
		try{
			FSLiveOrderDao orderDao = (FSLiveOrderDao)(FSDb.getInstance().open(FSDao.Dao.LIVE_ORDER));
			
			// Orders are de-duplicated by EPG ID, so a second order for the same programme is
			// ignored.
			if(!orderDao.exist(orderEntity.getEpgId())){
				orderDao.insert(orderEntity);
			}
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public List<FSDbLiveOrderEntity> getAllLiveOrder() {
		List<FSDbLiveOrderEntity> orderEntitys = null;
		try{
			FSLiveOrderDao orderDao = (FSLiveOrderDao)(FSDb.getInstance().open(FSDao.Dao.LIVE_ORDER));
			orderEntitys = orderDao.select();
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return orderEntitys;
	}

	@Override
	public List<FSDbLiveOrderEntity> getAllLiveOrder(long currentTM) {
		List<FSDbLiveOrderEntity> orderEntitys = null;
		try{
			FSLiveOrderDao orderDao = (FSLiveOrderDao)(FSDb.getInstance().open(FSDao.Dao.LIVE_ORDER));
			orderEntitys = orderDao.select(currentTM);
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
		
		return orderEntitys;
	}
	
	@Override
	public void delAllLiveOrder() {
		try{
			FSLiveOrderDao orderDao = (FSLiveOrderDao)(FSDb.getInstance().open(FSDao.Dao.LIVE_ORDER));
			orderDao.deleteAll();
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void delLiveOrder(FSDbLiveOrderEntity orderEntity) {
		try{
			FSLiveOrderDao orderDao = (FSLiveOrderDao)(FSDb.getInstance().open(FSDao.Dao.LIVE_ORDER));
			// This overload deletes by the entity's record ID, while the one below deletes by EPG
			// ID string.
			orderDao.delete(orderEntity.getRecordID());
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	@Override
	public void delLiveOrder(String epdId) {
		try{
			FSLiveOrderDao orderDao = (FSLiveOrderDao)(FSDb.getInstance().open(FSDao.Dao.LIVE_ORDER));
			orderDao.delete(epdId);
		}
		catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	@Override
	public void destroy() {
		// Only FSDb is told to tear down; tasks already submitted to FSExecutor by the sync
		// helpers are not cancelled here.
		FSDb.getInstance().destroy();
	}

	/**
	 * Schedules one delayed task per favorite the DAO reports as uncompleted. Task n runs after
	 * syncDelay + n*syncStep: with delay 10 and step 5, three favorites run at 10, 15 and 20, in
	 * whatever unit FSExecutor.submit uses. The load on FSRemote is spread out rather than sent
	 * all at once.
	 */
	private void syncFavoriteMediaDetail(){
		try{
			int syncDelay = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
			int syncStep  = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);
			
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			List<FSDbFavoriteEntity> favoriteEntitys = favoriteDao.selectUncompleted();
			
			for(final FSDbFavoriteEntity favoriteEntity : favoriteEntitys){
				// Type and ID travel as an Object[] payload in the task's obj and are read back in
				// proc by index 0 and 1, so their order here must match the casts below.
				FSExecutor.getInstance().submit(new FSTask(new Object[]{favoriteEntity.getType(), favoriteEntity.getMediaID()}){
					@Override
					public void proc() {
						try{
							String mediaType = (String)((Object[])this.obj)[0];
							String mediaID   = (String)((Object[])this.obj)[1];
							
							// Each task dispatches on the stored type name; a row of any other
							// type is logged and not synced.
							if(mediaType.equals(FSDbType.MediaType.MEDIA.getName())){
								FSRemote.syncMediaFavoriteDetail(mediaID);
							}
							else if(mediaType.equals(FSDbType.MediaType.VIDEO.getName())){
								FSRemote.syncVideoFavoriteDetail(mediaID);
							}
							else{
								FSLogcat.e(TAG, "unknown media type: " + mediaType);
							}
						}catch(Exception exp){
							FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
						}
					}
				}, syncDelay);
				
				// Increasing the delay after each submit staggers the tasks in list order.
				syncDelay += syncStep;
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}catch(NoSuchMethodError exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	/**
	 * Same staggered scheduling as the favorite sync, but over uncompleted praise rows and calling
	 * the praise detail syncs.
	 */
	private void syncPraiseMediaDetail() {
		try {
			int syncDelay = FSConfig.getInstance().getInt(
					FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
			int syncStep = FSConfig.getInstance().getInt(
					FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);
			FSPraiseDao dao = (FSPraiseDao) (FSDb.getInstance().open(FSDao.Dao.PRAISE));
			List<FSDbPraiseEntity> entitys = dao.selectUncompleted();
			for (final FSDbPraiseEntity entity : entitys) {
				FSExecutor.getInstance().submit(
						new FSTask(new Object[] { entity.getType(),
								entity.getMediaID() }) {
							@Override
							public void proc() {
								try {
									String mediaType = (String) ((Object[]) this.obj)[0];
									String mediaID = (String) ((Object[]) this.obj)[1];
									if (mediaType.equals(FSDbType.MediaType.MEDIA
											.getName())) {
										FSRemote.syncMediaPraiseDetail(mediaID);
									} else if (mediaType
											.equals(FSDbType.MediaType.VIDEO
													.getName())) {
										FSRemote.syncVideoPraiseDetail(mediaID);
									} else {
										FSLogcat.e(TAG,
												"unknown media type: "
														+ mediaType);
									}
								} catch (Exception exp) {
									FSLogcat.e(FSLocalImpl.TAG,
											exp.getMessage());
								}
							}
						}, syncDelay);
				syncDelay += syncStep;
			}
		} catch (Exception exp) {
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		} catch (NoSuchMethodError exp) {
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	
	/**
	 * Collects favorites the DAO reports as not ended, joins their media IDs with commas (IDs 11,
	 * 12, 13 give "11,12,13") and asks the server for updates since the stored check time. With no
	 * such favorites, no request is made and the check time is simply moved to now.
	 */
	private void syncFavoriteMediaUpdate(){
		try{
			FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
			List<FSDbFavoriteEntity> favoriteEntitys = favoriteDao.selectNotEndsMedias();
				
			if(favoriteEntitys.size() > 0){
				String ids = "";
				for(FSDbFavoriteEntity favoriteEntity : favoriteEntitys){
					// The first ID is appended bare and later ones get a leading comma, so the
					// list has no trailing or leading separator.
					if(ids.equals("")){
						ids += favoriteEntity.getMediaID();
					}
					else{
						ids += ("," + favoriteEntity.getMediaID());
					}
				}
					
				FSHttpParams params = FSHttpParams.newParams();
				params.put("ids", ids);
				// ts is the last check time saved by an earlier run, in seconds when it came from
				// the branch below, or the server's own ts value after a successful response.
				params.put("ts",FSPreference.getInstance().getString(FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME));
					
				// The request is asynchronous. onSuccess runs later and reopens the DAO itself
				// instead of reusing the outer variable.
				FSDas.getInstance().get(FSDasReq.PM_MEDIA_UPDATE, params, new FSHandler(){
					@Override
					public void onSuccess(FSHandler.SResp rsp) {
						try{
							FSMediaUpdateEntity favoriteUpdateEntity = (FSMediaUpdateEntity)(rsp.getEntity());
							FSFavoriteDao favoriteDao = (FSFavoriteDao)(FSDb.getInstance().open(FSDao.Dao.FAVORITE));
							List<FSBaseEntity.Media> medias = favoriteUpdateEntity.getMedias();
							for(FSBaseEntity.Media media : medias){
								// Each reported media is marked with "1" and given the server's
								// update info and ended flag, which is what
								// getFavoriteNewUpdateNum later counts through the DAO.
								favoriteDao.update(media.getId(), "1", media.getUpdate(), media.getIsend());
							}
								
							// The check time advances only after all rows are updated and only on
							// success. A failed request leaves it unchanged, so the next init asks
							// again from the same point.
							FSPreference.getInstance().putString(FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME, String.valueOf(favoriteUpdateEntity.getTs()));
						}catch(Exception exp){
							FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp eResp) {
						FSLogcat.e(TAG, eResp.getErrMsg());						
					}	
				});
			}
			else{
				// Stored in seconds (milliseconds / 1000), for example 1700000000123 ms becomes
				// "1700000000".
				FSPreference.getInstance().putString(FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME, String.valueOf(System.currentTimeMillis() / 1000));
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	/**
	 * Wraps each uncompleted history row in a VHistory and schedules it with the same staggered
	 * delays. MEDIA rows sync with the full record, VIDEO rows with the ID only, and any other
	 * type, including aggregate rows, is logged instead.
	 */
	private void syncHistoryMediaDetail(){
		try{
			int syncDelay = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
			int syncStep  = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);
			
			FSHistoryDao historyDao = (FSHistoryDao)(FSDb.getInstance().open(FSDao.Dao.HISTORY));
			List<FSDbHistoryEntity> historyEntitys = historyDao.selectUncompleted();
			
			for(final FSDbHistoryEntity historyEntity : historyEntitys){
				// The VHistory is built on the calling thread, so each task gets its own snapshot
				// of the row's fields.
				final FSLocalType.VHistory vHistoryEntity = new FSLocalType.VHistory(historyEntity);
				FSExecutor.getInstance().submit(new FSTask(vHistoryEntity){
					@Override
					public void proc() {
						try{
							FSLocalType.VHistory vHistoryEntity = (FSLocalType.VHistory)this.obj;
							if(vHistoryEntity.getMediaType().equals(FSDbType.MediaType.MEDIA.getName())){
								FSRemote.syncMediaHistoryDetail(vHistoryEntity);
							}
							else if(vHistoryEntity.getMediaType().equals(FSDbType.MediaType.VIDEO.getName())){
								FSRemote.syncVideoHistoryDetail(vHistoryEntity.getMediaID());
							}
							else{
								FSLogcat.e(TAG, "unknown media type: " + vHistoryEntity.getMediaType());
							}
						}catch(Exception exp){
							FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
						}
					}
				}, syncDelay);
				
				syncDelay += syncStep;
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}
	
	
	/**
	 * Every uncompleted download is resent as a DTask with staggered delays; unlike the other sync
	 * helpers, there is no type dispatch.
	 */
	private void syncDownloadMediaDetail(){
		try{
			int syncDelay = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
			int syncStep  = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);
			
			
			FSDownloadDao downloadDao = (FSDownloadDao)(FSDb.getInstance().open(FSDao.Dao.DOWNLOAD));
			List<FSDbDownloadEntity> downloadEntitys = downloadDao.selectUncompleted();
			
			for(final FSDbDownloadEntity downloadEntity : downloadEntitys){
				final FSLocalType.DTask dtask = new FSLocalType.DTask(downloadEntity);
				
				FSExecutor.getInstance().submit(new FSTask(dtask){
					@Override
					public void proc() {
						try{
							FSLocalType.DTask downloadEntity = (FSLocalType.DTask)this.obj;
							FSRemote.syncMediaDownloadDetail(downloadEntity);
						}catch(Exception exp){
							FSLogcat.e(FSLocalImpl.TAG, exp.getMessage());
						}
					}
				}, syncDelay);
				
				syncDelay += syncStep;
			}			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, exp.getMessage());
		}
	}

	@Override
	public void saveChannel(FSDbChannelEntity channel) {
		try{
			FSChannelDao dao = (FSChannelDao)(FSDb.getInstance().open(FSDao.Dao.CHANNEL));
			if(channel != null){
				if(dao.exist(channel.getChannel_code())){
					dao.update(channel);
				}else{
					dao.insert(channel);
				}
		    }
			
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "saveChannel", exp);
		}
	}

	@Override
	public void deleteChannel(FSDbChannelEntity channel) {
		try{
			FSChannelDao dao = (FSChannelDao)(FSDb.getInstance().open(FSDao.Dao.CHANNEL));
			if(channel != null){
				dao.delete(channel.getChannel_code());
		    }
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "deleteChannel", exp);
		}
	}

	@Override
	public boolean existChannel(FSDbChannelEntity channel) {
		try{
			FSChannelDao dao = (FSChannelDao)(FSDb.getInstance().open(FSDao.Dao.CHANNEL));
			if(channel != null){
				return dao.exist(channel.getChannel_code());
		    }
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "existChannel", exp);
		}
		return false;
	}
	
	
	@Override
	public void saveChannels(List<FSDbChannelEntity> channels) {
		try{
			if(channels != null && !channels.isEmpty()){
				for(FSDbChannelEntity ch: channels){
					saveChannel(ch);
				}
		    }
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "saveChannels", exp);
		}
	}

	@Override
	public boolean isDbChannelsEmpty() {
		try{
			FSChannelDao dao = (FSChannelDao)(FSDb.getInstance().open(FSDao.Dao.CHANNEL));
			return dao.isDbChannelsEmpty();
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "saveChannels", exp);
		}
		return true;
	}

	@Override
	public List<FSDbChannelEntity> getDbChannels(Boolean isCommon) {
		List<FSDbChannelEntity> channelEntitys = null;
		
		try{
			FSChannelDao dao = (FSChannelDao)(FSDb.getInstance().open(FSDao.Dao.CHANNEL));	
			channelEntitys = dao.select(isCommon);
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "saveChannels", exp);
		}
		
		return channelEntitys;
	}

	@Override
	public void deleteAllChannels() {
		try{
			FSChannelDao dao = (FSChannelDao)(FSDb.getInstance().open(FSDao.Dao.CHANNEL));
			if(dao != null) {
				dao.deleteAll();
			}
		}catch(Exception exp){
			FSLogcat.d(FSLocalImpl.TAG, "deleteAllChannels", exp);
		}
	}

	@Override
	public void addSubscription(FSBaseEntity.Site site) {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				subDao.insert(site);
			}
		} catch (Throwable e) {
			FSLogcat.e(TAG, "addSubscription:" + e.getMessage());
		}
	}
	
	@Override
	public void updateSubscription(String siteNum, String upinfo, String uptime) {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				subDao.update(siteNum, upinfo, uptime);
			}
		} catch (Throwable e) {
			FSLogcat.e(TAG, "addSubscription:" + e.getMessage());
		}
	}
	
	@Override
	public void updateSubscriptionNum(String siteNum, String subscriptionNum) {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				subDao.update(siteNum, subscriptionNum);
			}
		} catch (Throwable e) {
			FSLogcat.d(TAG, "updateSubscriptionNum", e);
		}
	}
	
	@Override
	public List<FSBaseEntity.Site> selectAllSubscriptions() {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				return subDao.selectAll();
			}
		} catch (Throwable e) {
			FSLogcat.d(TAG, "selectAllSubscriptions", e);
		}
		return null;
	}

	@Override
	public void deleteSubscription(String siteNum) {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				subDao.delete(siteNum);
			}
		} catch (Throwable e) {
			FSLogcat.d(TAG, "deleteSubscription", e);
		}
	}
	
	@Override
	public void deleteAllSubscriptions() {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				subDao.deleteAll();
			}
		} catch (Throwable e) {
			FSLogcat.d(TAG, "deleteAllSubscriptions", e);
		}
	}

	@Override
	public boolean existSubscription(String siteNum) {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				return subDao.exist(siteNum);
			}
		} catch (Throwable e) {
			FSLogcat.d(TAG, "existSubscription", e);
		}
		return false;
	}
	
	
	@Override
	public boolean isDbSubscriptionEmpty() {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				return subDao.isEmpty();
			}
		} catch (Throwable e) {
			FSLogcat.d(TAG, "isDbSubscriptionEmpty", e);
		}
		return false;
	}
	
	@Override
	public List<FSBaseEntity.Site> select(int currentPage, int perCount) {
		try {
			FSSubscriptionDAO subDao = (FSSubscriptionDAO) (FSDb.getInstance().open(FSDao.Dao.SUBSCRIPTION));
			if (subDao != null) {
				return subDao.select(currentPage, perCount);
			}
		} catch (Throwable e) {
			FSLogcat.d(TAG, "select", e);
		}
		return null;
	}

	@Override
	public void addPraise(final String type,final String id,final String name) {
		try {
			FSPraiseDao dao = (FSPraiseDao)(FSDb.getInstance().open(FSDao.Dao.PRAISE));
			if (!dao.exist(type,id)) {
				FSDbPraiseEntity entity = new FSDbPraiseEntity();
				entity.setType(type);
				entity.setMediaID(id);
				entity.setMediaName(name);
				dao.insert(entity);
				if(type.equals(FSDbType.MediaType.MEDIA.getName())){
					FSRemote.syncMediaPraiseDetail(id);
				}else if(type.equals(FSDbType.MediaType.VIDEO.getName())){
					FSRemote.syncVideoPraiseDetail(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasPraise(String type, String id) {
		try {
			FSPraiseDao dao = (FSPraiseDao)(FSDb.getInstance().open(FSDao.Dao.PRAISE));
			return dao.exist(type,id);
		} catch (FSDbException e) {
			FSLogcat.d(TAG, "hasPraise", e);
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void delPraise(String type,String id) {
		try {
			FSPraiseDao dao = (FSPraiseDao)(FSDb.getInstance().open(FSDao.Dao.PRAISE));
			dao.delete(type,id);
		} catch (Exception e) {
			FSLogcat.d(TAG, "delPraise", e);
			e.printStackTrace();
		}
	}

	@Override
	public void delPraise(int recordID) {
		try {
			FSPraiseDao dao = (FSPraiseDao)(FSDb.getInstance().open(FSDao.Dao.PRAISE));
			dao.delete(recordID);
		} catch (Exception e) {
			FSLogcat.d(TAG, "delPraise", e);
			e.printStackTrace();
		}
	}

	@Override
	public void clearPraises() {
		try {
			FSPraiseDao dao = (FSPraiseDao)(FSDb.getInstance().open(FSDao.Dao.PRAISE));
			dao.clear();
		} catch (Exception e) {
			FSLogcat.d(TAG, "clearPraises", e);
			e.printStackTrace();
		}
	}

	@Override
	public List<FSDbPraiseEntity> getPraises() {
		// Starts as an empty list, so a failure returns an empty list rather than null, unlike
		// getFavorites.
		List<FSDbPraiseEntity> rt = new ArrayList<FSDbPraiseEntity>();
		try {
			FSPraiseDao dao = (FSPraiseDao)(FSDb.getInstance().open(FSDao.Dao.PRAISE));
			rt = dao.select();
		} catch (Exception e) {
			FSLogcat.d(TAG, "getPraises", e);
			e.printStackTrace();
		}
		return rt;
	}
	
	/***video download***/

	@Override
	public int addVideoDownload(FSDbDownloadVideoEntity entity) {
		try {
			FSDownloadVideoDao dao = (FSDownloadVideoDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_VIDEO));
			return  dao.insert(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int updateVideoDownload(ContentValues values, int recordId) {
		try {
			FSDownloadVideoDao dao = (FSDownloadVideoDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_VIDEO));
			return  dao.update(values,recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int deleteVideoDownload(int recordId) {
		try {
			FSDownloadVideoDao dao = (FSDownloadVideoDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_VIDEO));
			return  dao.delete(recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public List<FSDbDownloadVideoEntity> seleteVideoDownload(int recordId) {
		try {
			FSDownloadVideoDao dao = (FSDownloadVideoDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_VIDEO));
			return  dao.select(recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public FSDbDownloadVideoEntity seleteVideoDownload(String videoId) {
		try {
			FSDownloadVideoDao dao = (FSDownloadVideoDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_VIDEO));
			return  dao.select(videoId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<FSDbDownloadVideoEntity> seleteAllVideoDownloads() {
		try {
			FSDownloadVideoDao dao = (FSDownloadVideoDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_VIDEO));
			return  dao.selectAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/***video aggregate download***/

	@Override
	public int addAggregateDownload(FSDbDownloadAggregateEntity entity) {
		try {
			FSDownloadAggregateDao dao = (FSDownloadAggregateDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE));
			return  dao.insert(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int updateAggregate(ContentValues values, int aggregateId) {
		try {
			FSDownloadAggregateDao dao = (FSDownloadAggregateDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE));
			return  dao.update(values,aggregateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int deleteAggregate(int aggregateId) {
		try {
			FSDownloadAggregateDao dao = (FSDownloadAggregateDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE));
			return  dao.delete(aggregateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public List<FSDbDownloadAggregateEntity> seleteAggregateDownload(int aggregateId) {
		try {
			FSDownloadAggregateDao dao = (FSDownloadAggregateDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE));
			return  dao.select(aggregateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public List<FSDbDownloadAggregateEntity> seleteAllAggregateDownloads() {
		try {
			FSDownloadAggregateDao dao = (FSDownloadAggregateDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE));
			return  dao.select(-1);//all
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/***video aggregate file download record***/

	@Override
	public List<FSDbDownloadAggregateFileEntity> selectAllAggregateFileByAggregateId(int aggregateId) {
		try {
			FSDownloadAggregateFileDao dao = (FSDownloadAggregateFileDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE_FILE));
			return  dao.selectByAggregateId(aggregateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int deleteAggregateFileByAggregateId(int aggregateId) {
		try {
			FSDownloadAggregateFileDao dao = (FSDownloadAggregateFileDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE_FILE));
			return  dao.deleteByAggregateId(aggregateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int addAggregateFile(FSDbDownloadAggregateFileEntity entity) {
		try {
			FSDownloadAggregateFileDao dao = (FSDownloadAggregateFileDao) (FSDb
					.getInstance().open(FSDao.Dao.DOWNLOAD_AGGREGATE_FILE));
			return  dao.insert(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
