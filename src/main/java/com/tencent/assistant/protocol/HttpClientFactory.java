package com.tencent.assistant.protocol;

import com.tencent.assistant.protocol.environment.Environment2;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.net.ProxySelector;
import java.util.concurrent.TimeUnit;

/**
 * HTTP clients of the SDK, shared by its threads. They go through the system's proxy settings, as
 * the platform client does, and time out after the socket timeout of the current network.
 */
public class HttpClientFactory {

	/** The protocol client. */
	public static DefaultHttpClient create() {
		return createClient();
	}

	public static DefaultHttpClient createClient() {
		// one client serves the requests of several threads at once
		PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
		connections.setMaxTotal(20);
		connections.setDefaultMaxPerRoute(10);
		DefaultHttpClient client = new DefaultHttpClient(connections);
		HttpParams params = client.getParams();
		int timeout = Environment2.getInstance().getSocketTimeoutMs();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}

	/**
	 * A page instead of protocol bytes, as a Wi-Fi login portal answers every request, is not a
	 * response of the server.
	 */
	public static boolean isResponseInvalid(HttpResponse response) {
		if (response == null || response.getEntity() == null) {
			return true;
		}
		Header type = response.getFirstHeader("Content-Type");
		return type != null && type.getValue() != null && type.getValue().toLowerCase().startsWith("text/html");
	}

	public static void closeConnections(DefaultHttpClient client) {
		client.getConnectionManager().closeExpiredConnections();
		client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}

	public static void resetCookies(DefaultHttpClient client) {
		client.getCookieStore().clear();
	}
}
