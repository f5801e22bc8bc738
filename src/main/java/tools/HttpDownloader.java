/*
 * Opens HTTP connections with a 15 s connect timeout and a 30 s read timeout. It either reads the
 * whole body into a string or hands the raw stream to the caller.
 */
package tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP GET helper for the JSON calls.
 */
public class HttpDownloader {

	/** The body as UTF-8 text, or "false" on any failure. */
	public static String download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// A 4xx or 5xx status also lands here, because getInputStream throws for it, so
			// callers compare the result with the text "false".
			return "false";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public InputStream getInputStreamFromUrl(String url) throws MalformedURLException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn.getInputStream();
	}
}
