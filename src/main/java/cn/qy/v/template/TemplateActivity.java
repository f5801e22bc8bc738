/*
 * Pages through card templates from the server and lets the user pick one. loadPage asks
 * ConnectionModel for a page of PAGESIZE items and hands it TemplateModel's list to fill. The
 * reply arrives on myHandler, where the page numbers are stored in the model and the list is
 * copied into showList for the grid. Choosing a template sends setTemplateTask. On success the
 * model's check value and each shown item's selected flag are updated, and UserConfig is told the
 * main screen can reload. onDestroy closes the preview popup and cleans the shared model.
 */
package cn.qy.v.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qy.v.R;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;

import net.tsz.afinal.FinalBitmap;

import view.NivagationActivity;

import vo.TemplateVo;

/**
 * Card templates, a page at a time: tap an image to preview it, "使用" to choose it.
 */
public class TemplateActivity extends NivagationActivity {
	/**
	 * Items per page, sent to the task as a string.
	 */
	private static final String PAGESIZE = "6";
	private TemplateModel tModel;
	// A copy of the model's list, which the network task clears and refills in the background.
	private ArrayList<TemplateVo> showList = new ArrayList<TemplateVo>();
	private TemplateAdapter adapter;
	private FinalBitmap fBitmap;
	private Bitmap bitmap;
	private TextView pageText;
	private Button prevBtn, nextBtn;
	/**
	 * Set when "使用" is tapped and read when the setTemplateTask reply arrives; a second tap before
	 * that reply replaces it.
	 */
	private String chooseValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("名片模板");
		tModel = TemplateModel.getInstance(this);
		fBitmap = FinalBitmap.create(this);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minicard);
		adapter = new TemplateAdapter();
		((GridView) findViewById(R.id.template_grid)).setAdapter(adapter);
		pageText = (TextView) findViewById(R.id.template_page);
		prevBtn = (Button) findViewById(R.id.template_prev);
		nextBtn = (Button) findViewById(R.id.template_next);
		// Starts at whatever page the shared model currently holds.
		loadPage(tModel.getPage());
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.template);
	}

	private void loadPage(int page) {
		ConnectionModel.getInstance(this).getTemplateTask(getClass().getName(), true, myHandler,
				String.valueOf(page), PAGESIZE, tModel.getModelList());
	}

	/**
	 * Requests the page before the model's current one. The model's page changes only when the
	 * reply arrives, so page 3 requests 2 and the screen stays on 3 until then.
	 */
	public void prevPage(View view) {
		loadPage(tModel.getPage() - 1);
	}

	public void nextPage(View view) {
		loadPage(tModel.getPage() + 1);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String state = bundle.getString("state");
		String error = bundle.getString("error");
		String methodName = bundle.getString("methodName");
		if (methodName.equals("getTemplateTask")) {
			if (state.equals("1")) {
				// Parsed from the reply's strings; the model keeps them for the next prev or next
				// step.
				tModel.setPage(Integer.parseInt(bundle.getString("page")));
				tModel.setPagecount(Integer.parseInt(bundle.getString("pagecount")));
				tModel.setCount(Integer.parseInt(bundle.getString("count")));
				// Copied only here, on the main thread, so the adapter never reads the list while
				// the task refills it.
				showList.clear();
				showList.addAll(tModel.getModelList());
				adapter.notifyDataSetChanged();
				pageText.setText(tModel.getPage() + "/" + tModel.getPagecount());
				// Example: on page 1 of 3, prev is disabled, and checkHaveNextPage decides whether
				// next is enabled.
				prevBtn.setEnabled(tModel.getPage() > 1);
				nextBtn.setEnabled(tModel.checkHaveNextPage());
			} else {
				UserConfig.ShowToast(this, error);
			}
		} else if (methodName.equals("setTemplateTask")) {
			if (state.equals("1")) {
				tModel.setCheckValue(chooseValue);
				// Marks only the chosen value as selected on this page, so the current-template
				// badge moves without a reload.
				for (TemplateVo vo : showList) {
					vo.setSelected(chooseValue.equals(vo.getValue()) ? "1" : "0");
				}
				adapter.notifyDataSetChanged();
				UserConfig.mainActivityCanreload = true;
				UserConfig.ShowToast(this, "设置成功");
			} else {
				UserConfig.ShowToast(this, error);
			}
		}
	}

	@Override
	protected void onDestroy() {
		tModel.closePop();
		TemplateModel.clean();
		super.onDestroy();
	}

	/**
	 * Rows read showList, not the model's list.
	 */
	private class TemplateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TemplateActivity.this, R.layout.template_item, null);
			}
			final TemplateVo vo = showList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.template_image);
			// "1" marks the current template, which shows the current badge in place of the use
			// button.
			boolean selected = "1".equals(vo.getSelected());
			convertView.findViewById(R.id.template_current).setVisibility(selected ? View.VISIBLE : View.GONE);
			View use = convertView.findViewById(R.id.template_use);
			use.setVisibility(selected ? View.GONE : View.VISIBLE);
			// The same placeholder bitmap is shown while the image loads and if loading fails.
			fBitmap.display(image, vo.getImage(), bitmap, bitmap);
			// Listeners are set again on every bind, so a recycled row always acts on the item it
			// now shows.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tModel.ShowPopWindow(TemplateActivity.this, vo.getImage());
				}
			});
			use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseValue = vo.getValue();
					ConnectionModel.getInstance(TemplateActivity.this).setTemplateTask(
							TemplateActivity.class.getName(), true, myHandler, chooseValue);
				}
			});
			return convertView;
		}
	}
}
