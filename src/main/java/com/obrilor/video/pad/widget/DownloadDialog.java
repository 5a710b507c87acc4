/*
 * Shows a dialog in which the user picks episodes and a clarity (definition) for download. The
 * data comes from the MediaPlayCallback. Each time the dialog starts, it reloads the definitions,
 * clears and re-marks the episode selections, and fills either a list or a grid of episodes.
 * Episode taps go through FSDownLoadUtils.markEpisode and update the count on the OK button.
 * Clarity taps store the chosen position back into the callback, and startDownload reads it from
 * there. On OK, Wi-Fi downloads at once, mobile data opens a PromptDialog to confirm, and any
 * other network state opens an error PromptDialog whose buttons this class handles.
 */
package com.obrilor.video.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Definition;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaClarityAdapter;
import com.obrilor.video.pad.adapter.MediaDownloadAdapter;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback.PlayType;
import com.obrilor.video.pad.utils.FSDownLoadUtils;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.ToastUtils;
import com.obrilor.video.pad.widget.PromptDialog.OnDialogClickListener;
import com.obrilor.video.pad.widget.PromptDialog.ShowType;
import com.obrilor.video.util.FSDevice;

import java.util.List;

/**
 * 
 * @describe 点播下载Dialog
 */

public class DownloadDialog extends BaseDialog {
	private Context mContext;
	private MediaPlayCallback mPlayCallback;
	private MediaDownloadAdapter mMediaDownloadAdapter;
	private MediaClarityAdapter mMediaClarityAdapter;
	/**
	 * Only one of the two episode views is in use at a time, chosen by the entity's template in
	 * initDownloadEpisode; the clarity list sits inside mClaritylayout, which acts as a drop-down.
	 */
	private ListView mEpisodeListView, mClarityListView;
	private GridView mEpisodeGridView;
	private Button mClarityBtn, mCancelBtn, mOkBtn;
	private RelativeLayout mClaritylayout;
	private RelativeLayout mDownloaLayout;
	/**
	 * Set only when the callback has an episode entity; it backs the clarity adapter.
	 */
	private List<Definition> mDefinitions;

	private String TAG = "DownloadDialog";

	/**
	 * Pixel size of the dialog, computed once from the window size; every other dimension below is
	 * scaled from it against the design size DIALOGWIDTH x DIALOGHEIGHT.
	 */
	private int mWidth,mHeight;
	private int mTitleHeight;
	private int mSelectHeight;
	private int mButtonHeight;
	/**
	 * Text sizes in sp, because TextView.setTextSize(float) treats its argument as sp.
	 */
	private float mTextSize20,mTextSize22;
	
	public DownloadDialog(Context context,MediaPlayCallback callback) {
		super(context);
		this.mContext = context;
		this.mPlayCallback = callback;
		mWidth=(int) (FSMediaConstant.windowWidth*FSMediaConstant.DIALOGWIDTHRATIO);// 520/1280
		mHeight=(int) (FSMediaConstant.windowHeight*FSMediaConstant.DIALOGHEIGHTRATIO);// 576/800
		// Multiplying before dividing keeps integer precision, e.g. with mHeight 432 the title is
		// 432*56/576 = 42 px, whereas 56/576 on its own would truncate to 0.
		mTitleHeight=mHeight*56/FSMediaConstant.DIALOGHEIGHT;//title高56/576
		mSelectHeight=mHeight*380/FSMediaConstant.DIALOGHEIGHT;//select高380/576
		mButtonHeight=mHeight*140/FSMediaConstant.DIALOGHEIGHT;//button高140/576
		// The scaled pixel size is divided by the scaled density so that setTextSize, which works
		// in sp, renders at that pixel size.
		mTextSize20=mHeight*20/FSMediaConstant.DIALOGHEIGHT/FSMediaConstant.windowScaledDensity;
		mTextSize22=mHeight*22/FSMediaConstant.DIALOGHEIGHT/FSMediaConstant.windowScaledDensity;
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	@Override
	protected void setView() {
		// Android requires the title feature to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mediaplayerinfo_download);
	}

	@Override
	protected void initView() {
		mEpisodeListView = (ListView) findViewById(R.id.mp_dl_lv_episode);
		mEpisodeGridView = (GridView) findViewById(R.id.mp_dl_gv_episode);
		mClarityListView = (ListView) findViewById(R.id.mp_dl_lv_clarity);
		mClarityBtn = (Button) findViewById(R.id.mp_dl_clarity);
		mCancelBtn = (Button) findViewById(R.id.mp_dl_cancel_btn);
		mOkBtn = (Button) findViewById(R.id.mp_dl_ok_btn);
		mDownloaLayout = (RelativeLayout) findViewById(R.id.mp_dl_layout);
		mClaritylayout = (RelativeLayout) findViewById(R.id.mp_dl_lv_clarity_layout);
		
		setViewDimens();
	}
	
	/**
	 * Overwrites the layout params of the views in place with sizes scaled from the design canvas,
	 * so the layout fits any window size in the same proportions.
	 */
	private void setViewDimens()
	{
		//mediaplayer_download_layout --->height:576 width:520
		ViewGroup.LayoutParams param=findViewById(R.id.mediaplayer_download_layout).getLayoutParams();
		param.width = mWidth;
		param.height = mHeight;
		
		//mp_dl_title--->height:56 margin:左22
		TextView mpdlTitle = (TextView) findViewById(R.id.mp_dl_title);
		mpdlTitle.setTextSize(mTextSize20);
		RelativeLayout.LayoutParams mpdlTtileParams = (RelativeLayout.LayoutParams) mpdlTitle.getLayoutParams();
		mpdlTtileParams.height = mTitleHeight;
		mpdlTtileParams.setMargins(mWidth*22/FSMediaConstant.DIALOGWIDTH, 0, 0, 0);
		
		//mp_download_select_layout--->height:380 padding:左右 60 下 10
		RelativeLayout mpDownloadSelectLayout = (RelativeLayout) findViewById(R.id.mp_download_select_layout);
		mpDownloadSelectLayout.setPadding(mWidth*60/FSMediaConstant.DIALOGWIDTH, 0, mWidth*60/FSMediaConstant.DIALOGWIDTH, mHeight*10/FSMediaConstant.DIALOGHEIGHT);
		RelativeLayout.LayoutParams mpDownloadSelectParams = (LayoutParams) mpDownloadSelectLayout.getLayoutParams();
		mpDownloadSelectParams.height = mSelectHeight;
		//clarity button -- height:50 右padding15 
		mClarityBtn.setPadding(0, 0, mWidth*15/FSMediaConstant.DIALOGWIDTH, 0);
		mClarityBtn.setTextSize(mTextSize20);
		RelativeLayout.LayoutParams mClarityBtnParams= (RelativeLayout.LayoutParams) mClarityBtn.getLayoutParams();
		mClarityBtnParams.height= mHeight*50/FSMediaConstant.DIALOGHEIGHT;
		mClarityBtnParams.setMargins(0, mHeight*5/FSMediaConstant.DIALOGHEIGHT, 0, mHeight*5/FSMediaConstant.DIALOGHEIGHT);
		//iv_clarity_icon
		ImageView ivClarityIcon = (ImageView) findViewById(R.id.iv_clarity_icon);
		RelativeLayout.LayoutParams mClarityIconParams= (RelativeLayout.LayoutParams) ivClarityIcon.getLayoutParams();
		mClarityIconParams.setMargins(0, 0, 0, mHeight*5/FSMediaConstant.DIALOGHEIGHT);
		mClarityIconParams.width = mHeight*10/FSMediaConstant.DIALOGHEIGHT;
		mClarityIconParams.height = mHeight*10/FSMediaConstant.DIALOGHEIGHT;
		//mp_dl_lv_clarity_layout--->padding:1
		RelativeLayout mpDlLvClarityLayout = (RelativeLayout) findViewById(R.id.mp_dl_lv_clarity_layout);
		// A fixed 1 px padding that is not scaled with the window.
		mpDlLvClarityLayout.setPadding(1, 1, 1, 1);
		RelativeLayout.LayoutParams mpDlLvClarityLayoutParams = (LayoutParams) mpDlLvClarityLayout.getLayoutParams();
		mpDlLvClarityLayoutParams.width = mWidth*118/FSMediaConstant.DIALOGWIDTH;
		//mp_dl_btn_layout--->height:140
		View mpDlBtnLayout = findViewById(R.id.mp_dl_btn_layout);
		RelativeLayout.LayoutParams mpDlBtnLayoutParams = (LayoutParams) mpDlBtnLayout.getLayoutParams();
		mpDlBtnLayoutParams.height = mButtonHeight;
		//mp_dl_cancel_btn 
		mCancelBtn.setTextSize(mTextSize22);
		RelativeLayout.LayoutParams mpDlCancelBtnLayoutParams = (LayoutParams) mCancelBtn.getLayoutParams();
		mpDlCancelBtnLayoutParams.width = mWidth*180/FSMediaConstant.DIALOGWIDTH;
		mpDlCancelBtnLayoutParams.height = mHeight*50/FSMediaConstant.DIALOGHEIGHT;
		mpDlCancelBtnLayoutParams.setMargins(mWidth*60/FSMediaConstant.DIALOGWIDTH, 0, 0, 0);
		//mp_dl_ok_btn
		mOkBtn.setTextSize(mTextSize22);
		RelativeLayout.LayoutParams mpDlOkBtnLayoutParams = (LayoutParams) mOkBtn.getLayoutParams();
		mpDlOkBtnLayoutParams.width = mWidth*180/FSMediaConstant.DIALOGWIDTH;
		mpDlOkBtnLayoutParams.height = mHeight*50/FSMediaConstant.DIALOGHEIGHT;
		mpDlOkBtnLayoutParams.setMargins(0, 0, mWidth*60/FSMediaConstant.DIALOGWIDTH, 0);
		
	}

	@Override
	protected void setListener() {
		mClarityListView.setOnItemClickListener(onItemClickListener);
		mEpisodeListView.setOnItemClickListener(onItemClickListener);
		mEpisodeGridView.setOnItemClickListener(onItemClickListener);
		mClarityBtn.setOnClickListener(onClickListener);
		mCancelBtn.setOnClickListener(onClickListener);
		mOkBtn.setOnClickListener(onClickListener);
		mDownloaLayout.setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves all three adapter views and tells them apart by the parent's id.
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any item tap closes an open clarity drop-down first.
			if (mClaritylayout.getVisibility() == View.VISIBLE) {
				mClaritylayout.setVisibility(View.INVISIBLE);
			}
			if (parent.getId() == R.id.mp_dl_lv_clarity) {
				// The position is stored in the callback because startDownload later reads the
				// definition back through getmDefinitionPosition.
				mPlayCallback.setmDefinitionPosition(position);
				setClarityButton(position);
				mClaritylayout.setVisibility(View.INVISIBLE);
				mMediaClarityAdapter.setCurrentPosition(position);
			} else if (parent.getId() == R.id.mp_dl_lv_episode) {
				setSelectedView(position);
			} else if (parent.getId() == R.id.mp_dl_gv_episode) {
				setSelectedView(position);
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The clarity button is excluded here because its own case toggles the drop-down;
			// closing it first would make that toggle open it again straight away.
			if (mClaritylayout.getVisibility() == View.VISIBLE
					&& v.getId() != R.id.mp_dl_clarity) {
				mClaritylayout.setVisibility(View.INVISIBLE);
			}
			// Taps on mDownloaLayout match no case; they only close the drop-down above.
			switch (v.getId()) {
			case R.id.mp_dl_clarity:
				setClarityVisivility();
				break;
			case R.id.mp_dl_cancel_btn:
				cancelSelected();
				break;
			case R.id.mp_dl_ok_btn:
				int num=countSelectedNum();
				// With nothing selected, a toast appears and no network check or download takes
				// place.
				if(num>0){
					download();
				}else{
					ToastUtils.show(getContext().getApplicationContext(), R.string.mp_no_download_episode);
				}
				break;
			}
		}
	};

	/**
	 * Handles the buttons of the PromptDialog opened from download(). Continue starts the download
	 * and closes this dialog, while the settings button only opens system settings and leaves both
	 * dialogs as they are.
	 */
	private OnDialogClickListener mOnDialogClickListener = new OnDialogClickListener() {
		@Override
		public void onDialogClick(final DialogInterface dialog, final View whichButton) {
			if(whichButton.getId() == R.id.cancel_btn) {
				dialog.dismiss();
			} else if(whichButton.getId() == R.id.continue_download_btn) {
				startDownload();
				DownloadDialog.this.dismiss();
			} else if(whichButton.getId() == R.id.set_network_btn) {
				mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		}
	};
	
	private void setClarityVisivility() {
		if (mClaritylayout.getVisibility() == View.VISIBLE) {
			mClaritylayout.setVisibility(View.INVISIBLE);
		} else {
			mClaritylayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the selection marks on all episodes, closes the dialog, and refreshes the list and OK
	 * label so they match the cleared state.
	 */
	private void cancelSelected() {
		if(mPlayCallback.getmFSMediaEpisodeEntity() != null) {
			FSDownLoadUtils.cancelSelectedEpisodes(mPlayCallback.getmFSMediaEpisodeEntity().getEpisodes());
		}
		
		this.dismiss();
		// 刷新
		if (mMediaDownloadAdapter != null) {
			mMediaDownloadAdapter.notifyDataSetChanged();
		}
		setOkButton();
	}

	/**
	 * Returns 0 when the callback holds no entity; otherwise FSDownLoadUtils counts the selected
	 * episodes.
	 */
	private int countSelectedNum(){
		FSMediaEpisodeEntity mediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
		if(mediaEpisodeEntity == null){
			return  0;
		}

		return FSDownLoadUtils.getSelectedEpisodeNum(mediaEpisodeEntity.getEpisodes());
	}

	private void startDownload() {
		// The definition comes from the position stored by the clarity list or set at init, not
		// from the button's text.
		Definition definition = mPlayCallback.getDefinitionByPosition(mPlayCallback.getmDefinitionPosition());
			FSMediaEpisodeEntity mFSMediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
			// With no entity, nothing is queued and no confirmation toast appears.
			if (null != mFSMediaEpisodeEntity) {
				FSDownLoadUtils.startEpisodesDownload(definition, mFSMediaEpisodeEntity.getEpisodes(),mFSMediaEpisodeEntity.getMedia(), mFSMediaEpisodeEntity.getName());
			String filter = FSApadApp.getInstance().getResources().getString(R.string.addok);
			Toast.makeText(FSApadApp.getInstance(), filter, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void download() {
		// Only WIFI downloads without asking; MOBILE asks for confirmation, and every other type
		// is treated as no network.
		FSDevice.Network.Type type = FSDevice.Network.getType(mContext.getApplicationContext());
		if (type == FSDevice.Network.Type.WIFI) {
			startDownload();
			this.dismiss();
		} else if (type == FSDevice.Network.Type.MOBILE) {
			show3GDialog();
		} else {
			showNetErrorDialog();
		}
	}
	
	private void show3GDialog() {
		PromptDialog dialog = new PromptDialog(mContext, ShowType.show3G);
		dialog.setmDialogClickListener(mOnDialogClickListener);
		// The context is cast to Activity, so it must be one; the prompt is not shown if that
		// activity is finishing, since showing a dialog there can fail.
		if (!((Activity) mContext).isFinishing()) {
			dialog.show();
		}
	}

	private void showNetErrorDialog() {
		PromptDialog dialog = new PromptDialog(mContext, ShowType.showNetError);
		dialog.setmDialogClickListener(mOnDialogClickListener);
		if (!((Activity) mContext).isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Passes the tapped episode to markEpisode and shows a toast if the result is already
	 * downloaded. A null episode returns from inside the try, which skips the refresh below, while
	 * an exception is only logged and the refresh still runs.
	 */
	private void setSelectedView(int position) {
		try {
			Episode ep = mPlayCallback.getEipsodeByPosition(position);
			if (ep == null)
				return;
			if(FSDownLoadUtils.markEpisode(ep).getState() == Episode.EpisodeDownloadState.downloaded){
				Toast.makeText(FSApadApp.getInstance(), R.string.downloaded, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "onDownloadItemClick", e);
		}

		setOkButton();
		mMediaDownloadAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initData() {
		// Definitions load first so that the clarity button's text and selection are set before
		// the episode views are filled.
		initDefinition();
		initDownloadEpisode();
		setOkButton();
	}
	
	private void initDownloadEpisode() {
		if (!mPlayCallback.isEpisodesNull()) {
			FSMediaEpisodeEntity mFSMediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
			// Passed to markEpisodes as the playing position; it stays -1 unless the current play
			// type is MEDIA.
			int paly = -1;
			if (mPlayCallback.getmCurPlayType() == PlayType.MEDIA) {
				paly = mPlayCallback.getmCurPosition();
			}

			// Earlier selections are cleared before marking, so reopening the dialog starts with
			// no episodes selected.
			FSDownLoadUtils.cancelSelectedEpisodes(mFSMediaEpisodeEntity.getEpisodes());
			FSDownLoadUtils.markEpisodes(mFSMediaEpisodeEntity.getEpisodes(), mFSMediaEpisodeEntity.getMedia(), paly);
			mMediaDownloadAdapter = new MediaDownloadAdapter(
					mFSMediaEpisodeEntity.getEpisodes(), getContext().getApplicationContext(),
					mFSMediaEpisodeEntity.getTemplate());
			// The template must be non-null. A value other than "list" or "grid" leaves both views
			// without this new adapter, although episode taps still refresh it.
			if (mFSMediaEpisodeEntity.getTemplate().equals("list")) {
				mEpisodeListView.setAdapter(mMediaDownloadAdapter);
				mEpisodeListView.setVisibility(View.VISIBLE);
				mEpisodeGridView.setAdapter(null);
				mEpisodeGridView.setVisibility(View.GONE);
			} else if (mFSMediaEpisodeEntity.getTemplate().equals("grid")) {
				mEpisodeGridView.setAdapter(mMediaDownloadAdapter);
				mEpisodeGridView.setVisibility(View.VISIBLE);
				mEpisodeListView.setAdapter(null);
				mEpisodeListView.setVisibility(View.GONE);
			}
		}
	}
	
	private void initDefinition() {
		if(mPlayCallback.getmFSMediaEpisodeEntity()!=null){
			mDefinitions=mPlayCallback.getmFSMediaEpisodeEntity().getDefinition();
			mMediaClarityAdapter = new MediaClarityAdapter(mDefinitions, getContext().getApplicationContext());
			mClarityListView.setAdapter(mMediaClarityAdapter);
			// The stored position drives both the button label and the highlighted row, so the two
			// agree when the dialog opens.
			int clarityPosition=mPlayCallback.getmDefinitionPosition();
			setClarityButton(clarityPosition);
			mMediaClarityAdapter.setCurrentPosition(clarityPosition);
			mMediaClarityAdapter.notifyDataSetChanged();
		}
	}

	private void setClarityButton(int position) {
		// Out-of-range positions leave the label unchanged; with 3 definitions, position 3 or -1
		// is ignored.
		if (position >= 0 && position < mMediaClarityAdapter.getCount()) {
			Definition definition = (Definition) mMediaClarityAdapter
					.getItem(position);
			mClarityBtn.setText(definition.getName());
		}
	}
	
	private void setOkButton() {
		int num = countSelectedNum();
		String textStr =getContext().getResources().getString(R.string.mp_download_ok);
		// With 2 episodes selected the label becomes the mp_download_ok text followed by "(2)";
		// with none it is the plain text.
		if(num > 0){
			textStr = getContext().getResources().getString(R.string.mp_download_ok) + "(" + num + ")";
		}

		mOkBtn.setText(textStr);
	}
}
