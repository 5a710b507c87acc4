/*
 * Shows the episodes of an aggregated title, read from a serialized FSAggregateEpisodeEntity in
 * the fragment arguments. The entity's template string selects the layout: the column count, and
 * whether divider tabs are shown. In GRID mode the divider view decides which slice of episodes
 * the adapter holds, and it reports range changes through EpisodeDividerChange. A click records
 * the position in the adapter and forwards the episode to the handler as message 3. The host reads
 * the selection back with getCurrentEpisode and sets it from a number with setSelEpisode.
 */
package com.obrilor.video.pad.aggregate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrilor.fwidget.widget.FSGridView;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.FragmentMsgHandler;
import com.obrilor.video.pad.adapter.AggregateEpisodeAdapter;
import com.obrilor.video.pad.widget.FSEpisodeDividerView;

import java.util.List;

public class AggregateEpisodeFragment extends Fragment implements AdapterView.OnItemClickListener,
        FSEpisodeDividerView.EpisodeDividerChangeListener {
    private static final String TAG = "AggregateEpisodeFragment";

    /**
     * Each name matches an entity template string, and its column count goes straight to
     * setNumColumns.
     */
    public static enum EpisodeType {
        NONE("none", 0), GRID("grid", 10), LIST("list", 2);
        private String name;
        private int column_num;

        private EpisodeType(String name, int columns) {
            this.name = name;
            this.column_num = columns;
        }

        public String getEpisodeName() {
            return name;
        }

        public int getColumns() {
            return column_num;
        }
    }

    /**
     * Falls back to NONE when there are no arguments or the template matches no type.
     */
    private EpisodeType mEpType;
    private FSGridView mGrid;
    private FragmentMsgHandler mHandler;
    private AggregateEpisodeAdapter mAdapter;
    private FSAggregateEpisodeEntity mEntity = null;
    private FSEpisodeDividerView mEpisodeDivide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_agg_episode, container, false);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: arguments set mEntity and mEpType, initView finds the views, setData uses
        // both, and listeners go on last.
        getExtraParams();
        initView();
        setData();
        setListener();
    }

    public void setMessageHandler(FragmentMsgHandler handler) {
        mHandler = handler;
    }

    private void getExtraParams() {
        Bundle b = getArguments();
        if (b != null) {
            // Arguments are expected to hold a non-null entity; getTemplate is called on it right
            // away.
            mEntity = (FSAggregateEpisodeEntity)b.getSerializable("episode entity");

            String type = mEntity.getTemplate();
            if (type.equals(EpisodeType.NONE.getEpisodeName())) {
                mEpType = EpisodeType.NONE;
            } else if (type.equals(EpisodeType.GRID.getEpisodeName())) {
                mEpType = EpisodeType.GRID;
            } else if (type.equals(EpisodeType.LIST.getEpisodeName())) {
                mEpType = EpisodeType.LIST;
            } 
        }

        if (null == mEpType) {
            mEpType = EpisodeType.NONE;
        }
    }

    private void initView() {
        mGrid = (FSGridView)getView().findViewById(R.id.agg_episode);
        mEpisodeDivide = (FSEpisodeDividerView)getView().findViewById(R.id.episode_divide);
        // Divider tabs appear only in GRID mode, and getEpisodesByDivide reads from them only
        // then.
        if (mEpType == EpisodeType.GRID) {
            mEpisodeDivide.setVisibility(View.VISIBLE);
        } else {
            mEpisodeDivide.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mGrid.setOnItemClickListener(this);
    }

    private void setData() {
        // The divider is given the full list before the adapter is built, because in GRID mode the
        // adapter's first data is the divider's selected slice.
        mEpisodeDivide.init(mEntity.getEpisodes(), this);
        // An existing adapter is reused rather than rebuilt.
        if (mAdapter == null) {
            mAdapter = new AggregateEpisodeAdapter(getActivity(), mEpType, getEpisodesByDivide(),
                    mEpisodeDivide);
        }
        
        mGrid.setNumColumns(mEpType.getColumns());
        // Only LIST sets spacing; GRID and NONE keep the grid's defaults.
        if (mEpType == EpisodeType.LIST) {
            int h_space = getActivity().getResources().getDimensionPixelSize(R.dimen.agg_detail_large_margin);
            mGrid.setHorizontalSpacing(h_space);
            
            int v_space = getActivity().getResources().getDimensionPixelSize(R.dimen.agg_detail_margin);
            mGrid.setVerticalSpacing(v_space);
        }

        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            if (mHandler != null) {
                // The position is stored before the message is sent, so getCurrentEpisode later
                // returns this episode.
                mAdapter.setCurrentSelectPos(position);
                FSAggregateEpisodeEntity.Episode episode = mAdapter.getItem(position);
                // 3: episode selected
                mHandler.handleMsg(3, episode);
            }
        }
    }

    /**
     * Returns null without an adapter. An out-of-range stored position, such as a negative one,
     * falls back to the adapter's first item.
     */
    public FSAggregateEpisodeEntity.Episode getCurrentEpisode() {
        FSAggregateEpisodeEntity.Episode episode = null;
        if (mAdapter == null) {
            episode = null;
        } else {
            int position = mAdapter.getCurrentSelectPos();
            if (position < mAdapter.getCount() && position >= 0) {
                episode = mAdapter.getItem(position);
            } else {
                episode = mAdapter.getItem(0);
            }
        }
        return episode;
    }

    @Override
    public void EpisodeDividerChange(int minEpisode, int maxEpisode) {
        // The data is only rebuilt in GRID mode. The range is counted from the first episode's number,
        // as the tabs are: with 40 episodes from 1, a range ending at 41 passes (40 <= 40), while one
        // ending at 42 is ignored.
        String first = mEntity == null ? "" : mEntity.getEpisodes().get(0).getNum();
        // A first number of "5" gives offset 4. With 40 episodes numbered 5 to 44, a range ending
        // at 45 passes (45 - 4 - 1 = 40 <= 40). An empty or non-numeric first number gives offset
        // 0.
        int offset = !TextUtils.isEmpty(first) && TextUtils.isDigitsOnly(first) ? Integer.parseInt(first) - 1 : 0;
        if (mEpType == EpisodeType.GRID && mEntity != null && maxEpisode - offset - 1 <= mEntity.getEpisodes().size()) {
            if (mAdapter == null) {
                mAdapter = new AggregateEpisodeAdapter(getActivity(), mEpType, getEpisodesByDivide(),
                        mEpisodeDivide);
            } else {
                // Reloads the adapter with the divider's newly selected slice.
                mAdapter.resetData(getEpisodesByDivide());
            }
        }
    }

    /**
     * Takes the first episode whose number string equals episodeNum exactly and selects its index
     * in the entity's full list. If nothing matches, the selection is left unchanged.
     */
    public void setSelEpisode(String episodeNum) {
        if (TextUtils.isEmpty(episodeNum) || null == mEntity) {
            return;
        }

        FSAggregateEpisodeEntity.Episode episode = null;
        for (FSAggregateEpisodeEntity.Episode ep : mEntity.getEpisodes()) {
            if (ep.getNum().equals(episodeNum)) {
                episode = ep;

                break;
            }
        }

        if (episode != null) {
            mAdapter.setCurrentSelectPos(mEntity.getEpisodes().indexOf(episode));
        }
    }

    /**
     * In GRID mode with a divider, returns the divider's selected slice; otherwise returns the
     * full list, or null when there is no entity.
     */
    private List<FSAggregateEpisodeEntity.Episode> getEpisodesByDivide() {
        if (mEntity == null) {
            return null;
        } else {
            if (mEpType == EpisodeType.GRID && mEpisodeDivide != null) {
                return mEpisodeDivide.getSelectedEpisodes();
            }

            return mEntity.getEpisodes();
        }
    }

}
