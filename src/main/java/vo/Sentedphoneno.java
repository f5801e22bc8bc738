package vo;

/**
 * A number the card was offered to; issented "1" means don't offer again.
 */
public class Sentedphoneno {

	private int id;
	private String phoneno;
	/**
	 * Text, not a boolean. Compare against "1".
	 */
	private String issented;

	public void setPhoneno(String phoneno) {
		this.phoneno = phoneno;
	}

	public String getIssented() {
		return issented;
	}

	public void setIssented(String issented) {
		this.issented = issented;
	}
}
