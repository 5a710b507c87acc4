/*
 * Shows the user's login state and a list of third-party login platforms. On activity creation it
 * sends one asynchronous FSDas request keyed by the device id; the platforms in the reply are
 * appended to mPlatformList, which the adapter wraps, and the adapter is then notified. Tapping a
 * platform opens a login dialog that receives mUpdateHandler, so an UPDATE_VIEW message can
 * refresh the page. updateView reads the login flag, name and icon from FSPreference on every
 * resume and switches the visible views to match.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.PersonalPlatformsAdapter;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.pad.widget.PersonalAccountDialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal account fragment.
 */
public class PersonalAccountFragment extends Fragment {

    private final String TAG = "PersonalAccountFragment";

    /**
     * The only message what value mUpdateHandler acts on.
     */
    private static final int UPDATE_VIEW = 1;

    private ListView mPlatformListView;

    private TextView mRegisterText;

    private RelativeLayout mUseObrilorLogin;

    private TextView mLoginPriorityText;

    private ImageView mUserIcon;

    private TextView mUserName;

    private Button mLoginedBtn;

    private Button mExitLoginBtn;

    /**
     * Created once and passed by reference to the adapter, so platforms added here show up after
     * notifyDataSetChanged.
     */
    private List<FSUserLoginPlatformEntity.Platform> mPlatformList = new ArrayList<FSUserLoginPlatformEntity.Platform>();

    private PersonalPlatformsAdapter mPlatformAdapter;

    /**
     * UPDATE_VIEW re-reads login state; other message values are ignored.
     */
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW:
                    updateView();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Receives the platform request's reply; on success its platforms are appended to
     * mPlatformList.
     */
    private FSHandler mPlatformDashandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sresp) {
            FSUserLoginPlatformEntity tmp;
            try {
                // A wrong entity type or a null platform list ends up in the catch below, leaving
                // the list unchanged.
                tmp = (FSUserLoginPlatformEntity) sresp.getEntity();
                mPlatformList.addAll(tmp.getPlatforms());
                mPlatformAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                FSLogcat.e(TAG, "ErrMsg===" + e.getMessage());
            }

        }

        @Override
        public void onFailed(EResp eresp) {
            // Failure is only logged, so the platform list stays as it was, empty on first load.
            FSLogcat.e(TAG, "ErrMsg====" + eresp.getErrMsg());
        }

    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PersonalAccountFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_personal_account, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initData();
        setViewListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so login state changed elsewhere is shown; initAdapter has already
        // run in onActivityCreated, so the adapter exists.
        updateView();
    }

    private void initView(View view) {
        mPlatformListView = (ListView) view.findViewById(R.id.personal_third_party_platforms);
        mPlatformListView.setVisibility(View.VISIBLE);
        mRegisterText = (TextView) view.findViewById(R.id.personal_account_immediately_register_text);
        mUseObrilorLogin = (RelativeLayout) view.findViewById(R.id.personal_account_use_obrilor_login);
        mUserIcon = (ImageView) view.findViewById(R.id.personal_account_head_image);
        mUserName = (TextView) view.findViewById(R.id.personal_account_login_name);
        mLoginPriorityText = (TextView) view.findViewById(R.id.personal_account_introduce_login_text);
        mLoginedBtn = (Button) view.findViewById(R.id.personal_account_obrilor_bind_btn);
        mExitLoginBtn = (Button) view.findViewById(R.id.personal_account_exit_login_btn);
    }

    private void initData() {
        getPlatformInfo();
        initAdapter();
    }

    private void setViewListener() {
        mPlatformListView.setOnItemClickListener(itemClickListener);
        mRegisterText.setOnClickListener(clickListener);
        mUseObrilorLogin.setOnClickListener(clickListener);
        mExitLoginBtn.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped platform's cas and name go to the dialog along with the handler it can
            // use to ask for a refresh.
            FSUserLoginPlatformEntity.Platform pf = (FSUserLoginPlatformEntity.Platform) parent.getAdapter()
                    .getItem(position);
            PersonalAccountDialogFactory.showThirdPartyLoginDialog(getActivity(),
                    mUpdateHandler, pf.getCas(), pf.getName());
        }

    };

    private void initAdapter() {
        mPlatformAdapter = new PersonalPlatformsAdapter(getActivity(), mPlatformList);
        mPlatformListView.setAdapter(mPlatformAdapter);
    }

    public void updateView() {
        boolean isLogined = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED);
        // Both visibility values come from the same flag: logged in hides the register and intro
        // texts and shows both buttons, logged out does the reverse.
        int goneWhenLogined = isLogined ? View.GONE : View.VISIBLE;
        int visiableWhenLogined = isLogined ? View.VISIBLE : View.GONE;
        // Logged out, a fixed placeholder label is shown instead of a stored name.
        String loginName = isLogined ? FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_NAME)
                : "尚未登录";
        if (isLogined) {
            String loginIcon = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ICON);
            FSImageLoader.displayLogin(loginIcon, mUserIcon);
        } else {
            mUserIcon.setImageResource(R.drawable.icon_personal_register_login);
        }
        mRegisterText.setVisibility(goneWhenLogined);
        mLoginPriorityText.setVisibility(goneWhenLogined);
        mLoginedBtn.setVisibility(visiableWhenLogined);
        mExitLoginBtn.setVisibility(visiableWhenLogined);
        mUserName.setText(loginName);
        // The login area takes clicks only while logged out.
        mUseObrilorLogin.setClickable(isLogined ? false : true);
        mPlatformAdapter.notifyDataSetChanged();
    }

    private void getPlatformInfo() {
        try {
            FSHttpParams fSHttpParams = FSHttpParams.newParams();
            // The device id is sent as the "fudid" parameter.
            fSHttpParams.put("fudid", FSUdid.getInstance().get());
            // The reply arrives later in mPlatformDashandler; only an FSDasException thrown while
            // sending is caught here, and it is only logged.
            FSDas.getInstance().get(FSDasReq.PU_USER_PLATFORM, fSHttpParams,
                    mPlatformDashandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "ErrMsg====" + e.getMessage());
        }
    }
}
