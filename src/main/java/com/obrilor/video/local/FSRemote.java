/*
 * Fetches media and video details or download addresses from the remote data service and writes
 * them into the local database tables for favorites, praises, history and downloads. Each method
 * sends one request through the FSDas singleton with an "id" parameter and an anonymous FSHandler.
 * Any context passed to the FSHandler constructor is read back in the callbacks as obj. The
 * success callbacks update a row only when it already exists, so these methods refresh stored
 * entries but never create them. Errors inside the callbacks are logged rather than rethrown, and
 * only the download-address method reports an outcome to its caller.
 */
package com.obrilor.video.local;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbPraiseEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.db.FSFavoriteDao;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.db.FSPraiseDao;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;

import java.util.List;

public class FSRemote {
	private final static String TAG = "FSRemote";
	/**
	 * Only an FSDasException raised while issuing the request reaches the caller. A failed
	 * response or a database error later on is only logged through FSLogcat.
	 */
	public static void syncMediaFavoriteDetail(String mediaID) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PM_MEDIA, 
				FSHttpParams.newParams().put("id", mediaID), 
				new FSHandler() {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							// If the response carries a different entity type, the cast throws a
							// ClassCastException, which the catch below logs.
							FSMediaEntity e = (FSMediaEntity)resp.getEntity();
							FSFavoriteDao dao = (FSFavoriteDao)FSDb.getInstance().open(FSDao.Dao.FAVORITE);
							FSDbFavoriteEntity fe = new FSDbFavoriteEntity(e);
							// The existence check and the update are both keyed by the MEDIA type
							// name and the ID taken from the converted response, not by the
							// mediaID argument.
							if (dao.exist(FSDbType.MediaType.MEDIA.getName(), fe.getMediaID())) {
								dao.update(FSDbType.MediaType.MEDIA.getName(), fe.getMediaID(), fe);
							}
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						FSLogcat.e(TAG, e.getErrMsg());
					}
				});
	}
	
	/**
	 * Same refresh-if-present flow as the media favorite sync, but it requests PV_VIDEO and keys
	 * the favorite row under the VIDEO type name.
	 */
	public static void syncVideoFavoriteDetail(String videoID) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PV_VIDEO, 
				FSHttpParams.newParams().put("id", videoID), 
				new FSHandler() {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							FSVideoEntity e = (FSVideoEntity)resp.getEntity();
							FSFavoriteDao dao = (FSFavoriteDao)FSDb.getInstance().open(FSDao.Dao.FAVORITE);
							FSDbFavoriteEntity fe = new FSDbFavoriteEntity(e);
							if (dao.exist(FSDbType.MediaType.VIDEO.getName(), fe.getMediaID())) {
								dao.update(FSDbType.MediaType.VIDEO.getName(), fe.getMediaID(), fe);
							}
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						FSLogcat.e(TAG, e.getErrMsg());
					}
				});
	}
	
	/**
	 * Same flow as the favorite sync, but it converts the media detail into a praise entity and
	 * refreshes only an existing MEDIA praise row.
	 */
	public static void syncMediaPraiseDetail(String mediaID) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PM_MEDIA, 
				FSHttpParams.newParams().put("id", mediaID), 
				new FSHandler() {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							FSMediaEntity e = (FSMediaEntity)resp.getEntity();
							FSPraiseDao dao = (FSPraiseDao)FSDb.getInstance().open(FSDao.Dao.PRAISE);
							FSDbPraiseEntity fe = new FSDbPraiseEntity(e);
							if (dao.exist(FSDbType.MediaType.MEDIA.getName(), fe.getMediaID())) {
								dao.update(FSDbType.MediaType.MEDIA.getName(), fe.getMediaID(), fe);
							}
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						FSLogcat.e(TAG, e.getErrMsg());
					}
				});
	}
	
	/**
	 * Praise counterpart for a single video: it fetches PV_VIDEO and updates only an existing
	 * VIDEO praise row.
	 */
	public static void syncVideoPraiseDetail(String videoID) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PV_VIDEO, 
				FSHttpParams.newParams().put("id", videoID), 
				new FSHandler() {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							FSVideoEntity e = (FSVideoEntity)resp.getEntity();
							FSPraiseDao dao = (FSPraiseDao)FSDb.getInstance().open(FSDao.Dao.PRAISE);
							FSDbPraiseEntity fe = new FSDbPraiseEntity(e);
							if (dao.exist(FSDbType.MediaType.VIDEO.getName(), fe.getMediaID())) {
								dao.update(FSDbType.MediaType.VIDEO.getName(), fe.getMediaID(), fe);
							}
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						FSLogcat.e(TAG, e.getErrMsg());
					}
				});
	}
	
	/**
	 * The history record is passed to the handler as its context object, so the success callback
	 * can recover it from obj and use its media ID for the update.
	 */
	public static void syncMediaHistoryDetail(final FSLocalType.VHistory h) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PM_MEDIA, 
				FSHttpParams.newParams().put("id", h.getMediaID()), 
				new FSHandler(h) {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							FSMediaEntity e = (FSMediaEntity)resp.getEntity();
							FSLocalType.VHistory history = (FSLocalType.VHistory)obj;
							FSHistoryDao dao = (FSHistoryDao)FSDb.getInstance().open(FSDao.Dao.HISTORY);
							FSDbHistoryEntity fe = new FSDbHistoryEntity(e);
							// The existence check uses the media ID from the response, while
							// updateMedia is keyed by the history record's media ID. Both normally
							// come from the same "id" parameter.
							if (dao.exist(FSDbType.MediaType.MEDIA.getName(), fe.getMediaID())) {
								dao.updateMedia(history.getMediaID(), fe);
							}
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						FSLogcat.e(TAG, e.getErrMsg());
					}
				});
	}
	
	/**
	 * The videoID string is handed to the handler as its context and read back as obj. In the
	 * callback it keys updateVideo, while the existence check uses the ID of the returned video.
	 */
	public static void syncVideoHistoryDetail(String videoID) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PV_VIDEO, 
				FSHttpParams.newParams().put("id", videoID), 
				new FSHandler(videoID) {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							FSVideoEntity e = (FSVideoEntity)resp.getEntity();
							String videoId = (String)obj;
							FSHistoryDao dao = (FSHistoryDao)FSDb.getInstance().open(FSDao.Dao.HISTORY);
							FSDbHistoryEntity fe = new FSDbHistoryEntity(e);
							if (dao.exist(FSDbType.MediaType.VIDEO.getName(), e.getId())) {
								// The DOWNLOAD_DISAPPEAR logger channel records each history
								// refresh alongside the download syncs.
								FSLogger.getInstance().logi(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncVideoHistoryDetail] update");
								dao.updateVideo(videoId, fe);
							}
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
							FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncVideoHistoryDetail Exception] got exception:"+e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						FSLogcat.e(TAG, e.getErrMsg());
						FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadDetail onFailed] http onFailed:"+e.getErrMsg());
					}
				});
	}
	
	/**
	 * Download rows are identified by the triple of media ID, episode number and definition code,
	 * all taken from the task carried in the handler context.
	 */
	public static void syncMediaDownloadDetail(final FSLocalType.DTask task) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PM_MEDIA, 
				FSHttpParams.newParams().put("id", task.getMediaID()), 
				new FSHandler(task) {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							FSMediaEntity e = (FSMediaEntity)resp.getEntity();
							FSLocalType.DTask dTask = (FSLocalType.DTask)obj;
							FSDownloadDao dao = (FSDownloadDao)FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
							FSDbDownloadEntity fe = new FSDbDownloadEntity(e);
							// The row is overwritten only if a download for exactly this media,
							// episode and definition already exists. Otherwise the fetched detail
							// is dropped.
							if (dao.exist(dTask.getMediaID(), dTask.getEpisodeNum(), dTask.getDefinitionCode())) {
								FSLogger.getInstance().logi(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadDetail] update");
								dao.update(dTask.getMediaID(), dTask.getEpisodeNum(), dTask.getDefinitionCode(), fe);
							}
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
							FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadDetail Exception] got exception:"+e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						FSLogcat.e(TAG, e.getErrMsg());
						FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadDetail onFailed] http onFailed"+e.getErrMsg());
					}
				});
	}
	
	/**
	 * Resolves an mp4 address for one episode of a download task, stores it on the task's row and
	 * reports the outcome through the given callback. It requests PM_MEDIA_MDOWNLOAD with the
	 * media ID and the episode number as "num".
	 */
	public static void syncMediaDownloadAddr(final FSLocalType.DTask task, final FSLocalCallback.AddDTaskCallBack callBack) throws FSDasException {
		FSDas.getInstance().get(FSDasReq.PM_MEDIA_MDOWNLOAD, 
				FSHttpParams.newParams().put("id", task.getMediaID()).put("num", task.getEpisodeNum()), 
				new FSHandler(new Object[]{task,callBack}) {
					@Override
					public void onSuccess(FSHandler.SResp resp) {
						try {
							Object[] obs = (Object[])obj;
							FSLocalType.DTask task = (FSLocalType.DTask)obs[0];
							FSLocalCallback.AddDTaskCallBack callBack = (FSLocalCallback.AddDTaskCallBack)obs[1];
							FSDownloadDao dao = (FSDownloadDao)FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
							FSMediaDownloadEntity e = (FSMediaDownloadEntity)resp.getEntity();
							List<FSBaseEntity.Download> dlds = e.getMp4();
							// A null or empty mp4 list is reported to the callback as failure code
							// 101, and nothing is written.
							if(null == dlds || dlds.size() == 0) {
								FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadAddr] mp4 address is null or 0 call callBack.onFaile");
								callBack.onFailed(task, 101, "no download address");
								return;
							}
							// The task asks for a specific definition, so the first address whose
							// code equals it wins. Example: with the task code "hd" and addresses
							// coded "sd" then "hd", the second one is stored and returned.
							if(null != task.getDefinitionCode()) {
								boolean isMatched  = false;
								for(FSBaseEntity.Download dld : dlds) {
									if(task.getDefinitionCode().equals(dld.getCode())) {
										isMatched = true;
										dao.updateDownloadAddr(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode(), new FSDbDownloadEntity(dld));
										FSLogger.getInstance().logi(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadAddr] success");
										callBack.onSuccess(task, dld);
										break;
									}
								}
								// Only a match ends the method here. With no match, control falls
								// through to the first-address fallback below.
								if(isMatched)
									return;
							}
							
							// definition code is null or the code from resp couldn't be matched
							FSBaseEntity.Download dld = dlds.get(0);
							// The fallback stores the first address under the task's own
							// definition code, which may be null, so the row key stays the same
							// even when the returned code differs.
							dao.updateDownloadAddr(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode(), new FSDbDownloadEntity(dld));
							callBack.onSuccess(task, dld);
						} catch (Exception e) {
							FSLogcat.e(TAG, e.getMessage());
							FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadAddr] got exception:"+e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHandler.EResp e) {
						// A transport or server failure is forwarded to the callback with the
						// response's own error code and message, not with code 101.
						FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadAddr onFailed] "+e.getErrMsg());
						try {
							Object[] obs = (Object[])obj;
							FSLocalType.DTask task = (FSLocalType.DTask)obs[0];
							FSLocalCallback.AddDTaskCallBack callBack = (FSLocalCallback.AddDTaskCallBack)obs[1];
							callBack.onFailed(task, e.getErrCode(), e.getErrMsg());
						} catch(Exception e1) {
							FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR,"[FSRemote syncMediaDownloadAddr onFailed]  got Exception"+e1.getMessage());
							FSLogcat.e(TAG, e1.getMessage());
						}
					}
				});
	}
	
}
