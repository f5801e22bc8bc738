// Stand-in for Baidu Mobile Statistics: no statistics are sent, every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
