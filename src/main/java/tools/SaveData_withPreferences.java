package tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in SharedPreferences: "canphone", "huodong", "update_time" and the last
 * share text per account.
 */
public class SaveData_withPreferences {

	private SharedPreferences preferences;

	public SaveData_withPreferences(Context c) {
		// One private file, "vcard", holds every key.
		preferences = c.getSharedPreferences("vcard", Context.MODE_PRIVATE);
	}

	public String getData_String(String key) {
		// A missing key gives "", not null. A key stored with another type throws
		// ClassCastException.
		return preferences.getString(key, "");
	}

	public void saveDatas_String(String key, String value) {
		// commit writes synchronously, blocking the caller until the write finishes.
		preferences.edit().putString(key, value).commit();
	}

	public long getData_long(String key) {
		// A missing key gives 0.
		return preferences.getLong(key, 0);
	}

	public void saveDatas_long(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	/** Defaults to true (the after-call offer is on until turned off). */
	public boolean getData_Boolean(String key) {
		return preferences.getBoolean(key, true);
	}

	/** Defaults to false. */
	public boolean getData_BBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	/**
	 * Read the value back with whichever getter has the wanted default.
	 */
	public void saveDatas_Boolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
