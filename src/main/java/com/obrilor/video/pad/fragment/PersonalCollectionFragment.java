/*
 * Shows the user's favorites in a grid loaded from FSLocal, with multi-select delete handled by
 * DeleteViewItem. initData builds a PersonalCollectionAdapter and gives the same adapter to
 * DeleteViewItem so its checked list lines up with the grid. Short clicks open MediaInfoActivity
 * unless delete mode is on, and long clicks go to DeleteViewItem. delete removes the checked
 * records from storage. updateView then reloads the list from FSLocal and toggles the empty view
 * and the delete menu item.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.PersonalCollectionAdapter;
import com.obrilor.video.pad.manager.DeleteViewItem;

import java.util.ArrayList;
import java.util.List;

public class PersonalCollectionFragment extends PersonalBaseFragment implements AdapterView.OnItemClickListener {

    private final static String TAG = "PersonalCollectionFragment";
    private FSNoContentView mNoContentView;
    private GridView mCollectionGridView;
    private List<FSDbFavoriteEntity> mCollectionDatas = new ArrayList<FSDbFavoriteEntity>();
    private PersonalCollectionAdapter mCollectionAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 网格布局
        return inflater.inflate(R.layout.fragment_personal_collection, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // super runs first so the base wiring is in place. initView must precede initData, which
        // sets the adapter on the grid.
        initView(getView());
        initData();
        addListener();
    }

    private void initView(View view) {
        mCollectionGridView = (GridView) view.findViewById(R.id.personal_collection_gridview);
        mNoContentView = (FSNoContentView) view.findViewById(R.id.personal_collection_no_content);

        // Rebuilds the options menu so the delete menu item gets created for this page.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void initData() {

        mCollectionDatas = FSLocal.getInstance().getFavorites();
        this.mCollectionAdapter = new PersonalCollectionAdapter(getActivity(), mCollectionDatas);
        // DeleteViewItem receives the adapter so its selection matches the favorites shown.
        DeleteViewItem.getInstance().initData(getActivity(), mCollectionAdapter);
        mCollectionGridView.setAdapter(mCollectionAdapter);
    }

    @Override
    public void onDestroy() {
        // 回收....初始化...
        FSLogcat.e("onDestroy");
        // The delete state and title are reset before the adapter's data is recycled.
        DeleteViewItem.getInstance().handleOnDestroyView();
        setDeleteTitle();
        mCollectionAdapter.recycleData();
        super.onDestroy();

    }

    private void addListener() {
        mCollectionGridView.setOnItemClickListener(this);
        // Long clicks go to the singleton, which handles selection.
        mCollectionGridView.setOnItemLongClickListener(DeleteViewItem.getInstance());
        // 设置listener
        DeleteViewItem.getInstance().setDeleteListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        // While delete mode is on, taps do not open the detail page.
        if (!DeleteViewItem.getInstance().isDeleteState()) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,"个人->我的收藏"+postion+"->"+mCollectionDatas.get(postion).getMediaName()+"|"+mCollectionDatas.get(postion).getMediaID());
            FSDbFavoriteEntity favoriteEntity = mCollectionDatas.get(postion);
            // Records whose check flag is "1" are marked in storage before the detail page opens.
            if ("1".equals(favoriteEntity.getCheckFlag())) {
                FSLocal.getInstance().updateFavoriteRecordCheckked(favoriteEntity.getRecordID());
            }
            // Only the media ID is passed; the other entity fields are null or 0.
            FSEnterMediaEntity entity = new FSEnterMediaEntity(mCollectionDatas.get(postion).getMediaID(), null, null, 0, null, null, null);
            MediaInfoActivity.start(getActivity(), entity);
        }

    }

    @Override
    public void delete() {
        try {
            List<Boolean> checkedList = DeleteViewItem.getInstance().getmCheckedList();
            // With no selection list, this returns early and leaves the delete state as it is.
            if (checkedList == null || checkedList.size() == 0)
                return;
            // 全选删除
            if (DeleteViewItem.getInstance().isDeleteAll()) {// 删除全部
                // Select-all clears both the in-memory list and the stored favorites.
                mCollectionDatas.clear();
                FSLocal.getInstance().clearFavorites();
            } else {

                // checkedList is indexed in step with mCollectionDatas. The value named postion is
                // the record ID passed to delFavorite.
                for (int i = 0; i < mCollectionDatas.size(); i++) {
                    if (checkedList.get(i)) {
                        int postion = mCollectionDatas.get(i).getRecordID();
                        FSLocal.getInstance().delFavorite(postion);

                    }
                }
            }
            // Reloading from FSLocal makes the grid match storage before the selection is reset.
            updateView();

            DeleteViewItem.getInstance().initDeleteState();
        } catch (Exception e) {

            // Any exception is only logged; the delete state is then not reset.
            FSLogcat.e("PersonalCollectionFragment", "delete:" + e.getMessage());
        }
    }

    /**
     * update the view
     */
    @Override
    protected void updateView() {
        boolean isNocontentView = false;
        DeleteViewItem mDeleteViewItem = DeleteViewItem.getInstance();
        // The first call before an adapter exists builds one through initData instead.
        if (mCollectionAdapter != null) {
            // 更新下数据
            mCollectionDatas = FSLocal.getInstance().getFavorites();

            mCollectionAdapter.setmItemDatas(mCollectionDatas);
            mDeleteViewItem.initData(getActivity(), mCollectionAdapter);
            mCollectionAdapter.notifyDataSetChanged();

        } else {
            initData();
        }

        // A null or empty list counts as no content.
        if (mCollectionDatas == null || (mCollectionDatas != null && mCollectionDatas.size() == 0))
            isNocontentView = true;
        if (mNoContentView != null)
            mNoContentView.setVisibility(isNocontentView ? View.VISIBLE : View.GONE);

        // The delete menu item is hidden while there is nothing to delete.
        if (mDeleteViewItem.getmDeleteItem() != null)
            mDeleteViewItem.getmDeleteItem().setVisible(isNocontentView ? false : true);

        // Restores this fragment as the delete listener if none is set.
        if (mDeleteViewItem.getmOnDeleteListener() == null)
            mDeleteViewItem.setDeleteListener(this);
    }

}
