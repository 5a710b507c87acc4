/*
 * Sends the app's backend requests through one shared HTTP client and hands each reply to an
 * FSDasHandler, which parses it and calls the caller's FSHandler on the main thread. init stores
 * the client type, sets the User-Agent and builds the public parameters, and buildUrl throws until
 * that has run. A GET may first be answered from a cache file named after its full URL. It goes to
 * the network only when that file is missing, unusable or expired. publicParams is shared state,
 * rebuilt by updatePublicParams and patched by buildUrl, both under the instance lock.
 */
package com.obrilor.video.das;

import android.content.Context;
import android.util.Log;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpClient;
import com.obrilor.http.FSHttpException;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDasConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.util.FSDigest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 后台接口的访问入口：地址 = 接口路径 + "?" + 调用方的参数 + 公共参数（cl、ve、mac、uc[、ptnr]）；
 * GET 按接口的重试次数重试，POST 把参数放在请求体里发到接口路径。结果在主线程上交给 FSHandler。
 * 要求缓存时，本地缓存（WorkDir.CACHE_DAS）先交出；缓存过期或没有缓存时再从网络请求，成功的应答写入缓存。
 */
public class FSDas {
	private static final String TAG = "FSDas";
	/** 缓存超过这个时间（毫秒）即为过期 */
	private static final long CACHE_EXPIRE_MS = 30 * 60 * 1000L;

	private static FSDas instance = null;

	private final FSHttpClient httpclient = FSHttp.newHttpClient();
	private String type = null;
	private FSHttpParams publicParams = null;
	/**
	 * Volatile so that a flag set on one thread is seen by readers on other threads without taking
	 * the lock.
	 */
	private volatile boolean isInChecking = false;

	private FSDas() {
	}

	public static synchronized FSDas getInstance() {
		if (instance == null) {
			instance = new FSDas();
		}
		return instance;
	}

	public void init(Context context, String type) {
		this.type = type;
		httpclient.setUserAgent(FSDasConfig.getUserAgent(context, type));
		updatePublicParams();
	}

	/**
	 * 重新读取公共参数（如服务器下发新的 uc 之后）
	 */
	public synchronized void updatePublicParams() {
		// cl falls back to FSApp's type when init has not stored one; a fresh params object is
		// built and swapped in whole, so buildUrl never sees a half-filled set.
		FSHttpParams params = FSHttpParams.newParams()
				.put("cl", type != null ? type : FSApp.getInstance().getType())
				.put("ve", FSApp.getInstance().getVersion())
				.put("mac", FSApp.getInstance().getMac())
				.put("uc", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UC));
		if (FSApp.getInstance().getPartner() != null) {
			params.put("ptnr", FSApp.getInstance().getPartner());
		}
		publicParams = params;
	}

	/**
	 * 审核模式：为 true 时界面隐藏部分功能
	 */
	public boolean isInChecking() {
		return isInChecking;
	}

	public void setIsInChecking(boolean isInChecking) {
		this.isInChecking = isInChecking;
	}

	public String get(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
		return get(req, params, handler, false);
	}

	/**
	 * @return 请求的地址
	 */
	public String get(FSDasReq req, FSHttpParams params, FSHandler handler, boolean isCache) throws FSDasException {
		String url = buildUrl(req, params);
		get(url, req.getEntityClass(), req.getMaxRetryCount(), handler, isCache);
		return url;
	}

	public String get(String url, Class<?> entityClass, int maxRetryCount, FSHandler handler, boolean isCache)
			throws FSDasException {
		try {
			// With no cache requested, or before FSDirMgmt is initialised, cacheFile is null:
			// nothing is read here and nothing is written after the network reply.
			File cacheFile = isCache ? cacheFile(url) : null;
			if (cacheFile != null && deliverCache(url, entityClass, cacheFile, handler)) {
				return url;
			}
			// The cache file goes along so that a successful network reply rewrites it; after an
			// expired cache was delivered, this second request means the handler's onSuccess can
			// run twice for one call.
			httpclient.get(url, maxRetryCount, new FSDasHandler(handler, entityClass, cacheFile));
			Log.d(TAG, "request: " + url);
			return url;
		} catch (Exception e) {
			// Any failure here is rethrown as FSDasException carrying only the message.
			throw new FSDasException(e.getMessage());
		}
	}

	public String post(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
		try {
			httpclient.post(req.getPath(), params, req.getMaxRetryCount(),
					new FSDasHandler(handler, req.getEntityClass()));
			Log.d(TAG, "post: " + req.getPath());
			return req.getPath();
		} catch (Exception e) {
			throw new FSDasException(e.getMessage());
		}
	}

	/**
	 * 调用方的参数在前，公共参数在后；MAC 在 init 时还没有的，取到后补上
	 */
	private synchronized String buildUrl(FSDasReq req, FSHttpParams params) throws FSDasException {
		if (publicParams == null) {
			throw new FSDasException("FSDas is not initialized");
		}
		// A MAC that was empty when the params were built is filled in on the first call after
		// FSApp has one, and is kept from then on.
		String mac = publicParams.get("mac");
		if (mac == null || mac.length() == 0) {
			String curMac = FSApp.getInstance().getMac();
			if (curMac != null && curMac.length() > 0) {
				publicParams.replace("mac", curMac);
			}
		}
		try {
			// Caller parameters come before the public ones in the query, and the public params
			// are merged into a new object, so they are never changed by the merge.
			return req.getPath() + "?" + FSHttpParams.newParams().mergeToEnd(params).mergeToEnd(publicParams).encode();
		} catch (FSHttpException e) {
			throw new FSDasException(e.getMessage());
		}
	}

	private static File cacheFile(String url) {
		String dir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS);
		// The file name is the SHA-1 of the full URL, public parameters included, so a new uc or
		// MAC gives a different cache entry.
		return dir == null ? null : new File(dir, FSDigest.sha1(url));
	}

	/**
	 * 交出可用的缓存；缓存仍然有效（不必再请求网络）时返回 true
	 */
	private static boolean deliverCache(String url, Class<?> entityClass, File cacheFile, FSHandler handler) {
		if (!cacheFile.isFile()) {
			return false;
		}
		long start = System.currentTimeMillis();
		Object entity;
		try {
			entity = FSDasHandler.parse(readFile(cacheFile), entityClass);
		} catch (Exception e) {
			Log.w(TAG, "bad cache for " + url + ": " + e.getMessage());
			cacheFile.delete();
			return false;
		}
		// A cached reply that no longer parses or now carries an error retcode is deleted, so it
		// is not served again and the network is asked instead.
		if (entity == null || FSDasHandler.checkRetcode(url, entity) != null) {
			cacheFile.delete();
			return false;
		}
		// Example: a file last written 40 minutes ago is 40 > 30 minutes old, so it is delivered
		// marked expired, false is returned and the caller also requests the network.
		boolean expired = System.currentTimeMillis() - cacheFile.lastModified() > CACHE_EXPIRE_MS;
		new FSDasHandler(handler, entityClass).deliverSuccess(new FSHandler.SResp(url, entity,
				FSHandler.SResp.Type.CACHE, expired, (int) (System.currentTimeMillis() - start)));
		return !expired;
	}

	private static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two reads is still decoded whole.
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
