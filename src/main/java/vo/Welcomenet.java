/*
 * Pairs a welcome page URL with an int id that callers set directly.
 */
package vo;

/**
 * One welcome page URL.
 */
public class Welcomenet {

	private int id;
	private String url;

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
