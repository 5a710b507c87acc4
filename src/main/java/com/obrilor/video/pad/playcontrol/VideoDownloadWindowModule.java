/*
 * Builds and drives the popup that lets the user queue downloads of the current video and its
 * related videos. show creates a fresh FSDownLoadWindow, then setListener fills it with the
 * current video (unless in topic mode) plus up to DOWNLOAD_NUM non-ad related videos. Each item is
 * marked stateless, downloading or complete from the downloader's existing tasks. A block click
 * either toasts, offers cancellation, or marks the item downloading and sends it through the
 * network check in download, which ends in startDownload adding a VideoDownloadTask.
 * cancelDownload deletes matching tasks and cancelSelectDL undoes an unconfirmed start; both reset
 * the item to stateless and refresh the open window.
 */
package com.obrilor.video.pad.playcontrol;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSDownLoadWindow;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFilter;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.tasks.VideoDownloadTask;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.ui.FSVideoDownloadTemplate;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 集对象剧下载框Module
 */
public class VideoDownloadWindowModule extends DownloadWindowModule {
	private final String TAG = "VideoDownloadWindowModule";
	/**
	 * Cap on related videos added to the list, counting only non-ad items; with the current video
	 * in front, the list holds at most 20 entries.
	 */
	private final int DOWNLOAD_NUM = 19;
	/**
	 * When true, the current video entity is left out of the list and need not be non-null; set it
	 * before show, since setListener reads it there.
	 */
	private boolean mIsTopicInfoDownload = false;

	/**
	 *
	 * @param callback
	 *            回调对象
	 */
	public VideoDownloadWindowModule(Activity context, int width, int height, IPlayCallback callback, FSDownload downloader) {
		super(context, width, height, callback, downloader);
	}

	/**
	 * Created anew on every show and nulled by dismiss, so hideRootLayout and setBackgroundColor
	 * need to be called after show.
	 */
	private FSDownLoadWindow<FSBaseEntity.Video> mDownLoadWindow;

	@Override
	public void show(View anchor, int gravity, int x, int y) {
		// Order matters: initWindow must run first because setListener and showAtLocation both use
		// the newly created window.
		initWindow ();
		setListener ();
		mDownLoadWindow.showAtLocation(anchor, gravity, x, y); // 显示PopupWindow
	}

	private void initWindow(){
		mDownLoadWindow = new FSDownLoadWindow<FSBaseEntity.Video> (FSApadApp.getInstance (), mWidth, mHeight);
		mDownLoadWindow.setTitleAndDefinitionTextsize (16);
	}

	public void setmIsTopicInfoDownload(boolean mIsTopicInfoDownload) {
		this.mIsTopicInfoDownload = mIsTopicInfoDownload;
	}

	private void setListener(){
		// The cast requires the callback passed to the constructor to be a VideoPlayCallback.
		VideoPlayCallback callback = (VideoPlayCallback) mPlayCallback;
		if (callback.getmVideoEntity () != null || mIsTopicInfoDownload) {
			List<FSBaseEntity.Video> videos = new ArrayList<FSBaseEntity.Video>();
			// A copy of the current entity's fields goes in first, so it sits at index 0 ahead of
			// the related videos.
			if (!mIsTopicInfoDownload) {

				FSBaseEntity.Video curVideo = new FSBaseEntity.Video();
				curVideo.setAword(callback.getmVideoEntity().getAword());
				curVideo.setBrief(callback.getmVideoEntity().getBrief());
				curVideo.setCategory(callback.getmVideoEntity().getCategory());
				curVideo.setChannel(callback.getmVideoEntity().getChannel());
				curVideo.setDuration(callback.getmVideoEntity().getDuration());
				curVideo.setId(callback.getmVideoEntity().getId());
				curVideo.setName(callback.getmVideoEntity().getName());
				curVideo.setRelease(callback.getmVideoEntity().getRelease());
				curVideo.setShare(callback.getmVideoEntity().getShare());
				curVideo.setStill(callback.getmVideoEntity().getStill());
				curVideo.setVv(callback.getmVideoEntity().getVv());
				videos.add(curVideo);
			}
			if (callback != null) {
				if (callback.getmRelatedVideos() != null) {
					// i counts only videos actually added, so skipped ads do not use up the cap;
					// e.g. with 3 ads among the first 22 related videos, the 19 non-ad ones are
					// all taken.
					int i = 0;
					for (FSBaseEntity.Video video : callback.getmRelatedVideos()) {
						if (video.getAd() == null) {
							// 不下载广告数据
							videos.add(video);
							i++;
							if (i == DOWNLOAD_NUM) {
								break;
							}
						}
					}
				}
			}
			// States are set before init so the template draws each item with its download state
			// from the start.
			setVideosState(videos);

			mDownLoadWindow.setOnBlockItemClickListener(onBlockItemClickListener);
			mDownLoadWindow.setOnCreateDefinition(onCreateDefinition);

			mDownLoadWindow.init (videos, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video>() {
				@Override
				public View getView(View convertView, FSBaseEntity.Video t) {
					return FSVideoDownloadTemplate.getInstance().getView (convertView, t);
				}

			}, "list");


		}
	}

	/**
	 * 根据已有的下载任务设置每个视频的下载状态
	 */
	private void setVideosState(final List<FSBaseEntity.Video> videos) {
		// Reset first so a video with no matching task ends as stateless instead of keeping a
		// state from an earlier showing.
		for (int i = 0; i < videos.size(); i++) {
			videos.get(i).setState(
					FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
		}
		// The filter is used for its side effect: isEqual marks matching videos by id, and the
		// list returned by mDownloader.filter is ignored.
		DownloadTaskFilter filter = new DownloadTaskFilter() {

			@Override
			public boolean isEqual(DownloadTask task) {
				boolean bRet = false;
				if (task == null)
					return bRet;
				if (VideoDownloadTask.class.isInstance(task)) {
					VideoDownloadTask tmpTask = (VideoDownloadTask) task;
					VideoDownloadTask.VideoDownloadTaskAttachObject attachObject = (VideoDownloadTask.VideoDownloadTaskAttachObject) tmpTask
							.getAttachObject();
					// An exception here, such as a task with a null attach object or video id, is
					// printed and the task simply counts as unmatched.
					try {
						for (int i = 0; i < videos.size(); i++) {
							if (attachObject.getVideoId().equals(
									videos.get(i).getId())) {
								// Any task state other than complete, waiting included, is shown
								// as downloading.
								if (task.getState() == DownloadConstants.STATE_COMPLETE) {
									videos.get(i)
											.setState(
													FSMediaEpisodeEntity.Episode.EpisodeDownloadState.complete);
								} else {
									videos.get(i)
											.setState(
													FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloading);
								}
								bRet = true;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return bRet;
			}
		};
		mDownloader.filter(filter);
	}

	private FSDownLoadWindow.OnBlockItemClickListener<FSBaseEntity.Video> onBlockItemClickListener = new FSDownLoadWindow.OnBlockItemClickListener<FSBaseEntity.Video>() {
		@Override
		public void onItemClick(FSBaseEntity.Video video, View view) {
			// Complete items only toast, downloading items ask whether to cancel, and every other
			// state starts a download.
			if (video.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.complete) {
				Toast.makeText (FSApadApp.getInstance (), R.string.download_complete, Toast.LENGTH_SHORT).show ();
			} else if (video.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloading) {
				showCancelPromptDialog (video);
			} else {
				// 改变每一集的下载状态
				video.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloading);
				// The item is marked downloading and redrawn before the network check;
				// cancelSelectDL is the override that puts it back to stateless.
				FSVideoDownloadTemplate.getInstance ().changeState(video, view);
				download (video);
			}
		}
	};


	private void download(FSBaseEntity.Video video) {
		// Wi-Fi starts at once; mobile starts at once only when the inherited is3GDownload flag is
		// set and otherwise asks through show3GDialog; any other type shows the network error
		// dialog.
		FSDevice.Network.Type net = FSDevice.Network.getType(FSApadApp.getInstance().getApplicationContext());
		if (net == FSDevice.Network.Type.WIFI) {
			startDownload (video);
		} else if (net == FSDevice.Network.Type.MOBILE) {
			if(!is3GDownload){
				show3GDialog (video);
			}else{
				startDownload (video);
			}
		}else {
			showNetErrorDialog(video);
		}
	}


	/**
	 * Copies the video's metadata and the currently chosen definition into the attach object,
	 * which is what setVideosState and cancelDownload later match on; mCurDefinition must be
	 * non-null here.
	 */
	private void addDownloadTask(FSBaseEntity.Video video) {
		VideoDownloadTask.VideoDownloadTaskAttachObject dowanloadAttach = new VideoDownloadTask.VideoDownloadTaskAttachObject();
		dowanloadAttach.setBrief(video.getBrief());
		dowanloadAttach.setAword(video.getAword());
		dowanloadAttach.setCategory(video.getCategory());
		dowanloadAttach.setChannel(video.getChannel());
		dowanloadAttach.setDefinitionCode(mCurDefinition.getCode());
		dowanloadAttach.setDefinitionName(mCurDefinition.getName());
		dowanloadAttach.setDuration(video.getDuration());
		dowanloadAttach.setName(video.getName());
		dowanloadAttach.setRelease(video.getRelease());
		dowanloadAttach.setShare(video.getShare());
		dowanloadAttach.setStill(video.getStill());
		dowanloadAttach.setVideoId(video.getId());
		dowanloadAttach.setVv(video.getVv());

		VideoDownloadTask task = new VideoDownloadTask();
		// New tasks are queued in the waiting state, which setVideosState shows as downloading.
		task.setState(DownloadConstants.STATE_WAITING);
		task.setDisPalyName(video.getName());
		task.setAttachObject(dowanloadAttach);
		mDownloader.addTask(task);
	}

	@Override
	protected void cancelSelectDL(Object obj) {
		// Clearing the flag means the next download on a mobile network asks again.
		is3GDownload = false;
		FSBaseEntity.Video video = (FSBaseEntity.Video) obj;
		video.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
		if (mDownLoadWindow != null && mDownLoadWindow.isShowing ()) {
			mDownLoadWindow.notifyDataSetChanged();
		}
	}

	@Override
	protected void startDownload(Object obj) {
		if (obj != null) {
			FSBaseEntity.Video video = (FSBaseEntity.Video) obj;
			addDownloadTask (video);
			String addok = FSApadApp.getInstance ().getResources ().getString (R.string.addok);
			Toast.makeText (FSApadApp.getInstance (), addok, Toast.LENGTH_SHORT).show ();
		}
	}

	@Override
	protected void cancelDownload(Object obj) {
		if (obj != null) {
			if (mDownloader != null) {
				final FSBaseEntity.Video video = (FSBaseEntity.Video) obj;
				DownloadTaskFilter filter = new DownloadTaskFilter() {

					@Override
					public boolean isEqual(DownloadTask task) {
						boolean bRet = false;
						if (VideoDownloadTask.class.isInstance(task)) {
							VideoDownloadTask tmpTask = (VideoDownloadTask) task;
							VideoDownloadTask.VideoDownloadTaskAttachObject videoAttach = (VideoDownloadTask.VideoDownloadTaskAttachObject) tmpTask
									.getAttachObject();
							try {
								// Both id and name must match, a stricter test than the id-only
								// match in setVideosState; every matching task is deleted below.
								if (videoAttach.getVideoId().equals(
										video.getId())
										&& videoAttach.getName().equals(
										video.getName())) {
									bRet = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return bRet;
					}
				};
				List<DownloadTask> tasks = mDownloader.filter(filter);
				if (tasks != null) {
					for (DownloadTask task : tasks) {
						mDownloader.deleteTask(task.getId());
					}
				}

				FSLogcat.i(TAG, " \u5a92\u4f53\u9875->\u7f13\u5b58\u53d6\u6d88");
				// The reset and refresh happen whenever a downloader exists, even if no task
				// matched.
				video.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
				if (mDownLoadWindow != null && mDownLoadWindow.isShowing ()) {
					mDownLoadWindow.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 *
	 * 隐藏集对象剧下载框下载框布局
	 */
	public void hideRootLayout() {

		mDownLoadWindow.hideRootLayout ();
	};

	public void setBackgroundColor(int color) {
		mDownLoadWindow.setBackgroundColor(color);
	}


	@Override
	public void dismiss() {
		// Nulled only while showing; show builds a new window anyway, so the old one is never
		// reused.
		if(mDownLoadWindow != null && mDownLoadWindow.isShowing ()){
			mDownLoadWindow.dismiss();
			mDownLoadWindow = null;
		}
	}

	@Override
	public void onDestroy() {
		// The item template comes from getInstance and is destroyed along with this module's
		// window.
		if (FSVideoDownloadTemplate.getInstance () != null) {
			FSVideoDownloadTemplate.getInstance().destroy();
		}
		if (mDownLoadWindow != null) {
			mDownLoadWindow.onDestroy();
		}
	}

}
