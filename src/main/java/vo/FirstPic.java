package vo;

/**
 * A cached start picture; expire in seconds since the epoch.
 */
public class FirstPic {

	private int id;
	/**
	 * Seconds, not milliseconds. Compare against System.currentTimeMillis() / 1000.
	 */
	private long expire;
	private String localurl;
	private String url;

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public String getLocalurl() {
		return localurl;
	}

	public void setLocalurl(String localurl) {
		this.localurl = localurl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
