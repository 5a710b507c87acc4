/*
 * Plays an episode taken from a third-party site and drives the player's top, foot and right
 * panels from an AggregateInfo that setData must supply before initUI runs. Changing episode runs
 * changeEpisode, then requestURL, then mUrlRequest.onSuccess, then requestCrack, and ends in
 * parseComplete or parseFailed; parseComplete picks a resolution and plays from the start.
 * mErrorType records which step failed last, so the reload message restarts at that step. initUI
 * binds FSDownloadService so the episode panel can mark this media's downloads, and clicks in the
 * panel either switch episode or queue a download. close() sets mIsRelease, which makes late
 * network and parser callbacks do nothing.
 */
package com.obrilor.playview.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.obrilor.fslua.FSLuaParser;
import com.obrilor.fslua.ParseCallback;
import com.obrilor.http.FSHttpParams;
import com.obrilor.playview.AggregatePlayView;
import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;
import com.obrilor.playview.control.BaseViewControl;
import com.obrilor.playview.control.ContinuePlayNotifyControl;
import com.obrilor.playview.control.FSPlayerEpisodePanel;
import com.obrilor.playview.tools.CommonUtils;
import com.obrilor.playview.tools.PlayerResolutionUtils;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFilter;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSCrackEntity;
import com.obrilor.video.entity.FSCrackResultEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSDataReporter;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.List;

public class AggregateCrackBusiness extends PlayBusiness implements
		FSPlayerEpisodePanel.EpisodeClickListener, ParseCallback {
	private static final String TAG = "AggregateCrackBusiness";

	/**
	 * Threshold compared with total_duration minus current_pos from message 22, in the same units;
	 * e.g. 100000 - 97500 = 2500 is at most 3000, so the next-episode notice shows.
	 */
	private static final int NOTIFY_START = 3000;

	private AggregatePlayView mPlayView;
	private AggregateInfo mInfo;

	/**
	 * 0 means the URL and parse steps succeeded, so reload only retries the player; 1 means the
	 * play URL request failed; 2 means parsing failed.
	 */
	private int mErrorType;

	private ContinuePlayNotifyControl mContinue;

	/**
	 * Segment addresses for the chosen resolution key; findPlayUrls sets this to null when the key
	 * is not one of the four it knows.
	 */
	private List<AggregateUrlListEntity.Address> mUrls;

	private List<FSMediaEpisodeEntity.Episode> mDownloadTasks;

	/**
	 * Set when the download service connects and cleared on disconnect; startDownloadTask and
	 * getDownloadTasks call it directly.
	 */
	private FSDownload mDownloader;

	/**
	 * Set by close(); checked by the URL handler and the parse callbacks so results that arrive
	 * after release change no UI.
	 */
	private boolean mIsRelease = false;

	/**
	 * Once the user chooses to continue on the mobile-network warning, later downloads skip the
	 * dialog; choosing cancel clears it again.
	 */
	private boolean mIsAllowDownloadIn3G = false;

	public AggregateCrackBusiness(Activity activity) {
		super(activity);
	}

	@Override
	public void close() {
		super.close();

		mIsRelease = true;

		// Unbind whether or not the service has connected. The connection is cleared so a second
		// close() does not unbind twice.
		if (mdldServiceConnect != null) {
			mActivity.unbindService(mdldServiceConnect);
			mdldServiceConnect = null;
		}

		// Stops the top bar's battery and time updates started elsewhere.
		if (mTop != null) {
			mTop.startBatteryTime(false);
		}
	}

	@Override
	public void setPlayView(BasePlayView playView) {
		// Any other view type is ignored, which can leave mPlayView null; parseComplete checks for
		// that before playing.
		if (playView instanceof AggregatePlayView) {
			mPlayView = (AggregatePlayView) playView;
		}
	}

	@Override
	public void setCenterControl(BaseViewControl center) {
		if (center instanceof ContinuePlayNotifyControl) {
			mContinue = (ContinuePlayNotifyControl) center;
		}
	}

	@Override
	public void setData(Object data) {
		if (data instanceof AggregateInfo) {
			mInfo = (AggregateInfo) data;
		}
	}

	@Override
	public void initUI() {
		mTop.showTitleWithSourceUrl(true);
		mTop.showTitleOnly(false);
		mTop.showRelative(false);
		mTop.showEpisode(true);
		mTop.setTitle(CommonUtils.getDisplayName(mInfo));
		mTop.setSourceUrl(mInfo.getPlayEntity().getUrl());
		mTop.setSourceSite(mInfo.getSite().getName());

		mFoot.showDefinition(true);
		mFoot.showLock(false);
		mFoot.showFullScreen(false);
		mFoot.showSetting(true);
		updatePreNextButton();

		// The formats are the English resolution keys from the parse result, for example "high" or
		// "fluent".
		List<String> definitions = mInfo.getCrackResult().getFormat();
		PlayerResolutionUtils.sortResolutions(definitions);

		// The Chinese labels are built in the same order as the sorted keys, so both lists line up
		// by index.
		List<String> ch_definitions = new ArrayList<String>(definitions.size());
		for (String en : definitions) {
			String ch = PlayerResolutionUtils.convertFormatEnToCH(en);
			ch_definitions.add(ch);
		}

		String sel_en = PlayerResolutionUtils.getSelResolutions(definitions);

		mFoot.createDefinitionPopup(ch_definitions,
				PlayerResolutionUtils.convertFormatEnToCH(sel_en));

		List<FSMediaEpisodeEntity.Episode> episodes = CommonUtils
				.convertEpisodeEntity(mInfo.getEpisodeEntity().getEpisodes());
		mRight.createEpisodePanel(episodes, mInfo.getEpisodeEntity()
				.getTemplate(), this);

		// The download resolution chooser uses the same labels and default as the playback
		// definition popup.
		mRight.getEpisodePanel().setDownloadResolution(ch_definitions,
				PlayerResolutionUtils.convertFormatEnToCH(sel_en));
		mRight.getEpisodePanel().setSelEpisode(mInfo.getEpisode().getId());
		mRight.getEpisodePanel().setEpisodePanelTitle(
				mInfo.getSite().getName());

		mRight.showEpisodePanel(false, false);
		mRight.showOptions(true);
		mRight.show();
		mRight.getOptionsPanel().showDownload(true);

		// Binding is asynchronous, so mDownloader stays null until
		// mdldServiceConnect.onServiceConnected runs.
		Intent intent = new Intent(mActivity, FSDownloadService.class);
		mActivity.bindService(intent, mdldServiceConnect, Context.BIND_AUTO_CREATE);

		mMobile.hideFunLogo();
		mError.hideFunLogo();

		// Tells local listeners which episode number is playing at startup; changeEpisode sends
		// the same broadcast on every switch.
		sendEpisodeBroadCast(mInfo.getEpisode());
	}

	@Override
	public void processMessage(int type, Object value) {
		switch (type) {
		// Reload resumes at the step that last failed, as recorded in mErrorType by the callbacks.
		case 3: // reload
			if (mErrorType == 0) {
				mPlayView.reTry();
			} else if (mErrorType == 1) {
				requestURL(mInfo.getEpisode().getId());
			} else if (mErrorType == 2) {
				requestCrack(mInfo.getEpisode());
			}
			break;

		case 11: // previous episode
			changeEpisode(getPreEpisode());
			break;

		case 12: // next episode
			changeEpisode(getNextEpisode());
			break;

		case 16: // definition changed
			// The value is the Chinese label chosen in the popup; setResolution saves it as the
			// preferred key before playback restarts at the current position.
			String resolution = (String) value;
			setResolution(resolution);
			int position = mPlayView.getCurrentPos();// 获取播放的位置
			mPlayView.play(position);
			break;

		case MSG_PLAY_COMPLETE:
			processPlayComplete();
			break;

		case 22: // progress changed
			// The notice is only handled when a following episode exists, because
			// getContinuePlayTitle returns null for the last episode.
			String title = getContinuePlayTitle();
			if (!TextUtils.isEmpty(title)) {
				Bundle bd = (Bundle) value;
				int current = bd.getInt("current_pos");
				int total = bd.getInt("total_duration");
				processContinuePlayNotify(current, total, title);
			}
			break;

		default:
			super.processMessage(type, value);
			break;
		}
	}

	private void processContinuePlayNotify(int current, int duration,
			String title) {
		// A zero duration is skipped, so nothing shows before the length is known; the notice is
		// shown once inside the window and hidden again if the position moves back out of it.
		if (mContinue != null && duration != 0) {
			if (duration - current <= NOTIFY_START) {
				if (!mContinue.isShowing()) {
					mContinue.setNotifyText(title);
					mContinue.show();
				}
			} else {
				if (mContinue.isShowing()) {
					mContinue.hide();
				}
			}
		}
	}

	private void setResolution(String resolution) {
		// Maps the four display labels to the keys that findPlayUrls and getSelectResolutionPos
		// recognise; any other label leaves the stored preference unchanged.
		if (resolution.equals("超清")) {
			FSPreference.getInstance().putString(
					FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION, "super");
		} else if (resolution.equals("高清")) {
			FSPreference.getInstance().putString(
					FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION, "high");
		} else if (resolution.equals("标清")) {
			FSPreference.getInstance().putString(
					FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION, "normal");
		} else if (resolution.equals("流畅")) {
			FSPreference.getInstance().putString(
					FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION, "fluent");
		}
	}

	private void processPlayComplete() {
		if (mContinue != null) {
			mContinue.hide();
		}
		
		// indexOf compares with equals on the episode object, not by id; if the episode is not
		// found or is the last one, the activity finishes.
		int len = mInfo.getEpisodeEntity().getEpisodes().size();
		int index = mInfo.getEpisodeEntity().getEpisodes().indexOf(mInfo.getEpisode());
		if (index != -1 && (index + 1)  < len) {
			FSAggregateEpisodeEntity.Episode episode = mInfo.getEpisodeEntity().getEpisodes().get(index + 1);
			changeEpisode(episode);
		} else {
			mActivity.finish();
		}
	}

	private void changeEpisode(FSAggregateEpisodeEntity.Episode episode) {
		// A null argument, which getPreEpisode or getNextEpisode return at either end of the list,
		// does nothing.
		if (episode != null) {
			mPlayView.playOrPause(false);
			
			// The new episode must be stored before reporting and requesting, because
			// reportDataAnalysis and the later callbacks read it from mInfo.
			mInfo.setEpisode(episode);
			sendEpisodeBroadCast(episode);
			reportDataAnalysis();
			requestURL(episode.getId());
			updatePreNextButton();
		}
	}

	private void sendEpisodeBroadCast(FSAggregateEpisodeEntity.Episode episode) {
		Intent intent = new Intent(
				"com.obrilor.video.mobile.aggregate.changeepisode");
		// Receivers read the episode's number under the extra key "episode number".
		intent.putExtra("episode number", episode.getNum());
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	private void reportDataAnalysis() {
		if (mInfo != null) {
			String mid = mInfo.getMediaId();
			String eid = mInfo.getEpisode().getId();
			FSDataReporter.getInstance().reportAggregatePlay(mid, eid, "",
					mInfo.getSite().getId());
		}
	}

	// 播放地址请求
	private void requestURL(String episodeId) {
		// The loading view stays visible through the parse step; it is hidden on failure here, in
		// onFailed, or in parseComplete and parseFailed.
		mLoading.show();

		try {
			FSDas.getInstance().get(FSDasReq.PAM_AGGREGATE_PLAY_V5,
					new FSHttpParams().put("id", episodeId), mUrlRequest, true);
		} catch (FSDasException e) {
			// On this exception the error view is shown and reload re-requests the play URL.
			FSLogcat.e(TAG, e.getMessage());
			mError.show();
			mLoading.hide();
			mErrorType = 1;
		}
	}

	// 解析
	private void requestCrack(FSAggregateEpisodeEntity.Episode episode) {
		// Builds the parser request from the play entity returned by the URL request and the
		// episode id; the result comes back through parseComplete or parseFailed on this object.
		FSCrackEntity entity = new FSCrackEntity();
		FSAggregatePlayEntity play = mInfo.getPlayEntity();

		entity.setExtra(play.getExtra());
		entity.setOs(mInfo.getAppType());
		entity.setSite(mInfo.getSite().getCode());
		entity.setUid(mInfo.getFudid());
		entity.setUrl(mInfo.getPlayEntity().getUrl());
		entity.setVid(episode.getId());

		// Stores the episode again so a reload that enters here directly (mErrorType 2) keeps
		// mInfo and the buttons in step.
		mInfo.setEpisode(episode);
		
		updatePreNextButton();

		FSLuaParser.getInstance().addParseTask(entity, this);
	}

	private FSHandler mUrlRequest = new FSHandler() {

		@Override
		public void onSuccess(SResp sresp) {
			if (!mIsRelease) {
				FSLogcat.d(
						TAG,
						String.format("request url->success:%s",
								sresp.getUrl()));
				FSAggregatePlayEntity entity = (FSAggregatePlayEntity) sresp
						.getEntity();
				// The new play entity replaces the old one so requestCrack reads this episode's
				// source URL and extra data.
				mInfo.setPlayEntity(entity);

				requestCrack(mInfo.getEpisode());
				mErrorType = 0;
			}
		}

		@Override
		public void onFailed(EResp eresp) {
			if (!mIsRelease) {
				FSLogcat.d(TAG,
						String.format("request url->failed:%s", eresp.getUrl()));
				mError.show();
				mLoading.hide();

				mErrorType = 1;
			}
		}
	};

	private void updatePreNextButton() {
		// Example: with five episodes and the current one at index 4, only the previous button
		// shows. If the current id is not found, the buttons keep their previous state.
		if (mInfo.getEpisodeEntity().getEpisodes().size() == 1) {
			mFoot.showPreButton(false);
			mFoot.showNextButton(false);
		} else {
			int index = getEpisodePos(mInfo.getEpisode().getId());
			if (index != -1) {
				if (index == 0) {
					mFoot.showPreButton(false);
					mFoot.showNextButton(true);
				} else if (index == mInfo.getEpisodeEntity().getEpisodes()
						.size() - 1) {
					mFoot.showPreButton(true);
					mFoot.showNextButton(false);
				} else {
					mFoot.showPreButton(true);
					mFoot.showNextButton(true);
				}
			}
		}
	}

	private ServiceConnection mdldServiceConnect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloader = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Once connected, any tasks for this media are marked in the episode panel so they
			// show as downloads.
			mDownloader = (FSDownload) service;

			List<FSMediaEpisodeEntity.Episode> episodes = getDownloadTasks();
			if (episodes != null && episodes.size() != 0) {
				List<String> episode_ids = new ArrayList<String>();

				for (FSMediaEpisodeEntity.Episode ep : episodes) {
					episode_ids.add(ep.getId());
				}

				mRight.getEpisodePanel().setDownloadedEpisode(episode_ids);
			}
		}
	};

	private List<FSMediaEpisodeEntity.Episode> getDownloadTasks() {
		List<FSMediaEpisodeEntity.Episode> result;

		// Keeps only aggregate tasks whose attached media id equals the current media's id.
		List<DownloadTask> dldTasks = mDownloader
				.filter(new DownloadTaskFilter() {
					@Override
					public boolean isEqual(DownloadTask downloadTask) {
						if (AggregateDownloadTask.class.isInstance(downloadTask)) {
							AggregateDownloadTask agdld = (AggregateDownloadTask) downloadTask;
							AggregateDownloadTask.AggregateAttachObject obj = (AggregateDownloadTask.AggregateAttachObject) agdld.getAttachObject();
							
							if (obj.getMediaId().equals(mInfo.getMediaId())) {
								return true;
							}
						}

						return false;
					}
				});

		// Returns null rather than an empty list when no task matches.
		if (dldTasks == null || dldTasks.size() == 0) {
			result = null;
		} else {
			result = new ArrayList<FSMediaEpisodeEntity.Episode>();
			for (DownloadTask task : dldTasks) {
				AggregateDownloadTask.AggregateAttachObject agObj = (AggregateDownloadTask.AggregateAttachObject) task.getAttachObject();
				for (FSAggregateEpisodeEntity.Episode ep : mInfo
						.getEpisodeEntity().getEpisodes()) {
					// Tasks are matched to episodes by episode number; a task whose number matches
					// no episode adds nothing, and every match is marked as downloading whatever
					// the task's real state.
					if (ep.getNum().equals(agObj.getEpisodeNum())) {
						FSMediaEpisodeEntity.Episode mep = new FSMediaEpisodeEntity.Episode();
						mep.setNum(ep.getNum());
						mep.setPreview(false);
						mep.setId(ep.getId());
						mep.setName(ep.getName());
						mep.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloading);
						result.add(mep);
					}
				}
			}
		}

		return result;
	}

	@Override
	public void onEpisodeClick(FSMediaEpisodeEntity.Episode episode, FSPlayerEpisodePanel.EpisodeMode mode) {
		if (episode != null) {
			FSLogcat.d(
					TAG,
					String.format("episode click->eid:%s, name:%s",
							episode.getId(), episode.getName()));
			if (mode == FSPlayerEpisodePanel.EpisodeMode.EPISODE) {
				// Clicking the episode that is already playing is ignored.
				if (!mInfo.getEpisode().getId().equals(episode.getId())) {
					changeEpisode(CommonUtils.convertEpisodeEntity(episode));
				}
			} else if (mode == FSPlayerEpisodePanel.EpisodeMode.DOWNLOAD) {
				FSDevice.Network.Type type = FSDevice.Network
						.getType(mActivity);
				// Downloads start at once on WiFi or after earlier consent; otherwise the user is
				// asked first.
				if (type == FSDevice.Network.Type.WIFI || mIsAllowDownloadIn3G) {
					startDownloadTask(CommonUtils.convertEpisodeEntity(episode));
				} else {
					show3GDownloadWarn(CommonUtils.convertEpisodeEntity(episode));
				}
			}
		}
	}

	private void show3GDownloadWarn(
			final FSAggregateEpisodeEntity.Episode episode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setPositiveButton(R.string.continue_download,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsAllowDownloadIn3G = true;
						startDownloadTask(episode);
					}
				});

		builder.setNegativeButton(R.string.canceled, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIsAllowDownloadIn3G = false;
				// Cancelling removes the pending download mark that the panel set for this
				// episode.
				mRight.getEpisodePanel()
						.cancelDownloadedEpisode(episode.getId());
			}
		});

		builder.setMessage(mActivity.getResources().getString(
				R.string.wireless_tip2));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void startDownloadTask(FSAggregateEpisodeEntity.Episode episode) {
		AggregateInfo dldInfo = mInfo.clone();
		// A null clone is reported as a failed add, and the episode's mark in the panel is
		// removed.
		if (dldInfo == null) {
			Toast toast = Toast.makeText(mActivity, "添加下载任务失败",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			mRight.getEpisodePanel().cancelDownloadedEpisode(episode.getId());
			return;
		}

		dldInfo.setEpisode(episode);

		// The panel holds a Chinese label, so it is turned back into the English key that the
		// download task expects.
		String definition = PlayerResolutionUtils
				.convertFormatCHToEn(mRight.getEpisodePanel()
						.getDownloadResolution());
		AggregateDownloadTask task = CommonUtils.createDownloadTask(dldInfo,
				definition);
		String id = mDownloader.addTask(task);

		// An empty task id from the downloader counts as failure and undoes the panel mark; any
		// other id counts as success.
		if (TextUtils.isEmpty(id)) {
			Toast toast = Toast.makeText(mActivity, "添加下载任务失败",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			mRight.getEpisodePanel().cancelDownloadedEpisode(episode.getId());
		} else {
			Toast toast = Toast.makeText(mActivity, "添加下载任务成功",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void parseComplete(FSCrackResultEntity result, Object reqParam) {
		if (!mIsRelease) {
			mLoading.hide();

			mErrorType = 0;

			mInfo.setCrackResult(result);
			// Chooses the stored preferred format if the result offers it, and otherwise the first
			// format after sorting; this also fills mUrls.
			int pos = getSelectResolutionPos(result.getFormat());
			findPlayUrls(result.getFormat().get(pos));

			// The title becomes the media name, a space, and the episode name, replacing the name
			// set in initUI.
			mTop.setTitle(mInfo.getMediaName() + " "
					+ mInfo.getEpisode().getName());

			mRight.getEpisodePanel().setSelEpisode(mInfo.getEpisode().getId());
			
			if (mPlayView != null) {
				// A newly parsed episode always starts playing from position 0.
				mPlayView.play(0);
			}
			
			// Message 20 is not handled in this class's switch, so it goes to the base class
			// handling.
			processMessage(20, null);
		}
	}

	@Override
	public void parseFailed(FSCrackResultEntity result, Object reqParam) {
		if (!mIsRelease) {
			mLoading.hide();

			mError.show();
			// Recording 2 makes the next reload run the parser again without requesting a new play
			// URL.
			mErrorType = 2;
		}
	}

	private int getSelectResolutionPos(List<String> formats) {
		String resolution = FSPreference.getInstance().getString(
				FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION);
		int indexOf;
		// Example: formats ["high","normal"] with the preference "super" fall to the else branch
		// and take the first format after sorting, at index 0. An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		if (formats.contains(resolution)) {
			findPlayUrls(resolution);
			indexOf = formats.indexOf(resolution);
		} else {
			PlayerResolutionUtils.sortResolutions(formats);
			findPlayUrls(formats.get(0));
			indexOf = 0;
		}

		return indexOf;
	}

	private void findPlayUrls(String resolution) {
		FSCrackResultEntity result = mInfo.getCrackResult();
		// Each known key selects the matching segment list from the current parse result, which
		// parseComplete stores before calling this.
		if (resolution.equals("super")) {
			mUrls = result.getSeg().getSuperRes();
		} else if (resolution.equals("high")) {
			mUrls = result.getSeg().getHigh();
		} else if (resolution.equals("normal")) {
			mUrls = result.getSeg().getNormal();
		} else if (resolution.equals("fluent")) {
			mUrls = result.getSeg().getFluent();
		} else {
			mUrls = null;
		}
	}

	private FSAggregateEpisodeEntity.Episode getPreEpisode() {
		FSAggregateEpisodeEntity.Episode current = mInfo.getEpisode();
		int pos = getEpisodePos(current.getId());

		// Returns null when the current episode is first or is not found.
		return (pos <= 0 ? null : mInfo.getEpisodeEntity().getEpisodes().get(pos - 1));
	}

	private FSAggregateEpisodeEntity.Episode getNextEpisode() {
		FSAggregateEpisodeEntity.Episode current = mInfo.getEpisode();
		int pos = getEpisodePos(current.getId());

		// Returns null at the last episode; if the current id is not found, pos is -1 and a
		// non-empty list gives its first episode.
		return (pos >= (mInfo.getEpisodeEntity().getEpisodes().size() - 1) ? null : mInfo.getEpisodeEntity().getEpisodes().get(pos + 1));
	}

	/**
	 * Linear search by id that returns the first match, or -1 when no episode matches.
	 */
	private int getEpisodePos(String episodeId) {
		int pos = -1;
		
		for (int i = 0; i < mInfo.getEpisodeEntity().getEpisodes().size(); i++) {
			FSAggregateEpisodeEntity.Episode ep = mInfo.getEpisodeEntity().getEpisodes().get(i);
			if (ep.getId().equals(episodeId)) {
				pos = i;
				break;
			}
		}

		return pos;
	}
	
	/**
	 * Returns the following episode's name for the continue-play notice, or null when the current
	 * episode is last or is not in the list.
	 */
	private String getContinuePlayTitle() {
		String s = null;

		int index = mInfo.getEpisodeEntity().getEpisodes().indexOf(mInfo.getEpisode());
		if (index != -1 && (index + 1) < mInfo.getEpisodeEntity().getEpisodes().size()) {
			FSAggregateEpisodeEntity.Episode episode = mInfo.getEpisodeEntity().getEpisodes().get(index + 1);
			if (episode != null) {
				s = episode.getName();
			}
		}

		return s;
	}
}
