/*
 * Shows a live channel's programme guide as one tab per week entry, each tab holding a day-list
 * page. After the activity is created, the views are bound and the "mTv" argument is read.
 * refreshData then hides the indicator and pager behind the no-data scroll view and requests the
 * date list through FSDas. A successful reply swaps the no-data view for the tabs and builds a
 * pager adapter whose pages get the media id, channel and week in their arguments. A failed reply
 * keeps the tabs hidden and shows an error view.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.TabPageIndicator;

import java.util.List;

/**
 * 直播媒体详情列表页
 */
public class LiveInfoWeekFragment extends LiveInfoBaseFragment
{
    /** 日志标识 */
    private final String TAG = "LiveInfoWeekFragment";

    /**
     * Root layout of the fragment; setViewDimens gives it horizontal padding.
     */
    private LinearLayout mRootView;

    /** 周期指示器 */
    private TabPageIndicator mIndicator;

    /** Pager */
    private ViewPager mViewPager;

    /** 周期列表数据实体 */
    private FSLiveEpgDateEntity mDateTitlesEntity;

    /** 适配器 */
    private TabFragmentPagerAdapter mAdapter;

    /** 滚动视图 */
    private ScrollView mSV;

    /** 电视台 */
    private String mTv;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_live_info_week, container, false );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        initView( getView() );
        initData();
        setViewListener();
        setViewData();
    }

    @Override
    protected void initView( View view )
    {
        super.initView( view );
        mRootView = (LinearLayout) view.findViewById( R.id.live_info_week_root );
        mIndicator = (TabPageIndicator) view.findViewById( R.id.indicator );
        mViewPager = (ViewPager) view.findViewById( R.id.pager );
        mSV = (ScrollView) view.findViewById( R.id.no_data_scrollView );
        // Keeps one page on each side of the current one alive, so the neighbouring day lists are
        // built before a swipe reaches them.
        mViewPager.setOffscreenPageLimit( 1 );
        setViewDimens();
    }

    private void setViewDimens()
    {
        int spacing = (int) FSChannelDimens.mSpacing;
        // Side padding equal to FSChannelDimens.mSpacing is applied only when IS_ADJUST is set;
        // otherwise the layout's own padding stays.
        if ( FSChannelDimens.IS_ADJUST )
        {
            mRootView.setPadding( spacing, 0, spacing, 0 );
        }
    }

    @Override
    protected void initData()
    {
        super.initData();
        Bundle bundle = getArguments();
        if ( bundle != null )
        {
            // Only the channel comes from the arguments; the id passed on is whatever mId already
            // holds.
            mTv = bundle.getString( "mTv" );
        }
        refreshData( mId, mTv );
    }

    /**
     * Can be called from outside to switch to another media id and channel; both are stored before
     * the request, so the next adapter built in analyzeData passes them to its pages.
     */
    public void refreshData( String id, String tv )
    {
        FSLogcat.d( TAG, "refreshData==>" );
        mId = id;
        mTv = tv;
        // 刷新数据前先进行页面的隐藏
        setDataViewVisible( false );
        // While loading, the no-data scroll view stands in place of the tabs; onFSHandlerSuccess
        // hides it again.
        mSV.setVisibility( View.VISIBLE );
        // 请求数据
        firstPageRequset();
        getData();
    }

    @Override
    protected void setViewData()
    {
        super.setViewData();
    }

    @Override
    public void setViewListener()
    {
        super.setViewListener();
        mViewPager.setOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected( int position )
            {
                // Logging runs only once week data has been loaded, because position is used as an
                // index into that list.
                if ( null != mDateTitlesEntity && null != mDateTitlesEntity.getWeeks()
                        && false == mDateTitlesEntity.getWeeks().isEmpty() )
                {
                    FSLogger.getInstance().logi( FSLogger.LT.ACTION,
                            "直播媒体页->周期列表->" + mDateTitlesEntity.getWeeks().get( position ).getCode() );
                }
            }

        } );
    }

    @Override
    protected void getRetryData()
    {
        FSLogger.getInstance().logi( FSLogger.LT.ACTION, "直播媒体页->周期列表->重试" );
        getData();
    }

    @Override
    protected void getData()
    {
        try
        {
            // The reply arrives on mLiveDasHandler, which leads to onFSHandlerSuccess or
            // onFSHandlerFailed.
            FSDas.getInstance().get( FSDasReq.PL_LIVE_EPG_DATE, new FSHttpParams(), mLiveDasHandler );
        } catch ( FSDasException e )
        {
            // If the request cannot even be issued, the same hidden-tabs state and error view 1
            // used for non-100 failures are shown.
            FSLogcat.e( TAG, "getData", e );
            setDataViewVisible( false );
            mSV.setVisibility( View.VISIBLE );
            showErrorView( 1 );
        }
    }

    private void setDataViewVisible( boolean flag )
    {
        showView( mIndicator, flag );
        showView( mViewPager, flag );
    }

    @Override
    protected void onFSHandlerSuccess( FSHandler.SResp resp )
    {
        try
        {
            // 数据成功后需要进行页面的显示
            mSV.setVisibility( View.GONE );
            removeNoDataView();
            setDataViewVisible( true );
            analyzeData( resp );
        } catch ( Exception e )
        {
            FSLogcat.e( TAG, "onSuccess:ErrMsg==e==>", e );
        }
    }

    private void analyzeData( FSHandler.SResp resp )
    {
        // Kept in mDateTitlesEntity so the page-change listener can log the code of the week that
        // was chosen.
        mDateTitlesEntity = (FSLiveEpgDateEntity) resp.getEntity();
        // An empty week list builds no new adapter, so the previous tabs, if any, remain bound.
        if ( null != mDateTitlesEntity && mDateTitlesEntity.getWeeks().size() > 0 )
        {
            FSLogcat.d( TAG, "analyzeData" + mId );
            // A new adapter is built on every successful response and bound through the fragment's
            // child FragmentManager.
            mAdapter = new TabFragmentPagerAdapter( getChildFragmentManager(), mDateTitlesEntity.getWeeks(), mId, mTv );
            mViewPager.setAdapter( mAdapter );
            mIndicator.setViewPager( mViewPager );
            // Example: week codes [A, B, C] with selected code B gives index 1, so the second tab
            // opens first.
            mIndicator.setCurrentItem( getSelected( mDateTitlesEntity ) );
        }
    }

    /**
     * Linear search for the week whose code equals the entity's selected code; returns 0 when none
     * matches, so the first tab is the fallback.
     */
    private int getSelected( FSLiveEpgDateEntity dateTitlesEntity )
    {
        for ( int i = 0, len = dateTitlesEntity.getWeeks().size(); i < len; i ++ )
        {
            FSLiveEpgDateEntity.Week week = dateTitlesEntity.getWeeks().get( i );
            if ( week.getCode().equals( dateTitlesEntity.getSelected() ) )
            {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onFSHandlerFailed( FSHandler.EResp resp )
    {
        try
        {
            FSLogcat.e( TAG, "onFailed====>" );
            setDataViewVisible( false );
            mSV.setVisibility( View.VISIBLE );
            // Error code 100 picks error view 0; any other code picks error view 1.
            if ( resp.getErrCode() == 100 )
            {
                showErrorView( 0 );
            }
            else
            {
                showErrorView( 1 );
            }
        } catch ( Exception e )
        {
            FSLogcat.e( TAG, "onFailed====>", e );
        }
    }

    /**
     * One LiveInfoDayFragment per week. FragmentStatePagerAdapter may discard off-screen pages and
     * recreate them later, so each page gets everything it needs through its arguments.
     */
    public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter
    {
        /** 媒体id */
        private String mId;

        /** 电视台 */
        private String mTv;

        /** 周期 */
        private List<FSLiveEpgDateEntity.Week> mWeeks;

        public TabFragmentPagerAdapter( FragmentManager fm, List<FSLiveEpgDateEntity.Week> days, String id, String tv )
        {
            super( fm );
            this.mWeeks = days;
            this.mId = id;
            this.mTv = tv;
        }

        @Override
        public Fragment getItem( int position )
        {
            FSLogcat.d( TAG, "getItem==" + position );
            // A new fragment is made on each call; the adapter calls getItem only for a position
            // that has no page already held for it.
            LiveInfoDayFragment fragment = new LiveInfoDayFragment();
            setBundle( fragment, mWeeks.get( position ), mId, mTv );
            return fragment;
        }

        private void setBundle( LiveInfoDayFragment fragment, FSLiveEpgDateEntity.Week week, String id, String tv )
        {
            Bundle bundle = new Bundle();
            // The keys "mId", "week" and "mTv" are what the day page receives; the week is stored
            // as a Serializable.
            bundle.putString( "mId", id );
            bundle.putSerializable( "week", week );
            bundle.putString( "mTv", tv );
            fragment.setArguments( bundle );
        }

        @Override
        public CharSequence getPageTitle( int position )
        {
            // Tab labels for the indicator come from each week's name, in list order.
            return mWeeks.get( position ).getName();
        }

        @Override
        public int getCount()
        {
            return mWeeks.size();
        }
    }
}
