/*
 * Runs HTTP GET and POST requests on a thread pool shared by every client and reports each outcome
 * to a handler. The public get and post methods check the URL, build an immutable FSHttpRequest
 * and submit it. A pool thread then runs execute, which loops over attempts. Each attempt is one
 * HttpURLConnection exchange in perform, which keeps the body in memory or streams it to a file
 * through download. Only the user agent belongs to a single client, and it is read again at each
 * attempt.
 */
package com.obrilor.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP 客户端：请求在后台线程上执行，结果通过 FSHttpHandler 回调。
 * 连接走 HttpURLConnection，因此遵从 JVM 的代理设置（http.proxyHost / http.proxyPort）。
 * 连接失败或服务器 5xx 时重试，最多尝试 maxRetryCount 次（至少一次），每次重试前回调 onRetry。
 */
public class FSHttpClient {
	/**
	 * Timeouts and the pause before each retry are in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 20000;
	private static final int RETRY_DELAY_MS = 1000;
	private static final int THREADS = 6;

	private static final ExecutorService EXECUTOR;

	static {
		// Core and maximum size are both six and the queue is unbounded, so at most six requests
		// run at once and the rest wait in order. Daemon threads do not keep the JVM alive.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger();

					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "FSHttpClient-" + count.incrementAndGet());
						t.setDaemon(true);
						return t;
					}
				});
		// Lets even the six core threads exit after 30 idle seconds, so an idle pool holds no
		// threads.
		executor.allowCoreThreadTimeOut(true);
		EXECUTOR = executor;
	}

	/**
	 * Volatile, so a value set on any thread is seen by the pool threads at their next attempt;
	 * null leaves the header to HttpURLConnection.
	 */
	private volatile String userAgent = null;

	FSHttpClient() {
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * A single attempt with no retry.
	 */
	public void get(String url, FSHttpHandler handler) throws FSHttpException {
		get(url, 1, handler);
	}

	/**
	 * maxRetryCount counts all attempts, not extra ones; values below 1 become 1 in FSHttpRequest.
	 */
	public void get(String url, int maxRetryCount, FSHttpHandler handler) throws FSHttpException {
		submit(new FSHttpRequest(check(url), "GET", null, null, null, false, maxRetryCount), handler);
	}

	/**
	 * 把应答内容下载到 localDir/fileName；resume 为 true 且文件已存在时从文件末尾续传
	 */
	public void get(String url, String localDir, String fileName, boolean resume, FSHttpHandler handler)
			throws FSHttpException {
		get(url, localDir, fileName, resume, 1, handler);
	}

	public void get(String url, String localDir, String fileName, boolean resume, int maxRetryCount,
			FSHttpHandler handler) throws FSHttpException {
		// A null directory or file name throws at once, before anything is queued.
		if (localDir == null || fileName == null) {
			throw new FSHttpException("no local file for " + url);
		}
		String localFile = new File(localDir, fileName).getAbsolutePath();
		submit(new FSHttpRequest(check(url), "GET", null, null, localFile, resume, maxRetryCount), handler);
	}

	/**
	 * 以表单（application/x-www-form-urlencoded）提交参数
	 */
	public void post(String url, FSHttpParams params, int maxRetryCount, FSHttpHandler handler)
			throws FSHttpException {
		// Null params give an empty body; the encoded form is sent as UTF-8 bytes.
		byte[] body = (params == null ? "" : params.encode()).getBytes(Charset.forName("UTF-8"));
		submit(new FSHttpRequest(check(url), "POST", body, "application/x-www-form-urlencoded; charset=utf-8", null,
				false, maxRetryCount), handler);
	}

	/**
	 * 把本地文件的内容作为请求体上传
	 */
	public void post(String url, String localFile, FSHttpHandler handler) throws FSHttpException {
		byte[] body;
		try {
			// The whole file is read into memory first, so a missing or unreadable file throws
			// here and never reaches the handler.
			body = readAll(new FileInputStream(localFile));
		} catch (IOException e) {
			throw new FSHttpException("can't read " + localFile + ": " + e.getMessage(), e);
		}
		// File uploads always get exactly one attempt.
		submit(new FSHttpRequest(check(url), "POST", body, "application/octet-stream", null, false, 1), handler);
	}

	/**
	 * Only checks that java.net.URL can parse the string, for example that it has a known
	 * protocol, and returns it unchanged; illegal characters are escaped later, in perform.
	 */
	private static String check(String url) throws FSHttpException {
		if (url == null) {
			throw new FSHttpException("url is null");
		}
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			throw new FSHttpException("bad url: " + url, e);
		}
		return url;
	}

	/**
	 * 像 Android 的 HTTP 栈那样把 URL 中不合法的字符（如 '|'、空格）按 UTF-8 转义，已转义的 %xx 保持不变
	 */
	static String quoteIllegal(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		// Works on UTF-8 bytes, so each byte of a non-ASCII character is escaped on its own.
		for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
			int c = b & 0xff;
			// Printable ASCII is kept except the listed characters; space, control bytes and bytes
			// above 0x7e become %XX, so ' ' gives %20 and '|' gives %7C. '%' is kept, which leaves
			// an existing %20 as it is.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				// Character.forDigit gives lowercase hex digits, hence the upper-casing.
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	private void submit(final FSHttpRequest req, final FSHttpHandler handler) {
		// Returns at once; any failure after this point reaches the caller only through the
		// handler.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute(req, handler);
			}
		});
	}

	private void execute(FSHttpRequest req, FSHttpHandler handler) {
		// start is taken once, so the time in each response also counts earlier attempts and retry
		// pauses.
		long start = System.currentTimeMillis();
		String error = null;
		FSHttpResponse resp = null;
		for (int i = 1; i <= req.getMaxTryCount(); i++) {
			// Before every attempt except the first, the handler gets the reason, taken from the
			// last exception or the last 5xx status line, and then the thread waits.
			if (i > 1) {
				if (handler != null) {
					handler.onRetry(req, error != null ? error : resp.getMsg());
				}
				try {
					Thread.sleep(RETRY_DELAY_MS);
				} catch (InterruptedException e) {
					// An interrupt ends the loop with the previous attempt's result: a 5xx
					// response goes to onFailed, and an exception goes to onError.
					break;
				}
			}
			// Both are reset so each attempt is judged on its own result.
			error = null;
			resp = null;
			try {
				resp = perform(req, start);
				// Any status below 500, 4xx included, is final; a 5xx falls through to another
				// attempt.
				if (resp.getStatusCode() < 500) {
					break;
				}
			} catch (IOException e) {
				error = e.getClass().getSimpleName() + ": " + e.getMessage();
			}
		}
		if (handler == null) {
			return;
		}
		// For example, three attempts that all time out leave resp null, and the last exception's
		// text goes to onError; a 404 reaches onFailed after one attempt.
		if (resp == null) {
			handler.onError(req, error);
		} else if (resp.getStatusCode() / 100 == 2) {
			handler.onSuccess(req, resp);
		} else {
			handler.onFailed(req, resp);
		}
	}

	private FSHttpResponse perform(FSHttpRequest req, long start) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(quoteIllegal(req.getUrlString())).openConnection();
		File file = req.getLocalFile() == null ? null : new File(req.getLocalFile());
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestMethod(req.getMethod());
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			long offset = 0;
			// Resuming asks for the bytes from the current file length onward, so a 4096-byte file
			// sends Range: bytes=4096-.
			if (file != null && req.isResume() && file.exists()) {
				offset = file.length();
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			if (req.getBody() != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", req.getContentType());
				// The fixed length is set before the output stream is opened, so the body goes out
				// with a Content-Length header.
				conn.setFixedLengthStreamingMode(req.getBody().length);
				OutputStream os = conn.getOutputStream();
				os.write(req.getBody());
				os.close();
			}
			int code = conn.getResponseCode();
			String msg = code + " " + conn.getResponseMessage();
			// A non-2xx answer never touches the target file; its error body, if any, is kept in
			// memory.
			if (code / 100 != 2) {
				InputStream es = conn.getErrorStream();
				byte[] content = es == null ? null : readAll(es);
				return new FSHttpResponse(code, msg, content, null, (int) (System.currentTimeMillis() - start));
			}
			if (file == null) {
				byte[] content = readAll(conn.getInputStream());
				return new FSHttpResponse(code, msg, content, null, (int) (System.currentTimeMillis() - start));
			}
			// The download appends only when the server answered 206 to a Range request; a 200
			// means the full body came back, so the file is rewritten from the start.
			download(conn.getInputStream(), file, code == HttpURLConnection.HTTP_PARTIAL && offset > 0,
					req.isResume());
			return new FSHttpResponse(code, msg, null, file.getAbsolutePath(), (int) (System.currentTimeMillis() - start));
		} finally {
			// Runs in finally, so every attempt releases its connection, including attempts that
			// throw.
			conn.disconnect();
		}
	}

	/**
	 * 写入失败时删除不完整的文件，续传的文件保留下来以便下次接着下载
	 */
	private static void download(InputStream in, File file, boolean append, boolean resume) throws IOException {
		File dir = file.getParentFile();
		// Missing parent directories are created; if mkdirs fails, the error shows up when the
		// output stream is opened.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		boolean done = false;
		try {
			out = new FileOutputStream(file, append);
			byte[] buf = new byte[16 * 1024];
			int n;
			// The loop stops at end of stream, where read returns -1.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			done = true;
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
			// Runs for an exception from opening, reading or writing; the exception itself still
			// propagates to perform.
			if (!done && !resume) {
				file.delete();
			}
		}
	}

	/**
	 * Closes the stream in every case, including when reading fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
