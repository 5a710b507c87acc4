/*
 * Runs a search screen whose header holds a back area, a text field, a search button and a clear
 * icon, above one fragment container. The container swaps between default, prompt, result and
 * no-result fragments through ChangeFragmentListenerImpl. Typing goes through SearchTextWatcher to
 * the prompt fragment, while the IME search key or the search button goes through search() to the
 * result fragment, and the fragments switch screens through that same listener. onCreate registers
 * a live-order observer, wires the header, installs the listener, requests hot words and shows the
 * default fragment. The hot-word response fills the static list, sets the field hint to its first
 * word and forwards the response to the default fragment.
 */
package com.obrilor.video.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSSearchHotWordEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.fragment.SearchBaseFragment;
import com.obrilor.video.pad.fragment.SearchDefaultFragment;
import com.obrilor.video.pad.fragment.SearchNoResultFragment;
import com.obrilor.video.pad.fragment.SearchPromptFragment;
import com.obrilor.video.pad.fragment.SearchResultFragment;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.ui.FSUiBase;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FragmentManagerUtils;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;

/**
 * 
 * @description:全搜索第一层级，显示热词供用选择
 */
public class SearchFragmentActivity extends FSUiBase.UIFragmentActivity
        implements View.OnClickListener {

	/**
	 * Prefix of every action log line this activity writes through FSLogger.
	 */
	public static final String CLASS_ACTION = "搜索首页";
    public static final String KEY_WORD = "KeyWord";
    private static final String TAG = "SearchFragmentActivity";
    /**
     * Static, so the last loaded hot words outlive this instance and showDefaultSearchFragment can
     * use the first one as a hint before a new response arrives; the handler replaces it with
     * whatever getKeys returns, which may be null.
     */
    public static ArrayList<String> mHotWordList = new ArrayList<String>();
    public static final String KEY_ENTITY = "Entity";
    /**
     * Starts the activity with a bare intent; no extras are put, and nothing shown here reads
     * KEY_WORD or KEY_ENTITY.
     */
    static void start(Context context) {
        context.startActivity(new Intent(context, SearchFragmentActivity.class));
    }
    // 搜索的View
    private TextView mSearchViewTitle;
    private LinearLayout mSearchViewBackview;
    private EditText mSearchEditView;
    private TextView mStartSearch;
    private ImageView mSearchDeleteView;
    /**
     * Set at the start of onDestroy; onBackPressed checks it so a back press after destruction
     * neither hides the keyboard nor calls finish again.
     */
    private boolean mDestroyed = false;

    // 四个搜索界面的Fragment
    private SearchDefaultFragment mSearchDefaultFragment;
    private SearchPromptFragment mSearchPromptFragment;
    private SearchResultFragment mSearchResultFragment;
    private SearchNoResultFragment mSearchNoResultFragment;
    /**
     * This one instance is removed and re-added around the programmatic setText in search(), so
     * filling the field with the hint word does not open the prompt fragment.
     */
    protected SearchTextWatcher mSearchTextWatcher = new SearchTextWatcher();
    /**
     * Registered in onCreate and removed in onDestroy; a non-null live-order entity opens a dialog
     * over this activity, and null is ignored.
     */
    FSLiveObserver observer = new FSLiveObserver() {
        @Override
        public void notify(FSDbLiveOrderEntity dbEntity) {
            if (dbEntity != null) {
                DialogTools.notifyDialog(SearchFragmentActivity.this, dbEntity);
            }
        }
    };
    /**
     * One callback handed to every fragment built here and also installed as
     * mChangeFragmentListener, so header events and fragment requests both end in the show*
     * methods below.
     */
    private ChangeFragmentListenerImpl mChangeFragmentListenerImpl = new ChangeFragmentListenerImpl();
    /**
     * Header code reaches fragments only through this field, and every use null-checks it, so
     * before this call header actions change nothing.
     */
    public void setChangeFragmentListener(
            final SearchBaseFragment.IChangeFragmentListener changeFragmentListener) {
        mChangeFragmentListener = changeFragmentListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FSLogcat.e(TAG, "SearchFragmentActivity-->onCreate()");
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_fragment_activity);
        FSLiveObservable.getInstance().addObserver(observer);
        initHeadView();
        // Installed before any user input can arrive; showDefaultSearchFragment itself passes the
        // impl directly and does not need this field.
        setChangeFragmentListener(mChangeFragmentListenerImpl);
        // The success handler null-checks mSearchDefaultFragment, so a response that comes before
        // the next line has run still updates the list and hint.
        requestHotWords();
        showDefaultSearchFragment();
    }
    /**
     * 
     * @description:初始化头部搜索
     * @return:void
     */
    private void initHeadView() {
        mSearchViewBackview = (LinearLayout) findViewById(R.id.search_back_container);
        mSearchViewBackview.setOnClickListener(this);
        mSearchViewTitle = (TextView) findViewById(R.id.search_view_title);
        mSearchEditView = (EditText) findViewById(R.id.search_subscription_edittext);
        mSearchEditView.setOnClickListener(this);
        mSearchEditView.addTextChangedListener(mSearchTextWatcher);
        // Only IME_ACTION_SEARCH is consumed; other actions return false and stay with the default
        // editor handling.
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    result = true;
                }
                return result;
            }
        });
        mStartSearch = (TextView) findViewById(R.id.go_search_imageview);
        mStartSearch.setOnClickListener(this);
        mSearchDeleteView = (ImageView) findViewById(R.id.search_delete_text);
        mSearchDeleteView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_back_container:
            FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION+"->点击返回按钮退出搜索");
            onBackPressed();
            break;
        // Tapping the field removes a non-empty hint, so the hot-word placeholder disappears as
        // soon as the user focuses to type.
        case R.id.search_subscription_edittext:
            String hint = mSearchEditView.getHint().toString().trim();
            if (!TextUtils.isEmpty(hint)) {
                mSearchEditView.setHint("");
            }
            break;
        // Example: clearing "abc" makes the watcher reset the hint to the search_text string, then
        // showDefaultSearchFragment replaces that hint with the first cached hot word if the list
        // has one.
        case R.id.search_delete_text:
            FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION+"->点击清除搜索按钮");
            mSearchEditView.setText("");
            closeSoftInputMethod();
            if (mChangeFragmentListener != null) {
                mChangeFragmentListener.changeToDefaultFragment();
            }
            mSearchDeleteView.setVisibility(View.INVISIBLE);
            break;
        case R.id.go_search_imageview:
            search();
            break;
        default:
            break;
        }
    }

    /**
     * 判断网络是否可用并执行搜索
     * 
     * @return: void
     */
    private void search() {
        // The network is checked before any text is read, so offline taps only show a toast and
        // leave the field and fragment as they are.
        boolean result = FSDevice.Network.isAvailable(this);
        if (!result) {
            Toast.makeText(this, R.string.error_msg_network_notavailable,
                    Toast.LENGTH_LONG).show();
        } else {
            String searchText = mSearchEditView.getText().toString().trim();
            String getHintText = mSearchEditView.getHint().toString().trim();
            // 输入内容和hint都为空时提示
            if (TextUtils.isEmpty(searchText)
                    && TextUtils.isEmpty(getHintText)) {
                Toast.makeText(this, R.string.search_text, Toast.LENGTH_SHORT)
                        .show();
            } else {
                closeSoftInputMethod();
                // 当输入为空时，搜索数据为默认的hintText;
                if (TextUtils.isEmpty(searchText)) {
                    searchText = getHintText;
                    if (this.getResources().getString(R.string.search_text)
                            .equals(searchText)) {
                        Toast.makeText(this, R.string.search_text,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The watcher is detached so this setText does not trigger the prompt
                    // fragment, and it is reattached right after so typing keeps working.
                    mSearchEditView.removeTextChangedListener(mSearchTextWatcher);
                    mSearchEditView.setText(searchText);
                    mSearchEditView.setSelection(searchText.length());
                    mSearchEditView.setHint("");
                    mSearchEditView.addTextChangedListener(mSearchTextWatcher);
                }
                FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION+"->点击搜索->search content = " + searchText);
                // History is stored before the switch, so each search that gets this far is
                // recorded, even if the listener is still null.
                SearchDefaultFragment.insertHistory(searchText);
                // 跳到搜索界面
                if (mChangeFragmentListener != null) {
                    mChangeFragmentListener
                            .changeToSearchResultFragment(searchText);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!mDestroyed) {
            closeSoftInputMethod();
            FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION+"->退出搜索");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        FSLogcat.e(TAG, "-->onDestroy()");
        mDestroyed = true;
        // Unregistered here so the static observable stops calling back into a destroyed activity.
        FSLiveObservable.getInstance().delObserver(observer);
        if (mChangeFragmentListenerImpl != null) {
            mChangeFragmentListenerImpl = null;
        }
        // Detached before nulling, because the field would otherwise keep calling a watcher whose
        // code dereferences this activity's views.
        if (mSearchEditView!=null && mSearchTextWatcher!=null) {
            mSearchEditView.removeTextChangedListener(mSearchTextWatcher);
            mSearchTextWatcher = null;
        }
        if (mSearchDefaultFragment != null) {
            mSearchDefaultFragment = null;
        }
        if (mSearchPromptFragment != null) {
            mSearchPromptFragment = null;
        }
        if (mSearchResultFragment != null) {
            mSearchResultFragment = null;
        }
        if (mSearchNoResultFragment != null) {
            mSearchNoResultFragment = null;
        }
        super.onDestroy();
    }
    /**
     * 请求热点搜索
     * 
     * @return: void
     */
    private void requestHotWords() {
        // A FSDasException is only logged; there is no retry, so the hint and default fragment
        // keep whatever hot words were cached before.
        try {
            FSDas.getInstance().get(FSDasReq.PS_SEARCH_HOTWORD,
                    FSHttpParams.newParams(), mHotWordHandler);
        } catch (final FSDasException e) {
            FSLogcat.e(TAG, "** FSDasException" + FSDasReq.PS_SEARCH_HOTWORD, e);
        }
    }
    private FSHandler mHotWordHandler = new FSHandler() {
        public void onSuccess(SResp resp) {
            // The response is applied only while isShowing() returns true; otherwise it is
            // dropped, and the static list is left unchanged.
            if (isShowing()) {
                FSSearchHotWordEntity entity = (FSSearchHotWordEntity) resp.getEntity();
                if (null != entity) {
                    // The static list is replaced before the size check; the hint takes its first
                    // entry only when the new list is non-null and non-empty.
                    mHotWordList = entity.getKeys();
                    if(mHotWordList!=null&&mHotWordList.size()>0){
                    	mSearchEditView.setHint(mHotWordList.get(0));
                    }
                    if(mSearchDefaultFragment!=null){
                        mSearchDefaultFragment.loadHotWordSuccess(resp);
                    }
                }
            }
        }
        // Failure is forwarded to the default fragment and its error code is logged, again only
        // while isShowing() returns true.
        public void onFailed(EResp resp) {
            if (isShowing()) {
                 mSearchDefaultFragment.loadWordFailed(resp);
                 FSLogcat.d(TAG, "getHotWord onFailed error code: " + resp.getErrCode());
            }
        };
    };
    /**
     * 
     * @description:回调方法，显示首页
     * @return:void
     */
    private void showDefaultSearchFragment(){
        // Reads the cached static list, so on a later visit or a return to this fragment the hint
        // shows a hot word before any new response.
        if(mHotWordList!=null&&mHotWordList.size()>0){
            mSearchEditView.setHint(mHotWordList.get(0));
        }
        // A new fragment is built on every call and replaces whatever occupies fragment_container.
        mSearchDefaultFragment = new SearchDefaultFragment();
        mSearchDefaultFragment
                .setChangeFragmentListener(mChangeFragmentListenerImpl);
        FragmentManagerUtils.replaceFragment(this, R.id.fragment_container,
                mSearchDefaultFragment, false);
    }
    /**
     * 
     * @description:回调方法，显示搜索提示
     * @param keyWord
     * @return:void
     */
    private void showSearchPromptFragment(String keyWord){
        // An empty keyword leaves the current fragment in place.
        if (!TextUtils.isEmpty(keyWord)) {
            mSearchPromptFragment = new SearchPromptFragment();
            mSearchPromptFragment.setKeyWord(keyWord);
            mSearchPromptFragment.setChangeFragmentListener(mChangeFragmentListenerImpl);
            FragmentManagerUtils.replaceFragment(this, R.id.fragment_container,
                    mSearchPromptFragment, false);
        }
    }
    /**
     * 
     * @description:回调方法，显示搜索结果
     * @param keyWord
     * @return:void
     */
    private void showSearchResultFragment(String keyWord){
        // The title switches to the results text even when the keyword is empty and no fragment
        // change follows.
        mSearchViewTitle.setText(getString(R.string.search_results));
        if (!TextUtils.isEmpty(keyWord)) {
            // The watcher stays attached here, so with a network connection this setText first
            // calls changeToPromptFragment, and the result fragment created below then replaces
            // the prompt fragment.
            mSearchEditView.setText(keyWord);
            mSearchEditView.setSelection(keyWord.length());
            mSearchEditView.setHint("");
            mSearchDeleteView.setVisibility(View.VISIBLE);
            mSearchResultFragment = new SearchResultFragment();
            mSearchResultFragment.setKeyWord(keyWord);
            mSearchResultFragment.setChangeFragmentListener(mChangeFragmentListenerImpl);
            FragmentManagerUtils.replaceFragment(this, R.id.fragment_container,
                    mSearchResultFragment, false);
        }
    }
    /**
     *
     * @description:回调方法，显示搜索无结果
     * @param keyWord
     * @return:void
     */
    private void showSearchNoResultFragment(String keyWord){
        // Unlike the result screen, this leaves the field text, hint and clear icon untouched.
        mSearchViewTitle.setText(getString(R.string.search_results));
        if (!TextUtils.isEmpty(keyWord)) {
            mSearchNoResultFragment = new SearchNoResultFragment();
            mSearchNoResultFragment.setKeyWord(keyWord);
            mSearchNoResultFragment.setChangeFragmentListener(mChangeFragmentListenerImpl);
            FragmentManagerUtils.replaceFragment(this, R.id.fragment_container,
                    mSearchNoResultFragment, false);
        }
    }
    /**
     * 
     * @description:隐藏键盘
     * @return:void
     */
    protected void closeSoftInputMethod() {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED; the token
        // comes from the search field, so the field must already be bound.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    // 输入框的上下文监听事件
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Example: typing "ab " trims to "ab", shows the clear icon and asks for the prompt
            // fragment with "ab"; "   " trims to empty, hides the icon and restores the
            // placeholder hint.
            if (null != s) {
                String s_toString = s.toString().trim();
                if (mSearchDeleteView != null) {
                    mSearchDeleteView
                            .setVisibility(TextUtils.isEmpty(s_toString) ? View.INVISIBLE
                                    : View.VISIBLE);
                }
                if (TextUtils.isEmpty(s_toString)) {
                    mSearchEditView.setHint(R.string.search_text);

                } else {
                    // The network is checked on every text change, so each keystroke made offline
                    // shows a long toast and no prompt fragment.
                    boolean result = FSDevice.Network
                            .isAvailable(SearchFragmentActivity.this);
                    if (!result) {
                        Toast.makeText(SearchFragmentActivity.this,
                                R.string.error_msg_network_notavailable,
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (mChangeFragmentListener != null) {
                            mChangeFragmentListener
                                    .changeToPromptFragment(s_toString);
                        }
                    }
                }
            }
        }
    }
    /**
     * 
     * @description:改变fragment监听回调
     */
    private class ChangeFragmentListenerImpl implements
            SearchBaseFragment.IChangeFragmentListener {
        @Override
        public void changeToDefaultFragment() {
            showDefaultSearchFragment();
        }
        @Override
        public void changeToPromptFragment(String keyWord) {
            showSearchPromptFragment(keyWord);
        }
        @Override
        public void changeToSearchResultFragment(String keyWord) {
            showSearchResultFragment(keyWord);
        }

        @Override
        public void changeToSearchNoResultFragment(String keyWord) {
            showSearchNoResultFragment(keyWord);
        }
    }
    /**
     * Declared here but assigned in onCreate through setChangeFragmentListener.
     */
    protected SearchBaseFragment.IChangeFragmentListener mChangeFragmentListener = null;

    public static final int EDIT_WHAT = 0x1000;

    /**
     * A callback pair with the same two calls the hot-word handler makes on the default fragment:
     * the success response, or the error response on failure.
     */
    public interface ILoadHotWordListener {

        public void loadHotWordSuccess(final FSHandler.SResp resp);

        public void loadWordFailed(final FSHandler.EResp resp);

    }
}
