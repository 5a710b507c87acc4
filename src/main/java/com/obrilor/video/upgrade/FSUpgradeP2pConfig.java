/*
 * Downloads a P2P configuration file from a fixed URL into the CONFIG work directory as
 * p2p_config.ini, using the shared default HTTP client. Each upgrade call starts one request and
 * reports its outcome to a single handler that is created once and reused. That handler only
 * writes debug log lines, so the caller of upgrade learns nothing of the result.
 */
package com.obrilor.video.upgrade;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpClient;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;

public class FSUpgradeP2pConfig implements FSUpgradeBase
{
    private P2pConfigUpdateDasHandler handler;
    
    public FSUpgradeP2pConfig()
    {
        handler = new P2pConfigUpdateDasHandler();
    }
    
    public void upgrade()
    {
        try
        {
            String updateUrl = "http://update.example/fpupdate/INI/config_update_player.txt";
            String fileNameString = "p2p_config.ini";
            FSHttpClient client = FSHttp.defaultHttpClient();
            // The CONFIG directory path and file name tell the client where to put the response,
            // and any Exception raised while starting the request is caught below and dropped.
            client.get(updateUrl, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), fileNameString, false, handler);
        }
        catch (Exception e)
        {
        }
    }
    
    static class P2pConfigUpdateDasHandler extends FSHttpHandler
    {
        
        @Override
        public void onSuccess(FSHttpRequest req, FSHttpResponse resp)
        {
            FSLogcat.d("p2p configure update success");
            return;
        }
        
        @Override
        public void onFailed(FSHttpRequest req, FSHttpResponse resp)
        {
            FSLogcat.d("p2p configure update failed");
            return;
        }
        
        @Override
        public void onError(FSHttpRequest req, String errMsg)
        {
            FSLogcat.d("p2p configure update error");
            return;
        }
        
        /**
         * A retry writes no log line, unlike the other three outcomes.
         */
        @Override
        public void onRetry(FSHttpRequest req, String reason)
        {
            return;
        }
        
    }
}
