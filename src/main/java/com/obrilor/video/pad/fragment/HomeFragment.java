/*
 * Builds a home screen made of a pull-to-refresh list whose header is a cycling focus carousel,
 * filled from one home-page request and then enriched with ad entries. A response passes to
 * refreshHomePageData, which keeps only focus items and blocks with known templates and refills
 * mBlocks, the list given to the adapter. loadAd then asks for focus-image ads and splices them
 * into the carousel at their requested positions. Ads are turned into Content objects that carry
 * the ad in their tag, so click and selection handlers can split ad items from media items.
 * Carousel auto-scroll follows resume/pause, user visibility and list scroll position, with
 * mIsAutoScroll guarding against repeated start or stop calls.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdCommon;
import com.obrilor.ad.bll.FSAdFloating;
import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.adapter.FSRefreshAdapterCallBack;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.BlocksListViewAdapter;
import com.obrilor.video.pad.adapter.MainHomeFocusAdapter;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSLeftCycleView;
import com.obrilor.video.pad.widget.SectionView;
import com.obrilor.video.report.FSAdReport;
import com.obrilor.video.util.FSScreen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for carousel clicks, carousel selection changes and per-section wiring
 * from BlocksListViewAdapter.
 */
public class HomeFragment extends ChannelTemplateBaseFragment implements
		AdapterView.OnItemClickListener,
		FSLeftCycleView.OnCycleItemSelectedListener<FSBaseEntity.Content>,
		BlocksListViewAdapter.SectionViewListener {

	private final String TAG = "HomeFragment";
	/**
	 * Prefix for every action log line written by the click handlers.
	 */
	private final String MAIN_TAG = "首页";

	private FrameLayout mAdHome;
	private FSLeftCycleView<FSBaseEntity.Content> mFocusCycleView;
	private PullToRefreshListView mPtoRListView;
	private BlocksListViewAdapter mAdapter;
	private LayoutInflater mInflater;

	/**
	 * Set to true once a cached response arrives and never cleared here, so a later failure keeps
	 * the content on screen instead of switching to the full error view.
	 */
	private boolean mIsHaseCatchData = false;
	/**
	 * Tracks whether the carousel is auto-scrolling, so a start is never issued twice and a stop
	 * is only issued after a start.
	 */
	private boolean mIsAutoScroll = false;
	/**
	 * Is cleared and refilled in place and never reassigned, because it is the list handed to the
	 * adapter in setViewData; isContainsKey also inserts ad items into its blocks.
	 */
	private List<FSBaseEntity.Block> mBlocks = new ArrayList<>();
	/**
	 * True while the list's first visible item index is below 2; startFocusAutoScroll refuses to
	 * start while it is false.
	 */
	private boolean mIsFristItemStart = true;
	private FSAdFloating mAdFloating;

    /**
     * Ad request objects are created on first use and then reused by every later refresh.
     */
    private FSAdBllBase mAdBllFocusImg;
    private FSAdBllBase mAdBllFocusVideo;
    /**
     * A block with this template is sized with POSTER_NUM in getSize; every other block uses
     * STILL_NUM.
     */
    private static final String TEMPLATE_POSTER = "poster";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because each later step uses the views it looks up; initData
		// sends the request before the adapter is attached.
		initView(getView());
		initData();
		setViewData();
		setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		FSLogcat.d(TAG, "onPause==>");
		stopFocusAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the fragment is not visible to the user, resume neither starts scrolling nor shows
		// the floating ad; setUserVisibleHint does both later.
		if (!getUserVisibleHint()) {
			return;
		}
		FSLogcat.d(TAG, "onResume==>");
		startFocusAutoScroll();
        showFloatingAd();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mInflater = LayoutInflater.from(getActivity());
		mAdHome = (FrameLayout) view.findViewById(R.id.home_adhome);
		// Inflated without a parent so that it can be added as a header of the inner ListView.
		mFocusCycleView = (FSLeftCycleView<FSBaseEntity.Content>) mInflater.inflate(R.layout.home_focus, null);
		mPtoRListView = (PullToRefreshListView) view.findViewById(R.id.home_listview);
		// The inner ListView is stored in the inherited mAbsListView and receives the carousel as
		// its header.
		mAbsListView = mPtoRListView.getRefreshableView();
		((ListView) mAbsListView).addHeaderView(mFocusCycleView);

        int height = FSScreen.getScreenHeight(getActivity());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAdHome.getLayoutParams();
        // Puts the ad container one eighth of the screen height above the bottom, for example 200
        // px on a 1600 px tall screen; the layout params object is changed in place.
        layoutParams.bottomMargin = height / 8;
		
		// Stays hidden until refreshFocus or the focus-ad callback finds at least one item.
		mFocusCycleView.setViewShow(false);//默认焦点图隐藏
	}

	@Override
	protected void setViewData() {
		mAdapter = new BlocksListViewAdapter(mBlocks, getActivity(), this);
		mPtoRListView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		mIsCanListenFristVisible = true;
		isFirstRequset = true;
		// The list stays hidden until the first successful response makes it visible.
		setMediaDataViewVisible(false);//默认隐藏
		firstPageRequset();
		getMediaData();
	}

	private void setMediaDataViewVisible(boolean flag) {
		if (flag) {
			setViewShow(mPtoRListView);
		} else {
			setViewHide(mPtoRListView);
		}
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void getMediaData() {
		try {
			// First load, pull-to-refresh (onRefresh) and the error-view retry (getRetryData) all
			// send this same request.
			FSDas.getInstance().get(FSDasReq.PO_HOME_V7, FSHttpParams.newParams(), mChannelDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "getMediaData", e);
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp resp) {
		try {
			// The refresh spinner is stopped for every response, cached or from the network.
			onRefreshComplete(mPtoRListView);
			removeNoDataView();
			setMediaDataViewVisible(true);
			if (resp.getType() == FSHandler.SResp.Type.CACHE) {
				mIsHaseCatchData = true;
			}
			refreshHomePageData((FSHomePageEntity) resp.getEntity());
			// Ads are loaded for network responses and fresh cache, and skipped only when the
			// response is cached and already expired.
			if (!(resp.getType() == FSHandler.SResp.Type.CACHE && resp.isExpired())) {
                loadAd();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp errResp) {
		try {
			onRefreshComplete(mPtoRListView);
			// If this is a refresh, or cached data is already shown, the current content stays;
			// for error code 100 only the spinner stops, and any other code reloads ads and shows
			// the no-data notice. On a first load with no cache the list is hidden and error view
			// 0 is shown for code 100, view 1 for anything else.
			if (!isFirstRequset || mIsHaseCatchData) {
				// 下拉刷新
				if (errResp.getErrCode() != 100) {
                    loadAd();
					sayNoData();
				}
			} else {
				// 第一次获取，并且从网络
				setMediaDataViewVisible(false);
				if (errResp.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "onFailed===>", e);
		}
	}


    @Override
	public void setViewListener(int preThreshold) {
		super.setViewListener(preThreshold);
		mFocusCycleView.setOnItemClickListener(this);
		mFocusCycleView.setOnItemSelectedListener(this);
		// A pull-down sends the same home request again; the result returns through the same
		// success and failure handlers.
		mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMediaData();
			}

		});
	}

	@Override
	protected void onFirstVisibleItem(int firstVisibleItem) {
		// Index 0 or 1 leaves the carousel near the top, so scrolling restarts; at index 2 or more
		// it stops, and the flag blocks restarts from resume or visibility changes.
		if (firstVisibleItem >= 2) {
			mIsFristItemStart = false;
			stopFocusAutoScroll();
		} else {
			FSLogcat.d(TAG, "onFirstVisibleItem==>" + firstVisibleItem);
			mIsFristItemStart = true;
			startFocusAutoScroll();
		}
	}
	
	private void refreshHomePageData(FSHomePageEntity data) {
		try {
			// Focus and blocks share one try block, so an exception while refreshing the focus
			// also skips the block refresh.
			refreshFocus(data.getFocus());
			refreshBlocks(data.getBlocks());
		} catch (Exception e) {
			FSLogcat.e(TAG, "refreshHomePageData:error", e);
		}
	}

	private void refreshFocus(final List<FSBaseEntity.Content> focus) {
		final List<FSBaseEntity.Content> focusR = getRealFocus(focus);
		// If the focus adapter throws while building an item, an empty View takes its place so one
		// bad item cannot break the carousel.
		mFocusCycleView.init(focusR, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content>() {

			@Override
			public View getView(View convertView, FSBaseEntity.Content t) {
				View view = null;
				try {
					view = MainHomeFocusAdapter.getInstance(getActivity(), mFocusCycleView).getView(convertView, t,
							"focuse");
				} catch (Exception e) {
					view = new View(getActivity());
				}
				return view;
			}
		}, true);

		// getRealFocus never returns null, so only the empty check decides whether the carousel is
		// hidden.
		if (focusR == null || focusR.isEmpty()) {
			mFocusCycleView.setViewShow(false);
		} else {
			mFocusCycleView.setViewShow(true);
		}
	}

	private List<FSBaseEntity.Content> getRealFocus(List<FSBaseEntity.Content> focus) {
		// Copies into a new list only the items whose template maps to a known template; null or
		// empty input yields an empty list, and the input list is left unchanged.
		List<FSBaseEntity.Content> focusR = new ArrayList<>();
		if (focus != null && !focus.isEmpty()) {
			for (FSBaseEntity.Content content : focus) {
				if (FSOpen.OpenMediaInfo.Template.getTemplate(content.getTemplate()) == FSOpen.OpenMediaInfo.Template.UNKNOWN) {
					continue;
				}
				focusR.add(content);
			}
		}
		return focusR;
	}

	private void refreshBlocks(List<FSBaseEntity.Block> blocks) {
		List<FSBaseEntity.Block> blocksR = getRealBlocks(blocks);
		// An empty filtered result returns before clearing, so the blocks already on screen stay
		// when a response brings nothing usable.
		if (blocksR == null || blocksR.isEmpty()) {
			return;
		}
		mBlocks.clear();
		mBlocks.addAll(blocksR);
		mAdapter.notifyDataSetChanged();
	}

	private List<FSBaseEntity.Block> getRealBlocks(List<FSBaseEntity.Block> blocks) {
		// Drops null blocks, blocks without a channel, and blocks whose channel template is
		// unknown, then removes unknown content items from each remaining block's own list in
		// place.
		List<FSBaseEntity.Block> blocksR = new ArrayList<>();
		if (blocks == null || blocks.isEmpty()) {
			return blocksR;
		}
		for (int blockIndex = 0; blockIndex < blocks.size(); blockIndex++) {
			FSBaseEntity.Block block = blocks.get(blockIndex);
			if (block == null) {
				continue;
			}
			FSBaseEntity.Channel channel = block.getChannel();
			if (channel == null) {
				continue;
			}
			FSOpen.OpenChannel.Template channelTemplate = FSOpen.OpenChannel.Template
					.getTemplate(channel.getTemplate());
			if (channelTemplate == FSOpen.OpenChannel.Template.UNKNOWN) {
				continue;
			}
			List<FSBaseEntity.Content> contents = block.getContents();
			if (contents == null || contents.isEmpty()) {
				continue;
			}
			for (int i = 0; i < contents.size(); i++) {
				FSBaseEntity.Content content = contents.get(i);
				FSOpen.OpenMediaInfo.Template contentTemplate = FSOpen.OpenMediaInfo.Template.getTemplate(
						content.getTemplate());
				if (contentTemplate == FSOpen.OpenMediaInfo.Template.UNKNOWN) {
					//清除未知的元素
					contents.remove(i);
					// Stepping back after a removal re-checks the element that moved into slot i:
					// for [A, X, B] with X unknown, X is removed at i=1, i drops to 0, and the
					// next pass checks B at i=1.
					i--;
				}
			}
			// A block whose items were all removed is dropped completely.
			if (contents.isEmpty()) {
				continue;
			}
			block.setContents(contents);
			blocksR.add(block);
		}
		return blocksR;
	}

	// 点击焦点图
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the carousel's adapter at the clicked position; ad items carry their
		// ad in the tag.
		FSBaseEntity.Content t = (FSBaseEntity.Content) parent.getAdapter().getItem(position);
		try {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, MAIN_TAG + "->焦点图->" + t.getName() + "|" + t.getMid());
			// An ad item is opened through the ad path and its click is reported; any other item
			// is opened as media by template, id, URL and name.
			if (!reportClickAdForContent(t, view)) {
				FSOpen.OpenMediaInfo.getIntance().open(getActivity(), t.getTemplate(), t.getMid(), t.getUrl(), t.getName(),
						null, null);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "FSLeftCycleView ：onItemClick", e);
		}
	}

	 /**
     * 根据用户状态动态加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible restarts scrolling and shows the floating ad; becoming hidden stops
        // scrolling.
        if (isVisibleToUser) {
            FSLogcat.d(TAG, "setUserVisibleHint==>" + isVisibleToUser);
            startFocusAutoScroll();
            showFloatingAd();
        } else {
            stopFocusAutoScroll();
        }
    }

    private void startFocusAutoScroll() {
        // All three conditions must hold: the carousel still exists (it is null after onDestroy),
        // it is not already scrolling, and the list is scrolled near the top.
        if (mFocusCycleView != null && !mIsAutoScroll && mIsFristItemStart) {
            mFocusCycleView.startAutoScroll();
            mIsAutoScroll = true;
        }
    }

    private void stopFocusAutoScroll() {
        if (mFocusCycleView != null && mIsAutoScroll) {
            mFocusCycleView.stopAutoScroll();
            mIsAutoScroll = false;
        }
    }

    @Override
    protected void getRetryData() {
        getMediaData();
    }

    @Override
    public void onItemSelected(TextView title, TextView updata, TextView aword, FSBaseEntity.Content t) {
        // Runs each time the carousel selects an item, so an ad item is reported as exposed on
        // every selection; an empty text hides its view, and ad items always hide the update line
        // because ad2Content sets it to "".
        try {
            reportExposesAdForContent(t);
            String titleS = t.getName();
            String updataS = t.getUpdate();
            String awordS = t.getAword();

            setFocusTextViewData(titleS, title);
            setFocusTextViewData(updataS, updata);
            setFocusTextViewData(awordS, aword);
        } catch (Exception e) {
            FSLogcat.e(TAG, "onItemSelected", e);
        }
    }

    private void setFocusTextViewData(String content, TextView textView) {
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }

	@Override
	public void setOnSectionViewListener(final SectionView<FSBaseEntity.Content> sectionView, final FSBaseEntity.Block block) {
		// The header's MORE item opens the block's channel through the main activity, and does
		// nothing when there is no activity reference; other header items are ignored.
		sectionView.setOnClickListener(new SectionView.OnHeadClickListener() {

			@Override
			public void onClick(SectionView.HeadItem item) {
				switch (item) {
				case MORE:
					FSLogger.getInstance().logi(FSLogger.LT.ACTION, MAIN_TAG + "->" + block.getChannel().getName() + "->更多");
					if (mMainActivity != null) {
						mMainActivity.startChannelOnClickMainMore(block.getChannel());
					}
					break;
				default:
					break;
				}
			}
		});

		sectionView.setOnItemClickListener(new SectionView.OnBlockItemClickListener<FSBaseEntity.Content>() {

			@Override
			public void onItemClick(FSBaseEntity.Content content) {
				try {
					FSLogger.getInstance().logi(FSLogger.LT.ACTION,
							MAIN_TAG +"->" + block.getName() + "->" + content.getName() + "|" + content.getMid());
					// Block items follow the same split as carousel clicks: an ad item goes to the
					// ad opener, any other item opens as media.
					if (!reportClickAdForContent(content, sectionView)) {
						FSOpen.OpenMediaInfo.getIntance().open(getActivity(), content.getTemplate(), content.getMid(),
								content.getUrl(), content.getName(), null, null);
					}
				} catch (Exception e) {
					FSLogcat.e(TAG, "onItemClick", e);
				}
			}
		});
	}

    private void loadAd() {
        // Called after each usable response and after non-100 refresh failures, so the focus ads
        // are requested again each time.
        requestFocusImg();
        requestFocusVideo();
    }

    private void showFloatingAd() {
        if (mAdHome != null) {
            // The floating ad object is created once with its click handler, then shown again in
            // mAdHome on every resume or visibility change.
            if (mAdFloating == null) {
                mAdFloating = new FSAdFloating(getActivity());
                mAdFloating.setOnClickListener(getOnFloatingClickListener());
            }
            mAdFloating.show(FSAd.Ad.AD_APD_ICON, mAdHome);
        }
    }

    private FSAdBllBase.OnAdClickListener getOnFloatingClickListener() {
        return new FSAdBllBase.OnAdClickListener() {
            @Override
            public void onClick(FSAdEntity.AD ad) {
                // Clicking the floating ad opens it through the shared ad opener, anchored to the
                // ad container.
                FSOpen.OpenAd.getInstance().open(getActivity(), ad, mAdHome);
            }
        };
    }

    /**
     * 请求焦点图上的图片广告
     */
    private void requestFocusImg() {
        if (mAdBllFocusImg == null) {
            mAdBllFocusImg = new FSAdBllBase();
        }
        // Ad results come back through the callback built by getDeliverCallBackFocusImg.
        mAdBllFocusImg.requestDeliver(FSAd.Ad.AD_APD_FOCUS_IMG, getDeliverCallBackFocusImg());
    }

    private void requestFocusVideo() {
    }

    /**
     * 焦点图上的图片广告回调
     */
    private FSAdBllBase.RequestDeliverCallBack getDeliverCallBackFocusImg() {
        return new FSAdBllBase.RequestDeliverCallBack() {
            @Override
            public void onSuccess(FSAdEntity.AD firstAd, List<FSAdEntity.AD> otherAd) {
                if (mFocusCycleView != null) {
                    try {
                        // Ads are placed one by one in sorted order, so each position is clamped
                        // against a carousel that grows with every ad placed before it.
                        FSAdCommon.sortAdList(otherAd);
                        List<FSRefreshAdapterCallBack.Current<FSBaseEntity.Content>> currentList = new ArrayList<FSRefreshAdapterCallBack.Current<FSBaseEntity.Content>>(otherAd.size());
                        // The limit starts at the current item count and grows by one per ad: with
                        // 5 items, an ad at location 9 becomes index 8, is clamped to 5, and the
                        // next ad may go up to 6.
                        int maxLocation = mFocusCycleView.getCount();
                        for (FSAdEntity.AD ad : otherAd) {
                            int location = getFocusLocation(ad, maxLocation);
                            maxLocation++;
                            FSRefreshAdapterCallBack.Current<FSBaseEntity.Content> current = getCurrent(ad, location);
                            // If the request is cancelled partway, nothing is added, so the
                            // carousel never gets only part of the ad batch.
                            if (isCancel()) {
                                currentList.clear();
                                return;
                            }
                            currentList.add(current);
                        }
                        mFocusCycleView.addCurrentAll(currentList);
                        // Visibility is checked again because the ads can make a carousel that had
                        // no media items non-empty.
                        if (mFocusCycleView.getCount() == 0) {
                            mFocusCycleView.setViewShow(false);
                        } else {
                            mFocusCycleView.setViewShow(true);
                        }
                    } catch (Exception e) {
                        FSLogcat.e(TAG, "RequestDeliverCallBack.FocusImg", e);
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                FSLogcat.d(TAG, errorMsg);
            }
        };
    }

    /**
     * 焦点图上的视频广告回调
     */
    private FSAdBllBase.RequestDeliverCallBack getDeliverCallBackFocusVideo() {
        return new FSAdBllBase.RequestDeliverCallBack() {
            @Override
            public void onSuccess(FSAdEntity.AD firstAd, List<FSAdEntity.AD> otherAd) {
                try {
                    // Each sorted ad is offered to isContainsKey, which inserts it into the block
                    // whose id matches the ad's channel; ads with no matching block are passed
                    // over.
                    FSAdCommon.sortAdList(otherAd);
                    for (FSAdEntity.AD ad : otherAd) {
                        if (!isContainsKey(ad, this)) {//找不到就放弃
                            continue;
                        }

                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, "RequestDeliverCallBack.FocusVideo", e);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                FSLogcat.e(TAG, errorMsg);
            }
        };
    }

    /**
     * 是否存在需要广播的频道
     */
    private boolean isContainsKey(FSAdEntity.AD ad, FSAdBllBase.RequestDeliverCallBack rdcb) {
        // Searches mBlocks for the first block whose id equals the ad's channel, inserts the
        // converted ad at its clamped position, refreshes the list and reports the exposure; it
        // returns true only when an insert happened. A cancelled callback still ends the search,
        // but leaves the block unchanged.
        boolean isContainsKey = false; //默认是false
        if (ad == null) {
            return isContainsKey;
        }
        try {
            String channel = ad.getChannel();
            if (channel == null || TextUtils.isEmpty(channel)) {//如果没有channel值，可以忽略
                isContainsKey = false;
            } else {//按照频道值找到大块位置，然后动画位置也找到长度，判断
                for (FSBaseEntity.Block block : mBlocks) {
                    if (channel.equals(block.getId())) {//找到了频道位置
                        // The insert position is limited by getSize, the number of items the block
                        // shows in full rows, not by its total item count.
                        int location = getFocusLocation(ad, getSize(block));
                        FSBaseEntity.Content content = ad2Content(ad);
                        if (!rdcb.isCancel()) {
                            block.getContents().add(location, content);
                            mAdapter.notifyDataSetChanged();
                            reportExposesAdForContent(content);
                            isContainsKey = true;
                        }
                        break;//退出循环
                    }
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "isContainsKey", e);
        }

        return isContainsKey;
    }

    /**
     * 每个模块需要显示的栏数
     */
    private int getSize(FSBaseEntity.Block block) {
        // Rounds the item count down to a whole number of rows: with 4 items per row, 10 items
        // give 8, while 3 items give 3 because a single row or less keeps its count; null, empty
        // or a per-row count of 0 give 0.
        int size = 0;
        if (block != null) {
            int itemRequest;
            if (TextUtils.equals(block.getTemplate(), TEMPLATE_POSTER)) {
                itemRequest = POSTER_NUM;
            } else {
                itemRequest = STILL_NUM;
            }

            List<FSBaseEntity.Content> contents = block.getContents();
            if (contents != null && !contents.isEmpty()) {
                if (itemRequest != 0) {
                    int count = contents.size();
                    size = count - (count % itemRequest);
                    if (itemRequest >= count) {//不超过一个模板高度，直接用数量
                        size = count;
                    }
                }
            }
        }
        return size;
    }

    /**
     * 焦点图封装  Current
     */
    private FSRefreshAdapterCallBack.Current<FSBaseEntity.Content> getCurrent(FSAdEntity.AD ad, int location) {
        // Wraps a converted ad with its target carousel index for addCurrentAll.
        FSRefreshAdapterCallBack.Current<FSBaseEntity.Content> current = new FSRefreshAdapterCallBack.Current<FSBaseEntity.Content>();
        current.position = location;
        current.t = ad2Content(ad);
        return current;
    }


    private boolean reportExposesAdForContent(FSBaseEntity.Content t) {
        // Any content with a non-null tag counts as an ad and returns true even if the report
        // fails; a failed cast or a missing monitor is only logged.
        boolean isShowToast = false;
        if (t.getTag() != null) {
            try {
                FSAdEntity.AD ad = (FSAdEntity.AD) t.getTag();
                FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), 0);
            } catch (Exception e) {
                FSLogcat.e(TAG, "reportExposesAdForContent", e);
            }
            isShowToast = true;
        }
        return isShowToast;
    }

	/**
	 * 点击广告,如果是广告的话
	 */
    private boolean reportClickAdForContent(FSBaseEntity.Content content, View view) {
        // Returns true whenever a tag is set, even if opening or reporting threw, so callers do
        // not also open the item as media; the click is reported only after the open call
        // succeeds.
        boolean isShowToast = false;
        if (content.getTag() != null) {
            try {
                FSAdEntity.AD ad = (FSAdEntity.AD) content.getTag();
                FSOpen.OpenAd.getInstance().open(getActivity(), ad, view);
                FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
            } catch (Exception e) {
                FSLogcat.e(TAG, "reportClickAdForContent", e);
            }
            isShowToast = true;
        }
        return isShowToast;
    }

    /**
     * 焦点图中的动画位置换算
     *
     * @param maxLocation 最大的Location值
     */
    private int getFocusLocation(FSAdEntity.AD ad, int maxLocation) {
        // Turns the ad's 1-based location into a 0-based index clamped to [0, maxLocation]:
        // location 0 gives 0, and location 7 with a limit of 4 gives 4.
        int location = ad.getLocation() - 1;
        if (location < 0) {
            location = 0;
        }
        if (location > maxLocation) {
            location = maxLocation;
        }
        return location;
    }

    private FSBaseEntity.Content ad2Content(FSAdEntity.AD ad) {
        // The ad's material fills every image field, so the item has an image whichever layout
        // shows it; the ad's open type becomes the template and the ad itself becomes the tag that
        // marks it as an ad.
        FSBaseEntity.Content content = new FSBaseEntity.Content();
        content.setName(ad.getTitle());
        content.setBanner(ad.getMaterial());
        content.setFocus(ad.getMaterial());
        content.setStill(ad.getMaterial());
        content.setPoster(ad.getMaterial());
        content.setTemplate(ad.getOpen_type());
        content.setUrl(ad.getLink());
        content.setAword(ad.getDesc());
        content.setUpdate("");
        content.setTag(ad);
        return content;
    }

	@Override
	public void onDestroy() {
		// Nulling the carousel, adapter and list afterwards turns the null-checked scroll calls
		// into no-ops if they run after destruction.
		if (mAdFloating != null) {
			mAdFloating.destroy();
		}
		if (mFocusCycleView != null) {
			mFocusCycleView.onDestroy();
			mFocusCycleView = null;
		}
		if (mAdapter != null) {
			mAdapter.onDestroy();
			mAdapter = null;
		}
		if (mPtoRListView != null) {
			mPtoRListView.removeAllViews();
			mPtoRListView = null;
		}
		super.onDestroy();
	}
}
