/*
 * Holds a user's card fields and session data as strings, read and written through getters and
 * setters. MomeryModel.save uses getId to delete the stored row with the same id before saving, so
 * a non-null id keeps one row per user. A user with a null id is inserted without that delete.
 */
package vo;

/**
 * The logged-in user's card; id equals u_sysid.
 */
public class User {

	private String id;
	private String u_sysid;
	/**
	 * Joined into the card page URL by UserConfig.getTempleUrl.
	 */
	private String u_account;
	/**
	 * After registration the tests expect six digits here. The same value appears in the
	 * initial-password popup.
	 */
	private String password;
	private String realname;
	private String jobs;
	private String company_name;
	private String company_phone;
	private String company_homepage;
	private String company_fax;
	private String company_address;
	private String company_logourl;
	private String email;
	private String mobile;
	private String pic_url;
	private String send_vcard;
	/**
	 * After registration the tests expect this to equal UserConfig.tokenValue, which getAction_URL
	 * puts into the activity URL.
	 */
	private String token;
	private String tokentime;
	/**
	 * Has a setter but no getter. The tests match it as text, with the where clause "islogin =
	 * '1'", to find the logged-in row.
	 */
	private String islogin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getU_sysid() {
		return u_sysid;
	}

	public void setU_sysid(String u_sysid) {
		this.u_sysid = u_sysid;
	}

	public String getU_account() {
		return u_account;
	}

	public void setU_account(String u_account) {
		this.u_account = u_account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		this.jobs = jobs;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_phone() {
		return company_phone;
	}

	public void setCompany_phone(String company_phone) {
		this.company_phone = company_phone;
	}

	public String getCompany_homepage() {
		return company_homepage;
	}

	public void setCompany_homepage(String company_homepage) {
		this.company_homepage = company_homepage;
	}

	public String getCompany_fax() {
		return company_fax;
	}

	public void setCompany_fax(String company_fax) {
		this.company_fax = company_fax;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	public String getCompany_logourl() {
		return company_logourl;
	}

	public void setCompany_logourl(String company_logourl) {
		this.company_logourl = company_logourl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getSend_vcard() {
		return send_vcard;
	}

	public void setSend_vcard(String send_vcard) {
		this.send_vcard = send_vcard;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokentime() {
		return tokentime;
	}

	public void setTokentime(String tokentime) {
		this.tokentime = tokentime;
	}

	public void setIslogin(String islogin) {
		this.islogin = islogin;
	}
}
