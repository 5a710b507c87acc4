/*
 * Builds the home page: a focus-image carousel on top and a stack of content blocks below it, all
 * inside a pull-to-refresh scroll view. initData hides both areas and calls updateView, which asks
 * FSDas for the home data; the pull-down refresh and the retry path also call updateView. A
 * successful reply fills the carousel and rebuilds the blocks, and 300 ms later mHandler removes
 * the no-data view and shows them. mIsHaseCatchData records whether a cached reply has arrived,
 * and together with isFirstRequset it decides between a full error page and sayNoData when a
 * request fails. Carousel auto-scroll is started and stopped from onResume, onPause and
 * setUserVisibleHint, with mIsAutoScroll guarding against repeated starts or stops.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MainHomeFocusAdapter;
import com.obrilor.video.pad.adapter.MainHomeSectionAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSLeftCycleView;
import com.obrilor.video.pad.widget.SectionView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;

/**
 * 首页面
 */
public class MainFragment extends ChannelTemplateBaseFragment
        implements AdapterView.OnItemClickListener, FSLeftCycleView.OnCycleItemSelectedListener<FSBaseEntity.Content>
{
    /** TAG */
    private static final String TAG = "MainFragment";

    /** 海报模版 */
    public static final String TEMPLATE_POSTER = "poster";

    /** 焦点图对象 */
    private FSLeftCycleView<FSBaseEntity.Content> mFocusCycleView;

    /**
     * Pull-to-refresh container; pulling it calls updateView, and every reply or failure ends the
     * refresh through onRefreshComplete.
     */
    private PullToRefreshScrollView mScrollView;

    /**
     * Holds one inflated view per non-empty block; it is emptied before each rebuild and on
     * destroy.
     */
    private LinearLayout mBlockHome;

    /**
     * Set once a reply of type CACHE has been handled; after that, a failed first-load request no
     * longer replaces the content with the error page.
     */
    private boolean mIsHaseCatchData = false;

    /** 自动轮播 */
    private boolean mIsAutoScroll = false;

    /** 日志前缀 */
    private final String MAIN_TAG = "首页";

    /**
     * Shows the carousel and blocks when the delayed message arrives; the message code is not
     * examined, so any message has this effect.
     */
    @SuppressLint( "HandlerLeak" )
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage( Message msg )
        {
            super.handleMessage( msg );
            removeNoDataView();
            setMediaDataViewVisible(true);
        }
    };

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragment_main, container, false );
        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        initView( getView() );
        initData();
        setViewListener( PRESTRAIN_THRESHOLD_NORMAL );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopFocusAutoScroll();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startFocusAutoScroll();
    }

    @Override
    protected void initView( View view )
    {
        super.initView( view );
        mFocusCycleView = (FSLeftCycleView) view.findViewById( R.id.home_focus );
        mScrollView = (PullToRefreshScrollView) view.findViewById( R.id.main_pullscrollview );
        mBlockHome = (LinearLayout) view.findViewById( R.id.home_block_group );

        // The empty, error and loading views are stretched to full screen height so they fill the
        // page while the content is hidden; the carousel gets a fixed height from FSChannelDimens.
        mFSNoDataView.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT;
        mFSErrorView.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT;
        mProgressBar.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT;
        mFocusCycleView.getLayoutParams().height = FSChannelDimens.FOCUS_VIEW_HEIGHT;
    }

    @Override
    protected void initData()
    {
        // Marks this load as the first one before anything is requested, which decides how a
        // failure is shown.
        this.isFirstRequset = true;
        this.setMediaDataViewVisible( false );
        firstPageRequset();
        updateView();
    }

    /**
     * 设置网络首页视图
     * 
     * @param flag
     */
    private void setMediaDataViewVisible( boolean flag )
    {
        // Does nothing before initView has run, since mScrollView is still null then; only the
        // carousel and block group are toggled, never the scroll view itself.
        if ( null != mScrollView )
        {
            if ( flag )
            {
                setViewShow( mFocusCycleView );
                setViewShow( mBlockHome );
            }
            else
            {
                setViewHide( mFocusCycleView );
                setViewHide( mBlockHome );
            }
        }
    }

    public void updateView()
    {
        try
        {
            // The reply goes to mChannelDasHandler, which leads to onFSHandlerSuccess or
            // onFSHandlerFailed; a reply marked CACHE is handled like any other apart from setting
            // mIsHaseCatchData.
            FSDas.getInstance().get( FSDasReq.PO_HOME, FSHttpParams.newParams(), mChannelDasHandler );
        } catch ( FSDasException e )
        {
            e.printStackTrace();
            onRefreshComplete( mScrollView );
            // When the request cannot be issued, the error page appears only on a first load with
            // nothing cached; otherwise the content on screen stays and sayNoData is called.
            if ( isFirstRequset && !mIsHaseCatchData )
            {
                setMediaDataViewVisible( false );
                showErrorView( 1 );
            }
            else
            {
                sayNoData();
            }
        }
    }

    @Override
    protected void onFSHandlerSuccess( FSHandler.SResp resp )
    {
        try
        {
            onRefreshComplete( mScrollView );
            // Showing the content is deferred by 300 ms, and refreshHomePageData runs right after
            // this call, so the new data is already applied when the views become visible.
            mHandler.sendEmptyMessageDelayed( 1, 300 );
            if ( resp.getType() == FSHandler.SResp.Type.CACHE )
            {
                FSLogcat.d( TAG, "isCatch=======>" );
                mIsHaseCatchData = true;
            }
            refreshHomePageData( (FSHomePageEntity) resp.getEntity() );
        } catch ( Exception e )
        {
            FSLogcat.e( TAG, "onSuccess:ErrMsg==e==>" + e.getMessage() );
        }
    }

    @Override
    protected void onFSHandlerFailed( FSHandler.EResp resp )
    {
        try
        {
            FSLogcat.e( TAG, "onFailed:ErrMsg====>" + resp.getErrMsg() );
            onRefreshComplete( mScrollView );
            // Same rule as in updateView: the error page appears only on a first load without
            // cached data.
            if ( isFirstRequset && !mIsHaseCatchData )
            {
                // 显示错误页
                setMediaDataViewVisible( false );
                // Error code 100 selects error view 0; any other code selects view 1.
                if ( resp.getErrCode() == 100 )
                {
                    showErrorView( 0 );
                }
                else
                {
                    showErrorView( 1 );
                }
            }
            else
            {
                // When content is already on screen, code 100 is silent and every other code calls
                // sayNoData.
                if ( resp.getErrCode() != 100 )
                {
                    sayNoData();
                }
            }
        } catch ( Exception e )
        {
            FSLogcat.e( TAG, "onFailed===>", e );
        }
    }

    @Override
    public void setViewListener( int preThreshold )
    {
        mFocusCycleView.setOnItemClickListener( this );
        mFocusCycleView.setOnItemSelectedListener( this );
        mScrollView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh( PullToRefreshBase<ScrollView> refreshView )
            {
                FSLogger.getInstance().logi( FSLogger.LT.ACTION, "首页->下拉刷新" );
                updateView();
            }
        } );
    }

    private void refreshHomePageData( FSHomePageEntity data )
    {
        try
        {
            // The carousel is filled before the blocks; an exception from either is logged, and
            // whatever remains of the refresh is skipped.
            refreshFocus( data.getFocus() );
            refreshBlocks( data.getBlocks() );
        } catch ( Exception e )
        {
            FSLogcat.e( TAG, "refreshHomePageData:error", e );
        }
    }

    private void refreshFocus( List<FSBaseEntity.Content> focus )
    {
        mFocusCycleView.init( focus, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content>() {
            @Override
            public View getView( View convertView, FSBaseEntity.Content content )
            {
                return MainHomeFocusAdapter.getInstance( getActivity(), mFocusCycleView )
                        .getView( convertView, content, "focuse" );
            }
        }, true );
    }

    private void refreshBlocks( List<FSBaseEntity.Block> blocks )
    {
        // Old block views are removed first, so a refresh replaces the blocks instead of appending
        // to them.
        if ( mBlockHome.getChildCount() > 0 )
        {
            mBlockHome.removeAllViews();
        }
        LayoutInflater inflater = LayoutInflater.from( getActivity() );
        for ( FSBaseEntity.Block block : blocks )
        {
            refreshBlock( inflater, block );
        }
    }

    private void refreshBlock( LayoutInflater inflater, FSBaseEntity.Block block )
    {
        // Blocks that are null or have no contents add no view at all.
        if ( null != block )
        {
            List<FSBaseEntity.Content> contents = block.getContents();
            if ( null != contents && !contents.isEmpty() )
            {
                View view = inflater.inflate( R.layout.view_home_blocks, null, false );
                mBlockHome.addView( view );

                SectionView<FSBaseEntity.Content> sectionView = (SectionView) view.findViewById( R.id.section_view );
                final String template = block.getTemplate();
                FSBaseEntity.Channel channel = block.getChannel();
                sectionView.setTitleText( block.getName() );
                boolean hasmore = false;
                // The "more" header link is shown only when the block's channel has a template
                // that is non-empty and is not the NONE template's name.
                if ( !TextUtils.isEmpty( channel.getTemplate() ) && !TextUtils.equals( channel.getTemplate(),
                        FSOpen.OpenChannel.Template.NONE.name ) )
                {
                    hasmore = true;
                }
                sectionView.setMoreVisibility( hasmore ? View.VISIBLE : View.GONE );
                // 设置列数
                int numColuMns = TextUtils.equals( template, TEMPLATE_POSTER ) ? POSTER_NUM : STILL_NUM;
                sectionView.setNumColumns( numColuMns );
                // Trimmed so the last grid row is full; see cutList.
                List<FSBaseEntity.Content> resultList = cutList( contents, numColuMns );
                sectionView.init( resultList, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content>() {
                    @Override
                    public View getView( View convertView, FSBaseEntity.Content content )
                    {
                        // The block's template is passed to the shared item adapter, so each
                        // block's items are drawn in that block's style.
                        return MainHomeSectionAdapter.getInstance( getActivity(), 0 ).getView( convertView, content,
                                template );
                    }
                } );
                setSectionViewListener( sectionView, block );
            }
        }
    }

    /**
     * Drops trailing items so the count is a whole number of rows, but only when there are more
     * items than columns. For example, 7 items in 3 columns give the first 6, 2 items in 3 columns
     * keep both, and 6 items keep all 6. Null or empty input, or 0 columns, returns null. A
     * trimmed result is a subList view backed by the input list.
     */
    private List<FSBaseEntity.Content> cutList( List<FSBaseEntity.Content> contents, int numColuMns )
    {
        List<FSBaseEntity.Content> resultList = null;
        if ( null != contents && !contents.isEmpty() && numColuMns != 0 )
        {
            final int size = contents.size();
            int cutSize = size % numColuMns;
            int subSize = size - cutSize;
            if ( numColuMns < size && cutSize != 0 )
                resultList = contents.subList( 0, subSize );
            else
                resultList = contents;
            if ( null != resultList )
                contents = resultList;
        }
        else
        {
            contents = resultList;
        }
        return contents;
    }

    /**
     * 设置SectionView 的监听器
     * 
     * @param sectionView
     * @param block
     */
    private void setSectionViewListener( SectionView<FSBaseEntity.Content> sectionView, final FSBaseEntity.Block block )
    {
        // Of the header clicks, only MORE does anything: it logs the channel and, when a main
        // activity is attached, asks it to open that channel.
        sectionView.setOnClickListener( new SectionView.OnHeadClickListener() {
            @Override
            public void onClick( SectionView.HeadItem item )
            {
                switch ( item )
                {
                    case MORE:
                        FSLogger.getInstance().logi( FSLogger.LT.ACTION, MAIN_TAG + "->" + block.getChannel().getName() + "->更多" );
                        if ( null != mMainActivity )
                            mMainActivity.startChannelOnClickMainMore( block.getChannel() );
                        break;
                    default:
                        break;
                }
            }
        } );
        sectionView.setOnItemClickListener( new SectionView.OnBlockItemClickListener<FSBaseEntity.Content>() {
            @Override
            public void onItemClick( FSBaseEntity.Content content )
            {
                try
                {
                    // The log line joins the page prefix, block name, item name and mid.
                    FSLogger.getInstance().logi( FSLogger.LT.ACTION,
                            MAIN_TAG + "->" + block.getName() + "->" + content.getName() + "|" + content.getMid() );
                    // Block items open the same way as carousel items, from the item's template,
                    // mid, url and name.
                    FSOpen.OpenMediaInfo.getIntance().open( getActivity(), content.getTemplate(), content.getMid(),
                            content.getUrl(), content.getName(), null, null );
                } catch ( Exception e )
                {
                    FSLogcat.e( TAG, "onItemClick", e );
                }
            }
        } );
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        // The clicked item is read back from the carousel's adapter at the clicked position.
        FSBaseEntity.Content content = (FSBaseEntity.Content) parent.getAdapter().getItem( position );
        try
        {
            FSLogger.getInstance().logi( FSLogger.LT.ACTION, MAIN_TAG + "->焦点图->" + content.getName() + "|" + content.getMid() );
            FSOpen.OpenMediaInfo.getIntance().open( getActivity(), content.getTemplate(), content.getMid(),
                    content.getUrl(), content.getName(), null, null );
        } catch ( Exception e )
        {
            FSLogcat.e( TAG, "FSLeftCycleView ：onItemClick", e );
        }
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );
        // Auto-scroll follows visibility set through setUserVisibleHint as well as onResume and
        // onPause.
        if ( isVisibleToUser )
        {
            startFocusAutoScroll();
        }
        else
        {
            stopFocusAutoScroll(); // 自动轮播
        }
    }

    private void startFocusAutoScroll()
    {
        // mIsAutoScroll lets a start run only when the carousel is stopped, and a stop only when
        // it is running, so the overlapping lifecycle and visibility callbacks never start or stop
        // it twice.
        if ( null != mFocusCycleView && false == mIsAutoScroll )
        {
            mFocusCycleView.startAutoScroll();
            mIsAutoScroll = true;
        }
    }

    private void stopFocusAutoScroll()
    {
        if ( null != mFocusCycleView && true == mIsAutoScroll )
        {
            mFocusCycleView.stopAutoScroll();
            mIsAutoScroll = false;
        }
    }

    @Override
    protected void getRetryData()
    {
        updateView();
    }

    /**
     * Does nothing here; home data are loaded only through updateView.
     */
    @Override
    protected void getMediaData()
    {}

    /**
     * Called by the carousel for its selected item; fills the three given text views from the
     * item's name, update and aword values.
     */
    @Override
    public void onItemSelected( TextView title, TextView updata, TextView aword, FSBaseEntity.Content t )
    {
        try
        {
            String titleS = t.getName();
            String updataS = t.getUpdate();
            String awordS = t.getAword();
            setFocusTextViewData( titleS, title );
            setFocusTextViewData( updataS, updata );
            setFocusTextViewData( awordS, aword );
        } catch ( Exception e )
        {
            FSLogcat.e( TAG, "onItemSelected", e );
        }
    }

    private void setFocusTextViewData( String content, TextView textView )
    {
        // Null or empty text hides the view instead of leaving a blank line.
        if ( TextUtils.isEmpty( content ) )
        {
            textView.setVisibility( View.GONE );
        }
        else
        {
            textView.setVisibility( View.VISIBLE );
            textView.setText( content );
        }
    }

    @Override
    public void onDestroy()
    {
        // The views and carousel are released and their fields cleared before the base class is
        // destroyed; the carousel also gets its own onDestroy call.
        if ( null != mBlockHome )
        {
            mBlockHome.removeAllViews();
            mBlockHome = null;
        }
        if ( null != mFocusCycleView )
        {
            mFocusCycleView.onDestroy();
            mFocusCycleView = null;
        }
        if ( null != mScrollView )
        {
            mScrollView.removeAllViews();
            mScrollView = null;
        }
        if ( null != mHandler )
        {
            mHandler = null;
        }
        super.onDestroy();
    }
}
