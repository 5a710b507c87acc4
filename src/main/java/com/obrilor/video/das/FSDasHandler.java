/*
 * Turns a backend reply into an entity and reports it to an FSHandler on the main thread.
 * onSuccess parses the body, treats empty content and a non-"200" retcode as failures, writes the
 * raw body to the cache file when one was given, and only then delivers success. HTTP failures and
 * network errors become EResp with their own codes. FSDas reuses the static parse and checkRetcode
 * and the deliver methods to serve cached replies the same way.
 */
package com.obrilor.video.das;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.entity.FSBaseEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 把后台接口的应答解析为实体（JSON 数组解析为实体的 List），再在主线程上交给 FSHandler：
 * retcode 不是 "200" 的实体算作服务器返回的错误。设了缓存文件时，成功的应答内容写入该文件。
 */
public class FSDasHandler extends FSHttpHandler {
	private static final String TAG = "FSDasHandler";

	static final int ERR_NETWORK = 100;
	static final int ERR_CONTENT = 101;
	static final int ERR_HTTP = 102;
	static final int ERR_SERVER = 103;

	private static final String RETCODE_OK = "200";

	private final FSHandler handler;
	private final Class<?> entityClass;
	private final File cacheFile;

	public FSDasHandler(FSHandler handler, Class<?> entityClass) {
		this(handler, entityClass, null);
	}

	FSDasHandler(FSHandler handler, Class<?> entityClass, File cacheFile) {
		this.handler = handler;
		this.entityClass = entityClass;
		this.cacheFile = cacheFile;
	}

	@Override
	public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
		String url = req.getUrlString();
		Object entity;
		try {
			// A body that is not valid JSON for entityClass throws, and is reported as ERR_CONTENT
			// with the parser's message.
			entity = parse(resp.getContent(), entityClass);
		} catch (Exception e) {
			deliverFailed(new FSHandler.EResp(url, ERR_CONTENT, 0, "bad content: " + e.getMessage()));
			return;
		}
		if (entity == null) {
			deliverFailed(new FSHandler.EResp(url, ERR_CONTENT, 0, "empty content"));
			return;
		}
		FSHandler.EResp error = checkRetcode(url, entity);
		if (error != null) {
			deliverFailed(error);
			return;
		}
		// The cache is written only after parsing and the retcode check pass, so an error reply
		// never replaces a good cached one.
		if (cacheFile != null) {
			writeCache(cacheFile, resp.getContent());
		}
		deliverSuccess(new FSHandler.SResp(url, entity, FSHandler.SResp.Type.NETWORK, false, resp.getTimeUsed()));
	}

	@Override
	public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
		deliverFailed(new FSHandler.EResp(req.getUrlString(), ERR_HTTP, resp.getStatusCode(), resp.getMsg()));
	}

	@Override
	public void onError(FSHttpRequest req, String errMsg) {
		deliverFailed(new FSHandler.EResp(req.getUrlString(), ERR_NETWORK, 0, errMsg));
	}

	@Override
	public void onRetry(FSHttpRequest req, String reason) {
		Log.d(TAG, "retry " + req.getUrlString() + ": " + reason);
	}

	/**
	 * 空内容为 null；内容不是 JSON 时抛出异常
	 */
	static Object parse(String content, Class<?> entityClass) {
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		String text = content.trim();
		if (text.startsWith("[")) {
			// A body starting with "[" becomes a List of entityClass, and a List never passes the
			// FSBaseEntity check below, so it always counts as success.
			return JSON.parseArray(text, entityClass);
		}
		return JSON.parseObject(text, entityClass);
	}

	/**
	 * 没有 retcode 的应答算作成功
	 */
	static FSHandler.EResp checkRetcode(String url, Object entity) {
		if (entity instanceof FSBaseEntity) {
			FSBaseEntity base = (FSBaseEntity) entity;
			if (base.getRetcode() != null && !RETCODE_OK.equals(base.getRetcode())) {
				int code;
				try {
					// Example: retcode "404" gives statusCode 404; a non-numeric retcode such as
					// "abc" gives -1.
					code = Integer.parseInt(base.getRetcode().trim());
				} catch (NumberFormatException e) {
					code = -1;
				}
				return new FSHandler.EResp(url, ERR_SERVER, code, base.getRetmsg());
			}
		}
		return null;
	}

	/**
	 * 先写临时文件再改名，读缓存的一方不会读到写了一半的内容
	 */
	private static void writeCache(File file, String content) {
		// The temp file sits next to the target, in the same folder, so renameTo stays within one
		// directory.
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(tmp);
			out.write(content.getBytes("UTF-8"));
			out.close();
			out = null;
			// If the rename fails, the temp file is removed and whatever cache file was there
			// before stays in place.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			Log.w(TAG, "can't write cache " + file + ": " + e.getMessage());
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	void deliverSuccess(final FSHandler.SResp sresp) {
		if (handler == null) {
			return;
		}
		// A new main-looper Handler is made per call; the callback runs later on the main thread,
		// and the calling thread returns at once.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onSuccess(sresp);
			}
		});
	}

	void deliverFailed(final FSHandler.EResp eresp) {
		Log.d(TAG, "failed " + eresp.getUrl() + ": " + eresp.getErrCode() + " " + eresp.getErrMsg());
		// The failure is logged even when no FSHandler was given.
		if (handler == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onFailed(eresp);
			}
		});
	}
}
