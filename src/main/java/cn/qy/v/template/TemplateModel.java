/*
 * Holds shared state for a template list screen as one process-wide instance: the TemplateVo list,
 * paging counters, a selected value and an image loader with a placeholder bitmap. ShowPopWindow
 * closes any earlier popup, inflates a new one, loads an image URL into it and sizes that image to
 * a 640:960 shape that fits the screen below the status bar. checkHaveNextPage reads page and
 * pagecount, which callers set beforehand. clean drops the instance so the next getInstance builds
 * a fresh one.
 */
package cn.qy.v.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.qy.v.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import vo.TemplateVo;

public class TemplateModel {

	private ArrayList<TemplateVo> modelList;
	private Context context;
	/**
	 * Created by the first getInstance call; only that call's context is kept, and later calls
	 * ignore theirs.
	 */
	private static TemplateModel model;
	private PopupWindow pop = null;
	private int page = 1;
	private int pagecount;
	private int count;
	private String checkValue = "";
	private	FinalBitmap fBitmap;
	private Bitmap bitmap;
	public String getCheckValue() {
		return checkValue;
	}

	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}

	public ArrayList<TemplateVo> getModelList() {
		return modelList;
	}

	public void setModelList(ArrayList<TemplateVo> modelList) {
		this.modelList = modelList;
	}
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	private TemplateModel(Context context) {
		this.context = context;
		modelList = new ArrayList<TemplateVo>();
		fBitmap =FinalBitmap.create(context);
		// Decoded once and reused as both the loading image and the failure image in
		// ShowPopWindow.
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.minicard);
		fBitmap.configCompressFormat(Bitmap.CompressFormat.PNG);
	}

	public static TemplateModel getInstance(Context context) {
		if (model == null) {
			model = new TemplateModel(context);
		}
		return model;
	}

	/**
	 * The context must be an Activity, since it is cast to one to read display metrics and to
	 * reach the anchor window.
	 */
	public void ShowPopWindow(Context context,String imgURl) {
		closePop();
		View view = LayoutInflater.from(context).inflate(R.layout.card_pop_layout, null);
		pop = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePop();
			}
		});
		ImageView  big_card = (ImageView) view.findViewById(R.id.big_card);
		RelativeLayout p_lay = (RelativeLayout) view.findViewById(R.id.p_lay);
		fBitmap.display(big_card, imgURl,500,500,bitmap,bitmap);
		int topH = getTopHeight( context);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		   
		int imgHeight = dm.heightPixels -topH;
		int imgWidth = dm.widthPixels - 40;
		

		 // Compares the width/height ratio with 640/960 by cross-multiplying, so the test stays in
		 // integers. Example: a 1080x1920 screen with a 75px bar gives 1040 and 1845;
		 // 1040*960=998400 is not above 1845*640=1180800, so width becomes 1030 and height becomes
		 // 960*1030/640=1545.
		 if(imgWidth*960 > imgHeight*640){
		   System.out.println("求宽");
		   imgHeight = imgHeight -10;
		   imgWidth = 640*imgHeight/960;
		  }else{
		   System.out.println("求高");
		   imgWidth = imgWidth -10;
		   imgHeight = 960*imgWidth/640;
		  }

		android.widget.RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(dm.widthPixels,dm.heightPixels);
		p_lay.setLayoutParams(params0);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth,imgHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		big_card.setLayoutParams(params);
		big_card.setScaleType(ImageView.ScaleType.FIT_XY);
		

		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// A PopupWindow needs a background for outside touches to dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, -1, -2);
	}

	/**
	 * Reads the status bar height resource id by reflection and converts it to pixels. On any
	 * failure the exception is printed and 0 is returned, so the image may then use the full
	 * screen height.
	 */
	public int getTopHeight(Context context) {
		int x = 0, y = 0;

		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			 x = Integer.parseInt(field.get(obj).toString());

			y=context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return y;
	}

	public void closePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}
	/**
	 * Example: pagecount 3 with page 1 gives true, while pagecount 3 with page 3 gives false;
	 * pagecount 0 or 1 gives false.
	 */
	public boolean checkHaveNextPage() {
		if(pagecount==page&&pagecount>1){
			return false;
		}else if(pagecount==1){
			return false;
		}else if(pagecount == 0){
			return false;
		}else{
			return true;
		}
		
	}

	public static void clean() {
		model = null;
	}
}
