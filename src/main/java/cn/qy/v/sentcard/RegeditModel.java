/*
 * Holds the device contact list for the whole process in one shared instance and shows a
 * transparent loading dialog with an animated GIF while it loads. getContactsList empties the list
 * and passes it and a Handler to ConnectionModel, which fills it and notifies that Handler. The
 * Context given on the first getRegeditModel call is the one kept; later contexts are ignored.
 * showloading must come before loadingDiss, which dismisses and clears that dialog.
 */
package cn.qy.v.sentcard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.Window;

import cn.qy.v.R;

import com.ant.liao.GifView;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;
import model.SqliteModel;

import vo.Contacts;

public class RegeditModel extends SqliteModel
{

	/**
	 * One instance per process, created on first use and holding the Context it was built with.
	 */
	static RegeditModel regeditModel;

	/**
	 * The index constants below give the positions of the first four of these columns.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {

	Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID,
			"sort_key" };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	private static final int PHONES_PHOTO_ID_INDEX = 2;

	private static final int PHONES_CONTACT_ID_INDEX = 3;

	public static SqliteModel getinstance(Context context)
	{
		return getRegeditModel(context);
	}

	private AlertDialog alert;

	public ArrayList<Contacts> list;

	public ArrayList<Contacts> getList()
	{
		return list;
	}

	private RegeditModel(Context context)
	{
		super(context);
		this.context = context;
		list = new ArrayList<Contacts>();

	}

	public static RegeditModel getRegeditModel(Context context)
	{
		if (regeditModel == null)
			regeditModel = new RegeditModel(context);
		return regeditModel;
	}

	// 获取本地通话录
	public void getContactsList(Handler handler)
	{
		// Emptied first so that a repeated load does not duplicate contacts.
		list.clear();
		// list is filled in place, and the handler is notified when loading ends.
		ConnectionModel.getInstance(context).GetlocalContact("", list, handler);

	}

	private GifView mGifView;

	private Window dialogWindow;

	public void showloading(Context context)
	{
		// 利用对话框做滚动进度条
		alert = new AlertDialog.Builder(context).create(); // 创建目标类的实例

		alert.setCanceledOnTouchOutside(false);

		dialogWindow = alert.getWindow();

		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		dialogWindow.setBackgroundDrawable(new BitmapDrawable());

		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try
		{
			UserConfig.p(this, "alert显示");
			alert.show(); // 显示该对话框
		} catch (Exception e)
		{
		}

		// The custom layout is set on the window after show.
		dialogWindow.setContentView(R.layout.updateloading); // 引用自定义布局文件

		mGifView = (GifView) dialogWindow.findViewById(R.id.loading_gif);
		mGifView.setGifImage(R.drawable.loadgif);
	}

	public void loadingDiss()
	{
		// Any exception silently ends the remaining steps; if showloading never ran, alert is null
		// and nothing is dismissed.
		try
		{

			UserConfig.p(this, "alert隐藏");

			alert.dismiss();

			alert = null;

			dialogWindow.closeAllPanels();

			mGifView.setRun(false);

			mGifView = null;

			UserConfig.p(this, "destory之后");
		} catch (Exception e)
		{
		}
	}

}
