/*
 * Loads one album page for a channel through FSDas and shows its blocks in a ListView, with
 * FSNoDataView covering loading and error states. onActivityCreated reads the channel id, finds
 * the views and sends the first request. mRequestHandler either fills the list with a new
 * ChannelAlbumAdapter or shows an error whose retry button repeats requestData. mIsDestroy makes
 * responses that arrive after onDestroyView do nothing.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelAlbumAdapter;
import com.obrilor.video.pad.widget.FSNoDataView;

import java.util.ArrayList;

public class ChannelMediaAlbumFragmentV2 extends Fragment implements FSErrorView.OnRetryClick {


	private static final String TAG = "ChannelMediaAlbumFragmentV2";

	private ListView mListView;
	private FSNoDataView mErrorLoadingView;
	private String mChannelId;

	private ChannelAlbumAdapter mAlbumAdapter;

	/**
	 * Guards mRequestHandler against responses arriving after onDestroyView.
	 */
	private boolean mIsDestroy;

	/**
	 * Starts at 0 and is advanced after each successful response: the first request sends pg "0"
	 * and a retry sends the same page again.
	 */
	private int mPagination;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mChannelId = getArguments().getString("channel id");
		}
		// Reset because the same fragment instance can create a new view after an earlier
		// onDestroyView set this flag.
		mIsDestroy = false;
		initView(getView());
		setViewListener();
		requestData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channel_media_album_v2, container, false);
	}

	@Override
	public void onDestroyView() {
		mIsDestroy = true;
		if (mAlbumAdapter != null) {
			// The adapter is recycled and dropped here; a later success builds a fresh one.
			mAlbumAdapter.recycleData();
			mAlbumAdapter = null;
		}
		super.onDestroyView();
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.channel_media_album_layout);

		mErrorLoadingView = (FSNoDataView) view.findViewById(R.id.common_no_data_view);
		mErrorLoadingView.showProgress();
	}

	private void setViewListener() {
		mErrorLoadingView.setOnErrorRetry(this);
	}

	@Override
	public void retry(FSErrorView view) {
		requestData();
	}

	private void requestData() {
		try {
			FSDas.getInstance().get(FSDasReq.PM_MEDIA_ALBUM,
					FSHttpParams.newParams().put("channel", mChannelId).put("pg", "" + mPagination).put("fudid", FSUdid.getInstance().get()), mRequestHandler);
		} catch (FSDasException e) {
			FSLogcat.e("requestData->error:"+e.getMessage());
			// A request that cannot be issued shows error variant 1, the same view that a non-100
			// failure shows, so the retry button stays reachable.
			mErrorLoadingView.showError(1);
		}
	}

	private FSHandler mRequestHandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			if (!mIsDestroy) {
				// Advanced only on success and while the view exists, so a failed or discarded
				// response leaves the next request on the same page.
				mPagination++;
				mErrorLoadingView.hide();
				FSMediaAlbumEntity entity = (FSMediaAlbumEntity) sresp.getEntity();
				ArrayList<FSBaseEntity.Block> blocks = entity.getBlocks();
				// Each success replaces the adapter, so the list shows only the latest response's
				// blocks and nothing from earlier pages.
				mAlbumAdapter = new ChannelAlbumAdapter(blocks, getActivity());
				mListView.setAdapter(mAlbumAdapter);
			}
		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
			if (!mIsDestroy) {
				// Error code 100 selects variant 0 of the error view and any other code selects
				// variant 1.
				if (eresp.getErrCode() == 100) {
					mErrorLoadingView.showError(0);
				} else {
					mErrorLoadingView.showError(1);
				}
			}
		}
	};

}
