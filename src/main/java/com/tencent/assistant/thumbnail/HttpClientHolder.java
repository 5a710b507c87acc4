/*
 * Lazily creates one DefaultHttpClient through HttpClientFactory and hands it out; both methods
 * lock the holder, and the field is never cleared, so at most one client is ever created.
 */
package com.tencent.assistant.thumbnail;

import com.tencent.assistant.protocol.HttpClientFactory;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientHolder
{
    private DefaultHttpClient client;

    public HttpClientHolder()
    {
    }

    public synchronized DefaultHttpClient getClient()
    {
        if (client == null)
            client = HttpClientFactory.createClient();
        return client;
    }

    /**
     * Keeps the existing client object and only closes its connections and clears its cookies; a
     * holder that has no client yet gets a new one instead.
     */
    public synchronized void resetClient()
    {
        if (client != null)
        {
            HttpClientFactory.closeConnections(client);
            HttpClientFactory.resetCookies(client);
        }
        else
        {
            client = HttpClientFactory.createClient();
        }
    }
}
