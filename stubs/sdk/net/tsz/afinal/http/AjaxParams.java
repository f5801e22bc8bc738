// Stand-in for afinal's AjaxParams: the text and stream parts of a FinalHttp multipart POST.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	public final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	public final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, InputStream stream) {
		streamParams.put(key, stream);
	}
}
