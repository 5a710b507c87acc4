/*
 * MainActivity is the tablet home screen, with tabbed pages, a toolbar menu and a "continue
 * watching" popup. onCreate registers observers for check status, network state and live orders,
 * and binds the download service. setContentView shows a loading view and requests the channel
 * list; whether that succeeds or fails, composeNaviChannel builds the pager pages and their action
 * bar tabs in the same order. Tabs and pages are kept in step in both directions. After the first
 * layout that shows the history menu item, the continue-watch popup drops down from that item; a
 * click on it opens the matching info page or a local aggregate download. destroy and onDestroy
 * undo the registrations and the service binding.
 */
package com.obrilor.video.pad.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFilter;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MainPagerAdapter;
import com.obrilor.video.pad.aggregate.AggregateMainFragment;
import com.obrilor.video.pad.aggregate.AggregateUtils;
import com.obrilor.video.pad.download.DownloadSideActivity;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.fragment.ChannelFragmentV2;
import com.obrilor.video.pad.fragment.HomeFragment;
import com.obrilor.video.pad.fragment.PersonalFragment;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.manager.FSRefresh;
import com.obrilor.video.pad.update.UpdateProcessor;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.Disclaimer;
import com.obrilor.video.pad.utils.ExitHandler;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSNetHintWindow;
import com.obrilor.video.pad.widget.FSContinueWatchViewHome;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.util.FSCheckStrategy;
import com.obrilor.video.util.FSScreen;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 *
 */
public class MainActivity extends BaseFragmentActivity implements
		ActionBar.TabListener,
		FSContinueWatchViewHome.OnClickListener {

	private static final String TAG = "MainActivity";
	/**
	 * Delay before the continue-watch popup hides itself: 7 × 1000 = 7000 ms.
	 */
	private static final long DISMISS_CONTINUE_INTERVAL = 7 * 1000;
	private MainPagerAdapter mMainPagerAdapter;
	public ViewPager mViewPager;
	private Menu menu;

	/**
	 * Stays false until the network observer reports an available connection; callers read it
	 * through isNetCanBeUsed().
	 */
	private boolean mNetCanBeUsed = false;
	private FSNetHintWindow mFsNetHintWindow;

	private View mLoadingView;

	private final String MAIN_TAG = "主页";

	private FSContinueWatchViewHome mWatchViewHome;

	/**
	 * Set by mdldServiceConnect when the download service connects and cleared on disconnect, so
	 * it is null until then; onClick skips aggregate playback while it is null.
	 */
	private FSDownload mDownloader = null;
	/**
	 * Ensures the service is bound at most once here, and lets onDestroy unbind only what was
	 * actually bound.
	 */
	private boolean mIsBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup steps share one try block, so an exception is logged and every later step,
		// including the service bind, is skipped.
		try {
			super.onCreate(savedInstanceState);
			// 将检查审核状态的观察者注册，就可以获得审核状态的通知
			FSCheckStrategy.getInstance().registerObserver(mCheckStrategyObserver);
			// 初始化FSMediaConstant的常量
			FSMediaConstant.obtainDisplayMetrics(this);
			FSLogcat.v(TAG, "onCreate");
			FSApp.getInstance().setMainStartted(true);
			FSChannelDimens.getInstance().init(this);
			initNetErrorObserver();//初始化网络错误提示
			Disclaimer.newInstance().show(this);//显示免责申明
			UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);

			// Registers the layout listener now; it does its work on a later layout pass, once the
			// menu's history view exists.
			getMenuLocation();

			if (!mIsBound) {
				Intent intent = new Intent(this, FSDownloadService.class);
				bindService(intent, mdldServiceConnect, Context.BIND_AUTO_CREATE);
				mIsBound = true;
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "onCreate", e);

		}
	}

	/**
	 * The listener runs on each global layout until the history view is found, then removes
	 * itself, so the popup is offered once per registration. It relies on mWatchViewHome being
	 * created in setContentView() and on menu having been set by onCreateOptionsMenu.
	 */
	private void getMenuLocation() {
		ViewTreeObserver vto = this.getWindow().getDecorView()
				.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				View view = findViewById(R.id.action_history);
				if (view != null) {
					int[] location = new int[2];
					view.getLocationInWindow(location);
					Log.d(TAG, "x=" + location[0] + " y=" + location[1]);

					MainActivity.this.getWindow().getDecorView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);

					if (mWatchViewHome.hasHistory()) {
						if (menu.findItem(R.id.action_history) != null) {
							Rect outRect = new Rect();
							getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
							int stateBar = outRect.top;
							// Vertical offset = action bar height + status bar top − anchor y −
							// anchor height + 6; for example, 56 + 24 − 24 − 56 + 6 = 6 pixels
							// below the anchor.
							mWatchViewHome.showAsDropDown(view, 0, getSupportActionBar().getHeight() + stateBar - location[1]  - view.getHeight() + 6);
							// Distance from the right screen edge to the indicator when it is
							// centred under the anchor: with screen 1280, x 1100, width 60 and
							// indicator 20, this gives 1280 − 1160 + (60 − 20)/2 = 140.
							mWatchViewHome.setIndicatorPosition(FSScreen.getScreenWidth(MainActivity.this) - (location[0] + view.getMeasuredWidth()) + (view.getMeasuredWidth() - mWatchViewHome.getIndicatorWidth()) / 2);
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									// destroy() sets mWatchViewHome to null, so the delayed task
									// may run after it is gone.
									if (mWatchViewHome != null) {
										mWatchViewHome.dismiss();
									}
								}
							}, DISMISS_CONTINUE_INTERVAL);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// The observer is added on every resume and removed only in destroy().
		FSLiveObservable.getInstance().addObserver(observer);
		// 登陆
		FSUser.getInstance().autoLogin(false);
		super.onResume();
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_main);//设置主页的layout

		mLoadingView = findViewById(R.id.loading);

		mWatchViewHome = new FSContinueWatchViewHome(this);
		mWatchViewHome.setOnClickListener(this);

		// The loading view stays visible until mChannelHandler reports success or failure; both
		// paths hide it.
		showLoading(true);
		requestChannels();
	}

	/**
	 * 启动请求PO获取Pad首页的栏目信息
	 */
	private void requestChannels() {
		try {
			String url = FSDas.getInstance().get(FSDasReq.PO_CHANNEL_V7,
					FSHttpParams.newParams(), mChannelHandler);
			FSLogcat.i(TAG, String.format("request channel:%s", url));
		} catch (Exception e) {
			// A synchronous error becomes a failure response, so the navigation is still built
			// with only the fixed pages.
			FSHandler.EResp eresp = new FSHandler.EResp(FSDasReq.PO_CHANNEL_V7.getPath(), 0, 0, e.getMessage());
			mChannelHandler.onFailed(eresp);
		}
	}

	/**
	 * 处理PO响应，进行导航栏的构建
	 * @param entity
	 */
	private void composeNaviChannel(FSChannelsEntity entity) {
		// Pages are always Home, then Channel, then at most one page for the first channel whose
		// template is "caggregate", then Personal. For example, channels [A:"x", B:"caggregate",
		// C:"caggregate"] yield Home, Channel, Aggregate (B's nav_id), Personal. Tabs follow the
		// same order, because tab positions are used as pager indexes.
		String MethodName = "composeNaviChannel";
		List<MainPagerAdapter.MainPageChannel> channels = new ArrayList<MainPagerAdapter.MainPageChannel>();
		channels.add(new MainPagerAdapter.MainPageChannel(HomeFragment.class, null));
		channels.add(new MainPagerAdapter.MainPageChannel(ChannelFragmentV2.class, null));
		List<String> special_channels = new ArrayList<String>();
		// These null and empty checks only log; the next condition decides what is actually added.
		if (entity == null) {
			FSLogcat.d(TAG, MethodName + "->entity null");
		} else {
			if (entity.getChannels() == null) {
				FSLogcat.d(TAG, MethodName + "->entity.getChannels() null");
			} else {
				if (entity.getChannels().size() == 0) {
					FSLogcat.d(TAG, MethodName + "->entity.getChannels().size() is 0");
				}
			}
		}
		if (null != entity && null != entity.getChannels()
				&& entity.getChannels().size() > 0) {
			for (int i = 0; i < entity.getChannels().size(); i++) {
				FSChannelsEntity.Channel ch = entity.getChannels().get(i);
				// getTemplate() is compared for every channel until the first match; break keeps a
				// single aggregate page and a single tab name.
				if (ch.getTemplate().equals("caggregate")){
					special_channels.add(ch.getName());
					Bundle b = new Bundle();
					b.putString("nav_id", ch.getNavId());
					channels.add(new MainPagerAdapter.MainPageChannel(
							AggregateMainFragment.class, b));
					break;
				}
			}
		}
		channels.add(new MainPagerAdapter.MainPageChannel(PersonalFragment.class, null));

		mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				channels);
		// mViewPager must be assigned before createTabs, because adding the first tab selects it
		// and calls onTabSelected, which uses mViewPager.
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		createTabs(special_channels);
		mViewPager.setAdapter(mMainPagerAdapter);

		// Set the number of pages that should be retained to either side of the
		// current page in the view hierarchy in an idle state.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps the selected tab in step with swipes; selecting the tab calls back
						// onTabSelected with the same position.
						getSupportActionBar().setSelectedNavigationItem(
								position);
					}
				});

	}

	private void showLoading(boolean show) {
		if (mLoadingView != null) {
			if (show) {
				mLoadingView.setVisibility(View.VISIBLE);
			} else {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示主页的栏目信息
	 */
	private void createTabs(List<String> special) {
		// removeAllTabs makes this safe to repeat when channels are requested again. An exception
		// is logged and can leave only part of the tabs in place.
		try {
			ActionBar actionBar = getSupportActionBar();
			// 清除所有的Tab
			actionBar.removeAllTabs();
			// 设定为栏目类型
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// 显示标题
			actionBar.setDisplayShowTitleEnabled(true);

			ActionBar.Tab homeTab = actionBar.newTab()
					.setText(R.string.home)
					.setTabListener(this);
			actionBar.addTab(homeTab);

			ActionBar.Tab channelTab = actionBar.newTab()
					.setText(R.string.channel)
					.setTabListener(this);
			actionBar.addTab(channelTab);

			// 动态加载其他栏目
			if (special != null) {
				for (int i = 0; i < special.size(); i++) {
					ActionBar.Tab otherTab = actionBar.newTab()
							.setText(special.get(i))
							.setTabListener(this);
					actionBar.addTab(otherTab);
				}
			}

			ActionBar.Tab personTab = actionBar.newTab()
					.setText(R.string.person)
					.setTabListener(this);
			actionBar.addTab(personTab);
		} catch (Exception e) {
			FSLogcat.e(TAG, "createTabs", e);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		FSLogger.getInstance().logi(FSLogger.LT.ACTION,
				MAIN_TAG + "->Tab选项->" + tab.getText());
		// The tab position is the pager index, since createTabs adds tabs in the same order as the
		// adapter's pages.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept for getMenuLocation and mCheckStrategyObserver, which look up items later.
		this.menu = menu;

		// add(int groupId, int itemId, int order, int titleRes)
		// itemId：菜单项ID，以后我们对菜单项的操作都是基于此ID
		// order：顺序ID。创建菜单项的顺序决定了菜单项显示的前后顺序

		MenuItem item = menu.add(Menu.NONE, R.id.action_download, Menu.NONE, R.string.download);
		// The orders 0, 1 and 2 place download, history and search in that order.
		item.setIcon(R.drawable.home_download_btn_selector);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem item2 = menu.add(Menu.NONE, R.id.action_history, 1, R.string.history);
		item2.setIcon(R.drawable.home_history_btn_selector);
		MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem item3 = menu.add(Menu.NONE, R.id.action_search, 2, R.string.search);
		item3.setIcon(R.drawable.home_search_btn_selector);
		MenuItemCompat.setShowAsAction(item3, MenuItem.SHOW_AS_ACTION_ALWAYS);

		// While checking is in progress the three items stay hidden;
		// mCheckStrategyObserver.change() makes them visible again.
		if (FSDas.getInstance().isInChecking()) {
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_history).setVisible(false);
			menu.findItem(R.id.action_download).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		Resources res = getResources();
		String menu;
		switch (id) {
		case R.id.action_deleted:
			menu = res.getString(R.string.delete);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, MAIN_TAG + "->菜单选项->" + menu);
			DeleteViewItem.getInstance().handleClickDeleteIcon();
			return true;
		case R.id.action_refresh:
			menu = res.getString(R.string.refresh);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, MAIN_TAG + "->菜单选项->" + menu);
			FSRefresh.getInstance().refresh();
			return true;
		case R.id.action_download:
			menu = res.getString(R.string.download);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, MAIN_TAG + "->菜单选项->" + menu);
			openDownload();
			return true;
		case R.id.action_history:
			menu = res.getString(R.string.history);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, MAIN_TAG + "->菜单选项->" + menu);
			// The height is stored only when positive, so a previously stored value is kept if the
			// bar is not yet measured.
			if(getSupportActionBar().getHeight() > 0 ){
				FSMediaConstant.actionBarHeight = getSupportActionBar().getHeight();
			}
			openPlayHistory();
			return true;
		case R.id.action_search:
			menu = res.getString(R.string.search);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, MAIN_TAG + "->菜单选项->" + menu);
			openSearch();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup is showing, any key only dismisses it. Otherwise the first back press
		// goes to ExitHandler. Repeats and other keys return false.
		if (mWatchViewHome != null && mWatchViewHome.isShowing()) {
			mWatchViewHome.dismiss();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ExitHandler exitHandler = new ExitHandler();
			exitHandler.exit(MainActivity.this);
			return true;
		}
		return false;
	}

	/**
	 * 打开搜索页面
	 */
	private void openSearch() {
		SearchFragmentActivity.start(this);
	}

	/**
	 * 进入播放历史
	 */
	private void openPlayHistory() {
		Intent i = new Intent(MainActivity.this, PlayHistorySideActivity.class);
		startActivity(i);
	}

	/**
	 * 进入下载
	 */
	private void openDownload() {
		Intent i = new Intent(MainActivity.this, DownloadSideActivity.class);
		startActivity(i);
	}

	public void startChannelOnClickMainMore(FSBaseEntity.Channel channel) {
		String methodName = "startChannelOnClickMainMore";
		try {
			// Page 1 is the Channel page, which composeNaviChannel always places second.
			mViewPager.setCurrentItem(1, true);
			ChannelFragmentV2 v = ((ChannelFragmentV2) mMainPagerAdapter
					.instantiateItem(mViewPager, 1));
			Bundle data = new Bundle();
			// The converted channel travels in the event bundle under the key for
			// CLICK_HOME_PAGE_MORE.
			data.putSerializable(
					ChannelMessageEvent.getTypeStringKey(ChannelMessageEvent.CLICK_HOME_PAGE_MORE),
					convertHomeChannel(channel));

			ChannelMessageEvent m = new ChannelMessageEvent(
					ChannelMessageEvent.CLICK_HOME_PAGE_MORE,
					data);
			EventBus.getDefault().post(m);
		} catch (Exception e) {
			FSLogcat.e(TAG, methodName, e);
		}
	}

	/**
	 * Copies only name, id, code and template; every other field keeps the new object's defaults.
	 */
	private com.obrilor.video.entity.FSChannelsEntity.Channel convertHomeChannel(
			FSBaseEntity.Channel home_channel) {
		com.obrilor.video.entity.FSChannelsEntity.Channel channel = new com.obrilor.video.entity.FSChannelsEntity.Channel();
		channel.setName(home_channel.getName());
		channel.setId(home_channel.getId());
		channel.setCode(home_channel.getCode());
		channel.setTemplate(home_channel.getTemplate());

		return channel;
	}

	public boolean isNetCanBeUsed() {
		return mNetCanBeUsed;
	}

	/** 获取Pad首页的栏目信息结果 **/
	private FSHandler mChannelHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			showLoading(false);
			FSLogcat.d(MainActivity.TAG, "mChannelHandler->success");
			composeNaviChannel((FSChannelsEntity) sresp.getEntity());
		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
			showLoading(false);
			FSLogcat.d(MainActivity.TAG, "mChannelHandler->failed");
			composeNaviChannel(null);
		}
	};

	/**
	 * 网络监听观察者
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {
		@Override
		public void notify(FSNetObserver.NetAction netAction) {
			try {
				initFSNethintWindow();
				if (netAction.isAvailable()) {
					mNetCanBeUsed = true;
					if (mFsNetHintWindow != null) {
						mFsNetHintWindow.hide();
					}
				} else {
					mNetCanBeUsed = false;
					if (mFsNetHintWindow != null) {
						mFsNetHintWindow.show();
					}
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, "notify", e);
			}
		}
	};

	private void initFSNethintWindow() {
		if (mFsNetHintWindow == null) {
			mFsNetHintWindow = new FSNetHintWindow(this);
		}
	}

	/**
	 * 初始化网络错误提示
	 */
	private void initNetErrorObserver() {
		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.e(TAG, "initNetErrorObserver", e);
		}
	}

	@Override
	public void destroy() {
		try {
			FSApp.getInstance().setMainStartted(false);
			FSCheckStrategy.getInstance().removeObserver(mCheckStrategyObserver);
			FSNetMonitor.getInstance().delObserver(mNetObserver);
			FSLiveObservable.getInstance().delObserver(observer);

			mNetObserver = null;
			if (null != mFsNetHintWindow) {
				mFsNetHintWindow.onDestroy();
				mFsNetHintWindow = null;
			}

			if (mWatchViewHome != null) {
				mWatchViewHome.dismiss();
				mWatchViewHome = null;
			}
		} catch (Exception e) {
			FSLogcat.e("MainActivity", "destroy", e);
		}
	}

	/**
	 * Shows a dialog for each non-null live order pushed by FSLiveObservable.
	 */
	FSLiveObserver observer = new FSLiveObserver() {
		@Override
		public void notify(FSDbLiveOrderEntity live) {
			if (null != live) {
				DialogTools.notifyDialog(MainActivity.this, live);
			}
		}
	};

	//观察是否审核通过
	private FSCheckStrategy.CheckStrategyObserver mCheckStrategyObserver = new FSCheckStrategy.CheckStrategyObserver() {

		@Override
		public void change() {
			Log.d(TAG, "mCheckStrategyObserver change");
			requestChannels();
			if (null != menu) {
				menu.findItem(R.id.action_search).setVisible(true);
				menu.findItem(R.id.action_history).setVisible(true);
				menu.findItem(R.id.action_download).setVisible(true);
			}
			// 移除所有观察者
			FSCheckStrategy.getInstance().removeAllObservers();
		}
	};

	private ServiceConnection mdldServiceConnect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloader = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloader = (FSDownload) service;
		}
	};

    /**
     * The history type selects the action: MEDIA opens MediaInfoActivity, VIDEO opens
     * VideoInfoActivity, and AGGREGATE plays a local download. The aggregate path returns early,
     * without dismissing the popup or logging, if the service is not connected or there is no
     * single matching task.
     */
    @Override public void onClick(FSContinueWatchViewHome.OpenType opentype, FSDbHistoryEntity historyEntity) {
        FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(historyEntity.getMediaID(), historyEntity.getEpisodeID(),
                                                                     historyEntity.getEpisodeNum(), historyEntity.getPlayPos(),
                                                                     null, null, null, FSEnterMediaEntity.VIP_TYPE.UNKNOW);
        if(FSDbType.MediaType.MEDIA.getName().equals(historyEntity.getType())) {
            MediaInfoActivity.start(this, enterMediaEntity);
        }
        if(FSDbType.MediaType.VIDEO.getName().equals(historyEntity.getType())){
            VideoInfoActivity.start(this, enterMediaEntity);
        }
		if(FSDbType.MediaType.AGGREGATE.getName().equals(historyEntity.getType())){
			final String mediaId = historyEntity.getMediaID();
			final String episodeNum = historyEntity.getEpisodeNum();
			// 下载服务尚未连接
			if (mDownloader == null) {
				return;
			}
			// A task matches when it is an aggregate download with the same media id and episode
			// number as the history entry.
			List<DownloadTask> tasks = mDownloader.filter(new DownloadTaskFilter() {
				@Override
				public boolean isEqual(DownloadTask dld) {
					if (dld instanceof AggregateDownloadTask) {
						AggregateDownloadTask aggregateTask = (AggregateDownloadTask) dld;
						AggregateDownloadTask.AggregateAttachObject attachObject = (AggregateDownloadTask.AggregateAttachObject) aggregateTask.getAttachObject();
						if (attachObject.getMediaId().equals(mediaId) && attachObject.getEpisodeNum().equals(episodeNum)) {
							return true;
						}
					}
					return false;
				}
			});


			// Zero matches or more than one both abort, so the playback target is never ambiguous.
			if (null == tasks || tasks.size() != 1) {
				return;
			}
            int play_pos = historyEntity.getPlayPos();
            // A zero duration avoids dividing by zero, and near-complete playback restarts from
            // the beginning: position 5940 of 6000 gives 594000 / 6000 = 99, so playback starts at
            // 0.
            if (historyEntity.getMediaTime() == 0 || play_pos * 100 / historyEntity.getMediaTime() >= 99) {
                // 判断是否看完
                play_pos = 0;
            }
			AggregateUtils.playAggregateDldVideo(MainActivity.this, (AggregateDownloadTask.AggregateAttachObject) tasks.get(0).getAttachObject(),
                                                 play_pos);
		}
        mWatchViewHome.dismiss();
        String log_msg = "继续播放->" + historyEntity.getMediaName() + "|" + historyEntity.getMediaID();
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, log_msg);
    }

	@Override
	protected void onDestroy() {
		// Unbinds only if bound, then clears the connection and the flag so a repeated call does
		// nothing.
		if(mdldServiceConnect != null){
			try {
				if (mIsBound) {
					unbindService(mdldServiceConnect);
					mdldServiceConnect = null;
					mIsBound = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
