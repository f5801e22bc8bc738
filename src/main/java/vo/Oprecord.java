/*
 * Holds one click record as plain strings, set one by one through setters, with no getters.
 * MomeryModel.dropRecord deletes every stored row of this type.
 */
package vo;

/**
 * One recorded click, uploaded as JSON.
 */
public class Oprecord {

	private int id;
	private String action;
	private String page;
	private String result;
	private String type;
	/**
	 * The time is kept as text rather than a number, so its format is whatever the caller
	 * supplies.
	 */
	private String time;
	private String imei;
	private String device;
	private String phonetype;
	private String phoneversion;

	public void setAction(String action) {
		this.action = action;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
	}

	public void setPhoneversion(String phoneversion) {
		this.phoneversion = phoneversion;
	}
}
