/*
 * Shows one welcome page in a WebView. A URL not starting with http is loaded directly. An http
 * URL is loaded when the network is up and is also downloaded on a background thread into the
 * cache file; without network the cached file is shown instead. setUrl and setCacheno must be
 * called before the view is created.
 */
package cn.qy.v.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import config.UserConfig;

import java.io.File;
import java.io.FileOutputStream;

import tools.HttpDownloader;

/**
 * 欢迎页的一页：在线时显示网页并把页面存为 <cacheDir>/<cacheno>.html，离线时显示这份缓存。
 */
public class Welcomefragment extends Fragment {
	private String cacheno;
	private String url;

	public Welcomefragment() {
	}

	public void setCacheno(String cacheno) {
		this.cacheno = cacheno;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());
		// Without a URL an empty WebView is returned and no cache file is touched.
		if (url == null) {
			return webView;
		}
		final File cache = new File(getActivity().getCacheDir(), cacheno + ".html");
		if (!url.startsWith("http")) {
			webView.loadUrl(url);
		} else if (UserConfig.checkhasnet(getActivity())) {
			webView.loadUrl(url);
			final String pageUrl = url;
			new Thread() {
				@Override
				public void run() {
					String html = HttpDownloader.download(pageUrl);
					// A "false" result is taken as a failed download: nothing is written and any
					// earlier cache file stays.
					if (html.equals("false")) {
						return;
					}
					try {
						FileOutputStream out = new FileOutputStream(cache);
						out.write(html.getBytes("utf-8"));
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			// If no page has been cached yet, this points at a file that does not exist.
			webView.loadUrl("file://" + cache.getAbsolutePath());
		}
		return webView;
	}
}
