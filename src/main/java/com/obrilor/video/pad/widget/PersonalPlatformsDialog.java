/*
 * Loads the user's login platforms from the data service and shows them in a list inside an
 * account dialog, switching between the list, a loading spinner and an error view. initView finds
 * the widgets, setViewListener wires retry and row clicks, and initData starts the request and
 * binds an adapter over mPlatformList. A successful response appends the platforms to that list
 * and refreshes the adapter. A failure shows a network or data error, and retry shows the spinner
 * and requests again. Tapping a row dismisses this dialog and opens the built-in or third-party
 * login dialog through PersonalAccountDialogFactory.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.PersonalPlatformsAdapter;
import com.obrilor.video.pad.utils.PersonalDimens;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *    第三方登录Dialog
 *
 */
public class PersonalPlatformsDialog extends PersonalAccountDialog {

	private static final String TAG = "PersonalPlatformsDialog";
	
	/** 第三方平台列表 */
	private ListView mPlatformListView;
	
	/** 第三方平台数据 */
	private List<FSUserLoginPlatformEntity.Platform> mPlatformList = new ArrayList<FSUserLoginPlatformEntity.Platform>();
	
	/** 第三方登录列表adapter */
	private PersonalPlatformsAdapter mPlatformAdapter;
		
	/** 加载数据progressBar */
	protected ProgressBar mLoadingProgressBar;
	
	/** 请求网络失败或者获取数据失败后的提示view */
	protected FSErrorView mRequestNetErrorView;
	
	/** 自有平台的类型 */
	private final String PLAT_TYPE_OBRILOR = "obrilor";

	public PersonalPlatformsDialog(Context context, Handler updateHandler) {
		super(context, updateHandler, R.layout.personal_platforms_dialog, 1f/2, 0.5f);
	}

	@Override
	protected void initView() {
		// These views come from the layout passed to the superclass, so the ids must exist in
		// personal_platforms_dialog.
		mPlatformListView = (ListView) findViewById(R.id.personal_third_party_platforms);
		mRequestNetErrorView = (FSErrorView) findViewById(R.id.no_data_errorview);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.no_data_progressBar);
		adjustView();
	}

	@Override
	protected void setViewListener() {
		mRequestNetErrorView.setOnRetryClick(retryClick);
		mPlatformListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initData() {
		getPlatformInfo();
		initAdapter();
	}
	
	private void initAdapter() {
		mPlatformAdapter = new PersonalPlatformsAdapter(mContext, mPlatformList);
		mPlatformListView.setAdapter(mPlatformAdapter);
	}
	
	/*获取第三方平台的信息*/
	private void getPlatformInfo() {
		try {
			FSHttpParams fSHttpParams = FSHttpParams.newParams();
			fSHttpParams.put("fudid", FSUdid.getInstance().get());
			// The result arrives through mPlatformDashandler. Only an FSDasException thrown while
			// issuing the call is handled here.
			FSDas.getInstance().get(FSDasReq.PU_USER_PLATFORM, fSHttpParams, mPlatformDashandler);
		} catch (FSDasException e) {
			// A failure before any response is reported as a data error, not a network error.
			showWhichView(ShowWhichWidget.ERRDATA);
			FSLogcat.e(TAG, "ErrMsg===="+e.getMessage());
		}
	}
	
	private FSHandler mPlatformDashandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			try {
				FSUserLoginPlatformEntity entity = (FSUserLoginPlatformEntity) sresp.getEntity();
				// Platforms are appended without clearing, so the list keeps whatever entries it
				// already held.
				mPlatformList.addAll(entity.getPlatforms());
				mPlatformAdapter.notifyDataSetChanged();
				showWhichView(ShowWhichWidget.PLATFORMS);
			} catch (Exception e) {
				FSLogcat.e(TAG, "ErrMsg==="+e.getMessage());
			}
		}
		@Override
		public void onFailed(EResp eresp) {
			// Error code 100 maps to the network-error view, and every other code maps to the
			// data-error view.
			if(eresp.getErrCode() == 100){
				showWhichView(ShowWhichWidget.ERRNET);
			}else{
				showWhichView(ShowWhichWidget.ERRDATA);
			}
			FSLogcat.e(TAG, "ErrMsg===="+eresp.getErrMsg());
		}
	};
	
	private FSErrorView.OnRetryClick retryClick = new FSErrorView.OnRetryClick() {
		@Override
		public void retry(FSErrorView view) {
			// The spinner is shown first so the error view is hidden while the new request runs.
			showWhichView(ShowWhichWidget.LOADING);
			retryRequestData();
		}
	};
	
	/**
	 * Protected so a subclass can change how a retry reloads data.
	 */
	protected void retryRequestData() {
		getPlatformInfo();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FSUserLoginPlatformEntity.Platform pf = (FSUserLoginPlatformEntity.Platform) parent.getAdapter().getItem(position);
			// This dialog closes before the next login dialog is opened, so the two are never
			// shown together.
			dismiss();
			// The type must not be null. The own platform "obrilor" opens the built-in login
			// dialog. Every other type opens the third-party login with that platform's cas and
			// name.
			if (pf.getType().equals(PLAT_TYPE_OBRILOR)) {
				PersonalAccountDialogFactory.showDialog(mContext, 
						mUpdateHandler, 
						PersonalAccountDialogFactory.PersonalAccountDialogType.LOGIN_OBRILOR);
			} else {
				PersonalAccountDialogFactory.showThirdPartyLoginDialog(mContext, 
						mUpdateHandler, 
						pf.getCas(),
						pf.getName());
			}
		}
	};
	
	private void showWhichView(final ShowWhichWidget which) {
		
		// All three views are hidden first, then the switch makes only the requested one visible.
		mPlatformListView.setVisibility(View.GONE);
		mLoadingProgressBar.setVisibility(View.GONE);
		mRequestNetErrorView.setVisibility(View.GONE);

		switch (which) {
		case PLATFORMS:
			mPlatformListView.setVisibility(View.VISIBLE);
			break;
		case LOADING:
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			break;
		case ERRDATA:
			mRequestNetErrorView.setVisibility(View.VISIBLE);
			// 1: 数据错误
			mRequestNetErrorView.show(1);
			break;
		case ERRNET:
			mRequestNetErrorView.setVisibility(View.VISIBLE);
			// 0: 网络错误
			mRequestNetErrorView.show(0);
			break;
		default:
			break;
		}
	}
	
	private void adjustView() {
		LinearLayout mPlatformsRootLayout = (LinearLayout) findViewById(R.id.personal_platforms_root_layout);
		// Horizontal padding is twice the top padding and the bottom is zero; for example, a
		// padding of 10 gives left 20, top 10, right 20, bottom 0.
		mPlatformsRootLayout.setPadding(PersonalDimens.LOGIN_PLATFORMS_PADDING * 2, PersonalDimens.LOGIN_PLATFORMS_PADDING, PersonalDimens.LOGIN_PLATFORMS_PADDING * 2, 0);
		TextView title = (TextView) findViewById(R.id.personal_platforms_dialog_title);
		title.setTextSize(PersonalDimens.TEXT_SIZE_BIG);
	}
	
	private enum ShowWhichWidget {
		PLATFORMS, LOADING, ERRDATA, ERRNET
	}
}
