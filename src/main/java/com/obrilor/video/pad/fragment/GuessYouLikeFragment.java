/*
 * Fetches a page of recommended content from the data service and shows it as a fixed-size grid,
 * with an optional header button that fetches the next page. onCreate reads layout and request
 * settings from the arguments, onCreateView builds the views and chooses the header, and
 * onActivityCreated sends the first request. startRequest puts the UI into a loading state and
 * sends the request to mChannelDasHandler. That handler clears the isRequesting guard, updates the
 * views, and routes the entity to the V7 or V5 handler. Those handlers trim the list to rows times
 * columns before passing it to the section view. The page counter then advances and wraps back to
 * 1 at MAX_PAGE.
 */
package com.obrilor.video.pad.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter.OnItemLoadingView;
import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.fwidget.widget.FSErrorView.OnRetryClick;
import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.das.FSHandler.EResp;
import com.obrilor.video.das.FSHandler.SResp;
import com.obrilor.video.entity.FSBaseEntity.Block;
import com.obrilor.video.entity.FSBaseEntity.Content;
import com.obrilor.video.entity.FSPersonalEntity;
import com.obrilor.video.entity.FSPersonalLikeEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MainHomeSectionAdapter;
import com.obrilor.video.pad.ui.FSUiBase.UIFragment;
import com.obrilor.video.pad.utils.FSOpen;

import java.util.List;

public class GuessYouLikeFragment extends UIFragment implements OnItemClickListener, OnItemLoadingView<Content>, OnClickListener
{

    /**
     * Chooses which header layout initView inflates into the stub; it is read from ARG_VIEW_TYPE
     * by ordinal.
     */
    public enum VIEW_TYPE
    {
        FULL_SIZE, TITLE_ALIGN_LEFT
    }

    /**
     * Chooses the endpoint and parameters: V7 uses PO_PERSONAL_V7 with a size parameter, V5 uses
     * PO_PERSONAL with a channel parameter; it is read by ordinal from ARG_REQUEST_TYPE.
     */
    public enum REQUEST_TYPE
    {
        V7, V5
    }

    /**
     * For the int keys below, getInt returns 0 when a key is absent, so initData treats a passed 0
     * the same as a missing value.
     */
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_VIEW_TYPE = "ARG_VIEW_TYPE";
    public static final String ARG_REQUEST_TYPE = "REQUEST_DATA";
    public static final String ARG_ITEM_TEMPLATE = "ITEM_TEMPLATE";
    public static final String ARG_COLUMN_NUMS = "COLUMN_NUMS";
    public static final String ARG_ROW_NUMS = "ROW_NUMS";
    public static final String ARG_PADDINGLR = "ARG_PADDINGLR";
    public static final String ARG_ITEM_SIZE_TATIO = "ARG_ITEM_SIZE_TATIO";
    public static final String ARG_H_SPACING = "H_SPACING";
    public static final String ARG_V_SPACING = "V_SPACING";
    public static final String ARG_CHANNLE_ID = "CHANNLE_ID";

    /**
     * makeHttpParams resets mCurrentRequestPage to 1 once the counter reaches this value.
     */
    protected static final int MAX_PAGE = 500;

    private String mTitle = "";
    private VIEW_TYPE mCurrentViewType = VIEW_TYPE.FULL_SIZE;
    private REQUEST_TYPE mCurrentRequestType = REQUEST_TYPE.V7;
    private String mCurrentItemTemplate = "still";
    private int mItemColumnNums = 3, mRequestItemNums = 15;
    /**
     * A value of 0 or less turns off icon resizing in getView.
     */
    private float mItemSizeRatio = 0.f;
    /**
     * mItemTotalNums is the number of cells that fit; received lists are cut down to it.
     */
    private int mItemRowNums = 3, mItemTotalNums = 9;
    /**
     * -1 keeps the section view's own spacing.
     */
    private int mHSpacing = -1, mVSpacing = -1;
    private int mPaddingLR = -1;

    // for v5 use
    private String mChannelID = "1";

    private FSSectionView<Content> mSectionView;
    private List<Content> mContents;
    private ImageButton mChangeContentButton;

    protected FSErrorView mErrorView;
    protected ProgressBar mProgressBar;
    protected FrameLayout mNoDataView;

    /**
     * Sent as the page parameter; it is incremented after every successful response, so each
     * refresh or retry asks for a later page.
     */
    protected int mCurrentRequestPage = 1;
    private boolean mEnableCache = true;
    /**
     * Blocks overlapping requests; it is set in sendGetDataRequest and cleared by either handler
     * callback or when the get call throws.
     */
    private boolean isRequesting = false;
    /**
     * The icon size is computed once from the first scaled cell and then reused for every later
     * cell.
     */
    private int mResizeWidth = 0, mResizeHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so initView can rely on the column count, spacing and view
        // type.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_personal_guessyoulike, container, false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Sent here because onStartRequest touches the progress bar and error view, which exist
        // only after onCreateView.
        startRequest();
    }

    @SuppressWarnings("deprecation")
    private void initData()
    {
        if (getArguments() != null)
        {
            // A missing key gives ordinal 0 (FULL_SIZE), while an int beyond the enum's range
            // throws.
            mCurrentViewType = VIEW_TYPE.values()[getArguments().getInt(ARG_VIEW_TYPE)];
            // A missing key gives ordinal 0, which is V7.
            mCurrentRequestType = REQUEST_TYPE.values()[getArguments().getInt(ARG_REQUEST_TYPE)];
            mCurrentItemTemplate = getArguments().getString(ARG_ITEM_TEMPLATE) == null ? "still" : getArguments().getString(ARG_ITEM_TEMPLATE);
            mItemColumnNums = getArguments().getInt(ARG_COLUMN_NUMS) == 0 ? mItemColumnNums : getArguments().getInt(ARG_COLUMN_NUMS);
            mItemRowNums = getArguments().getInt(ARG_ROW_NUMS) == 0 ? mItemRowNums : getArguments().getInt(ARG_ROW_NUMS);
            mPaddingLR = getArguments().getInt(ARG_PADDINGLR) == 0 ? -1 : getArguments().getInt(ARG_PADDINGLR);
            // getFloat returns 0 when the key is absent, which leaves resizing off.
            mItemSizeRatio = getArguments().getFloat(ARG_ITEM_SIZE_TATIO);
            mHSpacing = getArguments().getInt(ARG_H_SPACING) == 0 ? -1 : getArguments().getInt(ARG_H_SPACING);
            mVSpacing = getArguments().getInt(ARG_V_SPACING) == 0 ? mVSpacing : getArguments().getInt(ARG_V_SPACING);

            if (mCurrentRequestType == REQUEST_TYPE.V5)
            {
                // The channel is read only for V5 requests; otherwise it stays "1".
                mChannelID = getArguments().getString(ARG_CHANNLE_ID) == null ? "1" : getArguments().getString(ARG_CHANNLE_ID);
            }

            // This can be null; initView checks it with TextUtils.isEmpty before use.
            mTitle = getArguments().getString(ARG_TITLE);
        }

        mItemTotalNums = mItemColumnNums * mItemRowNums;
        // Requests one and a half screens of items, clamped to 5..20: 3x3 shows 9 and requests 13,
        // 4x4 gives 24 and is capped to 20, 1x2 gives 3 and is raised to 5. The size is only sent
        // for V7 requests.
        mRequestItemNums = (int) (mItemColumnNums * mItemRowNums * 1.5);

        if (mRequestItemNums < 5)
        {
            mRequestItemNums = 5;
        }
        else if (mRequestItemNums > 20)
        {
            mRequestItemNums = 20;
        }
    }

    @SuppressWarnings("deprecation")
    private void initView(View view)
    {
        mErrorView = (FSErrorView) view.findViewById(R.id.no_data_errorview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.no_data_progressBar);
        mErrorView.setOnRetryClick(new OnRetryClick() {

            @Override
            public void retry(FSErrorView view)
            {
                startRequest();
            }
        });

        mSectionView = (FSSectionView<Content>) view.findViewById(R.id.personal_guessyoulike_sectionview);
        GridView gridView = mSectionView.getGridView();
        if (gridView != null)
        {
            // Clearing the grid's padding leaves the root padding below as the only side inset.
            gridView.setPadding(0, 0, 0, 0);
        }
        mSectionView.setBackgroundColor(Color.WHITE);
        if (mPaddingLR != -1)
        {
            final View viewRoot = view.findViewById(R.id.view_root);
            viewRoot.setPadding(mPaddingLR, 0, mPaddingLR, 0);
        }

        mSectionView.setHeaderVisible(View.GONE);
        mSectionView.setOnItemClickListener(this);
        mSectionView.setCompleteRow(true);

        if (mHSpacing != -1)
        {
            mSectionView.setHorizontalSpacing(mHSpacing);
        }
        if (mVSpacing != -1)
        {
            mSectionView.setVerticalSpacing(mVSpacing);
        }
        mSectionView.setNumColumns(mItemColumnNums);

        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.personal_guessyoulike_header);
        final View sectionScrollview = view.findViewById(R.id.section_scrollview);
        // Only FULL_SIZE wires up the change button; with TITLE_ALIGN_LEFT, mChangeContentButton
        // stays null and the animation code skips it. Both cases place the scroll view below
        // title_root.
        switch (mCurrentViewType)
        {
        case FULL_SIZE:
            viewStub.setLayoutResource(R.layout.fragment_personal_guessyoulike_fullsize_title);
            viewStub.inflate();
            mChangeContentButton = (ImageButton) view.findViewById(R.id.personal_guessyoulike_change);
            mChangeContentButton.setOnClickListener(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sectionScrollview.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.title_root);
            break;
        case TITLE_ALIGN_LEFT:
            viewStub.setLayoutResource(R.layout.fragment_personal_guessyoulike_smail_title);
            viewStub.inflate();
            layoutParams = (RelativeLayout.LayoutParams) sectionScrollview.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.title_root);
        default:
            break;
        }

        if (!TextUtils.isEmpty(mTitle))
        {
            // The lookup runs after the header is inflated; if the inflated layout has no such
            // view, the title is simply not set.
            final TextView textView = (TextView) view.findViewById(R.id.guessyoulike_title);
            if (textView != null)
            {
                textView.setText(mTitle);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // The position indexes mContents, the same trimmed list given to the section view. Any
            // exception, such as a click before data arrives, is caught and printed.
            final Content content = mContents.get(position);
            FSOpen.OpenMediaInfo.getIntance().open(getActivity(), content.getTemplate(), content.getMid(), content.getUrl(), content.getName(), null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the handler by the entity's class, not by mCurrentRequestType. Any other entity
     * type, or an exception, shows error code 1 and hides the grid, even though onRequestSuccess
     * has just made the grid visible.
     */
    protected void onFSHandlerSuccess(SResp sresp)
    {
        try
        {
            Object object = null;
            object = sresp.getEntity();
            if (FSPersonalLikeEntity.class.isInstance(object))
            {
                final FSPersonalLikeEntity likeEntity = (FSPersonalLikeEntity) object;
                handlePersonalV7Data(likeEntity);
            }
            else if (FSPersonalEntity.class.isInstance(object))
            {
                final FSPersonalEntity personalEntity = (FSPersonalEntity) object;
                handlePersonalV5Data(personalEntity);
            }
            else
            {
                mProgressBar.setVisibility(View.GONE);
                mErrorView.show(1);
                mSectionView.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            mErrorView.show(1);
            mSectionView.setVisibility(View.INVISIBLE);
        }
    }

    private void handlePersonalV5Data(FSPersonalEntity personalEntity)
    {
        try
        {
            // A missing or empty block list is shown as error code 1.
            if (personalEntity != null && personalEntity.getBlocks() != null && personalEntity.getBlocks().size() > 0)
            {
                // Picks the block for the requested channel, falling back to the first block.
                final int channelIndex = findCorrectChannelIndex(personalEntity, mChannelID);
                mContents = personalEntity.getBlocks().get(channelIndex).getContents();

                // 砍掉多余数据
                receiverDataCut(mContents);

                if (mSectionView != null)
                {
                    mSectionView.init(mContents, this);
                    mSectionView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                mProgressBar.setVisibility(View.GONE);
                mErrorView.show(1);
                mSectionView.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void handlePersonalV7Data(FSPersonalLikeEntity likeEntity)
    {
        try
        {
            if (likeEntity != null && likeEntity.getContents() != null && likeEntity.getContents().size() > 0)
            {
                mContents = likeEntity.getContents();

                // 砍掉多余数据
                receiverDataCut(mContents);

                if (mSectionView != null)
                {
                    mSectionView.init(mContents, this);
                    mSectionView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                mProgressBar.setVisibility(View.GONE);
                mErrorView.show(1);
                mSectionView.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first block whose channel id equals mChannelID and whose contents
     * are non-empty. If none match, the loop ends with i equal to the size, which is turned into
     * 0. Example: channels 2, 1 (empty), 1 (non-empty) give index 2. The -1 result only occurs for
     * an empty block list, which the caller rules out first.
     */
    private int findCorrectChannelIndex(FSPersonalEntity personalEntity, String channelID)
    {
        if (personalEntity.getBlocks() == null || personalEntity.getBlocks().size() == 0)
        {
            return -1;
        }

        int i = 0;
        for (Block block : personalEntity.getBlocks())
        {
            if (block.getChannel().getId().equals(mChannelID) && block.getContents().size() != 0)
            {
                break;
            }
            i++;
        }
        // 全部都是空的返回默认值
        if (i == personalEntity.getBlocks().size())
        {
            i = 0;
        }
        return i;
    }

    /**
     * The count to drop is the excess over mItemTotalNums: a size of 13 with 9 cells drops 4,
     * while a size of 6 gives 6 - 6 = 0 and drops nothing.
     */
    private void receiverDataCut(List<?> dataList)
    {
        deleteUnnecessaryDataFromBehind(dataList.size() - Math.min(dataList.size(), mItemTotalNums), mContents);
    }

    /**
     * 从集合后面删除不需要的数据条目保持UI整洁
     */
    private void deleteUnnecessaryDataFromBehind(int needDeleteSize, List<?> dataList)
    {
        // Nothing is removed for a zero or negative count, or when the count exceeds the list
        // size.
        if (dataList == null || dataList.size() < needDeleteSize || needDeleteSize <= 0)
        {
            return;
        }
        final int oldSize = dataList.size();
        // Removes from the end, oldSize - 1 down to oldSize - needDeleteSize; for 13 and 4 that is
        // indices 12, 11, 10 and 9. The received list is changed in place, and the items kept keep
        // their positions.
        for (int i = dataList.size(); i > oldSize - needDeleteSize; i--)
        {
            mContents.remove(i - 1);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the header's change button starts a new request, which asks for the next page.
        switch (view.getId())
        {
        case R.id.personal_guessyoulike_change:
            startRequest();
            break;

        default:
            break;
        }
    }

    /**
     * Builds the cell with the shared MainHomeSectionAdapter for the configured template, then
     * hides the still_space_line divider. For still and poster cells it also zeroes the padding
     * and centers the cell horizontally.
     */
    @Override
    public View getView(View contentView, Content content)
    {
        try
        {
            contentView = MainHomeSectionAdapter.getInstance(getActivity().getApplicationContext(), 0).getView(contentView, content, mCurrentItemTemplate);
            final View stillSecondLine = contentView.findViewById(R.id.still_space_line);
            stillSecondLine.setVisibility(View.INVISIBLE);

            ViewGroup itemView = null;
            View icon = null;
            // Other templates leave itemView null and skip the adjustments below.
            if ("still".equals(mCurrentItemTemplate))
            {
                itemView = (ViewGroup) contentView.findViewById(R.id.still);
                icon = contentView.findViewById(R.id.still_icon);
            }
            else if ("poster".equals(mCurrentItemTemplate))
            {
                itemView = (ViewGroup) contentView.findViewById(R.id.poster);
                icon = contentView.findViewById(R.id.poster_icon);
            }
            if (itemView != null)
            {
                itemView.setPadding(0, 0, 0, 0);
                ((LinearLayout.LayoutParams) itemView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                // Scales the icon's layout size, rounded to the nearest pixel. For example,
                // 200x112 with a ratio of 1.2 gives 240 and 134 (134.4 + 0.5 truncates to 134).
                if (mItemSizeRatio > 0.f)
                {
                    final ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                    if (mResizeWidth == 0)
                    {
                        layoutParams.width = (int) (layoutParams.width * mItemSizeRatio + 0.5);
                        layoutParams.height = (int) (layoutParams.height * mItemSizeRatio + 0.5);
                        // cache the size
                        mResizeWidth = layoutParams.width;
                        mResizeHeight = layoutParams.height;
                    }
                    else if (layoutParams.width != mResizeWidth)
                    {
                        layoutParams.width = mResizeWidth;
                        layoutParams.height = mResizeHeight;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return contentView;
    }

    /**
     * The loading state is shown even when a request is already in flight and sendGetDataRequest
     * returns early.
     */
    private void startRequest()
    {
        onStartRequest();
        sendGetDataRequest();
    }

    protected void sendGetDataRequest()
    {
        // just send the request one time when called the same time
        if (isRequesting)
        {
            return;
        }
        isRequesting = true;
        final FSDasReq dasReq = makeDasRequest();
        final FSHttpParams httpParams = makeHttpParams();

        try
        {
            // Results arrive at mChannelDasHandler. If get throws right away, the guard is cleared
            // and the failure state is shown.
            FSDas.getInstance().get(dasReq, httpParams, mChannelDasHandler, mEnableCache);
        }
        catch (FSDasException e)
        {
            e.printStackTrace();
            isRequesting = false;
            onRequestFaile();
        }
    }

    public FSDasReq makeDasRequest()
    {
        FSDasReq dasReq = null;

        switch (mCurrentRequestType)
        {
        case V5:
            dasReq = FSDasReq.PO_PERSONAL;
            break;
        case V7:
            dasReq = FSDasReq.PO_PERSONAL_V7;
            break;
        default:
            dasReq = FSDasReq.PO_PERSONAL_V7;
            break;
        }

        return dasReq;
    }

    public FSHttpParams makeHttpParams()
    {
        FSHttpParams httpParams = null;

        // After page 499 loads, the counter would reach 500; it is reset to 1 instead.
        if (mCurrentRequestPage >= MAX_PAGE)
        {
            mCurrentRequestPage = 1;
        }

        switch (mCurrentRequestType)
        {
        case V5:
            // V5 sends the device id, channel and page; V7 and the default case send the device
            // id, page and size.
            httpParams = FSHttpParams.newParams().put("fudid", FSUdid.getInstance().get()).put("channel", "" + mChannelID).put("pg", "" + mCurrentRequestPage);
            break;
        case V7:
            httpParams = FSHttpParams.newParams().put("fudid", FSUdid.getInstance().get()).put("pg", "" + mCurrentRequestPage).put("sz", "" + mRequestItemNums);

            break;
        default:
            httpParams = FSHttpParams.newParams().put("fudid", FSUdid.getInstance().get()).put("pg", "" + mCurrentRequestPage).put("sz", "" + mRequestItemNums);
            break;
        }

        return httpParams;
    }

    /**
     * On success, the page advances only after the data is handled. A failure leaves the page
     * unchanged, so a retry repeats the same page.
     */
    protected FSHandler mChannelDasHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sresp)
        {
            isRequesting = false;
            onRequestSuccess();
            onFSHandlerSuccess(sresp);
            mCurrentRequestPage++;
        }

        @Override
        public void onFailed(EResp eresp)
        {
            isRequesting = false;
            onRequestFaile();
        }
    };

    private void onStartRequest()
    {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorView.hide();
        if (mChangeContentButton != null)
        {
            // The linear interpolator makes the change button spin at a steady speed until
            // clearAnimation is called on success or failure.
            final Animation rotateAni = AnimationUtils.loadAnimation(getActivity(), R.anim.rotateanim);
            final LinearInterpolator lin = new LinearInterpolator();
            rotateAni.setInterpolator(lin);
            mChangeContentButton.startAnimation(rotateAni);
        }
    }

    private void onRequestSuccess()
    {
        // Once isDestroy is set, no views are touched.
        if (isDestroy)
        {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mErrorView.hide();
        mSectionView.setVisibility(View.VISIBLE);
        if (mChangeContentButton != null)
        {
            mChangeContentButton.clearAnimation();
        }
    }

    private void onRequestFaile()
    {
        if (isDestroy)
        {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        // Error code 0 marks a failed request, while code 1 is used for empty or unrecognized
        // data.
        mErrorView.show(0);
        mSectionView.setVisibility(View.INVISIBLE);
        if (mChangeContentButton != null)
        {
            mChangeContentButton.clearAnimation();
        }
    }
}
