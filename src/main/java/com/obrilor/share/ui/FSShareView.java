/*
 * Shows a four-column grid of share targets and carries out a share when one is tapped. Setup
 * reads the FSShareImpl singleton, sizes the grid by the configured place type, and fills the
 * adapter with five fixed items. A tap maps the item's name string resource to a platform, reloads
 * the share params, checks that the target app is installed and hands off to FSShareWeiXin,
 * FSShareQQ or the Weibo share activity. It then notifies the listener set with
 * setmOnShareViewItemClick.
 */
package com.obrilor.share.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obrilor.share.FSShare;
import com.obrilor.share.FSShareDimens;
import com.obrilor.share.FSShareImpl;
import com.obrilor.share.R;
import com.obrilor.share.ShareConstants;
import com.obrilor.share.ShareParam;
import com.obrilor.share.ShareParam.ShareViewItemData;
import com.obrilor.share.adapter.ShareViewAdapter;
import com.obrilor.share.bll.FSShareQQ;
import com.obrilor.share.bll.FSShareWeiXin;
import com.obrilor.video.logger.FSLogcat;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;

public class FSShareView extends GridView{

	private static final String TAG = FSShareView.class.getSimpleName();
	
	/**
	 * Implemented by the per-platform share helpers; each gets the current params and the chosen
	 * platform.
	 */
	public interface IshareViewItemClick{
	 void clickShareViewItem(ShareParam shareParam, PlatFormType platFormType);
	}
	
	public enum PlatFormType{
		WEIXIN,WEIXIN_FRIEND_CIRCLE,QQ,QQ_ZONE,WEIBO;
	}
	
	/**
	 * Selects which set of padding and spacing values setViewDimens applies.
	 */
	public enum ShareViewPlaceType{
		PLAYER_INNER,MEDIA_INNER;
	}
	
	private FSShareImpl mFsShareImpl;
	private ShareParam mShareParam;
	/**
	 * Item order here is the order shown in the grid, and a click's position indexes straight into
	 * this list.
	 */
	private ArrayList<ShareViewItemData> mShareViewItemDatas;
	private ShareViewAdapter mShareViewAdapter;
	
	private OnShareViewItemClick mOnShareViewItemClick;
	
	private ShareViewPlaceType mShareViewPlaceTypep;
			
	public FSShareView(Context context) {
		super(context);
		// The list is created before initialize because initShareViewItemData adds to it there;
		// each constructor repeats this step.
		mShareViewItemDatas = new ArrayList<ShareViewItemData>();
		initialize(null);
	}

	public FSShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mShareViewItemDatas = new ArrayList<ShareViewItemData>();
		initialize(attrs);
	}

	public FSShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShareViewItemDatas = new ArrayList<ShareViewItemData>();
		initialize(attrs);
	}
	
	/**
	 * Order matters: the singleton is fetched first because setViewDimens reads the place type
	 * from it, and the items and place type must both be set before updateShareView builds the
	 * adapter. The attr argument is not read.
	 */
	private void initialize(AttributeSet attr){
		getFSShareImpl();
		initView();
		setViewListener();
		setViewDimens();
		initShareViewItemData();
		updateShareView();
	}

	private void getFSShareImpl() {
		// The singleton must be an FSShareImpl; any other implementation throws ClassCastException
		// here and stops the view from being built.
		mFsShareImpl = (FSShareImpl) FSShare.getInstance();
	}
	
	private void initView() {
		setCacheColorHint(0);
		setGravity(Gravity.CENTER);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setSelector(android.R.color.transparent);
		setGridViewColum(4);
		setVisibility(View.VISIBLE);
	}

	private void setViewDimens() {
		mShareViewPlaceTypep = mFsShareImpl.getmShareViewPlaceType();
		// With no place type the grid keeps its default padding and spacing, and the adapter
		// receives null.
		if(mShareViewPlaceTypep == null){
			FSLogcat.e(TAG, "setViewDimens() mShareViewPlaceTypep is null! ");
			return;
		}
	    switch(mShareViewPlaceTypep)
		{
		      case  PLAYER_INNER:
		    	  setPlayerShareViewDimens();
		     break;
		     case MEDIA_INNER:
		    	 setMediaShareViewDimens();
		     break;
		}
	}

	private void setPlayerShareViewDimens() {
		// Values are truncated to whole pixels: with a width ratio of 1.5, 21 × 1.5 = 31.5 gives
		// 31 px of side padding.
		int leftAndRightMargin = (int) (FSShareDimens.mInnerWidthRatio * 21.0F);
		setPadding(leftAndRightMargin, 0, leftAndRightMargin, 0);
		int itemHorMagain = (int) (FSShareDimens.mInnerWidthRatio * 35.0F);
		setHorizontalSpacing(itemHorMagain);
		int itemVerMagain = (int) (FSShareDimens.mWindowHeigtRatio * 39.0F);
		setVerticalSpacing(itemVerMagain);
	}
	private void setMediaShareViewDimens() {
		int leftAndRightMargin = (int) (FSShareDimens.mWindowWidthRatio * 30.0F);
		setPadding(leftAndRightMargin, 0, leftAndRightMargin, 0);
		int itemHorMagain = (int) (FSShareDimens.mWindowWidthRatio * 24.0F);
		setHorizontalSpacing(itemHorMagain);
		int itemVerMagain = (int) (FSShareDimens.mWindowHeigtRatio * 30.0F);
		setVerticalSpacing(itemVerMagain);
	}

	private void setGridViewColum(int num) {
		setNumColumns(num);
	}
	
	private void setViewListener(){
		setOnItemClickListener(getmOnItemClickListener());
	}

	/**
	 * Called on every click, so params set on the singleton after this view was built are still
	 * picked up.
	 */
	private boolean initData() {
		boolean initSuccess = getShareParam();
		return initSuccess;
	}

	private void initShareViewItemData() {
		// Five items in grid order: Weibo, WeChat Moments, WeChat, QQ, Qzone. The name resource of
		// each item is also the key excuteShareViewItemClick matches on.
		ShareViewItemData shareViewItemData = new ShareViewItemData(
				R.drawable.weibo_icon, R.string.share_plat_form_weibo);
		mShareViewItemDatas.add(shareViewItemData);
		ShareViewItemData shareViewItemData1 = new ShareViewItemData(
				R.drawable.weixin_friend_circle_icon, R.string.share_plat_form_weixin_friend_circle);
		mShareViewItemDatas.add(shareViewItemData1);
		ShareViewItemData shareViewItemData2 = new ShareViewItemData(
				R.drawable.weixin_icon, R.string.share_plat_form_weixin);
		mShareViewItemDatas.add(shareViewItemData2);
		ShareViewItemData shareViewItemData3 = new ShareViewItemData(
				R.drawable.qq_icon, R.string.share_plat_form_qq);
		mShareViewItemDatas.add(shareViewItemData3);
		ShareViewItemData shareViewItemData4 = new ShareViewItemData(
				R.drawable.qq_zone_icon, R.string.share_plat_form_qq_space);
		mShareViewItemDatas.add(shareViewItemData4);
	}

	private boolean getShareParam() {
		boolean  getShareParamSuccess = true;
		mShareParam = mFsShareImpl.getmShareParam();
		if(mShareParam != null){
			FSLogcat.d(TAG,"mShareParam="+mShareParam.toString());
		}else{
			getShareParamSuccess = false;
		}
		return getShareParamSuccess;
	}

	/**
	 * Builds the adapter on the first call and after that only refreshes it. It is given the
	 * application context, not the view's context.
	 */
	private void updateShareView() {
		if(mShareViewAdapter == null){
			mShareViewAdapter = new ShareViewAdapter(getContext().getApplicationContext(), mShareViewItemDatas,mShareViewPlaceTypep);
			setAdapter(mShareViewAdapter);
		}else{
			mShareViewAdapter.notifyDataSetChanged();
		}
	}
	
	private OnItemClickListener getmOnItemClickListener(){
		return new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The share runs before handleOnClick, and the listener is told of the click whether
			// or not the share went ahead.
			excuteShareViewItemClick(mShareViewItemDatas.get(position).getPlatFromName());
			handleOnClick();
		}
	  };
	}
	
	/**
	 * Each branch tests the resource id first, so thanks to && short-circuiting only the tapped
	 * platform's install check runs and shows its toast. Distinct string resources have distinct
	 * ids, so at most one branch fires. The WeChat and Weibo checks use the singleton's API
	 * objects, while QQ is checked by package name.
	 */
	public void excuteShareViewItemClick(int resourceId){
		boolean initSuccess = initData();
		if (!initSuccess) {
			FSLogcat.e(TAG, "initialize() initData is failed!");
			return;
		}
		IWeiboShareAPI weiboApi = FSShare.getInstance().getWeiBoAPI();
	    IWXAPI weixin = FSShare.getInstance().getWeiXinAPI();
		if(resourceId == R.string.share_plat_form_weixin && isInstalledWeiXin(weixin)){
			FSShareWeiXin fShareWeiXin = new FSShareWeiXin(getContext());
			fShareWeiXin.clickShareViewItem(mShareParam, PlatFormType.WEIXIN);
		} 
		if(resourceId == R.string.share_plat_form_weixin_friend_circle && isInstalledWeiXin(weixin)){
			FSShareWeiXin fShareWeiXin = new FSShareWeiXin(getContext());
			fShareWeiXin.clickShareViewItem(mShareParam, PlatFormType.WEIXIN_FRIEND_CIRCLE);
		}
		if(resourceId == R.string.share_plat_form_qq && isInstallQQ("com.tencent.mobileqq")){
			FSShareQQ shareQQ = new FSShareQQ(getContext());
			shareQQ.clickShareViewItem(mShareParam,PlatFormType.QQ);
		}
		if(resourceId == R.string.share_plat_form_qq_space && isInstallQQ("com.tencent.mobileqq")){
			FSShareQQ shareQQ = new FSShareQQ(getContext());
			shareQQ.clickShareViewItem(mShareParam,PlatFormType.QQ_ZONE);
		}
		
		// Weibo sharing opens its own activity with the video URL, the formatted hint text and the
		// tagline, instead of using an IshareViewItemClick helper.
		if(resourceId == R.string.share_plat_form_weibo  && isInstalledWeibo(weiboApi)){
			WeiBoShareAcitivity.startActivity(getContext(),
					mShareParam.getVideoUrl(), getText(mShareParam.getMediaName(), mShareParam.getEpisodeName()), 
						mShareParam.getAword());
		}
	}
	
  /**
   * Chooses the hint format by app type and fills in media and episode names in that order; if a
   * resource lookup or the format fails, it logs and returns null.
   */
  private String getText(String mediaName,String episodeName){
	try {
		String hintFormate = "";
		if (FSShare.getInstance().getShareAppType() == ShareConstants.ShareAppType.KUAIKAN) {
			hintFormate = getResources().getString(
					R.string.kk_weibo_share_hint_content);
		} else {
			hintFormate = getResources().getString(
					R.string.weibo_share_hint_content);
		}
		String hintText = String.format(hintFormate, mediaName, episodeName);
		return hintText;
	  }catch(Exception e){
		  FSLogcat.e(TAG, "getHintText() error:"+e);
	  }
		return null;
	}

	private void handleOnClick() {
		 if(mOnShareViewItemClick !=null){
			 mOnShareViewItemClick.onShareViewItemClick();
		 }
	}
	
  public void setmOnShareViewItemClick(OnShareViewItemClick mOnShareViewItemClick) {
		this.mOnShareViewItemClick = mOnShareViewItemClick;
	}
  
  /**
   * A null API object counts as not installed and shows the same toast as a missing app.
   */
  private boolean isInstalledWeibo(IWeiboShareAPI weiboShareAPI) {
		boolean bInstalledWeibo = false;
		if (weiboShareAPI != null && weiboShareAPI.isWeiboAppInstalled()) {
			bInstalledWeibo = true;
		} else {
			Toast.makeText(getContext(),getResources().getString(R.string.share_not_install_app), Toast.LENGTH_SHORT).show();
		}
		return bInstalledWeibo;
	}

	private boolean isInstalledWeiXin(IWXAPI weixin) {
		boolean bInstalledWeiXin = false;
		if(weixin != null &&  weixin.isWXAppInstalled()){
			bInstalledWeiXin = true;
		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.share_not_install_app), Toast.LENGTH_SHORT).show();
		}
		return bInstalledWeiXin;
	}
	
	private boolean isInstallQQ(String packageName){
		boolean bInstalledQQ = false;
		if (checkInstalledApk(packageName)) {
			bInstalledQQ = true;
		} else {
			Toast.makeText(getContext(),getResources().getString(R.string.share_not_install_app),Toast.LENGTH_SHORT).show();
		}
		return bInstalledQQ;
	}
	
	/**
	 * getPackageInfo throws when the package is absent; that exception is swallowed, so the method
	 * returns false.
	 */
	private boolean checkInstalledApk(String packageName) {
		boolean result = false;
		PackageManager pm = getContext().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pi != null) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public interface OnShareViewItemClick{
		void onShareViewItemClick();
	}
}
