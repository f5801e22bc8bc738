// Stand-in for afinal's FinalHttp: file download and multipart POST on a worker thread, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Both calls post onStart to the main thread and do the work on a new thread. They then post
 * either onSuccess with the result or onFailure with the IOException and its text. A status of 300
 * or more counts as failure. A failed download deletes the partial file. Post sends text parts
 * before stream parts and returns the body as a String whatever T is.
 */
public class FinalHttp {

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		run(callBack, new Work<File>() {
			@Override
			public File call() throws IOException {
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					check(conn);
					OutputStream out = new FileOutputStream(file);
					try {
						copy(conn.getInputStream(), out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					file.delete();
					throw e;
				} finally {
					conn.disconnect();
				}
				return file;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public <T> void post(final String url, final AjaxParams params, AjaxCallBack<T> callBack) {
		run(callBack, new Work<T>() {
			@Override
			public T call() throws IOException {
				String boundary = "----afinal" + System.currentTimeMillis();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
					for (Map.Entry<String, InputStream> e : params.streamParams.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"; filename=\"nofilename\"\r\nContent-Type: application/octet-stream\r\n\r\n")
								.getBytes("UTF-8"));
						copy(e.getValue(), out);
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					check(conn);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(conn.getInputStream(), body);
					return (T) body.toString("UTF-8");
				} finally {
					conn.disconnect();
				}
			}
		});
	}

	private interface Work<T> {
		T call() throws IOException;
	}

	private static <T> void run(final AjaxCallBack<T> callBack, final Work<T> work) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = work.call();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.toString());
						}
					});
				}
			}
		}).start();
	}

	private static void check(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
