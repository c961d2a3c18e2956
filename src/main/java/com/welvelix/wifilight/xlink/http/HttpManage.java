/*
 * Each public call builds a URL-encoded form and hands it to post. That method sends the request
 * on a new thread and passes the status code and body to the main looper, where a per-call Reply
 * maps them onto the caller's ResultCallback. Only status 200 counts as success. Any other code,
 * including -1 when the request threw, goes to onError with an empty header array and the body as
 * its message. Login also parses the body as key=value pairs.
 */
package com.welvelix.wifilight.xlink.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;

import org.apache.http.Header;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

// Cloud account calls: form-encoded POSTs to R.string.cloud_url on a background thread, answers on the main thread.
public class HttpManage {
	private static HttpManage instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ResultCallback<T> {
		void onError(Header[] headers, Error error);

		void onSuccess(int statusCode, T response);
	}

	public static class Error {
		public int code;
		public String msg;

		public Error(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
	}

	private interface Reply {
		void done(int code, String body);
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static HttpManage getInstance() {
		if (instance == null) {
			instance = new HttpManage();
		}
		return instance;
	}

	public void registerUserByMail(String uid, String email, String passwd, final ResultCallback<String> callback) {
		post("/register", "uid=" + encode(uid) + "&email=" + encode(email) + "&password=" + encode(passwd), new Reply() {
			@Override
			public void done(int code, String body) {
				if (code == 200) {
					callback.onSuccess(code, body);
				} else {
					callback.onError(new Header[0], new Error(code, body));
				}
			}
		});
	}

	public void login(String email, String passwd, final ResultCallback<Map<String, String>> callback) {
		post("/login", "email=" + encode(email) + "&password=" + encode(passwd), new Reply() {
			@Override
			public void done(int code, String body) {
				if (code == 200) {
					Map<String, String> map = new HashMap<String, String>();
					// Example: body "token=a%20b&id=7" gives {token: "a b", id: "7"}. Pieces with
					// no '=' or a leading '=' are dropped, and values are URL-decoded while keys
					// are not.
					for (String kv : body.split("&")) {
						int i = kv.indexOf('=');
						if (i > 0) {
							map.put(kv.substring(0, i), decode(kv.substring(i + 1)));
						}
					}
					callback.onSuccess(code, map);
				} else {
					callback.onError(new Header[0], new Error(code, body));
				}
			}
		});
	}

	private void post(final String path, final String form, final Reply reply) {
		final String url = SjsyApplication.getApp().getString(R.string.cloud_url) + path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// -1 and null remain when connecting, writing or reading throws, so the Reply then
				// sees a non-200 code.
				int code = -1;
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					// For codes of 400 and above the body is on the error stream; getInputStream
					// throws for them.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						// The \A delimiter (start of input) makes next() return the whole stream
						// as one token.
						Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
						body = s.hasNext() ? s.next() : "";
						s.close();
					}
				} catch (Exception e) {
					Log.d("debug", "cloud " + url + " failed: " + e);
				}
				final int c = code;
				final String b = body;
				// The handler belongs to the main looper, so reply.done, and with it the
				// callbacks, runs on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						reply.done(c, b);
					}
				});
			}
		}).start();
	}

	private static String encode(String s) {
		try {
			// A null value is sent as an empty field.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// Malformed escapes, such as a lone '%', make decode throw; the raw text is kept
			// instead.
			return s;
		}
	}
}
