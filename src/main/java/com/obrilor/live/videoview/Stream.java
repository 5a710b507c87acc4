/*
 * Resolves a live stream's play URL in two asynchronous steps. A data request by media id returns
 * the available transport streams, one is chosen by the selected definition, and the Transfer
 * singleton is asked to play it live. The local URL comes back through LiveStreamCallback.
 * mCurrentPlay is the shared state: pause, resume, seekTo and getBufferingRate act on its infohash
 * and do nothing until a stream has been chosen. mIsActived lets callbacks that arrive after
 * destroy be dropped.
 */
package com.obrilor.live.videoview;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.live.LiveView;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.List;

public class Stream {
	private static final String TAG = "LiveStream";
	private LiveStreamCallback mCallback;// 回调接口，将对应结果返回给调用者
	/**
	 * Cleared by destroy and set again by requestURL; both asynchronous handlers check it so
	 * results arriving after destroy are dropped.
	 */
	private boolean mIsActived = true;
	private FSLivePlayEntity.TS mCurrentPlay;
	private static final boolean ISPLAYER = true;

	public void setCallback(LiveStreamCallback callback) {
		mCallback = callback;
	}

	public static abstract interface LiveStreamCallback {
		public abstract void onRecievePlayURL(final String infoHash, final String url);

		public abstract void onFailed(final Exception e);
	}

	/**
	 * A null param is only logged, with no callback. An exception thrown while issuing the request
	 * goes to onFailed; the reply itself arrives later in mDasHandler.
	 */
	public void requestURL(final LiveView.LiveParam param) {
		mIsActived = true;
		if (param == null) {
			FSLogcat.e(TAG, "err:request() param is null");
		} else {
			try {
				FSDas.getInstance().get(FSDasReq.PL_LIVE_PlAY, FSHttpParams.newParams().put("id", param.liveMediaID), mDasHandler);
			} catch (Exception e) {
				FSLogcat.e(TAG, "requestURL occur exception");
				if (mCallback != null) {
					mCallback.onFailed(e);
				}
			}
		}
	}

	// 暂停
	public synchronized void pause() {
		// 暂停传输
		if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			Transfer.getInstance().stop(mCurrentPlay.getInfohash(), true, TransferConstants.TaskState.PAUSE);
		}
	}

	// 重开
	public synchronized void resume() {
		// 重开传输
		if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			Transfer.getInstance().start(mCurrentPlay.getInfohash(), true, true);
		}
	}

	public synchronized void destroy() {
		// The task is deleted before mCurrentPlay is cleared because deleteCurrTaskAndFile needs
		// its infohash.
		deleteCurrTaskAndFile();
		mCurrentPlay = null;
		mIsActived = false;
	}

	// 获取缓存比对值
	public int getBufferingRate() {
		// Reads the field once into a local so a destroy on another thread cannot null it between
		// the check and the lookup; returns 0 when nothing is playing.
		final FSLivePlayEntity.TS play = mCurrentPlay;
		return (play != null && play.getInfohash() != null) ? Transfer.getInstance().get(play.getInfohash()).getRate() : 0;

	}

	// 滑动到固定位置
	public synchronized void seekTo(final int ptms) {
		if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			Transfer.getInstance().setPlayPosition(mCurrentPlay.getInfohash(), ptms);
		}

	}

	private void deleteCurrTaskAndFile() {
		if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			Transfer.getInstance().stop(mCurrentPlay.getInfohash(), true, TransferConstants.TaskState.PAUSE);
			Transfer.getInstance().delete(mCurrentPlay.getInfohash(), true);
		}
	}

	/**
	 * Picks the first stream whose definition equals getSelected(), else the first in the list.
	 * With definitions x, y and selected y it returns y; with selected z it returns x. An empty
	 * list throws, which onSuccess reports through onFailed.
	 */
	private FSLivePlayEntity.TS obtainSelectedPlay(final FSLivePlayEntity urlObj) {
		final List<FSLivePlayEntity.TS> playList = urlObj.getTs();
		final String selected = urlObj.getSelected();
		FSLivePlayEntity.TS play = null;
		for (FSLivePlayEntity.TS temp : playList) {
			if (TextUtils.equals(selected, temp.getDefinition())) {
				play = temp;
				break;
			}
		}
		if (play == null) {
			play = playList.get(0);
		}
		return play;
	}

	private FSHandler mDasHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp resp) {

			try {
				// Holds the same lock as pause, resume, seekTo and destroy, so destroy cannot run
				// between the active check and setting mCurrentPlay.
				synchronized (Stream.this) {
					if (!mIsActived) {
						FSLogcat.d(TAG, "when mDasHandler onSuccess,LiveStream has been destructed");
						return;
					}
					FSLivePlayEntity urlObj = (FSLivePlayEntity) resp.getEntity();
					mCurrentPlay = obtainSelectedPlay(urlObj);
					// 申请任命边下边播
					Transfer.getInstance().playLive(mCurrentPlay.getInfohash(), urlObj.getName(), mCurrentPlay.getName(), mTransferCallback);
				}
			} catch (final Exception e) {
				FSLogcat.e(TAG, "when handle DasHandler onSuccess, happen exception");
				if (Stream.this.mCallback != null) {
					Stream.this.mCallback.onFailed(e);
				}
			}

		}

		@Override
		public void onFailed(FSHandler.EResp resp) {
			FSLogcat.e(TAG, "FSHandler onFailed");
			if (!mIsActived) {
				FSLogcat.d(TAG, "when mDasHandler onFailed, LiveStream has been destroyed");
				return;
			}
			if (Stream.this.mCallback != null) {
				Stream.this.mCallback.onFailed(new Exception("network return failed !"));
			}
		}
	};

	/**
	 * mCallback is used here without a null check, so setCallback must precede requestURL; an
	 * empty url or infohash is reported as a failure instead of a URL.
	 */
	private TransferCallBack.PlayCallback mTransferCallback = new TransferCallBack.PlayCallback() {

		@Override
		public void onRecievePlayURL(final String infohash, final String url) {
			if (!mIsActived) {
				FSLogcat.d(TAG, "when onRecievePlayURL, LiveStream has been destroyed");
				return;
			}
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(infohash)) {
				FSLogcat.e(TAG, "onRecievePlayURL url||infohash cannot be null:url(" + url + ") mInfoHash(" + infohash + ")");
				Stream.this.mCallback.onFailed(new Exception("url or infohash is null !"));
				return;
			}
			Stream.this.mCallback.onRecievePlayURL(infohash, url);
		}
	};
}
