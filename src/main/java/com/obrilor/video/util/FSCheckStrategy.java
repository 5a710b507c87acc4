/*
 * Keeps a checking flag on the data service and ad modules, and clears it once the server says so.
 * init reads a setting and returns at once when it is zero. Otherwise it pushes the stored
 * preference flag to both modules and, only if that flag is true, requests the check-strategy
 * resource. A response whose entity reports zero clears the preference and both module flags, then
 * notifies every registered observer. The observer list is shared by the registration methods and
 * the response callback.
 */
package com.obrilor.video.util;

import android.content.Context;
import android.util.Log;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSSettings;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSCheckStrategyEntity;
import com.obrilor.video.exception.FSDasException;

import java.util.ArrayList;
import java.util.List;

public class FSCheckStrategy
{
    public interface CheckStrategyObserver
    {
        void change();
    }

    private static final String TAG = "FSCheckStrategy";

    private static FSCheckStrategy instance = null;

    private List<CheckStrategyObserver> observers = new ArrayList<CheckStrategyObserver>();

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static FSCheckStrategy getInstance()
    {
        if (null == instance)
        {
            instance = new FSCheckStrategy();
        }
        return instance;
    }

    public void init(Context c)
    {
        int isGoogle = FSSettings.getInstance().getInt(
                FSSettings.SettingID.VERSION_GOOGLE_PLAY);
        if (isGoogle == 0)
        {
            return;
        }

        boolean reqcheck = FSPreference
                .getInstance()
                .getBoolean(
                        FSPreference.PrefID.PREF_NEED_REQUEST_CHECK_INF);

        // Both modules get the stored flag before any request is made, so they start in checking
        // mode whenever it is true, even if the request never succeeds.
        FSDas.getInstance().setIsInChecking(reqcheck);
        FSAd.getInstance().setInChecking(reqcheck);

        // When the stored flag is false no request is sent. A successful zero reply writes false,
        // so once cleared the request is not repeated by later init calls.
        if (!reqcheck)
        {
            return;
        }
        getCheckstrategy();
    }

    private void getCheckstrategy()
    {
        try
        {
            Log.d(TAG, "mCheckHandler request");
            // An FSDasException from issuing the request is swallowed, which leaves the flags as
            // init set them.
            FSDas.getInstance().get(FSDasReq.PO_CHECK_STRATEGY, null,
                    mCheckHandler);
        } catch (FSDasException e)
        {
        }
    }

    protected FSHandler mCheckHandler = new FSHandler()
    {

        @Override
        public void onSuccess(SResp resp)
        {
            FSCheckStrategyEntity resp_entity = (FSCheckStrategyEntity) resp
                    .getEntity();
            // A null entity leaves the preference, the module flags and the observers untouched.
            if (null == resp_entity)
            {
                return;
            }
            int steve = resp_entity.getStevejobs();
            Log.d(TAG, "mCheckHandler return success " + steve + "type"
                    + resp.getType());
            // Only zero clears the flag. Any other value keeps the preference true, so the request
            // is sent again on the next init.
            if (steve == 0)
            {
                FSPreference
                        .getInstance()
                        .putBoolean(
                                FSPreference.PrefID.PREF_NEED_REQUEST_CHECK_INF,
                                false);
                FSDas.getInstance().setIsInChecking(false);
                FSAd.getInstance().setInChecking(false);

                // Observers are notified after both modules and the preference are updated, so
                // change() runs against the cleared state.
                for (CheckStrategyObserver o : observers)
                {
                    o.change();
                }
            }
        }

        @Override
        public void onFailed(EResp resp)
        {
            Log.d(TAG, "mCheckHandler return fail " + resp.getErrMsg());
        }
    };

    public void registerObserver(CheckStrategyObserver o)
    {
        // contains uses equals, so an observer already in the list is not added twice.
        if (!observers.contains(o))
        {
            observers.add(o);
        }
    }

    public void removeAllObservers()
    {
        observers.clear();
    }

    public void removeObserver(CheckStrategyObserver o)
    {
        if (observers.contains(o))
        {
            observers.remove(o);
        }
    }
}
