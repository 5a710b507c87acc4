/*
 * Sends ad data requests over one shared HTTP client and turns every failure into an
 * FSDasException that carries the original message. init must run first: it sets the user agent
 * and builds the public parameters, and buildUrl later appends them to each GET query. A GET by
 * FSDasReq builds its URL from the request's path, its own params and those public params, then
 * uses the request's entity class and retry count. Replies go to the caller's FSHandler through an
 * FSDasHandler that is bound to the entity class.
 */
package com.obrilor.video.ad;

import android.content.Context;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpClient;
import com.obrilor.http.FSHttpException;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDasConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDasHandler;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

public class FSAdDasImpl extends FSAdDas {
	private static final String TAG = "FSAdDasImpl";
	/**
	 * Stays null until init runs; a GET that calls buildUrl before that fails there, and the error
	 * comes back as an FSDasException.
	 */
	private FSHttpParams publicParams = null;
	/**
	 * One client serves all requests, so the user agent set in init applies to every call.
	 */
	private FSHttpClient httpclient = FSHttp.newHttpClient();


	@Override
	public void init(Context context) {
		httpclient.setUserAgent(FSDasConfig.getUserAgent(context, FSApp.getInstance().getType()));
		publicParams = FSHttpParams.newParams()
				.put("cl", FSApp.getInstance().getType())
				.put("ve", FSApp.getInstance().getVersion())
				.put("mac", FSApp.getInstance().getMac())
				.put("uc", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UC));
		// The partner key is added only when FSApp reports a partner, so the query carries ptnr
		// only then.
		if (FSApp.getInstance().getPartner() != null) {
			publicParams.put("ptnr", FSApp.getInstance().getPartner());
		}
	}

	@Override
	public String get(FSDasReq type, FSHttpParams params, FSHandler handler) throws FSDasException {
		try {
			String path = buildUrl(type, params);
			get(path, type.getEntityClass(), type.getMaxRetryCount(), handler);
			return path;
		} catch (Exception e) {
			throw new FSDasException(e.getMessage());
		}

	}
  
    @Override
	public String get(FSDasReq type, FSHttpParams params, FSHandler handler, boolean isCache) throws FSDasException {
		try {
			String path = buildUrl(type, params);
			get(path, type.getEntityClass(), type.getMaxRetryCount(), handler, isCache);
			return path;
		} catch (Exception e) {
			throw new FSDasException(e.getMessage());
		}
	}

	/**
	 * Synchronized because it may rewrite the shared publicParams while other threads are building
	 * URLs.
	 */
	private synchronized String buildUrl(FSDasReq type, FSHttpParams params) throws FSHttpException {
		String mac = publicParams.get("mac");
		// The MAC address may be empty when init runs. The first URL built after FSApp has a value
		// patches that value in, and later URLs reuse it.
		if (mac == null || mac.equals("")) {
			String curMac = FSApp.getInstance().getMac();
			if (curMac != null && !curMac.equals("")) {
				publicParams.replace("mac", curMac);
			}
		}

		// Request params come first and the public params follow, e.g.
		// path?id=1&cl=...&ve=...&mac=...&uc=...
		String path = type.getPath() + "?"
				+ FSHttpParams.newParams().mergeToEnd(params)
				.mergeToEnd(publicParams).encode();
		return path;
	}

	@Override
	public String get(String path, Class<?> entityClass, FSHandler handler) throws FSDasException {
		try {
			FSDasHandler _handler = new FSDasHandler(handler, entityClass);
			httpclient.get(path, _handler);
			FSLogcat.d(TAG, "request: " + path);
			return path;
		} catch (Exception e) {
			throw new FSDasException(e.getMessage());
		}
	}

	@Override
	public String get(String path, Class<?> entityClass, int maxRetryCount,
			FSHandler handler) throws FSDasException {
		try {
			FSDasHandler _handler = new FSDasHandler(handler, entityClass);
			httpclient.get(path, maxRetryCount, _handler);
			FSLogcat.d(TAG, "request: " + path);
			return path;
		} catch (Exception e) {
			throw new FSDasException(e.getMessage());
		}
	}

	@Override
	public String get(String path, Class<?> entityClass, int maxRetryCount,
			FSHandler handler, boolean isCache) throws FSDasException {
		try {
			FSDasHandler _handler = new FSDasHandler(handler, entityClass);
			httpclient.get(path, maxRetryCount, _handler);
			FSLogcat.d(TAG, "request: " + path);
			return path;
		} catch (Exception e) {
			throw new FSDasException(e.getMessage());
		}
	}

	/**
	 * The params go to httpclient.post with the bare request path; the public params are not added
	 * here, and the returned string is that path with no query.
	 */
	@Override
	public String post(FSDasReq type, FSHttpParams params, FSHandler handler)
			throws FSDasException {
		try {
			FSDasHandler _handler = new FSDasHandler(handler, type.getEntityClass());
			httpclient.post(type.getPath(), params, type.getMaxRetryCount(), _handler);
			FSLogcat.d(TAG, "post: " + type.getPath());
			return type.getPath();
		} catch (Exception e) {
			throw new FSDasException(e.getMessage());
		}
	}

}
