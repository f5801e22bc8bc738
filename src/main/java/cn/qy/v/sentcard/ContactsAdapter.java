/*
 * Shows the contacts held by RegeditModel in a ListView, with a letter header above the first row
 * of each initial letter, and lets a row tap add or remove that contact in galleryList. flashdata
 * copies the shared list and builds the letter index. MyFilter narrows the rows to phone numbers
 * that contain the typed text, then rebuilds the index and calls searchCallback.
 * LetterListViewListener jumps the list to a letter and briefly shows that letter in a floating
 * overlay. alphaIndexer, sections, handler, overlayThread and the overlay are first created in
 * flashdata, so letter touches rely on it having run.
 */
package cn.qy.v.sentcard;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.v.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import view.MyLetterListView;

import vo.Contacts;

public class ContactsAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The Activity is used both to inflate rows and the overlay and to reach the WindowManager.
	 */
	private Activity mContext;

	/**
	 * list holds the rows on screen, and getCount, getView and onClick all index into it.
	 */
	ArrayList<Contacts> list;
	ArrayList<Contacts> findtemps;
	/**
	 * Contacts the user has ticked, added and removed by object in onClick; InviteFriendActivity
	 * hands this object to its gallery adapter.
	 */
	ArrayList<Contacts> galleryList;

	CheckChange checkChange;
	searchCallback sCallback;

	public String part_id;

	public String part_name;

	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	/**
	 * After flashdata only the first position of each letter is set and the rest stay null; after
	 * a filter every position holds its row's letter.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母

	private OverlayThread overlayThread; // 隐藏首字母悬浮框

	private MyFilter myFilter;

	public CheckChange getCheckChange() {
		return checkChange;
	}

	public void setCheckChange(CheckChange checkChange) {
		this.checkChange = checkChange;
	}

	public ArrayList<Contacts> getGalleryList() {
		return galleryList;
	}

	private ListView personList;

	public void setlistview(ListView lv) {
		this.personList = lv;
	}

	public void setGalleryList(ArrayList<Contacts> galleryList) {
		this.galleryList = galleryList;
	}

	public void setsCallback(searchCallback sCallback) {
		this.sCallback = sCallback;
	}

	public ContactsAdapter(Activity mContext) {
		this.mContext = mContext;
		list = new ArrayList<Contacts>();
		// findtemps is the full list that the filter searches; flashdata sets both to a new list of
		// the contacts, and publishResults replaces only list.
		findtemps = list;
		galleryList = new ArrayList<Contacts>();
	}

	public void flashdata() {

		// 得到数据
		list = new ArrayList<Contacts>(RegeditModel.getRegeditModel(mContext).getList());
		findtemps = list;
		System.out.println("list:" + list.size());
		/* 首字母 */
		sections = new String[list.size()];
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay is added to the window once, and removeOverlay takes it away; a failure here
		// is dropped and the list still loads.
		try {
			if (overlay == null)
				initOverlay();// 初始化悬浮框
		} catch (Exception e) {
		}

		// Records the first position of each letter; for first names "Amy", "Bob", "bill" this
		// gives A→0 and B→1, with sections[2] left null because "bill" maps to the same "B".
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母  
			String currentStr = getAlpha(list.get(i).firstChar);
			// 上一个汉语拼音首字母 如果不存在 为 " "  
			String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).firstChar)
					: " ";
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(list.get(i).firstChar);
				alphaIndexer.put(name, i);
				sections[i] = name;
			}

		}

		notifyDataSetChanged();

	}

	public ArrayList<Contacts> getList() {
		return list;
	}

	public void setList(ArrayList<Contacts> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppItem appItem;

		// Rows are recycled: a new view is inflated only when none is passed in, and its child
		// views are cached in an AppItem tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.invitefriend_contact_listdetail_item, null);
			appItem = new AppItem();
			appItem.title = (TextView) convertView.findViewById(R.id.textView1);
			appItem.tvnumber = (TextView) convertView
					.findViewById(R.id.tvnumber);

			appItem.alpha = (TextView) convertView
					.findViewById(R.id.textViewID);
			appItem.titlaicon = (ImageView) convertView
					.findViewById(R.id.imageView1);
			appItem.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);

			// The whole row takes the click, and the AppItem tag lets onClick find which contact
			// it shows.
			convertView.setOnClickListener(this);
			convertView.setTag(appItem);
		} else {
			appItem = (AppItem) convertView.getTag();
		}

		Contacts contacts = list.get(position);
		appItem.title.setText(contacts.phoneName);
		appItem.tvnumber.setText(contacts.phoneNumber);
		appItem.titlaicon.setImageBitmap(contacts.phonephoto);
		// The tick is always reset from the contact, because a recycled view still shows the
		// previous row's state.
		appItem.checkBox.setChecked(list.get(position).check);
		appItem.checkBox.setTag(position);
		appItem.position = position;

		// 当前汉语拼音首字母  
		String currentStr = getAlpha(list.get(position).firstChar);

		// 上一个汉语拼音首字母 如果不存在 为 " "  
		String previewStr = (position - 1) >= 0 ? getAlpha(list
				.get(position - 1).firstChar) : " ";
		// The letter header is visible only on a row whose letter differs from the row above it;
		// row 0 always compares against " ", so it always shows one.
		if (!previewStr.equals(currentStr)) {
			appItem.alpha.setVisibility(View.VISIBLE);
			appItem.alpha.setText(currentStr);
		} else {
			appItem.alpha.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * View holder for one row; position is rewritten on each bind, so a recycled row always
	 * reports the contact it currently shows.
	 */
	public class AppItem {
		public TextView title;
		public TextView tvnumber;
		public ImageView titlaicon;
		public CheckBox checkBox;
		public TextView alpha;
		public int position;

	}

	// 点 中item之后 选定联系人
	@Override
	public void onClick(View v) {

		AppItem appItem = (AppItem) v.getTag();
		// appItem.position indexes the current list, which after filtering may be the filtered list
		// rather than the full one.
		Contacts c = list.get(appItem.position);

		// Toggles both the contact flag and the checkbox, then calls checkChange, which therefore
		// has to be set before the first tap.
		if (!c.check) {
			c.check = true;
			appItem.checkBox.setChecked(true);
			galleryList.add(list.get(appItem.position));
			checkChange.onchange();
		} else {
			c.check = false;
			appItem.checkBox.setChecked(false);
			galleryList.remove(list.get(appItem.position));
			checkChange.onchange();
		}

	}

	// 接口
	public interface CheckChange {
		public void onchange();
	}

	// 搜索回调
	public interface searchCallback {
		void callback();
	}

	public Filter getFilter() {
		// One filter instance is created lazily and reused for every search.
		if (myFilter == null)
			myFilter = new MyFilter();
		return myFilter;
	}

	class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			ArrayList<Contacts> newValues = new ArrayList<Contacts>();
			ArrayList<Contacts> findtemps = ContactsAdapter.this.findtemps; // flashdata may replace it meanwhile
			for (int i = 0; i < findtemps.size(); i++) {
				// 获取当前遍历的单次对象
				Contacts value = findtemps.get(i);
				// 按字面匹配输入内容
				Pattern p = Pattern.compile(Pattern.quote(prefix.toString()));
				Matcher m = p.matcher(value.phoneNumber);
				boolean b = m.find();
				if (b) {
					newValues.add(value);
				}

			}
			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.count > 0)
				list = (ArrayList<Contacts>) results.values;
			else {
				// list takes the result in both branches, even when it is empty.
				list = (ArrayList<Contacts>) results.values;
			}
			// The letter positions follow the list shown.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			// Walking backwards leaves each letter mapped to its first row: for letters A, A, B,
			// i=2 stores B→2, i=1 stores A→1, then i=0 overwrites A→0.
			for (int i = list.size() - 1; i >= 0; i--) {
				sections[i] = getAlpha(list.get(i).firstChar);
				alphaIndexer.put(sections[i], i);
			}
			// count is the size of a list, so this branch runs on every publish, and sCallback
			// must already be set.
			if (results.count >= 0) {
				notifyDataSetChanged();
				sCallback.callback();

			}
		}

	}

	private Handler handler;

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay goes straight onto the activity window; it cannot take touches or focus, so
		// the list beneath keeps working.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	public void removeOverlay() {
		// Removes the view only while it is still attached; InviteFriendActivity calls this in
		// onDestroy.
		if (overlay != null && overlay.getParent() != null)
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}

	public LetterListViewListener getLetterListViewListener() {
		LetterListViewListener letterListViewListener = new LetterListViewListener();
		return letterListViewListener;
	}

	// 字母索引栏监听
	public class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no rows in the current list are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);

				// 字母排序 0-a 1-b 2-c ..... 一开始我们要放置的是搜索框 所以就得加1 也就是相差1位

				personList.setSelection(position + 1);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first restarts the 500 ms wait: touching A and then
				// B 200 ms later hides the overlay at 700 ms, not at 500.
				handler.removeCallbacks(overlayThread);
				// 延迟半秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 500);
			}
		}

	}

	private TextView overlay;

	/**
	 * Not a thread: a Runnable posted on the main-thread handler that hides the overlay.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取汉语拼音首字母
	 */
	private String getAlpha(String str) {
		// Null or blank text groups under "#".
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		// Only the first non-space character counts: " wang" gives "W", while "3" or any non-ASCII
		// letter gives "#".
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式 
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
}
