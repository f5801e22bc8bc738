/*
 * Keeps one app-wide instance that supplies campaign share texts and shows a bottom popup sheet.
 * getRandom picks an index into HD, and ShowPopWindow inflates the share layout, titles it with
 * GUAGUALE and shows it over the calling Activity. ShowPopWindow calls closePop first, so an
 * earlier showing popup is dismissed before the field is replaced.
 */
package cn.qy.v.activity;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qy.v.R;

import java.util.Random;

/**
 *
 *	抽象model
 */
public class WebViewModel {
	private static WebViewModel model;
	private Context context;
	private WebViewModel(Context context){
		this.context=context.getApplicationContext();
	}
	
	public int getRandom(){
		Random random=new Random();
		// For HD's four entries the result is 0 to 3; e.g. nextInt() of -7 gives 7 % 4 = 3. For
		// Integer.MIN_VALUE the abs stays negative, but it divides evenly by 4, giving 0.
		return Math.abs(random.nextInt())%HD.length;
	}
	
	/**
	 * Lazy singleton with no synchronization; later calls ignore their context and keep the first
	 * one's application context.
	 */
	public static WebViewModel getInstance(Context context){
		if(model==null){
			model=new WebViewModel(context);
		}
		return model;
	}

	/**
	 * Null until ShowPopWindow first runs, so closePop does nothing before then.
	 */
	private PopupWindow pop = null;
	
	/**
	 * 秀名片链接
	 */
	public static final String HD_LINK="http://share.example/card.php/index/gj";
	/**
	 * 秀名片活动名字
	 */
	public static final String HD_TITLE="秀名片，赢豪礼";
	public static final String H1="#秀名片，赢豪礼#转发得大奖。很有诚意有木有，很惊喜有木有？转发此微博，大礼随您拿！ ";
	public static final String H2="#秀名片，赢豪礼#群英转发有礼活动继续ING，晒名片赢取“土豪金”哟！筒子们，攒了多年的RP终于有用武之地了！  ";
	public static final String H3="#秀名片，赢豪礼#小手一抖，土豪金就要到手！我正在玩微名片刮刮乐，快来测试RP吧 ";
	public static final String H4="#秀名片，赢豪礼#想获得大礼的的小盆友们，动动手指转发就可以了，机不可失哦！ ";
	public static final String[] HD = new String[]{H1, H2, H3, H4};

	public static final String GUAGUALE="秀名片，赢豪礼";
	
	/**
	 * The context must be an Activity, since the last line casts it to reach the window's decor
	 * view.
	 */
	public void ShowPopWindow(Context context){
		closePop();
		View view=LayoutInflater.from(context).inflate( R.layout.sharecode_pop, null);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The final true makes the popup focusable from creation.
		pop = new PopupWindow(view, w, h, true);
		TextView title=(TextView) view.findViewById(R.id.textView2);
		title.setText(WebViewModel.GUAGUALE);
		pop.setFocusable(true);//取得焦点
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_window_bg));
		pop.update();
		//注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		pop.setAnimationStyle(R.style.popwin_anim_style);

		//显示弹框的位置
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	public void closePop(){
		if(pop!=null){
			if(pop.isShowing()){
				pop.dismiss();
			}
		}
	}
}
