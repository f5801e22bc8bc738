/*
 * Plain holder for one phone contact's photo, name, number, first letter and checked state.
 */
package vo;

import android.graphics.Bitmap;

public class Contacts {

	public Bitmap phonephoto;
	public String phoneName;
	public String phoneNumber;
	public String firstChar;
	public Boolean check = false;
}
