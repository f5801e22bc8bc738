/*
 * Compound view that inflates mybuttonlayout into this RelativeLayout. It forwards text,
 * background, colour and size setters to the inner button and adds a counter label. init_view must
 * run before any setter, because the constructors leave button and textViewnum null.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qy.v.R;

import java.lang.reflect.Proxy;

public class Button extends RelativeLayout {

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Button(Context context) {
		super(context);

	}

	public android.widget.Button button;
	public TextView textViewnum;

	public void init_view(Context context) {
		View view1=LinearLayout.inflate(context, R.layout.mybuttonlayout, null);
		button = (android.widget.Button) view1.findViewById(R.id.button1);
		textViewnum=(TextView) view1.findViewById(R.id.textView2);
		addView(view1);
	}

	public void setText(String str) {
		button.setText(str);
	}

	public void setimage(int resid) {
		button.setBackgroundResource(resid);
	}

	public void setTextColor(int color) {
		button.setTextColor(color);
	}
	public void setnum(int num) {
		// Zero hides the counter. Any other number, negatives included, is shown as text.
		if(num==0){
			textViewnum.setVisibility(View.GONE);
		}else{
			textViewnum.setText(num+"");
			textViewnum.setVisibility(View.VISIBLE);
		}
	}

	public void setTextSize(Float size) {
		button.setTextSize(size);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// 动态proxy
		tools.MyInvocationHandler handler = new tools.MyInvocationHandler(l); // 初始化被代理实例
		// Wraps the listener in a proxy over the interfaces its class declares. Each onClick then
		// passes through MyInvocationHandler, which times it, before reaching the original. The
		// proxy is attached to this layout, not to the inner button.
		OnClickListener l2 = (OnClickListener) Proxy.newProxyInstance(
				l.getClass().getClassLoader(), l.getClass().getInterfaces(),
				handler);
		super.setOnClickListener(l2);
	}

}
