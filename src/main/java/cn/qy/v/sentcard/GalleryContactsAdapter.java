/*
 * Shows each selected contact as a centred TextView, using the contact's name, or the number when
 * the name is null or empty. It reads the shared list on every call, so notifyDataSetChanged is
 * needed after that list changes.
 */
package cn.qy.v.sentcard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vo.Contacts;

/**
 * The strip of selected contacts. It shows the very list it is given, which ContactsAdapter
 * changes in place.
 */
public class GalleryContactsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Contacts> list;

	public GalleryContactsAdapter(Context context, ArrayList<Contacts> list) {
		this.context = context;
		this.list = list;
	}

	public ArrayList<Contacts> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, since every view made here is a TextView.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(10, 5, 10, 5);
		}
		Contacts c = list.get(position);
		tv.setText(c.phoneName == null || c.phoneName.length() == 0 ? c.phoneNumber : c.phoneName);
		return tv;
	}
}
